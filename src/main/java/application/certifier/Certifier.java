/*
 * Checks one XML metadata document from the command line. main reads the options for help,
 * version, update, proxy and trace, plus exactly one file path. It then runs the constructor,
 * which gives the path and update flag to a CDPPMetaDataManager's certify call and logs whether
 * the document is certified. The constructor closes the manager in every case. When debug logging
 * is on, failures propagate; otherwise only their messages are printed.
 */
package application.certifier;

import application.certifier.exceptions.CDPPCertifierException;

import common.CDPPProxy;
import common.CDPPVersion;
import common.exceptions.CDPPException;

import metaData.CDPPMetaDataManager;
import metaData.exceptions.CDPPCertifierInvalidException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Main program to certify an XML document.
 * Certifier xmlFile
 * 
 *
 */
public final class Certifier {

	/** Logger. */
    private static final Logger LOGGER = Logger.getLogger(Certifier.class);
    
    /**
     * Builds the certifier's own version string as MAJOR.MINOR.BUILD, which is "1.2.0" here.
     */
    private static final class Version {
    	private static final int MAJOR = 1;
    	private static final int MINOR = 2;
    	private static final int BUILD = 0;
    	
    	private static String getVersion(){
    		return new StringBuilder(String.valueOf(Version.MAJOR))
    			.append(".").append(Version.MINOR)
    			.append(".").append(Version.BUILD).toString();
    	}
    	
    }
	
    /** MetaDataManager of the CDPP dataset. */
    private CDPPMetaDataManager mdm;
    
    /**
     * Main function to launch the certifier.
     * @param args
     * @throws CDPPCertifierException 
     */
    public static void main(String[] args) throws CDPPCertifierException {
    	
    	int nbMandatoryArgs = 1;
    	int indMand = 0;
    	// Only one path is stored, but indMand keeps counting extra positional arguments so the
    	// count check below can reject them.
    	String[] mandatoryArgs = new String[nbMandatoryArgs];
    	CDPPProxy proxy = null;
    	boolean update = false;
    	for(int indArg = 0; indArg < args.length; indArg++){
    		// Any argument starting with "-h" ends the run with a syntax exception instead of
    		// certifying.
    		if(args[indArg].startsWith("-h") || args[indArg].equals("--help")){
    			throw new CDPPCertifierException("error.CDPPCertifier.Syntax");
    		}
    		else if(args[indArg].startsWith("-v") || args[indArg].equals("--version")){
    			// Version output does not stop parsing, so a file path is still required
    			// afterwards.
    			Certifier.LOGGER.info(new StringBuilder("Certifier version : ").append(Version.getVersion()).toString());
        		Certifier.LOGGER.info(new StringBuilder("API_CDPP version : ").append(CDPPVersion.getVersion()).toString());
	    		Certifier.LOGGER.info(new StringBuilder("Schema version : ").append(CDPPVersion.getSchemaVersion()).toString());
    		}
    		else if(args[indArg].startsWith("-u") || args[indArg].equals("--update")){
    			update = true;
    		}
    		else if(args[indArg].startsWith("-p") || args[indArg].equals("--proxy")){
    			if (indArg + 1 >= args.length) {
    				throw new CDPPCertifierException("error.CDPPCertifier.Syntax");
    			}
    			// The value is split on '/', ':' or '@', and the part count picks the constructor.
    			// For example, "host:8080" gives 2 parts, while "user@host:8080" gives 3 parts and
    			// passes the parts in the order (host, 8080, user).
    			String[] proxyArgs = args[++indArg].split("[/:@]");
    			switch(proxyArgs.length){
    			case 2:
    				proxy = new CDPPProxy(proxyArgs[0], proxyArgs[1]);
    				break;
    			case 3:
    				proxy = new CDPPProxy(proxyArgs[1], proxyArgs[2], proxyArgs[0]);
    				break;
    			case 4:
    				proxy = new CDPPProxy(proxyArgs[2], proxyArgs[3], proxyArgs[0], proxyArgs[1]);
    				break;
    			default:
    				throw new CDPPCertifierException("error.CDPPCertifier.Syntax");
    			}
    		}
    		else if(args[indArg].startsWith("-t") || args[indArg].equals("--trace")){
    			// Debug level also decides, in the catch below, whether errors are rethrown or
    			// only printed.
    			Certifier.LOGGER.setLevel(Level.DEBUG);
    		}
    		else {
	    		if(indMand < nbMandatoryArgs){
	    			mandatoryArgs[indMand] = args[indArg];
	    		}
	    		indMand++;
    		}
    	}
    	
		// Zero paths or more than one both fail here with a Parameters error wrapping the Syntax
		// error.
		if(indMand != nbMandatoryArgs){
			throw new CDPPCertifierException(new CDPPCertifierException("error.CDPPCertifier.Syntax"), "error.CDPPCertifier.Parameters");
		}

		try {
			new Certifier(mandatoryArgs[0], update, proxy);
		} catch (CDPPCertifierException e) {
			if(Certifier.LOGGER.isDebugEnabled()){
				throw e;
			} else {
				e.printMessages();
			}
		}
    }
    
    /**
     * Constructor - launch the certifier.
     * @param xmlFile Name of the xmlFile to treat.
     * @param proxy 
     * @throws CDPPCertifierException error during the certification.
     */
    public Certifier(String xmlFile, boolean update, CDPPProxy proxy) throws CDPPCertifierException {
		// main always passes a stored path, so this only guards direct calls to the constructor.
		if(xmlFile == null){
			throw new CDPPCertifierException("error.CDPP.XMLFilenameMissing");
		}
		if(Certifier.LOGGER.isInfoEnabled()){
			Certifier.LOGGER.info("Treated files : ");
			Certifier.LOGGER.info(xmlFile);
		}
		this.mdm = new CDPPMetaDataManager();
		if(proxy != null){
			this.mdm.setProxy(proxy);
		}
		try{
			this.mdm.certify(xmlFile, update);
			if(Certifier.LOGGER.isInfoEnabled()){
				Certifier.LOGGER.info("Ce document est certifié valide.");
			}
		} catch (CDPPCertifierInvalidException e) {
			if(Certifier.LOGGER.isInfoEnabled()){
				e.printMessages();
				Certifier.LOGGER.info("Ce document n'est pas certifié !");
			}
		} catch (CDPPException e) {
			throw new CDPPCertifierException(e);
		}
		finally {
			// An exception from close here replaces any exception already leaving the try block.
			try {
				if(this.mdm != null){
					this.mdm.close();
					this.mdm = null;
				}
			} catch (Exception e) {
				throw new CDPPCertifierException(e);
			}
		}
    }
    
    
}
