package common;

/**
 * Classe pour modeliser une information de meta-donnees : le nom de la balise et sa valeur.
 */

public class CDPPMetaData {

    /** nom de la balise contenant l'information */
    private String name;

    /** valeur de l'information */
    private Object content;

    /**
     * Contructeur de l'objet.
     * 
     * @param pName nom le l'information
     */
    public CDPPMetaData(final String pName) {

        // --- on initialise le nom ---
        name = pName;
    }

    /**
     * Methode permettant de modifier le nom de l'information.<br>
     * 
     * @param pName nouveau nom de l'information
     */
    public final void setName(final String pName) {
        // Only the tag name changes. Any content already set is kept.
        name = pName;
    }

    /**
     * Methode permettant de recuperer le nom de l'information.<br>
     * 
     * @return information
     */
    public final String getName() {
        return name;
    }

    /**
     * Methode permettant d'ajouter un content de type 'Float'.<br>
     * 
     * @param pContent valeur de l'information
     */
    public final void setContent(final Float pContent) {
        // The typed overloads limit content to boxed numbers or String. getContent returns Object,
        // so callers must cast to the type that was set.
        content = pContent;
    }

    /**
     * Methode permettant d'ajouter un content de type 'Double'.<br>
     * 
     * @param pContent valeur de l'information
     */
    public final void setContent(final Double pContent) {
        content = pContent;
    }

    /**
     * Methode permettant d'ajouter un content de type 'Byte'.<br>
     * 
     * @param pContent valeur de l'information
     */
    public final void setContent(final Byte pContent) {
        content = pContent;
    }

    /**
     * Methode permettant d'ajouter un content de type 'Short'.<br>
     * 
     * @param pContent valeur de l'information
     */
    public final void setContent(final Short pContent) {
        content = pContent;
    }

    /**
     * Methode permettant d'ajouter un content de type 'Integer'.<br>
     * 
     * @param pContent valeur de l'information
     */
    public final void setContent(final Integer pContent) {
        content = pContent;
    }

    /**
     * Methode permettant d'ajouter un content de type 'Long'.<br>
     * 
     * @param pContent valeur de l'information
     */
    public final void setContent(final Long pContent) {
        content = pContent;
    }

    /**
     * Methode permettant d'ajouter un content de type 'String'.<br>
     * 
     * @param pContent valeur de l'information
     */
    public final void setContent(final String pContent) {
        content = pContent;
    }

    /**
     * Methode permettant de recuperer un content.<br>
     * 
     * @return information
     */
    public final Object getContent() {
        return content;
    }

    /**
     * Methode permettant de recuperer une chaine de caracteres representant l'objet.
     * 
     * @return la chaine de caracteres
     */
    public final String toString() {

        StringBuilder result = new StringBuilder();

        // With name "X" and content 3 this gives "Element : X - Valeur : 3". Content not yet set
        // prints as "null".
        result.append("Element : ").append(name).append(" - ").append("Valeur : ").append(content);
        return result.toString();
    }
}
