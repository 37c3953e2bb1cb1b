package metaData.enums;

/**
 * Entite physique d'un parametre (ENTITY).
 */
public enum CDPPEntityTypeEnum {
    INSTRUMENT, OBSERVATORY, MAGNETIC_FIELD;

    // Matches the text ignoring case, otherwise throws IllegalArgumentException
    public static CDPPEntityTypeEnum getValue(String name) {
        for (CDPPEntityTypeEnum type : values()) {
            if (type.toString().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return valueOf(name);
    }
}
