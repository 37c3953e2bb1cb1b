package metaData.exceptions.read;

import common.exceptions.CDPPException;

/**
 * Classe modelisant l'exception d'un parametre ou d'une constante inconnu (par nom ou par indice).
 */
public class CDPPMissingMetaDataParameterException extends CDPPException {

    /** identifiant de cette exception */
    private static final long serialVersionUID = 6420917245339468317L;

    public CDPPMissingMetaDataParameterException(final Object parameter) {
        super("error.CDPPMissingMetaDataParameter", parameter);
    }
}
