// Stand-in for NASA's CDF Java API (gsfc.nssdc.cdf), which no registry serves. Reading hands on to
// jcdf (uk.ac.starlink:jcdf); writing lays out a version 3, single-file, uncompressed, row-major,
// network-encoded CDF as the public "CDF Internal Format Description" describes it.
package gsfc.nssdc.cdf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import gsfc.nssdc.cdf.util.CDFUtils;
import uk.ac.bristol.star.cdf.AttributeEntry;
import uk.ac.bristol.star.cdf.CdfContent;
import uk.ac.bristol.star.cdf.CdfReader;
import uk.ac.bristol.star.cdf.GlobalAttribute;
import uk.ac.bristol.star.cdf.VariableAttribute;

public class CDF implements CDFConstants {

    private static final int NAME_LENGTH = 256;
    private static final int COPYRIGHT_LENGTH = 256;
    private static final String COPYRIGHT = "Common Data Format (CDF)";

    private final String path;
    private final boolean readOnly;
    /** version, encoding code and flags of the CDF descriptor record */
    private String version = "3.0";
    private long encoding = 1;
    private long flags = 3;
    final List<Attribute> attributes = new ArrayList<Attribute>();
    private final List<Variable> variables = new ArrayList<Variable>();

    private CDF(String path, boolean readOnly) {
        this.path = path;
        this.readOnly = readOnly;
    }

    /**
     * Creates a new CDF file; it is written by save() or close().
     */
    public static CDF create(String path) throws CDFException {
        if (new File(path).exists()) {
            throw new CDFException(CDF_EXISTS, path);
        }
        CDF cdf = new CDF(path, false);
        cdf.save();
        return cdf;
    }

    /**
     * Opens an existing CDF file for reading.
     */
    public static CDF open(String path, long readOnlyMode) throws CDFException {
        CDF cdf = new CDF(path, true);
        try {
            CdfReader reader = new CdfReader(new File(path));
            cdf.version = reader.getCdr().version + "." + reader.getCdr().release;
            cdf.encoding = reader.getCdr().encoding;
            cdf.flags = reader.getCdr().flags;
            CdfContent content = new CdfContent(reader);
            uk.ac.bristol.star.cdf.Variable[] sources = content.getVariables();
            for (uk.ac.bristol.star.cdf.Variable source : sources) {
                // a zVariable's own dimensions; jcdf's shape drops those of size 1
                boolean z = source.isZVariable();
                int[] sizes = z ? source.getDescriptor().zDimSizes : source.getShaper().getDimSizes();
                boolean[] varys = z ? source.getDescriptor().dimVarys : source.getShaper().getDimVarys();
                long[] dimSizes = new long[sizes.length];
                long[] dimVarys = new long[sizes.length];
                for (int i = 0; i < sizes.length; i++) {
                    dimSizes[i] = sizes[i];
                    dimVarys[i] = varys[i] ? VARY : NOVARY;
                }
                cdf.variables.add(new Variable(cdf, source.getName(), typeCode(source.getDataType()),
                        source.getDescriptor().numElems, dimSizes, source.getRecordVariance(), dimVarys,
                        cdf.variables.size(), source));
            }
            for (GlobalAttribute global : content.getGlobalAttributes()) {
                Attribute attribute = new Attribute(global.getName(), GLOBAL_SCOPE, cdf.attributes.size());
                AttributeEntry[] entries = global.getEntries();
                for (int num = 0; num < entries.length; num++) {
                    if (entries[num] != null) {
                        attribute.putGlobalEntry(toEntry(attribute, num, entries[num]));
                    }
                }
                cdf.attributes.add(attribute);
            }
            for (VariableAttribute variableAttribute : content.getVariableAttributes()) {
                Attribute attribute = new Attribute(variableAttribute.getName(), VARIABLE_SCOPE, cdf.attributes.size());
                for (int num = 0; num < sources.length; num++) {
                    AttributeEntry entry = variableAttribute.getEntry(sources[num]);
                    if (entry != null) {
                        attribute.variableEntries.put(cdf.variables.get(num), toEntry(attribute, num, entry));
                    }
                }
                cdf.attributes.add(attribute);
            }
        } catch (IOException e) {
            throw new CDFException(CDF_READ_ERROR, path + ": " + e.getMessage());
        }
        return cdf;
    }

    private static Entry toEntry(Attribute attribute, long num, AttributeEntry entry) {
        long type = typeCode(entry.getDataType());
        Object value = entry.getShapedValue();
        if (!value.getClass().isArray() || type == CDF_EPOCH16) {
            value = (type == CDF_EPOCH16) ? value : toCallerType(type, value);
        }
        return new Entry(attribute, num, type, value);
    }

    /** the CDF data type code of a jcdf data type */
    private static long typeCode(uk.ac.bristol.star.cdf.DataType type) {
        for (long code = 1; code <= CDF_UCHAR; code++) {
            if (CDFUtils.getStringDataType(code).equals("CDF_" + type.getName())) {
                return code;
            }
        }
        return 0;
    }

    /**
     * One value as the converters read it: unsigned integers in the signed type of their size,
     * text without the NUL bytes that pad it.
     */
    static Object toCallerType(long type, Object value) {
        if (type == CDF_UINT1) {
            return ((Number) value).byteValue();
        }
        if (type == CDF_UINT2) {
            return ((Number) value).shortValue();
        }
        if (type == CDF_UINT4) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            return ((String) value).replaceFirst("\u0000+$", "");
        }
        return value;
    }

    void checkWritable() throws CDFException {
        if (readOnly) {
            throw new CDFException(READ_ONLY_MODE, path);
        }
    }

    Attribute addAttribute(String name, long scope) throws CDFException {
        checkWritable();
        for (Attribute attribute : attributes) {
            if (attribute.getName().equals(name)) {
                throw new CDFException(ATTR_EXISTS, name);
            }
        }
        Attribute attribute = new Attribute(name, scope, attributes.size());
        attributes.add(attribute);
        return attribute;
    }

    Variable addVariable(String name, long dataType, long numElements, long[] dimSizes, boolean recVary,
            long[] dimVarys) throws CDFException {
        checkWritable();
        for (Variable variable : variables) {
            if (variable.getName().equals(name)) {
                throw new CDFException(VAR_EXISTS);
            }
        }
        if (itemSize(dataType, 1) == 0) {
            throw new CDFException(BAD_DATA_TYPE, String.valueOf(dataType));
        }
        Variable variable = new Variable(this, name, dataType, numElements, dimSizes, recVary, dimVarys,
                variables.size(), null);
        variables.add(variable);
        return variable;
    }

    /* settings of the file written: always single file, row major, network encoding */

    public void selectReadOnlyMode(long mode) {
    }

    public void setFormat(long format) {
    }

    public void setMajority(long majority) {
    }

    public void selectNegtoPosfp0(long mode) {
    }

    public void selectCDFCacheSize(long size) {
    }

    public void selectCompressCacheSize(long size) {
    }

    public void selectStageCacheSize(long size) {
    }

    public long confirmReadOnlyMode() {
        return readOnly ? -1L : 0L;
    }

    public long confirmCDFCacheSize() {
        return 0L;
    }

    public String getVersion() {
        return version;
    }

    public long getEncoding() {
        return encoding;
    }

    public long getMajority() {
        return (flags & 1) != 0 ? ROW_MAJOR : COLUMN_MAJOR;
    }

    public long getFormat() {
        return (flags & 2) != 0 ? SINGLE_FILE : MULTI_FILE;
    }

    public String getCopyright() {
        return COPYRIGHT;
    }

    public long getCompression() {
        return 0L;
    }

    public long getCompressionPct() {
        return 100L;
    }

    public long getNumRvars() {
        return 0L;
    }

    public long getNumZvars() {
        return variables.size();
    }

    public long getNumVars() {
        return variables.size();
    }

    public long getNumAttrs() {
        return attributes.size();
    }

    public long getNumGattrs() {
        return getNumAttrs() - getNumVattrs();
    }

    public long getNumVattrs() {
        long count = 0;
        for (Attribute attribute : attributes) {
            if (attribute.getScope() == VARIABLE_SCOPE) {
                count++;
            }
        }
        return count;
    }

    public Attribute getAttribute(String name) throws CDFException {
        for (Attribute attribute : attributes) {
            if (attribute.getName().equals(name)) {
                return attribute;
            }
        }
        throw new CDFException(NO_SUCH_ATTR, name);
    }

    public Vector<Attribute> getGlobalAttributes() {
        Vector<Attribute> result = new Vector<Attribute>();
        for (Attribute attribute : attributes) {
            if (attribute.getScope() == GLOBAL_SCOPE) {
                result.add(attribute);
            }
        }
        return result;
    }

    public Vector<Variable> getVariables() {
        return new Vector<Variable>(variables);
    }

    /**
     * One value per variable asked for, in the same order.
     */
    public Vector<Object> getRecord(long recNum, long[] varIDs) throws CDFException {
        Vector<Object> result = new Vector<Object>(varIDs.length);
        for (long id : varIDs) {
            result.add(variables.get((int) id).readRecord(recNum));
        }
        return result;
    }

    public void save() throws CDFException {
        if (readOnly) {
            return;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(layout());
        } catch (IOException e) {
            throw new CDFException(CDF_WRITE_ERROR, path + ": " + e.getMessage());
        }
    }

    public void close() throws CDFException {
        save();
    }

    @Override
    public String toString() {
        return path;
    }

    /* ---- writing ---- */

    /** size in bytes of one item: numElements characters, or one value of the type */
    private static int itemSize(long type, long numElements) {
        if (type == CDF_CHAR || type == CDF_UCHAR) return (int) numElements;
        if (type == CDF_INT1 || type == CDF_UINT1 || type == CDF_BYTE) return 1;
        if (type == CDF_INT2 || type == CDF_UINT2) return 2;
        if (type == CDF_INT4 || type == CDF_UINT4 || type == CDF_REAL4 || type == CDF_FLOAT) return 4;
        if (type == CDF_INT8 || type == CDF_TIME_TT2000 || type == CDF_REAL8 || type == CDF_DOUBLE
                || type == CDF_EPOCH) return 8;
        if (type == CDF_EPOCH16) return 16;
        return 0;
    }

    /** appends the leaves of a value (boxed value, array, array of arrays) in row-major order */
    private static void flatten(Object value, List<Object> leaves) {
        if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                flatten(Array.get(value, i), leaves);
            }
        } else {
            leaves.add(value);
        }
    }

    /** writes count items of the type, taken from the value; missing items are zeros */
    private static void writeItems(Out out, long type, long numElements, Object value, int count) {
        List<Object> leaves = new ArrayList<Object>();
        flatten(value, leaves);
        int perItem = (type == CDF_EPOCH16) ? 2 : 1;
        for (int i = 0; i < count * perItem; i++) {
            Object leaf = (i < leaves.size()) ? leaves.get(i) : null;
            if (type == CDF_CHAR || type == CDF_UCHAR) {
                byte[] text = (leaf == null) ? new byte[0] : leaf.toString().getBytes(StandardCharsets.ISO_8859_1);
                byte[] item = new byte[(int) numElements];
                System.arraycopy(text, 0, item, 0, Math.min(text.length, item.length));
                out.write(item, 0, item.length);
                continue;
            }
            Number number = (leaf == null) ? Integer.valueOf(0) : (Number) leaf;
            switch (itemSize(type, 1) / perItem) {
            case 1: out.int8(number.byteValue()); break;
            case 2: out.int16(number.shortValue()); break;
            case 4:
                if (type == CDF_REAL4 || type == CDF_FLOAT) out.int32(Float.floatToIntBits(number.floatValue()));
                else out.int32(number.intValue());
                break;
            default:
                if (type == CDF_INT8 || type == CDF_TIME_TT2000) out.int64(number.longValue());
                else out.int64(Double.doubleToLongBits(number.doubleValue()));
            }
        }
    }

    private static long entryElements(long type, Object data) {
        if (type == CDF_CHAR || type == CDF_UCHAR) return Math.max(1, data.toString().length());
        List<Object> leaves = new ArrayList<Object>();
        flatten(data, leaves);
        return (type == CDF_EPOCH16) ? leaves.size() / 2 : leaves.size();
    }

    /** the whole file: magic numbers, CDR, GDR, attributes and their entries, variables and their records */
    private byte[] layout() {
        Out out = new Out();
        out.int32(0xCDF30001);
        out.int32(0x0000FFFF);

        // CDF descriptor record
        int cdr = out.begin(1);
        int gdrField = out.offsetField();
        out.int32(3); // version
        out.int32(0); // release
        out.int32(1); // network encoding
        out.int32(3); // row major, single file
        out.int32(0);
        out.int32(0);
        out.int32(0); // increment
        out.int32(-1);
        out.int32(-1);
        out.text(COPYRIGHT, COPYRIGHT_LENGTH);
        out.end(cdr);

        // global descriptor record
        out.patch(gdrField, out.size());
        int gdr = out.begin(2);
        out.int64(0); // no rVariable
        int zVdrHead = out.offsetField();
        int adrHead = out.offsetField();
        int eof = out.offsetField();
        out.int32(0); // rVariables
        out.int32(attributes.size());
        out.int32(-1); // rMaxRec
        out.int32(0); // rNumDims
        out.int32(variables.size());
        out.int64(0); // no unused record
        out.int32(0);
        out.int32(-1);
        out.int32(-1);
        out.end(gdr);

        int next = adrHead;
        for (Attribute attribute : attributes) {
            out.patch(next, out.size());
            int adr = out.begin(4);
            next = out.offsetField();
            int grHead = out.offsetField();
            out.int32((int) attribute.getScope());
            out.int32((int) attribute.getNum());
            out.int32(attribute.getScope() == GLOBAL_SCOPE ? (int) attribute.getNumEntries() : 0);
            out.int32(attribute.getScope() == GLOBAL_SCOPE ? attribute.globalEntries.size() - 1 : -1);
            out.int32(0);
            int zHead = out.offsetField();
            int maxZ = -1;
            for (Variable variable : attribute.variableEntries.keySet()) {
                maxZ = Math.max(maxZ, (int) variable.getID());
            }
            out.int32(attribute.variableEntries.size());
            out.int32(maxZ);
            out.int32(-1);
            out.text(attribute.getName(), NAME_LENGTH);
            out.end(adr);

            List<Entry> entries = new ArrayList<Entry>(attribute.globalEntries);
            entries.addAll(attribute.variableEntries.values());
            int entryNext = (attribute.getScope() == GLOBAL_SCOPE) ? grHead : zHead;
            for (Entry entry : entries) {
                if (entry == null) {
                    continue;
                }
                out.patch(entryNext, out.size());
                int aedr = out.begin(attribute.getScope() == GLOBAL_SCOPE ? 5 : 9);
                entryNext = out.offsetField();
                long elements = entryElements(entry.getDataType(), entry.getData());
                out.int32((int) attribute.getNum());
                out.int32((int) entry.getDataType());
                out.int32((int) entry.getID());
                out.int32((int) elements);
                out.int32(0);
                out.int32(0);
                out.int32(0);
                out.int32(-1);
                out.int32(-1);
                boolean text = entry.getDataType() == CDF_CHAR || entry.getDataType() == CDF_UCHAR;
                writeItems(out, entry.getDataType(), elements, entry.getData(), text ? 1 : (int) elements);
                out.end(aedr);
            }
        }

        next = zVdrHead;
        for (Variable variable : variables) {
            out.patch(next, out.size());
            long[] dims = variable.getDimSizes();
            long[] varys = variable.getDimVariances();
            long maxRec = variable.getNumWrittenRecords() - 1;
            int vdr = out.begin(8);
            next = out.offsetField();
            out.int32((int) variable.getDataType());
            out.int32((int) maxRec);
            int vxrHead = out.offsetField();
            int vxrTail = out.offsetField();
            out.int32(variable.getRecVariance() ? 1 : 0);
            out.int32(0); // no sparse records
            out.int32(0);
            out.int32(-1);
            out.int32(-1);
            out.int32((int) variable.getNumElements());
            out.int32((int) variable.getID());
            out.int64(-1L); // no compression
            out.int32(0);
            out.text(variable.getName(), NAME_LENGTH);
            out.int32(dims.length);
            int count = 1;
            for (long size : dims) {
                out.int32((int) size);
                count *= (int) size;
            }
            for (long vary : varys) {
                out.int32((int) vary);
            }
            out.end(vdr);
            if (maxRec < 0) {
                continue;
            }

            // one index entry, for one values record holding records 0 to maxRec
            out.patch(vxrHead, out.size());
            out.patch(vxrTail, out.size());
            int vxr = out.begin(6);
            out.int64(0);
            out.int32(1);
            out.int32(1);
            out.int32(0);
            out.int32((int) maxRec);
            int vvrOffset = out.offsetField();
            out.end(vxr);

            out.patch(vvrOffset, out.size());
            int vvr = out.begin(7);
            for (long rec = 0; rec <= maxRec; rec++) {
                writeItems(out, variable.getDataType(), variable.getNumElements(), variable.records.get(rec), count);
            }
            out.end(vvr);
        }
        out.patch(eof, out.size());
        return out.toByteArray();
    }

    /** big-endian output whose offset fields are filled in once known */
    private static final class Out extends ByteArrayOutputStream {

        void int8(int value) {
            write(value);
        }

        void int16(int value) {
            write(value >>> 8);
            write(value);
        }

        void int32(int value) {
            int16(value >>> 16);
            int16(value);
        }

        void int64(long value) {
            int32((int) (value >>> 32));
            int32((int) value);
        }

        void text(String value, int length) {
            byte[] bytes = new byte[length];
            byte[] text = value.getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(text, 0, bytes, 0, Math.min(text.length, length));
            write(bytes, 0, length);
        }

        /** an 8-byte offset, 0 until patched; returns its position */
        int offsetField() {
            int position = size();
            int64(0);
            return position;
        }

        /** starts a record of the type; its size is filled in by end() */
        int begin(int type) {
            int position = offsetField();
            int32(type);
            return position;
        }

        void end(int record) {
            patch(record, size() - record);
        }

        void patch(int position, long value) {
            for (int i = 0; i < 8; i++) {
                buf[position + i] = (byte) (value >>> (56 - 8 * i));
            }
        }
    }
}
