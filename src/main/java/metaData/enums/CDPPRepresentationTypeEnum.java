package metaData.enums;

/**
 * Representation des composantes d'un parametre (REPRESENTATION).
 */
public enum CDPPRepresentationTypeEnum {
    XYZ
}
