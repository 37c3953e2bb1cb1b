/*
 * Converts a CDPP data file and its XML metadata into a NetCDF file. main reads the command-line
 * options and exactly three file names, then builds one instance, whose constructor runs the whole
 * conversion. The constructor reads the metadata, opens the data, creates the output file and
 * writes global attributes and dimensions. createParameters then declares every variable and,
 * through the recursive createAttribute, its metadata attributes; create() switches the file to
 * write mode, and convertData fills one in-memory array per parameter from all records before
 * writing them. Everything must be declared before create() and written after it; the static mAmda
 * flag changes how times are stored in both phases.
 */
package application.converter;

import application.converter.exceptions.CDPPConverterException;

import common.CDPPVersion;
import common.enums.CDPPPatterns;
import common.exceptions.CDPPException;

import dataSet.CDPPDataSet;
import dataSet.common.CDPPDateConverter;
import dataSet.common.CDPPParam;
import dataSet.common.CDPPRecord;
import dataSet.common.CDPPStandardDate;
import dataSet.enums.CDPPValueTypeEnum;
import dataSet.file.CDPPGroupInfo;
import dataSet.file.CDPPParamInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import metaData.CDPPMetaDataManager;
import metaData.enums.CDPPParameterAttributeEnum;
import metaData.exceptions.read.CDPPMissingMetaDataException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ucar.ma2.Array;
import ucar.ma2.ArrayByte;
import ucar.ma2.ArrayChar;
import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayFloat;
import ucar.ma2.ArrayInt;
import ucar.ma2.ArrayShort;
import ucar.ma2.DataType;
import ucar.ma2.Index;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Classe responsable de la conversion d'un couple de fichiers XML et CDPP
 * en un fichier NetCDF.
 * 
 * Cela se fait en plusieurs étapes : 
 * - Dans la Main, on commence par traiter les options différentes avec
 * la gestion des arguments pour chaque option.
 * - On crée un 'CDPPtoNetCDF' dans la Main. On va donc passer par
 * le constructeur de la classe. Dans le constructeur, on contrôle
 * la présence des noms de fichiers, puis on ajoute les extensions
 * ".xml" et ".nc" si besoin, et on retire l'extension ".cfa" ou ".cfb"
 * du fichier de données.
 * - On va ainsi créer un 'CDPPMetaDataManager' disponible pour la classe
 * à partir des données fournies dans le fichier XML. Ensuite, nous allons
 * lire les données du fichier CDPP avec un 'CDPPDataSet'.
 * Une autre étape est celle de la création du 'NetcdfFileWriteable' mNetCDF
 * seulement celui-ci n'est créé qu'après la lecture des méta-données
 * et l'ouverture du fichier de données.
 * À partir de cet instant, le fichier est créé sur le disque dur.
 * - Après avoir créé ces composants, la conversion commence par la création de
 * dimensions qui serviront pour écrire les variables sous forme de tableau.
 * On va ensuite créer les variables, et à chaque variable, on crée ses attributs
 * associés.
 * Ceci forme le schéma du fichier netcdf.
 * - Une fois que tout ceci est généré, le fichier NetCDF est figé et les données
 * sont introduites.
 * On va donc créer ces différentes données une par une avec un tableau qui
 * comporte les données d'une variable pour tous les records.
 * Une fois ces données converties sous forme appropriées, elles sont insérées
 * directement dans la variable associée dans le fichier NetCDF.
 * 
 * - Le fichier est conservé sur le disque dur.
 *  
 */

public final class CDPPtoNetCDF
{
    /**
     * Used for info, debug and trace output; the -t option lowers its level to DEBUG, and when
     * debug is enabled main lets a conversion failure propagate instead of printing its messages.
     */
    private static final Logger LOGGER        = Logger.getLogger(CDPPtoNetCDF.class);
    /**
     * Separate named logger that receives only the progress output of convertData: one dot every
     * 1000 records, then a closing newline.
     */
    private static final Logger PROGRESSIVE_LOGGER = Logger.getLogger("progressiveAppender");
    /**
     * Created in the constructor before the try block and set back to null in its finally block;
     * every step of the conversion reads group, parameter and data-set metadata from it.
     */
    private              CDPPMetaDataManager mdm     = null;
    /**
     * Opened on the data file right after the metadata is read, read record by record in
     * convertData, and closed in the constructor's finally block whatever the outcome.
     */
    private              CDPPDataSet mDataSet = null; // Lié à un manager de méta-données
    /**
     * Root element of the metadata document, kept only to produce the trace dump when trace
     * logging is enabled.
     */
    private              Element     mRacine     = null;
    /**
     * Output file; the constructor sets it to null right after a successful close, so the finally
     * block closes it only when the conversion stopped partway.
     */
    private              NetcdfFileWriteable mNetCDF = null;
    /**
     * First dimension of every variable, with one entry per record of the data set; named "Time"
     * in AMDA mode and "record" otherwise.
     */
    private              Dimension   mRecordDim  = null;
    /**
     * Fixed 17-character dimension that holds the text of a time; created only in AMDA mode and
     * null otherwise.
     */
    private              Dimension   mTimeLength = null;
    /**
     * Counter shared by all parameters and incremented before each extra dimension, so dimension
     * names never repeat within one output. Example: a FLOAT parameter with two dimensions
     * followed by a CHAR parameter yields Dim1, Dim2 and DimString3.
     */
    private              int         numDim      = 0;
    /**
     * Static, so it can be set before any instance exists, by the -a option or by setAmda, and it
     * then holds for every later conversion in the same process; nothing in this class sets it
     * back to false.
     */
    private static       boolean     mAmda       = false;
    
    /**
     * @param  args arguments de la ligne de commande
     * @throws CDPPConverterException
     */
    public static void main(String args[]) throws CDPPConverterException {
    	
        // The three positional arguments are, in order, the XML metadata file, the CDPP data file
        // and the NetCDF output file.
        int     nbMandatoryArgs    = 3;
        // Counts every positional argument, including any past the third, so the check after the
        // loop rejects both too few and too many.
        int     indMand            = 0;
        // Stays null, meaning that every parameter is converted, unless a -s option supplies a
        // selection file.
        ArrayList<String> selectParameters = null;
        String[]mandatoryArgs      = new String[nbMandatoryArgs];
        
    	// 1 - Gestion des arguments
    	
    	// On détecte les différentes options de la ligne de commande
    	// et on les gère si possible.
        
        for (int indArg = 0; indArg < args.length; indArg++) {
            // Tested before the other options, so any argument starting with -h, such as "-help",
            // ends parsing at once with the syntax error and never reaches the positional branch.
            if (args[indArg].startsWith("-h") || args[indArg].equals("--help")) {
                throw new CDPPConverterException("error.CDPPConverterCDPPtoNetCDF.Syntax");
            }
            
            // The version option only logs the converter, API and schema versions and lets parsing
            // continue, so the three file names are still required afterwards.
            if      (args[indArg].equals("-v") || args[indArg].equals("--version")) {
                LOGGER.info("CDPP to NetCDF converter version : "+Version.getVersion());
                LOGGER.info("API_CDPP version : "+CDPPVersion.getVersion());
                LOGGER.info("Schema version : "+CDPPVersion.getSchemaVersion());
            } else if (args[indArg].equals("-a") || args[indArg].equals("--amda")) {
                // Sets the static flag before the instance is built, so dimensions, variable types
                // and the written time values all follow AMDA mode.
                mAmda = true;
            } else if (args[indArg].equals("-t") || args[indArg].equals("--trace")) {
                // Lowering the level to DEBUG also makes main rethrow a failing conversion at the
                // end instead of printing its messages.
                LOGGER.setLevel(Level.DEBUG);
            } else if (args[indArg].equals("-s") || args[indArg].equals("--select")) {

                // The selection option consumes the next argument as a file name; a missing
                // argument, or one starting with "-", is a syntax error.
                indArg++;
                if (indArg >= args.length || args[indArg].startsWith("-")) {
                    throw new CDPPConverterException("error.CDPPConverterCDPPtoNetCDF.Syntax");
                }
              
                BufferedReader fileReader = null;
                // A fresh list is made each time -s appears, so the last -s on the command line
                // decides the selection.
                selectParameters = new ArrayList<String>();
                try {
                    fileReader = new BufferedReader(new FileReader(args[indArg]));
                    String line;
                    // Identifiers are split on the separator pattern or on runs of whitespace;
                    // empty pieces are dropped and the rest are upper-cased so that later matching
                    // ignores case. Example: the line "b_x   B_y" yields "B_X" and "B_Y".
                    Pattern pattern = Pattern.compile(CDPPPatterns.SEPARATOR + "|(\\s+)");
                    while ((line = fileReader.readLine()) != null) {
                    	String[] parameters = pattern.split(line);
                    	for (String id : parameters) {
                        	if (id.length() != 0) {
                        		selectParameters.add(id.toUpperCase());
                        	}
                    	}
                    }
                } catch (IOException exception) {
                	// A selection file that cannot be opened or read ends the run with an
                	// exception naming that file.
                	throw new CDPPConverterException(exception, "error.CDPP.OpenFile", args[indArg]);
                } finally {
                	// The reader is closed in the finally block so it is released whether or not
                	// reading succeeded; a failure to close is raised as its own exception.
                	try {
                		if (fileReader != null) {
                			fileReader.close();
                		}
                	} catch (IOException exception) {
   	        			throw new CDPPConverterException(exception, "error.CDPP.CloseFile", args[indArg]);  
                	}
                }
            } else {
                // Only the first three positional arguments are stored; an argument starting with
                // "-" that matched no option is a syntax error while fewer than three have been
                // taken, and after that it is still counted, so it fails at the count check below.
                if (indMand < nbMandatoryArgs) {
                    if (args[indArg].startsWith("-")) {
                        throw new CDPPConverterException("error.CDPPConverterCDPPtoNetCDF.Syntax");
                    }
                    
                    mandatoryArgs[indMand] = args[indArg];
                }
                
                indMand++;
            }
        }
        
        // The parameters message is nested inside the syntax error, so both are available when the
        // exception prints its messages.
        if (indMand != nbMandatoryArgs) {
        	throw new CDPPConverterException(new CDPPConverterException("error.CDPPConverter.ToNetCDFParameters"), "error.CDPPConverterCDPPtoNetCDF.Syntax");
        }
    	
        try {
        	// The constructor performs the whole conversion; the instance itself is not kept.
        	new CDPPtoNetCDF(mandatoryArgs[0], mandatoryArgs[1], mandatoryArgs[2], selectParameters);
        } catch (CDPPConverterException exception) {
        	// With debug enabled the exception leaves main with its full trace; otherwise its
        	// messages are printed and main returns normally.
        	if (LOGGER.isDebugEnabled()) {
        		throw exception;
        	}
        	
        	exception.printMessages();
        }
    }

    /**
     * Constructeur de CDPPtoNetCDF : à partir d'un nom de fichier XML, d'un nom
     * de fichier CDPP et d'un nom de fichier NetCDF.
     * 
     * - On construit le 'MetaDataManager' avec le fichier XML, puis on
     * lit les données du fichier CDPP.
     *  
     * - Tout ceci va ensuite servir à créer le 'NetcdfFileWriteable' où on va réserver
     * de la place dans le disque dur pour créer le fichier NetCDF.
     * 
     * On va également générer les variables et les attributs associés (cf les
     * dernières méthodes de cette classe).
     * 
     * @param fileXML fichier de méta-données XML
     * @param fileCDPP fichier de données CDPP
     * @param fileNetCDF fichier NetCDF à produire
     * @param selectParameters paramètres à convertir (tous si null)
     * @throws CDPPConverterException
     */
    public CDPPtoNetCDF(String fileXML, String fileCDPP, String fileNetCDF, ArrayList<String> selectParameters) throws CDPPConverterException {
        // Each missing file name has its own message key, checked before any file is touched.
        if (fileXML == null) {
        	throw new CDPPConverterException("error.CDPP.XMLFilenameMissing");
        }
        
        if (fileCDPP == null) {
        	throw new CDPPConverterException("error.CDPP.DataFilenameMissing");
        }
        
        if (fileNetCDF == null) {
        	throw new CDPPConverterException("error.CDPP.OutFilenameMissing");
        }

        // On contrôle si le nom de fichier comporte l'extension correcte
        // et on l'ajoute si elle ne l'est pas
        
        fileXML  = fileXML.replaceFirst ("\\.xml$", "") + ".xml";
        // Extensions are normalised: ".xml" and ".nc" are added when absent, while ".cfa" or
        // ".cfb" is only stripped. Example: "meta", "run.cfa", "out.nc" become "meta.xml", "run",
        // "out.nc".
        fileCDPP = fileCDPP.replaceFirst("\\.cf[ab]$", "");
        fileNetCDF  = fileNetCDF.replaceFirst ("\\.nc$", "") + ".nc";
        // Created before the try block so that the finally block always has a manager to clear.
        mdm = new CDPPMetaDataManager();
        
        // Logs the three normalised names, which may differ from what the user typed.
        if (LOGGER.isInfoEnabled()) {
        	LOGGER.info("Treated files : ");
        	LOGGER.info(fileXML);
        	LOGGER.info(fileCDPP);
        	LOGGER.info(fileNetCDF);
        }
        
        // 2 - Conversion
        
        // On commence par générer le 'MetaDataManager' pour par la suite
        // générer le 'DataSet' qui est en lien avec ledit 'MetaDataManager'
        
        // Une fois ces deux outils disponibles, on va s'en servir
        // pour générer la structure qui sera utilisée par NetCDF afin
        // d'y insérer par la suite les données
        
        try
        {
            // The inner try turns any exception, checked or not, into a CDPPConverterException;
            // the outer try-finally closes whatever was opened, on success and on failure.
            try
            {
                // The metadata must be read first: the data set below is built from this manager,
                // and the groups, parameters and data-set values used later all come from it.
                mdm.readMetaData(fileXML);

                // The root element is used only for the trace dump below.
                mRacine = mdm.getDocument().getDocumentElement();
               
                if (LOGGER.isTraceEnabled()) {
                	LOGGER.trace(mdm.trace(mRacine, 0));
                }
                
                // On génère le 'DataSet'
                
                mDataSet = new CDPPDataSet(mdm);
                // Opening the data and computing sizes happen before the output exists;
                // createParameters and convertData take dimension lengths and array shapes from
                // the parameters' getMaxSizes.
                mDataSet.openFileReader(fileCDPP);                
                mDataSet.computeMaxSizes();
                
                // on génère le 'NetcdfFileWriteable' mNetCDF ici seulement
                // pour éviter de créer un fichier vide sur le disque dur
                
                mNetCDF = NetcdfFileWriteable.createNew(fileNetCDF, false);
                
                // On ajoute les attributs globaux obligatoires
                
                String dataSetId = (String) mdm.getDataSetValue("DATASET_ID");
                // The three mandatory attributes are read without a catch, so a missing one ends
                // the conversion.
                mNetCDF.addGlobalAttribute("DATASET_ID", dataSetId);
                
                // The cast requires a String value; any other type raises a ClassCastException,
                // which the catch below wraps and which ends the conversion.
                String metaDataVersion = (String) mdm.getDataSetValue("METADATA_VERSION");
                mNetCDF.addGlobalAttribute("METADATA_VERSION", metaDataVersion);
                
                // Written without a catch like the two before it; a CDPPMissingMetaDataException
                // here propagates and ends the conversion.
                String encodingType = (String) mdm.getDataSetValue("ENCODING_TYPE");
                mNetCDF.addGlobalAttribute("ENCODING_TYPE", encodingType);
                
                // Et les attributs globaux facultatifs
                
                try {
                    // Only a missing-metadata exception is tolerated; any other failure while
                    // reading or writing this attribute still ends the conversion.
                    String dataSetVersion = (String) mdm.getDataSetValue("DATASET_VERSION");
                    mNetCDF.addGlobalAttribute("DATASET_VERSION", dataSetVersion);
                } catch (CDPPMissingMetaDataException exception) {
                	// Attribut facultatif absent, on continue...
                }
                
                // The three optional resolution attributes are each skipped on their own when
                // absent. A resolution is a number, or the text VARIABLE.
                for (String resolution : new String[] {"TIME_RESOLUTION", "MIN_TIME_RESOLUTION", "MAX_TIME_RESOLUTION"}) {
                    try {
                        // A Float value becomes a numeric attribute and any other value is cast to
                        // String, so a value of another type ends the conversion with a
                        // ClassCastException.
                        Object value = mdm.getDataSetValue(resolution);
                        if (value instanceof Float) {
                            mNetCDF.addGlobalAttribute(resolution, (Float) value);
                        } else {
                            mNetCDF.addGlobalAttribute(resolution, (String) value);
                        }
                    } catch (CDPPMissingMetaDataException exception) {
                    	// Attribut facultatif absent, on continue...
                    }
                }
                
                // Reached only after every mandatory and optional global attribute has been
                // handled.
                if (LOGGER.isDebugEnabled()) {
                	LOGGER.debug("Created global attributes.");
                }

                // Et on s'occupe des dimensions
                
                // 2-A - Création des dimensions
                
                if (mRecordDim == null) {
                	// In AMDA mode the flags make "Time" a shared, unlimited record dimension and
                	// "TimeLength" a shared dimension of fixed length 17, the width of the time
                	// text written in convertData.
                	if (mAmda == true) {
                		mRecordDim = mNetCDF.addDimension("Time", mDataSet.getNbRecords(), true, true, false);
                		mTimeLength = mNetCDF.addDimension("TimeLength", 17, true, false, false);
                	} else {
                		// Outside AMDA mode the record dimension has a fixed length equal to the
                		// record count; an empty data set gives a dimension of length zero.
                		mRecordDim = mNetCDF.addDimension("record", mDataSet.getNbRecords());
                	}
                }
                
                // 2-B - Création des paramètres
                
                // On crée les paramètres, puis les métadonnées associées à ces paramètres
                
                createParameters(selectParameters);
                
                // On autorise le mode écriture des données
                
                mNetCDF.create();
                
                // 3 - Exportation des données CDPP vers le fichier binaire NetCDF
                
                convertData(selectParameters);
                
                // The output is closed here, so that a failure to write its end is reported.
                mNetCDF.close();
                // Marks the close as done, so the finally block does not close the output a second
                // time.
                mNetCDF = null;
            }
            catch (Exception exception)
            {
                // A CDPPConverterException thrown by the steps above is wrapped once more as well.
                throw new CDPPConverterException(exception);
            }
        }
        finally
        {
        	// 4 - Fermeture des fichiers
        	
            try
            {
                // On finalise en fermant tous les fichiers utilisés lors
                // de cette conversion
                
                if (mNetCDF != null)
                {
                    // Reached after a failure only. A failing close is ignored so that the data
                    // file is still closed below.
                    try
                    {
                        mNetCDF.close();
                    }
                    catch (Exception exception) {
                    }
                    
                    mNetCDF = null;
                }
                
                // The data set is closed in every outcome, after the output, and both references
                // are dropped so the instance holds no open files.
                if (mDataSet != null) {
                    mDataSet.closeFile();
                    mDataSet = null;
                }
                
                mdm = null;
            }
            catch (Exception exception) {
                // An exception raised while closing takes the place of any exception already
                // leaving the constructor.
                throw new CDPPConverterException(exception);
            }
        }
    }

    /**
     * Walks a metadata element tree depth-first and turns each leaf element into a String
     * attribute of the variable named pVarName, whose name is passed through fixChar. index is the
     * parameter's offset: in AMDA mode offset 0 sends the attributes to "Time". Text and other
     * non-element nodes, the PARAMETER_ID and IMPORTED_METADATA subtrees and a leaf named
     * PARAM_METADATA add nothing. An element that has element children adds nothing itself but is
     * still descended into. A leaf whose name is not a CDPPParameterAttributeEnum constant stops
     * the conversion.
     */
    private void createAttribute(int index, String pVarName, Node pNode) throws CDPPException
    {
        String name  = null;
        String value = null;
        
        // Ends the recursion for an absent node, for instance when the lookup in createParameters
        // returned a node without a parent.
        if (pNode == null)
        {
            return;
        }
        
        // Text, comment and other non-element nodes end the recursion here; the text of a leaf is
        // read from the element itself through getTextContent.
        if (pNode.getNodeType() != Node.ELEMENT_NODE)
        {
            return;
        }
        else {
            // getLocalName is null for DOM Level 1 nodes; such an element adds no attribute, but
            // its children are still visited below.
            name = pNode.getLocalName();
            value = pNode.getTextContent();
            
            // Returning before the loop at the end skips the whole subtree; PARAMETER_ID is the
            // element createParameters used to find this parameter's node.
            if (name != null && name.compareTo("PARAMETER_ID") == 0) {
            	return;
            }
            
            if (name != null && name.compareTo("IMPORTED_METADATA") == 0) {
            	return;
            }
            
            if (name != null && value != null)
            {
                // Only an element with no element children becomes an attribute, so its text
                // content is its own text and not the concatenation of a subtree.
                if (isTerminal((Element) pNode))
                {
                    if (name.compareTo("PARAM_METADATA") != 0)
                    {
                        // In AMDA mode the parameter at offset 0 was declared as "Time" in
                        // createParameters, so its attributes must target that variable.
                        if (mAmda == true && index == 0) {
                        	pVarName = "Time";
                        }
                        
                        // The variable name goes through the same fixChar used in
                        // createParameters, so the lookup by name finds the declared variable;
                        // repetition suffixes such as "_1" arrive already appended.
                        String fixName = fixChar(pVarName);
                        String fixValue = value;
                        
                        // Les valeurs qui référencent d'autres paramètres sont
                        // corrigées comme les noms de variables
                        
                        CDPPParameterAttributeEnum attr;
                        // valueOf is case-sensitive and throws for unknown names, so every leaf
                        // under the parameter node must be spelled exactly as an enum constant;
                        // the failure is reported as invalid metadata inside a certifier error.
                        try {
                            attr = CDPPParameterAttributeEnum.valueOf(name);
                        } catch (IllegalArgumentException exception) {
                            throw new CDPPException(new CDPPException("error.CDPPInvalidMetaData", name), "error.CDPPCertifier.Invalid");
                        }
                        
                        // These six attributes may name another parameter; a value starting with a
                        // letter or underscore is taken as such a name and fixed like a variable
                        // name, while values such as "3" or "-1.5" stay unchanged. Example: "B.x"
                        // becomes "B_x".
                        if ((attr == CDPPParameterAttributeEnum.VARIABLE_DIMENSION || attr == CDPPParameterAttributeEnum.DEPEND_I || attr == CDPPParameterAttributeEnum.ERROR_MINUS || attr == CDPPParameterAttributeEnum.ERROR_PLUS || attr == CDPPParameterAttributeEnum.DELTA_MINUS || attr == CDPPParameterAttributeEnum.DELTA_PLUS) && value.matches("[_a-zA-Z].*")) {
                        	fixValue = fixChar(value);
                        }

                        // The value is stored as a String attribute even when its text is numeric.
                        mNetCDF.addVariableAttribute(fixName, new Attribute(name, fixValue));
                        
                        if (LOGGER.isDebugEnabled()) {
                        	LOGGER.debug("Attribut '"+name+"' created.");
                        }
                    }
                }
            }

            // Children of every element are visited, leaves included; a leaf's children are text
            // nodes, which return at the node-type check.
            NodeList nodes = pNode.getChildNodes();

            // On parcourt récursivement le Node en se basant sur les enfants
            
            for (int numNode = 0; numNode < nodes.getLength(); numNode++) {
                createAttribute(index, pVarName, nodes.item(numNode));
            }
        }
    }
    
    /**
     * Declares the NetCDF variables, going through every group, every repetition of the group and
     * every parameter of the group, in that order. Each selected parameter gets a NetCDF type, a
     * dimension list that starts with the record dimension, a variable and then its metadata
     * attributes. convertData later writes its arrays by position in the file's variable list, so
     * the order of declaration here has to match the order in which parameters appear in each
     * record.
     */
    private void createParameters(ArrayList<String> selectParameters) throws Exception
    {
        String name = null;
        
        // A group repeated n times declares its parameters n times, once per repetition.
        for (CDPPGroupInfo group : mdm.getGroupsInfo()) {
            for (int repeat = 0; repeat < group.getRepeat(); repeat++) {
                for (CDPPParamInfo     paramInfo : group.getParamsInfo()) {
                    name = paramInfo.getId();
                    
                    // Selection is tested against the parameter's own upper-cased id, before any
                    // repetition suffix, so selecting "B" also keeps every repetition of B; an
                    // unselected parameter adds neither a variable nor a dimension.
                    if (selectParameters != null && !selectParameters.contains(name.toUpperCase())) {
                    	continue;
                    }
                    
                    // Au-delà de la première répétition, on ajoute le numéro de la répétition
                    
                    if (repeat > 0) {
                        // Example: for id "B" in a group repeated three times, the variables are
                        // "B", "B_1" and "B_2".
                        name += "_"+repeat;
                    }
                    
                    // On détermine le type NetCDF de la variable
                    
                    DataType typeVar;
                    // Each CDPP value type maps to one NetCDF type; the array classes used in
                    // convertData must agree with this mapping, for instance INT_16 with
                    // ArrayShort and FLOAT with ArrayFloat.
                    switch (paramInfo.valueType)
                    {
                        case CHAR:
                            typeVar = DataType.CHAR;
                            break;
                        case DOUBLE:
                            typeVar = DataType.DOUBLE;
                            break;
                        case FLOAT:
                            typeVar = DataType.FLOAT;
                            break;
                        case INT_8:
                            typeVar = DataType.BYTE;
                            break;
                        case INT_16:
                            typeVar = DataType.SHORT;
                            break;
                        case INT_32:
                            typeVar = DataType.INT;
                            break;
                        // A netCDF-3 file has no 64-bit integer: each value is stored as two 32-bit
                        // integers, most significant first, along an extra dimension of 2.
                        case INT_64:
                            typeVar = DataType.INT;
                            break;
                        case JULIAN_TIME:
                        case ISO_TIME:
                        	// Times become text in AMDA mode and doubles otherwise; convertData
                        	// fills the doubles through CDPPDateConverter.toUnix.
                        	if (mAmda) {
                        		typeVar = DataType.CHAR;
                        	} else {
                        		typeVar = DataType.DOUBLE;
                        	}
                            break;
                        default:
                            // Any other value type stops the conversion before a variable is
                            // declared for it.
                            throw new CDPPConverterException("error.CDPPConverter.IncompatibleType", paramInfo.valueType);
                    }
                    
                    // One entry per dimension of the parameter's values, each entry the largest
                    // size found in the data.
                    long nbDims = paramInfo.getMaxSizes().size();

                    Dimension[] dimSizes;
                    
                    // The same test as the scalar branch in convertData, so the rank of each
                    // in-memory array matches the rank declared here: a fixed one-element
                    // parameter gets only the record dimension, every other parameter gets one
                    // more dimension per value dimension.
                    if (!paramInfo.isFixed() || paramInfo.getNbElements() != 1) {
                        // La première dimension est celle des records, puis
                        // on crée une dimension par dimension du paramètre
                        dimSizes = new Dimension[(int)nbDims +1];
                        dimSizes[0] = mRecordDim;
                        
                        // At most six value dimensions are accepted, matching the D2 to D7 arrays
                        // of convertData (seven including records); the check comes before any of
                        // this parameter's dimensions is added.
                        if (nbDims > 6) {
                        	throw new CDPPConverterException("error.CDPPConverter.DimensionsOverflow", nbDims);
                        }
                        
                        for (int num = 0; num < nbDims; num++) {
                            numDim++;
                            // Every parameter gets dimensions of its own, never shared with
                            // another parameter, each as long as the largest size. Example: the
                            // first such parameter with sizes [3, 4] is declared on (record,
                            // Dim1=3, Dim2=4).
                            dimSizes[num +1] = mNetCDF.addDimension("Dim"+String.valueOf(numDim), paramInfo.getMaxSizes(num));
                        }
                    } else {
                        // Chaque donnée du paramètre n'a qu'un élément (elle n'a pas de dimension).
                        
                    	dimSizes = new Dimension[] { mRecordDim };
                    }
                    
                    // A last dimension holds the characters of a string, the two words of an
                    // INT_64 value, or the text of a time in AMDA mode.
                    Dimension lastDim = null;
                    // The CHAR test comes before the typeVar test, so the last branch is reached
                    // only by a time parameter in AMDA mode, which shares the single TimeLength
                    // dimension.
                    if (paramInfo.valueType == CDPPValueTypeEnum.CHAR) {
                        // On crée un tableau de caractères en prenant
                        // en compte la longueur de la chaîne de caractères
                        numDim++;
                        lastDim = mNetCDF.addDimension("DimString"+String.valueOf(numDim), paramInfo.stringSize);
                    } else if (paramInfo.valueType == CDPPValueTypeEnum.INT_64) {
                        numDim++;
                        // A 64-bit value needs a trailing dimension of length 2 for its two 32-bit
                        // words, matching the shape convertData allocates.
                        lastDim = mNetCDF.addDimension("Dim"+String.valueOf(numDim), 2);
                    } else if (typeVar == DataType.CHAR) {
                        lastDim = mTimeLength;
                    }
                    if (lastDim != null) {
                        // The extra dimension is appended last. Example: a one-element fixed CHAR
                        // parameter with stringSize 8 is declared on (record, DimString1=8).
                        dimSizes = Arrays.copyOf(dimSizes, dimSizes.length + 1);
                        dimSizes[dimSizes.length - 1] = lastDim;
                    }
                    
		             // In AMDA mode the parameter at offset 0 is not declared under its own name:
		             // it becomes StartTime and StopTime on (TimeLength) and Time on (record,
		             // TimeLength), added in that order, so it occupies the first three positions
		             // that convertData skips when writing.
		             if (mAmda == true && paramInfo.getOffset() == 0) {
			             dimSizes = new Dimension[1];
			             
			             dimSizes[0] = mTimeLength;
			             mNetCDF.addVariable("StartTime", typeVar, dimSizes);
			             mNetCDF.addVariable("StopTime", typeVar, dimSizes);
			             
			             dimSizes = new Dimension[2];
			             dimSizes[0] = mRecordDim;
			             dimSizes[1] = mTimeLength;
			             mNetCDF.addVariable("Time", typeVar, dimSizes);
                     } else {
			             // Variable names go through fixChar, so "B.x" is declared as "B_x";
			             // createAttribute and convertData find the variable by that fixed name or
			             // by its position.
			             mNetCDF.addVariable(fixChar(name), typeVar, dimSizes);
		             }

                    // Logs the name before fixChar is applied.
                    if (LOGGER.isDebugEnabled()) {
                    	LOGGER.debug("Variable '"+name+"' created.");
                    }
                    
                    // On récupère le noeud de méta-données du paramètre
                    
                    Node pNode = mdm.getElement("PARAMETER_ID", paramInfo.getId());
                    
                    // On crée les attributs de la variable à partir de ce noeud
                    
                    createAttribute(paramInfo.getOffset(), name, pNode.getParentNode());
                }
            }
        }
    }

    /**
     * Reads every record once, from the first to the last, and collects each selected parameter's
     * values into one array per parameter, indexed by record. Each array is allocated on the first
     * record with its shape taken from the record count and the parameter's maximum sizes, and
     * every array is written to the output only after the last record, so all data is held in
     * memory during the loop. Arrays are matched to variables by position in the output's variable
     * list.
     */
    private void convertData(ArrayList<String> selectParameters) throws Exception
    {
        CDPPParamInfo paramInfo = null;
        CDPPRecord    recordCDPP  = null;

        int       indRecord = 0;
        int       indParam  = 0;
        // Slot numbers are positions among the selected parameters within a record, not variable
        // indexes; unselected parameters take no slot.
        Array   []valParamArray  = new Array[mdm.getParamInfoNbRealParams()];
        Array     value           = null;

        // Le tableau 'valParamArray' stocke la valeur
        // de chaque paramètre des records
        
        int nbRecords = mDataSet.getNbRecords();
        // Progress goes to the separate logger, so it can be enabled without the rest of the info
        // output.
        if (PROGRESSIVE_LOGGER.isInfoEnabled()) {
        	PROGRESSIVE_LOGGER.info("IN PROGRESS : ");
        }
        
        // recordCDPP va contenir toutes les informations sur chaque record
        
        recordCDPP = mDataSet.getRecord(1);
        
        // The loop ends when getNextRecord returns null; every array has nbRecords rows, so
        // indRecord must stay below the record count reported by the data set.
        while (recordCDPP != null){
        	// Prints a dot for records 0, 1000, 2000 and so on.
        	if (PROGRESSIVE_LOGGER.isInfoEnabled() && (indRecord % 1000) == 0) {
        		PROGRESSIVE_LOGGER.info(".");
        	}
        	
            // Reset for each record, so the k-th selected parameter of every record lands in the
            // same slot.
            indParam = 0;
            
            if (LOGGER.isTraceEnabled()) {
            	LOGGER.trace(recordCDPP.toString());
            }
            
            for (CDPPParam paramCDPP : recordCDPP.getParameters()){
                paramInfo  = paramCDPP.getParamInfo();
                
                // A skipped parameter does not advance indParam, which keeps the slots of selected
                // parameters contiguous.
                if (selectParameters != null && !selectParameters.contains(paramInfo.getId().toUpperCase())) {
                	continue;
                }
                
                // The slot is still null on the first record until the matching branch below
                // allocates it; allocation happens only when indRecord is 0.
                value   = valParamArray[indParam];

                // Same scalar test as in createParameters: a fixed parameter with one element
                // fills a one-dimensional array with one cell per record, or a two-dimensional one
                // for strings and 64-bit values.
                if (paramInfo.isFixed() && paramInfo.getNbElements() == 1) {
                    // Contenu une dimension fixe
                    switch (paramInfo.valueType) 
                    {
                        case CHAR        :
                            // Only the first value of the parameter is taken; it must be a String.
                            String maString = (String) paramCDPP.getValue(0);

                            if (indRecord == 0) { 
                                // The row width is the declared stringSize, as in createParameters.
                                valParamArray[indParam] = new ArrayChar.D2(nbRecords, paramInfo.stringSize);
                                value                  = valParamArray[indParam];
                            }
                            
                            ((ArrayChar.D2) value).setString(indRecord, maString);
                            break;
                        case DOUBLE      :
                            if (indRecord == 0) {
                                // The cast below requires the value to be a Double; another type
                                // stops the conversion with a ClassCastException.
                                valParamArray[indParam] = new ArrayDouble.D1(nbRecords);
                                value                  = valParamArray[indParam];
                            }
                            
                            ((ArrayDouble.D1) value).set(indRecord, (Double) paramCDPP.getValue(0));
                            break;
                        case FLOAT       :
                            if (indRecord == 0) {
                                valParamArray[indParam] = new ArrayFloat.D1(nbRecords);
                                value                  = valParamArray[indParam];
                            }
    
                            ((ArrayFloat.D1) value).set(indRecord, (Float) paramCDPP.getValue(0));
                            break;
                        case INT_8       :
                            if (indRecord == 0)	{ 
                                // Byte, Short and Integer values feed the BYTE, SHORT and INT
                                // variables declared in createParameters.
                                valParamArray[indParam] = new ArrayByte.D1(nbRecords);
                                value                  = valParamArray[indParam];
                            }
                            
                            ((ArrayByte.D1) value).set(indRecord, (Byte) paramCDPP.getValue(0));
                            break;
                        case INT_16      :
                            if (indRecord == 0)	{
                                valParamArray[indParam] = new ArrayShort.D1(nbRecords);
                                value                  = valParamArray[indParam];
                            }
                            
                            ((ArrayShort.D1) value).set(indRecord, (Short) paramCDPP.getValue(0));
                            break;
                        case INT_32      :
                            if (indRecord == 0)	{ 
                                valParamArray[indParam] = new ArrayInt.D1(nbRecords);
                                value                  = valParamArray[indParam];
                            }
                            
                            ((ArrayInt.D1) value).set(indRecord, (Integer) paramCDPP.getValue(0));
                            break;
                        case INT_64      :
                            if (indRecord == 0)	{
                                // Two columns per record, matching the trailing dimension of
                                // length 2 declared in createParameters.
                                valParamArray[indParam] = new ArrayInt.D2(nbRecords, 2);
                                value                  = valParamArray[indParam];
                            }
                            
                            // The unsigned shift keeps the upper 32 bits and the plain cast keeps
                            // the lower 32. Example: 4294967298 (2^32 + 2) is stored as 1 then 2;
                            // -1 is stored as -1 and -1.
                            long value64 = (Long) paramCDPP.getValue(0);
                            ((ArrayInt.D2) value).set(indRecord, 0, (int) (value64 >>> 32));
                            ((ArrayInt.D2) value).set(indRecord, 1, (int) value64);
                            break;
                        case JULIAN_TIME :
                        case ISO_TIME    :
                            // AMDA mode stores each time as a 17-character row matching
                            // TimeLength; otherwise as one double per record.
                            if (indRecord == 0)	{
                            	if (mAmda) {
                            		valParamArray[indParam] = new ArrayChar.D2(nbRecords, 17);
                            	} else {
                            		valParamArray[indParam] = new ArrayDouble.D1(nbRecords);
                            	}
                                value = valParamArray[indParam];
                            }
                            
                            // The value must be a CDPPStandardDate; toDD gives the AMDA text and
                            // CDPPDateConverter.toUnix the double.
                            CDPPStandardDate dateCDPP = (CDPPStandardDate) paramCDPP.getValue(0);
                            
                            if (mAmda) {
                            	((ArrayChar.D2) value).setString(indRecord, dateCDPP.toDD());
                            } else {
                            	((ArrayDouble.D1) value).set(indRecord, CDPPDateConverter.toUnix(dateCDPP));
                            }
                            
                            // The ISO form is only traced, never written.
                            if (LOGGER.isTraceEnabled()) {
                            	LOGGER.trace(dateCDPP.toIso());
                            }
                            break;
                        default :
                            // Unreachable for types accepted by createParameters, which rejects
                            // the same ones first.
                            throw new CDPPConverterException("error.CDPPConverter.IncompatibleType", paramInfo.valueType);
                    }
                }
                else { // Contenu de plusieurs dimensions
                    // Values of multi-dimensional parameters are delivered flat, in row-major
                    // order with the last dimension fastest, and are placed at [record, i1, ...,
                    // in].
                    switch (paramInfo.valueType) 
                    {
                        // Strings and 64-bit values take one more dimension than their values.
                        case CHAR        :
                        // Strings and 64-bit values need one more dimension than their values, so
                        // they share one generic allocation. Example: an INT_64 parameter with
                        // maximum sizes [3] and 10 records gets shape [10, 3, 2].
                        case INT_64      :
                            if (indRecord == 0) {
                                int[] shape = new int[paramInfo.getMaxSizes().size() + 2];
                                shape[0] = nbRecords;
                                for (int indDim = 0; indDim < shape.length - 2; indDim++) {
                                    shape[indDim + 1] = paramInfo.getMaxSizes(indDim);
                                }
                                boolean isChar = paramInfo.valueType == CDPPValueTypeEnum.CHAR;
                                shape[shape.length - 1] = isChar ? paramInfo.stringSize : 2;
                                valParamArray[indParam] = Array.factory(isChar ? DataType.CHAR : DataType.INT, shape);
                                value = valParamArray[indParam];
                            }
                            // setCells locates each value from this record's own sizes and writes
                            // either the string or the two words.
                            setCells(value, indRecord, paramCDPP);
                            break;
                        case DOUBLE      :
                        	// The rank comes from this record's parameter, while the shape comes
                        	// from the maximum sizes, so a record with fewer values fills only the
                        	// leading cells and the rest keep zero. Example: maximum size 5 and
                        	// record size 3 leave cells 3 and 4 at 0.0.
                        	int nbDims = paramCDPP.getNbDims();
                        	
                            if (indRecord == 0) { 
                                // Le nombre de dimensions détermine l'extension
                                // du tableau de valeurs
                                // (une dimension de plus pour les records)
                                switch (nbDims) {
                                    case 1:
                                        valParamArray[indParam] = new ArrayDouble.D2(nbRecords, paramInfo.getMaxSizes(0));
                                        break;
                                    case 2:
                                        valParamArray[indParam] = new ArrayDouble.D3(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1));
                                        break;
                                    case 3:
                                        valParamArray[indParam] = new ArrayDouble.D4(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2));
                                        break;
                                    case 4:
                                        valParamArray[indParam] = new ArrayDouble.D5(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2), paramInfo.getMaxSizes(3));
                                        break;
                                    case 5:
                                        valParamArray[indParam] = new ArrayDouble.D6(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2), paramInfo.getMaxSizes(3), paramInfo.getMaxSizes(4));
                                        break;
                                    case 6:
                                        valParamArray[indParam] = new ArrayDouble.D7(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2), paramInfo.getMaxSizes(3), paramInfo.getMaxSizes(4), paramInfo.getMaxSizes(5));
                                        break;
                                    default:
                                        break;
                                }
    
                                value = valParamArray[indParam];
                            }
                            
                            // indice walks the flat values while the nested loops walk the
                            // coordinates. Example: sizes 2 by 3 map indices 0, 1, 2 to (0,0),
                            // (0,1), (0,2) and index 3 to (1,0).
                            switch (nbDims) {
                                case 1:
                                	int indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        ((ArrayDouble.D2) value).set(indRecord, dim1, (Double) paramCDPP.getValue(indice));
                                        indice++;
                                    }
                                    break;
                                case 2:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            ((ArrayDouble.D3) value).set(indRecord, dim1, dim2, (Double) paramCDPP.getValue(indice));
                                            indice++;
                                        }
                                    }
                                    break;
                                case 3:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                ((ArrayDouble.D4) value).set(indRecord, dim1, dim2, dim3, (Double) paramCDPP.getValue(indice));
                                                indice++;
                                            }
                                        }
                                    }
                                    break;
                                case 4:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                for (int dim4 = 0; dim4 < paramCDPP.getSize(3); dim4++){
                                                    ((ArrayDouble.D5) value).set(indRecord, dim1, dim2, dim3, dim4, (Double) paramCDPP.getValue(indice));
                                                    indice++;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 5:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                for (int dim4 = 0; dim4 < paramCDPP.getSize(3); dim4++){
                                                    for (int dim5 = 0; dim5 < paramCDPP.getSize(4); dim5++){
                                                        ((ArrayDouble.D6) value).set(indRecord, dim1, dim2, dim3, dim4, dim5, (Double) paramCDPP.getValue(indice));
                                                        indice++;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 6:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                for (int dim4 = 0; dim4 < paramCDPP.getSize(3); dim4++){
                                                    for (int dim5 = 0; dim5 < paramCDPP.getSize(4); dim5++){
                                                        for (int dim6 = 0; dim6 < paramCDPP.getSize(5); dim6++){
                                                            ((ArrayDouble.D7) value).set(indRecord, dim1, dim2, dim3, dim4, dim5, dim6, (Double) paramCDPP.getValue(indice));
                                                            indice++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                default:
                                	break;
                            }
                            break;
                        // Same layout as the DOUBLE branch; each value must be a Float.
                        case FLOAT       : 
                        	nbDims = paramCDPP.getNbDims();
                            
                            if (indRecord == 0) { 
                                // Le nombre de dimensions détermine l'extension
                                // du tableau de valeurs
                                // (une dimension de plus pour les records)
                                switch (nbDims) {
                                    case 1:
                                        valParamArray[indParam] = new ArrayFloat.D2(nbRecords, paramInfo.getMaxSizes(0));
                                        break;
                                    case 2:
                                        valParamArray[indParam] = new ArrayFloat.D3(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1));
                                        break;
                                    case 3:
                                        valParamArray[indParam] = new ArrayFloat.D4(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2));
                                        break;
                                    case 4:
                                        valParamArray[indParam] = new ArrayFloat.D5(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2), paramInfo.getMaxSizes(3));
                                        break;
                                    case 5:
                                        valParamArray[indParam] = new ArrayFloat.D6(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2), paramInfo.getMaxSizes(3), paramInfo.getMaxSizes(4));
                                        break;
                                    case 6:
                                        valParamArray[indParam] = new ArrayFloat.D7(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2), paramInfo.getMaxSizes(3), paramInfo.getMaxSizes(4), paramInfo.getMaxSizes(5));
                                        break;
                                    default:
                                        break;
                                }
    
                                value = valParamArray[indParam];
                            }
                            
                            // The loop bounds come from this record's sizes, which must not exceed
                            // the maximum sizes used for the allocation or the set calls fall
                            // outside the array.
                            switch (nbDims) {
                                case 1:
                                	int indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        ((ArrayFloat.D2) value).set(indRecord, dim1, (Float) paramCDPP.getValue(indice));
                                        indice++;
                                    }
                                    break;
                                case 2:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            ((ArrayFloat.D3) value).set(indRecord, dim1, dim2, (Float) paramCDPP.getValue(indice));
                                            indice++;
                                        }
                                    }
                                    break;
                                case 3:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                ((ArrayFloat.D4) value).set(indRecord, dim1, dim2, dim3, (Float) paramCDPP.getValue(indice));
                                                indice++;
                                            }
                                        }
                                    }
                                    break;
                                case 4:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                for (int dim4 = 0; dim4 < paramCDPP.getSize(3); dim4++){
                                                    ((ArrayFloat.D5) value).set(indRecord, dim1, dim2, dim3, dim4, (Float) paramCDPP.getValue(indice));
                                                    indice++;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 5:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                for (int dim4 = 0; dim4 < paramCDPP.getSize(3); dim4++){
                                                    for (int dim5 = 0; dim5 < paramCDPP.getSize(4); dim5++){
                                                        ((ArrayFloat.D6) value).set(indRecord, dim1, dim2, dim3, dim4, dim5, (Float) paramCDPP.getValue(indice));
                                                        indice++;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 6:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                for (int dim4 = 0; dim4 < paramCDPP.getSize(3); dim4++){
                                                    for (int dim5 = 0; dim5 < paramCDPP.getSize(4); dim5++){
                                                        for (int dim6 = 0; dim6 < paramCDPP.getSize(5); dim6++){
                                                            ((ArrayFloat.D7) value).set(indRecord, dim1, dim2, dim3, dim4, dim5, dim6, (Float) paramCDPP.getValue(indice));
                                                            indice++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                default:
                                	break;
                            }
                            break;
                        // Same layout as the DOUBLE branch; each value must be a Byte, matching
                        // the BYTE variable.
                        case INT_8       :
                        	nbDims = paramCDPP.getNbDims();
                            
                            if (indRecord == 0)	{
                                // Le nombre de dimensions détermine l'extension
                                // du tableau de valeurs
                                // (une dimension de plus pour les records)
                                switch (nbDims) {
                                    case 1:
                                        valParamArray[indParam] = new ArrayByte.D2(nbRecords, paramInfo.getMaxSizes(0));
                                        break;
                                    case 2:
                                        valParamArray[indParam] = new ArrayByte.D3(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1));
                                        break;
                                    case 3:
                                        valParamArray[indParam] = new ArrayByte.D4(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2));
                                        break;
                                    case 4:
                                        valParamArray[indParam] = new ArrayByte.D5(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2), paramInfo.getMaxSizes(3));
                                        break;
                                    case 5:
                                        valParamArray[indParam] = new ArrayByte.D6(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2), paramInfo.getMaxSizes(3), paramInfo.getMaxSizes(4));
                                        break;
                                    case 6:
                                        valParamArray[indParam] = new ArrayByte.D7(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2), paramInfo.getMaxSizes(3), paramInfo.getMaxSizes(4), paramInfo.getMaxSizes(5));
                                        break;
                                    default:
                                        break;
                                }
    
                                value = valParamArray[indParam];
                            }
                            
                            switch (nbDims) {
                                case 1:
                                	int indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        ((ArrayByte.D2) value).set(indRecord, dim1, (Byte) paramCDPP.getValue(indice));
                                        indice++;
                                    }
                                    break;
                                case 2:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            ((ArrayByte.D3) value).set(indRecord, dim1, dim2, (Byte) paramCDPP.getValue(indice));
                                            indice++;
                                        }
                                    }
                                    break;
                                case 3:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                ((ArrayByte.D4) value).set(indRecord, dim1, dim2, dim3, (Byte) paramCDPP.getValue(indice));
                                                indice++;
                                            }
                                        }
                                    }
                                    break;
                                case 4:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                for (int dim4 = 0; dim4 < paramCDPP.getSize(3); dim4++){
                                                    ((ArrayByte.D5) value).set(indRecord, dim1, dim2, dim3, dim4, (Byte) paramCDPP.getValue(indice));
                                                    indice++;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 5:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                for (int dim4 = 0; dim4 < paramCDPP.getSize(3); dim4++){
                                                    for (int dim5 = 0; dim5 < paramCDPP.getSize(4); dim5++){
                                                        ((ArrayByte.D6) value).set(indRecord, dim1, dim2, dim3, dim4, dim5, (Byte) paramCDPP.getValue(indice));
                                                        indice++;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 6:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                for (int dim4 = 0; dim4 < paramCDPP.getSize(3); dim4++){
                                                    for (int dim5 = 0; dim5 < paramCDPP.getSize(4); dim5++){
                                                        for (int dim6 = 0; dim6 < paramCDPP.getSize(5); dim6++){
                                                            ((ArrayByte.D7) value).set(indRecord, dim1, dim2, dim3, dim4, dim5, dim6, (Byte) paramCDPP.getValue(indice));
                                                            indice++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                default:
                                	break;
                            }
                            break;
                        // Same layout as the DOUBLE branch; each value must be a Short, matching
                        // the SHORT variable.
                        case INT_16      :
                        	nbDims = paramCDPP.getNbDims();
                            
                            if (indRecord == 0)	{
                                // Le nombre de dimensions détermine l'extension
                                // du tableau de valeurs
                                // (une dimension de plus pour les records)
                                switch (nbDims) {
                                    case 1:
                                        valParamArray[indParam] = new ArrayShort.D2(nbRecords, paramInfo.getMaxSizes(0));
                                        break;
                                    case 2:
                                        valParamArray[indParam] = new ArrayShort.D3(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1));
                                        break;
                                    case 3:
                                        valParamArray[indParam] = new ArrayShort.D4(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2));
                                        break;
                                    case 4:
                                        valParamArray[indParam] = new ArrayShort.D5(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2), paramInfo.getMaxSizes(3));
                                        break;
                                    case 5:
                                        valParamArray[indParam] = new ArrayShort.D6(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2), paramInfo.getMaxSizes(3), paramInfo.getMaxSizes(4));
                                        break;
                                    case 6:
                                        valParamArray[indParam] = new ArrayShort.D7(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2), paramInfo.getMaxSizes(3), paramInfo.getMaxSizes(4), paramInfo.getMaxSizes(5));
                                        break;
                                    default:
                                        break;
                                }
    
                                value = valParamArray[indParam];
                            }
                            
                            switch (nbDims) {
                                case 1:
                                	int indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        ((ArrayShort.D2) value).set(indRecord, dim1, (Short) paramCDPP.getValue(indice));
                                        indice++;
                                    }
                                    break;
                                case 2:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            ((ArrayShort.D3) value).set(indRecord, dim1, dim2, (Short) paramCDPP.getValue(indice));
                                            indice++;
                                        }
                                    }
                                    break;
                                case 3:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                ((ArrayShort.D4) value).set(indRecord, dim1, dim2, dim3, (Short) paramCDPP.getValue(indice));
                                                indice++;
                                            }
                                        }
                                    }
                                    break;
                                case 4:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                for (int dim4 = 0; dim4 < paramCDPP.getSize(3); dim4++){
                                                    ((ArrayShort.D5) value).set(indRecord, dim1, dim2, dim3, dim4, (Short) paramCDPP.getValue(indice));
                                                    indice++;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 5:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                for (int dim4 = 0; dim4 < paramCDPP.getSize(3); dim4++){
                                                    for (int dim5 = 0; dim5 < paramCDPP.getSize(4); dim5++){
                                                        ((ArrayShort.D6) value).set(indRecord, dim1, dim2, dim3, dim4, dim5, (Short) paramCDPP.getValue(indice));
                                                        indice++;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 6:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                for (int dim4 = 0; dim4 < paramCDPP.getSize(3); dim4++){
                                                    for (int dim5 = 0; dim5 < paramCDPP.getSize(4); dim5++){
                                                        for (int dim6 = 0; dim6 < paramCDPP.getSize(5); dim6++){
                                                            ((ArrayShort.D7) value).set(indRecord, dim1, dim2, dim3, dim4, dim5, dim6, (Short) paramCDPP.getValue(indice));
                                                            indice++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                default:
                                	break;
                            }
                            break;
                        // Same layout as the DOUBLE branch; each value must be an Integer,
                        // matching the INT variable.
                        case INT_32      :
                        	nbDims = paramCDPP.getNbDims();
                            
                            if (indRecord == 0)	{
                                // Le nombre de dimensions détermine l'extension
                                // du tableau de valeurs
                                // (une dimension de plus pour les records)
                                switch (nbDims) {
                                    case 1:
                                        valParamArray[indParam] = new ArrayInt.D2(nbRecords, paramInfo.getMaxSizes(0));
                                        break;
                                    case 2:
                                        valParamArray[indParam] = new ArrayInt.D3(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1));
                                        break;
                                    case 3:
                                        valParamArray[indParam] = new ArrayInt.D4(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2));
                                        break;
                                    case 4:
                                        valParamArray[indParam] = new ArrayInt.D5(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2), paramInfo.getMaxSizes(3));
                                        break;
                                    case 5:
                                        valParamArray[indParam] = new ArrayInt.D6(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2), paramInfo.getMaxSizes(3), paramInfo.getMaxSizes(4));
                                        break;
                                    case 6:
                                        valParamArray[indParam] = new ArrayInt.D7(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2), paramInfo.getMaxSizes(3), paramInfo.getMaxSizes(4), paramInfo.getMaxSizes(5));
                                        break;
                                    default:
                                        break;
                                }
    
                                value = valParamArray[indParam];
                            }
                            
                            switch (nbDims) {
                                case 1:
                                	int indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        ((ArrayInt.D2) value).set(indRecord, dim1, (Integer) paramCDPP.getValue(indice));
                                        indice++;
                                    }
                                    break;
                                case 2:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            ((ArrayInt.D3) value).set(indRecord, dim1, dim2, (Integer) paramCDPP.getValue(indice));
                                            indice++;
                                        }
                                    }
                                    break;
                                case 3:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                ((ArrayInt.D4) value).set(indRecord, dim1, dim2, dim3, (Integer) paramCDPP.getValue(indice));
                                                indice++;
                                            }
                                        }
                                    }
                                    break;
                                case 4:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                for (int dim4 = 0; dim4 < paramCDPP.getSize(3); dim4++){
                                                    ((ArrayInt.D5) value).set(indRecord, dim1, dim2, dim3, dim4, (Integer) paramCDPP.getValue(indice));
                                                    indice++;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 5:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                for (int dim4 = 0; dim4 < paramCDPP.getSize(3); dim4++){
                                                    for (int dim5 = 0; dim5 < paramCDPP.getSize(4); dim5++){
                                                        ((ArrayInt.D6) value).set(indRecord, dim1, dim2, dim3, dim4, dim5, (Integer) paramCDPP.getValue(indice));
                                                        indice++;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 6:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                for (int dim4 = 0; dim4 < paramCDPP.getSize(3); dim4++){
                                                    for (int dim5 = 0; dim5 < paramCDPP.getSize(4); dim5++){
                                                        for (int dim6 = 0; dim6 < paramCDPP.getSize(5); dim6++){
                                                            ((ArrayInt.D7) value).set(indRecord, dim1, dim2, dim3, dim4, dim5, dim6, (Integer) paramCDPP.getValue(indice));
                                                            indice++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                default:
                                	break;
                            }
                            break;
                        case JULIAN_TIME :
                        case ISO_TIME    :
                        	// Only one-element times have a text form; a multi-dimensional time in
                        	// AMDA mode stops the conversion here, after the file was switched to
                        	// write mode, and the constructor's finally block then closes it.
                        	if (mAmda) {
                        		throw new CDPPConverterException("error.CDPPConverter.IncompatibleType", paramInfo.valueType);
                        	}
                        	
                        	// Outside AMDA mode times are stored as doubles in the same shapes as
                        	// the DOUBLE branch.
                        	nbDims = paramCDPP.getNbDims();
                            
                            if (indRecord == 0)	{
                                // Le nombre de dimensions détermine l'extension
                                // du tableau de valeurs
                                // (une dimension de plus pour les records)
                                switch (nbDims) {
                                    case 1:
                                        valParamArray[indParam] = new ArrayDouble.D2(nbRecords, paramInfo.getMaxSizes(0));
                                        break;
                                    case 2:
                                        valParamArray[indParam] = new ArrayDouble.D3(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1));
                                        break;
                                    case 3:
                                        valParamArray[indParam] = new ArrayDouble.D4(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2));
                                        break;
                                    case 4:
                                        valParamArray[indParam] = new ArrayDouble.D5(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2), paramInfo.getMaxSizes(3));
                                        break;
                                    case 5:
                                        valParamArray[indParam] = new ArrayDouble.D6(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2), paramInfo.getMaxSizes(3), paramInfo.getMaxSizes(4));
                                        break;
                                    case 6:
                                        valParamArray[indParam] = new ArrayDouble.D7(nbRecords, paramInfo.getMaxSizes(0), paramInfo.getMaxSizes(1), paramInfo.getMaxSizes(2), paramInfo.getMaxSizes(3), paramInfo.getMaxSizes(4), paramInfo.getMaxSizes(5));
                                        break;
                                    default:
                                        break;
                                }
    
                                value = valParamArray[indParam];
                            }
                            
                            switch (nbDims) {
                                case 1:
                                	int indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                    	// Each date goes through the same toUnix conversion as a
                                    	// one-element time.
                                    	CDPPStandardDate dateCDPP = (CDPPStandardDate) paramCDPP.getValue(indice);
                                        ((ArrayDouble.D2) value).set(indRecord, dim1, CDPPDateConverter.toUnix(dateCDPP));
                                        indice++;
                                    }
                                    break;
                                case 2:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                        	CDPPStandardDate dateCDPP = (CDPPStandardDate) paramCDPP.getValue(indice);
                                            ((ArrayDouble.D3) value).set(indRecord, dim1, dim2, CDPPDateConverter.toUnix(dateCDPP));
                                            indice++;
                                        }
                                    }
                                    break;
                                case 3:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                            	CDPPStandardDate dateCDPP = (CDPPStandardDate) paramCDPP.getValue(indice);
                                                ((ArrayDouble.D4) value).set(indRecord, dim1, dim2, dim3, CDPPDateConverter.toUnix(dateCDPP));
                                                indice++;
                                            }
                                        }
                                    }
                                    break;
                                case 4:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                for (int dim4 = 0; dim4 < paramCDPP.getSize(3); dim4++){
                                                	CDPPStandardDate dateCDPP = (CDPPStandardDate) paramCDPP.getValue(indice);
                                                    ((ArrayDouble.D5) value).set(indRecord, dim1, dim2, dim3, dim4, CDPPDateConverter.toUnix(dateCDPP));
                                                    indice++;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 5:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                for (int dim4 = 0; dim4 < paramCDPP.getSize(3); dim4++){
                                                    for (int dim5 = 0; dim5 < paramCDPP.getSize(4); dim5++){
                                                    	CDPPStandardDate dateCDPP = (CDPPStandardDate) paramCDPP.getValue(indice);
                                                        ((ArrayDouble.D6) value).set(indRecord, dim1, dim2, dim3, dim4, dim5, CDPPDateConverter.toUnix(dateCDPP));
                                                        indice++;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 6:
                                	indice = 0;
                                    for (int dim1 = 0; dim1 < paramCDPP.getSize(0); dim1++){
                                        for (int dim2 = 0; dim2 < paramCDPP.getSize(1); dim2++){
                                            for (int dim3 = 0; dim3 < paramCDPP.getSize(2); dim3++){
                                                for (int dim4 = 0; dim4 < paramCDPP.getSize(3); dim4++){
                                                    for (int dim5 = 0; dim5 < paramCDPP.getSize(4); dim5++){
                                                        for (int dim6 = 0; dim6 < paramCDPP.getSize(5); dim6++){
                                                        	CDPPStandardDate dateCDPP = (CDPPStandardDate) paramCDPP.getValue(indice);
                                                            ((ArrayDouble.D7) value).set(indRecord, dim1, dim2, dim3, dim4, dim5, dim6, CDPPDateConverter.toUnix(dateCDPP));
                                                            indice++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                default:
                                	break;
                            }
                            break;
                        default :
                            throw new CDPPConverterException("error.CDPPConverter.IncompatibleType", paramInfo.valueType);
                    }
                }

                // Advanced only after a selected parameter has been stored.
                indParam++;
            }

            // indRecord ends as the number of records read and is logged at the end.
            recordCDPP = mDataSet.getNextRecord();
            indRecord++;
        }

        // Closes the line of progress dots.
        if (PROGRESSIVE_LOGGER.isInfoEnabled()) {
        	PROGRESSIVE_LOGGER.info("\n");
        }

        // On remplit le fichier NetCDF avec les données associées à chaque
        // paramètre du tableau 'valParamArray'
        
        // In AMDA mode Time, StartTime and StopTime exist only when the parameter at offset 0 is
        // converted; its values are then in slot 0.
        boolean amdaTime = mAmda && mNetCDF.findVariable("Time") != null;
        // Slot i goes to variable i in declaration order. With the AMDA time variables present,
        // positions 0 to 2 are StartTime, StopTime and Time, so slot 0 goes to Time and slot i to
        // variable i + 2. Example: parameters T (offset 0), B and N give variables StartTime,
        // StopTime, Time, B, N, and slots 0, 1, 2 go to Time, B and N.
        for (int index = 0; index < valParamArray.length; index++) {
            // A slot stays null when nothing was allocated for it: a dimension count outside
            // 1..6, trailing slots left unused when a selection shortens the list, or a data set
            // with no records. Such variables receive no data.
            if (valParamArray[index] != null) {
                if (amdaTime && index == 0) {
			        mNetCDF.write("Time", valParamArray[index]);
                } else {
                	if (amdaTime) {
			        	mNetCDF.write(mNetCDF.getVariables().get(index +2).getName(), valParamArray[index]);
			        } else {
			        	mNetCDF.write(mNetCDF.getVariables().get(index).getName(), valParamArray[index]);
			        }
                }
            }
        }
        
        // StartTime takes the first record's time and StopTime the last one's; an empty data set
        // allocates no slot 0, so both stay unwritten.
        if (amdaTime && valParamArray[0] != null) {
        	ArrayChar timeParam = (ArrayChar) valParamArray[0];
        	// One 17-character buffer is reused: StartTime is written before the buffer is
        	// overwritten for StopTime.
        	ArrayChar.D1 timeBorne = new ArrayChar.D1(17);
        	
        	timeBorne.setString(timeParam.getString(0));
        	mNetCDF.write("StartTime", timeBorne);
        	timeBorne.setString(timeParam.getString(nbRecords -1));
        	mNetCDF.write("StopTime", timeBorne);
        }
        
        // Reports how many records were read, the selection not taken into account.
        if (LOGGER.isInfoEnabled()) {
        	LOGGER.info("Number of treated records = "+indRecord);
        }
    }

    /**
     * Copies the values of a string or 64-bit parameter into the row of the record, value by value
     * in row-major order (the last dimension fastest): a string fills the last dimension, a 64-bit
     * value its two 32-bit words, most significant first.
     */
    private void setCells(Array array, int indRecord, CDPPParam param)
    {
        // Coordinates use this record's sizes, not the maximum sizes, so a shorter record fills
        // only the leading cells of its row.
        int nbDims = param.getNbDims();
        // Holds the record, one coordinate per value dimension and a last coordinate that stays 0
        // except while the second word of a 64-bit value is written.
        int[] position = new int[nbDims + 2];
        position[0] = indRecord;
        Index index = array.getIndex();
        // Each flat index is split into coordinates from the last dimension backwards. Example:
        // sizes [2, 3] and indice 4 give 4 % 3 = 1, then 1 % 2 = 1, so the position is [record, 1,
        // 1, 0].
        for (int indice = 0; indice < param.getNbElts(); indice++) {
            int rest = indice;
            for (int indDim = nbDims - 1; indDim >= 0; indDim--) {
                position[indDim + 1] = rest % param.getSize(indDim);
                rest /= param.getSize(indDim);
            }
            Object value = param.getValue(indice);
            // A Long fills both words of its cell, then the last coordinate goes back to 0 for the
            // next value.
            if (value instanceof Long) {
                array.setInt(index.set(position), (int) ((Long) value >>> 32));
                position[nbDims + 1] = 1;
                // The plain cast keeps the lower 32 bits, stored after the upper ones as in the
                // scalar INT_64 case.
                array.setInt(index.set(position), (int) (long) (Long) value);
                position[nbDims + 1] = 0;
            } else {
                ((ArrayChar) array).setString(index.set(position), (String) value);
            }
        }
    }

    /**
     * Replaces each of the characters % \ $ : + - # @ . > < with an underscore, e.g. "B-x.y"
     * becomes "B_x_y"; names that differ only in these characters, such as "a.b" and "a-b", become
     * the same.
     */
    private String fixChar(String chaine)
    {
        return chaine.replaceAll("[%\\\\$:+\\-#@.><]", "_");
    }

    /**
     * Lets a caller turn on AMDA mode before building an instance, with the same effect as the -a
     * option.
     */
    public static void setAmda()
    {
        mAmda = true;
    }
    
    /**
     * True when no child is an element, so an element holding only text, comments or nothing at
     * all counts as a leaf.
     */
    private boolean isTerminal(Node pNode)
    {
        NodeList fils = pNode.getChildNodes();

        for (int i = 0; i < fils.getLength(); i++)
        {
            Node node = fils.item(i);

            if (node instanceof Element)
            {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Converter version reported by the -v option.
     */
    private static final class Version {
		private static final int MAJOR = 1;
		private static final int MINOR = 3;
		private static final int BUILD = 0;
		
		/**
		 * Joins the three parts with dots, giving "1.3.0".
		 */
		private static String getVersion() {
			return MAJOR+"."+MINOR+"."+BUILD;
		}
	}
}
