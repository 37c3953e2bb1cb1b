package application.output;

import application.CDPPApplication;
import application.output.exceptions.CDPPOutputException;

import common.CDPPVersion;
import common.enums.CDPPPatterns;
import common.exceptions.CDPPException;

import dataSet.common.CDPPParam;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Afficheur de l'enregistrement courant.
 * <pre>
 * usage : CDPPDisplay [OPTION] file.xml typefile.sdf
 *     -n, --nb      nb d'enregistrements visualisés
 *     -s, --skip    nb d'enregistrements à sauter
 *
 *     -r, --repeat  répétition d'affichage tant qu'il y a des enregistrements
 *     -c, --count   sort le nombre d'enregistrements
 *     -q, --quiet   visualisation sans identifiant paramètre, param. séparé par un ;, sans \n
 *     -b, --basic   visualisation sans décodage des paramètres
 *     -f, --filter  fichier décrivant la liste des paramètres à visualiser
 *     -t, --trace   visualisation des informations de dévellopement
 *     -v, --version version du logiciel
 *     -h  --help    aide
 * </pre>
 */
public final class CDPPDisplay extends CDPPApplication {

	private static final Logger LOGGER = Logger.getLogger(CDPPDisplay.class);
	
	/**
	 * Informations sur la version de la classe
	 */
	private static final class Version {
		
		/** Numéro de version majeure */
		private static final int MAJOR = 1;
		
		/** Numéro de version mineure */
		private static final int MINOR = 2;
		
		/** Numéro de build */
		private static final int BUILD = 0;		
		
		/** 
		 * Permet d'obtenir le numéro de version 
		 * @return Numéro de version
		 **/
		private static String getVersion(){
			return MAJOR+"."+MINOR+"."+BUILD;
		}
	}
	
	// CONSTRUCTEUR
	
    /**
     * Ce constructeur permet de visualiser des enregistrements à l'écran soit en mode ASCII ou BASIC.
     *
     * @param pXml fichier XML contenant le MDM
     * @param pData fichier SDF
     * @param nbLineDisplay nombre d'enregistrements à visualiser ( -1 pour tous )
     * @param nbRecordToSkip nombre d'enregistrements à sauter ( 0 sinon )
     * @param repeatDisplay si true on répète l'affichage des enregistrements tant qu'il y en a
     * @param outPutCount si true on affiche uniquement le nombre d'enregistrements parcourus
     * @param outPutQuiets si true on a une ligne par enregistrement avec les valeurs séparées par des ';'
     * @param outPutBasic visualisation sans décodage.
     * @param selectParameters liste des paramètres à visualiser
     */
	public CDPPDisplay(
			final String pXml, 
			final String pData, 
			final int nbLineDisplay, 
			final int nbRecordToSkip, 
			final boolean repeatDisplay,
			final boolean outPutCount,
			final boolean outPutQuiets,
			final boolean outPutBasic,
			final ArrayList<String> selectParameters
		) throws CDPPException {
		super(pXml, pData);
		
		try {
			// skip du nombre d'enregistrement
   			CDPPParam lParam;
			if(nbRecordToSkip!=0) getDataset().getRecord(nbRecordToSkip); 
	    	int nbDisplay = nbLineDisplay;
	    	int nbCount = 0;  
	
	    	do {
	    		nbDisplay = nbLineDisplay;
	    		while( nbDisplay!=0 && getDataset().getNextRecord()!=null) {
	    			nbCount++;
	    			nbDisplay--;  				
	    			if (!outPutCount) {				    			
	    				if (!outPutQuiets) System.out.println("Record : "+getDataset().getIndexRecord());    			
	    				Iterator<CDPPParam> lItParam = getDataset().getRecord().getParameters().iterator();
	    				while (lItParam.hasNext()) {
	    					lParam = lItParam.next();
	    					String lParamName = lParam.getParamInfo().getId();
		    				if ( selectParameters != null && !selectParameters.contains(lParamName.toUpperCase()) ) continue;
	    					if (outPutQuiets) {
	    						final StringBuilder lResult = new StringBuilder();
	    						final ArrayList<Object> values = lParam.getValue();
	    						for ( int index=0 ; index<values.size() ; index++) {
	    							if(outPutBasic) {
	    								lResult.append(values.get(index).toString());			    								
    								} 
	    							else {
	    								lResult.append(lParam.getAsciiValue(index));
	    							}
	    							if ( index<values.size()-1 ) lResult.append(";");
	    						}
	    						System.out.print(lResult.toString()+";");    						
	    					} else if (outPutBasic) {
	    						System.out.println(lParamName+" : "+lParam.toString());	    						
	    					} else {
	    						System.out.println(lParamName+" : "+lParam.toDisplay());
	    					}
	    				}
	    				if (outPutQuiets) System.out.println("");    				
	    			}
	    		}
	    		// fin des enregistrements : arrêt sans nouveau saut
	    		if ( getDataset().getRecord() == null) break;
	    		if (nbRecordToSkip!=0) getDataset().getRecord( getDataset().getIndexRecord() + nbRecordToSkip );    		
	    	} while(repeatDisplay);
	    	if (outPutCount) System.out.println(String.valueOf(nbCount));    	
		} catch (Exception e) {
			throw new CDPPOutputException(e, "error.CDPPDisplay");
		} finally {
			// fermeture du fichier lu, que l'affichage ait abouti ou non
			try {
				getDataset().closeFile();
			} catch (IOException e) {
				// un fichier lu qui ne se ferme pas ne change rien à l'affichage
			}
			getMdm().close();
		}
	}
	
	/**
	 * Méthode principale
	 * @param args Arguments de la méthode principale
	 * @throws CDPPException Exception générique provoqué lors d'un problème détecté par l'application
	 */
	public static void main(String[] args) throws CDPPException {

		// nombre d'arguments obligatoires
		final int nbMandatoryArgs = 2;
		
		// initialisation des paramètres
		int indMand = 0;
		String[] mandatoryArgs = new String[nbMandatoryArgs];
		ArrayList<String> selectParameters = null;
		int nbLines = -1;		
		int skip = 0;
		boolean repeat = false; 
		boolean count = false;
		boolean quiet = false;
		boolean basic = false;
		
		try {			
			//=====
			// Parsage des paramètres en ligne de commande (hors compteurs)
			//=====
			for(int indArg=0; indArg < args.length; indArg++) {
				if ( args[indArg].startsWith("-h") || args[indArg].equals("--help") ) {
					throw new CDPPOutputException("error.CDPPDisplay.Syntax");
				} else if ( args[indArg].startsWith("-c") || args[indArg].equals("--count") ) {
					count = true; 				
				} else if ( args[indArg].startsWith("-n") || args[indArg].equals("--nb") ) {
    				indArg++; 
    				if (indArg >= args.length || args[indArg].startsWith("-") ) {
    					throw new CDPPOutputException("error.CDPPDisplay.Syntax");
    				}
    				nbLines = new Integer(args[indArg]).intValue();
				} else if ( args[indArg].startsWith("-s") || args[indArg].equals("--skip") ) {
    				indArg++; 
    				if (indArg >= args.length || args[indArg].startsWith("-") ) {
    					throw new CDPPOutputException("error.CDPPDisplay.Syntax");
    				}
    				skip = new Integer(args[indArg]).intValue();
				} else if ( args[indArg].startsWith("-r") || args[indArg].equals("--repeat") ) {
				    repeat = true;
				} else if ( args[indArg].startsWith("-q") || args[indArg].equals("--quiet") ) {
					quiet = true;
				} else if ( args[indArg].startsWith("-b") || args[indArg].equals("--basic") ) {
					basic = true;
    			} else if ( args[indArg].equals("-f") || args[indArg].equals("--filter") ) {	
    				// analyse du fichier de filtre
    				indArg++; 
    				if ( indArg >= args.length || args[indArg].startsWith("-") ) {
    					throw new CDPPOutputException("error.CDPPDisplay.Syntax");
    				}
    				BufferedReader fileReader = null;
    				selectParameters = new ArrayList<String>();
    				try {
						fileReader = new BufferedReader(new FileReader(args[indArg]));
						String line;
						Pattern pattern = Pattern.compile(CDPPPatterns.SEPARATOR + "|(\\s+)");
						while ((line = fileReader.readLine()) != null) {
							final String[] parameters = pattern.split(line);
							for (String id : parameters) {
								// on ignore les lignes vides 
								if ( id.length()!=0 ) {
									// stockage de l'identifiant en majuscules
									selectParameters.add(id.toUpperCase());
								}
							}
						}
					} catch (IOException e) {
						throw new CDPPOutputException(e, "error.CDPP.OpenFile", args[indArg]);						
					} finally {
						try {
				        	if ( fileReader != null ) {
				        		fileReader.close();
				        	}
				    	} catch (IOException e) {
				    		throw new CDPPOutputException(e, "error.CDPP.CloseFile", args[indArg]);				    		
				    	}
					}
    			} else if ( args[indArg].startsWith("-t") || args[indArg].equals("--trace") ) {
    				// Changement du niveau de la trace
    				LOGGER.setLevel(Level.DEBUG);    				
    			} else if ( args[indArg].equals("-v") || args[indArg].equals("--version") ) {
    				// Affichage des versions
    				LOGGER.info( "Screen printer version : " + Version.getVersion() );    				
    				LOGGER.info( "API_CDPP version : " + CDPPVersion.getVersion() );
    				LOGGER.info( "Schema version : " + CDPPVersion.getSchemaVersion() );    				
    			} else {    				
    				if (indMand < nbMandatoryArgs) mandatoryArgs[indMand] = args[indArg];
    				indMand++;
    			}
			}
			
			// vérification du nombre de paramètres non reconnus
			if(indMand != nbMandatoryArgs) {
				throw new CDPPOutputException(new CDPPOutputException("error.CDPPDisplay.Syntax"),
						"error.CDPPDisplay.Parameters");
			}
			
			//=====
			// Lancement de l'affichage
			//=====
			
			new CDPPDisplay(mandatoryArgs[0], mandatoryArgs[1], nbLines, skip, repeat, count, quiet, basic, selectParameters);
			
		} catch (CDPPException e) {					
			if(LOGGER.isDebugEnabled()) throw e;
			else e.printMessages();
		} catch(Exception e) {
			throw new CDPPException(e, "error.CDPPDisplay");
		}
	}
}
