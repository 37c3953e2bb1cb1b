package metaData.enums;

/**
 * Schema de validation d'un document de metadonnees : strict (certification) ou non strict.
 */
public enum CDPPSchemaTypeEnum {
    STRICT, NO_STRICT
}
