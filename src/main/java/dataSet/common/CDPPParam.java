package dataSet.common;

import dataSet.common.exceptions.CDPPDateException;
import dataSet.enums.CDPPValueTypeEnum;
import dataSet.file.CDPPParamInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * @class	Param
 * This class stores a simple parameter
 */
public class CDPPParam {

					/**
   *  Non null when values are ascii.
   */
    private CDPPParamInfo paramInfo = null;
    /**
     * Sizes of the different dimensions.
     */
    private ArrayList<Integer> sizes = null;
    /**
     * Values of the parameter.
     */
    private ArrayList<Object> values = null;


    /**
     * @fn	Param(CDPPParamInfo infos)
     * @brief	Param constructor
     * @param	paramInfo:	the param information
     */
    public CDPPParam(CDPPParamInfo infos){
	this.paramInfo = infos;
        ArrayList<Integer> maxSizes = infos.getMaxSizes();
	// A fresh list is built so addSize and setDims never change the list held by infos.
	this.sizes = new ArrayList<Integer>(maxSizes.size());
	for (Integer size : maxSizes)
	    this.sizes.add(size);
	this.values = new ArrayList<Object>();	
    }


    /**
     * @fn	Param(CDPPParamInfo infos, int nbElements)
     * @brief	Param constructor
     * @param	paramInfo:	the param information
     * @param	nbElements:	the expected number of elements
     */
    public CDPPParam(CDPPParamInfo infos, int nbElements){
	this(infos);
	// Replaces the empty list from this(infos) with one presized to nbElements; the element count
	// itself stays 0.
	this.values = new ArrayList<Object>(nbElements);
    }


    /**
     * @fn	Param(CDPPParamInfo infos, ArrayList<Object> values)
     * @brief	Param constructor
     * @param	paramInfo:	the param information
     * @param	values:		the values
     */
    public CDPPParam(CDPPParamInfo infos, ArrayList<Object> values){
	this(infos);
	// The caller's list is kept by reference, so later changes on either side are shared.
	this.values = values;
    }


    /**
     * @fn	Param(CDPPParamInfo infos, Object values[])
     * @brief	Param constructor
     * @param	paramInfo:	the param information
     * @param	values:		the values
     */
    public CDPPParam(CDPPParamInfo infos, Object[] values){
	this(infos);
	// Arrays.asList is fixed-size; copying it into an ArrayList lets addValue grow it.
	this.values = new ArrayList<Object>(Arrays.asList(values));
    }


    /**
     * @fn	equals(Param param)
     * @brief	Method which test the equality with another paremter
     * @param	param:		the parameter to compare
     * @return	true if the parameters are equals, else false
     */
    public final boolean equals(CDPPParam param)
    throws CDPPDateException {
        // This overloads rather than overrides Object.equals, so collections and hashing do not
        // use it. Values are read through getValue, so null entries compare as the fill value.
        boolean isEqual = true;

        if (param == this) {
            return true;
        }

        if (this.getNbDims() == param.getNbDims() &&
            this.getNbElts() == param.getNbElts()){
            // Test if the sizes are equals.
            int index = 0;
            while (index < this.getNbDims() && isEqual) {
                isEqual = this.getSize(index).equals(param.getSize(index));
                index++;
            }
            // Test if the values are equals.
            for (int index1 = 0; index1 < this.getNbElts() && isEqual; index1++) {
                Object value1 = this.getValue(index1);
                Object value2 = param.getValue(index1);
                if (value1 instanceof CDPPStandardDate){
                    CDPPStandardDate lDate1 = (CDPPStandardDate) value1;
                    CDPPStandardDate lDate2 = (CDPPStandardDate) value2;
                    isEqual = lDate1.equals(lDate2);
		        }
		else if (value1 instanceof Double
			 && this.paramInfo != null
			 && this.paramInfo.significantDigits != null
			 && this.paramInfo.significantDigits.intValue() > 0){
	            // Doubles match within 10^-n for n significant digits: 3 digits allow a difference
	            // under 0.001. value2 must then also be a Double.
	            isEqual = Math.abs(((Double) value1).doubleValue() - ((Double) value2).doubleValue()) < Math.pow(10, - this.paramInfo.significantDigits.intValue());
        }
	    else
		isEqual = value1.equals(value2);
            }
        } else
	    isEqual = false;

        return isEqual;
    }


    /*
     *******************************************************************************
     * Values manipulation
     *******************************************************************************
     */


    /**
     * @fn	addValue(Object value)
     * @brief	Method which adds a value to the parameter
     * @param	value: the value to add
     */
    public final void addValue(Object value){
	this.values.add(value);
    }


    /**
     * @fn	getValue()
     * @brief	Method which returns the values on the parameter
     * @return	the values
     */
    public final ArrayList<Object> getValue(){
	return this.values;
    }

 
    /**
     * @fn	getValue(int index)
     * @brief	Method which returns the value at the index position in the parameter
     * @param	index: the position in the parameter
     */
    public final Object getValue(int index){
	Object result = null;
	// && binds before ||. Without paramInfo the raw entry is returned and an out-of-range index
	// throws. With paramInfo, an out-of-range index or a null entry yields fillVal.
	if (this.paramInfo == null || index < this.getNbElts() && this.values.get(index) != null)
	    result = this.values.get(index);
	else
	    result = this.paramInfo.fillVal;
	return result;
    }


    /**
     * @fn	getNbElts()
     * @brief	Method which tells the number of elements in the parameter
     * @return	the number of elements in the parameter 
     */
    public final int getNbElts(){
	return this.values.size();
    }


    /*
     *******************************************************************************
     * Sizes manipulation
     *******************************************************************************
     */


    /**
     * @fn	addSize(int size)
     * @brief	Method which adds a size to the parameter
     * @param	size: the size to add
     */
    public final void addSize(int size){
	this.sizes.add(Integer.valueOf(size));
    }


    /**
     * @fn	getsizes()
     * @brief	Method which returns the sizes on the parameter
     * @return	the sizes
     */
    public final ArrayList<Integer> getSizes(){
	return this.sizes;
    }


    /**
     * @fn	getSize()
     * @brief	Method which returns the size of the index position in the parameter
     * @param	index: the position in the parameter
     */
    public final Integer getSize(int index){
	return this.sizes.get(index);
    }


    /**
     * @fn	getNbDims()
     * @brief	Method which gives the number of dimensions
     * @returns	The number of dimensions in the parameter
     */
    public final int getNbDims(){
	return this.sizes.size();
    } 


    /**
     * @brief	Method which sets the dimensions for the parameter
     * @param	dims: the paramater dimensions
     */
    public final void setDims(ArrayList<Integer> dims){
	// The old list is cleared even when dims is null, leaving no dimensions. A non-null dims is
	// kept by reference.
	if (this.sizes != null)
	    this.sizes.clear();
	if (dims != null)
	    this.sizes = dims;
    }


    /**
     * @fn	getParamInfo()
     * @brief	Method which returns the paramInfo
     * @return	the param info
     */
    public final CDPPParamInfo getParamInfo(){
	return this.paramInfo;
    }


    /**
     * @fn	getAsciiValue(int index)
     * @brief	Return the value on the index position in the parameter in an Ascii format.
     * @param	index: the draw position to display on the paramter
     */
    public final String getAsciiValue(int index)
    throws CDPPDateException{
        String result;
        Object value = this.getValue(index);

        if (value == null){
	    result = "";
        } else if (value instanceof CDPPStandardDate){
	    // Dates print as ISO unless the type is JULIAN_TIME or there is no paramInfo, in which
	    // case toAscii is used.
	    if (this.paramInfo != null
	        && this.paramInfo.valueType != CDPPValueTypeEnum.JULIAN_TIME)
	    result = ((CDPPStandardDate) value).toIso();
	    else
	    result = ((CDPPStandardDate) value).toAscii();
        } else if (value instanceof Float){
	    // Both 0.0 and -0.0 print as "0".
	    if (((Float) value).floatValue() == 0){
	        result = "0";
	    } else {
	        char lMode = 'f';
	        int precision = 0;
	        Float valueAbs = Math.abs(((Float) value));
	        StringBuilder lFormat = new StringBuilder();
	        if (this.paramInfo != null
		    && this.paramInfo.significantDigits != null
		    && this.paramInfo.significantDigits >= 0) {
                    precision = this.paramInfo.significantDigits;
	        }
	        // The decimals are capped by magnitude so values from 1 to under 1e6 show about seven
	        // significant digits, the usual float precision. Example: 12345.678 with 5 digits
	        // prints as "12345.68".
	        if (valueAbs >= 100000.0 && precision > 1) {
	            precision = 1;
	        } else if (valueAbs >= 10000.0 && precision > 2) {
                    precision = 2;
	        } else if (valueAbs >= 1000.0 && precision > 3) {
                    precision = 3;
	        } else if (valueAbs >= 100.0 && precision > 4) {
		    precision = 4;
	        } else if (valueAbs >= 10.0 && precision > 5) {
		    precision = 5;
	        } else if (valueAbs >= 1 && precision > 6) {
		    precision = 6;
	        }

                // With no precision, %f or %e use the default of six decimals. Scientific notation
                // is used below 1 and from 1e12 up.
                if (precision == 0) {
		    if (valueAbs < 1.0 || valueAbs.floatValue() >= 1e12) {
		        lMode = 'e';
		    }
	            lFormat.append('%').append(lMode);
	        } else {
		    // The upper threshold shrinks with precision: with 3 decimals, 1e9 and above switch to
		    // %e.
		    if (valueAbs < 1 || valueAbs.floatValue() >= 1e12/Math.pow(10,precision)) {
		        lMode = 'e';
	            }
	            lFormat.append("%.").append(precision).append(lMode);
	        }
	        // Locale.US keeps '.' as the decimal separator whatever the default locale.
	        result = String.format(Locale.US, lFormat.toString(),
		                       ((Float) value).floatValue());
	    }
        } else if (value instanceof Double){
	    if(((Double) value).doubleValue() == 0.0){
	        result = "0";
            } else {
	        char lMode = 'f';
	        int precision = 0;
	        StringBuilder format = new StringBuilder();
	        Double valueAbs = Math.abs(((Double) value));

	        // If the number of significant digits is stored, use it as precision.
	        if (this.paramInfo != null
		    && this.paramInfo.significantDigits != null
		    && this.paramInfo.significantDigits >= 0) {
	            precision = this.paramInfo.significantDigits;
	        }
	        // Unlike Float, Doubles get no magnitude cap on the precision.
	        if (precision == 0) {
		    if (valueAbs < 1 || valueAbs >= 1e12) {
		        lMode = 'e';
		    }
		        format.append('%').append(lMode);
	        } else {
		    if (valueAbs < 1 || valueAbs >= 1e12/Math.pow(10,precision)) {
		        lMode = 'e';
	            }
	            format.append("%.").append(precision).append(lMode);
	        }
	        result = String.format(Locale.US, format.toString(),
		                       ((Double) value).doubleValue());
	    }
        } else if (value instanceof String){
	    result = (String) value;
	    // Strings are cut to stringSize characters and wrapped in double quotes; embedded quotes
	    // are left as they are.
	    if (this.paramInfo != null &&
	        result.length() > this.paramInfo.stringSize){
		result = result.substring(0, this.paramInfo.stringSize);
	    }
	    result = new StringBuilder("\"").append(result).append("\"")
		    .toString();
        } else {
	    result = value.toString();
        }
        return result;
    }



    /*
     *******************************************************************************
     * Displays
     *******************************************************************************
     */ 

    /**
     * @brief	Method which gives a complete description of the parameter
     * @return 	a string which represents the parameter
     */
    @Override
    public final String toString(){
	StringBuilder lResult = new StringBuilder();
	lResult.append("[");
	for (Integer lInt : this.sizes){
	    lResult.append(lInt.toString());
	    lResult.append(',');
	}
	// Overwrites the trailing comma with ']'. With no dimensions it overwrites the '[' itself,
	// giving "]".
	lResult.setCharAt(lResult.length() - 1, ']');
        lResult.append(' ');

	// Prints raw entries, with no fill value substitution, unlike toDisplay: a null entry prints
	// "null".
	for (Object lObject : this.values){
            lResult.append(String.valueOf(lObject));
            lResult.append(" ");
	}

	return lResult.toString();

    }


    /**
     * @brief	Method which provides a description of the parameter
     * @return 	a string which represents the parameter
     */
    public final String toDisplay(){
	StringBuilder	result = new StringBuilder();
	int		index = 0;
	result.append("[");
	for (Integer lInt : this.sizes){
	    result.append(lInt.toString());
	    result.append(',');
        }
	result.setCharAt(result.length() - 1,']');
	result.append(' ');

	for (; index < this.values.size(); index++){
	    try{
		// A failing date prints "<DATE ERROR>" so one bad entry does not stop the rest.
		result.append(this.getAsciiValue(index));
	    } catch (CDPPDateException e){
		result.append("<DATE ERROR>");
	    }
	    result.append(" ");
	}

	return result.toString();
    }
}
