/*
 * Maps attribute names read as text to constants. Most constants match their own name ignoring
 * case, while DEPEND_I, LABEL_I and the three axis-label constants match a case-insensitive regex,
 * so numbered or differently spelled names share one constant. getValue is the entry point and
 * relies on toString for the name comparison.
 */
package outils.enums;

import java.util.regex.Pattern;

public enum CEFVariableAttributeEnum {

    VALUE_TYPE,
    SIZES,
    DATA,
    SIG_DIGITS,
    SIGNIFICANT_DIGITS,
    FILLVAL,
    CATDESC,
    PARENT_MISSION,
    MISSION,
    PARENT_OBSERVATORY,
    OBSERVATORY,
    PARENT_EXPERIMENT,
    EXPERIMENT,
    PARENT_INSTRUMENT,
    INSTRUMENT_NAME,
    VAR_TYPE,
    PARAMETER_TYPE,
    PHYSICAL_PARAMETER,
    ENTITY_PROPERTY_FLUCTUATIONS,
    ENTITY,
    PROPERTY,
    FLUCTUATIONS,
    COMPOUND_PARAMETER,
    COMPOUND_DEF,
    CAVEATS,
    UNITS,
    SI_CONVERSION,
    TENSOR_ORDER,
    TENSOR_ORDER_VALUE,
    FRAME,
    COORDINATE_SYSTEM,
    REPRESENTATION,
    REPRESENTATION_1,
    FRAME_ORIGIN,
    FRAME_VELOCITY,
    /**
     * Matches DEPEND_ followed by any run of digits, such as DEPEND_0 or DEPEND_12, and also a
     * bare DEPEND_.
     */
    DEPEND_I(Pattern.compile("DEPEND_[0-9]*", Pattern.CASE_INSENSITIVE)),
    ERROR_PLUS,
    ERROR_MINUS,
    DELTA_PLUS,
    DELTA_MINUS,
    FIELDNAM,
    LABEL_I(Pattern.compile("LABEL_[0-9]*", Pattern.CASE_INSENSITIVE)),
    /**
     * Patterns are tried in declaration order, so a name such as LABL_X_Y_AXIS matches this X
     * pattern before the Y one is checked.
     */
    LABLXAXIS(Pattern.compile("LAB.*X.*AXIS|LABELAXIS", Pattern.CASE_INSENSITIVE)),
    LABLYAXIS(Pattern.compile("LAB.*Y.*AXIS|LABLAXIS", Pattern.CASE_INSENSITIVE)),
    LABLZAXIS(Pattern.compile("LAB.*Z.*AXIS", Pattern.CASE_INSENSITIVE)),
    SCALEMIN, SCALEMAX, SCALETYP, DISPLAY_TYPE, DISPLAYTYPE;

    /**
     * No constant uses the String constructor, so this stays null and toString returns the
     * constant name.
     */
    private String name;
    private Pattern pattern;

    private CEFVariableAttributeEnum() {
    }

    private CEFVariableAttributeEnum(String string) {
        this.name = string;
    }

    private CEFVariableAttributeEnum(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public String toString() {
        if (name != null) {
            return name;
        }
        return super.toString();
    }

    // Entries with a pattern match by regex, the others by name ignoring case
    public static CEFVariableAttributeEnum getValue(String name) {
        for (CEFVariableAttributeEnum type : values()) {
            if (type.pattern != null) {
                if (type.pattern.matcher(name).matches()) {
                    return type;
                }
            } else if (type.toString().equalsIgnoreCase(name)) {
                return type;
            }
        }
        // Reached only when nothing matched, so this succeeds only for the exact names DEPEND_I or
        // LABEL_I, which their own patterns reject; other names throw IllegalArgumentException.
        return valueOf(name);
    }
}
