package application.output.exceptions;

import common.exceptions.CDPPException;

/**
 * Exceptions internes liees aux sorties.<br>
 * Le message est recherche dans le fichier des messages a partir de son identifiant.
 */
public class CDPPOutputException extends CDPPException {

    /** identifiant de cette exception */
    private static final long serialVersionUID = -2081775192669663638L;

    /** Constructeur de l'exception */
    public CDPPOutputException(final String message) {
        super(message);
    }

    /** Constructeur de l'exception */
    public CDPPOutputException(final String message, final Object... arguments) {
        // The message argument is a key into the messages file and the arguments fill its
        // placeholders. An unknown key gives an empty message.
        super(message, arguments);
    }

    /** Constructeur de l'exception */
    public CDPPOutputException(final Exception e, final String message) {
        super(e, message);
    }

    /** Constructeur de l'exception */
    public CDPPOutputException(final Exception e, final String message, final Object... arguments) {
        super(e, message, arguments);
    }
}
