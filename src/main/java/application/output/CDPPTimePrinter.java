package application.output;

import application.CDPPApplication;
import application.output.exceptions.CDPPOutputException;

import common.CDPPVersion;
import common.exceptions.CDPPException;

import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Affichage des bornes en temps des enregistrements
 * <pre>
 * Syntaxe :
 *     CDPPTimePrinter fichier.xml  fichier.sdf
 *
 *     -t --trace       Trace sous forme de debug
 *     -v --version     Affiche la version du programme
 *     -h --help        Affiche l'aide
 * </pre>
 */
public class CDPPTimePrinter extends CDPPApplication {

	private static final Logger LOGGER = Logger.getLogger(CDPPTimePrinter.class);

	/**
	 * Constructeur du programme pour imprimer le temps de début et de fin de CDPP.
	 * 
	 * @param pXml
	 *            Nom du fichier XML.
	 * @param pSdf
	 *            Nom du fichier SDF.
	 * @throws CDPPException
	 *             En cas de problème.
	 */
	public CDPPTimePrinter(final String pXml, final String pSdf) throws CDPPException {
		super(pXml, pSdf);
		try {
			System.out.println(getDataset().getStartTime().toIso());
			System.out.println(getDataset().getEndTime().toIso());
		} catch (CDPPException e) {
			throw new CDPPOutputException(e, "error.CDPPTimePrinter");
		} finally {
			try {
				getDataset().closeFile();
			} catch (IOException e) {
				// un fichier lu qui ne se ferme pas ne change rien aux temps affichés
			}
			getMdm().close();
		}
	}

	/**
	 * Méthode principale
	 * 
	 * @param pArgs
	 *            Arguments de la méthode principale
	 * @throws CDPPException
	 *             Exception générique provoqué lors d'un problème détecté par
	 *             l'application
	 */
	public static void main(final String[] pArgs) throws CDPPException {

		// nombre d'arguments obligatoires
		final int nbMandatoryArgs = 2;

		// initialisation des paramètres
		int indMand = 0;
		final String[] mandatoryArgs = new String[nbMandatoryArgs];

		try {
			// =====
			// Parsage des paramètres en ligne de commande (hors compteurs)
			// =====
			for (int indArg = 0; indArg < pArgs.length; indArg++) {

				// aide
				if (pArgs[indArg].startsWith("-h") || pArgs[indArg].equals("--help")) { throw new CDPPOutputException("error.CDPPTimePrinter.Syntax"); }

				// trace
				else if (pArgs[indArg].startsWith("-t") || pArgs[indArg].equals("--trace")) {
					LOGGER.setLevel(Level.DEBUG);
				}

				// version
				else if (pArgs[indArg].equals("-v") || pArgs[indArg].equals("--version")) {
					LOGGER.info("API_CDPP version : " + CDPPVersion.getVersion());
					LOGGER.info("Schema version : " + CDPPVersion.getSchemaVersion());
				}

				// autres paramètres
				else {
					if (indMand < nbMandatoryArgs) {
						mandatoryArgs[indMand] = pArgs[indArg];
					}
					indMand++;
				}
			}

			// vérification du nombre de paramètres non reconnus
			if (indMand != nbMandatoryArgs) { throw new CDPPOutputException(new CDPPOutputException("error.CDPPTimePrinter.Syntax"),
					"error.CDPPTimePrinter.Parameters"); }

			// =====
			// Lancement de l'affichage
			// =====

			new CDPPTimePrinter(mandatoryArgs[0], mandatoryArgs[1]);

		} catch (CDPPException e) {
			if (LOGGER.isDebugEnabled()) {
				throw e;
			} else {
				e.printMessages();
			}
		} catch (Exception e) {
			throw new CDPPException(e, "error.CDPPTimePrinter");
		}
	}
}
