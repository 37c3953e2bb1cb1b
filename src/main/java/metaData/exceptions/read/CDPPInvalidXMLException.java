package metaData.exceptions.read;

import common.exceptions.CDPPException;

/**
 * Classe modelisant l'exception d'un document de metadonnees sans parametre, constante ni groupe.
 */
public class CDPPInvalidXMLException extends CDPPException {

    /** identifiant de cette exception */
    private static final long serialVersionUID = 8214400619508470930L;

    public CDPPInvalidXMLException() {
        super("error.CDPPInvalidXML");
    }
}
