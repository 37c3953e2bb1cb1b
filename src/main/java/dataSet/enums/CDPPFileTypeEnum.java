package dataSet.enums;

/**
 * Enum of the existing type of CDPP file for users of the API CDPP
 *
 */
public enum CDPPFileTypeEnum {
	BINARY,
	/**
	 * Written as one text line per record with space-separated values.
	 */
	ASCII;
}
