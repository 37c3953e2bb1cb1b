package metaData.enums;

/**
 * Systeme de coordonnees d'un parametre (COORDINATE_SYSTEM).
 */
public enum CDPPCoordinateSystemTypeEnum {
    GSE, GSM
}
