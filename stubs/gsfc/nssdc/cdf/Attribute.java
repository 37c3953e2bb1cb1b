// Stand-in for NASA's CDF Java API (gsfc.nssdc.cdf), which no registry serves: a global or a
// variable attribute of a CDF and its entries.
package gsfc.nssdc.cdf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Attribute implements CDFConstants {

    private final String name;
    private final long scope;
    private final long num;
    /** global entries, indexed by entry number (null where no entry) */
    final List<Entry> globalEntries = new ArrayList<Entry>();
    /** variable entries, in the order they were given */
    final Map<Variable, Entry> variableEntries = new LinkedHashMap<Variable, Entry>();

    Attribute(String name, long scope, long num) {
        this.name = name;
        this.scope = scope;
        this.num = num;
    }

    public static Attribute create(CDF cdf, String name, long scope) throws CDFException {
        return cdf.addAttribute(name, scope);
    }

    public String getName() {
        return name;
    }

    long getScope() {
        return scope;
    }

    long getNum() {
        return num;
    }

    public long getNumEntries() {
        if (scope == VARIABLE_SCOPE) {
            return variableEntries.size();
        }
        long count = 0;
        for (Entry entry : globalEntries) {
            if (entry != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * The global entries, at the index of their entry number; missing numbers are null.
     */
    public Vector<Entry> getEntries() {
        return new Vector<Entry>(globalEntries);
    }

    public Entry getEntry(Variable variable) throws CDFException {
        Entry entry = variableEntries.get(variable);
        if (entry == null) {
            throw new CDFException(NO_SUCH_ENTRY, name + "/" + variable.getName());
        }
        return entry;
    }

    void putGlobalEntry(Entry entry) {
        int index = (int) entry.getID();
        while (globalEntries.size() <= index) {
            globalEntries.add(null);
        }
        globalEntries.set(index, entry);
    }

    void removeEntry(Entry entry) {
        int index = globalEntries.indexOf(entry);
        if (index >= 0) {
            globalEntries.set(index, null);
        }
        variableEntries.values().remove(entry);
    }
}
