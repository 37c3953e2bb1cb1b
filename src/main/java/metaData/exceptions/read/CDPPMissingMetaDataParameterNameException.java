package metaData.exceptions.read;

import common.exceptions.CDPPException;

/**
 * Classe modelisant l'exception d'un nom ou d'un indice de parametre non fourni.
 */
public class CDPPMissingMetaDataParameterNameException extends CDPPException {

    /** identifiant de cette exception */
    private static final long serialVersionUID = -1603851426360455124L;

    public CDPPMissingMetaDataParameterNameException() {
        super("error.CDPPMissingMetaDataParameterName");
    }
}
