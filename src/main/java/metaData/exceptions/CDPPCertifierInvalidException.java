package metaData.exceptions;

import common.exceptions.CDPPException;

/**
 * Classe modelisant l'exception d'un document de metadonnees non certifiable.
 */
public class CDPPCertifierInvalidException extends CDPPException {

    /** identifiant de cette exception */
    private static final long serialVersionUID = -4170455163327305870L;

    public CDPPCertifierInvalidException(final Exception e) {
        super(e, "error.CDPPCertifier.Invalid");
    }
}
