package metaData;

import common.enums.CDPPPatterns;
import common.exceptions.CDPPException;

import dataSet.common.CDPPStandardDate;
import dataSet.enums.CDPPValueTypeEnum;

/**
 * Encapsulates a constant item to represent a metadata for a dataset.<br>
 * 
 * It is associated to a constant element.<br>
 * 
 */
public class CDPPConstantItem {

    /** Identifier */
    private String mId = null;

    /** Types of the value for the item */
    private CDPPValueTypeEnum mValueType = null;

    /** Values for the item */
    private Object[] mValues = null;

    /** Starting date for item */
    private CDPPStandardDate mStartDate = null;

    /** Ending date for item */
    private CDPPStandardDate mStopDate = null;

    /** Value caveats */
    private String mCaveats = null;

    /** Value delta minus */
    private Float[] mDeltaMinus = null;

    /** Value delta plus */
    private Float[] mDeltaPlus = null;

    /** Value short description */
    private String mShortDescription = null;

    /**
     * Creates a constant item.
     * 
     * @param itemId
     *            item name or identifier
     * @param itemValueType
     *            type of the value (valid type)
     */
    public CDPPConstantItem(String itemId, CDPPValueTypeEnum itemValueType) throws CDPPException {

        // Neither argument is checked here. A null type is accepted, but both setValues variants
        // then throw on any non-empty input.
        mId = itemId;
        mValueType = itemValueType;
    }

    /**
     * Returns the identifier.
     * 
     * @return identifier
     */
    public final String getId() {

        // Returns the identifier exactly as given to the constructor, which may be null.
        return mId;
    }

    /**
     * Returns the value type.
     * 
     * @return value type
     */
    public final CDPPValueTypeEnum getValueType() {

        return mValueType;
    }

    /**
     * Sets the caveats.
     * 
     * @param itemCaveats
     *            caveats
     */
    public final void setCaveats(String itemCaveats) {

        // Null is accepted and means no caveats.
        mCaveats = itemCaveats; // No check done
    }

    /**
     * Returns the caveats.
     * 
     * @return caveats (or null if not available).
     */
    public final String getCaveats() {

        return mCaveats;
    }

    /**
     * Defines the possible maximum difference of the value (minus sign).
     * 
     * @param listDeltaMinus
     *            list of possible maximum difference compared to the values (minus sign). The format is a string with
     *            floating value items (use default separator for CDPP pattern).
     * @exception CDPPException
     *                an exception is thrown if the data are invalid or if the number of elements in the list is not 1
     *                or not equal to the number of values.
     */
    public final void setDeltaMinus(String listDeltaMinus) throws CDPPException {

        // Null or empty input leaves the current delta minus unchanged. It does not clear it.
        setDeltaMinus(listDeltaMinus, null);
    }

    /**
     * Defines the possible maximum difference of the value (minus sign).
     * 
     * @param listDeltaMinus
     *            list of delta minus. The format is a string with floating value items.
     * @param separator
     *            regular expression to separate items in the list or null to use default separator for CDPP pattern
     * @exception CDPPException
     *                an exception is thrown if the data are invalid or if the number of elements in the list is not 1
     *                or not equal to the number of values.
     */
    public final void setDeltaMinus(String listDeltaMinus, String separator) throws CDPPException {

        // A null or empty string is ignored, so an existing delta minus is kept.
        if ((listDeltaMinus != null) && (listDeltaMinus.length() != 0)) {

            try {

                // Split the values in the string
                String[] elements;
                if (separator != null) {
                    // String.split drops trailing empty items, so "0.1,0.2," with separator ","
                    // gives two deltas.
                    elements = listDeltaMinus.split(separator);
                } else {
                    elements = CDPPPatterns.SEPARATOR.split(listDeltaMinus);
                }

                // Create the numbers
                Float[] floatValues = new Float[elements.length];
                for (int indElt = 0; indElt < elements.length; indElt++) {
                    // A NumberFormatException here, and the count error from
                    // setDeltaMinus(Float[]), are both caught below and rethrown as invalid
                    // values.
                    floatValues[indElt] = new Float(elements[indElt]);
                }

                // Set the values
                setDeltaMinus(floatValues);

            } catch (Exception e) {
                // We throw the exception linked to the caught one
                throw new CDPPException(e, "error.CDPPInvalidValues", CDPPValueTypeEnum.FLOAT.toString(), listDeltaMinus);
            }
        }
    }

    /**
     * Defines the possible maximum difference of the value (minus sign).
     * 
     * @param itemDeltaMinus
     *            delta minus
     * @exception CDPPException
     *                an exception is thrown if the number of elements in the array is not 1 or not equal to the number
     *                of values
     */
    public final void setDeltaMinus(float[] itemDeltaMinus) throws CDPPException {

        // A null array throws NullPointerException here, while the Float[] variant accepts null to
        // clear the delta.
        Float[] floatValues = new Float[itemDeltaMinus.length];
        for (int index = 0; index < itemDeltaMinus.length; index++) {
            floatValues[index] = new Float(itemDeltaMinus[index]);
        }

        setDeltaMinus(floatValues);

    }

    /**
     * Defines the possible maximum difference of the value (minus sign).
     * 
     * @param itemDeltaMinus
     *            delta minus (if null, no delta minus defined)
     * @exception CDPPException
     *                an exception is thrown if the number of elements in the array is not 1 or not equal to the number
     *                of values
     */
    public final void setDeltaMinus(Float[] itemDeltaMinus) throws CDPPException {

        // Verify the number
        if ((itemDeltaMinus != null) && (itemDeltaMinus.length != 1)) {
            // One delta always applies to every value. Otherwise the count must match the values,
            // but only if values are already set; setValues repeats this check when values come
            // later.
            if ((mValues != null) && (itemDeltaMinus.length != mValues.length)) {
                throw new CDPPException("error.CDPP.InvalidDeltaItemBloc");
            }
        }

        // Set the value
        mDeltaMinus = itemDeltaMinus;
    }

    /**
     * Defines the possible maximum difference of the value (plus sign).
     * 
     * @param listDeltaPlus
     *            list of possible maximum difference compared to the values (plus sign). The format is a string with
     *            floating value items (use default separator for CDPP pattern).
     * @exception CDPPException
     *                an exception is thrown if the data are invalid or if the number of elements in the list is not 1
     *                or not equal to the number of values.
     */
    public final void setDeltaPlus(String listDeltaPlus) throws CDPPException {

        // Null or empty input leaves the current delta plus unchanged. It does not clear it.
        setDeltaPlus(listDeltaPlus, null);
    }

    /**
     * Defines the possible maximum difference of the value (plus sign).
     * 
     * @param listDeltaPlus
     *            list of delta plus. The format is a string with floating value items.
     * @param separator
     *            regular expression to separate items in the list or null to use default separator for CDPP pattern
     * @exception CDPPException
     *                an exception is thrown if the data are invalid or if the number of elements in the list is not 1
     *                or not equal to the number of values.
     */
    public final void setDeltaPlus(String listDeltaPlus, String separator) throws CDPPException {

        // A null or empty string is ignored, so an existing delta plus is kept.
        if ((listDeltaPlus != null) && (listDeltaPlus.length() != 0)) {

            try {

                // Split the values in the string
                String[] elements;
                if (separator != null) {
                    // String.split drops trailing empty items, so a trailing separator adds no
                    // delta.
                    elements = listDeltaPlus.split(separator);
                } else {
                    elements = CDPPPatterns.SEPARATOR.split(listDeltaPlus);
                }

                // Create the numbers
                Float[] floatValues = new Float[elements.length];
                for (int indElt = 0; indElt < elements.length; indElt++) {
                    // A parse failure, and the count error from setDeltaPlus(Float[]), are both
                    // caught below and rethrown as invalid values.
                    floatValues[indElt] = new Float(elements[indElt]);
                }

                // Set the values
                setDeltaPlus(floatValues);

            } catch (Exception e) {
                // We throw the exception linked to the caught one
                throw new CDPPException(e, "error.CDPPInvalidValues", CDPPValueTypeEnum.FLOAT.toString(), listDeltaPlus);
            }
        }
    }

    /**
     * Defines the possible maximum difference of the value (plus sign).
     * 
     * @param itemDeltaPlus
     *            delta plus
     * @exception CDPPException
     *                an exception is thrown if the number of elements in the array is not 1 or not equal to the number
     *                of values
     */
    public final void setDeltaPlus(float[] itemDeltaPlus) throws CDPPException {

        // A null array throws NullPointerException here, while the Float[] variant accepts null to
        // clear the delta.
        Float[] floatValues = new Float[itemDeltaPlus.length];
        for (int index = 0; index < itemDeltaPlus.length; index++) {
            floatValues[index] = new Float(itemDeltaPlus[index]);
        }

        setDeltaPlus(floatValues);

    }

    /**
     * Defines the possible maximum difference of the value (plus sign).
     * 
     * @param itemDeltaPlus
     *            delta plus (if null, no delta plus defined)
     * @exception CDPPException
     *                an exception is thrown if the number of elements in the array is not 1 or not equal to the number
     *                of values
     */
    public final void setDeltaPlus(Float[] itemDeltaPlus) throws CDPPException {

        // Verify the number
        if ((itemDeltaPlus != null) && (itemDeltaPlus.length != 1)) {
            // A single delta is shared by all values, so its length is never compared with the
            // value count.
            if ((mValues != null) && (itemDeltaPlus.length != mValues.length)) {
                throw new CDPPException("error.CDPP.InvalidDeltaItemBloc");
            }
        }

        // Set the value
        mDeltaPlus = itemDeltaPlus;
    }

    /**
     * Returns all possible difference of the values (minus sign).
     * 
     * @return possible difference or null
     */
    public final Float[] getDeltaMinus() {

        // The stored array itself is returned, so changes made by the caller affect this item.
        return mDeltaMinus;
    }

    /**
     * Returns a possible difference for one value (minus sign). If only one delta is defined it is always returned.
     * 
     * @param index
     *            index of value (use 0 if only one value)
     * @return possible difference
     */
    public final Float getDeltaMinus(int index) {

        // A single delta is shared. With three values and delta {0.5}, index 2 returns 0.5. Throws
        // NullPointerException if no delta minus is defined.
        if (mDeltaMinus.length == 1) {
            return mDeltaMinus[0];
        } else {
            return mDeltaMinus[index];
        }
    }

    /**
     * Returns all possible difference of the values (plus sign).
     * 
     * @return possible difference or null
     */
    public final Float[] getDeltaPlus() {

        return mDeltaPlus;
    }

    /**
     * Returns a possible difference for one value (plus sign). If only one delta is defined it is always returned.
     * 
     * @param index
     *            index of value (use 0 if only one value)
     * @return possible difference
     */
    public final Float getDeltaPlus(int index) {

        // A single delta is shared by every index. Throws NullPointerException if no delta plus is
        // defined.
        if (mDeltaPlus.length == 1) {
            return mDeltaPlus[0];
        } else {
            return mDeltaPlus[index];
        }
    }

    /**
     * Sets the short description.
     * 
     * @param itemShortDescription
     *            short description
     */
    public final void setShortDescription(String itemShortDescription) {

        mShortDescription = itemShortDescription; // No check done
    }

    /**
     * Returns the short description.
     * 
     * @return short description (or null if not available).
     */
    public final String getShortDescription() {

        return mShortDescription;
    }

    /**
     * Sets the time span.
     * 
     * @param itemStartDate
     *            starting date (can be null if undefined)
     * @param itemStopDate
     *            ending date (can be null if undefined)
     */
    public final void setTimeSpan(CDPPStandardDate itemStartDate, CDPPStandardDate itemStopDate) {

        // No order between the two dates is enforced, and either may be null.
        mStartDate = itemStartDate;
        mStopDate = itemStopDate;
    }

    /**
     * Defines the starting date.
     * 
     * @param itemStartDate
     *            starting date of the item
     */
    public final void setStartDate(CDPPStandardDate itemStartDate) {

        mStartDate = itemStartDate;
    }

    /**
     * Defines the ending date.
     * 
     * @param itemStopDate
     *            ending date of the item
     */
    public final void setStopDate(CDPPStandardDate itemStopDate) {

        mStopDate = itemStopDate;
    }

    /**
     * Returns the starting date of the item.
     * 
     * @return starting date or null if not defined.
     */
    public final CDPPStandardDate getStartDate() {

        return mStartDate;
    }

    /**
     * Returns the ending date of the item.
     * 
     * @return ending date or null if not defined.
     */
    public final CDPPStandardDate getStopDate() {

        return mStopDate;
    }

    /**
     * Returns all values.
     * 
     * @return values or null
     */
    public final Object[] getValues() {

        // The stored array itself is returned, not a copy.
        return mValues;
    }

    /**
     * Returns a value.
     * 
     * @param index
     *            index of value
     * @return value
     */
    public final Object getValue(int index) {

        // Throws NullPointerException if no values are set, and an index error outside the stored
        // range.
        return mValues[index];
    }

    /**
     * Sets the values.
     * 
     * @param listValues
     *            values (if null then no values are set ; if empty then no values are set)
     * @exception CDPPException
     *                an exception is thrown if the data are invalid or if the type or number of values are invalid
     */
    public final void setValues(Object[] listValues) throws CDPPException {

        // Check if this is not the end
        if ((listValues != null) && (listValues.length != 0)) {

            // Verify if the types of the column is defined
            if (mValueType == null) {
                // Checked before storing so that values never exist without a type. The type is
                // also needed for the error message below.
                throw new CDPPException("error.CDPPMissingTypeValue");
            }

            // Values are stored before the delta counts are checked. If a check below fails, the
            // new values stay in place.
            try {

                // Set value
                mValues = listValues;

            } catch (Exception e) {
                // We throw the exception linked to the caught one
                throw new CDPPException(e, "error.CDPPInvalidValues", mValueType.toString(), listValues);
            }

            // Verify the delta
            if ((mDeltaMinus != null) && (mDeltaMinus.length != 1) && (mDeltaMinus.length != mValues.length)) {
                // Delta counts must be 1 or equal the value count. Deltas set before the values
                // are only checked at this point.
                throw new CDPPException("error.CDPP.InvalidDeltaItemBloc");
            }
            if ((mDeltaPlus != null) && (mDeltaPlus.length != 1) && (mDeltaPlus.length != mValues.length)) {
                throw new CDPPException("error.CDPP.InvalidDeltaItemBloc");
            }

        }

    }

    /**
     * Sets the values.
     * 
     * @param listValues
     *            string representing the values (if null then no values are set ; if empty then no values are set).
     *            Items are separated by the CDPP standard separator.
     * @exception CDPPException
     *                an exception is thrown if the data are invalid or if the type or number of values are invalid
     */
    public final void setValues(String listValues) throws CDPPException {

        setValues(listValues, null);
    }

    /**
     * Sets the values.
     * 
     * @param listValues
     *            string representing the values (if null then no values are set ; if empty then no values are set).
     * @param separator
     *            regular expression to separate items in the list or null to use default separator for CDPP pattern
     * @exception CDPPException
     *                an exception is thrown if the data are invalid or if the type or number of values are invalid
     */
    public final void setValues(String listValues, String separator) throws CDPPException {

        // Check if this is not the end
        if ((listValues != null) && (listValues.length() != 0)) {

            // Verify if the types of the column is defined
            if (mValueType == null) {
                // Checked before the switch, because switching on a null enum, or calling
                // mValueType.toString() in the catch, would throw NullPointerException.
                throw new CDPPException("error.CDPPMissingTypeValue");
            }

            try {

                // Split the values in the string
                String[] elements;
                if (separator != null) {
                    // The separator is a regular expression, so characters such as "|" or "." must
                    // be escaped.
                    elements = listValues.split(separator);
                } else {
                    elements = CDPPPatterns.SEPARATOR.split(listValues);
                }

                // Create the values
                Object[] constantValues = new Object[elements.length];

                // Check the type to adjust the right pattern to sort the elements
                switch (mValueType) {

                // Both time types are parsed by CDPPStandardDate, and its errors become invalid
                // values below.
                case JULIAN_TIME:
                case ISO_TIME:

                    // Pattern for time
                    for (int indElt = 0; indElt < elements.length; indElt++) {
                        constantValues[indElt] = new CDPPStandardDate(elements[indElt]);
                    }
                    break;

                // Every type not listed in this switch is parsed as Integer, so "1.5" fails for
                // those types. The position of default in the switch does not change which case
                // matches.
                default:
                    // Pattern for integer values (all other types)
                    for (int indElt = 0; indElt < elements.length; indElt++) {
                        constantValues[indElt] = new Integer(elements[indElt]);
                    }
                    break;

                // The String[] replaces the Object[]. Storing a non-String into the values array
                // later would throw ArrayStoreException.
                case CHAR:
                    // String already set in right format
                    constantValues = elements;
                    break;

                // Both types are stored as Double.
                case DOUBLE:
                case EXTENDED:
                    // Pattern for floating values
                    for (int indElt = 0; indElt < elements.length; indElt++) {
                        constantValues[indElt] = new Double(elements[indElt]);
                    }
                    break;

                // Only FLOAT is stored as Float. DOUBLE and EXTENDED use Double.
                case FLOAT:
                    // Pattern for floating values
                    for (int indElt = 0; indElt < elements.length; indElt++) {
                        constantValues[indElt] = new Float(elements[indElt]);
                    }
                    break;
                }

                // Set the values
                setValues(constantValues);

            } catch (Exception e) {
                // We throw the exception linked to the caught one
                throw new CDPPException(e, "error.CDPPInvalidValues", mValueType.toString(), listValues);
            }

        }
    }
}
