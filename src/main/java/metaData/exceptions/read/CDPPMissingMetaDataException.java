package metaData.exceptions.read;

import common.exceptions.CDPPException;

/**
 * Classe modelisant l'exception d'un element de metadonnees absent.
 */
public class CDPPMissingMetaDataException extends CDPPException {

    /** identifiant de cette exception */
    private static final long serialVersionUID = -3390905728011927754L;

    public CDPPMissingMetaDataException(final String name) {
        super("error.CDPPMissingMetaData", name);
    }
}
