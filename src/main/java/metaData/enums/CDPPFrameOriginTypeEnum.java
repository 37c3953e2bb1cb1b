package metaData.enums;

/**
 * Origine du repere d'un parametre (FRAME_ORIGIN).
 */
public enum CDPPFrameOriginTypeEnum {
    EARTH
}
