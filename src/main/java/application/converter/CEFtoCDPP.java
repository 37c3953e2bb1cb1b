/*
 * Converts a CEF file into a CDPP dataset: an XML metadata file plus a data file, binary or ASCII
 * according to encodingType. The constructor does the whole job. It reads the header and metadata
 * blocks into global attributes, turns each CEF variable into a CDPP parameter or constant through
 * createParameter or createConstant, and feeds each variable attribute to createAttribute, which
 * keeps partial attribute groups in a ParamAttr. The XML is then saved and read back, an optional
 * pass over the records sizes CHAR parameters and time precisions, and a second pass writes every
 * record. The static encodingType and GlobalAttr fields are shared by every instance, so main sets
 * the encoding before constructing, and metadata blocks are read before variables because
 * ParamAttr copies GlobalAttr when it is created.
 */
package application.converter;

import application.converter.exceptions.CDPPConverterException;

import common.CDPPVersion;
import common.enums.CDPPPatterns;
import common.exceptions.CDPPException;
import common.exceptions.CDPPNotFoundException;

import dataSet.CDPPDataSet;
import dataSet.common.CDPPParam;
import dataSet.common.CDPPRecord;
import dataSet.common.CDPPStandardDate;
import dataSet.enums.CDPPDateTypeEnum;
import dataSet.enums.CDPPFileTypeEnum;
import dataSet.enums.CDPPValueTypeEnum;
import dataSet.file.CDPPParamInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import metaData.CDPPConstantItem;
import metaData.CDPPDimension;
import metaData.CDPPMetaDataManager;
import metaData.CDPPParameter;
import metaData.enums.CDPPCompoundTypeEnum;
import metaData.enums.CDPPCoordinateSystemTypeEnum;
import metaData.enums.CDPPDisplayTypeEnum;
import metaData.enums.CDPPEntityTypeEnum;
import metaData.enums.CDPPFluctuationsTypeEnum;
import metaData.enums.CDPPFrameOriginTypeEnum;
import metaData.enums.CDPPFrameVelocityTypeEnum;
import metaData.enums.CDPPGlobalAttributeTypeEnum;
import metaData.enums.CDPPParameterTypeEnum;
import metaData.enums.CDPPPropertyTypeEnum;
import metaData.enums.CDPPRepresentationTypeEnum;
import metaData.enums.CDPPScaleTypeEnum;
import metaData.enums.CDPPTensorTypeEnum;
import metaData.exceptions.CDPPCertifierInvalidException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import outils.CEF;
import outils.enums.CEFValueTypeEnum;
import outils.enums.CEFVariableAttributeEnum;

/**
 * Cette classe effectue la conversion d'un fichier CEF 
 * vers un dataset CDPP.
 */
public final class CEFtoCDPP {
	
	/** Logger */
	private final static Logger LOGGER = Logger.getLogger(CEFtoCDPP.class);
	/**
	 * Separate logger for progress output: one opening line, one dot per STEP records, then a
	 * newline.
	 */
	private final static Logger PROGRESSIVE_LOGGER = Logger.getLogger("progressiveAppender");
	
	/** Version du converter */
	private static final class Version {
		private static final int MAJOR = 1;
		private static final int MINOR = 2;
		private static final int BUILD = 0;

		/**
		 * Reported by the -v option as MAJOR.MINOR.BUILD, here 1.2.0.
		 */
		static private String getVersion() {
			return MAJOR + "." + MINOR + "." + BUILD;
		}
	}

	/** Type de fichier de données */
	private static CDPPFileTypeEnum encodingType = CDPPFileTypeEnum.BINARY;
	/** Pas d'affichage de la progression */
	private static final int STEP = 1000;
	
	/**
	 * Splits a data record into element values. It is built once the header has given the
	 * end-of-record marker, and both the sizing pass and the writing pass use it, so value
	 * positions must follow the order of the CEF variables and their element counts.
	 */
	private Pattern separator = null;
	
	/** Gestionnaire du CEF */
	private CEF cef = null;
	/** Gestionnaire des meta data CDPP */
	private CDPPMetaDataManager cdpp = null;
	/** DataSet */
	private CDPPDataSet dataset = null;
	/** Liste des paramètres créés - clé = nom du param */
	private HashMap<String, ParamAttr> listParameters = new HashMap<String, ParamAttr>();
	
	/**
	 * Parses the command line, then runs the conversion through the constructor. Options may
	 * appear anywhere, since the constructor only runs after every argument is read, and the first
	 * two non-option arguments are the CEF file and the CDPP output name. With -t (DEBUG) a
	 * failure is rethrown with its stack; otherwise only its messages are printed.
	 */
	public static void main(String[] args) throws CDPPConverterException {
		int nbMandatoryArgs = 2;
		int indMand = 0;
		String[] mandatoryArgs = new String[nbMandatoryArgs];
		ArrayList<String> selectParameters = null;
		
		for (int indArg = 0; indArg < args.length; indArg++) {
			// Help is reported by throwing the syntax error, so the usage text comes from that
			// message and no conversion runs.
			if (args[indArg].startsWith("-h") || args[indArg].equals("--help")) {
				throw new CDPPConverterException("error.CDPPConverterCEFtoCDPP.Syntax");
			} else if (args[indArg].equals("-v") || args[indArg].equals("--version")) {
				LOGGER.info("CEF to CDPP converter version : " + Version.getVersion());
				LOGGER.info("API_CDPP version : " + CDPPVersion.getVersion());
				LOGGER.info("Schema version : " + CDPPVersion.getSchemaVersion());			
			} else if (args[indArg].equals("-t") || args[indArg].equals("--trace")) {
				LOGGER.setLevel(Level.DEBUG);				
			} else if (args[indArg].equals("-a") || args[indArg].equals("--ascii")) {
				encodingType = CDPPFileTypeEnum.ASCII;				
			} else if (args[indArg].equals("-b") || args[indArg].equals("--binary")) {
				encodingType = CDPPFileTypeEnum.BINARY;				
			} else if (args[indArg].equals("-s") || args[indArg].equals("--select")) {
				indArg++;
				// The selection file name must follow -s; a missing argument or one starting with
				// '-' is a syntax error.
				if(indArg >= args.length || args[indArg].startsWith("-")) {
					throw new CDPPConverterException("error.CDPPConverterCEFtoCDPP.Syntax");
				}
				BufferedReader fileReader = null;
				selectParameters  =new ArrayList<String>();
				try {
					fileReader = new BufferedReader(new FileReader(args[indArg]));

					String line;
					// Identifiers may be split by the CDPP separator or by any run of whitespace.
					// Empty pieces, such as those produced by leading blanks, are dropped, and
					// each id is upper-cased so that matching against variable names ignores case.
					Pattern pattern = Pattern.compile(	CDPPPatterns.SEPARATOR+"|(\\s+)");
					while((line = fileReader.readLine()) != null) {
							for(String id : pattern.split(line)) {
								if(id.length() != 0)
									selectParameters.add(id.toUpperCase());
							}
					}
				}catch(IOException e) {
					throw new CDPPConverterException(e, "error.CDPP.OpenFile",args[indArg]);
				}finally{
					try {
						// The reader is closed even when reading failed; a close failure replaces
						// any exception already thrown from the try.
						if(fileReader != null)
							fileReader.close();
					}catch(IOException e) {
						throw new CDPPConverterException(e, "error.CDPP.CloseFile",args[indArg]);
					}
				}
			} else if(indMand < nbMandatoryArgs){
				if (args[indArg].startsWith("-")) {
					throw new CDPPConverterException("error.CDPPConverterCEFtoCDPP.Syntax");
				} else{
					mandatoryArgs[indMand] = args[indArg];
				}
				indMand++;
			} else{
				// Surplus arguments, including unknown options after both files, still raise the
				// count so the check below rejects them: three positional arguments give indMand
				// 3, not 2.
				indMand++;
			}
		}
		
		// Fewer or more than two file arguments end with a syntax error that carries the parameter
		// error as its cause.
		if (indMand != nbMandatoryArgs) {
			throw new CDPPConverterException(new CDPPConverterException("error.CDPPConverter.FromCEFParameters"), "error.CDPPConverterCEFtoCDPP.Syntax");			
		}
		
		try {
			new CEFtoCDPP(mandatoryArgs[0], mandatoryArgs[1], selectParameters);
		}catch (CDPPConverterException e) {
			if (LOGGER.isDebugEnabled()) {
				throw e;
			}
			e.printMessages();
		}
	}
	
	/**
	 * Runs the whole conversion: open the CEF, build the metadata, save and reread the XML, check
	 * it, optionally size CHAR and time parameters in a first pass, write every record, then
	 * certify the XML. When selectParameters is not null it holds upper-cased variable names, and
	 * only those variables plus all constants are converted; null means every variable. Any
	 * exception inside is wrapped in a CDPPConverterException, and the reader, dataset and
	 * metadata manager are closed in every case.
	 */
	public CEFtoCDPP(String fileCEF, String fileCDPP, ArrayList<String> selectParameters) throws CDPPConverterException {
		if (fileCEF == null) {
			throw new CDPPConverterException("error.CDPP.DataFilenameMissing");
		}
		if (fileCDPP == null) {
			throw new CDPPConverterException("error.CDPP.OutFilenameMissing");			
		}

		long indRecord = 0; // nombre de records écrits
		int countTypeChar = 0; // nombre de paramètres de type CHAR
		int[] sizeTypeChar = null; // taille maximum des paramètres de type CHAR
		ArrayList<String> nameTypeChar = new ArrayList<String>(); // nom des paramètres de type CHAR
		HashMap<String, CDPPDateTypeEnum> precisionTypeTime = new HashMap<String, CDPPDateTypeEnum>(); // précision la plus fine des paramètres de type ISO_TIME
		// The CEF name always ends in .cef: run and run.cef both give run.cef. The CDPP name loses
		// a trailing .cfa or .cfb, so out.cfb gives the base out and the XML out.xml.
		fileCEF = fileCEF.replaceFirst("\\.cef$", "") + ".cef";
		fileCDPP = fileCDPP.replaceFirst("\\.cf[ab]$", "");
		String pXMLFile = fileCDPP + ".xml";
		// Reset for each variable and set when one of its attributes marks it as a constant.
		boolean isConstante = false;
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Treated files : ");
			LOGGER.info(fileCEF);
			LOGGER.info(fileCDPP + (encodingType == CDPPFileTypeEnum.BINARY ? ".cfb" : ".cfa"));
			LOGGER.info(pXMLFile);
		}
		
		try {
			int index = 0;

			// Ouverture du CEF
			cef = new CEF();
			cef.openCEF(fileCEF);

			cdpp = new CDPPMetaDataManager();

			// The dataset name in the metadata is the output base name without its directory.
			cdpp.createMetaData(new File(fileCDPP).getName(), encodingType);
			
			// Attribut globaux CEF
			
			// Origine du fichier
			createGlobalAttribute("FORMAT_ORIGIN", "CEF");
			// The CEF path, after the .cef normalisation, is recorded as the origin name.
			createGlobalAttribute("NAME_ORIGIN", fileCEF);

			// HEADER
				cef.getHeader();
				// The regex accepts either the CDPP separator or the header's end-of-record marker
				// preceded by a backslash, so a one-character marker is matched literally and
				// split off like a field separator. It is built here because the marker is only
				// known after getHeader.
				separator = Pattern.compile(new StringBuilder().append(CDPPPatterns.SEPARATOR.toString()).append("|\\").append(cef.getEndOfRecord()).toString());
				createGlobalAttribute("FILE_NAME", cef.getFilename());
				createGlobalAttribute("FILE_FORMAT_VERSION", cef.getFileFormatVersion());
				createGlobalAttribute("END_OF_RECORD_MARKER", cef.getEndOfRecord());
				createGlobalAttribute("DATA_UNTIL", cef.getDataUntil());
			
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Global Attributes ");
				LOGGER.debug("==================");
				LOGGER.debug("FILE_NAME = " + cef.getFilename());
				LOGGER.debug("FILE_FORMAT_VERSION = " + cef.getFileFormatVersion());
				LOGGER.debug("END_OF_RECORD_MARKER = " + cef.getEndOfRecord());
				LOGGER.debug("DATA_UNTIL = " + cef.getDataUntil());
				LOGGER.debug("");
			}
			
			// META_DATA
			index = 0;
			// Metadata blocks are read by increasing index until getMetaData throws
			// CDPPNotFoundException, which is the only normal exit of this loop.
			try{
				while(true) {
					StringBuffer entries = null;
					CEF.CEFMetaData metadata = cef.getMetaData(index);
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(metadata.toString());
					}
					// A block without entry has no value to keep.
					if (metadata.getNbEntries() == 0) {
						index++;
						continue;
					}
					
					// A single entry is kept as it is. Several entries are each put on their own
					// line with a leading and a trailing newline, so entries A and B give newline,
					// A, newline, B, newline.
					if(metadata.getNbEntries() == 1 ) {
						entries = new StringBuffer(metadata.getEntryValue(0));
					}else {
						entries = new StringBuffer("\n").append(metadata.getEntryValue(0));
						if(metadata.getNbEntries() > 1) {
							for(int nbEntry=1; nbEntry < metadata.getNbEntries(); nbEntry++) {
								entries.append("\n").append(metadata.getEntryValue(nbEntry));
							}
						}
						entries.append("\n");
					}
				try{
					
					// Mission, observatory, experiment and instrument blocks are stored in
					// GlobalAttr as defaults for every parameter created later. Any other name
					// becomes a CDPP global attribute through the catch: another enum constant
					// gets there through the default branch, and a name with no constant gets
					// there because valueOf throws.
					CEFVariableAttributeEnum globalAttr = CEFVariableAttributeEnum.valueOf(metadata.getName().toUpperCase());
					
					switch(globalAttr) {
						case PARENT_MISSION:
						case MISSION:		GlobalAttr.parentMission = entries.toString(); 				break;
						case PARENT_OBSERVATORY:
						case OBSERVATORY:	GlobalAttr.parentObservatory = entries.toString();			break;
						case PARENT_EXPERIMENT:
						case EXPERIMENT:	GlobalAttr.parentExperiment = entries.toString(); 			break;
						case PARENT_INSTRUMENT:
						case INSTRUMENT_NAME:	GlobalAttr.parentInstrument = entries.toString();     	break;
						default :	throw new IllegalArgumentException();
					
					}
				} catch(IllegalArgumentException e) {
					// attribut global CDPP
					createGlobalAttribute(metadata.getName(), entries.toString());
				}
					// Blocks without entries advance the index at the continue above, so no index
					// is read twice.
					index++; // next entry
				}

			} catch(CDPPNotFoundException e) {
				// Fin des meta data
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Variable Information ");
				LOGGER.debug("=====================");
			}
			
			// Each variable becomes a parameter or a constant; the label lets the end of the
			// attribute loop below jump straight to the next variable.
			Iterator<CEF.CEFVariable> it = cef.getVariables().iterator();
variables:	while(true) {
				if (!it.hasNext()) {
					break;
				}
				CEF.CEFVariable variable = it.next();
				isConstante = false;

				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(variable.toString());
				}

				// on test si la variable est une constante (attribut "VAR_TYPE = metadata" ou attribut "DATA")
				Iterator<CEF.CEFAttribute> iAttr = variable.getAttributes().iterator();
				while(iAttr.hasNext()) {
					CEF.CEFAttribute attribute = iAttr.next();
					// A variable is a constant when it has a VAR_TYPE attribute whose first value
					// is metadata (case ignored), or any DATA attribute.
					if((attribute.getName().equalsIgnoreCase("VAR_TYPE") && attribute.getValues()[0].equalsIgnoreCase("metadata")) ||
							attribute.getName().equalsIgnoreCase("DATA")) {
						isConstante = true;
						break; 
					}
				}
				//Si des paramètres sont indiqués dans le fichier de sélection,
				// seuls les paramètres déclarés (et les constantes) sont créés
				if(isConstante || selectParameters == null || selectParameters.contains(variable.getName().toUpperCase())) {
					// Reached for every constant, for every variable when no selection file was
					// given, and otherwise only for variables whose upper-cased name is in the
					// selection.
					ParamAttr paramAttr = null;
					if (isConstante) {
						paramAttr = new ParamAttr(createConstant(variable));
						// A constant's value and deltas are collected in one DATA item typed like
						// the constant; the item is attached only once all attributes have been
						// read.
						paramAttr.item = new CDPPConstantItem("DATA", paramAttr.parameter.getValueType());
					}else {
						paramAttr = new ParamAttr(createParameter(variable));
					}
					// Keyed by the CEF name as written, the same key used to find CHAR and time
					// parameters after the sizing pass; a repeated name replaces the earlier
					// entry.
					listParameters.put(variable.getName(), paramAttr);

					// on place les attributs pour les paramètres
					iAttr = variable.getAttributes().iterator();
					// Runs until the attributes are exhausted. That branch does the per-variable
					// wrap-up and jumps to the next variable, so there is no other exit apart from
					// exceptions.
					while(true) {
						if(!iAttr.hasNext()) {
							if (isConstante) {
								paramAttr.parameter.addConstantItem(paramAttr.item);
							}
							// Only data CHAR parameters are measured: the values of a constant are
							// in its item.
							if (!isConstante && variable.getValueType() == CEFValueTypeEnum.CHAR) {
								countTypeChar++;
								nameTypeChar.add(variable.getName());
							}
							// Time tags are measured too: their finest precision is declared.
							if (!isConstante && variable.getValueType() == CEFValueTypeEnum.ISO_TIME) {
								// MILLI is the starting precision; the sizing pass raises it to
								// any precision that compares greater.
								precisionTypeTime.put(variable.getName(), CDPPDateTypeEnum.MILLI);
							}
							continue variables;
						}
						CEF.CEFAttribute attribute = iAttr.next();
			
			
						String value = null;
						int indexValue = 0;
						// Several values are joined with ';', and each value holding a space is
						// wrapped in double quotes: values a b and c give "a b";c.
						StringBuffer result = new StringBuffer(attribute.getValues().length * 10);
						if (attribute.getValues().length > 1) {
							try {
								// The loop ends at a null value or at the end of the array; the
								// end of the array shows up as the caught
								// ArrayIndexOutOfBoundsException.
								while((value = attribute.getValues()[indexValue]) != null) {
									if(indexValue > 0){
										result.append(";");
									}
									if(value.contains(" ")){
										result.append("\"").append(value).append("\"");
									}else{
										result.append(value);
									}
									indexValue++;
								}
							} catch (ArrayIndexOutOfBoundsException e) {}
						} else {
							// A single value is copied unquoted even when it holds spaces.
							result.append(attribute.getValues()[0]);
						}
						// Everything from the first '>' on is dropped before the attribute is
						// applied, so a>b becomes a.
						createAttribute(paramAttr, attribute.getName(), result.toString().replaceFirst(">.*", ""));
					}
				}
			}

			// Sauvegarde puis relecture des meta data
			cdpp.saveXML(pXMLFile);
			// The checks below and the rest of the run use the metadata as read back from the
			// saved XML.
			cdpp.readMetaData(pXMLFile);
	
			// contrôle des dépendances, erreurs et dimensions
			for (int indParam = 0, nbParam = cdpp.getNbParams(); indParam < nbParam; indParam++) {
				try {
					// Each parameter goes through the three controls in turn; the first failure is
					// rethrown with the parameter's name and stops the conversion.
					cdpp.controlDependenceDefinie(indParam);
					cdpp.controlErrorDelta(indParam);
					cdpp.controlDimension(indParam);
				}catch (CDPPException e) {
					throw new CDPPException(e, "error.CDPPControlParameter", cdpp.getParamName(indParam));
				}
			}
			
			// Paramètres de type CHAR : Calcul de la longueur maximum des valeurs par paramètres
			
			String recordIn = null;
			CDPPRecord recordOut = null;
			String values[] = null;
			String valueTmp = null;
			int indElt = 0;
			// CHAR parameters need a fixed size in the metadata before any record is written. So a
			// first full pass over the data finds the longest value of each CHAR parameter, and the
			// finest precision of each time parameter. These go into the XML, the XML is read back,
			// and the file is rewound to the start of the data for the writing pass.
			if (countTypeChar > 0 || !precisionTypeTime.isEmpty()) {
				int indTypeChar = 0;
				if (countTypeChar > 0 && LOGGER.isInfoEnabled()) {
					LOGGER.info("Ce fichier contient des paramètres de type CHAR : Calcul des longueurs max.");
				}
				// One maximum per measured CHAR parameter, in the order of nameTypeChar. All start
				// at 0, so a parameter whose values are all empty gets size 0.
				sizeTypeChar = new int[countTypeChar];
				// The sizing loop ends only when getNextRecord returns null.
				while(true) {
					recordIn = cef.getNextRecord();
					// End of data: the measured sizes and precisions are written into the metadata
					// before the file is rewound.
					if (recordIn == null) {
						for (indTypeChar = 0; indTypeChar < countTypeChar; indTypeChar++) {
							CDPPParameter parameter = listParameters.get(nameTypeChar.get(indTypeChar)).parameter;
							parameter.setMetaDataManager(cdpp);
							if (parameter.isConstant()) {
								parameter.setNodeMetaData(cdpp.getElement("CONSTANT_ID", nameTypeChar.get(indTypeChar)));
							} else {
								parameter.setNodeMetaData(cdpp.getElement("PARAMETER_ID", nameTypeChar.get(indTypeChar)));
							}
							// The node given to the parameter is the parent of the element
							// carrying its ID, not that element itself.
							parameter.setNodeMetaData(parameter.getNodeMetaData().getParentNode());
							// A parameter whose longest stripped value had 12 characters is
							// declared CHAR of size 12.
							parameter.setValueType(CDPPValueTypeEnum.CHAR, sizeTypeChar[indTypeChar], null);
						}
						for (String name : precisionTypeTime.keySet()) {
							CDPPParameter parameter = listParameters.get(name).parameter;
							parameter.setMetaDataManager(cdpp);
							parameter.setNodeMetaData(cdpp.getElement("PARAMETER_ID", name).getParentNode());
							// Time parameters keep the type read back from the XML (JULIAN_TIME
							// for binary, ISO_TIME for ASCII), with size 0 and the finest
							// precision found.
							parameter.setValueType(cdpp.getParamInfo(name).valueType, 0, precisionTypeTime.get(name));
						}
						// Sauvegarde XML après la mise à jour de la taille de char des paramètres
						cdpp.saveXML(pXMLFile);
						
						// Relecture XML
						cdpp.readMetaData(pXMLFile);
						
						// rembobinage du fichier des données
						cef.rewindFile();
						// Rewinding and then seeking the data start lets the writing pass read
						// every record again.
						cef.getStartData();
						break;
					}
					// indElt walks the split values in step with the variables, and each variable
					// takes as many columns as it has elements.
					indElt = 0;
					values = separator.split(recordIn);
					Iterator<CEF.CEFVariable> itVar = cef.getVariables().iterator();
					while (itVar.hasNext()) {
						CDPPParamInfo paramInfo;
						CEF.CEFVariable variable = itVar.next();
						try {
							// A variable left out by the selection has no metadata entry. Its
							// columns are skipped so that the next variable still reads its own
							// values.
							paramInfo = cdpp.getParamInfo(variable.getName());
						}catch(CDPPNotFoundException e) {
							indElt += variable.getNbElements();
							continue;
						}
						// Constants take no column in a record here, so indElt is left unchanged.
						if (paramInfo.isConstant()) {
							continue;
						}
						int nbElements = paramInfo.getNbElements();
						for (int numElt = 0; numElt < nbElements; numElt++) {
							if (paramInfo.valueType == CDPPValueTypeEnum.CHAR) {
								// Quotes are removed before measuring, as the writing pass removes
								// them before storing, so a quoted abc counts as 3.
								String valueTemp = values[indElt].replaceAll("\"", "");
								indTypeChar = nameTypeChar.indexOf(variable.getName());
								if (sizeTypeChar[indTypeChar] < valueTemp.length()) {
									sizeTypeChar[indTypeChar] = valueTemp.length(); 
								}
							} else if (precisionTypeTime.containsKey(variable.getName())) {
								// The precision is whatever CDPPStandardDate reports for the
								// trimmed value; one that compares greater replaces the stored
								// one.
								CDPPDateTypeEnum precision = new CDPPStandardDate(values[indElt].trim()).getType();
								if (precision.compareTo(precisionTypeTime.get(variable.getName())) > 0) {
									precisionTypeTime.put(variable.getName(), precision);
								}
							}
							indElt++;
						}
					}
				}
			}
			
			// Sauvegarde des données
			dataset = new CDPPDataSet(cdpp);
			// The dataset is built on the reread, possibly resized, metadata, so the CHAR sizes
			// and time precisions apply to every record written.
			dataset.openFileWriter(fileCDPP);
			
			if (PROGRESSIVE_LOGGER.isInfoEnabled()) {
				PROGRESSIVE_LOGGER.info("IN PROGRESS : ");
			}
			recordIn = null;
			recordOut = null;
			values = null;
			indElt = 0;
			while (true) {
				// A fresh record is made for each input record; the one made just before the end
				// of data is never written.
				recordOut = new CDPPRecord(cdpp);
				recordIn = cef.getNextRecord();
				if (recordIn == null) {
					break;
				}
				indElt = 0;
				values = separator.split(recordIn);
				Iterator<CEF.CEFVariable> itVar = cef.getVariables().iterator();
				while (itVar.hasNext()) {
					CDPPParamInfo paramInfo;
					CEF.CEFVariable variable = itVar.next();
					try {
						paramInfo = cdpp.getParamInfo(variable.getName());
					} catch(CDPPNotFoundException e) {
						indElt += variable.getNbElements();
						continue;
					}
					if (paramInfo.isConstant()) {
						continue;
					}
					
					int nbElements = paramInfo.getNbElements();
					CDPPParam param = new CDPPParam(paramInfo, nbElements);
					for (int numElt = 0; numElt < nbElements; numElt++) {
						// Values are trimmed before conversion. A value that does not parse as the
						// declared number type throws NumberFormatException, which stops the run
						// through the outer catch.
						valueTmp = values[indElt].trim();
						switch (paramInfo.valueType) {
						case CHAR:
							// Double quotes are removed anywhere in the value, not only at its
							// ends.
							valueTmp = valueTmp.replaceAll("\"", "");
							param.addValue(valueTmp);
							break;

						case DOUBLE:
							param.addValue(new Double(valueTmp));
							break;

						case FLOAT:
							param.addValue(new Float(valueTmp));
							break;

						case INT_8:
							param.addValue(new Byte(valueTmp));
							break;

						case INT_16:
							param.addValue(new Short(valueTmp));
							break;

						case INT_32:
							param.addValue(new Integer(valueTmp));
							break;

						case INT_64:
							param.addValue(new Long(valueTmp));
							break;

						case ISO_TIME:
						case JULIAN_TIME:
						
								CDPPStandardDate lJulian =new CDPPStandardDate(valueTmp);
								// A coarser time tag takes the declared precision.
								lJulian.setType(paramInfo.dateType);

								param.addValue(lJulian);

							break;
						}
						indElt++;
					}
					recordOut.addParameter(param);
				}
				// A dot is logged at records 0, 1000, 2000 and so on, before each of those records
				// is written.
				if (LOGGER.isInfoEnabled() && (indRecord % STEP) == 0) {
					PROGRESSIVE_LOGGER.info(".");
				}
				dataset.write(recordOut);
				// Counts written records and is reported in finally, even after a failure.
				indRecord++;
			}
			if (LOGGER.isInfoEnabled()) {
				PROGRESSIVE_LOGGER.info("\n");				
			}
			
			try {
				// A certification failure does not fail the conversion; it is only logged, and the
				// data file is already written by then.
				cdpp.certify(pXMLFile, false);
				if (LOGGER.isInfoEnabled()) {
					LOGGER.info("Ce document est certifié valide.");
				}
			}catch(CDPPCertifierInvalidException e) {
				if (LOGGER.isInfoEnabled()) {
					LOGGER.info("Ce document n'est pas certifié !");
				}
			}
			
		}catch (Exception e) {
			// Every failure, checked or not, leaves as a CDPPConverterException wrapping the
			// cause.
			throw new CDPPConverterException(e);
		}finally {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Number of treated records = " + indRecord);
			}
			// Closing runs after success or failure. An exception here replaces any exception
			// already leaving the try, and a failure to close the CEF skips the later closes.
			try {
				if (cef != null) {
					cef.close();
				}
				if (dataset != null) {
					dataset.closeFile();
				}
				if (cdpp != null) {
					cdpp.close();
				}
			}catch (Exception e) {
				throw new CDPPConverterException(e);
			}
		}
	}
	
	/**
	 * Routes a global attribute. A name matching a CDPPGlobalAttributeTypeEnum constant (case
	 * ignored) sets the dataset version or one of the three time resolutions, and an unknown name
	 * is stored as an imported attribute under its original spelling. A known name with no case
	 * below is neither set nor imported, and if a setter throws NumberFormatException the pair is
	 * imported instead.
	 */
	private void createGlobalAttribute(String name, String value) throws Exception {
		String upperName = name.toUpperCase();
		try {
			CDPPGlobalAttributeTypeEnum globalAttr = CDPPGlobalAttributeTypeEnum.valueOf(upperName);
			switch (globalAttr) {
				case DATASET_VERSION:
					cdpp.setVersion(value);
					break;
				case TIME_RESOLUTION:
					cdpp.setTimeResolution(value);
					break;
				case MIN_TIME_RESOLUTION:
					cdpp.setMinTimeResolution(value);
					break;
				case MAX_TIME_RESOLUTION:
					cdpp.setMaxTimeResolution(value);
					break;
				default :
					break;
			}
		} catch (NumberFormatException e) {
			// NumberFormatException is a subclass of IllegalArgumentException, so both handlers do
			// the same thing; the subclass must come first for this to compile.
			cdpp.createImportedAttribute(name, value);
		} catch (IllegalArgumentException e) {
			cdpp.createImportedAttribute(name, value);
		}
	}
	
	/**
	 * Applies one CEF variable attribute to a parameter or constant. Grouped attributes
	 * (filiation, interpretation, characterisation, physical, compound, tensor order, graphic
	 * scale) are stored in paramAttr, and the whole group is sent again on each change, so their
	 * order in the CEF does not matter and the last call carries every member seen so far.
	 * Unmatched names, failed enum or number parses and the two invalid-block errors are kept as
	 * IMP_ attributes; other CDPP errors are rethrown naming the parameter.
	 */
	private void createAttribute(ParamAttr paramAttr, String name, String value) throws Exception {
		String upperName = name.toUpperCase();
		try {
			if (paramAttr.parameter.isConstant()) {
				// Constants accept fewer attributes, and DATA and the deltas go to the constant
				// item rather than to the parameter.
				switch (CEFVariableAttributeEnum.getValue(upperName)) {
					case DATA:
						paramAttr.item.setValues(value);
						break;
					case SIG_DIGITS:
					case SIGNIFICANT_DIGITS:
						// Digits are reduced by 2, and FLOAT and DOUBLE are capped: 10 on a FLOAT
						// gives 6, 5 gives 3, and 10 on an INT_32 gives 8. A non-numeric value
						// throws NumberFormatException and is imported.
						int sigDigit = Integer.valueOf(value);
						if (paramAttr.parameter.getValueType() == CDPPValueTypeEnum.FLOAT || paramAttr.parameter.getValueType() == CDPPValueTypeEnum.DOUBLE) {
							if (sigDigit > 8) {
								paramAttr.parameter.setSignificantDigits(6);
								break;
							}
						}
						paramAttr.parameter.setSignificantDigits(sigDigit - 2);
						break;
					case CATDESC:
						paramAttr.parameter.setShortDescription(value);
						break;
					case PARENT_MISSION:
					case MISSION:			paramAttr.parentMission = value;
											paramAttr.parameter.setFiliation(paramAttr.parentMission, paramAttr.parentObservatory, paramAttr.parentExperiment, paramAttr.parentInstrument);
											break;
					case PARENT_OBSERVATORY:
					case OBSERVATORY:		paramAttr.parentObservatory = value;		
											paramAttr.parameter.setFiliation(paramAttr.parentMission, paramAttr.parentObservatory, paramAttr.parentExperiment, paramAttr.parentInstrument);
											break;
					case PARENT_EXPERIMENT:
					case EXPERIMENT:		paramAttr.parentExperiment = value; 		
											paramAttr.parameter.setFiliation(paramAttr.parentMission, paramAttr.parentObservatory, paramAttr.parentExperiment, paramAttr.parentInstrument);
											break;
					case PARENT_INSTRUMENT:
					case INSTRUMENT_NAME:	paramAttr.parentInstrument = value;     	
											paramAttr.parameter.setFiliation(paramAttr.parentMission, paramAttr.parentObservatory, paramAttr.parentExperiment, paramAttr.parentInstrument);
											break;			
					// For a constant, VAR_TYPE is kept as caveat text.
					case VAR_TYPE:
					case CAVEATS: 			paramAttr.parameter.setCaveats(value);		
											break;
					// Units and siConversion are always sent as a pair; before any SI_CONVERSION
					// arrives, the conversion is 0, the ParamAttr default.
					case UNITS: 			paramAttr.units = value;		
											paramAttr.parameter.setInterpretation(paramAttr.units, paramAttr.siConversion); 
											break;
					case SI_CONVERSION: 	paramAttr.siConversion = new Double(value);	
											paramAttr.parameter.setInterpretation(paramAttr.units, paramAttr.siConversion);
											break;
					case DELTA_PLUS:		paramAttr.item.setDeltaPlus(value);
											break;
					case DELTA_MINUS:		paramAttr.item.setDeltaMinus(value);
											break;
					default :				paramAttr.parameter.createAttribute("IMP_" + name, value);
											break;
				}
			}else {
				// For data parameters, a group is only complete once each of its members has been
				// seen; until then the setters receive null for the missing ones.
				switch (CEFVariableAttributeEnum.getValue(upperName)) {
					case SIG_DIGITS:
					case SIGNIFICANT_DIGITS:
						int sigDigit = Integer.valueOf(value);
						if (paramAttr.parameter.getValueType() == CDPPValueTypeEnum.FLOAT || paramAttr.parameter.getValueType() == CDPPValueTypeEnum.DOUBLE) {
							if (sigDigit > 8) {
								paramAttr.parameter.setSignificantDigits(6);
								break;
							}
						}
						paramAttr.parameter.setSignificantDigits(sigDigit - 2);
						break;
					case FILLVAL: 				paramAttr.parameter.setFillval(value);
												break;
					// CATDESC and VAR_TYPE share setCharacterisation, and VAR_TYPE must name a
					// CDPPParameterTypeEnum constant or the pair is imported.
					case CATDESC: 				paramAttr.shortDescription = value;		
												paramAttr.parameter.setCharacterisation(paramAttr.shortDescription, paramAttr.parameterType); 
												break;
					case PARENT_MISSION:
					case MISSION:				paramAttr.parentMission = value;             	
												paramAttr.parameter.setFiliation(paramAttr.parentMission, paramAttr.parentObservatory, paramAttr.parentExperiment, paramAttr.parentInstrument);
												break;
					case PARENT_OBSERVATORY:
					case OBSERVATORY:			paramAttr.parentObservatory = value;      	
												paramAttr.parameter.setFiliation(paramAttr.parentMission, paramAttr.parentObservatory, paramAttr.parentExperiment, paramAttr.parentInstrument);
												break;
					case PARENT_EXPERIMENT:
					case EXPERIMENT:			paramAttr.parentExperiment = value;		
												paramAttr.parameter.setFiliation(paramAttr.parentMission, paramAttr.parentObservatory, paramAttr.parentExperiment, paramAttr.parentInstrument);
												break;
					case PARENT_INSTRUMENT:
					case INSTRUMENT_NAME:		paramAttr.parentInstrument = value;		
												paramAttr.parameter.setFiliation(paramAttr.parentMission, paramAttr.parentObservatory, paramAttr.parentExperiment, paramAttr.parentInstrument);
												break;	
					case PARAMETER_TYPE:															
					case VAR_TYPE:				paramAttr.parameterType = CDPPParameterTypeEnum.valueOf(value.toUpperCase());
												paramAttr.parameter.setCharacterisation(paramAttr.shortDescription, paramAttr.parameterType);
												break;
					// ENTITY, PROPERTY and FLUCTUATIONS are sent again together through
					// setPhysical.
					case ENTITY:				paramAttr.entity = CDPPEntityTypeEnum.getValue(value.toUpperCase());
												paramAttr.parameter.setPhysical(paramAttr.entity, paramAttr.property, paramAttr.fluctuations);
												break;
					case PROPERTY:				paramAttr.property = CDPPPropertyTypeEnum.valueOf(value.toUpperCase());
												paramAttr.parameter.setPhysical(paramAttr.entity, paramAttr.property, paramAttr.fluctuations);
												break;
					case FLUCTUATIONS:			paramAttr.fluctuations = CDPPFluctuationsTypeEnum.valueOf(value.toUpperCase());
												paramAttr.parameter.setPhysical(paramAttr.entity, paramAttr.property, paramAttr.fluctuations);
												break;
					case COMPOUND_PARAMETER:	paramAttr.compound = CDPPCompoundTypeEnum.valueOf(value.toUpperCase());
												paramAttr.parameter.setCompound(paramAttr.compound, paramAttr.compoundDef);
												break;
					case COMPOUND_DEF:			paramAttr.compoundDef = value;
												paramAttr.parameter.setCompound(paramAttr.compound, paramAttr.compoundDef);
												break;
					case CAVEATS: 				paramAttr.parameter.setCaveats(value);		
												break;	
					case UNITS: 				paramAttr.units = value;				
												paramAttr.parameter.setInterpretation(paramAttr.units, paramAttr.siConversion); 
												break;
					case SI_CONVERSION: 		paramAttr.siConversion = new Double(value.replaceFirst(">.*", ""));	
												paramAttr.parameter.setInterpretation(paramAttr.units, paramAttr.siConversion); 
												break;
					case TENSOR_ORDER_VALUE:
					// TENSOR_ORDER, FRAME, COORDINATE_SYSTEM, REPRESENTATION, FRAME_ORIGIN and
					// FRAME_VELOCITY all rebuild the same setTensorOrder call from the stored
					// fields.
					case TENSOR_ORDER:			paramAttr.tensorOrderValue = CDPPTensorTypeEnum.getValue(value.toUpperCase());
												paramAttr.parameter.setTensorOrder(paramAttr.tensorOrderValue, paramAttr.coordinateSystem,paramAttr.representation, paramAttr.frameOrigin, paramAttr.frameVelocity);
												break;
					// FRAME is first stored as an IMP_ attribute and then checked. It must equal
					// any COORDINATE_SYSTEM already seen, and on success it sets both fields, so a
					// later COORDINATE_SYSTEM must match it.
					case FRAME:					paramAttr.parameter.createAttribute("IMP_" + name, value);
												CDPPCoordinateSystemTypeEnum frame = CDPPCoordinateSystemTypeEnum.valueOf(value.toUpperCase());
												if (paramAttr.coordinateSystem != null && paramAttr.coordinateSystem != frame) {
													throw new CDPPException("error.CEF.InvalidFrame", paramAttr.coordinateSystem, frame);
												}																							
												paramAttr.frame = frame;
												paramAttr.coordinateSystem = frame;
												paramAttr.parameter.setTensorOrder(paramAttr.tensorOrderValue, paramAttr.coordinateSystem,paramAttr.representation, paramAttr.frameOrigin, paramAttr.frameVelocity);
												break;
					// A COORDINATE_SYSTEM that differs from an earlier FRAME is kept as IMP_ and
					// then fails the conversion through the InvalidFrame error. FRAME A with
					// COORDINATE_SYSTEM B fails in either order.
					case COORDINATE_SYSTEM:		CDPPCoordinateSystemTypeEnum coordinate = CDPPCoordinateSystemTypeEnum.valueOf(value.toUpperCase());
												if (paramAttr.frame != null && paramAttr.frame != coordinate) {
													paramAttr.parameter.createAttribute("IMP_" + name, value);
													throw new CDPPException("error.CEF.InvalidFrame", paramAttr.frame, coordinate);
												}
												paramAttr.coordinateSystem = coordinate;				
												paramAttr.parameter.setTensorOrder(paramAttr.tensorOrderValue, paramAttr.coordinateSystem,paramAttr.representation, paramAttr.frameOrigin, paramAttr.frameVelocity);
												break;
					case REPRESENTATION:
					case REPRESENTATION_1:
												// Semicolons and spaces are removed before lookup,
												// so values x, y and z, joined earlier as x;y;z,
												// give XYZ.
												String representation = value.replaceAll("[; ]", "").toUpperCase();
												paramAttr.representation = CDPPRepresentationTypeEnum.valueOf(representation);
												paramAttr.parameter.setTensorOrder(paramAttr.tensorOrderValue,paramAttr.coordinateSystem,paramAttr.representation, paramAttr.frameOrigin, paramAttr.frameVelocity); 
												break;
					case FRAME_ORIGIN:
												paramAttr.frameOrigin = CDPPFrameOriginTypeEnum.valueOf(value.toUpperCase());
												paramAttr.parameter.setTensorOrder(paramAttr.tensorOrderValue,paramAttr.coordinateSystem,paramAttr.representation, paramAttr.frameOrigin, paramAttr.frameVelocity); 
												break;
					case FRAME_VELOCITY:
												paramAttr.frameVelocity = CDPPFrameVelocityTypeEnum.valueOf(value.toUpperCase());
												paramAttr.parameter.setTensorOrder(paramAttr.tensorOrderValue,paramAttr.coordinateSystem,paramAttr.representation, paramAttr.frameOrigin, paramAttr.frameVelocity); 
												break;
					case DEPEND_I: 				paramAttr.parameter.setDependI(value);
												break;
					case ERROR_PLUS: 			paramAttr.parameter.setErrorPlus(value);
												break;
					case ERROR_MINUS: 			paramAttr.parameter.setErrorMinus(value);
												break;	
					case DELTA_PLUS: 			paramAttr.parameter.setDeltaPlus(value);
												break;
					case DELTA_MINUS: 			paramAttr.parameter.setDeltaMinus(value);
												break;
					case FIELDNAM: 				paramAttr.parameter.setGraphicFieldnam(value);
												break;
					case LABEL_I:				paramAttr.parameter.setGraphicLabelI(value);
												break;
					case LABLXAXIS: 			paramAttr.parameter.setGraphicLablxaxis(value);
												break;
					case LABLYAXIS: 			paramAttr.parameter.setGraphicLablyaxis(value);
												break;
					case LABLZAXIS: 			paramAttr.parameter.setGraphicLablzaxis(value);
												break;
					// SCALEMIN, SCALEMAX and SCALETYP are sent again together; only SCALETYP is
					// parsed, and the limits stay text.
					case SCALEMIN: 				paramAttr.scaleMin = value;
												paramAttr.parameter.setGraphicScale(paramAttr.scaleTyp, paramAttr.scaleMin, paramAttr.scaleMax);
												break;
					case SCALEMAX: 		   		paramAttr.scaleMax = value;
												paramAttr.parameter.setGraphicScale(paramAttr.scaleTyp, paramAttr.scaleMin, paramAttr.scaleMax);
												break;
					case SCALETYP: 		 		paramAttr.scaleTyp = CDPPScaleTypeEnum.valueOf(value.toUpperCase());
												paramAttr.parameter.setGraphicScale(paramAttr.scaleTyp, paramAttr.scaleMin, paramAttr.scaleMax);
												break;
					case DISPLAY_TYPE:
					case DISPLAYTYPE:			paramAttr.parameter.setGraphicDisplayType(CDPPDisplayTypeEnum.valueOf(value.toUpperCase()));
												break;
					default :
						paramAttr.parameter.createAttribute("IMP_" + name, value);
						break;
				}
			}
		} catch (IllegalArgumentException e) {
			// Any IllegalArgumentException from this method's lookups and parses,
			// NumberFormatException included, keeps the pair as an IMP_ attribute.
			paramAttr.parameter.createAttribute("IMP_" + name, value);
		} catch (CDPPException e) {
				if ( e.getIdentMessage().equalsIgnoreCase("error.CDPP.InvalidParameterBloc") 
						|| e.getIdentMessage().equalsIgnoreCase("error.CDPP.InvalidConstantBloc")) {
					// These two error ids also fall back to IMP_; any other CDPP error,
					// InvalidFrame included, is rethrown with the parameter id.
					paramAttr.parameter.createAttribute("IMP_" + name, value);
				}else {
					throw new CDPPException(e, "error.CEF.InvalidParameter", paramAttr.parameter.getId());
				}
		}
	}
	
	/**
	 * Maps a CEF value type to a CDPP type and creates a data parameter with the variable's
	 * dimensions. ISO_TIME becomes JULIAN_TIME for binary output and ISO_TIME for ASCII, so
	 * encodingType must be set before construction; any other unmapped CEF type ends the
	 * conversion with IncompatibleType.
	 */
	private CDPPParameter createParameter(CEF.CEFVariable variable) throws CDPPException {
		CEFValueTypeEnum dataType = variable.getValueType();
		CDPPValueTypeEnum cdppType = null;
		switch (variable.getValueType()) {
			case CHAR:		cdppType = CDPPValueTypeEnum.CHAR;
							break;
			case BYTE:		cdppType = CDPPValueTypeEnum.INT_8;
							break;
			case INT:		cdppType = CDPPValueTypeEnum.INT_32;
							break;
			case LONG:		cdppType = CDPPValueTypeEnum.INT_64;
							break;
			case FLOAT:		cdppType = CDPPValueTypeEnum.FLOAT;
							break;
			case DOUBLE:	cdppType = CDPPValueTypeEnum.DOUBLE;
							break;
			case ISO_TIME: 	if (encodingType == CDPPFileTypeEnum.BINARY) {
								cdppType = CDPPValueTypeEnum.JULIAN_TIME;
							}else {
								cdppType = CDPPValueTypeEnum.ISO_TIME;
							}
							break;
			default: 		throw new CDPPConverterException("error.CDPPConverter.IncompatibleType", dataType);
		}
		CDPPDimension dim = new CDPPDimension(variable.getDimensions());
		
		return cdpp.createParameter(variable.getName(), cdppType, 1, dim);
	}
	
	/**
	 * Uses the same type mapping as createParameter but creates a constant, which takes no
	 * dimensions; its value is filled in later from the DATA attribute.
	 */
	private CDPPParameter createConstant(CEF.CEFVariable variable) throws CDPPException {
		CEFValueTypeEnum dataType = variable.getValueType();
		CDPPValueTypeEnum cdppType = null;
		switch(variable.getValueType()) {
			case CHAR:		cdppType = CDPPValueTypeEnum.CHAR;
							break;
			case BYTE:		cdppType = CDPPValueTypeEnum.INT_8;
							break;
			case INT:		cdppType = CDPPValueTypeEnum.INT_32;
							break;
			case LONG:		cdppType = CDPPValueTypeEnum.INT_64;
							break;
			case FLOAT:		cdppType = CDPPValueTypeEnum.FLOAT;
							break;
			case DOUBLE:	cdppType = CDPPValueTypeEnum.DOUBLE;
							break;
			case ISO_TIME:	if (encodingType == CDPPFileTypeEnum.BINARY) {
								cdppType = CDPPValueTypeEnum.JULIAN_TIME;
							}else {
								cdppType = CDPPValueTypeEnum.ISO_TIME;
							}
							break;
			default: 		throw new CDPPConverterException("error.CDPPConverter.IncompatibleType", dataType);
		}
		return cdpp.createConstant(variable.getName(), cdppType);
	}

	/*    CLASSES PRIVEES     */
	
	private final static class GlobalAttr {
		/**
		 * These are static, so filiation read from one file's metadata stays for any later
		 * conversion in the same JVM unless that file sets it again; ParamAttr copies them when it
		 * is created.
		 */
		private static String parentMission = null;							// PARENT_MISSION, MISSION
		private static String parentObservatory = null;						// PARENT_OBSERVATORY, OBSERVATORY
		private static String parentExperiment = null;						// PARENT_EXPERIMENT, EXPERIMENT
		private static String parentInstrument = null;						// PARENT_INSTRUMENT, INSTRUMENT_NAME
	}
	
	/**
	 * Permet de conserver les attributs d'un paramètres le temps de la conversion
	 */
	private final class ParamAttr {
		/**
		 * The parameter or constant that the stored attributes are applied to.
		 */
		private CDPPParameter parameter = null;
		
		/**
		 * These start from the global filiation and are replaced by the variable's own attributes.
		 */
		private String parentMission = null;							// PARENT_MISSION, MISSION
		private String parentObservatory = null;						// PARENT_OBSERVATORY, OBSERVATORY
		private String parentExperiment = null;							// PARENT_EXPERIMENT, EXPERIMENT
		private String parentInstrument = null;							// PARENT_INSTRUMENT, INSTRUMENT_NAME

		private String shortDescription = null;	// CATDESC
		private CDPPParameterTypeEnum parameterType = null; 					// PARAMETER_TYPE, VAR_TYPE
		private CDPPEntityTypeEnum entity = null;								// ENTITY 
		private CDPPPropertyTypeEnum property = null;							// PROPERTY	
		private CDPPFluctuationsTypeEnum fluctuations = null;					// FLUCTUATIONS
		private CDPPCompoundTypeEnum compound = null;						// COMPOUND_PARAMETER
		private String compoundDef = null;								// COMPOUND_DEF	

		private String units = null;										// UNITS
		/**
		 * Stays 0 until SI_CONVERSION is read, and is sent with the units on each change.
		 */
		private double siConversion = 0;									// SI_CONVERSION
		
		private CDPPTensorTypeEnum tensorOrderValue = null;					// TENSOR_ORDER, TENSOR_ORDER_VALUE
		/**
		 * FRAME and COORDINATE_SYSTEM are tracked separately so that createAttribute can check
		 * that they agree.
		 */
		private CDPPCoordinateSystemTypeEnum frame = null;					// FRAME
		private CDPPCoordinateSystemTypeEnum coordinateSystem = null;		// COORDINATE_SYSTEM
		private CDPPRepresentationTypeEnum representation = null;			// REPRESENTATION, REPRESENTATION_1
		private CDPPFrameOriginTypeEnum frameOrigin = null;					// FRAME_ORIGIN
		private CDPPFrameVelocityTypeEnum frameVelocity = null;				// FRAME_VELOCITY
		

		private String scaleMin = null;
		private String scaleMax = null;
		private CDPPScaleTypeEnum scaleTyp = null;
		
		/**
		 * Set only for constants. It collects DATA and the deltas and is attached when the
		 * variable's attributes are exhausted.
		 */
		private CDPPConstantItem item = null;
		
		/**
		 * Copies the global filiation and, when any of its four parts is set, sends it to the
		 * parameter at once, so a variable with no filiation attributes still gets the file's.
		 */
		private ParamAttr(CDPPParameter param) throws CDPPException {
			parameter = param;
			parentMission = GlobalAttr.parentMission;
			parentObservatory = GlobalAttr.parentObservatory;
			parentExperiment = GlobalAttr.parentExperiment;
			parentInstrument = GlobalAttr.parentInstrument;
			
			if(parentMission != null || parentObservatory != null || parentExperiment != null || parentInstrument != null) {
				parameter.setFiliation(parentMission, parentObservatory, parentExperiment, parentInstrument);
			}
		}
	}
	
}
