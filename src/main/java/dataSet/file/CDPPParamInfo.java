package dataSet.file;

import common.enums.CDPPPatterns;
import common.exceptions.CDPPException;

import dataSet.common.CDPPParam;
import dataSet.common.CDPPRecord;
import dataSet.enums.CDPPDateTypeEnum;
import dataSet.enums.CDPPValueTypeEnum;

import java.util.ArrayList;

import metaData.CDPPConstantItem;
import metaData.exceptions.control.CDPPDimensionVariableException;

/**
 * The shape of one parameter or constant. Each dimension is either a fixed size or read from
 * another parameter. Fixed parameters keep the product of their sizes in nbElements. Variable ones
 * track the largest size seen per dimension in maxSizes.
 */
public final class CDPPParamInfo {
	private String id;

	private Boolean isConstant;

	private boolean isFixed;

	private int nbElements;

	private int nbMaxElements;

	private ArrayList<Integer> maxSizes;

	private ArrayList<CDPPSize> sizes = null;

	public CDPPValueTypeEnum valueType = null;

	public Integer significantDigits = null;

	public String units = null;

	/**
	 * Conversion factor to SI <br>
	 * new value = siConversion x old value
	 */
	private Double siConversion = null;

	public Object fillVal = null;

	public CDPPDateTypeEnum dateType = null;

	/**
	 * String size, if > 0
	 */
	public Integer stringSize = null;

	private CDPPGroupInfo groupInfo = null;

	private Integer offset = null;

	private String errorMinus = null;

	private String errorPlus = null;

	private String deltaMinus = null;

	private String deltaPlus = null;

	private Float[] errorMinusValues = null;

	private Float[] errorPlusValues = null;

	private Float[] deltaMinusValues = null;

	private Float[] deltaPlusValues = null;

	/**
	 * Parameter index id (ref)
	 */
	private String indexedById;
	/**
	 * Constant items
	 */
	private ArrayList<CDPPConstantItem> constantItems;

	/**
	 * Use the factories. nbElements starts at 1 so that addSize can multiply into it.
	 */
	private CDPPParamInfo(String parameterId) {
		this.id = parameterId;
		this.isFixed = true;
		this.nbElements = 1;
		this.nbMaxElements = 0;
		this.valueType = null;
	}

	public static CDPPParamInfo createParamInfo(CDPPGroupInfo groupInfo,
			String parameterId) {
		CDPPParamInfo paramInfo = new CDPPParamInfo(parameterId);
		paramInfo.groupInfo = groupInfo;
		paramInfo.sizes = new ArrayList<>();
		paramInfo.maxSizes = new ArrayList<>();
		paramInfo.isConstant = false;
		return paramInfo;
	}

	/**
	 * Only constants get a constantItems list. On a regular parameter, getItems returns null and
	 * addItem fails.
	 */
	public static CDPPParamInfo createConstantInfo(String parameterId) {
		CDPPParamInfo paramInfo = new CDPPParamInfo(parameterId);
		paramInfo.sizes = new ArrayList<>(1);
		paramInfo.maxSizes = new ArrayList<>(1);
		paramInfo.constantItems = new ArrayList<>(1);
		paramInfo.isConstant = true;
		paramInfo.groupInfo = null;
		return paramInfo;
	}

	/**
	 * Adds the size value
	 *
	 * @param pValue size value
	 */
	public void addSize(int pValue) {
		this.sizes.add(new CDPPSize(pValue));
		// Every dimension has its maximum, and fixed sizes are counted only while every dimension
		// so far is fixed. For example, addSize(3) then addSize(4) gives nbElements 12 and
		// maxSizes [3, 4].
		this.maxSizes.add(pValue);
		if (this.isFixed) {
			this.nbElements *= pValue;
		}
	}

	/**
	 * @param pValue the id of the parameter-dimension
	 */
	public void addSize(int pValue, CDPPParamInfo refInfo) {
		this.sizes.add(new CDPPSize(pValue, refInfo));
		// A variable dimension starts with a maximum of 0, which is raised as records are read.
		this.isFixed = false;
		this.maxSizes.add(0);
	}

	/**
	 * @return true if the parameter has a fixed size and false otherwise
	 */
	public boolean isFixed() {
		return isFixed;
	}

	/**
	 * Get the maximums sizes for dimensions
	 *
	 * @return an array of maximums sizes
	 */
	public ArrayList<Integer> getMaxSizes() {
		return maxSizes;
	}

	/**
	 * get the dimension max size in the list of dimensions
	 *
	 * @param pIndex index in the dimension list
	 * @return max size
	 */
	public Integer getMaxSizes(int pIndex) {
		return maxSizes.get(pIndex);
	}

	/**
	 * Updates the maximums sizes values (for not fixed sized), must be called
	 * after loading a record line
	 *
	 * @throws CDPPException
	 */
	public void setMaxSizes(CDPPRecord record) throws CDPPException {
		// Only variable parameters are updated. A variable dimension's size is the first value of
		// the record parameter at index val. Whenever one maximum grows, nbMaxElements is
		// recomputed as the product of all maxima, so any dimension still at 0 keeps it at 0. For
		// example, maxima [3, 0] give 0.
		if (!this.isFixed) {
			Number lNumber;
			int index = 0;
			int value = 0;

			for (CDPPSize lSize : this.sizes) {
				value = lSize.getVal();
				if (!lSize.isFixed()) {
					lNumber = (Number) record.getParameter(value).getValue(0);
					value = lNumber.intValue();
				}
				if (this.maxSizes.get(index) < value) {
					// get all dimensions sizes
					maxSizes.set(index, value);
					// compute the number of elements
					this.nbMaxElements = 1;
					for (int taille : maxSizes) {
						this.nbMaxElements *= taille;
					}
				}
				index++;
			}
		}
	}

	/**
	 * @return the nbElements
	 * @throws CDPPDimensionVariableException
	 */
	public int getNbElements() throws CDPPDimensionVariableException {
		// CDPPFile's constructor relies on this exception to detect variable-size files.
		if (!this.isFixed) {
			throw new CDPPDimensionVariableException();
		}
		return nbElements;
	}

	/**
	 * Computes the number of elements based on the record and updates the array
	 * of sizes of the parameters
	 *
	 * @param record record
	 * @param repeat repeat number of the parameter
	 *
	 * @return the number of elements
	 * @throws CDPPException
	 */
	public int getNbElements(CDPPRecord record, int repeat, CDPPParam param)
			throws CDPPException {
		int lValue;
		int lNbElements = 1;

		CDPPParamInfo refInfo;
		Number lNumber = null;

		// Dimensions are cleared first so each call adds exactly one size per dimension.
		param.setDims(null);

		int indDim = 0;
		for (CDPPSize lSize : this.sizes) {
			lValue = lSize.getVal();

			// A constant reference gives its element count: fixed from its info, variable from the
			// record's copy. Otherwise the size is the first value of parameter lValue for this
			// repeat. For example, dimensions 2 and a reference holding 5 return 10.
			if (!lSize.isFixed()) {
				refInfo = lSize.getRefInfo();

				if (refInfo.isConstant) {
					if (refInfo.isFixed) {
						lNumber = lSize.getRefInfo().getNbElements();
					} else {
						lNumber = record.getConstant(refInfo.getId()).getNbElts();
					}
				} else {
					lNumber = (Number) record.getParameter(lValue, repeat).getValue(0);
				}

				lValue = lNumber.intValue();
			}

			param.addSize(lValue);
			lNbElements *= lValue;

			// Running maxima are raised here too, exactly as in setMaxSizes.
			if (this.maxSizes.get(indDim) < lValue) {
				maxSizes.set(indDim, lValue);
				this.nbMaxElements = 1;
				for (int taille : maxSizes) {
					this.nbMaxElements *= taille;
				}
			}
			indDim++;
		}
		return lNbElements;
	}

	/**
	 * @return the maximum number
	 */
	public int getNbMaxElements() {
		// Variable parameters report the largest product seen so far, not the current record's
		// count.
		if (this.isFixed) {
			return this.nbElements;
		} else {
			return nbMaxElements;
		}
	}

	public void setIndexedById(String paramId) {
		this.indexedById = paramId;
	}

	public String getIndexedById() {
		return this.indexedById;
	}

	private class CDPPSize {
		private int val;

		private boolean isFixed;

		private CDPPParamInfo refInfo;

		public CDPPSize(int value) {
			this.val = value;
			this.isFixed = true;
			this.refInfo = null;
		}

		public CDPPSize(int value, CDPPParamInfo paramInfo) {
			this.val = value;
			this.isFixed = false;
			this.refInfo = paramInfo;
		}

		/**
		 * @return the val
		 */
		public final int getVal() {
			return val;
		}

		/**
		 * @return the isFixed
		 */
		public final boolean isFixed() {
			return isFixed;
		}

		/**
		 * @return the refInfo
		 */
		public final CDPPParamInfo getRefInfo() {
			return refInfo;
		}
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 *
	 * @param idParam
	 */
	public void setId(String idParam) {
		this.id = idParam;
	}

	public Boolean isConstant() {
		return this.isConstant;
	}

	/**
	 * The first item fixes the size at its length. Later items of equal length change nothing. A
	 * different length marks the constant variable and raises the single maximum when longer. For
	 * example, lengths 3, 3, 5 give variable with nbMaxElements 5. A shorter item never lowers it.
	 */
	public void addItem(CDPPConstantItem constantItem) {

		this.constantItems.add(constantItem);
		// determine wether the parameter is fixed or not
		int sizeItem = constantItem.getValues().length;
		if (this.constantItems.size() > 1) {
			if (sizeItem == this.getNbMaxElements()) {
				return;
			} else {
				this.isFixed = false;
				if (sizeItem > this.nbMaxElements) {
					this.nbElements = sizeItem;
					this.nbMaxElements = this.nbElements;
					this.maxSizes.set(0, nbElements);
				}
			}
		} else {
			this.isFixed = true;
			this.nbElements = constantItem.getValues().length;
			this.nbMaxElements = this.nbElements;
			this.maxSizes.add(this.nbElements);
		}
	}

	public ArrayList<CDPPConstantItem> getItems() {
		return this.constantItems;
	}

	public CDPPConstantItem getItem(int index) {
		return this.constantItems.get(index);
	}

	/**
	 * @return the siConversion
	 */
	public Double getSiConversion() {
		return siConversion;
	}

	/**
	 * @param siConversion the siConversion to set
	 */
	public void setSiConversion(Double siConversion) {
		this.siConversion = siConversion;
	}

	/**
	 * @return the deltaMinus
	 */
	public String getDeltaMinus() {
		return deltaMinus;
	}

	/**
	 * @return the deltaPlus
	 */
	public String getDeltaPlus() {
		return deltaPlus;
	}

	/**
	 * @return the errorMinus
	 */
	public String getErrorMinus() {
		return errorMinus;
	}

	/**
	 * @return the errorPlus
	 */
	public String getErrorPlus() {
		return errorPlus;
	}

	/**
	 * @return the deltaMinusValues
	 */
	public Float[] getDeltaMinusValues() {
		return deltaMinusValues;
	}

	/**
	 * @return the deltaPlusValues
	 */
	public Float[] getDeltaPlusValues() {
		return deltaPlusValues;
	}

	/**
	 * @return the errorMinusValues
	 */
	public Float[] getErrorMinusValues() {
		return errorMinusValues;
	}

	/**
	 * @return the errorPlusValues
	 */
	public Float[] getErrorPlusValues() {
		return errorPlusValues;
	}

	/**
	 * @param deltaMinus the deltaMinus to set
	 */
	public void setDeltaMinus(String deltaMinus) {
		// Several elements, or one float, are parsed into the Float array, and the string field
		// stays null. A single non-float element is kept as a string. A non-float element inside a
		// list throws NumberFormatException.
		String[] elements = CDPPPatterns.SEPARATOR.split(deltaMinus);

		if (elements.length != 1 || CDPPPatterns.FLOAT.matches(elements[0])) {
			this.deltaMinusValues = new Float[elements.length];
			int indVal = 0;
			for (String element : elements) {
				this.deltaMinusValues[indVal] = Float.valueOf(element);
				indVal++;
			}
		} else {
			this.deltaMinus = deltaMinus;
		}
	}

	/**
	 * @param deltaPlus the deltaPlus to set
	 */
	public void setDeltaPlus(String deltaPlus) {
		// Same parsing rule as setDeltaMinus.
		String[] elements = CDPPPatterns.SEPARATOR.split(deltaPlus);

		if (elements.length != 1 || CDPPPatterns.FLOAT.matches(elements[0])) {
			this.deltaPlusValues = new Float[elements.length];
			int indVal = 0;
			for (String element : elements) {
				this.deltaPlusValues[indVal] = Float.valueOf(element);
				indVal++;
			}
		} else {
			this.deltaPlus = deltaPlus;
		}
	}

	/**
	 * @param errorMinus the errorMinus to set
	 */
	public void setErrorMinus(String errorMinus) {
		// Same parsing rule as setDeltaMinus.
		String[] elements = CDPPPatterns.SEPARATOR.split(errorMinus);

		if (elements.length != 1 || CDPPPatterns.FLOAT.matches(elements[0])) {
			this.errorMinusValues = new Float[elements.length];
			int indVal = 0;
			for (String element : elements) {
				this.errorMinusValues[indVal] = Float.valueOf(element);
				indVal++;
			}
		} else {
			this.errorMinus = errorMinus;
		}
	}

	/**
	 * @param errorPlus the errorPlus to set
	 */
	public void setErrorPlus(String errorPlus) {
		// Same parsing rule as setDeltaMinus.
		String[] elements = CDPPPatterns.SEPARATOR.split(errorPlus);

		if (elements.length != 1 || CDPPPatterns.FLOAT.matches(elements[0])) {
			this.errorPlusValues = new Float[elements.length];
			int indVal = 0;
			for (String element : elements) {
				this.errorPlusValues[indVal] = Float.valueOf(element);
				indVal++;
			}
		} else {
			this.errorPlus = errorPlus;
		}
	}

	/**
	 * @return the groupInfo
	 */
	public CDPPGroupInfo getGroupInfo() {
		return groupInfo;
	}

	/**
	 * @return the offset
	 */
	public Integer getOffset() {
		return offset;
	}

	/**
	 * @param offset the offset to set
	 */
	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	@Override
	public String toString() {
		return this.id;
	}
}
