/*
 * Converts a CDF file into a CDPP metadata XML file plus a CDPP data file, binary or ASCII. main
 * reads the options and two file names, then the constructor does the whole conversion in two
 * passes over the CDF variables. The first pass builds the metadata: converter and global
 * attributes, then one parameter per variable with its variable attributes mapped onto it. The XML
 * is then saved and read back, and the second pass reads every record across all variables,
 * converts each value and writes one CDPP record per CDF record. The static encoding type must be
 * set before construction, because it decides how epoch variables are typed. Parameter infos are
 * matched to variables by position, so both lists must keep the same order.
 */
package application.converter;

import application.converter.exceptions.CDPPConverterException;

import common.CDPPVersion;
import common.exceptions.CDPPException;

import dataSet.CDPPDataSet;
import dataSet.common.CDPPDateConverter;
import dataSet.common.CDPPParam;
import dataSet.common.CDPPRecord;
import dataSet.common.CDPPStandardDate;
import dataSet.common.exceptions.CDPPDateException;
import dataSet.enums.CDPPDateTypeEnum;
import dataSet.enums.CDPPFileTypeEnum;
import dataSet.enums.CDPPValueTypeEnum;
import dataSet.file.CDPPParamInfo;

import gsfc.nssdc.cdf.Attribute;
import gsfc.nssdc.cdf.CDF;
import gsfc.nssdc.cdf.CDFConstants;
import gsfc.nssdc.cdf.Entry;
import gsfc.nssdc.cdf.Variable;
import gsfc.nssdc.cdf.util.CDFUtils;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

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
import metaData.enums.CDPPParameterAttributeEnum;
import metaData.enums.CDPPParameterTypeEnum;
import metaData.enums.CDPPPropertyTypeEnum;
import metaData.enums.CDPPRepresentationTypeEnum;
import metaData.enums.CDPPScaleTypeEnum;
import metaData.enums.CDPPTensorTypeEnum;
import metaData.exceptions.CDPPCertifierInvalidException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 *  Permet la conversion d'un format CDF
 *  vers un format CDPP.
 */
public final class CDFtoCDPP implements CDFConstants
{
   /**
    *  Logger du composant
    */
   private static final Logger LOGGER = Logger.getLogger(CDFtoCDPP.class);
   /**
    *  Logger du progressif du composant
    */
   private static final Logger PROGRESSIVE_LOGGER = Logger.getLogger("progressiveAppender");

   /**
    * Open CDF source, set at open time. The finally block closes it and resets it to null.
    */
   private CDF mCdf = null;
   /**
    * Metadata manager. It is created first, collects attributes and parameters, is saved to XML,
    * read back, then certified and closed.
    */
   private CDPPMetaDataManager mCdpp = null;
   /**
    * Data file writer. It is opened only after the XML has been saved and read back, so it sees
    * the final parameter list.
    */
   private CDPPDataSet mDataSet = null;
   /**
    * Parameter infos from the re-read metadata. The record loop indexes this list by the
    * variable's position in the enumeration.
    */
   private ArrayList<CDPPParamInfo> mParamsInfo = null;

   /**
    * Static, so it is set by main's -a or -b flags before the constructor runs. When both flags
    * are given, the last one wins. It picks the logged extension and whether epochs become
    * JULIAN_TIME (binary) or ISO_TIME (ASCII).
    */
   private static CDPPFileTypeEnum mEncodingType = CDPPFileTypeEnum.BINARY;
   /**
    * Maps each CDF variable name to its attribute accumulator, filled during the first pass.
    * DEPEND_I looks names up here.
    */
   private HashMap<String, ParamAttr> mListParameters = new HashMap<String, ParamAttr>();

   /**
    * Point d'entrée en ligne de commande : options puis fichier CDF et fichier CDPP.
    *
    * @param args
    * @throws CDPPConverterException
    */
   public static void main(final String[] args) throws CDPPConverterException
   {
      // The positional arguments are the CDF path, then the CDPP path. Flags may come before,
      // between or after them.
      final int nbMandatoryArgs = 2;
      int indMand = 0;
      final String[] mandatoryArgs = new String[nbMandatoryArgs];
      // Any argument that is not a recognised flag counts as positional. -v only logs versions and
      // does not stop the run.
      for (int indArg = 0; indArg < args.length; indArg++)
      {
         if (args[indArg].equals("-v") || args[indArg].equals("--version"))
         {
            LOGGER.info("CDF to CDPP converter version : " + Version.getVersion());
            LOGGER.info("API_CDPP version : " + CDPPVersion.getVersion());
            LOGGER.info("Schema version : " + CDPPVersion.getSchemaVersion());
         }
         else if (args[indArg].equals("-t") || args[indArg].equals("--trace"))
         {
            // Besides turning on debug logging, this makes a conversion failure propagate out of
            // main instead of only printing messages.
            LOGGER.setLevel(Level.DEBUG);
         }
         else if (args[indArg].equals("-b") || args[indArg].equals("--binary"))
         {
            mEncodingType = CDPPFileTypeEnum.BINARY;
         }
         else if (args[indArg].equals("-a") || args[indArg].equals("--ascii"))
         {
            mEncodingType = CDPPFileTypeEnum.ASCII;
         }
         else
         {
            // Extra positional arguments are not stored but are still counted, so the check below
            // rejects them. With three names, indMand reaches 3 and the exception is thrown.
            if (indMand < nbMandatoryArgs)
            {

               mandatoryArgs[indMand] = args[indArg];
            }
            indMand++;
         }
      }
      if (indMand != nbMandatoryArgs)
      {
         throw new CDPPConverterException("error.CDPPConverter.FromCDFParameters");
      }
      try
      {
         // The constructor performs the entire conversion. The instance itself is not kept.
         new CDFtoCDPP(mandatoryArgs[0], mandatoryArgs[1]);
      }
      catch (CDPPConverterException e)
      {
         // Under trace the exception leaves main with its stack. Otherwise only its messages are
         // printed and main returns normally.
         if (LOGGER.isDebugEnabled())
         {
            throw e;
         }
         e.printMessages();
      }
   }

   /**
    * Methode principale appelée dans le cas standard
    * (et validant les ARGUMENTS de la ligne de commande)
    * permettant d'effectuer la conversion.
    *
    * @param pCDFFile
    * @param pCDPPFile
    * @throws CDPPConverterException
    */
   public CDFtoCDPP(String pCDFFile, String pCDPPFile) throws CDPPConverterException
   {
      // Declared outside the try blocks so the finally block can report how many records were
      // written, even after a failure.
      long indRecord = 0;
      if (pCDFFile == null)
      {
         throw new CDPPConverterException("error.CDPP.DataFilenameMissing");
      }
      if (pCDPPFile == null)
      {
         throw new CDPPConverterException("error.CDPP.OutFilenameMissing");
      }
      // Strips one trailing ".cdf" and then appends it, so "data" and "data.cdf" both become
      // "data.cdf".
      pCDFFile = pCDFFile.replaceFirst("\\.cdf$", "") + ".cdf";
      // Strips a ".cfa" or ".cfb" suffix to get a base path. For "out.cfb" the base is "out" and
      // the XML file is "out.xml".
      pCDPPFile = pCDPPFile.replaceFirst("\\.cf[ab]$", "");
      final String pXMLFile = pCDPPFile + ".xml";

      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info("Treated files : ");
         LOGGER.info(pCDFFile);
         LOGGER.info(pCDPPFile + ((mEncodingType == CDPPFileTypeEnum.BINARY) ? ".cfb" : ".cfa"));
         LOGGER.info(pXMLFile);
      }

      try
      {
         try
         {
            // creation du document XML
            mCdpp = new CDPPMetaDataManager();
            // Only the last path component of the base path names the metadata, without
            // directories.
            mCdpp.createMetaData(new File(pCDPPFile).getName(), mEncodingType);

            // CONVERTER ATTRIBUTES
            // --------------------
            createGlobalAttribute("FORMAT_ORIGIN", CDF_CHAR, "CDF".length(), "CDF");
            // The CDF path as normalised above, ".cdf" suffix included, is recorded through the
            // same mapping as the CDF's own global attributes.
            createGlobalAttribute("NAME_ORIGIN", CDF_CHAR, pCDFFile.length(), pCDFFile);

            // open the CDF file read-only
            mCdf = CDF.open(pCDFFile, -1);

            // Reset and computed only in the second pass, once the variables are enumerated for
            // data.
            int nbRecordsMax = 0;
            if (LOGGER.isDebugEnabled())
            {
               LOGGER.debug("File Info");
               LOGGER.debug("=========================================");

               if (mCdf.confirmReadOnlyMode() == -1)
               {
                  LOGGER.debug("CDF File: " + mCdf + " (READONLYon)"); //$NON-NLS-1$
               }
               else
               {
                  LOGGER.debug("CDF File: " + mCdf + " (READONLYoff)"); //$NON-NLS-1$ //$NON-NLS-2$
               }

               LOGGER.debug("Version: " + mCdf.getVersion());
               LOGGER.debug("Copyright: " + mCdf.getCopyright());
               LOGGER.debug("Format: " + CDFUtils.getStringFormat(mCdf));
               LOGGER.debug("Encoding: " + CDFUtils.getStringEncoding(mCdf));
               LOGGER.debug("Decoding: " + CDFUtils.getStringDecoding(mCdf));
               LOGGER.debug("Majority: " + CDFUtils.getStringMajority(mCdf));

               LOGGER.debug("numRvars: " + mCdf.getNumRvars());
               LOGGER.debug("numZvars: " + mCdf.getNumZvars());
               LOGGER.debug("numAttrs: " + mCdf.getNumAttrs() + " (" + mCdf.getNumGattrs() + " global, " + mCdf.getNumVattrs() + " variable)");

               LOGGER.debug("Compression: " + mCdf.getCompression());
               LOGGER.debug("cPct: " + mCdf.getCompressionPct());

               LOGGER.debug("Cache Size: " + mCdf.confirmCDFCacheSize());
            }

            String attrName = null;
            // First holds the number of global attributes for the log. Inside the loop it is
            // reused as each attribute's entry count.
            long nbAttr = mCdf.getNumGattrs();
            final Vector globalAttributes = mCdf.getGlobalAttributes();
            if (LOGGER.isDebugEnabled())
            {
               LOGGER.debug("Global Attributes (" + nbAttr + " attributes)");
               LOGGER.debug("=========================================");
            }

            Variable var = null;
            // An attribute with several entries is passed to createGlobalAttribute once per entry,
            // under the same name each time.
            for (final Enumeration attributeEnum = globalAttributes.elements(); attributeEnum.hasMoreElements();)
            {
               final Attribute attribute = (Attribute) attributeEnum.nextElement();
               nbAttr = attribute.getNumEntries();
               attrName = attribute.getName();
               if (LOGGER.isDebugEnabled())
               {
                  if (nbAttr > 1)
                  {
                     LOGGER.debug(attrName + " (" + nbAttr + " entries):");
                  }
                  else
                  {
                     LOGGER.debug(attrName + " (" + nbAttr + " entry):");
                  }
               }

               final Vector ent = attribute.getEntries();
               for (final Enumeration entryEnum = ent.elements(); entryEnum.hasMoreElements();)
               {
                  final Entry entry = (Entry) entryEnum.nextElement();
                  // Null elements of the entry vector are skipped.
                  if (entry != null)
                  {
                     if (LOGGER.isDebugEnabled())
                     {
                        LOGGER.debug("\t" + entry.getID() + " (" + CDFUtils.getStringDataType(entry.getDataType()) + "/" + entry.getNumElements() + "): " + "\t" + entry.getData());
                     }

                     createGlobalAttribute(attrName, entry.getDataType(), entry.getNumElements(), entry.getData());
                  }
               }
               if (LOGGER.isDebugEnabled())
               {
                  LOGGER.debug("");
               }
            }
            if (LOGGER.isDebugEnabled())
            {
               LOGGER.debug("Created global attributes.");
            }
            final Vector vars = mCdf.getVariables();
            if (LOGGER.isDebugEnabled())
            {
               LOGGER.debug("Variable Information (" + mCdf.getNumVars() + " variables)");
               LOGGER.debug("=========================================");
            }

            // First pass: only parameters and their attributes are built here. Data is read in the
            // second pass, after the XML exists.
            for (final Enumeration varEnum = vars.elements(); varEnum.hasMoreElements();)
            {
               var = (Variable) varEnum.nextElement();

               // create a new param
               final ParamAttr paramAttr = new ParamAttr(this.createParameter(var));
               // Registered before its own attributes are processed. A DEPEND_I can therefore
               // resolve this variable or any earlier one, but not a later one.
               this.mListParameters.put(var.getName(), paramAttr);

               final Vector attributes = var.getAttributes();
               for (Enumeration varAttributeEnum = attributes.elements(); varAttributeEnum.hasMoreElements();)
               {
                  final Attribute varAttribute = (Attribute) varAttributeEnum.nextElement();
                  attrName = varAttribute.getName();
                  // Fetches this attribute's entry for the current variable.
                  final Entry entry = varAttribute.getEntry(var);
                  if (LOGGER.isDebugEnabled())
                  {
                     LOGGER.debug("\t" + attrName + " (" + CDFUtils.getStringDataType(entry.getDataType()) + "/" + entry.getNumElements() + "): " + entry.getData());
                  }

                  this.createAttribute(paramAttr, attrName, entry.getDataType(), entry.getNumElements(), entry.getData());
               }
               if (LOGGER.isDebugEnabled())
               {
                  LOGGER.debug("");
               }
            }

            // Creation du fichier de sortie CDPP
            mCdpp.saveXML(pXMLFile);
            // The metadata is read back from the saved file, and the parameter infos and data set
            // below are built from it.
            mCdpp.readMetaData(pXMLFile);
            mParamsInfo = mCdpp.getParamsInfo();
            mDataSet = new CDPPDataSet(mCdpp);
            // Opened with the base path, no extension.
            mDataSet.openFileWriter(pCDPPFile);

            int indVar = 0;
            // IDs are stored in enumeration order, and getRecord returns the values in that order.
            // The position indVar therefore ties a value to its parameter info.
            final long[] varIDs = new long[vars.size()];

            nbRecordsMax = 0;
            for (final Enumeration varValueEnum = vars.elements(); varValueEnum.hasMoreElements();)
            {
               var = (Variable) varValueEnum.nextElement();
               varIDs[indVar] = var.getID();
               indVar++;
               // The record count is that of the longest variable, and every variable is read
               // that many times. If vars is empty, nbRecordsMax stays 0.
               nbRecordsMax = Math.max(nbRecordsMax, (int) var.getNumWrittenRecords());
            }

            Vector<Object> recordIn = null;
            CDPPRecord recordOut = null;

            if (PROGRESSIVE_LOGGER.isInfoEnabled())
            {
               PROGRESSIVE_LOGGER.info("IN PROGRESS : ");
            }

            // Ends only by the break below or by an exception. The count check comes before the
            // read, so a CDF without records gives an empty data file.
            while (true)
            {
               // Reached after the last record, or at once when nbRecordsMax is 0.
               if (indRecord >= nbRecordsMax)
               {
                  try
                  {
                     // Certification runs only after all records have been written. An invalid
                     // result is only logged, and any other exception from it fails the
                     // conversion.
                     mCdpp.certify(pXMLFile, false);
                     if (LOGGER.isInfoEnabled())
                     {
                        LOGGER.info("Ce document est certifié valide.");
                     }
                  }
                  catch (final CDPPCertifierInvalidException certifyException)
                  {
                     if (LOGGER.isInfoEnabled())
                     {
                        LOGGER.info("Ce document n'est pas certifié !");
                     }
                  }

                  break;
               }

               // One output record per CDF record, with parameters added in variable order.
               recordOut = new CDPPRecord(mCdpp);
               recordIn = mCdf.getRecord(indRecord, varIDs);
               indVar = 0;
               for (final Object value : recordIn)
               {
                  // The Variable is fetched from vars using its ID as the position in the vector.
                  final CDPPParam lParam = this.convertData(this.mParamsInfo.get(indVar), (Variable) vars.get((int) varIDs[indVar]), value);
                  recordOut.addParameter(lParam);
                  indVar++;
               }

               if (LOGGER.isInfoEnabled())
               {
                  // One progress dot for records 0, 1000, 2000 and so on. It is gated on the main
                  // logger but written to the progressive logger.
                  if ((indRecord % 1000) == 0)
                  {
                     PROGRESSIVE_LOGGER.info(".");
                  }
               }
               mDataSet.write(recordOut);

               indRecord++;
            }
         }
         catch (final Exception e)
         {
            // Every failure in the conversion, including a CDPPConverterException, is wrapped in a
            // new CDPPConverterException.
            throw new CDPPConverterException(e);
         }
      }
      finally
      {
         if (LOGGER.isInfoEnabled())
         {
            // Counts records actually written. A failure in record 500 reports 500.
            LOGGER.info("Number of treated records = " + indRecord);
         }

         // Resources are released in this order: CDF, parameter infos, data file, metadata. Each
         // reference is reset to null.
         try
         {
            if (mCdf != null)
            {
               mCdf.close();
               mCdf = null;
            }
            if (mParamsInfo != null)
            {
               mParamsInfo.clear();
               mParamsInfo = null;
            }

            if (mDataSet != null)
            {
               mDataSet.closeFile();
               mDataSet = null;
            }
            if (mCdpp != null)
            {
               mCdpp.close();
               mCdpp = null;
            }

            mListParameters.clear();
            // After this the instance cannot run another conversion.
            mListParameters = null;
         }
         catch (final Exception e)
         {
            // A failure while closing is thrown in place of any exception already leaving the
            // outer try.
            throw new CDPPConverterException(e);
         }
      }
   }

   /**
    * Convert CDF global attributes into metaDataManager attributes.
    *
    * @param name
    * @param dataType
    * @param size
    * @param data
    * @throws Exception
    */
   private void createGlobalAttribute(final String name, final long dataType, final long size, final Object data) throws Exception
   {
      // The upper-cased name is used only for the enum lookup. Imported attributes keep the
      // original case.
      final String upperName = name.toUpperCase();
      // Computed outside the try, so an entry type that entryText cannot turn into text ends the
      // conversion instead of becoming an imported attribute.
      final String dataString = entryText(dataType, data);

      try
      {
         // valueOf throws IllegalArgumentException for a name that is not a constant. The catch
         // below then keeps the entry as an imported attribute.
         final CDPPGlobalAttributeTypeEnum globalAttr = CDPPGlobalAttributeTypeEnum.valueOf(upperName);

         switch (globalAttr)
         {
         case DATASET_VERSION:
            mCdpp.setVersion(dataString);
            break;
         case TIME_RESOLUTION:
            mCdpp.setTimeResolution(dataString);
            break;
         case MIN_TIME_RESOLUTION:
            mCdpp.setMinTimeResolution(dataString);
            break;
         case MAX_TIME_RESOLUTION:
            mCdpp.setMaxTimeResolution(dataString);
            break;
         // Names that are constants of the enum but not listed above are neither set nor imported.
         default:

            break;
         }
      }
      catch (final IllegalArgumentException e)
      {
         mCdpp.createImportedAttribute(name, dataString);
      }
   }

   /**
    * Convert CDF parameter attributes into metaDataManager attributes.
    *
    * @param paramAttr
    * @param name
    * @param dataType
    * @param size
    * @param data
    * @throws Exception
    */
   private void createAttribute(final ParamAttr paramAttr, final String name, final long dataType, final long size, final Object data) throws Exception
   {
      final String upperName = name.toUpperCase();
      String dataString = null;

      try
      {
         // Converted inside the try, so a CDPPDateException from an epoch entry reaches the catch,
         // where dataString is still null.
         dataString = entryText(dataType, data);
         final CDPPParameterAttributeEnum parameterAttribute = CDPPParameterAttributeEnum.valueOf(upperName);

         switch (parameterAttribute)
         {
         case SIGNIFICANT_DIGITS:
            // A multi-element entry such as "2;3" is not a valid integer and falls to the catch.
            paramAttr.parameter.setSignificantDigits(new Integer(dataString));
            break;

         case FILLVAL:
            paramAttr.parameter.setFillval(dataString);
            break;

         // Each CDPP setter takes several values at once while the CDF supplies them one attribute
         // at a time. The values seen so far are therefore accumulated in paramAttr, and the
         // setter is called again with all of them, passing null for parts not yet seen. The final
         // call carries every part present.
         case PARENT_MISSION:
            paramAttr.parentMission = dataString;
            paramAttr.parameter.setFiliation(paramAttr.parentMission, paramAttr.parentObservatory, paramAttr.parentExperiment, paramAttr.parentInstrument);
            break;

         case PARENT_OBSERVATORY:
            paramAttr.parentObservatory = dataString;
            paramAttr.parameter.setFiliation(paramAttr.parentMission, paramAttr.parentObservatory, paramAttr.parentExperiment, paramAttr.parentInstrument);
            break;

         case PARENT_EXPERIMENT:
            paramAttr.parentExperiment = dataString;
            paramAttr.parameter.setFiliation(paramAttr.parentMission, paramAttr.parentObservatory, paramAttr.parentExperiment, paramAttr.parentInstrument);
            break;

         case PARENT_INSTRUMENT:
            paramAttr.parentInstrument = dataString;
            paramAttr.parameter.setFiliation(paramAttr.parentMission, paramAttr.parentObservatory, paramAttr.parentExperiment, paramAttr.parentInstrument);
            break;

         case PARAMETER_SHORT_DESCRIPTION:
            paramAttr.parameterShortDescription = dataString;
            paramAttr.parameter.setCharacterisation(paramAttr.parameterShortDescription, paramAttr.parameterType);
            break;

         case PARAMETER_TYPE:
            // valueOf needs the exact constant name, case included, because unlike the attribute
            // name the value is not upper-cased.
            paramAttr.parameterType = CDPPParameterTypeEnum.valueOf(dataString);
            paramAttr.parameter.setCharacterisation(paramAttr.parameterShortDescription, paramAttr.parameterType);
            break;

         case ENTITY:
            paramAttr.entity = CDPPEntityTypeEnum.getValue(dataString);
            paramAttr.parameter.setPhysical(paramAttr.entity, paramAttr.property, paramAttr.fluctuations);
            break;

         case PROPERTY:
            paramAttr.property = CDPPPropertyTypeEnum.valueOf(dataString);
            paramAttr.parameter.setPhysical(paramAttr.entity, paramAttr.property, paramAttr.fluctuations);
            break;

         case FLUCTUATIONS:
            paramAttr.fluctuations = CDPPFluctuationsTypeEnum.valueOf(dataString);
            paramAttr.parameter.setPhysical(paramAttr.entity, paramAttr.property, paramAttr.fluctuations);
            break;

         case COMPOUND_PARAMETER:
            paramAttr.compound = CDPPCompoundTypeEnum.valueOf(dataString);
            paramAttr.parameter.setCompound(paramAttr.compound, paramAttr.compoundDef);
            break;

         case COMPOUND_DEF:
            paramAttr.compoundDef = dataString;
            paramAttr.parameter.setCompound(paramAttr.compound, paramAttr.compoundDef);
            break;

         case CAVEATS:
            paramAttr.parameter.setCaveats(dataString);
            break;

         case UNITS:
            paramAttr.units = dataString;
            paramAttr.parameter.setInterpretation(paramAttr.units, paramAttr.siConversion);
            break;

         case SI_CONVERSION:
            // Until SI_CONVERSION is seen, setInterpretation receives the default 0.0.
            paramAttr.siConversion = new Double(dataString);
            paramAttr.parameter.setInterpretation(paramAttr.units, paramAttr.siConversion);
            break;

         case TENSOR_ORDER_VALUE:
            paramAttr.tensorOrderValue = CDPPTensorTypeEnum.getValue(dataString);
            paramAttr.parameter.setTensorOrder(paramAttr.tensorOrderValue, paramAttr.coordinateSystem, paramAttr.representation, paramAttr.frameOrigin, paramAttr.frameVelocity);
            break;

         case COORDINATE_SYSTEM:
            paramAttr.coordinateSystem = CDPPCoordinateSystemTypeEnum.valueOf(dataString);
            paramAttr.parameter.setTensorOrder(paramAttr.tensorOrderValue, paramAttr.coordinateSystem, paramAttr.representation, paramAttr.frameOrigin, paramAttr.frameVelocity);
            break;

         case REPRESENTATION:
            paramAttr.representation = CDPPRepresentationTypeEnum.valueOf(dataString);
            paramAttr.parameter.setTensorOrder(paramAttr.tensorOrderValue, paramAttr.coordinateSystem, paramAttr.representation, paramAttr.frameOrigin, paramAttr.frameVelocity);
            break;

         case FRAME_ORIGIN:
            paramAttr.frameOrigin = CDPPFrameOriginTypeEnum.valueOf(dataString);
            paramAttr.parameter.setTensorOrder(paramAttr.tensorOrderValue, paramAttr.coordinateSystem, paramAttr.representation, paramAttr.frameOrigin, paramAttr.frameVelocity);
            break;

         case FRAME_VELOCITY:
            paramAttr.frameVelocity = CDPPFrameVelocityTypeEnum.valueOf(dataString);
            paramAttr.parameter.setTensorOrder(paramAttr.tensorOrderValue, paramAttr.coordinateSystem, paramAttr.representation, paramAttr.frameOrigin, paramAttr.frameVelocity);
            break;

         case DEPEND_I:
            // Resolved by the variable name given as the attribute's text. For example, "Epoch"
            // resolves only if a variable named Epoch came earlier in the first pass or is this
            // variable.
            if (mListParameters.containsKey(dataString))
            {
               paramAttr.parameter.setDependI(mListParameters.get(dataString).parameter);
            }
            else
            {
               throw new IllegalArgumentException();
            }

            break;

         case ERROR_PLUS:
            // A single value is wrapped in a one-element array, so "1.5" becomes {1.5f}. A
            // multi-element entry like "1.0;2.0" fails to parse and is kept as a plain attribute.
            paramAttr.errorPlus = new Float(dataString);
            paramAttr.parameter.setErrorPlus(new float[] { paramAttr.errorPlus });
            break;

         case ERROR_MINUS:
            paramAttr.errorMinus = new Float(dataString);
            paramAttr.parameter.setErrorMinus(new float[] { paramAttr.errorMinus });
            break;

         case DELTA_PLUS:
            paramAttr.deltaPlus = new Float(dataString);
            paramAttr.parameter.setDeltaPlus(new float[] { paramAttr.deltaPlus });
            break;

         case DELTA_MINUS:
            paramAttr.deltaMinus = new Float(dataString);
            paramAttr.parameter.setDeltaMinus(new float[] { paramAttr.deltaMinus });
            break;

         case FIELDNAM:
            paramAttr.parameter.setGraphicFieldnam(dataString);
            break;

         case LABEL_I:
            paramAttr.parameter.setGraphicLabelI(dataString);
            break;

         case LABLXAXIS:
            paramAttr.parameter.setGraphicLablxaxis(dataString);
            break;

         case LABLYAXIS:
            paramAttr.parameter.setGraphicLablyaxis(dataString);
            break;

         case LABLZAXIS:
            paramAttr.parameter.setGraphicLablzaxis(dataString);
            break;

         case SCALEMIN:
            // Scale bounds stay as text. Only the scale type is parsed into an enum.
            paramAttr.scaleMin = dataString;
            paramAttr.parameter.setGraphicScale(paramAttr.scaleTyp, paramAttr.scaleMin, paramAttr.scaleMax);
            break;

         case SCALEMAX:
            paramAttr.scaleMax = dataString;
            paramAttr.parameter.setGraphicScale(paramAttr.scaleTyp, paramAttr.scaleMin, paramAttr.scaleMax);
            break;

         case SCALETYP:
            paramAttr.scaleTyp = CDPPScaleTypeEnum.valueOf(dataString);
            paramAttr.parameter.setGraphicScale(paramAttr.scaleTyp, paramAttr.scaleMin, paramAttr.scaleMax);
            break;

         case DISPLAY_TYPE:
            paramAttr.parameter.setGraphicDisplayType(CDPPDisplayTypeEnum.valueOf(dataString));
            break;

         // Recognised names without a case above are dropped and do not become plain attributes.
         default:
            break;
         }
      }
      catch (final IllegalArgumentException | CDPPDateException e)
      {
         // Also reached when an enum valueOf rejects the value, or when new Integer, new Double or
         // new Float gets a malformed number (NumberFormatException is an
         // IllegalArgumentException). Also reached when DEPEND_I names no known variable, or when
         // an epoch entry is no date (the ISTP fill value -1.0E31), which keeps its number. The
         // value is then kept as a plain attribute under the original-case name.
         paramAttr.parameter.createAttribute(name, (dataString != null) ? dataString : entryText(CDF_DOUBLE, data));
      }
   }

   /**
    * The text of an attribute entry. An entry of several elements comes as an array: the texts of
    * its elements are joined by ";".
    */
   private static String entryText(final long dataType, final Object data) throws CDPPException
   {
      // EPOCH16 is excluded because one EPOCH16 value is itself a double[] that fromCDF converts
      // whole. Any other array is joined element by element, each with the same type. For example,
      // an INT4 entry holding 1, 2 and 3 gives "1;2;3". Array.get boxes primitive elements,
      // matching the casts below.
      if (data.getClass().isArray() && (dataType != CDF_EPOCH16))
      {
         final StringBuilder text = new StringBuilder();
         for (int index = 0; index < Array.getLength(data); index++)
         {
            text.append((index == 0) ? "" : ";").append(entryText(dataType, Array.get(data, index)));
         }
         return text.toString();
      }
      String dataString = null;

      if ((dataType == CDF_CHAR) || (dataType == CDF_UCHAR))
      {
         dataString = (String) data;
      }
      else if ((dataType == CDF_BYTE) || (dataType == CDF_INT1) || (dataType == CDF_UINT1))
      {
         dataString = ((Byte) data).toString();
      }
      else if ((dataType == CDF_INT2) || (dataType == CDF_UINT2))
      {
         dataString = ((Short) data).toString();
      }
      else if ((dataType == CDF_INT4) || (dataType == CDF_UINT4))
      {
         dataString = ((Integer) data).toString();
      }
      else if ((dataType == CDF_FLOAT) || (dataType == CDF_REAL4))
      {
         dataString = ((Float) data).toString();
      }
      else if ((dataType == CDF_DOUBLE) || (dataType == CDF_REAL8))
      {
         dataString = ((Double) data).toString();
      }
      else if (dataType == CDF_EPOCH)
      {
         // An EPOCH value is one double converted to a date and written in ISO form. A value that
         // is not a date raises CDPPDateException.
         final CDPPStandardDate date = CDPPDateConverter.fromCDF(((Double) data).doubleValue());
         dataString = date.toIso();
      }
      else if (dataType == CDF_EPOCH16)
      {
         final CDPPStandardDate date = CDPPDateConverter.fromCDF((double[]) data);
         dataString = date.toIso();
      }
      else
      {
         // Carries the unsupported type code in the error.
         throw new CDPPConverterException("error.CDPPConverter.IncompatibleType", dataType);
      }
      return dataString;
   }

   /**
    * Maps one CDF variable to a CDPP parameter. It picks the value type from the CDF type, copies
    * the dimension sizes, then chooses the creation call from the type.
    */
   private CDPPParameter createParameter(final Variable var) throws CDPPException
   {
      int index = 0;
      final long dataType = var.getDataType();

      if (LOGGER.isDebugEnabled())
      {
         final long[] dimSizes = var.getDimSizes();
         final long[] dimVariances = var.getDimVariances();
         String type = CDFUtils.getStringDataType(var.getDataType());
         type = type + "/" + String.valueOf(var.getNumElements());
         // Debug line layout: name padded to 50 characters, then type/elements padded to 14, the
         // dimension count, the sizes in brackets, record variance and one T or F per dimension.
         PROGRESSIVE_LOGGER.debug(String.format("%-50s%-14s%d:[", var.getName(), type, var.getNumDims()));
         for (index = 0; index < var.getNumDims(); index++)
         {
            if (index > 0)
            {
               PROGRESSIVE_LOGGER.debug(",");
            }
            PROGRESSIVE_LOGGER.debug(dimSizes[index]);
         }
         PROGRESSIVE_LOGGER.debug("]\t");
         PROGRESSIVE_LOGGER.debug((var.getRecVariance() ? "T" : "F") + "/");
         for (index = 0; index < var.getNumDims(); index++)
         {
            PROGRESSIVE_LOGGER.debug(((dimVariances[index] == VARY) ? "T" : "F"));
         }
         PROGRESSIVE_LOGGER.debug("\n");
      }
      CDPPValueTypeEnum cdppType = null;
      // Determination du type des données
      if ((dataType == CDF_CHAR) || (dataType == CDF_UCHAR))
      {
         cdppType = CDPPValueTypeEnum.CHAR;
      }
      else if ((dataType == CDF_BYTE) || (dataType == CDF_INT1) || (dataType == CDF_UINT1))
      {
         cdppType = CDPPValueTypeEnum.INT_8;
      }
      else if ((dataType == CDF_INT2) || (dataType == CDF_UINT2))
      {
         cdppType = CDPPValueTypeEnum.INT_16;
      }
      else if ((dataType == CDF_INT4) || (dataType == CDF_UINT4))
      {
         cdppType = CDPPValueTypeEnum.INT_32;
      }
      else if ((dataType == CDF_FLOAT) || (dataType == CDF_REAL4))
      {
         cdppType = CDPPValueTypeEnum.FLOAT;
      }
      else if ((dataType == CDF_DOUBLE) || (dataType == CDF_REAL8))
      {
         cdppType = CDPPValueTypeEnum.DOUBLE;
      }
      else if ((dataType == CDF_EPOCH) || (dataType == CDF_EPOCH16))
      {
         // Epoch typing depends on the static encoding, so main must set it before the constructor
         // runs.
         if (mEncodingType == CDPPFileTypeEnum.BINARY)
         {
            cdppType = CDPPValueTypeEnum.JULIAN_TIME;
         }
         else
         {
            cdppType = CDPPValueTypeEnum.ISO_TIME;
         }
      }
      else
      {
         throw new CDPPConverterException("error.CDPPConverter.IncompatibleType", dataType);
      }

      // A variable with no dimension holds one element per record.
      final int[] dimSizes = (var.getNumDims() == 0) ? new int[] { 1 } : new int[(int) var.getNumDims()];
      // Sizes are narrowed from long to int. For dimensions [3,4] this gives {3,4}; with no
      // dimension the loop does nothing and {1} is kept.
      for (index = 0; index < var.getNumDims(); index++)
      {
         dimSizes[index] = (int) var.getDimSizes()[index];
      }
      final CDPPDimension dim = new CDPPDimension(dimSizes);

      if ((dataType == CDF_CHAR) || (dataType == CDF_UCHAR))
      {
         // Character parameters carry the element count, the string length, in their definition.
         return mCdpp.createParameter(var.getName(), cdppType, (int) var.getNumElements(), dim);
      }
      if (dataType == CDF_EPOCH16)
      {
         // EPOCH16 parameters are marked with PICO date precision. Plain EPOCH uses the default
         // form below.
         return mCdpp.createParameter(var.getName(), cdppType, CDPPDateTypeEnum.PICO, dim);
      }
      return mCdpp.createParameter(var.getName(), cdppType, dim);

   }

   /**
    * Builds the value of one variable in one record. A single-value variable gets its boxed value,
    * dates converted. An array variable is walked element by element, with the element type chosen
    * by the CDF type.
    */
   private CDPPParam convertData(final CDPPParamInfo paramInfo, final Variable var, Object value) throws CDPPConverterException
   {
      final CDPPParam param = new CDPPParam(paramInfo);
      // single value per record
      if ((var.getNumDims() == 0) || ((var.getNumDims() == 1) && (var.getDimSizes()[0] == 1)))
      {
         final long dataType = var.getDataType();
         if (dataType == CDF_EPOCH)
         {
            // Only epochs are converted. Other single values are added as the boxed object
            // received from the record.
            value = CDPPDateConverter.fromCDF(((Double) value).doubleValue());
         }
         else if (dataType == CDF_EPOCH16)
         {
            value = CDPPDateConverter.fromCDF((double[]) value);
         }
         param.addValue(value);
      }
      else
      {
         // Walks every element in row-major order, last index fastest, using dimSizesTemp as the
         // current index. For sizes {2,3} the order is (0,0),(0,1),(0,2),(1,0),(1,1),(1,2), which
         // gives six values.
         final int nbDims = (int) var.getNumDims();
         final int[] dimSizes = new int[nbDims];
         final int[] dimSizesTemp = new int[nbDims];
         int indDim = 0;
         for (final long dimSize : var.getDimSizes())
         {
            // Each size is recorded on the param before any value is added.
            param.addSize((int) dimSize);
            dimSizes[indDim] = (int) dimSize;
            dimSizesTemp[indDim] = 0;
            indDim++;
         }

         final long dataType = var.getDataType();
         Object valueTemp;
         do
         {
            valueTemp = value;
            for (indDim = 0; indDim < nbDims; indDim++)
            {
               // Descends one nesting level per dimension to reach a single element.
               valueTemp = Array.get(valueTemp, dimSizesTemp[indDim]);
            }
            if ((dataType == CDF_CHAR) || (dataType == CDF_UCHAR))
            {
               param.addValue((String) valueTemp);
            }
            else if ((dataType == CDF_BYTE) || (dataType == CDF_INT1) || (dataType == CDF_UINT1))
            {
               param.addValue((Byte) valueTemp);
            }
            else if ((dataType == CDF_INT2) || (dataType == CDF_UINT2))
            {
               param.addValue((Short) valueTemp);
            }
            else if ((dataType == CDF_INT4) || (dataType == CDF_UINT4))
            {
               param.addValue((Integer) valueTemp);
            }
            else if ((dataType == CDF_FLOAT) || (dataType == CDF_REAL4))
            {
               param.addValue((Float) valueTemp);
            }
            else if ((dataType == CDF_DOUBLE) || (dataType == CDF_REAL8))
            {
               param.addValue((Double) valueTemp);
            }
            else if (dataType == CDF_EPOCH)
            {
               valueTemp = CDPPDateConverter.fromCDF(((Double) valueTemp).doubleValue());
               param.addValue(valueTemp);
            }
            else if (dataType == CDF_EPOCH16)
            {
               valueTemp = CDPPDateConverter.fromCDF((double[]) valueTemp);
               param.addValue(valueTemp);
            }
            else
            {
               throw new CDPPConverterException("error.CDPPConverter.IncompatibleType", dataType);
            }

            // advance the multi-dimensional index, last dimension first
            for (; indDim > 0; indDim--)
            {
               // On entry indDim equals nbDims, so the carry starts at the last dimension.
               final int currentIndDim = indDim - 1;
               dimSizesTemp[currentIndDim]++;

               if (dimSizesTemp[currentIndDim] < dimSizes[currentIndDim])
               {
                  break;
               }
               // That index wrapped, so it resets and the carry moves one dimension left. A break
               // leaves indDim above 0 and the walk continues. A carry through every dimension
               // leaves indDim at 0 with index 0 reset, which ends the walk. For sizes {2,3},
               // after (1,2) both indices wrap and the loop stops.
               dimSizesTemp[currentIndDim] = 0;
            }
         }
         while ((indDim > 0) || (dimSizesTemp[0] != 0));
      }
      return param;
   }

   /**
    * Accumulates, for one variable, the attribute values that CDPP setters need together. Fields
    * stay null or zero until their CDF attribute is seen.
    */
   private final class ParamAttr
   {
      /**
       * The parameter created for the variable. Every setter call in createAttribute targets it.
       */
      private CDPPParameter parameter = null;
      private String parentMission = null;
      private String parentObservatory = null;
      private String parentExperiment = null;
      private String parentInstrument = null;
      private String parameterShortDescription = null;
      private CDPPParameterTypeEnum parameterType = null;
      private CDPPEntityTypeEnum entity = null;
      private CDPPPropertyTypeEnum property = null;
      private CDPPFluctuationsTypeEnum fluctuations = null;
      private CDPPCompoundTypeEnum compound = null;
      private String compoundDef = null;
      private String units = null;
      /**
       * Primitive, so it is passed as 0.0 before SI_CONVERSION appears.
       */
      private double siConversion = 0.0d;
      private CDPPTensorTypeEnum tensorOrderValue = null;
      private CDPPCoordinateSystemTypeEnum coordinateSystem = null;
      private CDPPRepresentationTypeEnum representation = null;
      private CDPPFrameOriginTypeEnum frameOrigin = null;
      private CDPPFrameVelocityTypeEnum frameVelocity = null;
      /**
       * Each bound is also sent as a one-element array whenever it is set.
       */
      private float errorPlus = 0.0f;
      private float errorMinus = 0.0f;
      private float deltaPlus = 0.0f;
      private float deltaMinus = 0.0f;
      private String scaleMin = null;
      private String scaleMax = null;
      private CDPPScaleTypeEnum scaleTyp = null;

      private ParamAttr(final CDPPParameter param)
      {
         parameter = param;
      }

   }

   /**
    * Converter version shown by the -v option.
    */
   private static final class Version
   {
      private static final int MAJOR = 1;
      private static final int MINOR = 2;
      private static final int BUILD = 0;

      /**
       * @return String
       */
      private static String getVersion()
      {
         // Joins the three numbers with dots, giving "1.2.0".
         return MAJOR + "." + MINOR + "." + BUILD; //$NON-NLS-1$
      }
   }
}
