package metaData.enums;

/**
 * Type d'un parametre (PARAMETER_TYPE).
 */
public enum CDPPParameterTypeEnum {
    DATA, SUPPORT_DATA
}
