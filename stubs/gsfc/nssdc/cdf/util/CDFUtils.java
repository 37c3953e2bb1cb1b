// Stand-in for NASA's CDF Java API (gsfc.nssdc.cdf), which no registry serves: the texts the CDF
// converter writes in its debug log.
package gsfc.nssdc.cdf.util;

import gsfc.nssdc.cdf.CDF;
import gsfc.nssdc.cdf.CDFConstants;

public final class CDFUtils implements CDFConstants {

    private CDFUtils() {
    }

    public static String getStringDataType(long dataType) {
        long[] codes = { CDF_INT1, CDF_INT2, CDF_INT4, CDF_INT8, CDF_UINT1, CDF_UINT2, CDF_UINT4, CDF_REAL4,
                CDF_REAL8, CDF_EPOCH, CDF_EPOCH16, CDF_TIME_TT2000, CDF_BYTE, CDF_FLOAT, CDF_DOUBLE, CDF_CHAR,
                CDF_UCHAR };
        String[] names = { "CDF_INT1", "CDF_INT2", "CDF_INT4", "CDF_INT8", "CDF_UINT1", "CDF_UINT2", "CDF_UINT4",
                "CDF_REAL4", "CDF_REAL8", "CDF_EPOCH", "CDF_EPOCH16", "CDF_TIME_TT2000", "CDF_BYTE", "CDF_FLOAT",
                "CDF_DOUBLE", "CDF_CHAR", "CDF_UCHAR" };
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == dataType) {
                return names[i];
            }
        }
        return "UNKNOWN (" + dataType + ")";
    }

    public static String getStringFormat(CDF cdf) {
        return cdf.getFormat() == SINGLE_FILE ? "SINGLE_FILE" : "MULTI_FILE";
    }

    /** the encoding of the file: network (big-endian), IBM PC (little-endian) or another code */
    public static String getStringEncoding(CDF cdf) {
        long code = cdf.getEncoding();
        return (code == 1 ? "NETWORK" : code == 6 ? "IBMPC" : "CODE " + code) + "_ENCODING";
    }

    /** values are always handed over in Java's own form */
    public static String getStringDecoding(CDF cdf) {
        return "HOST_DECODING";
    }

    public static String getStringMajority(CDF cdf) {
        return cdf.getMajority() == ROW_MAJOR ? "ROW_MAJOR" : "COLUMN_MAJOR";
    }
}
