package dataSet.enums;

/**
 * Enum of all existing type of value in the file
 *
 */
public enum CDPPValueTypeEnum {
	CHAR,
	DOUBLE,
	FLOAT,
	/**
	 * The binary reader has no case for this type, so it consumes no bytes for it.
	 */
	EXTENDED,
	INT_8,
	INT_16,
	INT_32,
	INT_64,
	ISO_TIME,
	JULIAN_TIME;
}
