/*
 * Declares two metadata kinds, VALUE_TYPE and ENTRY, as plain constants.
 */
package outils.enums;

public enum CEFMetaTypeEnum {
    VALUE_TYPE, ENTRY;

}
