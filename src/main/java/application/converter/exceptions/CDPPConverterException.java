package application.converter.exceptions;

import common.exceptions.CDPPException;

/**
 * Liste des messages d'erreurs associées aux exceptions spécifiques à la classe {@link application.converter.CDPPConverter}.
 */
public class CDPPConverterException extends CDPPException {
	  	    
	/**
	 * Universal Version Identifier
	 */
	private static final long serialVersionUID = -6749328999525990548L;

	
	/**
	 * Constructeur de la classe {@link CDPPConverterException}.
	 * @param pMT Message technique
	 */
	public CDPPConverterException(String pMT) {
		super(pMT);
	}
	
	/**
	 * Constructeur de la classe {@link CDPPConverterException}.
	 * @param pCleMessage Chaîne de caractère correspondant à une clé de message défini dans le resource bundle.
	 * @param pValeursArguments Tableau de valeurs pour chaque argument trouvé dans le message retourné, Les arguments sont dans l'ordre d'insertion
	 */
	public CDPPConverterException(String pCleMessage, Object... pValeursArguments) {
		super(pCleMessage, pValeursArguments);
	}
	
	/**
	 * Constructeur de la classe {@link CDPPConverterException}.
	 * @param pCause Référence sur l'exception ayant provoqué cette erreur
	 */
	public CDPPConverterException(Exception pCause) {
		super(pCause, "error.CDPPConverter");
	}
	
	/**
	 * Constructeur de la classe {@link CDPPConverterException}.
	 * @param pCause Référence sur l'exception ayant provoqué cette erreur
	 * @param pMT Message technique
	 */
	public CDPPConverterException(Exception pCause, String pMT) {
		super(pCause, pMT);
	}
	
	/**
	 * Constructeur de la classe {@link CDPPConverterException}.
	 * @param pCause Référence sur l'exception ayant provoqué cette erreur
	 * @param pCleMessage Chaîne de caractère correspondant à une clé de message défini dans le resource bundle.
	 * @param pValeursArguments Tableau de valeurs pour chaque argument trouvé dans le message retourné, Les arguments sont dans l'ordre d'insertion
	 */
	public CDPPConverterException(Exception pCause, String pCleMessage, Object... pValeursArguments) {
		super(pCause, pCleMessage, pValeursArguments);
	}
	
}
