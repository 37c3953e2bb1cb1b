/*
 * Builds exceptions whose text comes from an identifier looked up in the message bundle through
 * CDPPMessageSingleton and formatted with optional arguments. An empty result means the identifier
 * was not found, and an error naming it is logged. The identifier is kept for getIdentMessage, and
 * printMessages reports the exception either as a message chain or as a stack trace, depending on
 * the logger level.
 */
package common.exceptions;

import common.CDPPMessageSingleton;

import org.apache.log4j.Logger;

/**
 * Exceptions internes de l'API CDPP.<br>
 * Le message est recherche dans le fichier des messages a partir de son identifiant.
 * 
 */
public class CDPPException extends Exception {

    /**
     * identifiant de cette exception
     */
    private static final long serialVersionUID = 8924777618174386620L;

    /** Logger utilise */
    private static final Logger LOGGER = Logger.getLogger("api_cdpp");

    /**
     * Stays null for the two constructors that take no identifier.
     */
    private String identMessage = null;

    /* constructeur */

    /**
     * Constructeur de l'exception
     */
    public CDPPException() {
        // The single empty-string argument fills any placeholder in the general message with
        // nothing.
        super(CDPPMessageSingleton.getInstance().getMessage("error.CDPP.generale", ""));
    }

    /**
     * Constructeur de l'exception
     */
    public CDPPException(final Exception e) {
        super(CDPPMessageSingleton.getInstance().getMessage("error.CDPP.generale", ""));
        // The cause is attached after super, because the Exception(String) constructor used here
        // does not take one.
        initCause(e);
    }

    /**
     * Constructeur de l'exception
     */
    public CDPPException(final String message) {
        super(CDPPMessageSingleton.getInstance().getMessage(message, ""));

        // The lookup returns an empty string for an unknown key, and formatting an empty pattern
        // stays empty, so a length of 0 marks a missing identifier.
        if (getMessage().length() == 0)
            LOGGER.error("L'erreur '" + message + "' n'existe pas dans le fichier des messages.");

        identMessage = message;
    }

    /**
     * Constructeur de l'exception
     */
    public CDPPException(final String message, final Object... arguments) {
        super(CDPPMessageSingleton.getInstance().getMessage(message, arguments));

        if (getMessage().length() == 0)
            LOGGER.error("L'erreur '" + message + "' n'existe pas dans le fichier des messages.");

        identMessage = message;
    }

    /**
     * Constructeur de l'exception
     */
    public CDPPException(final Exception e, final String message) {
        super(CDPPMessageSingleton.getInstance().getMessage(message, ""));

        if (getMessage().length() == 0)
            LOGGER.error("L'erreur '" + message + "' n'existe pas dans le fichier des messages.");

        initCause(e);
        identMessage = message;
    }

    /**
     * Constructeur de l'exception
     */
    public CDPPException(final Exception e, final String message, final Object... arguments) {
        super(CDPPMessageSingleton.getInstance().getMessage(message, arguments));

        if (getMessage().length() == 0)
            LOGGER.error("L'erreur '" + message + "' n'existe pas dans le fichier des messages.");

        initCause(e);
        identMessage = message;
    }

    /* methodes */

    public final void printMessages() {

        Throwable cause = this;

        // When debug is off, one line is logged per level: an exception wrapping an IOException
        // logs its own text, then the IOException's message.
        if (!LOGGER.isDebugEnabled()) {
            LOGGER.error(getMessage());
            // The assignment in the condition walks getCause until the end of the chain.
            while ((cause = cause.getCause()) != null)
                LOGGER.error(cause.getMessage());
        } else {
            printStackTrace();
        }
    }

    /* getters */

    public final String getIdentMessage() {
        return (identMessage);
    }

}
