package application.converter;

import application.converter.exceptions.CDPPConverterException;

import dataSet.CDPPDataSet;
import dataSet.common.CDPPDateConverter;
import dataSet.common.CDPPParam;
import dataSet.common.CDPPRecord;
import dataSet.common.CDPPStandardDate;
import dataSet.enums.CDPPDateTypeEnum;
import dataSet.enums.CDPPValueTypeEnum;
import dataSet.file.CDPPGroupInfo;
import dataSet.file.CDPPParamInfo;

import gsfc.nssdc.cdf.Attribute;
import gsfc.nssdc.cdf.CDF;
import gsfc.nssdc.cdf.CDFConstants;
import gsfc.nssdc.cdf.CDFException;
import gsfc.nssdc.cdf.Entry;
import gsfc.nssdc.cdf.Variable;

import java.io.File;
import java.util.ArrayList;

import metaData.CDPPMetaDataManager;
import metaData.exceptions.read.CDPPMissingMetaDataException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Cette classe fournit une application permettant de convertir un fichier CDPP
 * cf.a ou cf.b vers le format CDF (Common Data Format).<br>
 * Cette dernière prend 3 paramètres obligatoires :
 * <ul>
 * <li>Le fichier XML contenant les métadonnées relative au jeu de données
 * convertit.</li>
 * <li>Le fichier CDPP d'entrée (cf.a ou cf.b).</li>
 * <li>Le fichier CDF de sortie.</li>
 * </ul>
 * En paramètre optionnel, il est possible d'activer les logs de type DEBUG.
 */
public class CDPPtoCDF implements CDFConstants
{
    /**
     * Classe de logger de l'application.
     */
    private static final Logger LOGGER = Logger.getLogger(CDPPtoCDF.class);
    /**
     * Classe de logger permettant d'indiquer la progression de la conversion.
     */
    private static final Logger PROGRESSIVE_LOGGER = Logger.getLogger("progressiveAppender");
    
    /**
     * Gestionnaire des métadonnées du jeu de données.
     */
    private CDPPMetaDataManager mMetaDataManager = null;
    /**
     * Données du fichier source.
     */
    private CDPPDataSet mDataSet = null;
    /**
     * Ensemble des informations relatives à chaque paramètre de la dataset,
     * telles que fournies par {@link CDPPMetaDataManager#getParamsInfo()}.
     */
    private ArrayList<CDPPParamInfo> mParamsInfo = null;
    /**
     * Élément racine du document de métadonnées.
     */
    private Element mRacine = null;
    /**
     * Fichier de sortie.
     */
    private CDF mCdf = null;
    /**
     * Variables du fichier de sortie, une par paramètre du jeu de données.
     */
    private Variable[] mVariables = null;
    /**
     * Indice de la prochaine variable à initialiser dans la dataset.
     */
    private int mIndiceVar = 0;
    /**
     * Répétition courante du groupe de paramètres parcouru.
     */
    private int mRepeat = 0;
    /**
     * L'application exécutant cette conversion.<br>
     * Cette dernière prend 3 paramètres obligatoires et un optionnel :
     * <ul>
     * <li>Le fichier des métadonnées.</li>
     * <li>Le fichier de données cf.a ou cf.b.</li>
     * <li>Le fichier de sortie.</li>
     * <li>{@code -v} ou {@code --verbose} pour activer les logs de type DEBUG.</li> 
     * </ul>
     * @param args Paramètres de l'application.
     * @throws CDPPConverterException
     */
    public static void main(String[] args) throws CDPPConverterException
    {
        final int nbMandatoryArgs = 3;
        int indMand = 0;
        String[] mandatoryArgs = new String[nbMandatoryArgs];
        
        for (int indArg=0;indArg<args.length;indArg++) {
            // Any argument beginning with "-v" turns on DEBUG, so "-vv" works as well. Every other
            // argument counts as mandatory, even past the third, so an extra argument makes the
            // count check fail.
            if (args[indArg].startsWith("-v") || args[indArg].equals("--verbose")) {
                LOGGER.setLevel(Level.DEBUG);
            } else {
                if (indMand<nbMandatoryArgs) {
                    mandatoryArgs[indMand] = args[indArg];
                }
                indMand++;
            }
        }

        if (indMand != nbMandatoryArgs) {
            CDPPConverterException e = new CDPPConverterException("error.CDPPConverter.ToCDFParameters");
            // With DEBUG on, the exception propagates with its stack trace. Otherwise only its
            // messages are printed.
            if (LOGGER.isDebugEnabled())
                throw e;
            e.printMessages();
            return;
        }
        try {
            new CDPPtoCDF(mandatoryArgs[0],mandatoryArgs[1],mandatoryArgs[2]);
        } catch (CDPPConverterException e) {
            if (LOGGER.isDebugEnabled())
                throw e;
            else
                e.printMessages();
        }
    }

    /**
     * Instance de cette classe.<br>
     * 
     * @param pXMLFile fichier xml.
     * @param pCDPPFile fichier de données cf.a ou cf.b
     * @param pCDFFile fichier de sortie
     * @throws CDPPConverterException
     */
    public CDPPtoCDF(String pXMLFile, String pCDPPFile, String pCDFFile) throws CDPPConverterException
    {
        
        if (pXMLFile==null)
            throw new CDPPConverterException("error.CDPP.XMLFilenameMissing");
        if (pCDPPFile==null)
            throw new CDPPConverterException("error.CDPP.DataFilenameMissing");
        if (pCDFFile==null)
            throw new CDPPConverterException("error.CDPP.OutFilenameMissing");
        
        // Extensions are normalised. "data" and "data.xml" both give "data.xml". The data file is
        // passed to the reader without its .cfa or .cfb suffix, and ".cdf" is added to the output
        // name when absent.
        pXMLFile = pXMLFile.replaceFirst("\\.xml$","")+".xml";
        pCDPPFile = pCDPPFile.replaceFirst("\\.cf[ab]$","");
        pCDFFile = pCDFFile.replaceFirst("\\.cdf$","")+".cdf";
        
        mMetaDataManager = new CDPPMetaDataManager();
        
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Treated files : ");
            LOGGER.info(pXMLFile);
            LOGGER.info(pCDPPFile);
            LOGGER.info(pCDFFile);
        }

        try {
            
            // Lecture des métadonnées du jeu de données.
            mMetaDataManager.readMetaData(pXMLFile);
            mRacine = mMetaDataManager.getDocument().getDocumentElement();
            if (LOGGER.isTraceEnabled())
                LOGGER.trace(mMetaDataManager.trace(mRacine,0));
            
            // Initialisation du lecteur des données 
            mDataSet = new CDPPDataSet(mMetaDataManager);
            mDataSet.openFileReader(pCDPPFile);
            
            // récupération des informations sur les paramètres du jeu de
            // données. Ces informations seront utilisées pour créer les
            // variables dans le fichier de sortie.
            mParamsInfo = mMetaDataManager.getParamsInfo();
            // One slot per parameter of a record, repetitions included. createParameter fills the
            // slots in record order and sizes each variable from the maximum sizes, so
            // computeMaxSizes must run before it.
            int nbVariables = 0;
            for (CDPPGroupInfo groupInfo : mMetaDataManager.getGroupsInfo()) {
                nbVariables += groupInfo.getNbRealParams();
            }
            mVariables = new Variable[nbVariables];
            
         // calcul des tailles maximum de chaque paramètre. 
            mDataSet.computeMaxSizes();
            
            // Création du fichier de sortie, ainsi que des diverses
            // informations sur ce document.
            File cdfFile = new File(pCDFFile);
            // Any previous output file is removed first, so the output is always rebuilt from
            // scratch.
            if (cdfFile.exists())
                cdfFile.delete();
            mCdf = CDF.create(pCDFFile);
            mCdf.selectReadOnlyMode(-1L);
            mCdf.setFormat(SINGLE_FILE);
            // Row-major order is what convertData assumes when it flattens a multi-dimensional
            // value, with the last index varying fastest.
            mCdf.setMajority(ROW_MAJOR);
            mCdf.selectNegtoPosfp0(0L);
            mCdf.selectCDFCacheSize(400L);
            mCdf.selectCompressCacheSize(500L);
            mCdf.selectStageCacheSize(600L);
            
            
            // Ajout des informations spécifiques au jeu de données à l'objet
            // CDF (global attributes).
            // Identifiant du jeu de données
            String dataSetId = (String)mMetaDataManager.getDataSetValue("DATASET_ID");
            // The three identification attributes are mandatory. getDataSetValue throws when one
            // is missing, and the conversion stops.
            Attribute dataSetIdAttr = Attribute.create(mCdf,"DATASET_ID",GLOBAL_SCOPE);
            Entry.create(dataSetIdAttr, 0L, CDF_CHAR, dataSetId);
            // Version du jeu de données, optionnelle
            try {
                String dataSetVersion = (String)mMetaDataManager.getDataSetValue("DATASET_VERSION");
                Attribute dataSetVersionAttr = Attribute.create(mCdf,"DATASET_VERSION",GLOBAL_SCOPE);
                Entry.create(dataSetVersionAttr, 1L, CDF_CHAR, dataSetVersion);
            } catch (CDPPMissingMetaDataException e) {
            }
            // Version des métadonnées
            String metaDataVersion = (String)mMetaDataManager.getDataSetValue("METADATA_VERSION");
            Attribute metaDataVersionAttr = Attribute.create(mCdf,"METADATA_VERSION",GLOBAL_SCOPE);
            Entry.create(metaDataVersionAttr, 3L, CDF_CHAR, metaDataVersion);
            // Type d'encodage du fichier de données
            String encodingType = (String)mMetaDataManager.getDataSetValue("ENCODING_TYPE");
            Attribute encodingTypeAttr = Attribute.create(mCdf,"ENCODING_TYPE",GLOBAL_SCOPE);
            Entry.create(encodingTypeAttr, 2L, CDF_CHAR, encodingType);
            // Résolution temporelle et ses extrema si il y a lieu.
            try {
                // The three time-resolution attributes are optional. Each one is written only when
                // present, as a float, or as text for VARIABLE. A missing one is skipped, while any
                // other error still propagates.
                Object timeResolution = mMetaDataManager.getDataSetValue("TIME_RESOLUTION");  
                Attribute timeResolutionAttr = Attribute.create(mCdf,"TIME_RESOLUTION",GLOBAL_SCOPE);
                Entry.create(timeResolutionAttr, 4L, (timeResolution instanceof Float) ? CDF_FLOAT : CDF_CHAR, timeResolution);
            } catch (CDPPMissingMetaDataException e) {
            } 
            try {
                Object minTimeResolution = mMetaDataManager.getDataSetValue("MIN_TIME_RESOLUTION");  
                Attribute minTimeResolutionAttr = Attribute.create(mCdf,"MIN_TIME_RESOLUTION",GLOBAL_SCOPE);
                Entry.create(minTimeResolutionAttr, 5L, (minTimeResolution instanceof Float) ? CDF_FLOAT : CDF_CHAR, minTimeResolution);
            } catch (CDPPMissingMetaDataException e) {
            } 
            try {
                Object maxTimeResolution = mMetaDataManager.getDataSetValue("MAX_TIME_RESOLUTION");  
                Attribute maxTimeResolutionAttr = Attribute.create(mCdf,"MAX_TIME_RESOLUTION",GLOBAL_SCOPE);
                Entry.create(maxTimeResolutionAttr, 6L, (maxTimeResolution instanceof Float) ? CDF_FLOAT : CDF_CHAR, maxTimeResolution);
            } catch (CDPPMissingMetaDataException e) {
            } 
            
            if (LOGGER.isDebugEnabled())
                LOGGER.trace("Created global attributes.");

            // ajout des variables et des attributs de ces dernières. 
            createParameter(mRacine);
         
            // remplissage des données de chaque variable.
            convertData();
            
            mCdf.save();
        } catch(Exception e) {
            // Every failure, including CDF and metadata errors, is wrapped in
            // CDPPConverterException. The finally block closes the output file and the data reader
            // whether or not the conversion succeeded.
            throw new CDPPConverterException(e);
        } finally {
            try {
                if (mCdf!=null) {
                    mCdf.close();
                    mCdf = null;
                }
                
                if (mParamsInfo!=null) {
                    mParamsInfo.clear();
                    mParamsInfo = null;
                }
                
                if (mDataSet!=null) {
                    mDataSet.closeFile();
                    mDataSet = null;
                }
                
                mMetaDataManager = null;
            } catch (Exception e) {
                throw new CDPPConverterException(e);
            } 
        }
    }

    /**
     * Walks the metadata tree depth-first and creates one CDF variable per PARAM_METADATA element,
     * named after its PARAMETER_ID text, then attaches that element's metadata as attributes. The
     * walk also continues below a PARAM_METADATA element, so a nested one would produce another
     * variable.
     */
    private void createParameter(Node pNode) throws Exception
    {
        CDPPParamInfo paramInfo = null; //informations sur le paramètre du jeu de données
        String name = null; //nom de la métadonnée courante
        String value = null; //valeur de la métadonnée courante
        
        if (pNode==null)
            return;
        if (pNode.getNodeType()!=Node.ELEMENT_NODE)
            return;
        
        name = pNode.getLocalName();
        
        // Création de la variable du paramètre
        if (name!=null && name.compareTo("PARAM_METADATA")==0) {
            Node node = null;
            
            // récupèration de l'identifiant du paramètre.
            NodeList nodes = ((Element)pNode).getElementsByTagName("PARAMETER_ID");
            // Only the first PARAMETER_ID found under the element is used. Its text names the
            // variable and is also the key for getParamInfo.
            node = nodes.item(0);
            name = node.getLocalName();
            value = node.getTextContent();
            
            // Création de la variable : 
            paramInfo = mMetaDataManager.getParamInfo(value);
            
            long typeVar = 0;
            switch (paramInfo.valueType) {
            case CHAR:
                typeVar = CDFConstants.CDF_CHAR;
                break;
            case DOUBLE:
                typeVar = CDFConstants.CDF_DOUBLE;
                break;
            case FLOAT:
                typeVar = CDFConstants.CDF_FLOAT;
                break;
            case INT_8:
                typeVar = CDFConstants.CDF_INT1;
                break;
            case INT_16:
                typeVar = CDFConstants.CDF_INT2;
                break;
            case INT_32:
                typeVar = CDFConstants.CDF_INT4;
                break;
            case INT_64:
                typeVar = CDFConstants.CDF_INT4;
                break;
            case ISO_TIME:
            case JULIAN_TIME:
                // A millisecond date fits in one CDF_EPOCH double. Any other precision uses
                // CDF_EPOCH16, a pair of doubles, which is why convertData builds double[n][2]
                // arrays for such dates.
                if (paramInfo.dateType==CDPPDateTypeEnum.MILLI) {
                    typeVar = CDFConstants.CDF_EPOCH; 
                } else {
                    typeVar = CDFConstants.CDF_EPOCH16;
                }
                break;
            default:
                throw new CDPPConverterException("error.CDPPConverter.IncompatibleType", paramInfo.valueType);
            }
            
            long nbElts = 1;
            long nbDims = 0;
            // Dans le cas des chaines, le nombre d'éléments par valeurs correspond à 
            // la taille des chaines.
            if (typeVar==CDFConstants.CDF_CHAR)
                nbElts = paramInfo.stringSize; 
            // One CDF dimension per entry of the maximum sizes. When there are no entries, the
            // variable is a scalar, except that INT_64 still gets its extra dimension.
            nbDims = paramInfo.getMaxSizes().size();
            
            long[] dimSizes;
            long[] dimVariances;
            // A 64-bit parameter is stored as CDF_INT4 with one extra trailing dimension of size 2
            // that holds the high and low words. A parameter with maximum sizes [5] becomes a
            // [5,2] variable, and a scalar one becomes [2].
            if (paramInfo.valueType==CDPPValueTypeEnum.INT_64) {
                dimSizes = new long[(int)nbDims+1];
                dimVariances = new long[(int)nbDims+1];
            } else {
                dimSizes = new long[(int)nbDims];
                dimVariances = new long[(int)nbDims];
            }
            for (int num=0;num<nbDims;num++) {
                dimSizes[num] = paramInfo.getMaxSizes(num);
                dimVariances[num] = VARY;
            }
            if (paramInfo.valueType==CDPPValueTypeEnum.INT_64) {
                dimSizes[(int)nbDims] = 2;
                dimVariances[(int)nbDims] = VARY;
                nbDims++;
            }
            
            // The repetitions of a group after the first one give variables named <id>_<n>.
            if (mRepeat > 0)
                value = value + "_" + mRepeat;
            // création de la variable dans le fichier de sortie.
            try {
                mVariables[mIndiceVar] = Variable.create(mCdf,value,typeVar,nbElts,nbDims,dimSizes,VARY,dimVariances);
                
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("Variable '"+value+"' created.");
            } catch (CDFException e) {
                // A duplicate PARAMETER_ID fails here, and the message is rebuilt so that it
                // includes the parameter name.
                if (e.getCurrentStatus()==CDFException.VAR_EXISTS)
                    throw new CDFException(CDFException.getStatusMsg(e.getCurrentStatus())+" ("+value+")");
                else
                    throw e;
            }
            
            // ajout des attributs de la variable représentant le paramètre.
            createAttribute(mVariables[mIndiceVar],pNode);
           
            mIndiceVar++;
        } 
        
        // Each repetition of a group walks its parameters again, so the variables follow the
        // order of the values in a record.
        if (name!=null && name.compareTo("PARAMETERS_GROUP")==0) {
            int repeat = Integer.parseInt(((Element)pNode).getElementsByTagName("REPEAT").item(0).getTextContent().trim());
            NodeList nodes = pNode.getChildNodes();
            for (mRepeat=0;mRepeat<repeat;mRepeat++) {
                for (int numNode=0;numNode<nodes.getLength();numNode++) {
                    createParameter(nodes.item(numNode));
                }
            }
            mRepeat = 0;
            return;
        }
        
        // appel récursif de la méthode sur chaque enfant. 
        NodeList nodes = pNode.getChildNodes();
        for (int numNode=0;numNode<nodes.getLength();numNode++) {
            createParameter(nodes.item(numNode));
        }
    }
    
    /**
     * Adds every leaf element found under a PARAM_METADATA element as a text entry of a
     * variable-scope attribute named after that element.
     */
    private void createAttribute(Variable pVariable, Node pNode) throws Exception
    {
        String name = null; //nom de la métadonnée
        String value = null; //valeur de la métadonnée
        
        if (pNode==null)
            return;
        if (pNode.getNodeType()!=Node.ELEMENT_NODE)
            return;
        
        // PARAMETER_ID is already the variable name. An IMPORTED_METADATA element is dropped
        // together with its whole subtree, because the return comes before the recursion.
        name = pNode.getLocalName();
        value = pNode.getTextContent();
        
        // Si la métadonnée est l'identifiant du paramètre, il n'est pas prit en compte.
        if (name!=null && name.compareTo("PARAMETER_ID")==0)
            return;
        // De même si la métadonnée est une importée.
        if (name!=null && name.compareTo("IMPORTED_METADATA")==0)
            return;
        
        // Création de l'attribut le cas échéant
        if (name!=null && value!=null && isTerminal((Element)pNode) && name.compareTo("PARAM_METADATA")!=0) {
            // Variable-scope attributes are shared by all variables. The first parameter carrying
            // a given metadata name creates the attribute, and later parameters only add their own
            // entry. Any lookup error other than NO_SUCH_ATTR propagates.
            Attribute attribute = null;
            try {
                // Si l'attribut existe déjà, inutile d'en créer un nouveau.
                attribute = mCdf.getAttribute(name);
            } catch (CDFException e) {
                if (e.getCurrentStatus()!=CDFException.NO_SUCH_ATTR) 
                    throw e;
                attribute = Attribute.create(mCdf,name,VARIABLE_SCOPE);
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("Attribut '"+name+"' created.");
            }
            // Mise de la valeur de cette métadonnée à la variable associée au
            // paramètre.
            pVariable.putEntry(attribute, CDFConstants.CDF_CHAR, value);
        }
        
        // Non-leaf elements, including the PARAM_METADATA element itself, give no entry, but their
        // children are still visited.
        NodeList nodes = pNode.getChildNodes();
        for (int numNode=0;numNode<nodes.getLength();numNode++) {
            createAttribute(pVariable,nodes.item(numNode));
        }
    }
    
    /**
     * Writes every source record into the variables, one CDF record per source record, filled
     * parameter by parameter.
     */
    private void convertData() throws Exception
    {
        CDPPParamInfo paramInfo = null;
        long indiceRecord = 0;
        int indiceParam = 0;
        Object value = null;
        
        // valeur de sortie pour chaque type. Une seule sera initialisée
        // en fonction du type de la variable.
        String[] valuesStringOut = null;
        float[] valuesFloatOut = null;
        double[] valuesDoubleOut = null;
        byte[] valuesInt8Out = null;
        short[] valuesInt16Out = null;
        int[] valuesInt32Out = null;
        int[][] valuesInt64Out = null;
        double[] valuesTimeOut = null;
        double[][] valuesTime16Out = null;
        
        // Enregistrement des données de chaque paramètre du jeu de données,
        // enregistrement par enregistrement.
        if (PROGRESSIVE_LOGGER.isInfoEnabled()) 
            PROGRESSIVE_LOGGER.info("IN PROGRESS : ");
        // Source records are read starting from index 1, while the CDF record number in
        // indiceRecord starts at 0.
        CDPPRecord recordCDPP = mDataSet.getRecord(1);
        while (recordCDPP!=null) {
            // Prints a progress dot every 1000 records. The check uses the main logger's level,
            // but the dot goes to the progress logger.
            if (LOGGER.isInfoEnabled() && indiceRecord%1000==0)
                PROGRESSIVE_LOGGER.info(".");
            // A record's parameters and mVariables are paired by position; each parameter
            // carries its own information.
            indiceParam = 0;
            if (LOGGER.isTraceEnabled())
                LOGGER.trace(recordCDPP.toString());
            // écriture de chaque paramètre pour l'enregistrement courant.
            for (CDPPParam paramCDPP : recordCDPP.getParameters()) {
                // valeur générique en sortie.
                value = null;
 
                // information relative à la variable.
                paramInfo = paramCDPP.getParamInfo();

                // si le paramètre est compacté (0 ou 1 valeur) et a une seule
                // valeur, l'écriture est directe. 
                if (paramInfo.isFixed() && paramInfo.getNbElements()==1) {
                    // A compacted parameter with a single element is written as a scalar value
                    // rather than as an array.
                    switch (paramInfo.valueType) {
                    case CHAR:
                        value = paramCDPP.getValue(0);
                        break;
                    case DOUBLE:
                        value = paramCDPP.getValue(0);
                        break;
                    case FLOAT:
                        value = paramCDPP.getValue(0);
                        break;
                    case INT_8:
                        value = paramCDPP.getValue(0);
                        break;
                    case INT_16:
                        value = paramCDPP.getValue(0);
                        break;
                    case INT_32:
                        value = paramCDPP.getValue(0);
                        break;
                    case INT_64:
                        // La valeur 64 bits est découpée en deux entiers
                        // signés de 32 bits (poids fort puis poids faible).
                        int values32[] = new int[2];
                        long value64 = (Long)paramCDPP.getValue(0);
                        // The unsigned shift brings the high word down, and each cast to int keeps
                        // only the low 32 bits. For example, -1L gives {-1, -1} and
                        // 0x0000000100000002L gives {1, 2}.
                        values32[0] = (int)(value64>>>32);
                        values32[1] = (int)(value64 & 0xFFFFFFFF);
                        value = values32;
                        break;
                    case ISO_TIME:
                    case JULIAN_TIME:
                        CDPPStandardDate dataCDPP = (CDPPStandardDate)paramCDPP.getValue(0);
                        if (LOGGER.isTraceEnabled())
                            LOGGER.trace(dataCDPP.toIso());
                        if (dataCDPP.getType()==CDPPDateTypeEnum.MILLI) {
                            value = CDPPDateConverter.toCDF(dataCDPP);
                        } else {
                            value = CDPPDateConverter.toCDF(dataCDPP,CDPPDateTypeEnum.PICO);
                        }
                        break;
                    default:
                        throw new CDPPConverterException("error.CDPPConverter.IncompatibleType", paramInfo.valueType);
                    }
                }
                // les paramètres compacté ayant qu'une seule valeur et les
                // paramètres de sortie n'ont pas d'initialisation
                // supplémentaire, les autres paramètres si.
                else {
                    switch (paramInfo.valueType) {
                    case CHAR:
                        // The arrays are allocated again for every record at the maximum element
                        // count. Slots this record does not fill keep Java's default (0, 0.0 or
                        // null) and never carry values from an earlier record.
                        valuesStringOut = new String[paramInfo.getNbMaxElements()];
                        break;
                    case DOUBLE:
                        valuesDoubleOut = new double[paramInfo.getNbMaxElements()];
                        break;
                    case FLOAT:
                        valuesFloatOut = new float[paramInfo.getNbMaxElements()];
                        break;
                    case INT_8:
                        valuesInt8Out = new byte[paramInfo.getNbMaxElements()];
                        break;
                    case INT_16:
                        valuesInt16Out = new short[paramInfo.getNbMaxElements()];
                        break;
                    case INT_32:
                        valuesInt32Out = new int[paramInfo.getNbMaxElements()];
                        break;
                    case INT_64:
                        // Chaque valeur 64 bits est stockée dans un tableau
                        // de deux entiers signés de 32 bits.
                        valuesInt64Out = new int[paramInfo.getNbMaxElements()][2];
                        break;
                    case ISO_TIME:
                    case JULIAN_TIME:
                        if (paramInfo.dateType==CDPPDateTypeEnum.MILLI) {
                            valuesTimeOut = new double[paramInfo.getNbMaxElements()];
                        } else {
                            valuesTime16Out = new double[paramInfo.getNbMaxElements()][2];
                        }
                        break;
                    default:
                        throw new CDPPConverterException("error.CDPPConverter.IncompatibleType", paramInfo.valueType);
                    }
                    // parcours de chaque valeur.
                    int nbDimensions = paramCDPP.getNbDims();
                    // Position within this parameter's current shape in the record, which may be
                    // smaller than the maximum shape. It starts at all zeros for every parameter.
                    int indicesMatrice[] = new int[nbDimensions];
                    int indiceValueIn = 0;
                    int indiceValueOut = 0;
                    for (indiceValueIn=0;indiceValueIn<paramCDPP.getNbElts();indiceValueIn++) {

                        // si le paramètre est composé d'un tableau de valeurs,
                        // alors pour rendre la matrice de dimensions carré,
                        // l'indice de sortie saute les emplacements restants
                        // en fin de chaque dimension (taille maximum moins
                        // taille courante).
                        int sizeDimensionCible = 1;
                        // Before each value is written, this carry step runs. When a dimension's
                        // index has reached that dimension's size in the current record, the index
                        // wraps to 0 and the next outer index advances. The output index then
                        // skips the unused tail of that dimension, multiplied by the product of
                        // the maximum sizes of the inner dimensions. Example with maximum sizes
                        // [3,4] and current sizes [2,3]: values land in output slots 0,1,2 and
                        // then 4,5,6. Slot 3 and the whole third row keep their default value.
                        for (int indiceDimension=nbDimensions-1;
                                indiceDimension>=0 && indicesMatrice[indiceDimension]>=paramCDPP.getSize(indiceDimension);
                                indiceDimension--) {
                            indicesMatrice[indiceDimension] = 0;
                            indicesMatrice[indiceDimension-1]++;
                            indiceValueOut += (paramInfo.getMaxSizes(indiceDimension)-paramCDPP.getSize(indiceDimension))*sizeDimensionCible;
                            sizeDimensionCible *= paramInfo.getMaxSizes(indiceDimension);
                        }
                          
                        switch (paramInfo.valueType) {
                        case CHAR:
                            valuesStringOut[indiceValueOut] = (String)paramCDPP.getValue(indiceValueIn);
                            value = valuesStringOut;
                            break;
                        case DOUBLE:
                            valuesDoubleOut[indiceValueOut] = (Double)paramCDPP.getValue(indiceValueIn);
                            value = valuesDoubleOut;
                            break;
                        case FLOAT:
                            valuesFloatOut[indiceValueOut] = (Float)paramCDPP.getValue(indiceValueIn);
                            value = valuesFloatOut;
                            break;
                        case INT_8:
                            valuesInt8Out[indiceValueOut] = (Byte)paramCDPP.getValue(indiceValueIn);
                            value = valuesInt8Out;
                            break;
                        case INT_16:
                            valuesInt16Out[indiceValueOut] = (Short)paramCDPP.getValue(indiceValueIn);
                            value = valuesInt16Out;
                            break;
                        case INT_32:
                            valuesInt32Out[indiceValueOut] = (Integer)paramCDPP.getValue(indiceValueIn);
                            value = valuesInt32Out;
                            break;
                        case INT_64:
                            // La valeur 64 bits est découpée en deux entiers
                            // signés de 32 bits (poids fort puis poids faible).
                            int int32[] = new int[2];
                            long int64 = (Long)paramCDPP.getValue(indiceValueIn);
                            int32[0] = (int)(int64>>>32);
                            int32[1] = (int)(int64 & 0xFFFFFFFF);
                            valuesInt64Out[indiceValueOut] = int32;
                            value = valuesInt64Out;
                            break;
                        case ISO_TIME:
                        case JULIAN_TIME:
                            CDPPStandardDate dateCDPP = (CDPPStandardDate)paramCDPP.getValue(indiceValueIn);
                            if (dateCDPP.getType()==CDPPDateTypeEnum.MILLI) {
                                valuesTimeOut[indiceValueOut] = CDPPDateConverter.toCDF(dateCDPP); 
                                value = valuesTimeOut;
                            } else {
                                valuesTime16Out[indiceValueOut] = CDPPDateConverter.toCDF(dateCDPP,CDPPDateTypeEnum.PICO);
                                value = valuesTime16Out;
                            }
                            break;
                        default:
                            throw new CDPPConverterException("error.CDPPConverter.IncompatibleType", paramInfo.valueType);
                        }
                   
                        // Only the innermost index advances here. The carry runs at the start of
                        // the next value, so no skip follows the last value and the trailing slots
                        // keep the array's default.
                        indicesMatrice[nbDimensions-1]++;
                        indiceValueOut++;
                    }
                }
                // value stays null when a non-compacted parameter has no element in this record.
                // No putRecord is issued, so this CDF record is left unwritten for that variable.
                if (value!=null) {
                    mVariables[indiceParam].putRecord(indiceRecord, value);
                }
                indiceParam++;
            }
            recordCDPP = mDataSet.getNextRecord();
            indiceRecord++;
        }
        
        if (PROGRESSIVE_LOGGER.isInfoEnabled()) 
            PROGRESSIVE_LOGGER.info("\n");
        if (LOGGER.isInfoEnabled())
            LOGGER.info("Number of treated records = "+indiceRecord);
    }
    
    /**
     * True when the node has no child element. Text, comment and other non-element children do not
     * count.
     */
    private boolean isTerminal(Node pNode)
    {
        NodeList fils = pNode.getChildNodes();
        for (int i=0;i<fils.getLength();i++) {
            Node  node = fils.item(i);
            if (node instanceof Element) {
                return false;
            }
        }
        return true;
    }
    
    
}
