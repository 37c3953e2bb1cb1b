package metaData.enums;

/**
 * Valeurs par defaut des metadonnees : VARIABLE pour les resolutions temporelles non connues.
 */
public enum CDPPDefaultValue {
    VARIABLE
}
