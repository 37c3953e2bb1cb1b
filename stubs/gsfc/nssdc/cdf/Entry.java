// Stand-in for NASA's CDF Java API (gsfc.nssdc.cdf), which no registry serves: one entry of an
// attribute, global (numbered) or attached to a variable.
package gsfc.nssdc.cdf;

import java.lang.reflect.Array;

public class Entry implements CDFConstants {

    private final Attribute attribute;
    private final long id;
    private final long dataType;
    private final Object data;

    Entry(Attribute attribute, long id, long dataType, Object data) {
        this.attribute = attribute;
        this.id = id;
        this.dataType = dataType;
        this.data = data;
    }

    /**
     * Creates (or replaces) the global entry number entryNum of the attribute.
     */
    public static Entry create(Attribute attribute, long entryNum, long dataType, Object data) throws CDFException {
        Entry entry = new Entry(attribute, entryNum, dataType, data);
        attribute.putGlobalEntry(entry);
        return entry;
    }

    public long getID() {
        return id;
    }

    /**
     * Removes this entry from its attribute.
     */
    public void delete() {
        attribute.removeEntry(this);
    }

    public long getDataType() {
        return dataType;
    }

    public long getNumElements() {
        if (data instanceof String) {
            return ((String) data).length();
        }
        if (data != null && data.getClass().isArray()) {
            return (dataType == CDF_EPOCH16) ? Array.getLength(data) / 2 : Array.getLength(data);
        }
        return 1;
    }

    public Object getData() {
        return data;
    }
}
