package metaData.enums;

/**
 * Propriete physique d'un parametre (PROPERTY).
 */
public enum CDPPPropertyTypeEnum {
    STATUS, VECTOR, MAGNITUDE
}
