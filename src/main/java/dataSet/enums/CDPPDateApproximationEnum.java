package dataSet.enums;

/**
 * Enum for data request
 *
 */
public enum CDPPDateApproximationEnum {

	/** Request exact dates */
	EXACT,

	/** Request the closest dates */
	CLOSEST,

	/** Request the previous dates */
	BEFORE,

	/** Request the next dates */
	AFTER
}
