package application.converter;

import application.converter.exceptions.CDPPConverterException;

import common.CDPPVersion;
import common.exceptions.CDPPException;

import dataSet.CDPPDataSet;
import dataSet.enums.CDPPFileTypeEnum;

import java.io.IOException;

import metaData.CDPPMetaDataManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Main program to convert a metadata file and copy the associated data file.
 * This object is constituted :
 * <ol>
 *  <li>an xml description of the metadata
 *  <li>a data file for sciences values
 * </ol>
 * CdppConverter [-a | -b] xmlIn xmlOut [-d dataIn]
 * 
 *
 */
public final class CDPPFormatConverter {

	/** Logger. */
    private static final Logger LOGGER = Logger.getLogger(CDPPFormatConverter.class);
    
	/**
     * Main function to convert metadata file and copy data file.
	 * @throws CDPPException 
     */
    public static void main(String[] args) throws CDPPException {
		
    	int nbMandatoryArgs = 2;
    	int indMand = 0;
    	String[] mandatoryArgs = new String[nbMandatoryArgs];
    	CDPPFileTypeEnum encodingType = null;
    	String datafile = null;
    	try{
	    	for(int indArg = 0; indArg < args.length; indArg++){
	    		if(args[indArg].startsWith("-h") || args[indArg].equals("--help")){
	    			throw new CDPPConverterException("error.CDPPConvert.Syntax");
	    		}
	    		else if(args[indArg].equals("-a") || args[indArg].equals("--ascii")){
	    			encodingType = CDPPFileTypeEnum.ASCII;
	    		}
	    		else if(args[indArg].equals("-b") || args[indArg].equals("--binary")){
	    			encodingType = CDPPFileTypeEnum.BINARY;
	    		}
	    		else if(args[indArg].equals("-d") || args[indArg].equals("--datafile")){
	    			if(indArg + 1 >= args.length){
	    				throw new CDPPConverterException("error.CDPPConvert.Syntax");
	    			}
	    			datafile = args[++indArg];
	    		}
	    		else if(args[indArg].startsWith("-t") || args[indArg].equals("--trace")){
	    			LOGGER.setLevel(Level.DEBUG);
	    		}
	    		else if(args[indArg].equals("-v") || args[indArg].equals("--version")){
	    			LOGGER.info(new StringBuilder("API_CDPP version : ").append(CDPPVersion.getVersion()).toString());
	        		LOGGER.info(new StringBuilder("Schema version : ").append(CDPPVersion.getSchemaVersion()).toString());
	    		}
	    		else {
		    		if(indMand < nbMandatoryArgs){
		    			mandatoryArgs[indMand] = args[indArg];
		    		}
		    		indMand++;
	    		}
	    	}
	    	
			// Exactly two positional arguments are needed, input and output descriptor. Extra ones
			// are counted but never stored.
			if(indMand != nbMandatoryArgs){
				throw new CDPPConverterException(new CDPPConverterException("error.CDPPConvert.Syntax"), "error.CDPPConvert.Parameters");
			}
			new CDPPFormatConverter(mandatoryArgs[0], mandatoryArgs[1],datafile,encodingType);
    	} catch(CDPPException e) {
			// Without -t, only the messages are printed and main returns normally.
			if(LOGGER.isDebugEnabled()){
				throw e;
			} else {
				e.printMessages();
			}
		} catch (Exception e) {
			throw new CDPPException(e,"error.CDPPConvert");
		}
    }
    
    public CDPPFormatConverter(String xmlSrc, String xmlDest, String fileSrc,CDPPFileTypeEnum fileType) throws CDPPException{
		/** MetaDataManager of the CDPP dataset. */
	    CDPPMetaDataManager mdm = null;
	    /** Input dataset. */
	    CDPPDataSet dataset = null;
	    /** Output metadata and dataset. */
	    CDPPMetaDataManager mdmOut = null;
	    CDPPDataSet datasetOut = null;
	    try {
	    	mdm = new CDPPMetaDataManager();
	    	mdm.readMetaData(xmlSrc);

			// Both names end in ".xml" exactly once, e.g. "out" and "out.xml" both become
			// "out.xml". xmlSrc was read above before this, so here it only affects the log.
			xmlSrc = new StringBuilder(xmlSrc.replaceFirst("\\.xml$", "")).append(".xml").toString();
			xmlDest = new StringBuilder(xmlDest.replaceFirst("\\.xml$", "")).append(".xml").toString();
	    	LOGGER.info(new StringBuilder("fichier descripteur en entrée : ").append(xmlSrc).toString());
	    	LOGGER.info(new StringBuilder("fichier descripteur en sortie : ").append(xmlDest).toString());
	    	mdmOut = mdm.copy(xmlDest, fileType);
	    	
	    	// Traitement optionnel du fichier de données
	    	if(fileSrc != null){
		    	// The data file name is the output descriptor name without ".xml", e.g. "out.xml"
		    	// becomes "out".
		    	String fileDest = xmlDest.replaceFirst("\\.xml$", "");
		    	
		    	LOGGER.info(new StringBuilder("fichier de données en entrée : ").append(fileSrc).toString());
		    	LOGGER.info(new StringBuilder("fichier de données en sortie : ").append(fileDest).toString());
	
		    	// Initialisation du dataset
		        dataset = new CDPPDataSet(mdm);
				dataset.openFileReader(fileSrc);
				
				// Intialisation du dataset de sortie
				datasetOut = new	CDPPDataSet(mdmOut);
				datasetOut.openFileWriter(fileDest);
				
				int countTotal = 0;
				// Copies until getNextRecord returns null, writing each record through the output
				// dataset and its copied metadata.
				while(dataset.getNextRecord() != null){
					//copie de l'enregistrement
					datasetOut.write(dataset.getRecord());
					countTotal ++;
				}
				LOGGER.info(new StringBuilder("nombre de lignes copiées = ").append(countTotal).toString());
				dataset.closeFile();
				datasetOut.closeFile();
	    	}
	    } catch  (Exception e) {
	    	// Every failure, including a CDPPException, is rewrapped under the generic convert
	    	// key.
	    	throw new CDPPConverterException(e, "error.CDPPConvert");
	    } finally {
	    	// After a failure the files still open are closed, and the managers in every case.
	    	try {
	    		if(dataset != null){
	    			dataset.closeFile();
	    		}
	    		if(datasetOut != null){
	    			datasetOut.closeFile();
	    		}
	    	} catch (IOException e) {
	    		// only a failed copy leaves a file open: its error is the one reported
	    	}
	    	if(mdm != null){
	    		mdm.close();
	    	}
	    	if(mdmOut != null){
	    		mdmOut.close();
	    	}
	    }
    }

}
