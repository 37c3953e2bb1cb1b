package dataSet.enums;

/**
 * Enum for date type (precision)
 *
 */
public enum CDPPDateTypeEnum {

	/** Precision in milliseconds */
	MILLI,

	/** Precision in microseconds */
	MICRO,

	/** Precision in nanoseconds */
	NANO,

	/** Precision in picoseconds */
	PICO

}
