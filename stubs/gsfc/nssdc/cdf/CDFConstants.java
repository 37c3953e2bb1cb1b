// Stand-in for NASA's CDF Java API (gsfc.nssdc.cdf), which no registry serves: the constants the
// converters use. Data type codes, scopes and the variance value are those the CDF file format stores.
package gsfc.nssdc.cdf;

public interface CDFConstants {

    long CDF_INT1 = 1L;
    long CDF_INT2 = 2L;
    long CDF_INT4 = 4L;
    long CDF_INT8 = 8L;
    long CDF_UINT1 = 11L;
    long CDF_UINT2 = 12L;
    long CDF_UINT4 = 14L;
    long CDF_REAL4 = 21L;
    long CDF_REAL8 = 22L;
    long CDF_EPOCH = 31L;
    long CDF_EPOCH16 = 32L;
    long CDF_TIME_TT2000 = 33L;
    long CDF_BYTE = 41L;
    long CDF_FLOAT = 44L;
    long CDF_DOUBLE = 45L;
    long CDF_CHAR = 51L;
    long CDF_UCHAR = 52L;

    long VARY = -1L;
    long NOVARY = 0L;

    long GLOBAL_SCOPE = 1L;
    long VARIABLE_SCOPE = 2L;

    long SINGLE_FILE = 1L;
    long MULTI_FILE = 2L;
    long ROW_MAJOR = 1L;
    long COLUMN_MAJOR = 2L;

    /* status codes of CDFException */
    long CDF_OK = 0L;
    long VAR_EXISTS = -1001L;
    long NO_SUCH_ATTR = -1002L;
    long ATTR_EXISTS = -1003L;
    long NO_SUCH_ENTRY = -1005L;
    long CDF_EXISTS = -1006L;
    long BAD_DATA_TYPE = -1007L;
    long CDF_READ_ERROR = -1008L;
    long CDF_WRITE_ERROR = -1009L;
    long READ_ONLY_MODE = -1010L;
}
