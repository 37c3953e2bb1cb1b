package metaData.exceptions.control;

import common.exceptions.CDPPException;

/**
 * Classe modelisant l'exception d'un nombre d'elements qui depend des donnees (dimension variable).
 */
public class CDPPDimensionVariableException extends CDPPException {

    /** identifiant de cette exception */
    private static final long serialVersionUID = 2755329180471638413L;

    public CDPPDimensionVariableException() {
        super("error.CDPPDimensionVariable");
    }

    public CDPPDimensionVariableException(final String id) {
        super("error.CDPPDimensionVariable", id);
    }
}
