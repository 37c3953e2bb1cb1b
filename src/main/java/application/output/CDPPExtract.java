package application.output;

import application.CDPPApplication;
import application.output.exceptions.CDPPOutputException;

import common.CDPPVersion;
import common.exceptions.CDPPException;

import dataSet.CDPPDataSet;

import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Programme d'extraction des enregistrements d'un fichier CDPP vers un autre. Il est possible de limiter à un nombre donné 
 * le nombre d'enregistrements ou à une succession avec saut d'enregistrements source.
 * <pre>
 * usage : CDPPExtract [OPTION] file.xml fileSource.sdf fileDestination.sdf
 *     -n, --nb      nb d'enregistrements extrait
 *     -s, --skip    nb d'enregistrements à sauter
 *
 *     -r, --repeat  répétition de l'extraction tant qu'il y a des enregistrements
 *     -t, --trace   visualisation des informations de dévellopement
 *     -v, --version version du logiciel
 *     -h  --help    aide
 * </pre>
 */
public final class CDPPExtract extends CDPPApplication {

	private static final Logger LOGGER = Logger.getLogger(CDPPExtract.class);
			
	/**
	 * Constructeur du programme d'extraction
	 * 
	 */
	private CDPPExtract(
			final String fileXml,
			final String fileSrc,
			final String fileDest,
			final int nbLines,
			final int skip,
			final boolean repeat
		) throws CDPPException {		
		super(fileXml, fileSrc);
		
		CDPPDataSet datasetOut = null;
		try {
			datasetOut = new CDPPDataSet(getMdm());			
			datasetOut.openFileWriter(fileDest);		
    		// skip du nombre d'enregistrement	    	
    		if(skip!=0) getDataset().getRecord(skip); 
			int countTotal = 0;   		
			do {
    			int count = nbLines;
    			while( count!=0 && getDataset().getNextRecord()!=null) {
    				datasetOut.write(getDataset().getRecord());
    				count--;	
    				countTotal++;
    			}
	    		// fin des enregistrements : arrêt sans nouveau saut
	    		if ( getDataset().getRecord() == null) break;
	    		if (skip!=0) getDataset().getRecord(getDataset().getIndexRecord() + skip);    		
			} while(repeat);
			getDataset().closeFile();
			datasetOut.closeFile();
			getMdm().close();
			LOGGER.info("nombre de lignes extraites = "+countTotal);
		} 
		catch (Exception e) {
			throw new CDPPOutputException(e, "error.CDPPExtract");
		}
		finally {
			// après un échec, les fichiers encore ouverts sont fermés, la destination vidée sur disque
			try {
				if (datasetOut != null) datasetOut.closeFile();
				getDataset().closeFile();
			} catch (IOException e) {
				// l'erreur de l'extraction est celle rapportée
			}
			getMdm().close();
		}
	}
	
	/**
	 * Methode main
	 * 
	 */
	public static void main(String[] args) throws CDPPException {
		
		// nombre d'arguments obligatoires
		final int nbMandatoryArgs = 3;
		
		// initialisation des paramètres
		int indMand = 0;
		String[] mandatoryArgs = new String[nbMandatoryArgs];
		int nbLines = -1;		
		int skip = 0;
		boolean repeat=false;
		
		try {			
			//=====
			// Parsage des paramètres en ligne de commande (hors compteurs)
			//=====
			for(int indArg=0; indArg < args.length; indArg++) {
				if ( args[indArg].startsWith("-h") || args[indArg].equals("--help") ) {
					throw new CDPPOutputException("error.CDPPExtract.Syntax");
				} else if ( args[indArg].startsWith("-n") || args[indArg].equals("--nb") ) {
    				indArg++; 
    				if (indArg >= args.length || args[indArg].startsWith("-") ) {
    					throw new CDPPOutputException("error.CDPPExtract.Syntax");
    				}
    				nbLines = new Integer(args[indArg]).intValue();
				} else if ( args[indArg].startsWith("-s") || args[indArg].equals("--skip") ) {
    				indArg++; 
    				if (indArg >= args.length || args[indArg].startsWith("-") ) {
    					throw new CDPPOutputException("error.CDPPExtract.Syntax");
    				}
    				skip = new Integer(args[indArg]).intValue();    				
				} else if ( args[indArg].startsWith("-r") || args[indArg].equals("--repeat") ) {
				    repeat = true;
    			} else if ( args[indArg].startsWith("-t") || args[indArg].equals("--trace") ) {
    				// Changement du niveau de la trace
    				LOGGER.setLevel(Level.DEBUG);    				
    			} else if ( args[indArg].equals("-v") || args[indArg].equals("--version") ) {
    				// Affichage des versions    				
    				LOGGER.info( "API_CDPP version : " + CDPPVersion.getVersion() );
    				LOGGER.info( "Schema version : " + CDPPVersion.getSchemaVersion() );    				
    			} else {
    				if (indMand < nbMandatoryArgs) mandatoryArgs[indMand] = args[indArg];
    				indMand++;
    			}
			}			
			
			// vérification du nombre de paramètres non reconnus
			if(indMand != nbMandatoryArgs) {
				throw new CDPPOutputException(new CDPPOutputException("error.CDPPExtract.Syntax"),
						"error.CDPPExtract.Parameters");
			}
			
			//=====
			// Lancement de l'extraction
			//=====
			
			new CDPPExtract(mandatoryArgs[0], mandatoryArgs[1], mandatoryArgs[2], nbLines, skip, repeat );
			
		} catch (CDPPException e) {					
			if(LOGGER.isDebugEnabled()) throw e;
			else e.printMessages();
		} catch(Exception e) {
			throw new CDPPException(e, "error.CDPPExtract");
		}		
	}
}
