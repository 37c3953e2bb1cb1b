// Stand-in for NASA's CDF Java API (gsfc.nssdc.cdf), which no registry serves: a zVariable of a CDF.
// Records written are kept until the CDF is saved; records read come from the jcdf reader.
package gsfc.nssdc.cdf;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.Vector;

public class Variable implements CDFConstants {

    private final CDF cdf;
    private final String name;
    private final long dataType;
    private final long numElements;
    private final long[] dimSizes;
    private final boolean recVariance;
    private final long[] dimVariances;
    private final long num;
    /** records written, by record number */
    final TreeMap<Long, Object> records = new TreeMap<Long, Object>();
    /** variable read from a CDF file, null for a created one */
    private final uk.ac.bristol.star.cdf.Variable source;

    Variable(CDF cdf, String name, long dataType, long numElements, long[] dimSizes, boolean recVariance,
            long[] dimVariances, long num, uk.ac.bristol.star.cdf.Variable source) {
        this.cdf = cdf;
        this.name = name;
        this.dataType = dataType;
        this.numElements = numElements;
        this.dimSizes = dimSizes;
        this.recVariance = recVariance;
        this.dimVariances = dimVariances;
        this.num = num;
        this.source = source;
    }

    public static Variable create(CDF cdf, String name, long dataType, long numElements, long numDims,
            long[] dimSizes, long recVary, long[] dimVarys) throws CDFException {
        // The variable is only added to the in-memory CDF model here, while the real API creates
        // the zVariable in the file through its native library.
        return cdf.addVariable(name, dataType, numElements, Arrays.copyOf(dimSizes, (int) numDims),
                recVary == VARY, Arrays.copyOf(dimVarys, (int) numDims));
    }

    public void putEntry(Attribute attribute, long entryType, Object data) throws CDFException {
        if (attribute.getScope() != VARIABLE_SCOPE) {
            throw new CDFException(NO_SUCH_ATTR, attribute.getName());
        }
        attribute.variableEntries.put(this, new Entry(attribute, num, entryType, data));
    }

    /**
     * Only checks that the CDF is writable and stores the value by record number, replacing any
     * earlier value for that number; the real API hands the record to its native library straight
     * away.
     */
    public void putRecord(long recNum, Object value) throws CDFException {
        cdf.checkWritable();
        records.put(recNum, value);
    }

    public String getName() {
        return name;
    }

    public long getID() {
        return num;
    }

    public long getNumWrittenRecords() {
        if (source != null) {
            return source.getRecordCount();
        }
        return records.isEmpty() ? 0 : records.lastKey() + 1;
    }

    /**
     * The variable attributes that hold an entry for this variable.
     */
    public Vector<Attribute> getAttributes() {
        Vector<Attribute> result = new Vector<Attribute>();
        for (Attribute attribute : cdf.attributes) {
            if (attribute.variableEntries.containsKey(this)) {
                result.add(attribute);
            }
        }
        return result;
    }

    public long getDataType() {
        return dataType;
    }

    public long getNumElements() {
        return numElements;
    }

    public long getNumDims() {
        return dimSizes.length;
    }

    public long[] getDimSizes() {
        return dimSizes.clone();
    }

    public long[] getDimVariances() {
        return dimVariances.clone();
    }

    public boolean getRecVariance() {
        return recVariance;
    }

    /**
     * Reads one record: a single value when the variable holds one element, otherwise nested
     * arrays as deep as its dimensions, last dimension fastest.
     */
    Object readRecord(long recNum) throws CDFException {
        try {
            Object raw = source.createRawValueArray();
            source.readRawRecord(recVariance ? (int) recNum : 0, raw);
            Object flat = source.getShaper().shape(raw, true);
            if (dimSizes.length == 0 || (dimSizes.length == 1 && dimSizes[0] == 1)) {
                return leaf(flat, 0);
            }
            return nest(flat, 0, 0);
        } catch (IOException e) {
            throw new CDFException(CDF_READ_ERROR, e.getMessage());
        }
    }

    private Object nest(Object flat, int level, int offset) {
        int size = (int) dimSizes[level];
        int stride = 1;
        for (int i = level + 1; i < dimSizes.length; i++) {
            stride *= (int) dimSizes[i];
        }
        Object[] result = new Object[size];
        for (int i = 0; i < size; i++) {
            result[i] = (level == dimSizes.length - 1) ? leaf(flat, offset + i) : nest(flat, level + 1, offset + i * stride);
        }
        return result;
    }

    private Object leaf(Object flat, int index) {
        if (dataType == CDF_EPOCH16) {
            double[] pairs = (double[]) flat;
            return new double[] { pairs[2 * index], pairs[2 * index + 1] };
        }
        return CDF.toCallerType(dataType, flat.getClass().isArray() ? Array.get(flat, index) : flat);
    }
}
