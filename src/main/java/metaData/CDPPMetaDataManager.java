/*
 * Builds, reads, checks and writes dataset metadata held as a W3C DOM tree whose root is
 * CDPP_METADATA. createMetaData starts a skeleton tied to a classpath XSD, while readMetaData
 * parses a local file or URL (optionally through a proxy), validates it against the schema named
 * in the root, runs semantic checks on strict documents, and flattens constants and groups into
 * one ordered CDPPMetaData list that extractParamInfo turns into CDPPParamInfo and CDPPGroupInfo
 * lists. Most lookups search tags over the whole tree and address parameters, constants and groups
 * by document position, so index-based calls depend on that order. Setters replace or append
 * single elements under DATASET_ADMIN or DATASET_RESOLUTION, and saveXML writes the tree out with
 * a generator comment. The document, fileType and info lists are instance state overwritten by
 * each create or read, while the schema version read from a file is kept in the static
 * CDPPVersion.
 */
package metaData;

import common.CDPPMetaData;
import common.CDPPProxy;
import common.CDPPVersion;
import common.enums.CDPPPatterns;
import common.exceptions.CDPPException;
import common.exceptions.CDPPNotFoundException;
import common.exceptions.CDPPUnavailableResourceException;

import dataSet.common.CDPPStandardDate;
import dataSet.enums.CDPPDateTypeEnum;
import dataSet.enums.CDPPFileTypeEnum;
import dataSet.enums.CDPPValueTypeEnum;
import dataSet.file.CDPPGroupInfo;
import dataSet.file.CDPPParamInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import metaData.enums.CDPPDefaultValue;
import metaData.enums.CDPPEntityTypeEnum;
import metaData.enums.CDPPParameterAttributeEnum;
import metaData.enums.CDPPParameterTypeEnum;
import metaData.enums.CDPPPropertyTypeEnum;
import metaData.enums.CDPPSchemaTypeEnum;
import metaData.exceptions.CDPPCertifierInvalidException;
import metaData.exceptions.control.CDPPDimensionVariableException;
import metaData.exceptions.read.CDPPInvalidXMLException;
import metaData.exceptions.read.CDPPMissingMetaDataException;
import metaData.exceptions.read.CDPPMissingMetaDataParameterException;
import metaData.exceptions.read.CDPPMissingMetaDataParameterNameException;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CDPPMetaDataManager {
	/**
	 * DOM tree that every accessor queries; replaced by createMetaData, by both parses in
	 * loadModel and by setDocument.
	 */
	private Document document;
	/**
	 * Optional connection helper used by loadModel for sources that are not readable local files;
	 * null means a direct URL connection.
	 */
	private CDPPProxy proxy = null;
	/**
	 * Set by loadModel from the schema name in the root element; when true readMetaData runs
	 * checkSpecific on the loaded tree.
	 */
	private boolean mIsDocumentStrict = true;
	/**
	 * Encoding of the dataset, set at creation or parsed from ENCODING_TYPE by readMetaData; copy
	 * compares against it to decide whether to rewrite ENCODING_TYPE.
	 */
	private CDPPFileTypeEnum fileType = null;
	/**
	 * Built by extractParamInfo: constants first, then the parameters of every group in document
	 * order; stays null until a successful read.
	 */
	private ArrayList<CDPPParamInfo> mParamsInfo;
	/**
	 * One CDPPGroupInfo per GROUP_ID, in document order, filled by extractParamInfo.
	 */
	private ArrayList<CDPPGroupInfo> mGroupsInfo;
	/**
	 * True only while isCertified runs; it makes loadModel validate against the strict schema and
	 * force the semantic checks on.
	 */
	private boolean mCertifier = false;

	/**
	 * Creates a new skeleton with BINARY encoding and the non-strict schema.
	 */
	public final void createMetaData(String dataSetId) throws CDPPException {
		createMetaData(dataSetId, CDPPFileTypeEnum.BINARY, CDPPSchemaTypeEnum.NO_STRICT);
	}

	/**
	 * Same as the one-argument form but with the chosen encoding written into ENCODING_TYPE.
	 */
	public final void createMetaData(String dataSetId, CDPPFileTypeEnum encodingType) throws CDPPException {
		createMetaData(dataSetId, encodingType, CDPPSchemaTypeEnum.NO_STRICT);
	}
	
	/**
	 * Builds the skeleton root > DATASET_METADATA > DATASET_ADMIN (DATASET_ID, ENCODING_TYPE,
	 * METADATA_VERSION) plus DATASET_RESOLUTION holding three time-resolution defaults. The schema
	 * is attached to the factory, but the tree is built empty in memory, so nothing is validated
	 * here; validation only happens when a saved file is read back.
	 */
	private void createMetaData(String dataSetId, CDPPFileTypeEnum encodingType, CDPPSchemaTypeEnum schemaType) throws CDPPException {
		// close() disconnects and drops the proxy, so a proxy set before creating a skeleton is
		// not carried into the new one.
		close();
		try {
			fileType = encodingType;
			
			DocumentBuilderFactory fabrique = DocumentBuilderFactory.newInstance();
			fabrique.setNamespaceAware(true);
			
			ClassLoader lClassloader = this.getClass().getClassLoader();
			String schemaName;
			if (schemaType == CDPPSchemaTypeEnum.NO_STRICT) {
				schemaName = CDPPVersion.getSchemaNameVersionNoStrict();				
			} else {
				schemaName = CDPPVersion.getSchemaNameVersion();				
			}
			SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			try {
				// getResource gives null when the XSD is not on the classpath; the
				// NullPointerException that newSchema raises for it is turned into an
				// unavailable-resource error naming the schema.
				Schema schema = schemaFactory.newSchema(lClassloader.getResource(schemaName));
				fabrique.setSchema(schema);
			} catch(NullPointerException e) {
				throw new CDPPException("error.CDPPUnavailableResource",schemaName);
			}
			
			document = fabrique.newDocumentBuilder().newDocument();
			Element racine = document.createElement("CDPP_METADATA");
			racine.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			// This attribute is what loadModel later reads to pick the schema and strictness, and
			// what certify rewrites to the strict name.
			racine.setAttribute("xsi:noNamespaceSchemaLocation", schemaName);
			document.appendChild(racine);
			
			Element datasetMetadata = document.createElement("DATASET_METADATA");
			racine.appendChild(datasetMetadata);

			Element datasetAdmin = document.createElement("DATASET_ADMIN");
			datasetMetadata.appendChild(datasetAdmin);
			Element element = document.createElement("DATASET_ID");
			element.setTextContent(dataSetId);
			datasetAdmin.appendChild(element);
			element = document.createElement("ENCODING_TYPE");
			element.setTextContent(encodingType.toString());
			datasetAdmin.appendChild(element);
			element = document.createElement("METADATA_VERSION");
			element.setTextContent(CDPPVersion.getSchemaVersion());
			datasetAdmin.appendChild(element);

			// DATASET_RESOLUTION has to be in the tree before the three setters below, because
			// each looks it up and throws MetaDataManagerNotCreated when it is absent; passing
			// null writes CDPPDefaultValue.VARIABLE.
			element = document.createElement("DATASET_RESOLUTION");
			datasetMetadata.appendChild(element);
			setTimeResolution(null);
			setMinTimeResolution(null);
			setMaxTimeResolution(null);
		} catch (ParserConfigurationException e) {
			throw new CDPPException(e, "error.CDPP.MetaDataCreationError");
		} catch (SAXException e) {
			throw new CDPPException(e, "error.CDPP.MetaDataCreationError");
		}
	}

	/**
	 * Produces a new manager by reading this one's source again via getDocumentURI, so this
	 * manager must have been filled by readMetaData rather than built in memory. The copy gets a
	 * DATASET_ID taken from the destination file name, the current schema version and, when asked,
	 * a new encoding; it is then saved and reloaded so its info lists match the written file.
	 */
	public final CDPPMetaDataManager copy(String xmlDest,
			CDPPFileTypeEnum fileType) throws CDPPException {
		CDPPMetaDataManager mdmCopie = new CDPPMetaDataManager();
		mdmCopie.readMetaData(document.getDocumentURI());

		File file = new File(xmlDest);
		// The id is the file's base name with ".xml" removed wherever it appears, e.g.
		// "/out/ABC.xml" gives "ABC", which is what controlRadical later expects.
		String datasetId = file.getName().replace(".xml", ""); 
		mdmCopie.setDataSetId(datasetId);
		// The version comes from the static CDPPVersion state set by the last loadModel, which
		// here is the read of the source just above.
		mdmCopie.setSchemaVersion(CDPPVersion.getCurrentSchemaVersion());
		
		// ENCODING_TYPE is only rewritten for a different non-null type; both the DOM and the
		// fileType field are updated so they stay in step.
		if (fileType != null && fileType != mdmCopie.fileType) {
			mdmCopie.setEncodingType(fileType);
			mdmCopie.fileType = fileType;
		}
		mdmCopie.saveXML(xmlDest);
		// saveXML appends ".xml" to a name without it, and the copy is read back under that name.
		mdmCopie.readMetaData(xmlDest.endsWith(".xml") ? xmlDest : xmlDest + ".xml");
		
		return mdmCopie;
	}

	/**
	 * Shortcut for an index parameter with "*" as fill value; see the four-argument form.
	 */
	public final CDPPParameter createIndex(String parameterId, int precisionChar) throws CDPPException {
		return createIndex(parameterId, precisionChar, "*");
	}

	public final CDPPParameter createIndex(String groupId, String parameterId, int precisionChar) 
			throws CDPPException {
		return createIndex(groupId, parameterId, precisionChar, "*");
	}
	
	/**
	 * An index is a CHAR parameter of width precisionChar with one fixed dimension, the given fill
	 * value and the INSTRUMENT/STATUS physical description, which controlParamObservable accepts
	 * for STATUS properties.
	 */
	public final CDPPParameter createIndex(String parameterId, int precisionChar, String fillval) throws CDPPException {
		CDPPParameter param  = createParameter(null, parameterId, CDPPValueTypeEnum.CHAR, precisionChar,
			CDPPDateTypeEnum.MILLI, new CDPPDimension(1));
		param.setFillval(fillval);
		param.setPhysical(CDPPEntityTypeEnum.INSTRUMENT, CDPPPropertyTypeEnum.STATUS);
		return param;
	}

	public final CDPPParameter createIndex(String groupId, String parameterId, int precisionChar, String fillval) throws CDPPException {
		CDPPParameter param  = createParameter(groupId, parameterId, CDPPValueTypeEnum.CHAR, precisionChar,
			CDPPDateTypeEnum.MILLI, new CDPPDimension(1));
		param.setFillval(fillval);
		param.setPhysical(CDPPEntityTypeEnum.INSTRUMENT, CDPPPropertyTypeEnum.STATUS);
		return param;
	}
	
 	/**
 	 * The createParameter overloads only fill defaults: no group (null), character width 1 and
 	 * MILLI date precision, before reaching the private six-argument form.
 	 */
 	public final CDPPParameter createParameter(String parameterId,CDPPValueTypeEnum valueType, CDPPDimension dimension) throws CDPPException {
		return createParameter(null, parameterId, valueType, 1, CDPPDateTypeEnum.MILLI, dimension);
	}

 	public final CDPPParameter createParameter(String groupId, String parameterId,CDPPValueTypeEnum valueType, CDPPDimension dimension) throws CDPPException {
		return createParameter(groupId, parameterId, valueType, 1, CDPPDateTypeEnum.MILLI, dimension);
	}

 	public final CDPPParameter createParameter(String parameterId,CDPPValueTypeEnum valueType, int precisionChar, CDPPDimension dimension) throws CDPPException {
		return createParameter(null, parameterId, valueType, precisionChar, CDPPDateTypeEnum.MILLI, dimension);
	}

 	public final CDPPParameter createParameter(String groupId, String parameterId,CDPPValueTypeEnum valueType, int precisionChar, CDPPDimension dimension) throws CDPPException {
		return createParameter(groupId, parameterId, valueType, precisionChar, CDPPDateTypeEnum.MILLI, dimension);
	}

 	public final CDPPParameter createParameter(String parameterId,CDPPValueTypeEnum valueType, CDPPDateTypeEnum precision, CDPPDimension dimension) throws CDPPException {
		return createParameter(null, parameterId, valueType, 1, precision, dimension);
	}

 	public final CDPPParameter createParameter(String groupId, String parameterId,CDPPValueTypeEnum valueType, CDPPDateTypeEnum precision, CDPPDimension dimension) throws CDPPException {
		return createParameter(groupId, parameterId, valueType, 1, precision, dimension);
	}

 	/**
 	 * Checks that a skeleton or loaded tree exists and that id and type are given, then builds the
 	 * CDPPParameter and applies, in this order, DATA characterisation, value type, significant
 	 * digits for non-float types, dimension and an interpretation with factor 1.
 	 */
 	private CDPPParameter createParameter(String groupId, String parameterId, CDPPValueTypeEnum valueType, int precisionChar, CDPPDateTypeEnum precisionDate, CDPPDimension dimension) throws CDPPException {
		try {
			// getElements signals absence with CDPPNotFoundException; here that means neither
			// createMetaData nor readMetaData has produced a DATASET_METADATA element.
			getElements("DATASET_METADATA");
		} catch(CDPPNotFoundException e1) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}

		if (parameterId == null || parameterId.length() == 0) {
			throw new CDPPException("error.CDPP.ParameterMissing", "parameterId");
		}
			
		if (valueType == null) {
			throw new CDPPException("error.CDPP.InvalidType");
		}
		
		CDPPParameter parameter = new CDPPParameter(this, groupId, parameterId);
		parameter.setCharacterisation(parameterId, CDPPParameterTypeEnum.DATA);
		parameter.setValueType(valueType, precisionChar, precisionDate);

		// Character, integer and time types carry no decimal digits, so their significant digits
		// are set to 0; other types keep whatever setValueType left.
		if (valueType == CDPPValueTypeEnum.CHAR
			|| valueType == CDPPValueTypeEnum.INT_16
			|| valueType == CDPPValueTypeEnum.INT_32 
			|| valueType == CDPPValueTypeEnum.INT_64 
			|| valueType == CDPPValueTypeEnum.INT_8 
			|| valueType == CDPPValueTypeEnum.ISO_TIME 
			|| valueType == CDPPValueTypeEnum.JULIAN_TIME) {
			parameter.setSignificantDigits(0);
		}
		parameter.setDimension(dimension);
		parameter.setInterpretation(null, 1.);
		return parameter;
	}

	/**
	 * Constant overloads default to width 1 and MILLI date precision.
	 */
	public final CDPPParameter createConstant(String constantId, CDPPValueTypeEnum valueType) throws CDPPException {
		return createConstant(constantId, valueType, 1, CDPPDateTypeEnum.MILLI);
	}

	public final CDPPParameter createConstant(String constantId, CDPPValueTypeEnum valueType, int precisionChar) throws CDPPException {
		return createConstant(constantId, valueType, precisionChar, CDPPDateTypeEnum.MILLI);
	}

	public final CDPPParameter createConstant(String constantId, CDPPValueTypeEnum valueType, CDPPDateTypeEnum precision) throws CDPPException {
		return createConstant(constantId, valueType, 1, precision);
	}

	/**
	 * Same preconditions as createParameter; constants take no group, dimension or interpretation,
	 * only the value type, zero significant digits for non-float types and a SI conversion factor
	 * of 1.
	 */
	private CDPPParameter createConstant(String constantId, CDPPValueTypeEnum valueType, int precisionChar, CDPPDateTypeEnum precisionDate) throws CDPPException {
		try {
			getElements("DATASET_METADATA");
		} catch(CDPPNotFoundException e1) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}

		if (constantId == null || constantId.length() == 0) {
			throw new CDPPException("error.CDPP.ParameterMissing", "constantId");
		}
			
		if (valueType == null) {
			throw new CDPPException("error.CDPP.InvalidType");
		}
		
		CDPPParameter constant = new CDPPParameter(this, constantId, true);
		constant.setValueType(valueType, precisionChar, precisionDate);

		if (valueType == CDPPValueTypeEnum.CHAR
			|| valueType == CDPPValueTypeEnum.INT_16
			|| valueType == CDPPValueTypeEnum.INT_32 
			|| valueType == CDPPValueTypeEnum.INT_64 
			|| valueType == CDPPValueTypeEnum.INT_8 
			|| valueType == CDPPValueTypeEnum.ISO_TIME 
			|| valueType == CDPPValueTypeEnum.JULIAN_TIME) {
			constant.setSignificantDigits(0);
		}
		constant.setSiConversion(1.);
		return constant;
	}

	/**
	 * Requires a skeleton or loaded tree and a non-empty id; setParametersGroup then adds the
	 * group or updates its REPEAT when repeat is positive.
	 */
	public final void createGroup(String groupId, int repeat) throws CDPPException {
		try {
			getElements("DATASET_METADATA");
		} catch(CDPPNotFoundException e1) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}

		if (groupId == null || groupId.length() == 0) {
			throw new CDPPException("error.CDPP.ParameterMissing", "groupId");
		}
			
		setParametersGroup(groupId, repeat);
	}

	/**
	 * Stores a free name/value pair under IMPORTED_METADATA inside DATASET_METADATA, creating that
	 * container on first use, and keeps a single element per name.
	 */
	public final void createImportedAttribute(String name, String value) throws CDPPException {
		Node dataSetMetaData = null;
		Node importedMetadata = null;
		NodeList result = null;
		Element newElement = null;

		try {
			result = getElements("DATASET_METADATA");
			dataSetMetaData = result.item(0);
		} catch(CDPPNotFoundException e1) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}

		try {
			// A missing container surfaces as CDPPNotFoundException, and the catch creates and
			// appends it.
			result = getElements((Element)dataSetMetaData, "IMPORTED_METADATA");
			importedMetadata = result.item(0);
		} catch(CDPPNotFoundException e) {
			newElement = document.createElement("IMPORTED_METADATA");
			importedMetadata = dataSetMetaData.appendChild(newElement);
		}

		newElement = document.createElement(name);
		newElement.setTextContent(value);

		try {
			// The search covers all of DATASET_METADATA, so the first element with this tag
			// anywhere below it, not just inside IMPORTED_METADATA, is swapped for the new one.
			result = getElements((Element)dataSetMetaData, name);
			result.item(0).getParentNode().replaceChild(newElement, result.item(0));
		} catch(CDPPNotFoundException e) {
		}

		// appendChild moves the node, so after a replacement the old element is gone and the new
		// value sits last in IMPORTED_METADATA; without a match it is simply appended.
		importedMetadata.appendChild(newElement);
	}


	/**
	 * Loads and validates the file, runs the semantic checks for strict documents, then flattens
	 * every constant and group into one ordered list. The order matters: extractParamInfo applies
	 * each entry to the last id it met, so every id must precede its syntax and interpretation
	 * leaves.
	 */
	public final void readMetaData(String pXmlPath) throws CDPPException {
		loadModel(pXmlPath);
		
		if (mIsDocumentStrict) {
			checkSpecific(pXmlPath);
		}

		ArrayList<CDPPMetaData> lParams = new ArrayList<CDPPMetaData>();
		ArrayList<CDPPMetaData> lFinalParams = new ArrayList<CDPPMetaData>();
		
		// The ENCODING_TYPE text has to match a CDPPFileTypeEnum constant name exactly, or valueOf
		// throws.
		fileType = CDPPFileTypeEnum.valueOf((String)getDataSetValue("ENCODING_TYPE"));

		int lNbConstant = getNbConstant();
		// Each constant contributes its id, then the leaves of all CONSTANT_SYNTAX and
		// CONSTANT_ITEM blocks; both blocks are required, since accessConstantBlock throws when a
		// tag is absent.
		for(int lIndex = 0; lIndex < lNbConstant; lIndex++) {
			lParams = getConstantValue("CONSTANT_ID", lIndex);
			lFinalParams.addAll(lParams);

			lParams = getConstantBlock("CONSTANT_SYNTAX", lIndex);
			lFinalParams.addAll(lParams);
			lParams = getConstantBlock("CONSTANT_ITEM", lIndex);
			lFinalParams.addAll(lParams);
		
			// INDEXED_BY is optional; its absence is the only failure swallowed in this loop.
			try {
				lParams = getConstantValue("INDEXED_BY", lIndex);
				lFinalParams.addAll(lParams);
			} catch(CDPPMissingMetaDataException e) {
				
			}
		}
		
		// The parameter counter runs across all groups because parameters are addressed by their
		// position among all PARAM_METADATA elements; with groups of 2 and 3 parameters, the
		// second group's parameters are read at indexes 2, 3 and 4.
		int lNbParam = 0;
		int lNbGroup = getNbGroups();
		for(int groupIndex = 0; groupIndex < lNbGroup; groupIndex++) {
			lParams = getGroupValue("GROUP_ID", groupIndex);
			lFinalParams.addAll(lParams);
			lParams = getGroupValue("REPEAT", groupIndex);
			lFinalParams.addAll(lParams);
			
			// The size of this list only serves as the number of PARAMETER_ID elements below the
			// group; a group with none throws CDPPMissingMetaDataException.
			ArrayList<CDPPMetaData> listParametersId = accessMetaDataGroup("PARAMETER_ID", groupIndex);
			int lNbGroupParam = listParametersId.size();
			for(int lIndex = 0; lIndex < lNbGroupParam; lIndex++) {
				lParams = getParamValue("PARAMETER_ID", lNbParam);
				lFinalParams.addAll(lParams);
				lParams = getParamBlock("PARAMETER_SYNTAX", lNbParam);
				lFinalParams.addAll(lParams);
				lParams = getParamBlock("PARAMETER_INTERPRETATION", lNbParam);
				lFinalParams.addAll(lParams);
				lNbParam++;
			}
		}
		extractParamInfo(lFinalParams);
	}

	/**
	 * Reads the file in certifier mode, so loadModel validates against the strict schema and the
	 * semantic checks run. Unavailable resources are rethrown as plain CDPPException ahead of the
	 * general catch, so they are not reported as certification failures; other CDPPExceptions
	 * become CDPPCertifierInvalidException, and the flag is reset whatever happens.
	 */
	public final void isCertified(String xmlPath) throws CDPPException {
		mCertifier = true;
		try {
			readMetaData(xmlPath);
			checkSpecific(xmlPath);
		} catch (CDPPUnavailableResourceException e) {
			throw new CDPPException(e);
		} catch (CDPPException e) {
			throw new CDPPCertifierInvalidException(e);
		} catch (Exception e) {
			throw new CDPPException(e);
		} finally {
			mCertifier = false;
		}
	}

	/**
	 * Certifies the file and, when save is set and the root still names a non-strict schema, turns
	 * the document into its strict form and writes it back over a local source.
	 */
	public final void certify(String xmlPath, boolean save) throws CDPPException {
		isCertified(xmlPath);

		if (!save) {
			return;
		}

		Element racine = document.getDocumentElement();
		String schemaName = racine.getAttribute("xsi:noNamespaceSchemaLocation");
		// The check looks for "NO_STRICT" but removes "_NO_STRICT", so for example
		// "X_NO_STRICT.xsd" becomes "X.xsd".
		if (schemaName.contains("NO_STRICT")) {
			schemaName = schemaName.replace("_NO_STRICT", "");
			racine.removeAttribute("xsi:noNamespaceSchemaLocation");
			racine.setAttribute("xsi:noNamespaceSchemaLocation", schemaName);

			Node paramMetaData = null;
			try {
				// The first IMPORTED_METADATA block is dropped from the saved file; without one
				// nothing is removed.
				NodeList result = getElements(racine, "DATASET_METADATA");
				paramMetaData = result.item(0);
				result = getElements((Element)paramMetaData, "IMPORTED_METADATA");
				paramMetaData.removeChild(result.item(0));
			} catch(CDPPNotFoundException e) {
			}

			// Sources starting with "http:" (any case) are not written back; only the first five
			// characters are compared.
			if (!xmlPath.substring(0,5).equalsIgnoreCase("http:")) {
				// The file was read without its "file:" prefix, and is saved the same way.
				saveXML(xmlPath.replaceFirst("file:", ""));
			}
		}
	}

	/**
	 * Parses the source twice. The first plain parse yields the schema name, strictness and schema
	 * version, the version is checked for compatibility, the tree is validated against the
	 * classpath XSD, and a second parse with the schema attached gives the schema type information
	 * that extractMetaData relies on.
	 */
	private void loadModel(String pXmlPath) throws CDPPException {
		try {
			DocumentBuilderFactory fabrique = DocumentBuilderFactory.newInstance();
			fabrique.setNamespaceAware(true);
			// External entities and DTDs are never resolved
			fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			fabrique.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			DocumentBuilder constructeur = fabrique.newDocumentBuilder();
			// Removing the first "file:" lets a "file:/data/x.xml" argument open "/data/x.xml";
			// anything not readable as a local file is treated as a URL.
			File lXml = new File(pXmlPath.replaceFirst("file:", ""));
			if (lXml.canRead()) {
				document = constructeur.parse(lXml);
			} else {
				// A malformed URL raises MalformedURLException, an IOException, which ends as
				// CDPPUnavailableResourceException.
				URL urlXml = new URL(pXmlPath);
				HttpURLConnection ctx; 
	
				if (proxy != null) {
					ctx = proxy.openConnection(urlXml);
				} else {
					ctx = (HttpURLConnection)urlXml.openConnection();
				}
	
				document = constructeur.parse(ctx.getInputStream());
			}

			// The same attribute createMetaData writes, naming the XSD on the classpath to
			// validate against.
			String lXSDName = document.getDocumentElement().getAttribute("xsi:noNamespaceSchemaLocation");
			if (lXSDName == null) {
				throw new CDPPException("error.CDPPCheckValidityKo");
			}

			// A schema name containing _NO_STRICT turns off the semantic checks in readMetaData,
			// and any other name turns them on, whatever the previous file was.
			mIsDocumentStrict = !lXSDName.contains("_NO_STRICT");
			// In certifier mode the strict schema is used by removing the first "_NO_STRICT", and
			// the checks are forced on whatever the file declared.
			if (mCertifier) {
				lXSDName = lXSDName.replaceFirst("_NO_STRICT", "");
				mIsDocumentStrict = true;
			}

			String result = null;
			try {
				// A name without a version match leaves result null, so the substring call throws
				// a NullPointerException, which the catch below reports as CDPPCheckValidityKo.
				result = CDPPPatterns.VERSION.find(lXSDName);
			} catch(CDPPNotFoundException e) {
			}
			// The first two characters of the match are skipped and the rest is split on dots; a
			// remainder "2.1" sets major 2 and minor 1 and leaves the build untouched.
			String[] version = result.substring(2).split("[.]");
			// These are static calls, so the version of the last loaded file is kept in
			// CDPPVersion and shared by all managers, not just this one.
			CDPPVersion.setCurrentSchemaMajor(Integer.parseInt(version[0]));
			if (version.length > 1) {
				CDPPVersion.setCurrentSchemaMinor(Integer.parseInt(version[1]));
			}
			if (version.length > 2) {
				CDPPVersion.setCurrentSchemaBuild(Integer.parseInt(version[2]));
			}
			
			// Incompatible versions give a validity error whose cause carries both the file's
			// version and the library's expected version.
			if (!CDPPVersion.isCompatible()) {
				throw new CDPPException(new CDPPException("error.CDPP.version",
						CDPPVersion.getCurrentSchemaVersion(), CDPPVersion.getSchemaVersion()),
						"error.CDPPCheckValidityKo", pXmlPath);
			}

			ClassLoader lClassloader = this.getClass().getClassLoader();
			SchemaFactory schemaFactory;
			try {
				schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			} catch(NullPointerException e) {
				throw new CDPPUnavailableResourceException("http://www.w3.org/2001/XMLSchema");
			}

			Schema schema;
			try {
				// A schema missing from the classpath gives a null URL, and the resulting
				// NullPointerException is reported as an unavailable resource naming that XSD.
				schema = schemaFactory.newSchema(lClassloader.getResource(lXSDName));
			} catch(NullPointerException e) {
				throw new CDPPUnavailableResourceException(lXSDName);
			}

			Validator validator = schema.newValidator();
			// Validation failures arrive as SAXException and map to CDPPCheckValidityKo with the
			// path.
			validator.validate(new DOMSource(document));
			fabrique.setSchema(schema);

			// Parse again with the schema attached so that element type info is available
			constructeur = fabrique.newDocumentBuilder();

			// The source is chosen the same way as in the first pass, so a URL source is fetched a
			// second time.
			if (lXml.canRead()) {
				document = constructeur.parse(lXml);
			} else {
				URL urlXml = new URL(pXmlPath);
				HttpURLConnection ctx; 
	
				if (proxy != null) {
					ctx = proxy.openConnection(urlXml);
				} else {
					ctx = (HttpURLConnection)urlXml.openConnection();
				}
	
				document = constructeur.parse(ctx.getInputStream());
			}
		} catch(ParserConfigurationException pce) {
			throw new CDPPException(pce, "error.CDPPCheckValidityKo", pXmlPath);
		} catch(SAXException se) {
			throw new CDPPException(se, "error.CDPPCheckValidityKo", pXmlPath);			
		} catch(NullPointerException npe) {
			throw new CDPPException(npe, "error.CDPPCheckValidityKo", pXmlPath);
		} catch(IOException ioe) {
			throw new CDPPUnavailableResourceException(ioe, new Object[] {pXmlPath});
		} catch(StackOverflowError e) {
			throw new CDPPException(new CDPPException("error.CDPP.StackOverFlow"), "error.CDPPCheckValidityKo", pXmlPath);
		}
	}

	/**
	 * Runs the dataset-level checks (file name against DATASET_ID, time-resolution ordering,
	 * unique PARAMETER_ID values) and then six checks per parameter index; the first failure stops
	 * everything, and per-parameter failures are wrapped with that parameter's name.
	 */
	private void checkSpecific(String pPath) throws CDPPException {
		controlRadical(pPath);

		controlTimeResolution();

		controlSingleParameter();

		int lNbParam = getNbParams();
		for(int lIndexParam = 0; lIndexParam < lNbParam; lIndexParam++) {
			try {
				controlTypage(lIndexParam);

				controlDependenceDefinie(lIndexParam);

				controlParamObservable(lIndexParam);

				controlCodage(lIndexParam);

				controlDimension(lIndexParam);

				controlErrorDelta(lIndexParam);
			} catch(CDPPException e) {
				throw new CDPPException(e, "error.CDPPControlParameter", getParamName(lIndexParam));
			}
		}
	}

	
	/**
	 * Looks up a dataset-level element by tag anywhere in the tree and demands exactly one match:
	 * none gives CDPPMissingMetaDataException and two or more give CDPPNotGlobalMetaData, so a tag
	 * also used inside parameters cannot be read here.
	 */
	private Node accessDataSet(String pName) throws CDPPException {
		if (pName.equals("")) {
			throw new CDPPException("error.CDPPMissingMetaDataName");
		}

		Element racine = document.getDocumentElement();
		NodeList pResult = racine.getElementsByTagName(pName);

		if (pResult.getLength() == 0)
			throw new CDPPMissingMetaDataException(pName);

		if (pResult.getLength() > 1)
			throw new CDPPException("error.CDPPNotGlobalMetaData", pName);

		Node lNode = pResult.item(0);
		return lNode;
	}

	/**
	 * False on any CDPPException, including an empty name and duplicated tags.
	 */
	public final boolean existDataSet(String pName) {
		try {
			accessDataSet(pName);
			return true;
		} catch(CDPPException e) {
			return false;
		}
	}
	
	/**
	 * Returns the typed content of a single leaf element (Integer, Float, String and so on, as
	 * extractMetaData decides); a container element counts as missing.
	 */
	public final Object getDataSetValue(String pName) throws CDPPException {
		Node lNode = accessDataSet(pName);
		Element lElement = (Element)lNode;
		if (isTerminal(lElement)) {
			return extractMetaData(lElement, 0).getContent();
		} else {
			throw new CDPPMissingMetaDataException(pName);
		}
	}

	/**
	 * Returns the leaves below a single dataset-level container, in document order, with
	 * intermediate container names dropped.
	 */
	public final ArrayList<CDPPMetaData> getDataSetBlockValues(String pName) throws CDPPException {
		Node lNode = accessDataSet(pName);
		Element lElement = (Element)lNode;
		if (isTerminal(lElement)) {
			throw new CDPPException("error.CDPPMissingContainer", lElement.getNodeName());
		}
		return listTerminalNode(lNode);
	}

	private ArrayList<CDPPMetaData> listTerminalNode(Node pNode) throws CDPPException {
		ArrayList<CDPPMetaData> mParams = new ArrayList<CDPPMetaData>(50);
		mParams.trimToSize();

		return listTerminalNode(pNode, mParams);
	}

	/**
	 * Depth-first walk in document order that collects only leaf elements and skips text and
	 * comments; a PARAMETER_SYNTAX holding VALUE_TYPE/REAL and FILLVAL gives entries named REAL
	 * and FILLVAL.
	 */
	private ArrayList<CDPPMetaData> listTerminalNode(Node pNode, ArrayList<CDPPMetaData> pParams) throws CDPPException {
		if (pNode.hasChildNodes()) {
			NodeList pChildren = pNode.getChildNodes();
			for(int i = 0; i < pChildren.getLength(); i++) {
				Node lChildNode = pChildren.item(i);
				if (lChildNode instanceof Element) {
					Element pElement = (Element)lChildNode;
					if (isTerminal(pElement)) {
						pParams.add(extractMetaData(pElement, 0));
					} else {
						listTerminalNode(lChildNode, pParams);
					}
				}
			}
		}
		return pParams;
	}

	/**
	 * The name is turned into a position among all PARAMETER_ID elements, which is then used as a
	 * position among PARAM_METADATA elements, so the two have to line up one to one in document
	 * order.
	 */
	private ArrayList<CDPPMetaData> accessMetaDataParam(String pMetaDataName, String pParamName) throws CDPPException {
		return accessMetaDataParam(pMetaDataName, getParamIndex(pParamName));
	}

	/**
	 * Collects every element with the given tag below the pIndex-th PARAM_METADATA, at any depth,
	 * so repeated tags such as several FIXED_DIMENSION give several entries; a container match
	 * makes the whole lookup fail. pIndex is passed on only for error messages.
	 */
	private ArrayList<CDPPMetaData> accessMetaDataParam(String pMetaDataName, Integer pIndex) throws CDPPException {
		if (pMetaDataName.equals("")) {
			throw new CDPPException("error.CDPPMissingMetaDataName");
		}

		if (pIndex == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		} 
		if (pIndex < 0) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndex));
		}

		Element racine = document.getDocumentElement();
		NodeList lParamList = racine.getElementsByTagName("PARAM_METADATA");

		// NodeList.item returns null past the end, which is reported as an invalid index.
		Element lParam = (Element)lParamList.item(pIndex);
		if (lParam == null) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndex));
		}

		NodeList lLocalMD = lParam.getElementsByTagName(pMetaDataName);
		if (lLocalMD.getLength() == 0) {
			throw new CDPPMissingMetaDataException(pMetaDataName);
		}

		ArrayList<CDPPMetaData> mParams = new ArrayList<CDPPMetaData>(lLocalMD.getLength());
		for(int i = 0; i < lLocalMD.getLength(); i++) {
			lParam = (Element)lLocalMD.item(i);
			if (isTerminal(lParam)) {
				mParams.add(extractMetaData(lParam, pIndex));
			} else {
				mParams = null;
				throw new CDPPMissingMetaDataException(pMetaDataName);
			}
		}
		return mParams;
	}

	/**
	 * Same lookup rules as accessMetaDataParam, applied to the pIndex-th CONSTANT_METADATA
	 * element.
	 */
	private ArrayList<CDPPMetaData> accessMetaDataConstant(String pMetaDataName, Integer pIndex) throws CDPPException {
		if (pMetaDataName.equals("")) {
			throw new CDPPException("error.CDPPMissingMetaDataName");
		}

		if (pIndex == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		} 
		if (pIndex < 0) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndex));
		}
		Element racine = document.getDocumentElement();
		NodeList lParamList = racine.getElementsByTagName("CONSTANT_METADATA");

		Element lParam = (Element)lParamList.item(pIndex);
		if (lParam == null) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndex));
		}

		NodeList lLocalMD = lParam.getElementsByTagName(pMetaDataName);
		if (lLocalMD.getLength() == 0) {
			throw new CDPPMissingMetaDataException(pMetaDataName);
		}

		ArrayList<CDPPMetaData> mParams = new ArrayList<CDPPMetaData>(lLocalMD.getLength());
		for(int i = 0; i < lLocalMD.getLength(); i++) {
			lParam = (Element)lLocalMD.item(i);
			if (isTerminal(lParam)) {
				mParams.add(extractMetaData(lParam, pIndex));
			} else {
				mParams = null;
				throw new CDPPMissingMetaDataException(pMetaDataName);
			}
		}
		return mParams;
	}

	/**
	 * Resolves the constant name through getConstantIndex, i.e. its position among CONSTANT_ID
	 * elements.
	 */
	private ArrayList<CDPPMetaData> accessMetaDataConstant(String pMetaDataName, String pName) throws CDPPException {
		return accessMetaDataConstant(pMetaDataName, getConstantIndex(pName));
	}

	/**
	 * Same lookup rules applied to the pIndex-th PARAMETERS_GROUP; because matches are taken at
	 * any depth, PARAMETER_ID elements nested in the group's parameters are found, which
	 * readMetaData uses to count them.
	 */
	private ArrayList<CDPPMetaData> accessMetaDataGroup(String pMetaDataName, Integer pIndex) throws CDPPException {
		if (pMetaDataName.equals("")) {
			throw new CDPPException("error.CDPPMissingMetaDataName");
		}

		if (pIndex == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		} 
		if (pIndex < 0) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndex));
		}
		Element racine = document.getDocumentElement();
		NodeList lParamList = racine.getElementsByTagName("PARAMETERS_GROUP");

		Element lParam = (Element)lParamList.item(pIndex);
		if (lParam == null) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndex));
		}

		NodeList lLocalMD = lParam.getElementsByTagName(pMetaDataName);
		if (lLocalMD.getLength() == 0) {
			throw new CDPPMissingMetaDataException(pMetaDataName);
		}

		ArrayList<CDPPMetaData> mParams = new ArrayList<CDPPMetaData>(lLocalMD.getLength());
		for(int i = 0; i < lLocalMD.getLength(); i++) {
			lParam = (Element)lLocalMD.item(i);
			if (isTerminal(lParam)) {
				mParams.add(extractMetaData(lParam, pIndex));
			} else {
				mParams = null;
				throw new CDPPMissingMetaDataException(pMetaDataName);
			}
		}
		return mParams;
	}

	private ArrayList<CDPPMetaData> accessMetaDataGroup(String pMetaDataName, String pName) throws CDPPException {
		return accessMetaDataGroup(pMetaDataName, getGroupIndex(pName));
	}

	/**
	 * The exist* methods return true exactly when the matching access method would succeed, so a
	 * tag that is present but is a container also gives false.
	 */
	public final boolean existMetaDataParam(String pMetaDataName, String pName) {
		try {
			accessMetaDataParam(pMetaDataName, pName);
			return true;
		} catch(CDPPException e) {
			return false;
		}
	}

	public final boolean existMetaDataParam(String pMetaDataName, Integer pIndex) {
		try {
			accessMetaDataParam(pMetaDataName, pIndex);
			return true;
		} catch(CDPPException e) {
			return false;
		}
	}

	public final boolean existMetaDataConstant(String pMetaDataName, String pName) {
		try {
			accessMetaDataConstant(pMetaDataName, pName);
			return true;
		} catch(CDPPException e) {
			return false;
		}
	}

	public final boolean existMetaDataConstant(String pMetaDataName, Integer pIndex) {
		try {
			accessMetaDataConstant(pMetaDataName, pIndex);
			return true;
		} catch(CDPPException e) {
			return false;
		}
	}

	/**
	 * Requires exactly one container with the tag inside the parameter and returns its leaves; no
	 * match reports the block name, while several matches or a leaf match report the enclosing
	 * element's name.
	 */
	private ArrayList<CDPPMetaData> accessParamBlock(String pBlockName, Integer pParamIndex) throws CDPPException {
		if (pBlockName.equals("")) {
			throw new CDPPException("error.CDPPMissingContainerName");
		}

		if (pParamIndex == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		} 
		if (pParamIndex < 0) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pParamIndex));
		}

		Element racine = document.getDocumentElement();
		NodeList lParamList = racine.getElementsByTagName("PARAM_METADATA");

		Element lParam = (Element)lParamList.item(pParamIndex);
		if (lParam == null) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pParamIndex));
		}
		NodeList lLocalMD = lParam.getElementsByTagName(pBlockName);
		if (lLocalMD.getLength() == 0) {
			throw new CDPPException("error.CDPPMissingContainer", pBlockName);
		}
		if (lLocalMD.getLength() != 1) {
			throw new CDPPException("error.CDPPMissingContainer", lParam.getNodeName());
		}

		Node lNode = lLocalMD.item(0);
		Element lElement = (Element)lNode;
		if (isTerminal(lElement)) {
			throw new CDPPException("error.CDPPMissingContainer", lParam.getNodeName());
		}
		return listTerminalNode(lNode);
	}

	private ArrayList<CDPPMetaData> accessParamBlock(String pBlockName, String pParamName) throws CDPPException {
		return accessParamBlock(pBlockName, getParamIndex(pParamName));
	}

	/**
	 * Unlike parameters, a constant may hold several blocks with the same tag; their leaves are
	 * joined in order, so two CONSTANT_ITEM blocks give the first item's fields and then the
	 * second's, which extractParamInfo reads item by item.
	 */
	private ArrayList<CDPPMetaData> accessConstantBlock(String pBlockName, Integer pIndex) throws CDPPException {
		if (pBlockName.equals("")) {
			throw new CDPPException("error.CDPPMissingContainerName");
		}

		if (pIndex == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		} 
		if (pIndex < 0) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndex));
		}

		Element racine = document.getDocumentElement();
		NodeList lParamList = racine.getElementsByTagName("CONSTANT_METADATA");

		Element lParam = (Element)lParamList.item(pIndex);
		if (lParam == null) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndex));
		}
		NodeList lLocalMD = lParam.getElementsByTagName(pBlockName);
		if (lLocalMD.getLength() == 0) {
			throw new CDPPException("error.CDPPMissingContainer", pBlockName);
		}

		ArrayList<CDPPMetaData> mParams = new ArrayList<CDPPMetaData>(100);
		for(int indElement = 0; indElement < lLocalMD.getLength(); indElement++) {
			Node lNode = lLocalMD.item(indElement);
			Element lElement = (Element)lNode;
			if (isTerminal(lElement)) {
				throw new CDPPException("error.CDPPMissingContainer", lNode.getNodeName());
			}
			listTerminalNode(lNode, mParams);
		}
		mParams.trimToSize();
		return mParams;
	}

	private ArrayList<CDPPMetaData> accessConstantBlock(String pBlockName, String pName) throws CDPPException {
		return accessConstantBlock(pBlockName, getConstantIndex(pName));
	}

	/**
	 * Same joining rule as accessConstantBlock, applied to the pIndex-th PARAMETERS_GROUP.
	 */
	private ArrayList<CDPPMetaData> accessGroupBlock(String pBlockName, Integer pIndex) throws CDPPException {
		if (pBlockName.equals("")) {
			throw new CDPPException("error.CDPPMissingContainerName");
		}

		if (pIndex == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		} 
		if (pIndex < 0) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndex));
		}

		Element racine = document.getDocumentElement();
		NodeList lParamList = racine.getElementsByTagName("PARAMETERS_GROUP");

		Element lParam = (Element)lParamList.item(pIndex);
		if (lParam == null) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndex));
		}
		NodeList lLocalMD = lParam.getElementsByTagName(pBlockName);
		if (lLocalMD.getLength() == 0) {
			throw new CDPPException("error.CDPPMissingContainer", pBlockName);
		}

		ArrayList<CDPPMetaData> mParams = new ArrayList<CDPPMetaData>(100);
		for(int indElement = 0; indElement < lLocalMD.getLength(); indElement++) {
			Node lNode = lLocalMD.item(indElement);
			Element lElement = (Element)lNode;
			if (isTerminal(lElement)) {
				throw new CDPPException("error.CDPPMissingContainer", lNode.getNodeName());
			}
			listTerminalNode(lNode, mParams);
		}
		mParams.trimToSize();
		return mParams;
	}

	private ArrayList<CDPPMetaData> accessGroupBlock(String pBlockName, String pName) throws CDPPException {
		return accessGroupBlock(pBlockName, getGroupIndex(pName));
	}

	public final boolean existParam(Integer pIndex) {
		try {
			accessParam(pIndex);
			return true;
		} catch(CDPPException e) {
			return false;
		}
	}

	public final boolean existParam(String pName) {
		try {
			accessParam(pName);
			return true;
		} catch(CDPPException e) {
			return false;
		}
	}

	public final boolean existConstant(Integer pIndex) {
		try {
			accessConstant(pIndex);
			return true;
		} catch(CDPPException e) {
			return false;
		}
	}

	public final boolean existConstant(String pName) {
		try {
			accessConstant(pName);
			return true;
		} catch(CDPPException e) {
			return false;
		}
	}

	public final boolean existGroup(Integer pIndex) {
		try {
			accessGroup(pIndex);
			return true;
		} catch(CDPPException e) {
			return false;
		}
	}

	public final boolean existGroup(String pName) {
		try {
			accessGroup(pName);
			return true;
		} catch(CDPPException e) {
			return false;
		}
	}

	/**
	 * Position of the first PARAMETER_ID whose text equals the name exactly (case-sensitive),
	 * counted over the whole tree across all groups; a tree with no PARAMETER_ID at all gives
	 * CDPPInvalidXMLException instead of the not-found error.
	 */
	public final int getParamIndex(String pName) throws CDPPMissingMetaDataParameterNameException, CDPPMissingMetaDataParameterException, CDPPInvalidXMLException {
		if (pName == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		}

		Element racine = document.getDocumentElement();
		NodeList lList = racine.getElementsByTagName("PARAMETER_ID");
		if (lList.getLength() == 0) {
			throw new CDPPInvalidXMLException();
		}

		for(int lIndex = 0; lIndex < lList.getLength(); lIndex++) {
			if (lList.item(lIndex).getTextContent().equals(pName)) {
				return lIndex;
			}
		}

		throw new CDPPMissingMetaDataParameterException(pName);
	}

	/**
	 * Unlike getParamIndex, an empty CONSTANT_ID list gives CDPPMissingMetaDataParameterException;
	 * controlDimension, getNbElements and controlErrorDelta use that exception as the sign that an
	 * id is not a constant.
	 */
	public final int getConstantIndex(String pName) throws CDPPMissingMetaDataParameterNameException, CDPPMissingMetaDataParameterException, CDPPInvalidXMLException {
		if (pName == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		}

		Element racine = document.getDocumentElement();
		NodeList lList = racine.getElementsByTagName("CONSTANT_ID");

		for(int lIndex = 0; lIndex < lList.getLength(); lIndex++) {
			if (lList.item(lIndex).getTextContent().equals(pName)) {
				return lIndex;
			}
		}

		throw new CDPPMissingMetaDataParameterException(pName);
	}

	/**
	 * Position of the first GROUP_ID with exactly this text.
	 */
	public final int getGroupIndex(String pName) throws CDPPException {
		if (pName == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		}

		Element racine = document.getDocumentElement();
		NodeList lList = racine.getElementsByTagName("GROUP_ID");

		for(int lIndex = 0; lIndex < lList.getLength(); lIndex++) {
			if (lList.item(lIndex).getTextContent().equals(pName)) {
				return lIndex;
			}
		}

		throw new CDPPMissingMetaDataParameterException(pName);
	}

	/**
	 * The name is the typed content of the pIndex-th PARAMETER_ID, converted with toString.
	 */
	public final String getParamName(Integer pIndex) throws CDPPException {
		return accessParam(pIndex).getContent().toString();
	}

	public final String getConstantName(Integer pIndex) throws CDPPException {
		return accessConstant(pIndex).getContent().toString();
	}

	/**
	 * Returns the metadata entry itself rather than its text, unlike getParamName and
	 * getConstantName.
	 */
	public final CDPPMetaData getGroupName(Integer pIndex) throws CDPPException {
		return accessGroup(pIndex);
	}

	/**
	 * Rejects null and negative indexes, a tree with no PARAMETER_ID and indexes past the last
	 * one, each with its own exception type, before extracting the id element.
	 */
	private CDPPMetaData accessParam(Integer pIndex) throws CDPPException {
		if (pIndex == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		}
		if (pIndex < 0) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndex));
		}

		Element racine = document.getDocumentElement();
		NodeList lList = racine.getElementsByTagName("PARAMETER_ID");
		if (lList.getLength() == 0) {
			throw new CDPPInvalidXMLException();
		}

		if (pIndex >= lList.getLength()) {
			throw new CDPPMissingMetaDataParameterException(pIndex);
		}

		return extractMetaData((Element)lList.item(pIndex), pIndex);
	}

	private CDPPMetaData accessParam(String pName) throws CDPPException {
		return accessParam(getParamIndex(pName));
	}

	/**
	 * Same checks as accessParam over CONSTANT_ID elements.
	 */
	private CDPPMetaData accessConstant(Integer pIndex) throws CDPPException {
		if (pIndex == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		}
		if (pIndex < 0) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndex));
		}

		Element racine = document.getDocumentElement();
		NodeList lList = racine.getElementsByTagName("CONSTANT_ID");
		if (lList.getLength() == 0) {
			throw new CDPPInvalidXMLException();
		}

		if (pIndex >= lList.getLength()) {
			throw new CDPPMissingMetaDataParameterException(pIndex);
		}

		return extractMetaData((Element)lList.item(pIndex), pIndex);
	}

	/**
	 * Same checks as accessParam over GROUP_ID elements.
	 */
	private CDPPMetaData accessGroup(Integer pIndex) throws CDPPException {
		if (pIndex == null) {
			throw new CDPPMissingMetaDataParameterNameException();
		}
		if (pIndex < 0) {
			throw new CDPPException("error.CDPPInvalidIndex", Integer.toString(pIndex));
		}

		Element racine = document.getDocumentElement();
		NodeList lList = racine.getElementsByTagName("GROUP_ID");
		if (lList.getLength() == 0) {
			throw new CDPPInvalidXMLException();
		}

		if (pIndex >= lList.getLength()) {
			throw new CDPPMissingMetaDataParameterException(pIndex);
		}

		return extractMetaData((Element)lList.item(pIndex), pIndex);
	}

	private CDPPMetaData accessConstant(String pName) throws CDPPException {
		return accessConstant(getConstantIndex(pName));
	}

	private CDPPMetaData accessGroup(String pName) throws CDPPException {
		return accessGroup(getGroupIndex(pName));
	}

	public final ArrayList<CDPPMetaData> getParamValue(String pMetaDataName, String pParamName) throws CDPPException {
		return accessMetaDataParam(pMetaDataName, pParamName);
	}

	public final ArrayList<CDPPMetaData> getParamValue(String pMetaDataName, Integer pIndex) throws CDPPException {
		return accessMetaDataParam(pMetaDataName, pIndex);
	}
	
	public final ArrayList<CDPPMetaData> getConstantValue(String pMetaDataName, String pName) throws CDPPException {
		return accessMetaDataConstant(pMetaDataName, pName);
	}

	public final ArrayList<CDPPMetaData> getConstantValue(String pMetaDataName, Integer pIndex) throws CDPPException {
		return accessMetaDataConstant(pMetaDataName, pIndex);
	}

	public final ArrayList<CDPPMetaData> getConstantItemValue(String metaDataName, String constantId, String itemId) throws CDPPException {
		return accessMetaDataConstant(metaDataName, constantId);
		
	}
	public final ArrayList<CDPPMetaData> getConstantItemValue(String metaDataName, Integer constantIndex, String itemId) throws CDPPException {
		return accessMetaDataConstant(metaDataName, constantIndex);
		
	}

	public final ArrayList<CDPPMetaData> getGroupValue(String pMetaDataName, String pName) throws CDPPException {
		return accessMetaDataGroup(pMetaDataName, pName);
	}

	public final ArrayList<CDPPMetaData> getGroupValue(String pMetaDataName, Integer pIndex) throws CDPPException {
		return accessMetaDataGroup(pMetaDataName, pIndex);
	}
	
	public final boolean existParamBlock(String pBlockName, String pParamName) {
		try {
			accessParamBlock(pBlockName, pParamName);
			return true;
		} catch(CDPPException e) {
			return false;
		}
	}

	public final boolean existParamBlock(String pBlockName, Integer pIndex) {
		try {
			accessParamBlock(pBlockName, pIndex);
			return true;
		} catch(CDPPException e) {
			return false;
		}
	}

	public final ArrayList<CDPPMetaData> getParamBlock(String pBlockName, String pParamName) throws CDPPException {
		return accessParamBlock(pBlockName, pParamName);
	}

	public final ArrayList<CDPPMetaData> getParamBlock(String pBlockName, Integer pParamIndex) throws CDPPException {
		return accessParamBlock(pBlockName, pParamIndex);
	}

	public final ArrayList<CDPPMetaData> getConstantBlock(String blockName, String constantId) throws CDPPException {
		return accessConstantBlock(blockName, constantId);
	}

	public final ArrayList<CDPPMetaData> getGroupBlock(String blockName, String groupId) throws CDPPException {
		return accessGroupBlock(blockName, groupId);
	}


	public final ArrayList<CDPPMetaData> getConstantBlock(String blockName, Integer index) throws CDPPException {
		return accessConstantBlock(blockName, index);
	}

	/**
	 * Counts PARAMETER_ID elements over the whole tree, across all groups; checkSpecific uses it
	 * as the bound for per-parameter indexes.
	 */
	public final int getNbParams() {
		Element racine = document.getDocumentElement();
		NodeList lList = racine.getElementsByTagName("PARAMETER_ID");
		return lList.getLength();
	}

	/**
	 * Ids in document order, so entry i matches the index getParamIndex gives for it.
	 */
	public final String[] getParametersId() {
		Element racine = document.getDocumentElement();
		NodeList lList = racine.getElementsByTagName("PARAMETER_ID");
		String []result = new String[lList.getLength()];
		for(int indNode = 0; indNode < lList.getLength(); indNode++) {
			result[indNode] = lList.item(indNode).getTextContent(); 
		}
		return result;
	}

	public final int getNbConstant() {
		Element racine = document.getDocumentElement();
		NodeList lList = racine.getElementsByTagName("CONSTANT_ID");
		return lList.getLength();
	}

	public final int getNbGroups() {
		Element racine = document.getDocumentElement();
		NodeList lList = racine.getElementsByTagName("GROUP_ID");
		return lList.getLength();
	}

	public final String[] getConstantsId() {
		Element racine = document.getDocumentElement();
		NodeList lList = racine.getElementsByTagName("CONSTANT_ID");
		String []result = new String[lList.getLength()];
		for(int indNode = 0; indNode < lList.getLength(); indNode++) {
			result[indNode] = lList.item(indNode).getTextContent(); 
		}
		return result;
	}

	public final String[] getGroupsId() {
		Element racine = document.getDocumentElement();
		NodeList lList = racine.getElementsByTagName("GROUP_ID");
		String []result = new String[lList.getLength()];
		for(int indNode = 0; indNode < lList.getLength(); indNode++) {
			result[indNode] = lList.item(indNode).getTextContent(); 
		}
		return result;
	}

	/**
	 * An element is a leaf when none of its children is an element; text and comment children do
	 * not count, and an empty element is a leaf.
	 */
	private boolean isTerminal(Element pElement) {
		NodeList nodeList = pElement.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++) {
			if (nodeList.item(i) instanceof Element) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Converts an element's text into a typed value based on the type name from the schema-aware
	 * parse: untyped FILLVAL, SCALEMIN and SCALEMAX follow the parameter's VALUE_TYPE, a few named
	 * types become Integer, Float or Double, and the rest stay text. Conversion errors on named
	 * types are not caught here.
	 */
	private CDPPMetaData extractMetaData(Element pElement, int pIndex) throws CDPPException {
		String lMetaDataType = pElement.getSchemaTypeInfo().getTypeName();
		CDPPMetaData lMetaData= new CDPPMetaData(pElement.getNodeName());

		if (lMetaDataType.equals("anyType")) {
			// Untyped values take their type from the parameter's VALUE_TYPE
			if(lMetaData.getName().equals("FILLVAL")
					|| lMetaData.getName().equals("SCALEMIN")
					|| lMetaData.getName().equals("SCALEMAX")) {
				// FILLVAL reads VALUE_TYPE among its siblings. SCALEMIN and SCALEMAX, and a FILLVAL
				// kept as imported metadata, look one level up for PARAMETER_SYNTAX and read
				// VALUE_TYPE there.
				NodeList lNodeList = pElement.getParentNode().getChildNodes();
				if (!pElement.getParentNode().getNodeName().equals("PARAMETER_SYNTAX")) {
					NodeList lElements = pElement.getParentNode().getParentNode().getChildNodes();
					for(int i = 0; i < lElements.getLength(); i++) {
						if (lElements.item(i).getNodeName().equals("PARAMETER_SYNTAX")) {
							lNodeList = lElements.item(i).getChildNodes();
						}
					}
				} 
				// Only the first element child of VALUE_TYPE is read: its local name gives the
				// general type (for example CHAR or INTEGER) and its text the subtype; setting
				// lIndex to the length ends the loop.
				for(int i = 0 ; i < lNodeList.getLength(); i++) {
					if (lNodeList.item(i).getNodeName().equals("VALUE_TYPE")) {
						NodeList lSubNodeList = lNodeList.item(i).getChildNodes();
						String lMDGeneralType = "";
						String lMDValueType = "";
						for(int lIndex = 0; lIndex < lSubNodeList.getLength(); lIndex++) {
							Node lNode = lSubNodeList.item(lIndex);
							if (lNode instanceof Element) {
								lMDGeneralType = lNode.getLocalName();
								lMDValueType = lNode.getTextContent();
								lIndex = lSubNodeList.getLength();
							}
						}
						// Worked case: VALUE_TYPE holding INTEGER with text 16 turns a FILLVAL of
						// "-999" into the Short -999, while "40000" is out of Short range and
						// raises CDPPTypeNotRight with the parameter index.
						if (lMDGeneralType.equals("CHAR")) {
							lMetaData.setContent(pElement.getTextContent());
						} else {
							if (lMDValueType.equals("DOUBLE")) {
								try {
									Double lValue=new Double(pElement.getTextContent());
									lMetaData.setContent(lValue);
								} catch(NumberFormatException e) {
									throw new CDPPException("error.CDPPTypeNotRight",
											pIndex, pElement.getTextContent(), lMDValueType);
								}
							} else if (lMDValueType.equals("FLOAT")) {
								try {
									Float lValue=new Float(pElement.getTextContent());
									lMetaData.setContent(lValue);
								} catch(NumberFormatException e) {
									throw new CDPPException("error.CDPPTypeNotRight",
											pIndex, pElement.getTextContent(), lMDValueType);
								}
							} else if (lMDValueType.equals("8")) {
								try {
									Byte lValue=new Byte(pElement.getTextContent());
									lMetaData.setContent(lValue);
								} catch(NumberFormatException e) {
									throw new CDPPException("error.CDPPTypeNotRight",
											pIndex, pElement.getTextContent(), lMDValueType);
								}
							} else if (lMDValueType.equals("16")) {
								try {
									Short lValue=new Short(pElement.getTextContent());
									lMetaData.setContent(lValue);
								} catch(NumberFormatException e) {
									throw new CDPPException("error.CDPPTypeNotRight",
											pIndex, pElement.getTextContent(), lMDValueType);
								}
							} else if (lMDValueType.equals("32")) {
								try {
									Integer lValue=new Integer(pElement.getTextContent());
									lMetaData.setContent(lValue);
								} catch(NumberFormatException e) {
									throw new CDPPException("error.CDPPTypeNotRight",
											pIndex, pElement.getTextContent(), lMDValueType);
								}
							} else if (lMDValueType.equals("64")) {
								try {
									Long lValue=new Long(pElement.getTextContent());
									lMetaData.setContent(lValue);
								} catch(NumberFormatException e) {
									throw new CDPPException("error.CDPPTypeNotRight",
											pIndex, pElement.getTextContent(), lMDValueType);
								}
							} else if (lMDValueType.equals("MILLI") || lMDValueType.equals("MICRO")
									|| lMDValueType.equals("NANO") || lMDValueType.equals("PICO")) {
								lMetaData.setContent(pElement.getTextContent());	
							}
						}
						// The method returns at the first VALUE_TYPE found; without one it falls
						// through and returns the entry with no content.
						return lMetaData;
					}
				}
			}
		} else {
			if (lMetaDataType.equals("TypeTensorOrder")) {
				Integer lValue = new Integer(pElement.getTextContent());
				lMetaData.setContent(lValue);
			} else {
				// int.class.getName() is "int", so only schema types named exactly int, float or
				// double are converted to numbers here.
				if (lMetaDataType.equals(int.class.getName())) {
					Integer lValue = new Integer(pElement.getTextContent());
					lMetaData.setContent(lValue);
				} else {
					if (lMetaDataType.equals(float.class.getName())) {
						Float lValue = new Float(pElement.getTextContent());
						lMetaData.setContent(lValue);				
					} else {
						if (lMetaDataType.equals(double.class.getName())) {
							Double lValue = new Double(pElement.getTextContent());
							lMetaData.setContent(lValue);				
						} else {
							if (lMetaDataType.substring(0, 4).equals("Type")) {
								lMetaData.setContent(pElement.getTextContent());
							} else {
								lMetaData.setContent(pElement.getTextContent());										
							}
						}
					}
				}
			}			
		}
		return lMetaData;
	}

	/**
	 * The file's base name without ".xml" must equal DATASET_ID ignoring case; "/data/AB_CD.xml"
	 * accepts "ab_cd", and for a URL File.getName takes the last path segment.
	 */
	private void controlRadical(String pPath) throws CDPPException {
		File lPath = new File(pPath);
		String lDataset = lPath.getName().replace(".xml", "");

		Object lDatasetId = getDataSetValue("DATASET_ID");
		if (!lDatasetId.toString().equalsIgnoreCase(lDataset)) {
			throw new CDPPException("error.CDPPSetNotRight", lDatasetId.toString(), lDataset);
		}
	}

	/**
	 * When TIME_RESOLUTION converts to a Float, it must not exceed a Float MIN_TIME_RESOLUTION nor
	 * fall below a Float MAX_TIME_RESOLUTION: min 4, time 2, max 1 passes, but min 1 with time 2
	 * fails. Textual values skip a comparison, and a missing element ends the whole check
	 * silently, including the comparisons after it.
	 */
	private void controlTimeResolution() throws CDPPException {
		boolean isOK = true;
		try {
			Object lTime = getDataSetValue("TIME_RESOLUTION");
			if (lTime instanceof Float) {
				Object lTimeMin = getDataSetValue("MIN_TIME_RESOLUTION");
				if (lTimeMin instanceof Float) {
					if ((Float)lTime > (Float)lTimeMin) {
						isOK = false;
					}
				}

				Object lTimeMax = getDataSetValue("MAX_TIME_RESOLUTION");
				if (lTimeMax instanceof Float) {
					if ((Float)lTime < (Float)lTimeMax) {
						isOK = false;
					}
				}

				if (!isOK) {
					throw new CDPPException("error.CDPPTimeResolutionNotRight", lTime.toString());
				}
			}
		} catch(CDPPMissingMetaDataException e) {
		}
	}

	private void controlTypage(int pIndice) throws CDPPException {
		boolean lIsOkFillVal = false;
		boolean lIsOkScaleMin = false;
		boolean lIsOkScaleMax = false;
		
		// The type name is that of the first leaf under VALUE_TYPE, such as INTEGER, REAL or CHAR,
		// which isGoodType compares against.
		String lValueType = getParamBlock("VALUE_TYPE", pIndice).get(0).getName();
		
		String lValue = "";
		try {
			// Missing FILLVAL, SCALEMIN or SCALEMAX count as valid; the first two throw at once
			// when badly typed, SCALEMAX through the combined test at the end, whose message shows
			// the last value read.
			lValue = getParamValue("FILLVAL", pIndice).get(0).getContent().toString();
			lIsOkFillVal = isGoodType(lValue, lValueType);
			if (!lIsOkFillVal) {
				throw new CDPPException("error.CDPPTypeNotRight", Integer.toString(pIndice), lValue, lValueType);
			}
		} catch(CDPPMissingMetaDataException e) {
			lIsOkFillVal = true;
		}
		
		try {
			lValue = getParamValue("SCALEMIN", pIndice).get(0).getContent().toString();
			lIsOkScaleMin = isGoodType(lValue, lValueType);
			if (!lIsOkScaleMin) {
				throw new CDPPException("error.CDPPTypeNotRight", Integer.toString(pIndice), lValue, lValueType);
			}
		} catch(CDPPMissingMetaDataException e) {
			lIsOkScaleMin = true;
		}
		
		try {
			lValue = getParamValue("SCALEMAX", pIndice).get(0).getContent().toString();
			lIsOkScaleMax = isGoodType(lValue, lValueType);
		} catch(CDPPMissingMetaDataException e) {
			lIsOkScaleMax = true;
		}
		
		if (!(lIsOkFillVal && lIsOkScaleMin && lIsOkScaleMax)) {
			throw new CDPPException("error.CDPPTypeNotRight", Integer.toString(pIndice), lValue, lValueType);
		}
	}

	/**
	 * Every parameter needs at least one FIXED_DIMENSION or VARIABLE_DIMENSION. Each variable
	 * dimension must name either an earlier parameter whose VALUE_TYPE leaf is INTEGER or a
	 * constant, otherwise getConstantIndex throws; a parameter at index 3 may use an INTEGER
	 * parameter at index 1, but not one at index 3 or later.
	 */
	public void controlDimension(int pIndice) throws CDPPException {
		ArrayList<CDPPMetaData> lVariableDimensionList = null;
		ArrayList<CDPPMetaData> lFixedDimensionList = null;
		int lVariableDimensionListSize = 0;
		int lFixedDimensionListSize = 0;

		try {
			lFixedDimensionList = getParamValue("FIXED_DIMENSION", pIndice);
			lFixedDimensionListSize = lFixedDimensionList.size();
		} catch (CDPPMissingMetaDataException e) {
		}
		try {
			lVariableDimensionList = getParamValue("VARIABLE_DIMENSION", pIndice);
			lVariableDimensionListSize = lVariableDimensionList.size();
		} catch (CDPPMissingMetaDataException e) {
		}
		
		if (lVariableDimensionListSize + lFixedDimensionListSize < 1) {
			throw new CDPPException("error.CDPPNbDimensionNotRight", getParamName(pIndice));
		}
		
		if (lVariableDimensionList != null) {
			for (CDPPMetaData lDimensionParam : lVariableDimensionList) {
				String lReferencedParameter = (String) lDimensionParam.getContent();
				try {
					int lParamIndex = getParamIndex(lReferencedParameter);
					// The test includes equality, so a parameter cannot size itself.
					if (lParamIndex >= pIndice) {
						throw new CDPPException("error.CDPPDimensionNotDefined", 
								getParamName(pIndice), lReferencedParameter);
					}

					ArrayList<CDPPMetaData> lValueType = getParamBlock("VALUE_TYPE", lParamIndex);
					String lValueTypeValue = lValueType.get(0).getName();
					if (! lValueTypeValue.equalsIgnoreCase("INTEGER")) {
						throw new CDPPException("error.CDPPDimensionNotRight", getParamName(pIndice), lReferencedParameter);
					}
				} catch (CDPPMissingMetaDataParameterException e) {
					getConstantIndex(lReferencedParameter);
				}
			}
		}
	}

	/**
	 * Number of values of an id. A constant gives the largest count among its ITEM_VALUES, with
	 * items allowed to hold either one value or that common count: 1 then 3 values gives 3, but 3
	 * then 2 throws. A parameter gives the product of its fixed sizes and of the constant counts
	 * behind its variable dimensions, so FIXED 3 and a 4-valued constant gives 12; a variable
	 * dimension naming another parameter makes the size unknowable and throws
	 * CDPPDimensionVariableException.
	 */
	private int getNbElements(String id) throws CDPPException {
		int size = 0;
		ArrayList<CDPPMetaData> metaDatas = null;
		try {
			metaDatas = getConstantValue("ITEM_VALUES", id);
			for (CDPPMetaData metaData : metaDatas) {
				String[] elements = CDPPPatterns.SEPARATOR.split(metaData.getContent().toString());
				if (size > 1 && elements.length != 1 && size != elements.length) {
					throw new CDPPDimensionVariableException(id);
				}
				if (elements.length > size) {
					size = elements.length;
				}
			}
		} catch (CDPPMissingMetaDataParameterException e) {
			// Reaching here means the id is not a constant, so it is sized as a parameter starting
			// from 1.
			size = 1;
			try {
				metaDatas = getParamValue("VARIABLE_DIMENSION", id);
				for (CDPPMetaData metaData : metaDatas) {
					String idVar = metaData.getContent().toString();
					try {
						getConstantIndex(idVar);
						size *= getNbElements(idVar);
					} catch (CDPPMissingMetaDataParameterException e2) {
						throw new CDPPDimensionVariableException(id);
					}
				}
			} catch (CDPPMissingMetaDataException e1) {
			}
			try {
				metaDatas =  getParamValue("FIXED_DIMENSION", id);
				for (CDPPMetaData metaData : metaDatas) {
					size *= (Integer)metaData.getContent();
				}
			} catch (CDPPMissingMetaDataException e1) {
			}
		}
		return size;
	}

	/**
	 * Checks DELTA_PLUS, DELTA_MINUS, ERROR_PLUS and ERROR_MINUS. Each is either a reference to
	 * another parameter or constant typed REAL FLOAT with compatible dimensions, one literal
	 * float, or as many literal floats as the parameter has values. A variable-sized parameter
	 * leaves paramNbElements at 0, so only single literals or references with matching dimension
	 * structure pass for it.
	 */
	public void controlErrorDelta(int pIndice) throws CDPPException {
		String[] balises = {	"DELTA_PLUS",		"DELTA_MINUS",
								"ERROR_PLUS",		"ERROR_MINUS"		};
		ArrayList<CDPPMetaData> metaDatas = null;
		int paramNbElements = 0;
		String paramId = null;
		try {
			paramId = getParamName(pIndice);
			paramNbElements = getNbElements(paramId);
		} catch (CDPPDimensionVariableException e) {
		} catch(CDPPMissingMetaDataParameterException e) {
			return;
		}
		for (String balise : balises) {
			try {
				String content = getParamValue(balise, pIndice).get(0).getContent().toString();
				String[] elements = CDPPPatterns.SEPARATOR.split(content);
				// A single token that does not parse as a float is taken as the id of a parameter
				// or constant.
				if (elements.length == 1 && !CDPPPatterns.FLOAT.matches(elements[0])) {
					String refIdent = elements[0];
					if (refIdent.equalsIgnoreCase(paramId)) {
						throw new CDPPException("error.CDPP.HimselfRef", paramId);
					}
					try {
						try {
							// The REAL leaf is looked up on parameters first, then constants; its
							// text must be FLOAT ignoring case, so other REAL subtypes and
							// non-REAL references fail with CDPPInvalidTypeValues.
							metaDatas = getParamValue("REAL", refIdent);
						} catch(CDPPMissingMetaDataParameterException e) {
							metaDatas = getConstantValue("REAL", refIdent);
						}
						if (!metaDatas.get(0).getContent().toString().equalsIgnoreCase("FLOAT")) {
							throw new CDPPException("error.CDPPInvalidTypeValues", paramId, balise);
						}
					} catch(CDPPMissingMetaDataException e) {
						throw new CDPPException("error.CDPPInvalidTypeValues", paramId, balise);
					}
					try {
						// A single-valued reference suits any parameter; otherwise the counts must
						// match exactly.
						int refNbElements = getNbElements(refIdent);
						if (refNbElements != 1 && paramNbElements != refNbElements) {
							throw new CDPPException("error.CDPPInvalidDimValues", paramId, balise);
						}
					} catch (CDPPDimensionVariableException e) {
						int paramFixedSize = 1;
						try {
							metaDatas = getParamValue("FIXED_DIMENSION", pIndice);
							for (CDPPMetaData metaData : metaDatas) {
								paramFixedSize *= (Integer)metaData.getContent();
							}
						} catch (CDPPMissingMetaDataException e1) {
						}
						String[] paramVarSize  = null;
						try {
							metaDatas = getParamValue("VARIABLE_DIMENSION", pIndice);
							paramVarSize = new String[metaDatas.size()];
							int indVarSize = 0;
							for (CDPPMetaData metaData : metaDatas) {
								paramVarSize[indVarSize++] = metaData.getContent().toString();
							}
						} catch (CDPPMissingMetaDataException eVarDim) {
							// A parameter without VARIABLE_DIMENSION contributes one null entry,
							// which matches no reference name.
							paramVarSize = new String[1];
						}
						int refFixedSize = 1;
						ArrayList<String> refVarSize = null;
						try {
							getConstantIndex(refIdent);
							refVarSize = new ArrayList<String>(1);
							refVarSize.add(refIdent);
						} catch (CDPPMissingMetaDataParameterException e3) {
							try {
								metaDatas = getParamValue("FIXED_DIMENSION", refIdent);
								for (CDPPMetaData metaData : metaDatas) {
									refFixedSize *= (Integer)metaData.getContent();
								}
							} catch (CDPPMissingMetaDataException e1) {
							}
							try {
								metaDatas = getParamValue("VARIABLE_DIMENSION", refIdent);
								refVarSize = new ArrayList<String>(metaDatas.size());
								for (CDPPMetaData metaData : metaDatas) {
									refVarSize.add(metaData.getContent().toString());
								}
							} catch (CDPPMissingMetaDataException eVarDim) {
								refVarSize = new ArrayList<String>(0);
							}
						}
						if (paramFixedSize != refFixedSize) {
							throw new CDPPException(
									e, "error.CDPPInvalidDimValues", paramId, balise);
						}
						if (paramVarSize.length != refVarSize.size()) {
							throw new CDPPException(
									e, "error.CDPPInvalidDimValues", paramId, balise);
						}
						for (String param : paramVarSize) {
							int indRef = refVarSize.indexOf(param);
							if (indRef == -1) {
								throw new CDPPException(
										e, "error.CDPPInvalidDimValues", paramId, balise);
							}
							// Each matched name is removed, so a name used twice must also appear
							// twice on the reference side.
							refVarSize.remove(indRef);
						}
					}
				} else if (elements.length == 1 || paramNbElements == elements.length) {
					try {
						for (String element : elements) {
							Float.valueOf(element);
						}
					} catch (NumberFormatException e) {
						throw new CDPPException("error.CDPPInvalidValue", paramId, content);
					}
				} else {
					throw new CDPPException("error.CDPPInvalidDimValues", paramId, balise);
				}
			} catch(CDPPMissingMetaDataException e) {
			}
		}
	}
	
	/**
	 * Dependencies named by DEPEND_I must each exist as a parameter or a constant, and the first
	 * one must not be the parameter itself (ignoring case); a parameter without DEPEND_I passes.
	 */
	public void controlDependenceDefinie(int pIndice) throws CDPPException {
		try {
			ArrayList<CDPPMetaData> depends =
					 getParamValue(CDPPParameterAttributeEnum.DEPEND_I.toString(), pIndice);
			String paramId = null;
			try {
				paramId = getParamName(pIndice);
			} catch(CDPPMissingMetaDataParameterException e) {
				return;
			}
			String content =
					getParamValue(CDPPParameterAttributeEnum.DEPEND_I.toString(),
					pIndice).get(0).getContent().toString();
			if (content.equalsIgnoreCase(paramId)) {
				throw new CDPPException("error.CDPP.HimselfRef", paramId);
			}
			for(CDPPMetaData depend : depends) {
				String id = depend.getContent().toString();
				if (!existParam(id) && !existConstant(id)) {
					throw new CDPPException("error.CDPPDependencyNotDefined", paramId, id);
				}
			}
		} catch (CDPPMissingMetaDataException e) {
			return;
		}
	}

	/**
	 * A SUPPORT_DATA parameter whose PROPERTY is STATUS must have INSTRUMENT or OBSERVATORY as
	 * ENTITY. PARAMETER_TYPE is required, while a missing PROPERTY or ENTITY leaves an empty
	 * string, so STATUS without ENTITY fails.
	 */
	private void controlParamObservable(int pIndice) throws CDPPException {
		ArrayList<CDPPMetaData> lParamType = getParamValue("PARAMETER_TYPE", pIndice);

		if (lParamType.get(0).getContent().equals("SUPPORT_DATA")) {
			String lProperty = "";
			String lEntity = "";

			try {
				lProperty = (String)getParamValue("PROPERTY", pIndice).get(0).getContent();
				lEntity = (String)getParamValue("ENTITY", pIndice).get(0).getContent();
			} catch(CDPPMissingMetaDataException e) {
			}

			if (lProperty.equalsIgnoreCase("STATUS") && !lEntity.equalsIgnoreCase("INSTRUMENT") && !lEntity.equalsIgnoreCase("OBSERVATORY")) {
				throw new CDPPException("error.CDPPParameterNotObservable", getParamName(pIndice));
			}
		}
	}

	/**
	 * BINARY datasets may not hold ISO_TIME parameters. A missing ENCODING_TYPE skips the check.
	 */
	private void controlCodage(int pIndice) throws CDPPException {
		try {
			Object lEncodingType = getDataSetValue("ENCODING_TYPE");
			if (lEncodingType.toString().equalsIgnoreCase("BINARY")) {
				ArrayList<CDPPMetaData> lValueType = getParamBlock("VALUE_TYPE", pIndice);
				if (lValueType.get(0).getName().equalsIgnoreCase("ISO_TIME")) {
					throw new CDPPException("error.CDPPForbiddenCoding", Integer.toString(pIndice));				
				}
			}
		} catch(CDPPMissingMetaDataException e) {
		}
	}

	/**
	 * Collects repeated PARAMETER_ID texts; ids A, B, A, A give the message "A - A - ", one entry
	 * per extra occurrence.
	 */
	private void controlSingleParameter() throws CDPPException {
		String lMessage = "";
		Element racine = document.getDocumentElement();		NodeList lListParam = racine.getElementsByTagName("PARAMETER_ID");

		Set<Object> lSet = new HashSet<Object>();
		
		for(int i=0; i < lListParam.getLength(); i++) {
			String lParamId = lListParam.item(i).getTextContent();
			if (lSet.add(lParamId) == false) {
				lMessage += lParamId + " - ";
			}
		}
		if (!lMessage.equals("")) {
			throw new CDPPException("error.CDPPNotSingleParameter", lMessage);
		}
	}

	/**
	 * INTEGER accepts text that Long parses; REAL only accepts text that Double parses but Long
	 * does not, so "5" fails as REAL while "5.0" passes. CHAR, ISO_TIME and JULIAN50_TIME accept
	 * any text, and any other type name gives false.
	 */
	private boolean isGoodType(String pStringValue, String pType) {
		boolean lIsInt = false;
		boolean lIsDouble = false;
		boolean lIsGood = false;
		
		try {
			Long.valueOf(pStringValue);
			lIsInt = true;
		} catch(NumberFormatException e) {
			lIsInt = false;
		}

		if (!lIsInt) {
			try {
				Double.valueOf(pStringValue);
				lIsDouble = true;
			} catch(NumberFormatException e) {
				lIsDouble = false;
			}
		}
		
		if (pType.equals("INTEGER") && lIsInt) {
			lIsGood = true;
		} 
		if (pType.equals("REAL") && lIsDouble) {
			lIsGood = true;
		}
		if (pType.equals(CDPPValueTypeEnum.CHAR.name())
				|| pType.equals(CDPPValueTypeEnum.ISO_TIME.name())
				|| pType.equals("JULIAN50_TIME")) {
			lIsGood = true;
		}
		
		return lIsGood;
	}

	/**
	 * Replaces the first DATASET_ID in the tree with a new element, or appends one to
	 * DATASET_ADMIN when none exists.
	 */
	public final void setDataSetId(String dataSetId) throws CDPPException {
		NodeList result = null;
		Node datasetAdmin = null;
		try {
			result = getElements("DATASET_ADMIN");
			datasetAdmin = result.item(0);
		} catch (CDPPNotFoundException e1) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}
		
		Element newElement = document.createElement("DATASET_ID");
		newElement.setTextContent(dataSetId);
		try {
			result = getElements("DATASET_ID");
			datasetAdmin.replaceChild(newElement, result.item(0));
		} catch(CDPPNotFoundException e) {
			datasetAdmin.appendChild(newElement);
		}
	}

	/**
	 * Writes the enum constant name into ENCODING_TYPE using the same replace-or-append rule; copy
	 * keeps the fileType field in step.
	 */
	private void setEncodingType(CDPPFileTypeEnum fileType) throws CDPPException {
		NodeList result = null;
		Node datasetAdmin = null;
		try {
			result = getElements("DATASET_ADMIN");
			datasetAdmin = result.item(0);
		} catch (CDPPNotFoundException e1) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}
		
		Element newElement = document.createElement("ENCODING_TYPE");
		newElement.setTextContent(fileType.name());
		try {
			result = getElements("ENCODING_TYPE");
			datasetAdmin.replaceChild(newElement, result.item(0));
		} catch(CDPPNotFoundException e) {
			datasetAdmin.appendChild(newElement);
		}
	}
	
	/**
	 * DATASET_VERSION is optional in the skeleton and is appended on first use, then replaced.
	 */
	public final void setVersion(String version) throws CDPPException {
		NodeList result = null;
		Node datasetAdmin = null;
		try {
			result = getElements("DATASET_ADMIN");
			datasetAdmin = result.item(0);
		} catch(CDPPNotFoundException e1) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}
		
		Element newElement = document.createElement("DATASET_VERSION");
		newElement.setTextContent(version);
		try {
			result = getElements("DATASET_VERSION");
			datasetAdmin.replaceChild(newElement, result.item(0));
		} catch(CDPPNotFoundException e) {
			datasetAdmin.appendChild(newElement);
		}
	}
	
	/**
	 * Returns an empty string when no DATASET_VERSION exists.
	 */
	public final String getVersion() {
		NodeList result = null;
		try {
			result = getElements("DATASET_VERSION");
		} catch(CDPPNotFoundException e) {
			return "";
		}
		return result.item(0).getTextContent();
	}

	/**
	 * Rewrites METADATA_VERSION; copy uses it to stamp the version recorded by the last load.
	 */
	private void setSchemaVersion(String version) throws CDPPException {
		NodeList result = null;
		Node datasetAdmin = null;
		try {
			result = getElements("DATASET_ADMIN");
			datasetAdmin = result.item(0);
		} catch(CDPPNotFoundException e1) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}
		
		Element newElement = document.createElement("METADATA_VERSION");
		newElement.setTextContent(version);
		try {
			result = getElements("METADATA_VERSION");
			datasetAdmin.replaceChild(newElement, result.item(0));
		} catch(CDPPNotFoundException e) {
			datasetAdmin.appendChild(newElement);
		}
	}
	
	/**
	 * A null value becomes CDPPDefaultValue.VARIABLE; anything else is written with
	 * String.valueOf, so 0.5f becomes "0.5", and getTimeResolution reads it back as a Float.
	 */
	public final void setTimeResolution(Object timeResolution) throws CDPPException {
		NodeList result = null;
		Node datasetResolution = null;
		try {
			result = getElements("DATASET_RESOLUTION");
			datasetResolution = result.item(0);
		} catch(CDPPNotFoundException e) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}
		
		Element newElement = document.createElement("TIME_RESOLUTION");
		if (timeResolution == null) {
			timeResolution = CDPPDefaultValue.VARIABLE;
		}
		newElement.setTextContent(String.valueOf(timeResolution));
		try {
			result = getElements("TIME_RESOLUTION");
			datasetResolution.replaceChild(newElement, result.item(0));
		} catch(CDPPNotFoundException e) {
			datasetResolution.appendChild(newElement);
		}
	}

	/**
	 * Repeat 0 gives a new group a REPEAT of 1 and leaves an existing group's REPEAT unchanged.
	 */
	public final Node setParametersGroup(String groupId) throws CDPPException {
		return setParametersGroup(groupId, 0);
	}

	/**
	 * Returns the PARAMETERS_GROUP holding this GROUP_ID, with null or empty ids mapped to
	 * "DEFAULT". An existing group gets its REPEAT replaced only for a positive repeat; an unknown
	 * id gets a new PARAMETERS_GROUP appended at the end of the root with GROUP_ID and REPEAT
	 * (e.g. repeat -2 writes 1).
	 */
	public final Node setParametersGroup(String groupId, int repeat) throws CDPPException {
		Node parametersGroup = null;
		try {
			if (groupId == null || groupId.length() == 0) {
				groupId = "DEFAULT";
			}
			// getElement matches the GROUP_ID text exactly and throws CDPPNotFoundException when
			// nothing matches, which leads to the creation branch.
			Node group = getElement("GROUP_ID", groupId);
			parametersGroup = group.getParentNode();
			if (repeat > 0) {
				Element newElement = document.createElement("REPEAT");
				newElement.setTextContent(String.valueOf(repeat));
				try {
					parametersGroup.replaceChild(newElement,
							getFirstElement((Element)parametersGroup, "REPEAT"));
				} catch(CDPPNotFoundException e) {
					parametersGroup.appendChild(newElement);
				}
			}
		} catch(CDPPNotFoundException e) {
			parametersGroup = document.createElement("PARAMETERS_GROUP");
			document.getDocumentElement().appendChild(parametersGroup);
			Element newElement = document.createElement("GROUP_ID");
			newElement.setTextContent(groupId);
			parametersGroup.appendChild(newElement);
			newElement = document.createElement("REPEAT");
			newElement.setTextContent(String.valueOf(repeat > 0 ? repeat : 1));
			parametersGroup.appendChild(newElement);
		}
		return parametersGroup;
	}

	/**
	 * Reads the REPEAT of a group, with null or empty ids mapped to "DEFAULT"; an unknown group or
	 * missing REPEAT throws CDPPNotFoundException, and non-numeric text throws
	 * NumberFormatException.
	 */
	public final int getGroupRepeat(String groupId) throws CDPPException {
		Node parametersGroup = null;
		if (groupId == null || groupId.length() == 0) {
			groupId = "DEFAULT";
		}
		Node group = getElement("GROUP_ID", groupId);
		parametersGroup = group.getParentNode();
		group = getFirstElement((Element)parametersGroup, "REPEAT");
		return new Integer(group.getTextContent());
	}

	/**
	 * Gives a Float for numeric text, the raw text otherwise, and CDPPDefaultValue.VARIABLE when
	 * the element is absent.
	 */
	public final Object getTimeResolution() {
		NodeList result = null;
		try {
			result = getElements("TIME_RESOLUTION");
			return new Float(result.item(0).getTextContent());
		} catch(CDPPNotFoundException e) {
			return CDPPDefaultValue.VARIABLE;
		} catch(NumberFormatException e) {
			return result.item(0).getTextContent();
		}
	}

	/**
	 * Same replace-or-append and null-to-VARIABLE rules as setTimeResolution, for
	 * MIN_TIME_RESOLUTION.
	 */
	public final void setMinTimeResolution(Object minTimeResolution) throws CDPPException {
		NodeList result = null;
		Node datasetResolution = null;
		try {
			result = getElements("DATASET_RESOLUTION");
			datasetResolution = result.item(0);
		} catch(CDPPNotFoundException e) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}
		
		Element newElement = document.createElement("MIN_TIME_RESOLUTION");
		if (minTimeResolution == null) {
			minTimeResolution = CDPPDefaultValue.VARIABLE;
		}
		newElement.setTextContent(String.valueOf(minTimeResolution));
		try {
			result = getElements("MIN_TIME_RESOLUTION");
			datasetResolution.replaceChild(newElement, result.item(0));
		} catch(CDPPNotFoundException e) {
			datasetResolution.appendChild(newElement);
		}
	}

	/**
	 * Float, raw text or VARIABLE, as in getTimeResolution.
	 */
	public final Object getMinTimeResolution() {
		NodeList result = null;
		try {
			result = getElements("MIN_TIME_RESOLUTION");
			return new Float(result.item(0).getTextContent());
		} catch(CDPPNotFoundException e) {
			return CDPPDefaultValue.VARIABLE;
		} catch(NumberFormatException e) {
			return result.item(0).getTextContent();
		}
	}

	/**
	 * Same rules as setTimeResolution, for MAX_TIME_RESOLUTION.
	 */
	public final void setMaxTimeResolution(Object maxTimeResolution) throws CDPPException {
		NodeList result = null;
		Node datasetResolution = null;
		try {
			result = getElements("DATASET_RESOLUTION");
			datasetResolution = result.item(0);
		} catch(CDPPNotFoundException e) {
			throw new CDPPException("error.CDPP.MetaDataManagerNotCreated");
		}
		
		Element newElement = document.createElement("MAX_TIME_RESOLUTION");
		if (maxTimeResolution == null) {
			maxTimeResolution = CDPPDefaultValue.VARIABLE;
		}
		newElement.setTextContent(String.valueOf(maxTimeResolution));
		try {
			result = getElements("MAX_TIME_RESOLUTION");
			datasetResolution.replaceChild(newElement, result.item(0));
		} catch(CDPPNotFoundException e) {
			datasetResolution.appendChild(newElement);
		}
	}

	/**
	 * Float, raw text or VARIABLE, as in getTimeResolution.
	 */
	public final Object getMaxTimeResolution() {
		NodeList result = null;
		try {
			result = getElements("MAX_TIME_RESOLUTION");
			return new Float(result.item(0).getTextContent());
		} catch(CDPPNotFoundException e) {
			return CDPPDefaultValue.VARIABLE;
		} catch(NumberFormatException e) {
			return result.item(0).getTextContent();
		}
	}

	/**
	 * Writes the tree as indented UTF-8 XML, adding ".xml" to names without it. A generator
	 * comment goes first in the document, and the stream is flushed and closed in finally even
	 * when transformation fails.
	 */
	public final void saveXML(String filename) throws CDPPException {
		if (filename == null || filename.length() == 0) {
			throw new CDPPException("error.CDPP.OutFilenameMissing");
		}

		FileOutputStream xmlFile = null;
		
		try {
			if (!filename.endsWith(".xml")) {
				filename = filename + ".xml";
			}

			Comment cmt = document.createComment("XML file generated by api_cdpp " + CDPPVersion.getVersion());
			
			Node firstChild = document.getFirstChild(); 
			// Any leading comment is replaced, not only an earlier generator comment, so repeated
			// saves keep a single one in first position.
			if (firstChild.getNodeType() == Node.COMMENT_NODE) {
				document.replaceChild(cmt, firstChild);
			} else {
				document.insertBefore(cmt, document.getFirstChild());
			}

			TransformerFactory tfabrique = TransformerFactory.newInstance();
			Transformer transformer = tfabrique.newTransformer();
			Properties proprietes = new Properties();
			proprietes.put(OutputKeys.METHOD, "xml");
			proprietes.put(OutputKeys.INDENT, "yes");
			proprietes.put(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperties(proprietes);
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			Source entree = new DOMSource(document);

			// The file is created or truncated; a path that cannot be opened raises
			// FileNotFoundException, an IOException mapped to CDPPException.
			xmlFile = new FileOutputStream(new File(filename));
			if (xmlFile != null) {
				Result sortie = new StreamResult(xmlFile);
				transformer.transform(entree, sortie);
			}
		} catch(IOException e) {
			throw new CDPPException(e);
		} catch(TransformerException e) {
			throw new CDPPException(e);
		} finally {
			try {
				if (xmlFile != null) {
					xmlFile.flush();
					xmlFile.close();
				}
			} catch (IOException e) {
				throw new CDPPException(e);
			}			
		}
	}

	/**
	 * First match at any depth in document order; CDPPNotFoundException when none exists.
	 */
	public final Node getFirstElement(String name) throws CDPPNotFoundException {
		NodeList nodeList = getElements(document.getDocumentElement(), name);
		return nodeList.item(0);
	}

	public final Node getFirstElement(Element base, String name) throws CDPPNotFoundException {
		NodeList nodeList = getElements(base, name);
		return nodeList.item(0);
	}

	public final NodeList getElements(String name) throws CDPPNotFoundException {
		return getElements(document.getDocumentElement(), name);
	}

	/**
	 * Never returns an empty list: a null base or no match throws CDPPNotFoundException, which
	 * callers use as the signal that an element is absent.
	 */
	public final NodeList getElements(Element base, String name) throws CDPPNotFoundException {
		if (base == null) throw new CDPPNotFoundException();
		NodeList result = base.getElementsByTagName(name);
		if (result.getLength() == 0) throw new CDPPNotFoundException();
		return result;
	}

	public final Node getElement(String name, String value) throws CDPPNotFoundException {
		return getElement(document.getDocumentElement(), name, value);
	}

	/**
	 * Returns the first element whose whole text content, including that of its descendants,
	 * equals value exactly.
	 */
	public final Node getElement(Element base, String name, String value) throws CDPPNotFoundException {
		if (base == null) throw new CDPPNotFoundException();
		NodeList result = base.getElementsByTagName(name);
		if (result.getLength() == 0) throw new CDPPNotFoundException();
		for(int index = 0; index < result.getLength(); index++) {
			if (result.item(index).getTextContent().equals(value)) {
				return result.item(index); 
			}
		}
		throw new CDPPNotFoundException();
	}

	/**
	 * Only releases the proxy; the tree and info lists stay usable.
	 */
	public final void close() {
		disconnectProxy();
	}

	/**
	 * Walks the flat list from readMetaData, keeping the current group, parameter or constant and
	 * constant item, and applies each leaf to them by name. Offsets give data positions: a group
	 * starts at groupOffset, its parameters take consecutive offsets, and each parameter moves
	 * groupOffset on by the group's repeat. With group A (repeat 1: p, q) and group B (repeat 3:
	 * r, s), p=0, q=1, B starts at 2, r=2, s=3, and groupOffset ends at 8.
	 */
	private void extractParamInfo(ArrayList<CDPPMetaData> listMetaData) throws CDPPException {
		try {
			mGroupsInfo = new ArrayList<CDPPGroupInfo>();
			mParamsInfo = new ArrayList<CDPPParamInfo>();
			CDPPParamInfo paramInfo = null;
			CDPPConstantItem constantItem = null;
			// Placeholder group with a null id, current while constants are read, before the first
			// GROUP_ID.
			CDPPGroupInfo groupInfo = new CDPPGroupInfo(null);
			int groupOffset = 0;
			int paramOffset = 0;
			for (int indMetaData = 0; indMetaData < listMetaData.size(); indMetaData++) {
				CDPPMetaData metaData = listMetaData.get(indMetaData);
				String name = metaData.getName();
				Object content = metaData.getContent();
	
				if (name.equalsIgnoreCase("CONSTANT_ID")) {
					paramInfo = CDPPParamInfo.createConstantInfo((String)content);
					mParamsInfo.add(paramInfo);
				} else if (name.equalsIgnoreCase("GROUP_ID")) {
					groupInfo = new CDPPGroupInfo((String)content);
					groupInfo.setOffset(groupOffset);
					mGroupsInfo.add(groupInfo);
					paramOffset = groupOffset;
				} else if (name.equalsIgnoreCase("REPEAT")) {
					// REPEAT comes right after GROUP_ID in the flat list, so the group's repeat is
					// set before its parameters move groupOffset.
					groupInfo.setRepeat(new Integer((String)content));
				} else if (name.equalsIgnoreCase("PARAMETER_ID")) {
					paramInfo = CDPPParamInfo.createParamInfo(groupInfo, (String)content);
					paramInfo.setOffset(paramOffset);
					mParamsInfo.add(paramInfo);
					groupInfo.addParam(paramInfo);
					paramOffset++;
					groupOffset += groupInfo.getRepeat();
				} else if (name.equalsIgnoreCase(CDPPValueTypeEnum.CHAR.name())) {
					paramInfo.valueType = CDPPValueTypeEnum.CHAR;
					paramInfo.stringSize = Integer.valueOf((String)content);
				} else if (name.equalsIgnoreCase("INTEGER")) {
					// The INTEGER text names the size, e.g. "32" gives INT_32; the REAL text must
					// itself be a CDPPValueTypeEnum name.
					paramInfo.valueType = CDPPValueTypeEnum.valueOf("INT_" + content);
				} else if (name.equalsIgnoreCase("REAL")) {
					paramInfo.valueType = CDPPValueTypeEnum.valueOf((String)content);
				} else if (name.equalsIgnoreCase(CDPPValueTypeEnum.ISO_TIME.name())) {
					paramInfo.valueType = CDPPValueTypeEnum.ISO_TIME;
					paramInfo.dateType = CDPPDateTypeEnum.valueOf((String)content);
				} else if (name.equalsIgnoreCase("JULIAN50_TIME")) {
					paramInfo.valueType = CDPPValueTypeEnum.JULIAN_TIME;
					paramInfo.dateType = CDPPDateTypeEnum.valueOf((String)content);
				} else if (name.equalsIgnoreCase("FIXED_DIMENSION")) {
					// The cast needs the Integer that extractMetaData produces for an int-typed
					// schema element.
					paramInfo.addSize((Integer)content);
				} else if (name.equalsIgnoreCase("VARIABLE_DIMENSION")) {
					// Looks the name up, ignoring case, among the constants and parameters added
					// so far. A fixed-size constant adds its value count as a plain size; anything
					// else is recorded as a dependency with its position among parameters only,
					// counted by indParamInfo. A name matching nothing adds no size.
					String dimName = (String)content;
					int indParamInfo = 0;
					for (CDPPParamInfo paramInfoSearch : mParamsInfo) {
						if (dimName.equalsIgnoreCase(paramInfoSearch.getId())) {
							if (paramInfoSearch.isConstant()
									&& paramInfoSearch.isFixed()) {
								paramInfo.addSize(paramInfoSearch.getNbElements());
							} else {
								paramInfo.addSize(indParamInfo, paramInfoSearch);
							}
							break;
						}
						if (paramInfoSearch.isConstant() == false) {
							indParamInfo++;							
						}
					}
				} else if (name.equalsIgnoreCase("SIGNIFICANT_DIGITS")) {
					paramInfo.significantDigits = (Integer)content;
				} else if (name.equalsIgnoreCase("UNITS")) {
					paramInfo.units = (String)content;
				} else if (name.equalsIgnoreCase("SI_CONVERSION")) {
					if (content instanceof Float) {
						paramInfo.setSiConversion(((Float)content).doubleValue());
					} else {
						paramInfo.setSiConversion((Double)content);
					}
				} else if (name.equalsIgnoreCase("ERROR_MINUS")) {
					paramInfo.setErrorMinus((String)content);
				} else if (name.equalsIgnoreCase("ERROR_PLUS")) {
					paramInfo.setErrorPlus((String)content);
				} else if (name.equalsIgnoreCase("DELTA_MINUS")) {
					paramInfo.setDeltaMinus((String)content);
				} else if (name.equalsIgnoreCase("DELTA_PLUS")) {
					paramInfo.setDeltaPlus((String)content);
				} else if (name.equalsIgnoreCase("FILLVAL")) {
					paramInfo.fillVal = content;
				} else if (name.equalsIgnoreCase("INDEXED_BY")) {
					paramInfo.setIndexedById((String)content);
				} else if (name.equalsIgnoreCase("ITEM_ID")) {
					// ITEM_ID starts a new item typed like the current constant; ITEM_VALUES is
					// where the item is attached to that constant.
					constantItem = new CDPPConstantItem((String)content, paramInfo.valueType);
				} else if (name.equalsIgnoreCase("START_DATE")) {
					constantItem.setStartDate(new CDPPStandardDate((String)content));
				} else if (name.equalsIgnoreCase("STOP_DATE")) {
					constantItem.setStopDate(new CDPPStandardDate((String)content));
				} else if (name.equalsIgnoreCase("ITEM_SHORT_DESCRIPTION")) {
					constantItem.setShortDescription((String)content);
				} else if (name.equalsIgnoreCase("ITEM_CAVEATS")) {
					constantItem.setCaveats((String)content);
				} else if (name.equalsIgnoreCase("ITEM_VALUES")) {
					constantItem.setValues((String)content);
					paramInfo.addItem(constantItem);
				} else if (name.equalsIgnoreCase("ITEM_DELTA_MINUS")) {
					constantItem.setDeltaMinus((String)content);
				} else if (name.equalsIgnoreCase("ITEM_DELTA_PLUS")) {
					constantItem.setDeltaPlus((String)content);
				}
			}
			
			// Constants come first; each constant indexed by a parameter needs a single-valued CHAR parameter
			for (CDPPParamInfo constantInfo : mParamsInfo) {
				// Constants precede parameters in mParamsInfo, so the first parameter ends the
				// scan.
				if (!constantInfo.isConstant()) break;
				if (constantInfo.getIndexedById() == null) continue;
				
				try {
					// The index target is searched among all entries ignoring case and must be a
					// parameter of type CHAR with a fixed single value; a missing target is
					// reported with both ids.
					CDPPParamInfo param = getParamInfo(constantInfo.getIndexedById());
					if (param.isConstant()) {
						throw new CDPPException("error.CDPPConstantInvalidConstant",
								param.getId(), constantInfo.getId());
					}
					if (param.valueType != CDPPValueTypeEnum.CHAR) {
						throw new CDPPException("error.CDPPConstantInvalidType",
								param.getId(), constantInfo.getId());
					}
					if (!param.isFixed() || param.getNbElements() != 1) {
						throw new CDPPException("error.CDPPConstantInvalidSize",
								param.getId(), constantInfo.getId());
					}
				} catch(CDPPNotFoundException eNotFound) {
					throw new CDPPException("error.CDPPConstantInvalidParameter",
							constantInfo.getIndexedById(), constantInfo.getId());
				}
			}
		} catch(Exception e) {
			throw new CDPPException(e, "error.CDPP.libre", "Erreur à l'extraction des infos paramètres");
		}
	}
	
	/**
	 * Returns the field itself, null before any read.
	 */
	public final ArrayList<CDPPParamInfo> getParamsInfo() {
		return mParamsInfo;
	}

	public final ArrayList<CDPPGroupInfo> getGroupsInfo() {
		return mGroupsInfo;
	}

	/**
	 * Position in the combined list of constants and parameters, found ignoring case.
	 */
	public final CDPPParamInfo getParamInfo(String paramId) throws CDPPNotFoundException {
		return mParamsInfo.get(getParamInfoIndex(paramId));
	}

	public final CDPPParamInfo getParamInfo(int index) throws CDPPNotFoundException {
		if (index < 0 || index >= mParamsInfo.size()) {
			throw new CDPPNotFoundException();
		}
		return mParamsInfo.get(index);
	}

	public final CDPPGroupInfo getGroupInfo(String groupId) throws CDPPNotFoundException {
		if (groupId == null) {
			throw new CDPPNotFoundException();
		}
		for (CDPPGroupInfo groupInfoSearch : mGroupsInfo) {
			if (groupId.equalsIgnoreCase(groupInfoSearch.getId())) {
				return groupInfoSearch;
			}
		}
		throw new CDPPNotFoundException();
	}

	public final CDPPGroupInfo getGroupInfo(int index) throws CDPPNotFoundException {
		if (index < 0 || index >= mGroupsInfo.size()) {
			throw new CDPPNotFoundException();
		}
		return mGroupsInfo.get(index);
	}

	/**
	 * Returns the index-th non-constant entry, counting parameters only; CDPPNotFoundException
	 * when there are fewer.
	 */
	public final CDPPParamInfo getParamInfoParameter(int index) throws CDPPNotFoundException {
		if (index < 0 || index > mParamsInfo.size()) {
			throw new CDPPNotFoundException();
		}

		for (CDPPParamInfo paramInfoSearch : mParamsInfo) {
			if (paramInfoSearch.isConstant()) {
				continue;
			}
			if (index == 0) {
				return paramInfoSearch;
			}
			index--;
		}
		
		throw new CDPPNotFoundException();
	}

	/**
	 * Returns the index-th constant entry, counting constants only.
	 */
	public final CDPPParamInfo getParamInfoConstante(int index) throws CDPPNotFoundException {
		if (index < 0 || index > mParamsInfo.size()) {
			throw new CDPPNotFoundException();
		}

		for (CDPPParamInfo paramInfoSearch : mParamsInfo) {
			if (!paramInfoSearch.isConstant()) {
				continue;
			}
			if (index == 0) {
				return paramInfoSearch;
			}
			index--;
		}
		
		throw new CDPPNotFoundException();
	}

	/**
	 * First entry whose id equals paramId ignoring case; the index counts constants and parameters
	 * together.
	 */
	public final int getParamInfoIndex(String paramId) throws CDPPNotFoundException {
		if (paramId == null) {
			throw new CDPPNotFoundException();
		}
		int indSearch = 0;
		for (CDPPParamInfo paramInfoSearch : mParamsInfo) {
			if (paramId.equalsIgnoreCase(paramInfoSearch.getId())) {
				return indSearch;
			}
			indSearch++;
		}
		
		throw new CDPPNotFoundException();
	}

	/**
	 * index counts parameters only, as in getParamInfoParameter.
	 */
	public final int getParamInfoOffset(int index) throws CDPPNotFoundException {
		return getParamInfoParameter(index).getOffset();
	}

	/**
	 * Constants are skipped, so a constant id gives CDPPNotFoundException; for a parameter the
	 * offset assigned in extractParamInfo is returned.
	 */
	public final int getParamInfoOffset(String paramId) throws CDPPNotFoundException {
		if (paramId == null) {
			throw new CDPPNotFoundException();
		}
		int indSearch = 0;
		for (CDPPParamInfo paramInfoSearch : mParamsInfo) {
			if (paramInfoSearch.isConstant()) continue;
			if (paramId.equalsIgnoreCase(paramInfoSearch.getId())) {
				return getParamInfoOffset(indSearch);
			}
			indSearch++;
		}

		throw new CDPPNotFoundException();
	}

	/**
	 * Position among parameters only, ignoring case.
	 */
	public final int getParamInfoParamIndex(String paramId) throws CDPPNotFoundException {
		if (paramId == null) {
			throw new CDPPNotFoundException();
		}
		int indSearch = 0;
		for (CDPPParamInfo paramInfoSearch : mParamsInfo) {
			if (paramInfoSearch.isConstant()) continue;
			if (paramId.equalsIgnoreCase(paramInfoSearch.getId())) {
				return indSearch;
			}
			indSearch++;
		}

		throw new CDPPNotFoundException();
	}

	/**
	 * Position among constants only, ignoring case.
	 */
	public final int getParamInfoConstantIndex(String constantId) throws CDPPNotFoundException {
		if (constantId == null) {
			throw new CDPPNotFoundException();
		}
		int indSearch = 0;
		for (CDPPParamInfo paramInfoSearch : mParamsInfo) {
			if (!paramInfoSearch.isConstant()) continue;
			if (constantId.equalsIgnoreCase(paramInfoSearch.getId())) {
				return indSearch;
			}
			indSearch++;
		}

		throw new CDPPNotFoundException();
	}

	public final int getParamInfoNbParams() {
		int indSearch = 0;
		for (CDPPParamInfo paramInfoSearch : mParamsInfo) {
			if (paramInfoSearch.isConstant()) continue;
			indSearch++;
		}
		return indSearch;
	}
	
	/**
	 * Counts the leading constants and stops at the first parameter, relying on constants coming
	 * first.
	 */
	public final int getParamInfoNbConstantes() {
		int indSearch = 0;
		for (CDPPParamInfo paramInfoSearch : mParamsInfo) {
			if (!paramInfoSearch.isConstant()) break;
			indSearch++;
		}
		return indSearch;
	}
	
	/**
	 * Sums getNbRealParams over all groups.
	 */
	public final int getParamInfoNbRealParams() {
		int nbParams = 0;
		for (CDPPGroupInfo group : mGroupsInfo) {
			nbParams += group.getNbRealParams();
		}
		return nbParams;
	}
	
	public final CDPPFileTypeEnum getFileType() {
		return fileType;
	}

	/**
	 * Builds an indented text dump of an element subtree: each level indents three more spaces,
	 * leaves show their text and containers show nothing after the colon. trace(root, 0) indents
	 * the root by 3 and its children by 6; non-element nodes add nothing.
	 */
	public final StringBuffer trace(Node node, int niveau) {
		int numNode = 0;
		StringBuffer result = new StringBuffer(1000);

		if (node == null) return result;

		if (node.getNodeType() != Node.ELEMENT_NODE) {
			return result;
		}

		niveau++;

		StringBuffer format = new StringBuffer("%").append(niveau * 3).append("s%s : %s\n");
		result.append(String.format(format.toString(), "", node.getLocalName(),
				isTerminal((Element)node) ? node.getTextContent() : ""));
		
		NodeList nodes = node.getChildNodes();
		for(numNode = 0; numNode < nodes.getLength(); numNode++) {
			result.append(trace(nodes.item(numNode), niveau));
		}
		return result;
	}

	/**
	 * The proxy is used by later URL reads in loadModel until close or disconnectProxy.
	 */
	public final void setProxy(CDPPProxy proxy) {
		this.proxy = proxy;
	}
	
	public final void setProxy(String proxyHost, String proxyPort) {
		proxy = new CDPPProxy(proxyHost, proxyPort);
	}

	public final void setProxy(String proxyHost, String proxyPort, String proxyUser, String proxyPassword) {
		proxy = new CDPPProxy(proxyHost, proxyPort, proxyUser, proxyPassword);
	}

	public final void setProxy(String proxyHost, String proxyPort, String proxyAuth) {
		proxy = new CDPPProxy(proxyHost, proxyPort, proxyAuth);
	}

	/**
	 * Disconnects any proxy and clears the field, so later URL reads connect directly.
	 */
	public final void disconnectProxy() {
		if (proxy != null) {
			proxy.disconnect();
		}
		proxy = null;
	}

	public final CDPPProxy getProxy() {
		return proxy;
	}

	public final Document getDocument() {
		return document;
	}

	/**
	 * Replaces the tree without touching fileType or the info lists, which keep describing the
	 * previously read document.
	 */
	public final void setDocument(Document document) {
		this.document = document;
	}
}
