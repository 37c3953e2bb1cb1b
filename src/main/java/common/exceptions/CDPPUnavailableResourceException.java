package common.exceptions;

/**
 * Classe modelisant l'exception liee a un fichier ou un repertoire inaccessible.
 */
public class CDPPUnavailableResourceException extends CDPPException {

    /** identifiant de cette exception */
    private static final long serialVersionUID = 3044699714143131981L;

    public CDPPUnavailableResourceException(final Object... pArguments) {
        // The arguments fill the placeholders of error.CDPPUnavailableResource. CDPPDataSet passes
        // the file path here.
        super("error.CDPPUnavailableResource", pArguments);
    }

    public CDPPUnavailableResourceException(final Exception e, final Object... pArguments) {
        super(e, "error.CDPPUnavailableResource", pArguments);
    }
}
