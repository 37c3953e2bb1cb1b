package common.exceptions;

/**
 * Classe modelisant l'exception de ne pas trouver un element demande.
 */
public class CDPPNotFoundException extends CDPPException {

    /** identifiant de cette exception */
    private static final long serialVersionUID = 3100896152448529653L;

    public CDPPNotFoundException() {
        // The message comes from the key error.CDPP.NotFound in the messages file.
        super("error.CDPP.NotFound");
    }

    public CDPPNotFoundException(final Exception e) {
        super(e, "error.CDPP.NotFound");
    }
}
