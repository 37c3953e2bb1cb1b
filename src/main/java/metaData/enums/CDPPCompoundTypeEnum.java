package metaData.enums;

/**
 * Type de parametre compose (COMPOUND_PARAMETER). Aucune valeur n'est encore definie : une valeur
 * importee est conservee comme attribut importe.
 */
public enum CDPPCompoundTypeEnum {
}
