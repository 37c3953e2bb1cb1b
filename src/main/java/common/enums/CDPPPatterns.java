package common.enums;

import common.exceptions.CDPPNotFoundException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Enumere des patterns utilises en interne.
 * 
 */
public enum CDPPPatterns {

    /** Pattern pour differencier les series de chiffres (Virgule ou Point virgule entoures ou non d'espaces) */
    SEPARATOR("\\s*[;,]\\s*"),

    /** Pattern pour differencier les series de chiffres decimaux */
    FLOAT("[\\-+]?\\d+(?:\\.\\d+)?(?:[eE][\\-+]?\\d+)?"),

    /** Pattern pour reconnaitre le caractere de debut d'un identifiant */
    START_IDENTIFIANT("^[_a-zA-Z]"),

    /** Pattern pour reconnaitre la liste des flottants */
    LIST_FLOAT(FLOAT + "(?:" + SEPARATOR + FLOAT + ")*"),

    /** Pattern pour reconnaitre la version */
    VERSION("_[vV][0-9.]*[0-9]+"),

    /** Pattern pour reconnaitre la date en format CDPP */
    DATE_CDPP("(\\d+)(\\.(\\d+))?(ms)?"),

    /** Pattern pour reconnaitre la date en format ISO 8601 */
    DATE_ISO("\\d{3}[0-9]\\-[0-1]\\d\\-[0-3]\\dT[0-2]\\d\\:[0-5]\\d\\:[0-5]\\d[\\.\\d+]*?Z*?");

    /** Expression reguliere */
    private String regex;

    /** Pattern */
    private Pattern pattern;

    /** Constructeur */
    private CDPPPatterns(final String regex) {

        // On a syntax error the message is printed and regex is still kept, but pattern stays
        // null.
        try {
            this.regex = regex;
            pattern = Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Returns the raw expression. LIST_FLOAT depends on this when it concatenates FLOAT and
     * SEPARATOR, so these two must be declared before it.
     */
    public String toString() {
        return regex;
    }

    /** Getter */
    public Pattern getPattern() {
        return pattern;
    }

    public String[] split(final String charSequence) {
        return pattern.split(charSequence);
    }

    public Matcher matcher(final String charSequence) {
        return pattern.matcher(charSequence);
    }

    /**
     * Needs the whole string to match, unlike contains, which accepts a match anywhere.
     */
    public boolean matches(final String charSequence) {

        return pattern.matcher(charSequence).matches();
    }

    public boolean contains(final String charSequence) {

        return pattern.matcher(charSequence).find();
    }

    /**
     * Returns the first matching substring. It throws CDPPNotFoundException rather than returning
     * null when nothing matches.
     */
    public String find(final String charSequence) throws CDPPNotFoundException {

        Matcher matcher = pattern.matcher(charSequence);

        if (matcher.find())
            return (matcher.group());
        else
            throw new CDPPNotFoundException();
    }

    /* recherche par expression reguliere, puis par nom de constante */
    public static CDPPPatterns getType(final String regex) {

        // The expression must be equal character for character. The text "\\s*[;,]\\s*" gives
        // SEPARATOR, while "FLOAT" falls through to the name lookup.
        for (CDPPPatterns type : CDPPPatterns.values()) {
            if ((type.regex != null) && (type.regex.equals(regex)))
                return type;
        }

        // valueOf throws IllegalArgumentException when the text is neither a known expression nor
        // a constant name.
        return valueOf(regex);
    }
}
