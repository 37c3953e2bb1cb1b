package metaData;

import common.exceptions.CDPPException;

/**
 * Encapsulates a dimension either for a variable or for a tableau (or others...). The dimensions can be either
 * parameters or simple integers. They correspond to the specific attributes DIMENSION available in variables or
 * tableaux.<br>
 * 
 */
public class CDPPDimension {

    /** Size for dimensions */
    private Object[] mDimensions;

    /**
     * Creates a dimension.
     * 
     * @param size
     *            size of the dimension (must not be negative)
     * @exception CDPPException
     *                exception if dimension is negative
     */
    public CDPPDimension(int size) throws CDPPException {

        // Verify values
        if (size < 0) {
            // Only negative sizes are rejected, so a size of 0 is accepted.
            throw new CDPPException("error.CDPP.InvalidValue");
        }

        // Store the value
        mDimensions = new Integer[1];
        // The int is boxed into the Integer array.
        mDimensions[0] = size;
    }

    /**
     * Creates a dimension.
     * 
     * @param sizes
     *            sizes of the dimensions (must not be negative)
     * @exception CDPPException
     *                exception if there is no dimension (empty vector) or if one dimension is negative
     */
    public CDPPDimension(int[] sizes) throws CDPPException {

        // Verify values
        if (sizes.length == 0) {
            // An empty array is rejected. A null array throws NullPointerException.
            throw new CDPPException("error.CDPP.InvalidValue");
        }
        // All sizes are checked before any is stored. A single negative entry rejects the whole
        // array.
        for (int nbDims = 0; nbDims < sizes.length; nbDims++) {
            if (sizes[nbDims] < 0) {
                throw new CDPPException("error.CDPP.InvalidValue");
            }
        }

        // Store the values
        mDimensions = new Integer[sizes.length];
        for (int nbDims = 0; nbDims < sizes.length; nbDims++) {
            mDimensions[nbDims] = sizes[nbDims];
        }
    }

    /**
     * Creates a dimension.
     * 
     * @param parameter
     *            dimension parameter (must not be null)
     * @exception CDPPException
     *                exception if there is no parameter
     */
    public CDPPDimension(CDPPParameter parameter) throws CDPPException {

        // Verify values
        if (parameter == null) {
            // The exception names the missing argument.
            throw new CDPPException("error.CDPP.ParameterMissing", "parameter");
        }

        // Stores parameters
        mDimensions = new CDPPParameter[1];
        mDimensions[0] = parameter;
    }

    /**
     * Creates a dimension.
     * 
     * @param parameters
     *            dimension parameters
     * @exception CDPPException
     *                exception if there is no parameter (empty vector)
     */
    public CDPPDimension(CDPPParameter[] parameters) throws CDPPException {

        // Verify values
        if (parameters.length == 0) {
            // The array is kept by reference and null elements are not checked. A null element
            // makes toString throw NullPointerException.
            throw new CDPPException("error.CDPP.InvalidValue");
        }

        // Stores parameters
        mDimensions = parameters;
    }

    /**
     * Creates a dimension.
     * 
     * @param dimensions
     *            dimensions (can be parameters or number)
     * @exception CDPPException
     *                exception if there is no dimension (empty vector)
     */
    public CDPPDimension(CDPPDimension[] dimensions) throws CDPPException {

        // Verify values
        if (dimensions.length == 0) {
            // Every dimension must be non-null, or the loop below throws NullPointerException.
            throw new CDPPException("error.CDPP.InvalidValue");
        }

        // Compute the number of elements
        int size = 0;
        for (CDPPDimension dimension : dimensions) {
            // Entries are flattened. For example, [2,3] and [p] give three entries: [2,3,p].
            size = size + dimension.mDimensions.length;
        }

        // Stores the values
        mDimensions = new Object[size];
        int indice = 0;
        for (CDPPDimension dimension : dimensions) {
            for (int nbElts = 0; nbElts < dimension.mDimensions.length; nbElts++) {
                // Entries are shared with the source dimensions and are not copied.
                mDimensions[indice] = dimension.mDimensions[nbElts];
                indice++;
            }
        }

    }

    /**
     * Returns the dimensions.
     * 
     * @return dimension (number or parameters)
     */
    protected final Object[] getDimensions() {

        // The stored array itself is returned, so callers in the package can change it.
        return mDimensions;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString ()
     */
    @Override
    public String toString() {

        // Create type string
        StringBuilder result = new StringBuilder(50);
        result.append('[');
        for (int indDim = 0; indDim < mDimensions.length; indDim++) {
            if (indDim != 0) {
                result.append(',');
            }
            // Sizes {2,3} print as "[2,3]". Parameter entries use their own toString.
            result.append(mDimensions[indDim].toString());
        }
        result.append(']');

        return result.toString();
    }
}
