package metaData.enums;

/**
 * Attributs globaux d'un jeu de donnees reconnus a l'import (CDF, CEF).
 */
public enum CDPPGlobalAttributeTypeEnum {
    DATASET_ID, DATASET_VERSION, METADATA_VERSION, ENCODING_TYPE,
    TIME_RESOLUTION, MIN_TIME_RESOLUTION, MAX_TIME_RESOLUTION
}
