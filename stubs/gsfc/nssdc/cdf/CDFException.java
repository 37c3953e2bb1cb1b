// Stand-in for NASA's CDF Java API (gsfc.nssdc.cdf), which no registry serves: an error of the CDF
// layer with its status code.
package gsfc.nssdc.cdf;

public class CDFException extends Exception implements CDFConstants {

    private static final long serialVersionUID = 1L;

    private final long status;

    public CDFException(String message) {
        super(message);
        status = CDF_OK;
    }

    public CDFException(long status) {
        super(getStatusMsg(status));
        this.status = status;
    }

    CDFException(long status, String detail) {
        super(getStatusMsg(status) + " (" + detail + ")");
        this.status = status;
    }

    public long getCurrentStatus() {
        return status;
    }

    /**
     * Only the codes listed below get a fixed text, and any other code gives "CDF status" plus the
     * number; the real library asks its native code for the status text.
     */
    public static String getStatusMsg(long status) {
        if (status == VAR_EXISTS) return "Variable already exists";
        if (status == NO_SUCH_ATTR) return "No such attribute";
        if (status == ATTR_EXISTS) return "Attribute already exists";
        if (status == NO_SUCH_ENTRY) return "No such entry";
        if (status == CDF_EXISTS) return "CDF file already exists";
        if (status == BAD_DATA_TYPE) return "Unsupported data type";
        if (status == CDF_READ_ERROR) return "Error reading the CDF file";
        if (status == CDF_WRITE_ERROR) return "Error writing the CDF file";
        if (status == READ_ONLY_MODE) return "CDF opened read-only";
        return "CDF status " + status;
    }
}
