/*
 * Lists eight value kinds, from CHAR to ISO_TIME_RANGE, as plain constants.
 */
package outils.enums;

public enum CEFValueTypeEnum {

    CHAR, BYTE, INT, LONG, FLOAT, DOUBLE, ISO_TIME, ISO_TIME_RANGE;
}
