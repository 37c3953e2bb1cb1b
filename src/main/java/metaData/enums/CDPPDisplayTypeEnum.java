package metaData.enums;

/**
 * Type d'affichage d'un parametre (DISPLAY_TYPE).
 */
public enum CDPPDisplayTypeEnum {
    TIME_SERIES
}
