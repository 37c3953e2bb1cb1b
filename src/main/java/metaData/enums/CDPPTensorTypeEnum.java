package metaData.enums;

/**
 * Ordre tensoriel d'un parametre (TENSOR_ORDER_VALUE) : le texte est l'ordre lui-meme.
 */
public enum CDPPTensorTypeEnum {
    SCALAR("0"), VECTOR("1"), TENSOR("2");

    private final String order;

    private CDPPTensorTypeEnum(String order) {
        this.order = order;
    }

    @Override
    public String toString() {
        return order;
    }

    // Matches the order digit, then the constant name; otherwise throws IllegalArgumentException
    public static CDPPTensorTypeEnum getValue(String name) {
        for (CDPPTensorTypeEnum type : values()) {
            if (type.order.equals(name)) {
                return type;
            }
        }
        return valueOf(name);
    }
}
