package metaData.enums;

/**
 * Type d'echelle de l'affichage d'un parametre (SCALETYP).
 */
public enum CDPPScaleTypeEnum {
    LINEAR, LIN, LOG
}
