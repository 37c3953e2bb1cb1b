package application.converter;

import application.converter.exceptions.CDPPConverterException;

import common.exceptions.CDPPException;

import dataSet.CDPPDataSet;
import dataSet.common.CDPPParam;
import dataSet.common.CDPPRecord;
import dataSet.common.CDPPStandardDate;
import dataSet.file.CDPPParamInfo;

import java.util.ArrayList;

import metaData.CDPPMetaDataManager;
import metaData.exceptions.read.CDPPMissingMetaDataException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import outils.CEF;
import outils.enums.CEFValueTypeEnum;

/**
 * <b>Converting CDPP file into CEF file</b><br>
 * ------------------------------------------------------- <br>
 *
 * This program permits to convert a CDPP file with .cf[ab] extension into a CEF
 * file.
 *
 * Launch command :<br>
 * <CMD> <XML file> <CDPP file> <CEF file>
 *
 */
public class CDPPtoCEF {
  /****************************
   * CONSTANTS *
   ****************************/

  // LOGGERS for trace
  private static final Logger LOGGER = Logger.getLogger(CDPPtoCEF.class);
  private static final Logger PROGRESSIVE_LOGGER = Logger.getLogger("progressiveAppender");

  /****************************
   * ATTRIBUTES *
   ****************************/

  private CDPPMetaDataManager mMetaDataManager = null;
  private CDPPDataSet mDataSet = null;
  private ArrayList<CDPPParamInfo> mParamsInfo = null;
  private Element mRacine = null;

  private CEF mCef = null;

  private int mDependIndex = 0;
  private int mLabelIndex = 0;
  // Repetition of the parameters group being walked
  private int mRepeat = 0;

  /****************************
   * MAIN FUNCTION *
   ****************************/

  /**
   * Main function that will create the converter.
   * <p>
   * The argument for the program are the administrator file path, the CDPP file
   * path and the CEF file path.
   *
   * @param args The command line arguments of the program.
   */
  public static void main(final String[] args) throws CDPPConverterException {
    // Recuperation of the main arguments (.xml, .cfa (PB: for the others???) and output)
    final int nbMandatoryArgs = 3;
    int indMand = 0;
    final String[] mandatoryArgs = new String[nbMandatoryArgs];

    // Any argument starting with "-v", or "--verbose", switches on debug logging and is not
    // counted. All other arguments count as positional.
    for (int indArg = 0; indArg < args.length; indArg++) {
      if (args[indArg].startsWith("-v") || args[indArg].equals("--verbose")) {
        LOGGER.setLevel(Level.DEBUG);
      } else {
        if (indMand < nbMandatoryArgs) {
          mandatoryArgs[indMand] = args[indArg];
        }

        // Extra positional arguments are still counted, so more than three also fails the check
        // below.
        indMand++;
      }
    }

    if (indMand != nbMandatoryArgs) {
      throw new CDPPConverterException("error.CDPPConverter.ToCEFParameters");
    }

    try {
      new CDPPtoCEF(mandatoryArgs[0], mandatoryArgs[1], mandatoryArgs[2]);
    } catch (final CDPPConverterException e) {
      // Conversion errors are printed rather than rethrown. Only a wrong argument count makes main
      // throw.
      e.printMessages();
    }
  }

  /****************************
   * CONSTRUCTEUR *
   ****************************/

  /**
   * Initialization of the converter.
   * <p>
   * The argument for the program are the administrator file path, the CDPP file
   * path and the CEF file path.
   *
   * @param xmlFile The XML file path -- Default extension : .xml
   * @param cdppFile The CDPP file path -- Default extension : .cf[ab]
   * @param cefFile The CEF file path -- Default extension : .cef
   */
  public CDPPtoCEF(String xmlFile, String cdppFile, String cefFile) throws CDPPConverterException {
    if (xmlFile == null) {
      throw new CDPPConverterException("error.CDPP.XMLFilenameMissing");
    }

    if (cdppFile == null) {
      throw new CDPPConverterException("error.CDPP.DataFilenameMissing");
    }

    if (cefFile == null) {
      throw new CDPPConverterException("error.CDPP.OutFilenameMissing");
    }

    // The XML and CEF names always end with their extension, whether or not it was given ("out"
    // and "out.cef" both become "out.cef"). The CDPP name has any .cfa or .cfb stripped and is
    // passed to openFileReader without an extension.
    xmlFile = (xmlFile.replaceFirst("\\.xml$", "")) + ".xml";
    cdppFile = (cdppFile.replaceFirst("\\.cf[ab]$", ""));
    cefFile = (cefFile.replaceFirst("\\.cef$", "")) + ".cef";

    // Read of the metadata reference file
    mMetaDataManager = new CDPPMetaDataManager();

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("Treated files : ");
      LOGGER.info(xmlFile);
      LOGGER.info(cdppFile);
      LOGGER.info(cefFile);
    }

    // The inner try wraps every failure in a CDPPConverterException. The outer finally always
    // releases the CEF object, the parameter list and the data file, even on success.
    try { // Pour la destruction propre de l'objet cef
      try { // Pour la fermeture du mecanisme de lecture du fichier
        mMetaDataManager.readMetaData(xmlFile);
        mRacine = mMetaDataManager.getDocument().getDocumentElement();

        if (LOGGER.isTraceEnabled()) {
          LOGGER.trace(mMetaDataManager.trace(mRacine, 0));
        }

        // Read of the data
        mDataSet = new CDPPDataSet(mMetaDataManager);
        mDataSet.openFileReader(cdppFile);
        mParamsInfo = mMetaDataManager.getParamsInfo();
        // This must run before createVariables and convertData, which both read getMaxSizes.
        mDataSet.computeMaxSizes();

        // Creation of the CEF file from the parsed metadata
        mCef = new CEF();

        final String dataSetId = (String) mMetaDataManager.getDataSetValue("DATASET_ID");
        mCef.createMetaData("DATASET_ID").createEntry(dataSetId);

        final String metaDataVersion = (String) mMetaDataManager.getDataSetValue("METADATA_VERSION");
        mCef.createMetaData("METADATA_VERSION").createEntry(metaDataVersion);

        final String encodingType = (String) mMetaDataManager.getDataSetValue("ENCODING_TYPE");
        mCef.createMetaData("ENCODING_TYPE").createEntry(encodingType);


        // DATASET_VERSION and the resolutions are optional: a missing one is skipped, but any
        // other exception stops the conversion. A resolution is a float, or the text VARIABLE.
        try {
          final String dataSetVersion = (String) mMetaDataManager.getDataSetValue("DATASET_VERSION");
          mCef.createMetaData("DATASET_VERSION").createEntry(dataSetVersion);
        } catch (final CDPPMissingMetaDataException e) {
          // Nothing to do -- The metadata DATASET_VERSION is optional
        }

        for (final String resolution : new String[] {"TIME_RESOLUTION", "MIN_TIME_RESOLUTION", "MAX_TIME_RESOLUTION"}) {
          try {
            final Object value = mMetaDataManager.getDataSetValue(resolution);
            mCef.createMetaData(resolution).createEntry((value instanceof Float) ? CEFValueTypeEnum.FLOAT
                                                                                 : CEFValueTypeEnum.CHAR,
                                                        String.valueOf(value));
          } catch (final CDPPMissingMetaDataException e) {
            // Nothing to do -- The resolutions are optional
          }
        }

        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("MetaData created.");
        }

        // All metadata and variables are declared on mCef before createFile is called, and data is
        // written only after it.
        createVariables(mRacine);
        mCef.createFile(cefFile);

        convertData();
      } catch (final Exception e) {
        throw new CDPPConverterException(e);
      }
    } finally {
      try {
        // Closing of the file.
        if (mCef != null) {
          mCef.close();
          mCef = null;
        }

        if (mParamsInfo != null) {
          mParamsInfo.clear();
          mParamsInfo = null;
        }

        if (mDataSet != null) {
          mDataSet.closeFile();
          mDataSet = null;
        }

        mMetaDataManager = null;
      } catch (final Exception e) {
        throw new CDPPConverterException(e);
      }
    }
  }

  /****************************
   * PRIVATE FUNCTIONS *
   ****************************/
  /**
   * Function that create the variable tags of the CEF administrator file
   * <p>
   * The argument is the XML document node.
   *
   * @param node The XML node of the administrator file
   *
   * @throws Exception if a problem occurred during a metadata reading or
   *           during the conversion between the types
   */
  private void createVariables(final Node node) throws Exception {
    CDPPParamInfo paramInfo = null;
    int[] dimSizes = null;

    // *** Local data ***
    String name = null;
    String value = null;

    // Test of the existence of the node
    if (node == null) {
      return;
    }

    if (node.getNodeType() != Node.ELEMENT_NODE) {
      return;
    }

    name = node.getLocalName();

    // A constant becomes a variable whose values, those of its first item, are given by DATA.
    final boolean constant = (name != null) && (name.compareTo("CONSTANT_METADATA") == 0);
    if ((name != null) && ((name.compareTo("PARAM_METADATA") == 0) || constant)) {
      // *** Creation of the variable ***//
      // Extracting of the parameter ID
      NodeList nodes = ((Element) node).getElementsByTagName(constant ? "CONSTANT_ID" : "PARAMETER_ID");
      name = nodes.item(0).getLocalName();
      value = nodes.item(0).getTextContent();
      paramInfo = mMetaDataManager.getParamInfo(value);

      // Extracting of the type
      CEFValueTypeEnum typeVar = null;
      // INT_16 and INT_32 both map to INT, and ISO_TIME and JULIAN_TIME both map to ISO_TIME. Any
      // other type stops the conversion.
      switch (paramInfo.valueType) {
        case CHAR:
          typeVar = CEFValueTypeEnum.CHAR;
          break;
        case DOUBLE:
          typeVar = CEFValueTypeEnum.DOUBLE;
          break;
        case FLOAT:
          typeVar = CEFValueTypeEnum.FLOAT;
          break;
        case INT_8:
          typeVar = CEFValueTypeEnum.BYTE;
          break;
        case INT_16:
        case INT_32:
          typeVar = CEFValueTypeEnum.INT;
          break;
        case INT_64:
          typeVar = CEFValueTypeEnum.LONG;
          break;
        case ISO_TIME:
        case JULIAN_TIME:
          typeVar = CEFValueTypeEnum.ISO_TIME;
          break;
        default:
          throw new CDPPConverterException("error.CDPPConverter.IncompatibleType", paramInfo.valueType);
      }

      // Extracting of the dimensions of the variable
      // The dimensions come from the max sizes that computeMaxSizes filled in, so that call must
      // come before createVariables.
      int nbDims = paramInfo.getMaxSizes().size();
      dimSizes = new int[nbDims];
      for (int num = 0; num < nbDims; num++) {
        dimSizes[num] = paramInfo.getMaxSizes(num);
      }
      String[] data = null;
      if (constant) {
        data = ((Element) node).getElementsByTagName("ITEM_VALUES").item(0).getTextContent().split(";");
        dimSizes = new int[] {data.length};
      }

      // The repetitions of a group after the first one give variables named <id>_<n>.
      if (mRepeat > 0) {
        value = value + "_" + mRepeat;
      }

      // Creation of the variable
      CEF.CEFVariable variable = mCef.createVariable(value,
                                                     dimSizes,
                                                     typeVar);

      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(new StringBuilder("Variable '").append(value).append("' created.").toString());
      }

      if (constant) {
        variable.createAttribute("DATA", data);
      }

      // Creation of the variable attributes, numbered for this variable
      mDependIndex = 0;
      mLabelIndex = 1;
      createAttributes(variable, node);
    }

    // Transfert to all the children nodes, once per repetition of a parameters group, so the
    // variables follow the order of the values in a record
    final NodeList nodes = node.getChildNodes();
    if ((name != null) && (name.compareTo("PARAMETERS_GROUP") == 0)) {
      final int repeat = Integer.parseInt(((Element) node).getElementsByTagName("REPEAT").item(0).getTextContent().trim());
      for (mRepeat = 0; mRepeat < repeat; mRepeat++) {
        for (int numNode = 0; numNode < nodes.getLength(); numNode++) {
          createVariables(nodes.item(numNode));
        }
      }
      mRepeat = 0;
      return;
    }

    for (int numNode = 0; numNode < nodes.getLength(); numNode++) {
      createVariables(nodes.item(numNode));
    }
  }

  /**
   * Function that create the variable attribute balises of one variable.
   * <p>
   * The arguments are the CEF object variable and the node corresponding to the
   * variable whose the attributes will be fill.
   *
   * @param variable The CEF object representing one CEF file variable
   * @param node The XML node corresponding to the variable with its attributes
   *
   * @throws Exception Exception throw when a problem occur during the
   *           attribute creation
   */
  private void createAttributes(final CEF.CEFVariable variable,
                                final Node node) throws Exception {
    // Local variables
    String name = null;
    String value = null;

    // Test node existence
    if (node == null) {
      return;
    }

    if (node.getNodeType() != Node.ELEMENT_NODE) {
      return;
    }

    name = node.getLocalName();
    value = node.getTextContent();

    // Test of the different cases
    if ((name != null) && ((name.compareTo("PARAMETER_ID") == 0) || (name.compareTo("CONSTANT_ID") == 0)
        || (name.compareTo("SIZES") == 0) || (name.compareTo("VALUE_TYPE") == 0)
        || (name.compareTo("CONSTANT_ITEM") == 0))) {
      // Case of the balis "PARAMETER_ID", "CONSTANT_ID", "SIZES", "VALUE_TYPE" and
      // "CONSTANT_ITEM" (given by DATA), which must not be treated like attributes
      return;
    }

    // Returning here also skips every child of IMPORTED_METADATA.
    if ((name != null) && (name.compareTo("IMPORTED_METADATA") == 0)) {
      // Case of the balis "IMPORTED_METADATA", which is not treated, nor its
      // children
      return;
    }

    // Only leaf elements become attributes. Elements with element children are not attributes
    // themselves, but their children are still visited. PARAM_METADATA, the starting node, is
    // never an attribute.
    if ((name != null) && (value != null)
        && isTerminal((Element) node)
        && (name.compareTo("PARAM_METADATA") != 0) && (name.compareTo("CONSTANT_METADATA") != 0)) {
      // Adjust of the name of the attribute and replacement of the direct
      // mapping balises
      if ((name.compareTo("PARAMETER_SHORT_DESCRIPTION") == 0)
          || (name.compareTo("CONSTANT_SHORT_DESCRIPTION") == 0)) {
        name = "CATDESC";
      } else if (name.compareTo("CONSTANT_CAVEATS") == 0) {
        name = "CAVEATS";
      } else if (name.compareTo("PARAMETER_TYPE") == 0) {
        name = "VAR_TYPE";
      } else if (name.compareTo("SIGNIFICANT_DIGITS") == 0) {
        // CEFtoCDPP reads SIG_DIGITS less 2, so 2 are added back.
        name = "SIG_DIGITS";
        value = String.valueOf(Integer.parseInt(value.trim()) + 2);
      } else if (name.compareTo("DEPEND_I") == 0) {
        // DEPEND_I elements are numbered from DEPEND_0 (the time), LABEL_I ones from LABEL_1 (the
        // first dimension), within each variable.
        name = new StringBuilder("DEPEND_").append(mDependIndex).toString();
        mDependIndex++;
      } else if (name.compareTo("LABEL_I") == 0) {
        name = new StringBuilder("LABEL_").append(mLabelIndex).toString();
        mLabelIndex++;
      }

      // Creation of the attribute
      variable.createAttribute(name, value);
    }

    // Transfert to all the children nodes
    final NodeList nodes = node.getChildNodes();

    for (int numNode = 0; numNode < nodes.getLength(); numNode++) {
      createAttributes(variable, nodes.item(numNode));
    }
  }

  /**
   * Function that copy data from CDPP dataset into the CEF dataset.
   *
   * @throws Exception exception throw when a problem occur for instance when
   *           the value are not written in the CEF datafile
   */
  private void convertData() throws Exception {
    // Local data
    CDPPParamInfo paramInfo = null;
    CDPPRecord recordCDPP = null;
    long indiceRecord = 0;
    int indiceParam = 0;

    if (PROGRESSIVE_LOGGER.isInfoEnabled()) {
      PROGRESSIVE_LOGGER.info("IN PROGRESS : ");
    }

    recordCDPP = mDataSet.getRecord(1);

    while (recordCDPP != null) {
      // *** Saving of one record ***
      if (PROGRESSIVE_LOGGER.isInfoEnabled() && ((indiceRecord % 1000) == 0)) {
        PROGRESSIVE_LOGGER.info(".");
      }

      // Saving of all the parameters of the record
      indiceParam = 0;
      boolean separate = true;

      for (final CDPPParam paramCDPP : recordCDPP.getParameters()) {
        paramInfo = paramCDPP.getParamInfo();

        // Test if the parameter can be saved like an array
        if ((paramInfo.isFixed()) && (paramInfo.getNbElements() == 1)) {
          // Saving of a simple param
          if ((indiceParam + 1) >= recordCDPP.getParameters().size()) {
            separate = false;
          }

          mCef.writeValue(asciiValue(paramCDPP, 0), separate);
        } else {
          // Saving of an array of params
          final int nbDimensions = paramCDPP.getNbDims();
          final int[] indicesMatrice = new int[nbDimensions];

          int indiceValueIn = 0;
          int indiceValueOut = 0;
          int indiceValueInCalcul = 0;
          int maxValues = 1;

          // Compute the number of elements into the array output data (with the
          // different sizes)
          for (int indiceDimension = 0; indiceDimension < nbDimensions; indiceDimension++) {
            // The output always has the product of the max sizes, whatever this record's actual
            // sizes are. For example, max sizes [3,4] give 12 values per record.
            maxValues *= paramInfo.getMaxSizes(indiceDimension);
          }

          // Compute of the different values
          for (indiceValueOut = 0; indiceValueOut < maxValues; indiceValueOut++) {
            // The last cell of the array is written without a separator when the array ends the
            // record.
            if (((indiceValueOut + 1) >= maxValues) && ((indiceParam + 1) >= recordCDPP.getParameters().size())) {
              separate = false;
            }

            // Update of the indices of tab_out if the number of elements of one
            // dimension has reach the limit
            for (int indiceDimension = nbDimensions - 1; (indiceDimension >= 0)
                                                         && (indicesMatrice[indiceDimension] >= paramInfo
                                                               .getMaxSizes(indiceDimension)); indiceDimension--) {
              // Carry for the row-major counter: when a dimension reaches its max size it resets
              // to 0 and the dimension to its left is incremented. Dimension 0 never reaches its
              // max while indiceValueOut < maxValues, so the loop never touches index -1.
              indicesMatrice[indiceDimension] = 0;
              indicesMatrice[indiceDimension - 1]++;
            }

            // Compute of the input index with the dimensions of tab_out (if the
            // reading of one dimension doesnt goes up to the output
            indiceValueInCalcul = indiceValueIn;
            // If the output cell lies outside the record's actual size in any dimension, the read
            // index is pushed past the input (getNbElts() + 1) so that the cell is padding.
            // indiceValueIn is decremented here because it is incremented after the write, so no
            // input value is used up. Example: max sizes [2,3] and actual sizes [2,2] give inputs
            // 0, 1, pad, 2, 3, pad.
            for (int indiceDimension = nbDimensions - 1; indiceDimension >= 0; indiceDimension--) {
              if (indicesMatrice[indiceDimension] >= paramCDPP.getSize(indiceDimension)) {
                // Reading outside of the input array, so we must add nothing
                indiceValueInCalcul = paramCDPP.getNbElts() + 1;

                // Point on the next indice in the input array
                indiceValueIn--;
                break;
              }
            }

            // Save of the element
            mCef.writeValue(asciiValue(paramCDPP, indiceValueInCalcul), separate);

            // Update of the indices
            indiceValueIn++;
            indicesMatrice[nbDimensions - 1]++;
          }
        }

        indiceParam++;
      }

      // Writing of the end of record character
      mCef.writeEndRecord();

      // *** Recuperation of the next record ***
      recordCDPP = mDataSet.getNextRecord();
      indiceRecord++;
    }

    if (PROGRESSIVE_LOGGER.isInfoEnabled()) {
      PROGRESSIVE_LOGGER.info("\n");
    }

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(new StringBuilder("Number of treated records = ").append(indiceRecord).toString());
    }
  }

  // CEF times are ISO text, JULIAN_TIME values included.
  private String asciiValue(final CDPPParam param, final int index) throws CDPPException {
    final Object value = param.getValue(index);
    if (value instanceof CDPPStandardDate) {
      return ((CDPPStandardDate) value).toIso();
    }
    return param.getAsciiValue(index);
  }

  // A node is terminal when it has no element child.
  private boolean isTerminal(final Node node) {
    final NodeList childNodes = node.getChildNodes();

    for (int i = 0; i < childNodes.getLength(); i++) {
      final Node child = childNodes.item(i);

      if (child instanceof Element) {
        return false;
      }
    }

    return true;
  }
}
