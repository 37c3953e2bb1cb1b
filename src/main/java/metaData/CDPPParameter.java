package metaData;

import common.enums.CDPPPatterns;
import common.exceptions.CDPPException;
import common.exceptions.CDPPNotFoundException;

import dataSet.enums.CDPPDateTypeEnum;
import dataSet.enums.CDPPValueTypeEnum;

import metaData.enums.CDPPCompoundTypeEnum;
import metaData.enums.CDPPCoordinateSystemTypeEnum;
import metaData.enums.CDPPDisplayTypeEnum;
import metaData.enums.CDPPEntityTypeEnum;
import metaData.enums.CDPPFluctuationsTypeEnum;
import metaData.enums.CDPPFrameOriginTypeEnum;
import metaData.enums.CDPPFrameVelocityTypeEnum;
import metaData.enums.CDPPParameterTypeEnum;
import metaData.enums.CDPPPropertyTypeEnum;
import metaData.enums.CDPPRepresentationTypeEnum;
import metaData.enums.CDPPScaleTypeEnum;
import metaData.enums.CDPPTensorTypeEnum;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provide the tools to create/modify a parameter or a constant. This class is designed
 * to make the parameters creation easier. The modifications are made in the DOM document of the
 * meta data manager.
 * 
 * If a constant item is inserted, the value type of the parameter/constant is check before being
 * created.
 */
public class CDPPParameter
  {
    /** Meta data manager. */
    private CDPPMetaDataManager                mdm       = null;

    /** DOM document being manipulated. */
    private Document                           doc       = null;

    /** Parameter or constant node meta data */
    private Node                               nodeParam = null;

    /** Type of metadata managed (CDPPParameter instance) */
    private Boolean                            constant  = false;

    /** Identifier of the parameter/constant group */
    private String                             groupId   = null;

    /** Identifier of the parameter/constant */
    private String                             id        = null;

    /** Value type of the parameter/constant */
    private CDPPValueTypeEnum                  valueType = null;

    /**
     * Constructor.
     * 
     * @param metaDataManager
     *          CDPP meta data manager.
     * @param parameterId
     *          Parameter id.
     * @throws CDPPException
     *           Meta data document is invalid.
     * @throws CDPPException
     *           Error while trying to set the parameter group.
     */
    protected CDPPParameter(final CDPPMetaDataManager metaDataManager, final String parameterId)
        throws CDPPException
      {
        // A null group is mapped to "DEFAULT" by the three-argument constructor, as is an empty
        // one.
        this(metaDataManager, null, parameterId);
      }

    /**
     * Constructor.
     * 
     * @param metaDataManager
     *          CDPP meta data manager.
     * @param groupId
     *          Group identifier. If null, the default group "DEFAULT" is used.
     * @param parameterId
     *          Parameter id.
     * @throws CDPPException
     *           Meta data document is invalid.
     * @throws CDPPException
     *           Error while trying to set the parameter group.
     */
    protected CDPPParameter(final CDPPMetaDataManager metaDataManager, final String groupId,
        final String parameterId) throws CDPPException
      {
        // Metadata manager
        mdm = metaDataManager;
        // Initialize the parameter identifier
        this.id = parameterId;

        // Initialize the group identifier
        this.groupId = ((groupId == null) || (groupId.length() == 0)) ? "DEFAULT" : groupId;

        // Retrieve the DOM document
        doc = metaDataManager.getDocument();

        // This is a parameter
        this.constant = false;
        // Find the parameter
        try
          {
            // Try to find a parameter metadata with the same key
            this.mdm.getElement(this.doc.getDocumentElement(), "PARAMETER_ID", parameterId);
            // If the creation failed, fire an exception
            throw new CDPPException("error.CDPP.DuplicateKey", parameterId);
          }
        catch (final CDPPNotFoundException ep)
          {
            // Ids are unique across parameters and constants alike. The lookup signals absence
            // with CDPPNotFoundException, so returning normally means the id is taken, and the
            // DuplicateKey exception is thrown past these catches. Both lookups search from the
            // root element, whatever comments come before it. PARAMETER_SYNTAX is created only
            // after PARAMETER_ID, so the id stays the first child. Later setters rely on this
            // SYNTAX child existing.
            try
              {
                // Try to find a constant metadata with the same key
                this.mdm.getElement(this.doc.getDocumentElement(), "CONSTANT_ID", parameterId);
                // If the creation failed, fire an exception
                throw new CDPPException("error.CDPP.DuplicateKey", parameterId);
              }
            catch (final CDPPNotFoundException ec)
              {
                /** Parameters group node */
                final Node group = mdm.setParametersGroup(groupId);

                // Create the parameter metadata node
                Element element = doc.createElement("PARAM_METADATA");
                // Insert the parameter metadata node in the metadata document
                nodeParam = group.appendChild(element);

                // Create the parameter id node
                element = doc.createElement("PARAMETER_ID");
                // Set the parameter id
                element.setTextContent(parameterId);
                // Insert the parameter node in the parameter metadata node
                nodeParam.appendChild(element);
                // Create the <PARAMETER_SYNTAX>
                setSyntax();
              }
          }
      }

    /**
     * Constructor.
     * 
     * @param metaDataManager
     *          CDPP meta data manager.
     * @param constantId
     *          Constant id.
     * @param isConstant
     *          Useless.
     * @throws CDPPException
     *           The creation of the constant has failed.
     */
    protected CDPPParameter(final CDPPMetaDataManager metaDataManager, final String constantId,
        final Boolean isConstant) throws CDPPException
      {
        // Metadata manager
        mdm = metaDataManager;
        // Initialize the constant identifier
        id = constantId;

        // Retrieve the DOM document
        doc = metaDataManager.getDocument();
        // This is a constant
        this.constant = true;

        // Find the constant
        try
          {
            // Try to find a constant metadata with the same key
            this.mdm.getElement(this.doc.getDocumentElement(), "CONSTANT_ID", constantId);
            // If the creation failed, fire an exception
            throw new CDPPException("error.CDPP.DuplicateKey", constantId);
          }
        catch (final CDPPNotFoundException ep)
          {
            // Same uniqueness check as for parameters, in the reverse order: constant ids first,
            // then parameter ids. A match of either kind raises DuplicateKey. CONSTANT_SYNTAX is
            // created right after CONSTANT_ID, and the constant-only setters use it as their last
            // insertion point.
            try
              {
                // Try to find a parameter metadata with the same key
                this.mdm.getElement(this.doc.getDocumentElement(), "PARAMETER_ID", constantId);
                // If the creation failed, fire an exception
                throw new CDPPException("error.CDPP.DuplicateKey", constantId);
              }
            catch (final CDPPNotFoundException ec)
              {
                // Create the constant metadata node
                Element element = doc.createElement("CONSTANT_METADATA");
                // Get the list of parameter groups
                NodeList listParams = doc.getElementsByTagName("PARAMETERS_GROUP");

                // All CONSTANT_METADATA blocks are kept ahead of every PARAMETERS_GROUP in the
                // root. Each new constant goes just before the first group, and so after the
                // constants already there. With no group yet, it is appended to the root.
                if (listParams.getLength() == 0)
                  {
                    // Insert the constant metadata node in the document
                    nodeParam = doc.getDocumentElement().appendChild(element);
                  }
                else
                  {
                    // Insert the constant metadata node in the document
                    nodeParam = doc.getDocumentElement().insertBefore(element, listParams.item(0));
                  }
                // Create the constant id node
                element = doc.createElement("CONSTANT_ID");
                // Set the constant id
                element.setTextContent(constantId);
                // Insert the constant id node in the constant metadata node
                nodeParam.appendChild(element);

                // Create the <CONSTANT_SYNTAX>
                setSyntax();
              }
          }
      }

    /**
     * Return the document which contain the parameter meta data.
     * 
     * @return The DOM document which contain meta data of the parameter.
     */
    public final Document getDocument()
      {
        return doc;
      }

    /**
     * Refresh the meta data documents until the parameter.
     * 
     * @param metaDataManager
     *          Meta data manager instance initialized on the good document.
     */
    public final void setMetaDataManager(final CDPPMetaDataManager metaDataManager)
      {
        // Only the manager and document change here; nodeParam still belongs to the former
        // document. If the new document differs, nodes created from it cannot be inserted into the
        // old node (DOM raises WRONG_DOCUMENT_ERR). setNodeMetaData should then be given the
        // matching node of the new document.
        mdm = metaDataManager;
        // Every later createElement call uses this document.
        doc = mdm.getDocument();
      }

    /**
     * Get the CDPP meta data manager.
     * 
     * @return The meta data manager.
     */
    public final CDPPMetaDataManager getMetaDataManager()
      {
        return mdm;
      }

    /**
     * Set the meta data node.
     * 
     * @param nodeMetaData
     *          Meta data node.
     */
    public final void setNodeMetaData(final Node nodeMetaData)
      {
        // The node must be a PARAM_METADATA or CONSTANT_METADATA element that matches the constant
        // flag set by the constructor. Setters cast it to Element and look for SYNTAX,
        // INTERPRETATION and the other blocks under it.
        nodeParam = nodeMetaData;
      }

    /**
     * Get the meta data node.
     * 
     * @return Meta data node.
     */
    public final Node getNodeMetaData()
      {
        return nodeParam;
      }

    /**
     * Remove the modified parameter from the document.
     */
    public final void remove()
      {
        // The block is detached from its parent, but this instance keeps the node. Later setters
        // change a node that is no longer in the document. A second call finds no parent and fails
        // with a NullPointerException.
        nodeParam.getParentNode().removeChild(nodeParam);
      }

    /**
     * Check if the modified/created metadata block correspond to a constant.
     * 
     * @return <b>true</b> if it's a constant, <b>false</b> if it's a parameter.
     */
    public final Boolean isConstant()
      {
        return constant;
      }

    /**
     * Get the identifier of the parameter/constant whose metadata is manipulated.
     * 
     * @return Metadata identifier.
     */
    public final String getId()
      {
        return id;
      }

    /**
     * Get the group identifier of the modified parameter.
     * 
     * @return Metadata group identifier.
     */
    public final String getGroupId()
      {
        return groupId;
      }

    /**
     * Get the type of value of the parameter/constant whose metadata is manipulated.
     * 
     * @return Value type of the metadata parameter.
     */
    public final CDPPValueTypeEnum getValueType()
      {
        return valueType;
      }

    /**
     * Add an element to node, replacing it if the element already exists.
     * 
     * @param parent
     *          Parent node of the element.
     * @param name
     *          Element name/tag.
     * @param value
     *          Element value/text.
     * @throws CDPPException
     *           Error while trying to create the element node.
     */
    private void replaceItem(final Node parent, final String name, final String value)
        throws CDPPException
      {
        // Elements
        NodeList result = null;
        // Node
        Element newElement = null;

        // A null or empty value means remove. Otherwise the first existing element with this tag
        // is replaced in place, keeping its position, or a new one is appended at the end of the
        // parent.
        try
          {
            // Check if a value is set
            if ((value != null) && (value.length() != 0))
              {
                // Build the new element
                newElement = doc.createElement(name);
                // Append the content to the new element
                newElement.setTextContent(value);
                // The lookup signals absence with CDPPNotFoundException; only that case falls
                // through to append.
                try
                  {
                    // Search for an element with the same id
                    result = mdm.getElements((Element) parent, name);

                    // Replace the content of the former node with the new one
                    parent.replaceChild(newElement, result.item(0));
                  }
                catch (final CDPPNotFoundException e)
                  {
                    // Append the node to the parent
                    parent.appendChild(newElement);
                  }
              }
            else
              {
                // Removing an element that does not exist is not an error.
                try
                  {
                    // Search for an element with the same id
                    result = mdm.getElements((Element) parent, name);

                    // Remove the node from the parent
                    parent.removeChild(result.item(0));
                  }
                catch (final CDPPNotFoundException e)
                  {
                    // Ignoring, do nothing
                  }
              }
          }
        catch (final Exception e)
          {
            // Any other failure, including a DOMException from an invalid tag name, is reported as
            // a block creation error naming the tag.
            throw new CDPPException(e, "error.CDPP.BlocCreationError", name);
          }
      }

    /**
     * Add an element to node, replacing it if the element already exists.
     * 
     * @param parent
     *          Parent node of the element.
     * @param before
     *          Node before which the new element should be inserted.
     * @param name
     *          Element name/tag.
     * @param value
     *          Element value/text.
     */
    private void replaceItemBefore(final Node parent, final Node before, final String name,
        final String value)
      {
        // Elements
        NodeList result = null;
        // Node
        Element newElement = null;

        // Check if a value is set
        if ((value != null) && (value.length() != 0))
          {
            // Build the new element
            newElement = doc.createElement(name);
            // Append the content to the new element
            newElement.setTextContent(value);
            // Same rules as replaceItem, but a new element goes before the given node so the
            // schema order is kept. An existing element keeps its own position. Failures are not
            // wrapped here.
            try
              {
                // Search for an element with the same id
                result = mdm.getElements((Element) parent, name);

                // Replace the content of the former node with the new one
                parent.replaceChild(newElement, result.item(0));
              }
            catch (final CDPPNotFoundException e)
              {
                // A null reference node means no later sibling exists, so the element is appended.
                if (before == null)
                  {
                    // Append the node to the parent
                    parent.appendChild(newElement);
                  }
                else
                  {
                    // Insert the node to the parent
                    parent.insertBefore(newElement, before);
                  }
              }
          }
        else
          {
            // A null or empty value removes the first element with this tag, if any.
            try
              {
                // Search for an element with the same id
                result = mdm.getElements((Element) parent, name);

                // Remove the node from the parent
                parent.removeChild(result.item(0));
              }
            catch (final CDPPNotFoundException ne)
              {
                // Ignoring, do nothing
              }
          }
      }

    /**
     * Create or get the parameter syntax node.
     * 
     * @return Parameter syntax node.
     * @throws CDPPException
     *           Component not found in document.
     */
    private Node setSyntax() throws CDPPException
      {
        // SYNTAX node
        Node nodeSyntax = null;

        // Get-or-create: the first call appends the SYNTAX block, and later calls return the same
        // node. The tag depends on the constant flag set by the constructor.
        try
          {
            // Elements
            NodeList result;

            // Check the meta data type
            if (constant)
              {
                // Get the SYNTAX bloc
                result = mdm.getElements((Element) nodeParam, "CONSTANT_SYNTAX");
              }
            else
              {
                // Get the SYNTAX bloc
                result = mdm.getElements((Element) nodeParam, "PARAMETER_SYNTAX");
              }

            // Get the syntax node
            nodeSyntax = result.item(0);
          }
        catch (final CDPPNotFoundException e)
          {
            // Node which will be inserted in the document
            Element newElement;

            // Check the meta data type
            if (constant)
              {
                // Create the SYNTAX bloc
                newElement = doc.createElement("CONSTANT_SYNTAX");
              }
            else
              {
                // Create the SYNTAX bloc
                newElement = doc.createElement("PARAMETER_SYNTAX");
              }
            // Add the new node at the good place
            nodeSyntax = nodeParam.appendChild(newElement);
          }

        // Guards against a lookup that reports success but yields no node.
        if (nodeSyntax == null)
          {
            throw new CDPPException("error.CDPP.BlocCreationError", "SYNTAX");
          }

        return nodeSyntax;
      }

    /**
     * Set the type of value of the parameter.
     * 
     * @param valType
     *          Type of the parameter -- {@link CDPPValueTypeEnum} --.
     * @param precisionChar
     *          Precision associated to the type of value:
     *          <ul>
     *          <li><code>CHAR</code> : precision.</li>
     *          </ul>
     * @param precisionDate
     *          Precision associated to the type of value:
     *          <ul>
     *          <li><code>JULIAN_TIME</code> : precision.</li>
     *          </ul>
     * @throws CDPPException
     *           The value type is out of the Enum.
     */
    public final void setValueType(final CDPPValueTypeEnum valType, final int precisionChar,
        final CDPPDateTypeEnum precisionDate) throws CDPPException
      {
        // Syntax node
        Node nodeSyntax = null;
        // Value type node
        Node nodeType = null;
        // VALUE_TYPE node
        Element newElement = null;

        /** Precision */
        String precision = null;

        // Create the SYNTAX bloc
        nodeSyntax = setSyntax();

        // Create the VALUE_TYPE node
        newElement = doc.createElement("VALUE_TYPE");
        // VALUE_TYPE is always rebuilt empty, so a type set earlier (for example INTEGER) is
        // dropped before the new type child is added. Only the first existing VALUE_TYPE is
        // replaced.
        try
          {
            // Get a list of VALUE_TYPE in the current SYNTAX node
            final NodeList result = mdm.getElements((Element) nodeSyntax, "VALUE_TYPE");

            // Replace the existing VALUE_TYPE node
            nodeSyntax.replaceChild(newElement, result.item(0));

            // Node scheme representation
            nodeType = newElement;
          }
        catch (final CDPPNotFoundException ecnf)
          {
            // Insert the VALUE_TYPE node in the node SYNTAX
            nodeType = nodeSyntax.appendChild(newElement);
          }
        // Check the type of the value
        switch (valType)
          {
            // CHAR is the only type that uses precisionChar. Example: precisionChar = 12 gives
            // VALUE_TYPE/CHAR with text "12". Other types ignore it.
            case CHAR:
              // Create the CHAR node
              newElement = doc.createElement("CHAR");

              // Precision
              precision = String.valueOf(precisionChar);
              break;

            // DOUBLE and FLOAT share the REAL element and differ only in its text.
            case DOUBLE:
              // Create the REAL node
              newElement = doc.createElement("REAL");

              // Precision
              precision = "DOUBLE";
              break;

            case FLOAT:
              // Create the REAL node
              newElement = doc.createElement("REAL");

              // Precision
              precision = "FLOAT";
              break;

            // The integer types all map to INTEGER, with the bit width as text: INT_8 gives "8",
            // up to INT_64 giving "64".
            case INT_8:
              // Create the INTEGER node
              newElement = doc.createElement("INTEGER");

              // Precision
              precision = "8";
              break;

            case INT_16:
              // Create the INTEGER node
              newElement = doc.createElement("INTEGER");

              // Precision
              precision = "16";
              break;

            case INT_32:
              /** Create the INTEGER node */
              newElement = doc.createElement("INTEGER");

              // Precision
              precision = "32";
              break;

            case INT_64:
              // Create the INTEGER node
              newElement = doc.createElement("INTEGER");

              // Precision
              precision = "64";
              break;

            // ISO_TIME takes the precision given in precisionDate, MILLI when there is none.
            case ISO_TIME:
              // Create the ISO_TIME node
              newElement = doc.createElement("ISO_TIME");

              // Precision
              precision = (precisionDate == null) ? "MILLI" : precisionDate.name();
              break;

            // precisionDate must not be null here: switching on a null enum throws
            // NullPointerException. VALUE_TYPE has already been emptied or added by then.
            case JULIAN_TIME:
              // Create the JULIAN50_TIME node
              newElement = doc.createElement("JULIAN50_TIME");

              // Check the precision asked
              switch (precisionDate)
                {
                // Milliseconds precision
                  case MILLI:
                    // Precision
                    newElement.setTextContent("MILLI");
                    // Display the new element
                    nodeType.appendChild(newElement);
                    break;

                  // Microseconds precision
                  case MICRO:
                    // Precision
                    newElement.setTextContent("MICRO");
                    // Display the new element
                    nodeType.appendChild(newElement);
                    break;

                  // Nanoseconds precision
                  case NANO:
                    // Precision
                    newElement.setTextContent("NANO");
                    // Display the new element
                    nodeType.appendChild(newElement);
                    break;

                  // Picoseconds precision
                  case PICO:
                    // Precision
                    newElement.setTextContent("PICO");
                    // Display the new element
                    nodeType.appendChild(newElement);
                    break;

                  // Default precision
                  default:
                    // Precision
                    newElement.setTextContent("MILLI");
                    // Display the new element
                    nodeType.appendChild(newElement);
                    break;
                  }

              // The value type part is set
              valueType = valType;
              // JULIAN_TIME has appended its own child, so the shared append below is skipped.
              // valueType is still recorded first.
              return;

            // When this throws, VALUE_TYPE has already been emptied or added and stays without a
            // child element. valueType keeps its previous value.
            default:
              // Fire the exception
              throw new CDPPException("error.CDPP.InvalidType");
          }

        // Set the field value
        newElement.setTextContent(precision);
        // Display the new element
        nodeType.appendChild(newElement);

        // The value type part is set
        valueType = valType;
      }

    /**
     * Define the dimensions of the parameter.
     * 
     * @param dim
     *          Sizes of the dimensions (fixed or variable)
     * @throws CDPPException
     *           Error while trying to initialize the dimensions.
     */
    public final void setDimension(final CDPPDimension dim) throws CDPPException
      {
        // SYNTAX node
        Node nodeSyntax = null;
        // SIZES node
        Node nodeSizes = null;

        // Create the SIZES bloc
        if (constant)
          {
            // Invalid constant bloc
            throw new CDPPException("error.CDPP.InvalidConstantBloc", "DIMENSION");
          }
        else
          {
            // Initialize the node syntax
            nodeSyntax = setSyntax();
          }

        // Node which will be re-inserted in the document
        Element newElement = doc.createElement("SIZES");
        // SIZES is rebuilt empty on each call, so the given dimensions replace all earlier ones
        // rather than adding to them.
        try
          {
            // Get a list of SIZES in the current SYNTAX node
            final NodeList result = mdm.getElements((Element) nodeSyntax, "SIZES");

            // Replace the existing SIZES node with an empty one
            nodeSyntax.replaceChild(newElement, result.item(0));

            // Node scheme representation
            nodeSizes = newElement;
          }
        catch (final CDPPNotFoundException ecnf)
          {
            // Insert the SIZES node in the node SYNTAX
            nodeSizes = nodeSyntax.appendChild(newElement);
          }

        // List of dimensions
        final Object[] dimensions = dim.getDimensions();
        // DOM element
        Element element;
        // Name of the parent parameter
        String name;
        // Size of the fixed dimension
        int size;
        // Dimensions are written in array order. Example: {3, p} where p is a CDPPParameter with
        // id "NB" gives FIXED_DIMENSION 3, then VARIABLE_DIMENSION "NB". Any entry that is not a
        // CDPPParameter is cast to Integer, so another type throws ClassCastException.
        for (int nbDims = 0; nbDims < dimensions.length; nbDims++)
          {
            // If the dimension is a CDPPParameter object
            if (dimensions[nbDims] instanceof CDPPParameter)
              {
                // Create a VARIABLE_DIMENSION node
                element = doc.createElement("VARIABLE_DIMENSION");
                // Get the name of the parameter which defined the dimension
                name = ((CDPPParameter) dimensions[nbDims]).getId();
                // Set the value of the VARIABLE_DIMENSION node to the name of the parameter
                element.setTextContent(name);

                // Check that <code>name</code> correspond to a valid parameter/constant
                try
                  {
                    // A variable dimension must name a parameter or constant that is already in
                    // the document. If not, the call fails with SIZES already emptied and holding
                    // only the dimensions before this one.
                    mdm.getElement("PARAMETER_ID", name);
                  }
                catch (final CDPPNotFoundException ep)
                  {
                    try
                      {
                        mdm.getElement("CONSTANT_ID", name);
                      }
                    catch (final CDPPNotFoundException ec)
                      {
                        // Fire the meta data exception
                        throw new CDPPException("error.CDPPMissingMetaDataParameter", name);
                      }
                  }
              }
            else
              {
                // Create a FIXED_DIMENSION node
                element = doc.createElement("FIXED_DIMENSION");
                // Get the size of the fixed dimension
                size = (Integer) dimensions[nbDims];
                // Set the size to the FIXED_DIMENSION node
                element.setTextContent(String.valueOf(size));
              }

            // Add the dimension element in the SIZES node
            nodeSizes.appendChild(element);
          }
      }

    /**
     * Define the number of significant digits of the parameter.
     * 
     * @param significantDigits
     *          Number of significant digits.
     * @throws CDPPException
     *           Error while trying to set the number of significant digits.
     */
    public final void setSignificantDigits(final Integer significantDigits) throws CDPPException
      {
        // SYNTAX node
        Node nodeSyntax = null;

        // Create the SYNTAX bloc
        nodeSyntax = setSyntax();

        // Add the significant digits element in the metadata
        replaceItem(nodeSyntax, "SIGNIFICANT_DIGITS", String.valueOf(significantDigits));
      }

    /**
     * Define the fill value. <i>Optional for a parameter</i>
     * 
     * @param fillval
     *          Fill value associated to the current parameter.
     * @throws CDPPException
     *           Constant node managed.
     */
    public final void setFillval(final String fillval) throws CDPPException
      {
        // SYNTAX node
        Node nodeSyntax = null;

        // Create the SYNTAX bloc
        if (constant)
          {
            // Invalid constant bloc
            throw new CDPPException("error.CDPP.InvalidConstantBloc", "FILLVAL");
          }
        else
          {
            // Create the SYNTAX bloc
            nodeSyntax = setSyntax();
          }

        // Add the fill value element in the metadata
        replaceItem(nodeSyntax, "FILLVAL", fillval);
      }

    /**
     * Set the parameter units.
     * 
     * @param units
     *          Units.
     * @throws CDPPException
     *           If it's a constant meta data block and an interpretation block already exists.
     */
    public final void setUnits(String units) throws CDPPException
      {
        // INTERPRETATION bloc
        Node node = null;

        // Create an interpretation bloc if is doesn't exist
        if (constant)
          {
            // If it's a constant metadata bloc, write the units in the syntax bloc
            node = setSyntax();
          }
        else
          {
            // Parameter units live in PARAMETER_INTERPRETATION. For a constant they go in
            // CONSTANT_SYNTAX instead, since constants have no interpretation block.
            node = setInterpretation();
          }

        // UNITS is never removed through this method: null or empty becomes the text "Unitless".
        if ((units == null) || (units.length() == 0))
          {
            units = "Unitless";
          }

        // Add the units element in the metadata
        replaceItem(node, "UNITS", units);
      }

    /**
     * Set the conversion to IS units (1 unit in initial value = x SI unit).
     * 
     * @param siConversion
     *          Conversion parameter.
     * @throws CDPPException
     *           If it's a constant meta data block and an interpretation block already exists.
     */
    public final void setSiConversion(final double siConversion) throws CDPPException
      {
        // INTERPRETATION bloc
        Node node = null;

        // Create an interpretation bloc if is doesn't exist
        if (constant)
          {
            // If it's a constant metadata bloc, write the conversion to SI in the syntax bloc
            node = setSyntax();
          }
        else
          {
            // A double always yields text, so SI_CONVERSION is written and never removed here.
            // Example: 1 km expressed as 1000 SI units gives "1000.0". Constants keep it in
            // CONSTANT_SYNTAX.
            node = setInterpretation();
          }

        // Add the conversion factor to SI units element in the metadata
        replaceItem(node, "SI_CONVERSION", String.valueOf(siConversion));
      }

    /**
     * Set the parent filiation block of the parameter/constant.
     * 
     * @param parentMission
     *          Parent mission.
     * @param parentObservatory
     *          Parent observatory.
     * @param parentExperiment
     *          Parent experiment.
     * @param parentInstrument
     *          Parent instrument.
     * @throws CDPPException
     *           Error while trying to get the constant filiation bloc.
     */
    public final void setFiliation(final String parentMission, final String parentObservatory,
        final String parentExperiment, final String parentInstrument) throws CDPPException
      {
        // Filiation bloc
        Node nodeFiliation = null;
        // Each of the four parent fields is replaced or added. A null or empty value removes that
        // field.
        try
          {
            // Elements
            NodeList result;

            // Get the FILIATION bloc
            if (constant)
              {
                // Get the FILIATION bloc
                result = mdm.getElements((Element) nodeParam, "CONSTANT_FILIATION");
              }
            else
              {
                result = mdm.getElements((Element) nodeParam, "PARAMETER_FILIATION");
              }

            // Get the FILIATION node
            nodeFiliation = result.item(0);
          }
        catch (final CDPPNotFoundException e)
          {
            // CONSTANT_FILIATION goes before the first CONSTANT_ITEM, else before
            // IMPORTED_METADATA, else at the end. This keeps it after CONSTANT_SYNTAX and ahead of
            // the items.
            if (constant)
              {
                // Constant bloc node
                Element newElement = doc.createElement("CONSTANT_FILIATION");
                // Node before which the new node must be inserted
                Node nodeBefore = null;

                try
                  {
                    // Get the first constant bloc
                    nodeBefore = mdm.getFirstElement((Element) nodeParam, "CONSTANT_ITEM");
                  }
                catch (final CDPPNotFoundException ce)
                  {
                    try
                      {
                        // Get the first imported_metadata bloc
                        nodeBefore = mdm.getFirstElement((Element) nodeParam, "IMPORTED_METADATA");
                      }
                    catch (final CDPPNotFoundException ei)
                      {
                        // No bloc found: the filiation bloc is appended at the end
                      }
                  }

                // Create the CONSTANT_FILIATION bloc
                nodeFiliation = nodeParam.insertBefore(newElement, nodeBefore);
              }
            else
              {
                // Create the PARAMETER_FILIATION bloc
                Element newElement = doc.createElement("PARAMETER_FILIATION");
                // For a parameter the filiation block is simply appended; it is created only once,
                // and later calls reuse it.
                nodeFiliation = nodeParam.appendChild(newElement);
              }
          }

        // Add the parent mission element
        replaceItem(nodeFiliation, "PARENT_MISSION", parentMission);
        // Add the parent observatory element
        replaceItem(nodeFiliation, "PARENT_OBSERVATORY", parentObservatory);
        // Add the parent experiment element
        replaceItem(nodeFiliation, "PARENT_EXPERIMENT", parentExperiment);
        // Add the parent instrument element
        replaceItem(nodeFiliation, "PARENT_INSTRUMENT", parentInstrument);
      }

    /**
     * Get the parameter interpretation node.
     * 
     * @return Interpretation bloc.
     * @throws CDPPException
     *           Component not found in document.
     */
    private Node setInterpretation() throws CDPPException
      {
        // INTERPRETATION node
        Node nodeInterpretation = null;

        // Create the INTERPRETATION bloc
        if (constant)
          {
            // Invalid constant bloc
            throw new CDPPException("error.CDPP.InvalidConstantBloc", "INTERPRETATION");
          }
        else
          {
            // Get-or-create for PARAMETER_INTERPRETATION, appended at the end of the metadata
            // block on first use. Constants are rejected before this.
            try
              {
                // Get the parameter interpretation bloc
                final NodeList result = mdm.getElements((Element) nodeParam,
                    "PARAMETER_INTERPRETATION");

                // Get the interpretation node
                nodeInterpretation = result.item(0);
              }
            catch (final CDPPNotFoundException e)
              {
                // Create the INTERPRETATION bloc
                Element newElement = doc.createElement("PARAMETER_INTERPRETATION");
                nodeInterpretation = nodeParam.appendChild(newElement);
              }
          }

        if (nodeInterpretation == null)
          {
            throw new CDPPException("error.CDPP.BlocCreationError", "INTERPRETATION");
          }

        return nodeInterpretation;
      }

    /**
     * Define the parameters of the interpretation block of the metadata of a parameter.
     * 
     * @param units
     *          Units.
     * @param siConversion
     *          Conversion factor to SI units (1 units in initial value = x SI units).
     * @throws CDPPException
     *           Error while trying to set the interpretation block.
     */
    public final void setInterpretation(final String units, final double siConversion)
        throws CDPPException
      {
        // Units
        setUnits(units);
        // SI conversion
        setSiConversion(siConversion);
      }

    /**
     * Define the tensor order block of the interpretation block.
     * 
     * @param tensorOrderValue
     *          Tensor order value.
     * @param coordinateSystem
     *          coordinate system.
     * @param representation
     *          Representation.
     * @throws CDPPException
     *           Error while trying to set the tensor order block.
     */
    public final void setTensorOrder(final CDPPTensorTypeEnum tensorOrderValue,
        final CDPPCoordinateSystemTypeEnum coordinateSystem,
        final CDPPRepresentationTypeEnum representation) throws CDPPException
      {
        // Passing null for frame origin and frame velocity removes any FRAME_ORIGIN and
        // FRAME_VELOCITY written by an earlier call.
        setTensorOrder(tensorOrderValue, coordinateSystem, representation, null, null);
      }

    /**
     * Define the tensor order block of the interpretation block.
     * 
     * @param tensorOrderValue
     *          Tensor order value.
     * @param coordinateSystem
     *          coordinate system.
     * @param representation
     *          Representation.
     * @param frameOrigin
     *          Frame origin.
     * @param frameVelocity
     *          Frame velocity.
     * @throws CDPPException
     *           Error while trying to set the tensor order block.
     */
    public final void setTensorOrder(final CDPPTensorTypeEnum tensorOrderValue,
        final CDPPCoordinateSystemTypeEnum coordinateSystem,
        final CDPPRepresentationTypeEnum representation, final CDPPFrameOriginTypeEnum frameOrigin,
        final CDPPFrameVelocityTypeEnum frameVelocity) throws CDPPException
      {
        // INTERPRETATION bloc
        Node paramInterpretation = null;
        // TENSOR_ORDER bloc
        Node paramTensorOrder = null;

        // Create an interpretation bloc if is doesn't exist
        paramInterpretation = setInterpretation();

        // The five fields below are written from the enum text, upper-cased except the tensor
        // order value. A null argument removes that field.
        try
          {
            // Get the tensor order bloc
            final NodeList result = mdm.getElements((Element) nodeParam, "TENSOR_ORDER");

            // Get the tensor order node
            paramTensorOrder = result.item(0);
          }
        catch (final CDPPNotFoundException e)
          {
            // Element which will be inserted in the document
            Element newElement = doc.createElement("TENSOR_ORDER");
            // Add the new node at the good place
            paramTensorOrder = paramInterpretation.appendChild(newElement);
          }

        // Add the tensor order value element
        replaceItem(paramTensorOrder, "TENSOR_ORDER_VALUE",
            (tensorOrderValue != null) ? tensorOrderValue.toString() : null);
        // Add the coordinate system element
        replaceItem(paramTensorOrder, "COORDINATE_SYSTEM",
            (coordinateSystem != null) ? coordinateSystem.toString().toUpperCase() : null);
        // Add the representation element
        replaceItem(paramTensorOrder, "REPRESENTATION",
            (representation != null) ? representation.toString().toUpperCase() : null);
        // Add the frame origin element
        replaceItem(paramTensorOrder, "FRAME_ORIGIN",
            (frameOrigin != null) ? frameOrigin.toString().toUpperCase() : null);
        // Add the frame velocity element
        replaceItem(paramTensorOrder, "FRAME_VELOCITY",
            (frameVelocity != null) ? frameVelocity.toString().toUpperCase() : null);
      }

    /**
     * Set the dependent parameter.
     * 
     * @param parameterId
     *          Dependent parameter id.
     * @throws CDPPException
     *           Error while trying to set the dependent parameter.
     */
    public final void setDependI(final String parameterId) throws CDPPException
      {
        // INTERPRETATION bloc
        Node paramInterpretation = null;
        // Elements
        NodeList result = null;
        // DEPEND_I bloc
        Element newElement = null;

        // Create a interpretation bloc if it don't exist
        paramInterpretation = setInterpretation();

        // Each call adds a new DEPEND_I, so several may exist. A null id adds nothing and removes
        // nothing. DEPEND_I goes before the first existing ERROR_PLUS, ERROR_MINUS, DELTA_PLUS or
        // DELTA_MINUS, so those stay after all DEPEND_I entries.
        try
          {
            // Get the "error plus" block
            result = mdm.getElements((Element) paramInterpretation, "ERROR_PLUS");
          }
        catch (final CDPPNotFoundException e1)
          {
            try
              {
                // Get the "error minus" block
                result = mdm.getElements((Element) paramInterpretation, "ERROR_MINUS");
              }
            catch (final CDPPNotFoundException e2)
              {
                try
                  {
                    // Get the "delta plus" block
                    result = mdm.getElements((Element) paramInterpretation, "DELTA_PLUS");
                  }
                catch (final CDPPNotFoundException e3)
                  {
                    try
                      {
                        // Get the "delta minus" block
                        result = mdm.getElements((Element) paramInterpretation, "DELTA_MINUS");
                      }
                    catch (final CDPPNotFoundException e4)
                      {
                        // Set the dependent parameters after bloc
                        if (parameterId != null)
                          {
                            // Create the DEPEND_I bloc
                            newElement = doc.createElement("DEPEND_I");
                            // Set the dependent parameter id
                            newElement.setTextContent(parameterId);
                            // Insert the element in the document
                            paramInterpretation.appendChild(newElement);
                          }
                        // No error or delta element exists; DEPEND_I has already been appended at
                        // the end, so the insert-before step below is skipped.
                        return;
                      }
                  }
              }
          }

        // Set the dependent parameters in the interpretation block
        if (parameterId != null)
          {
            // Create the DEPEND_I bloc
            newElement = doc.createElement("DEPEND_I");
            // Set the dependent parameter id
            newElement.setTextContent(parameterId);
            // Insert the element in the document
            paramInterpretation.insertBefore(newElement, result.item(0));
          }
      }

    /**
     * Set the dependent parameters.
     * 
     * @param parameter
     *          Dependent parameter.
     * @throws CDPPException
     *           Error while trying to set the dependent parameter.
     */
    public final void setDependI(final CDPPParameter parameter) throws CDPPException
      {
        // Set the dependent parameter
        if (parameter != null)
          {
            // A null parameter is ignored rather than removing existing DEPEND_I entries.
            setDependI(parameter.getId());
          }
      }

    /**
     * Set the dependent parameters.
     * 
     * @param parameters
     *          Array of dependent parameters.
     * @throws CDPPException
     *           Error while trying to set dependent parameters.
     */
    public final void setDependI(final CDPPParameter[] parameters) throws CDPPException
      {
        // Set the dependent parameters
        for (int nbParams = 0; nbParams < parameters.length; nbParams++)
          {
            // The array and every entry must be non-null; getId is called on each entry. Ids are
            // added in array order, each through the single-id overload.
            setDependI(parameters[nbParams].getId());
          }
      }

    /**
     * Set the error plus interpretation bloc, before the error minus, delta plus or delta minus
     * bloc.
     * 
     * @param listValues
     *          List of floating values of error.
     * @throws CDPPException
     *           Error while trying to get the interpretation bloc.
     */
    private void setErrorPlusCtrl(final String listValues) throws CDPPException
      {
        // Interpretation bloc
        Node paramInterpretation = null;
        // Elements
        NodeList result = null;
        // Node before which put the description bloc
        Node before = null;

        // Create an interpretation bloc if is doesn't exist
        paramInterpretation = setInterpretation();

        // Find the bloc before which the error plus bloc is inserted
        try
          {
            // Get the "error minus" block
            result = mdm.getElements((Element) paramInterpretation, "ERROR_MINUS");

            // Insert block before this one
            before = result.item(0);
          }
        catch (final CDPPNotFoundException e1)
          {
            // Children of PARAMETER_INTERPRETATION are kept in this order: DEPEND_I, ERROR_PLUS,
            // ERROR_MINUS, DELTA_PLUS, DELTA_MINUS. ERROR_PLUS therefore goes before the first of
            // the three later ones that exists.
            try
              {
                // Get the "delta plus" block
                result = mdm.getElements((Element) paramInterpretation, "DELTA_PLUS");

                // Insert block before this one
                before = result.item(0);
              }
            catch (final CDPPNotFoundException e2)
              {
                try
                  {
                    // Get the "delta minus" block
                    result = mdm.getElements((Element) paramInterpretation, "DELTA_MINUS");

                    // Insert block before this one
                    before = result.item(0);
                  }
                catch (final CDPPNotFoundException e3)
                  {
                    // None of the later error or delta elements exist, so ERROR_PLUS is appended.
                    before = null;
                  }
              }
          }
        // Add the error plus bloc (or the description itself)
        replaceItemBefore(paramInterpretation, before, "ERROR_PLUS", String.valueOf(listValues));
      }

    /**
     * Set the error corresponding to the parameter as a number.
     * 
     * @param listValues
     *          Error of the parameter as a single value or a list of floating values separated by
     *          ;.
     * @throws CDPPException
     *           Error while trying to set the error plus interpretation bloc.
     */
    public final void setErrorPlus(final String listValues) throws CDPPException
      {
        setErrorPlus(listValues, null);
      }

    /**
     * Set the error corresponding to the parameter as a number.
     * 
     * @param listValues
     *          Error of the parameter as a single value or a list of floating values separated by
     *          the separator.
     * @param separator
     *          Separator used between values. Optional.
     * @throws CDPPException
     *           Error while trying to set the error plus interpretation bloc.
     */
    public final void setErrorPlus(final String listValues, final String separator)
        throws CDPPException
      {
        // List of error values
        float[] floatValues = null;

        // Empty set: remove the bloc
        if ((listValues == null) || (listValues.length() == 0))
          {
            // A null or empty string removes ERROR_PLUS. The float[] overload turns null into an
            // empty string, and the replace helper treats an empty string as removal.
            setErrorPlus((float[]) null);
            return;
          }

        try
          {
            // Get the list of values
            String[] elements = null;

            // Get the separator
            if (separator != null)
              {
                // The separator goes to String.split, so it is read as a regular expression. With
                // "." every character is a split point and the result is an empty array; that
                // empty array then leads to ERROR_PLUS being removed instead of set.
                elements = listValues.split(separator);
              }
            else
              {
                elements = CDPPPatterns.SEPARATOR.split(listValues);
              }

            // If we have one field only, it's maybe the id of a parameter defining the error plus
            if ((elements.length != 1) || (CDPPPatterns.FLOAT.matches(elements[0])))
              {
                // Allocate the floating array
                floatValues = new float[elements.length];
                // Reached for two or more fields, or for one field matching FLOAT. Each field is
                // parsed to a float and written back in float form: "5;1e-3" becomes 5.0f and
                // 0.001f and is stored as "5.0;0.001". A non-numeric field among several throws
                // NumberFormatException here.
                for (int indElt = 0; indElt < elements.length; indElt++)
                  {
                    // Convert the String into a float
                    floatValues[indElt] = Float.valueOf(elements[indElt]).floatValue();
                  }
                // Set the values
                setErrorPlus(floatValues);
              }
            else
              {
                // A single field that does not match FLOAT is taken as the id of the parameter
                // that holds the error values. A reference to this parameter's own id, in any
                // letter case, is rejected.
                if (elements[0].equalsIgnoreCase(this.getId()))
                  {
                    throw new CDPPException("error.CDPP.HimselfRef", this.getId());
                  }

                setErrorPlusCtrl(elements[0]);
              }
          }
        catch (final Exception e)
          {
            // Every failure above is reported as an invalid FLOAT values error carrying the raw
            // input. This includes the self-reference exception, which this catch wraps too.
            throw new CDPPException(e, "error.CDPPInvalidValues", CDPPValueTypeEnum.FLOAT
                .toString(), listValues);
          }
      }

    /**
     * Set the error bloc.
     * 
     * @param listValues
     *          List of floating values of error.
     * @throws CDPPException
     *           Error while trying to set the error plus interpretation bloc.
     */
    public final void setErrorPlus(final float[] listValues) throws CDPPException
      {
        // Buffer used to create dep field
        StringBuffer result = new StringBuffer(500);

        // Concatenate values with a ';' as separator for each value
        if ((listValues != null) && (listValues.length != 0))
          {
            result.append(String.valueOf(listValues[0]));
            for (int indError = 1; indError < listValues.length; indError++)
              {
                result.append(";").append(String.valueOf(listValues[indError]));
              }

          }

        // An empty buffer (null or empty array) removes ERROR_PLUS. Example: {0.5f, 1.0f} is
        // written as "0.5;1.0".
        setErrorPlusCtrl(result.toString());
      }

    /**
     * Set the error minus interpretation bloc, before the delta plus or delta minus bloc.
     * 
     * @param listValues
     *          List of floating values of error.
     * @throws CDPPException
     *           Error while trying to get the interpretation bloc.
     */
    private void setErrorMinusCtrl(final String listValues) throws CDPPException
      {
        // Interpretation bloc
        Node paramInterpretation = null;
        // Elements
        NodeList result = null;
        // Node before which put the description bloc
        Node before = null;

        // Create an interpretation bloc if is doesn't exist
        paramInterpretation = setInterpretation();

        // Find the bloc before which the error minus bloc is inserted
        try
          {
            // Get the "delta plus" block
            result = mdm.getElements((Element) paramInterpretation, "DELTA_PLUS");

            // Insert block before this one
            before = result.item(0);
          }
        catch (final CDPPNotFoundException e2)
          {
            // ERROR_MINUS goes before DELTA_PLUS, else before DELTA_MINUS, else at the end of the
            // interpretation block.
            try
              {
                // Get the "delta minus" block
                result = mdm.getElements((Element) paramInterpretation, "DELTA_MINUS");

                // Insert block before this one
                before = result.item(0);
              }
            catch (final CDPPNotFoundException e3)
              {
                before = null;
              }
          }
        // Add the error minus bloc (or the description itself)
        replaceItemBefore(paramInterpretation, before, "ERROR_MINUS", String.valueOf(listValues));
      }

    /**
     * Set the error minus corresponding to the parameter as a number.
     * 
     * @param listValues
     *          Error of the parameter as a single value or a list of floating values separated by
     *          ;.
     * @throws CDPPException
     *           Error while trying to set the error minus interpretation bloc.
     */
    public final void setErrorMinus(final String listValues) throws CDPPException
      {
        setErrorMinus(listValues, null);
      }

    /**
     * Set the error minus corresponding to the parameter as a number.
     * 
     * @param listValues
     *          Error of the parameter as a single value or a list of floating values separated by
     *          the separator.
     * @param separator
     *          Separator used between values. Optional.
     * @throws CDPPException
     *           Error while trying to set the error minus interpretation bloc.
     */
    public final void setErrorMinus(final String listValues, final String separator)
        throws CDPPException
      {
        // List of error values
        float[] floatValues = null;

        // Empty set: remove the bloc
        if ((listValues == null) || (listValues.length() == 0))
          {
            // A null or empty string removes ERROR_MINUS through the empty-string path of the
            // float[] overload.
            setErrorMinus((float[]) null);
            return;
          }

        try
          {
            // Get the list of values
            String[] elements = null;

            // Get the separator
            if (separator != null)
              {
                // The separator is a regular expression, as for setErrorPlus.
                elements = listValues.split(separator);
              }
            else
              {
                elements = CDPPPatterns.SEPARATOR.split(listValues);
              }

            // If we have one field only and it's not a floating point value. It's maybe the id of a
            // parameter defining the error minus
            if ((elements.length != 1) || (CDPPPatterns.FLOAT.matches(elements[0])))
              {
                // Allocate the floating array
                floatValues = new float[elements.length];
                // Reached for several fields or one FLOAT field. Values are rewritten in float
                // form, e.g. "2" is stored as "2.0".
                for (int indElt = 0; indElt < elements.length; indElt++)
                  {
                    // Convert the String into a float
                    floatValues[indElt] = Float.valueOf(elements[indElt]).floatValue();
                  }
                // Set the values
                setErrorMinus(floatValues);
              }
            else
              {
                // A single non-numeric field names the parameter holding the values. This
                // parameter's own id is rejected, in any letter case.
                if (elements[0].equalsIgnoreCase(this.getId()))
                  {
                    throw new CDPPException("error.CDPP.HimselfRef", this.getId());
                  }

                setErrorMinusCtrl(elements[0]);
              }
          }
        catch (final Exception e)
          {
            // All failures, including the self reference, are reported as invalid FLOAT values
            // carrying the raw input.
            throw new CDPPException(e, "error.CDPPInvalidValues", CDPPValueTypeEnum.FLOAT
                .toString(), listValues);
          }
      }

    /**
     * Set the error minus bloc.
     * 
     * @param listValues
     *          List of floating values of error.
     * @throws CDPPException
     *           Error while trying to set the error minus interpretation bloc.
     */
    public final void setErrorMinus(final float[] listValues) throws CDPPException
      {
        // Buffer used to create dep field
        StringBuffer result = new StringBuffer(500);

        // Concatenate values with a ';' as separator for each value
        if ((listValues != null) && (listValues.length != 0))
          {
            result.append(String.valueOf(listValues[0]));
            for (int indError = 1; indError < listValues.length; indError++)
              {
                result.append(";").append(String.valueOf(listValues[indError]));
              }

          }

        // An empty buffer removes ERROR_MINUS; {1.0f} gives "1.0".
        setErrorMinusCtrl(result.toString());
      }

    /**
     * Set the deltau plus interpretation bloc, before the delta minus bloc.
     * 
     * @param listValues
     *          List of floating values of deltau.
     * @throws CDPPException
     *           Error while trying to get the interpretation bloc.
     */
    private void setDeltaPlusCtrl(final String listValues) throws CDPPException
      {
        // Interpretation bloc
        Node paramInterpretation = null;
        // Elements
        NodeList result = null;
        // Node before which put the description bloc
        Node before = null;

        // Create an interpretation bloc if is doesn't exist
        paramInterpretation = setInterpretation();

        // Find the bloc before which the delta plus bloc is inserted
        try
          {
            // Get the "delta minus" block
            result = mdm.getElements((Element) paramInterpretation, "DELTA_MINUS");

            // Insert block before this one
            before = result.item(0);
          }
        catch (final CDPPNotFoundException e3)
          {
            // Nothing follows DELTA_PLUS except DELTA_MINUS, so without it DELTA_PLUS is appended.
            before = null;
          }
        // Add the delta plus bloc (or the description itself)
        replaceItemBefore(paramInterpretation, before, "DELTA_PLUS", String.valueOf(listValues));
      }

    /**
     * Set the deltau plus bloc corresponding to the parameter as a number.
     * 
     * @param listValues
     *          Deltau of the parameter as a single value or a list of floating values separated by
     *          ;.
     * @throws CDPPException
     *           Error while trying to set the delta plus interpretation bloc.
     */
    public final void setDeltaPlus(final String listValues) throws CDPPException
      {
        setDeltaPlus(listValues, null);
      }

    /**
     * Set the deltau plus bloc corresponding to the parameter as a number.
     * 
     * @param listValues
     *          Deltau of the parameter as a single value or a list of floating values separated by
     *          the separator.
     * @param separator
     *          Separator used between values. Optional.
     * @throws CDPPException
     *           Error while trying to set the delta plus interpretation bloc.
     */
    public final void setDeltaPlus(final String listValues, final String separator)
        throws CDPPException
      {
        // List of error values
        float[] floatValues = null;

        // Empty set: remove the bloc
        if ((listValues == null) || (listValues.length() == 0))
          {
            // A null or empty string removes DELTA_PLUS.
            setDeltaPlus((float[]) null);
            return;
          }

        try
          {
            // Get the list of values
            String[] elements = null;

            // Get the separator
            if (separator != null)
              {
                // The separator is a regular expression, as for setErrorPlus.
                elements = listValues.split(separator);
              }
            else
              {
                elements = CDPPPatterns.SEPARATOR.split(listValues);
              }

            // If we have one field only and it's not a floating point value. It's maybe the id of a
            // parameter defining the delta plus
            if ((elements.length != 1) || (CDPPPatterns.FLOAT.matches(elements[0])))
              {
                // Allocate the floating array
                floatValues = new float[elements.length];
                for (int indElt = 0; indElt < elements.length; indElt++)
                  {
                    // Convert the String into a float
                    floatValues[indElt] = Float.valueOf(elements[indElt]).floatValue();
                  }
                // Set the values
                setDeltaPlus(floatValues);
              }
            else
              {
                // A single non-numeric field names the parameter holding the values. This
                // parameter's own id is rejected, in any letter case.
                if (elements[0].equalsIgnoreCase(this.getId()))
                  {
                    throw new CDPPException("error.CDPP.HimselfRef", this.getId());
                  }

                setDeltaPlusCtrl(elements[0]);
              }
          }
        catch (final Exception e)
          {
            // All failures are reported as invalid FLOAT values carrying the raw input.
            throw new CDPPException(e, "error.CDPPInvalidValues", CDPPValueTypeEnum.FLOAT
                .toString(), listValues);
          }
      }

    /**
     * Set the deltau plus bloc.
     * 
     * @param listValues
     *          List of floating values of deltau.
     * @throws CDPPException
     *           Error while trying to set the delta plus interpretation bloc.
     */
    public final void setDeltaPlus(final float[] listValues) throws CDPPException
      {
        // Buffer used to create dep field
        StringBuffer result = new StringBuffer(500);

        // Concatenate values with a ';' as separator for each value
        if ((listValues != null) && (listValues.length != 0))
          {
            result.append(String.valueOf(listValues[0]));
            for (int indDelta = 1; indDelta < listValues.length; indDelta++)
              {
                result.append(";").append(String.valueOf(listValues[indDelta]));
              }

          }

        // An empty buffer removes DELTA_PLUS; {0.5f, 0.25f} gives "0.5;0.25".
        setDeltaPlusCtrl(result.toString());
      }

    /**
     * Set the deltau minus interpretation bloc.
     * 
     * @param listValues
     *          List of floating values of deltau.
     * @throws CDPPException
     *           Error while trying to set the delta minus interpretation bloc.
     */
    private void setDeltaMinusCtrl(final String listValues) throws CDPPException
      {
        // Interpretation bloc
        Node paramInterpretation = null;

        // Create an interpretation bloc if is doesn't exist
        paramInterpretation = setInterpretation();

        // Add the deltau minus bloc
        replaceItem(paramInterpretation, "DELTA_MINUS", listValues);
      }

    /**
     * Set the deltau minus bloc corresponding to the parameter as a number.
     * 
     * @param listValues
     *          Deltau of the parameter as a single value or a list of floating values separated by
     *          ;.
     * @throws CDPPException
     *           Error while trying to set the delta minus interpretation bloc.
     */
    public final void setDeltaMinus(final String listValues) throws CDPPException
      {
        setDeltaMinus(listValues, null);
      }

    /**
     * Set the deltau minus bloc corresponding to the parameter as a number.
     * 
     * @param listValues
     *          Deltau of the parameter as a single value or a list of floating values separated by
     *          the separator.
     * @param separator
     *          Separator used between values. Optional.
     * @throws CDPPException
     *           Error while trying to set the delta minus interpretation bloc.
     */
    public final void setDeltaMinus(final String listValues, final String separator)
        throws CDPPException
      {
        // List of error values
        float[] floatValues = null;

        // Empty set: remove the bloc
        if ((listValues == null) || (listValues.length() == 0))
          {
            // A null or empty string removes DELTA_MINUS.
            setDeltaMinus((float[]) null);
            return;
          }

        try
          {
            // Get the list of values
            String[] elements = null;

            // Get the separator
            if (separator != null)
              {
                // The separator is a regular expression, as for setErrorPlus.
                elements = listValues.split(separator);
              }
            else
              {
                elements = CDPPPatterns.SEPARATOR.split(listValues);
              }

            // If we have one field only and it's not a floating point value. It's maybe the id of a
            // parameter defining the delta minus
            if ((elements.length != 1) || (CDPPPatterns.FLOAT.matches(elements[0])))
              {
                // Allocate the floating array
                floatValues = new float[elements.length];
                for (int indElt = 0; indElt < elements.length; indElt++)
                  {
                    // Convert the String into a float
                    floatValues[indElt] = Float.valueOf(elements[indElt]).floatValue();
                  }
                // Set the values
                setDeltaMinus(floatValues);
              }
            else
              {
                // A single non-numeric field names the parameter holding the values. This
                // parameter's own id is rejected, in any letter case.
                if (elements[0].equalsIgnoreCase(this.getId()))
                  {
                    throw new CDPPException("error.CDPP.HimselfRef", this.getId());
                  }

                setDeltaMinusCtrl(elements[0]);
              }
          }
        catch (final Exception e)
          {
            // All failures are reported as invalid FLOAT values carrying the raw input.
            throw new CDPPException(e, "error.CDPPInvalidValues", CDPPValueTypeEnum.FLOAT
                .toString(), listValues);
          }
      }

    /**
     * Set the deltau minus bloc.
     * 
     * @param listValues
     *          List of floating values of deltau.
     * @throws CDPPException
     *           Error while trying to set the delta minus interpretation bloc.
     */
    public final void setDeltaMinus(final float[] listValues) throws CDPPException
      {
        // Buffer used to create dep field
        StringBuffer result = new StringBuffer(500);

        // Concatenate values with a ';' as separator for each value
        if ((listValues != null) && (listValues.length != 0))
          {
            result.append(String.valueOf(listValues[0]));
            for (int indDelta = 1; indDelta < listValues.length; indDelta++)
              {
                result.append(";").append(String.valueOf(listValues[indDelta]));
              }

          }

        // DELTA_MINUS is the last interpretation child, so the plain replace helper, which
        // appends, keeps the order. An empty buffer removes it.
        setDeltaMinusCtrl(result.toString());
      }

    /**
     * Create or get the parameter characterisation node.
     * 
     * @return Parameter characterisation node.
     * @throws CDPPException
     *           Create or get the parameter characterisation node.
     */
    private Node setCharacterisation() throws CDPPException
      {
        // CHARACTERISATION node
        Node nodeCharacterisation = null;

        // Create the CHARACTERISATION bloc
        if (constant)
          {
            // Invalid constant bloc
            throw new CDPPException("error.CDPP.InvalidConstantBloc", "CHARACTERISATION");
          }
        else
          {
            // Get-or-create for PARAMETER_CHARACTERISATION. Constants are rejected before this, so
            // constant caveats and descriptions never land here.
            try
              {
                // Get the parameter characterisation bloc
                final NodeList result = mdm.getElements((Element) nodeParam,
                    "PARAMETER_CHARACTERISATION");

                // Get the characterisation node
                nodeCharacterisation = result.item(0);
              }
            catch (final CDPPNotFoundException e)
              {
                // Create the CHARACTERISATION bloc
                Element newElement = doc.createElement("PARAMETER_CHARACTERISATION");
                nodeCharacterisation = nodeParam.appendChild(newElement);
              }
          }

        if (nodeCharacterisation == null)
          {
            throw new CDPPException("error.CDPP.BlocCreationError", "CHARACTERISATION");
          }

        return nodeCharacterisation;
      }

    /**
     * Add the parameter characterisation part to the metadata file.
     * 
     * @param shortDescription
     *          Short description of the parameter.
     * @param type
     *          Type of the parameter.
     * @throws CDPPException
     *           Error which append in character part of the parameter.
     */
    public final void setCharacterisation(final String shortDescription,
        final CDPPParameterTypeEnum type) throws CDPPException
      {
        // CHARACTERISATION bloc
        Node parameterCharacterisation = null;
        // Create a characterisation bloc if it don't exist
        parameterCharacterisation = setCharacterisation();

        // Add the short description element
        replaceItem(parameterCharacterisation, "PARAMETER_SHORT_DESCRIPTION", shortDescription);
        // Add the type element
        replaceItem(parameterCharacterisation, "PARAMETER_TYPE", (type != null) ? type.toString()
            .toUpperCase() : null);
      }

    /**
     * Add the physical parameter to the char_desc block of the parameter. Contain only the fields
     * entity and property.
     * 
     * @param entity
     *          Entity represented by the parameter.
     * @param property
     *          Property represented by the parameter.
     * @throws CDPPException
     *           Error which append in character part of the parameter.
     */
    public final void setPhysical(final CDPPEntityTypeEnum entity, final CDPPPropertyTypeEnum property)
        throws CDPPException
      {
        // A null fluctuations argument removes any FLUCTUATIONS set earlier.
        setPhysical(entity, property, null);
      }

    /**
     * Add the physical parameter to the char_desc block of the parameter. Contain all the fields.
     * 
     * @param entity
     *          Entity represented by the parameter -- {@link CDPPEntityTypeEnum} --.
     * @param property
     *          Property represented by the parameter -- {@link CDPPPropertyTypeEnum} --.
     * @param fluctuations
     *          Fluctuations of the parameter -- {@link CDPPFluctuationsTypeEnum} --.
     * @throws CDPPException
     *           Error which append in character part of the parameter.
     */
    public final void setPhysical(final CDPPEntityTypeEnum entity, final CDPPPropertyTypeEnum property,
        final CDPPFluctuationsTypeEnum fluctuations) throws CDPPException
      {
        // CHARACTERISATION bloc
        Node parameterCharacterisation = null;
        // Create a characterisation bloc if it do not exist
        parameterCharacterisation = setCharacterisation();
        // PHYSICAL_PARAMETER bloc
        Node parameterPhysical = null;
        // ENTITY_PROPERTY_FLUCTUATIONS bloc
        Node entityPropertyFluctuations = null;
        // DOM element
        Element newElement = null;

        // PHYSICAL_PARAMETER is shared with setCompound. Each method creates it on first use and
        // reuses it afterwards, so entity data and compound data can sit in the same block.
        try
          {
            // Try to get the physical parameter bloc
            final NodeList result = mdm.getElements((Element) parameterCharacterisation,
                "PHYSICAL_PARAMETER");

            // Get the physical parameter node
            parameterPhysical = result.item(0);
          }
        catch (final CDPPNotFoundException ePPN)
          {
            // Create a PHYSICAL_PARAMETER bloc
            newElement = doc.createElement("PHYSICAL_PARAMETER");
            // Insert the node in the document
            parameterPhysical = parameterCharacterisation.appendChild(newElement);
          }

        // ENTITY, PROPERTY and FLUCTUATIONS live in one ENTITY_PROPERTY_FLUCTUATIONS block under
        // PHYSICAL_PARAMETER. It is created once; each field is then replaced, added, or removed
        // when null.
        try
          {
            // Try to get entity property fluctuations bloc
            final NodeList result = mdm.getElements((Element) parameterPhysical,
                "ENTITY_PROPERTY_FLUCTUATIONS");

            // Get entity property fluctuations node
            entityPropertyFluctuations = result.item(0);
          }
        catch (final CDPPNotFoundException ePPN)
          {
            // Create an ENTITY_PROPERTY_FLUCTUATIONS block
            newElement = doc.createElement("ENTITY_PROPERTY_FLUCTUATIONS");
            // Insert the node in the document
            entityPropertyFluctuations = parameterPhysical.appendChild(newElement);
          }

        // Add the entity element
        replaceItem(entityPropertyFluctuations, "ENTITY", (entity != null) ? entity.toString()
            .toUpperCase() : null);
        // Add the property element
        replaceItem(entityPropertyFluctuations, "PROPERTY", (property != null) ? property.toString()
            .toUpperCase() : null);
        // Add the fluctuations element
        replaceItem(entityPropertyFluctuations, "FLUCTUATIONS", (fluctuations != null) ? fluctuations
            .toString().toUpperCase() : null);
      }

    /**
     * Add the compound parameter to the char_desc block of the parameter.
     * 
     * @param compound
     *          Type of compound.
     * @param compoundDef
     *          Definition of parameter.
     * @throws CDPPException
     *           Error which append in character part of the parameter.
     */
    public final void setCompound(final CDPPCompoundTypeEnum compound, final String compoundDef)
        throws CDPPException
      {
        // CHARACTERISATION bloc
        Node parameterCharacterisation = null;
        // Create a characterisation bloc if it do not exist
        parameterCharacterisation = setCharacterisation();
        // PHYSICAL_PARAMETER bloc
        Node parameterPhysical = null;
        // DOM element
        Element newElement = null;

        // COMPOUND_PARAMETER and COMPOUND_DEF sit directly under PHYSICAL_PARAMETER, next to any
        // ENTITY_PROPERTY_FLUCTUATIONS block.
        try
          {
            // Try to get the physical parameter bloc
            final NodeList result = mdm.getElements((Element) parameterCharacterisation,
                "PHYSICAL_PARAMETER");

            // Get the physical parameter node
            parameterPhysical = result.item(0);
          }
        catch (final CDPPNotFoundException ePPN)
          {
            // Create a PHYSICAL_PARAMETER bloc
            newElement = doc.createElement("PHYSICAL_PARAMETER");
            // Insert the node in the document
            parameterPhysical = parameterCharacterisation.appendChild(newElement);
          }

        // Add the compound parameter
        replaceItem(parameterPhysical, "COMPOUND_PARAMETER", (compound != null) ? compound
            .toString().toUpperCase() : null);
        // Add the definition
        replaceItem(parameterPhysical, "COMPOUND_DEF", compoundDef);
      }

    /**
     * Set the type of the constant.
     * 
     * @param constantType
     *          Type of the constant.
     * @throws CDPPException
     *           Not a constant bloc.
     */
    public final void setConstantType(final String constantType) throws CDPPException
      {
        // CONSTANT_TYPE bloc
        Node node = null;

        // CONSTANT_TYPE exists only in constant blocks.
        if (!constant)
          {
            throw new CDPPException("error.CDPP.InvalidParameterBloc", "CONSTANT_TYPE");
          }
        else
          {
            node = (Element) nodeParam;
          }

        // Constant blocs
        Node nodeBefore = null;

        // Inside CONSTANT_METADATA the order is CONSTANT_ID, CONSTANT_TYPE, INDEXED_BY,
        // CONSTANT_SHORT_DESCRIPTION, CONSTANT_CAVEATS, CONSTANT_SYNTAX. CONSTANT_TYPE goes before
        // the first of the later ones that exists. The last lookup is not caught because
        // CONSTANT_SYNTAX is created by the constructor.
        try
          {
            // Get the first indexed_by bloc
            nodeBefore = mdm.getFirstElement((Element) nodeParam, "INDEXED_BY");
          }
        catch (final CDPPNotFoundException ei)
          {
            try
              {
                // Get the first constant description bloc
                nodeBefore = mdm
                    .getFirstElement((Element) nodeParam, "CONSTANT_SHORT_DESCRIPTION");
              }
            catch (final CDPPNotFoundException ed)
              {
                try
                  {
                    // Get the first constant caveats bloc
                    nodeBefore = mdm.getFirstElement((Element) nodeParam, "CONSTANT_CAVEATS");
                  }
                catch (final CDPPNotFoundException ec)
                  {
                    // Get the first constant syntax bloc
                    nodeBefore = mdm.getFirstElement((Element) nodeParam, "CONSTANT_SYNTAX");
                  }
              }
          }

        // Add the constant type element
        replaceItemBefore(node, nodeBefore, "CONSTANT_TYPE", constantType);
      }

    /**
     * Set the caveats of the parameter/constant.
     * 
     * @param caveats
     *          Caveats.
     * @throws CDPPException
     *           Error while trying to set the caveats.
     */
    public final void setCaveats(final String caveats) throws CDPPException
      {
        // CONSTANT_CAVEATS bloc
        Node node = null;

        // For constants the caveats go directly before CONSTANT_SYNTAX. For parameters they go in
        // PARAMETER_CHARACTERISATION, appended if new. A null or empty value removes them in both
        // cases.
        if (constant)
          {
            node = (Element) nodeParam;

            // Get the first constant syntax bloc
            final Node nodeBefore = mdm.getFirstElement((Element) nodeParam, "CONSTANT_SYNTAX");
            // Add the caveats element in the constant metadata
            replaceItemBefore(node, nodeBefore, "CONSTANT_CAVEATS", caveats);
          }
        else
          {
            // Create a characterisation bloc if it don't exist
            node = setCharacterisation();

            // Add the caveats element
            replaceItem(node, "PARAMETER_CAVEATS", caveats);
          }

      }

    /**
     * Set the short description of the parameter.
     * 
     * @param shortDescription
     *          Short description of the parameter.
     * @throws CDPPException
     *           Error which append in character part of the parameter.
     */
    public final void setShortDescription(final String shortDescription) throws CDPPException
      {
        // CONSTANT_SHORT_DESCRIPTION bloc
        Node node = null;

        // Constants hold the short description directly in the metadata block. Parameters hold it
        // in PARAMETER_CHARACTERISATION, where it is replaced in place or appended.
        if (constant)
          {
            node = (Element) nodeParam;

            // Constant blocs
            Node nodeBefore = null;
            // The short description goes before the caveats, else before CONSTANT_SYNTAX.
            try
              {
                // Get the first constant caveats bloc
                nodeBefore = mdm.getFirstElement((Element) nodeParam, "CONSTANT_CAVEATS");
              }
            catch (final CDPPNotFoundException e)
              {
                // Get the first constant syntax bloc
                nodeBefore = mdm.getFirstElement((Element) nodeParam, "CONSTANT_SYNTAX");
              }
            // Add the short description element in the constant metadata
            replaceItemBefore(node, nodeBefore, "CONSTANT_SHORT_DESCRIPTION", shortDescription);
          }
        else
          {
            // Create a characterisation bloc if it don't exist
            node = setCharacterisation();

            // Add the short description element
            replaceItem(node, "PARAMETER_SHORT_DESCRIPTION", shortDescription);
          }
      }

    /**
     * Set the indexed_by entry of a constant. Contains the id of an existing parameter/constant.
     * 
     * @param parameterId
     *          Id of an existing parameter/constant.
     * @throws CDPPException
     *           Not a constant bloc.
     */
    public final void setIndexedBy(final String parameterId) throws CDPPException
      {
        // INDEXED_BY bloc
        Node node = null;

        // INDEXED_BY exists only in constant blocks.
        if (!constant)
          {
            throw new CDPPException("error.CDPP.InvalidParameterBloc", "INDEXED_BY");
          }
        else
          {
            node = (Element) nodeParam;
          }

        // Constant blocs
        Node nodeBefore = null;

        // INDEXED_BY goes before the short description, else before the caveats, else before
        // CONSTANT_SYNTAX, which the constructor always creates.
        try
          {
            // Get the first constant description bloc
            nodeBefore = mdm.getFirstElement((Element) nodeParam, "CONSTANT_SHORT_DESCRIPTION");
          }
        catch (final CDPPNotFoundException enf)
          {
            try
              {
                // Get the first constant caveats bloc
                nodeBefore = mdm.getFirstElement((Element) nodeParam, "CONSTANT_CAVEATS");
              }
            catch (final CDPPNotFoundException ec)
              {
                // Get the first constant syntax bloc
                nodeBefore = mdm.getFirstElement((Element) nodeParam, "CONSTANT_SYNTAX");
              }
          }

        // Add the indexed by element
        replaceItemBefore(node, nodeBefore, "INDEXED_BY", parameterId);
      }

    /**
     * Create or get the parameter graphic node.
     * 
     * @return Parameter graphic node.
     * @throws CDPPException
     *           Create or get the parameter graphic node.
     */
    private Node setGraphic() throws CDPPException
      {
        // GRAPHIC_TYPE node
        Node nodeGraphic = null;

        // Create the GRAPHIC_TYPE bloc
        if (constant)
          {
            // Invalid constant bloc
            throw new CDPPException("error.CDPP.InvalidConstantBloc", "GRAPHIC");
          }
        else
          {
            // Get-or-create for GRAPHIC_TYPE, appended on first use. Every graphic setter goes
            // through here, so all of them throw for a constant.
            try
              {
                // Get the parameter graphic type bloc
                final NodeList result = mdm.getElements((Element) nodeParam, "GRAPHIC_TYPE");

                // Get the graphic node
                nodeGraphic = result.item(0);
              }
            catch (final CDPPNotFoundException e)
              {
                // Create the GRAPHIC_TYPE bloc
                Element newElement = doc.createElement("GRAPHIC_TYPE");
                nodeGraphic = nodeParam.appendChild(newElement);
              }
          }

        if (nodeGraphic == null)
          {
            throw new CDPPException("error.CDPP.BlocCreationError", "GRAPHIC_TYPE");
          }

        return nodeGraphic;
      }

    /**
     * Set the fieldnam (title) of the parameter.
     * 
     * @param fieldnam
     *          Fieldname.
     * @throws CDPPException
     *           Component not found in document.
     */
    public final void setGraphicFieldnam(final String fieldnam) throws CDPPException
      {
        // GRAPHIC_TYPE bloc
        Node parameterGraphicType = null;
        // Elements
        NodeList result = null;
        // Node before which put the description bloc
        Node before = null;

        // Create an graphic type bloc if is doesn't exist
        parameterGraphicType = setGraphic();

        // Find the bloc before which the fieldnam bloc is inserted
        try
          {
            // The nested lookups try the later GRAPHIC_TYPE children one at a time, from LABEL_I
            // to DISPLAY_TYPE. An existing FIELDNAM is replaced in place whatever insertion point
            // is chosen.
            try
              {
                // Get the "LABEL_I" block
                result = mdm.getElements((Element) parameterGraphicType, "LABEL_I");

                // Insert block before this one
                before = result.item(0);
              }
            catch (final CDPPNotFoundException elabi)
              {
                try
                  {
                    // Get the "LABLXAXIS" block
                    result = mdm.getElements((Element) parameterGraphicType, "LABLXAXIS");
                    before = result.item(0);
                  }
                catch (final CDPPNotFoundException elabx)
                  {
                    try
                      {
                        // Get the "LABLYAXIS" block
                        result = mdm.getElements((Element) parameterGraphicType, "LABLYAXIS");
                        before = result.item(0);
                      }
                    catch (final CDPPNotFoundException eljbya)
                      {
                        try
                          {
                            // Get the "LABLZAXIS" block
                            result = mdm.getElements((Element) parameterGraphicType, "LABLZAXIS");
                            before = result.item(0);
                          }
                        catch (final CDPPNotFoundException epbz)
                          {
                            // SCALEMIN found: FIELDNAM is inserted before it.
                            try
                              {
                                // Get the "SCALEMIN" block
                                result = mdm.getElements((Element) parameterGraphicType,
                                    "SCALEMIN");

                                // Insert block before this one
                                before = result.item(0);
                              }
                            catch (final CDPPNotFoundException esmi)
                              {
                                try
                                  {
                                    // Get the "SCALEMAX" block
                                    result = mdm.getElements((Element) parameterGraphicType,
                                        "SCALEMAX");

                                    // Insert block before this one
                                    before = result.item(0);
                                  }
                                catch (final CDPPNotFoundException esma)
                                  {
                                    try
                                      {
                                        // Get the "SCALETYP" block
                                        result = mdm.getElements((Element) parameterGraphicType,
                                            "SCALETYP");

                                        // Insert block before this one
                                        before = result.item(0);
                                      }
                                    catch (final CDPPNotFoundException estyp)
                                      {
                                        // Get the "DISPLAY_TYPE" block
                                        result = mdm.getElements((Element) parameterGraphicType,
                                            "DISPLAY_TYPE");

                                        // Insert block before this one
                                        before = result.item(0);
                                      }
                                  }
                              }
                          }
                      }
                  }
              }
          }
        catch (final CDPPNotFoundException e)
          {
            // Reached only when DISPLAY_TYPE is missing too, because that innermost lookup is not
            // caught inside. FIELDNAM is then appended.
            before = null;
          }

        // Add the fieldnam bloc
        replaceItemBefore(parameterGraphicType, before, "FIELDNAM", fieldnam);
      }

    /**
     * Set the label used by the fieldnam.
     * 
     * @param labelI
     *          Fieldnam.
     * @throws CDPPException
     *           Component not found in document.
     */
    public final void setGraphicLabelI(final String labelI) throws CDPPException
      {
        // GRAPHIC_TYPE bloc
        Node parameterGraphicType = null;
        // Elements
        NodeList result = null;
        // Inserted node
        Element newElement = null;

        // Create an graphic type bloc if is doesn't exist
        parameterGraphicType = setGraphic();

        // Find the bloc before which the label bloc is inserted
        try
          {
            // Get the "LABLXAXIS" block
            result = mdm.getElements((Element) parameterGraphicType, "LABLXAXIS");
          }
        catch (final CDPPNotFoundException elabx)
          {
            // Each call adds another LABEL_I, so several may exist. It goes before the first of
            // LABLXAXIS, LABLYAXIS, LABLZAXIS, SCALEMIN, SCALEMAX, SCALETYP or DISPLAY_TYPE that
            // exists.
            try
              {
                // Get the "LABLYAXIS" block
                result = mdm.getElements((Element) parameterGraphicType, "LABLYAXIS");
              }
            catch (final CDPPNotFoundException eljbya)
              {
                try
                  {
                    // Get the "LABLZAXIS" block
                    result = mdm.getElements((Element) parameterGraphicType, "LABLZAXIS");
                  }
                catch (final CDPPNotFoundException epbz)
                  {
                    try
                      {
                        // Get the "SCALEMIN" block
                        result = mdm.getElements((Element) parameterGraphicType, "SCALEMIN");
                      }
                    catch (final CDPPNotFoundException esmi)
                      {
                        try
                          {
                            // Get the "SCALEMAX" block
                            result = mdm.getElements((Element) parameterGraphicType, "SCALEMAX");
                          }
                        catch (final CDPPNotFoundException esma)
                          {
                            try
                              {
                                // Get the "SCALETYP" block
                                result = mdm.getElements((Element) parameterGraphicType,
                                    "SCALETYP");
                              }
                            catch (final CDPPNotFoundException estyp)
                              {
                                try
                                  {
                                    // Get the "DISPLAY_TYPE" block
                                    result = mdm.getElements((Element) parameterGraphicType,
                                        "DISPLAY_TYPE");
                                  }
                                catch (final CDPPNotFoundException elabout)
                                  {
                                    // No later graphic element exists, so LABEL_I is appended. A
                                    // null label adds nothing and removes nothing.
                                    if (labelI != null)
                                      {
                                        // No following bloc found: insert it as the last bloc
                                        // Create the LABEL_I bloc
                                        newElement = doc.createElement("LABEL_I");
                                        // Set the fieldname value
                                        newElement.setTextContent(labelI);
                                        // Add the created bloc into the document
                                        parameterGraphicType.appendChild(newElement);
                                      }
                                    return;
                                  }
                              }
                          }
                      }
                  }
              }
          }

        // Add the label element in the metadata
        if (labelI != null)
          {
            // Create the LABEL_I bloc
            newElement = doc.createElement("LABEL_I");
            // Set the fieldname value
            newElement.setTextContent(labelI);
            // Add the created bloc into the document
            parameterGraphicType.insertBefore(newElement, result.item(0));
          }
      }

    /**
     * Set the description used by the X axis.
     * 
     * @param lablaxis
     *          Fieldnam.
     * @throws CDPPException
     *           Component not found in document.
     */
    public final void setGraphicLablxaxis(final String lablaxis) throws CDPPException
      {
        // GRAPHIC_TYPE bloc
        Node parameterGraphicType = null;
        // Elements
        NodeList result = null;

        // Create an graphic type bloc if is doesn't exist
        parameterGraphicType = setGraphic();

        // Find the bloc before which the X axis label bloc is inserted
        try
          {
            // Get the "LABLYAXIS" block
            result = mdm.getElements((Element) parameterGraphicType, "LABLYAXIS");
          }
        catch (final CDPPNotFoundException eljbya)
          {
            // LABLXAXIS goes before the first existing one of LABLYAXIS, LABLZAXIS, SCALEMIN,
            // SCALEMAX, SCALETYP, DISPLAY_TYPE. An existing LABLXAXIS is replaced in place, and a
            // null or empty text removes it.
            try
              {
                // Get the "LABLZAXIS" block
                result = mdm.getElements((Element) parameterGraphicType, "LABLZAXIS");
              }
            catch (final CDPPNotFoundException epbz)
              {
                try
                  {
                    // Get the "SCALEMIN" block
                    result = mdm.getElements((Element) parameterGraphicType, "SCALEMIN");
                  }
                catch (final CDPPNotFoundException esmi)
                  {
                    try
                      {
                        // Get the "SCALEMAX" block
                        result = mdm.getElements((Element) parameterGraphicType, "SCALEMAX");
                      }
                    catch (final CDPPNotFoundException esma)
                      {
                        try
                          {
                            // Get the "SCALETYP" block
                            result = mdm.getElements((Element) parameterGraphicType, "SCALETYP");
                          }
                        catch (final CDPPNotFoundException estyp)
                          {
                            try
                              {
                                // Get the "DISPLAY_TYPE" block
                                result = mdm.getElements((Element) parameterGraphicType,
                                    "DISPLAY_TYPE");
                              }
                            catch (final CDPPNotFoundException elabout)
                              {
                                // Insert at the end of the graphic bloc
                                replaceItemBefore(parameterGraphicType, null, "LABLXAXIS",
                                    lablaxis);
                                // None of the later graphic elements exist, so the label is
                                // appended at the end of GRAPHIC_TYPE.
                                return;
                              }
                          }
                      }
                  }
              }
          }
        // Insert block before this one
        replaceItemBefore(parameterGraphicType, result.item(0), "LABLXAXIS", lablaxis);
      }

    /**
     * Set the description used by the Y axis.
     * 
     * @param lablaxis
     *          Fieldnam.
     * @throws CDPPException
     *           Component not found in document.
     */
    public final void setGraphicLablyaxis(final String lablaxis) throws CDPPException
      {
        // GRAPHIC_TYPE bloc
        Node parameterGraphicType = null;
        // Elements
        NodeList result = null;

        // Create an graphic type bloc if is doesn't exist
        parameterGraphicType = setGraphic();

        // Find the bloc before which the Y axis label bloc is inserted
        try
          {
            // Get the "LABLZAXIS" block
            result = mdm.getElements((Element) parameterGraphicType, "LABLZAXIS");
          }
        catch (final CDPPNotFoundException epbz)
          {
            // LABLYAXIS follows LABLXAXIS and goes before the first existing one of LABLZAXIS,
            // SCALEMIN, SCALEMAX, SCALETYP, DISPLAY_TYPE.
            try
              {
                // Get the "SCALEMIN" block
                result = mdm.getElements((Element) parameterGraphicType, "SCALEMIN");
              }
            catch (final CDPPNotFoundException esmi)
              {
                try
                  {
                    // Get the "SCALEMAX" block
                    result = mdm.getElements((Element) parameterGraphicType, "SCALEMAX");
                  }
                catch (final CDPPNotFoundException esma)
                  {
                    try
                      {
                        // Get the "SCALETYP" block
                        result = mdm.getElements((Element) parameterGraphicType, "SCALETYP");
                      }
                    catch (final CDPPNotFoundException estyp)
                      {
                        try
                          {
                            // Get the "DISPLAY_TYPE" block
                            result = mdm.getElements((Element) parameterGraphicType,
                                "DISPLAY_TYPE");
                          }
                        catch (final CDPPNotFoundException elabout)
                          {
                            // Insert at the end of the graphic bloc
                            replaceItemBefore(parameterGraphicType, null, "LABLYAXIS",
                                lablaxis);
                            // Nothing follows in GRAPHIC_TYPE, so LABLYAXIS is appended.
                            return;
                          }
                      }
                  }
              }
          }
        // Insert block before this one
        replaceItemBefore(parameterGraphicType, result.item(0), "LABLYAXIS", lablaxis);
      }

    /**
     * Set the description used by the Z axis.
     * 
     * @param lablaxis
     *          Fieldnam.
     * @throws CDPPException
     *           Component not found in document.
     */
    public final void setGraphicLablzaxis(final String lablaxis) throws CDPPException
      {
        // GRAPHIC_TYPE bloc
        Node parameterGraphicType = null;
        // Elements
        NodeList result = null;

        // Create an graphic type bloc if is doesn't exist
        parameterGraphicType = setGraphic();

        // Find the bloc before which the Z axis label bloc is inserted
        try
          {
            // Get the "SCALEMIN" block
            result = mdm.getElements((Element) parameterGraphicType, "SCALEMIN");
          }
        catch (final CDPPNotFoundException esmi)
          {
            // LABLZAXIS goes before the first existing one of SCALEMIN, SCALEMAX, SCALETYP,
            // DISPLAY_TYPE.
            try
              {
                // Get the "SCALEMAX" block
                result = mdm.getElements((Element) parameterGraphicType, "SCALEMAX");
              }
            catch (final CDPPNotFoundException esma)
              {
                try
                  {
                    // Get the "SCALETYP" block
                    result = mdm.getElements((Element) parameterGraphicType, "SCALETYP");
                  }
                catch (final CDPPNotFoundException estyp)
                  {
                    try
                      {
                        // Get the "DISPLAY_TYPE" block
                        result = mdm.getElements((Element) parameterGraphicType, "DISPLAY_TYPE");
                      }
                    catch (final CDPPNotFoundException elabout)
                      {
                        // Insert at the end of the graphic bloc
                        replaceItemBefore(parameterGraphicType, null, "LABLZAXIS", lablaxis);
                        // Nothing follows, so LABLZAXIS is appended.
                        return;
                      }
                  }
              }
          }
        // Insert block before this one
        replaceItemBefore(parameterGraphicType, result.item(0), "LABLZAXIS", lablaxis);
      }

    /**
     * Setting the scale and its type.
     * 
     * @param scaleTyp
     *          Type of scale.
     * @param scaleMin
     *          Minimum value of the scale.
     * @param scaleMax
     *          Maximum value of the scale.
     * @throws CDPPException
     *           Component not found in document.
     */
    public final void setGraphicScale(final CDPPScaleTypeEnum scaleTyp, final String scaleMin,
        final String scaleMax) throws CDPPException
      {
        // GRAPHIC_TYPE bloc
        Node parameterGraphicType = null;
        // Elements
        NodeList result = null;
        // Node before which put the description bloc
        Node before = null;

        // Create an graphic type bloc if is doesn't exist
        parameterGraphicType = setGraphic();

        // Find the bloc before which the scale blocs are inserted
        try
          {
            // Get the "DISPLAY_TYPE" block
            result = mdm.getElements((Element) parameterGraphicType, "DISPLAY_TYPE");

            // Insert block before this one
            before = result.item(0);
          }
        catch (final CDPPNotFoundException esmi)
          {
            // Without DISPLAY_TYPE the scale elements are appended.
            before = null;
          }

        // Add the scale limits and type
        replaceItemBefore(parameterGraphicType, before, "SCALEMIN",
            (scaleMin != null) ? scaleMin.toString() : null);
        // All three use the same insertion point, and new ones are added in call order. A fresh
        // block therefore reads SCALEMIN, SCALEMAX, SCALETYP before DISPLAY_TYPE. Existing ones
        // are replaced in place, and null removes them.
        replaceItemBefore(parameterGraphicType, before, "SCALEMAX",
            (scaleMax != null) ? scaleMax.toString() : null);
        replaceItemBefore(parameterGraphicType, before, "SCALETYP",
            (scaleTyp != null) ? scaleTyp.toString().toUpperCase() : null);
      }

    /**
     * Set the meta data graphic display type.
     * 
     * @param displayType
     *          Display type.
     * @throws CDPPException
     *           Error while trying to set the display type.
     */
    public final void setGraphicDisplayType(final CDPPDisplayTypeEnum displayType)
        throws CDPPException
      {
        // Graphic element
        Node parameterGraphicType = null;

        // Create the graphic type bloc
        parameterGraphicType = setGraphic();

        // Add the DISPLAY_TYPE block (or not)
        replaceItem(parameterGraphicType, "DISPLAY_TYPE", (displayType != null) ? displayType
            .toString().toUpperCase() : null);
      }

    /**
     * Add the metadata of the item. Set the metadata of a constant item. The constant metadata bloc
     * previously created must exist.
     * 
     * @param constantItem
     *          Item to add to the parameter metadata.
     * @throws CDPPException
     *           Fire an exception if the item dat can be add to the metadata (caused by the
     *           document writer).
     */
    public final void addConstantItem(final CDPPConstantItem constantItem) throws CDPPException
      {
        // Each call adds a new CONSTANT_ITEM, even when an item with the same ITEM_ID already
        // exists. If a step below throws, the item already inserted stays in the document.
        Node nodeItem = null;

        // Items exist only in constant blocks.
        if (!constant)
          {
            throw new CDPPException("error.CDPP.InvalidParameterBloc", "ITEM");
          }

        if (constantItem == null)
          {
            throw new CDPPException("error.CDPP.ParameterMissing", "constant item");
          }

        // setValueType must have run with the same type before items are added; valueType changes
        // only when setValueType succeeds. The enum values are compared by identity.
        if (constantItem.getValueType() != valueType)
          {
            throw new CDPPException("error.CDPP.InvalidItemType", String.valueOf(constantItem
                .getValueType()), String.valueOf(valueType));
          }

        // Node before which the item node must be inserted
        Node nodeBefore = null;

        // CONSTANT_ITEM blocks stay ahead of IMPORTED_METADATA and keep their call order. With no
        // imported metadata, insertBefore with a null reference appends, as DOM defines.
        try
          {
            // Get the IMPORTED_METADATA bloc reference
            nodeBefore = mdm.getFirstElement((Element) nodeParam, "IMPORTED_METADATA");
          }
        catch (final CDPPNotFoundException e1)
          {
            // No imported metadata: the item is appended at the end
          }

        // Create the ITEM bloc
        Element newElement = doc.createElement("CONSTANT_ITEM");

        // Add the item node in the document
        nodeItem = nodeParam.insertBefore(newElement, nodeBefore);

        if (nodeItem == null)
          {
            throw new CDPPException("error.CDPP.BlocCreationError", "CONSTANT_ITEM");
          }

        // Add the item id element
        replaceItem(nodeItem, "ITEM_ID", constantItem.getId());

        // Buffer used to create values field
        StringBuffer result = new StringBuffer(1000);

        // Concatenate values with a ';' as separator for each value
        Object[] itemValues = constantItem.getValues();
        // Values are joined with ";" using each entry's toString. Example: Double 1.5 and Integer
        // 2 give "1.5;2". Every entry must be non-null. A null array writes no ITEM_VALUES. An
        // empty array gives "", which the replace helper also treats as nothing to write.
        if (itemValues != null)
          {
            if (itemValues.length != 0)
              {
                result.append(itemValues[0].toString());
              }
            for (int indObj = 1; indObj < itemValues.length; indObj++)
              {
                result.append(";");
                result.append(itemValues[indObj].toString());
              }
            // Add the values element
            replaceItem(nodeItem, "ITEM_VALUES", result.toString());
          }

        // Buffer used to create delta minus
        result = new StringBuffer(1000);
        // Concatenate values with a ';' as separator for each value
        Float[] delta = constantItem.getDeltaMinus();
        // Joined the same way as the values, e.g. {0.1f, 0.2f} gives "0.1;0.2". A null or empty
        // array leaves ITEM_DELTA_MINUS out.
        if (delta != null)
          {
            if (delta.length != 0)
              {
                result.append(delta[0].toString());
              }
            for (int indDelta = 1; indDelta < delta.length; indDelta++)
              {
                result.append(";");
                result.append(delta[indDelta].toString());
              }
            // Add the minus delta element
            replaceItem(nodeItem, "ITEM_DELTA_MINUS", result.toString());
          }

        // Buffer used to create delta plus
        result = new StringBuffer(1000);

        // Concatenate values with a ';' as separator for each value
        delta = constantItem.getDeltaPlus();
        // Same rule as the minus deltas, written to ITEM_DELTA_PLUS.
        if (delta != null)
          {
            if (delta.length != 0)
              {
                result.append(delta[0].toString());
              }
            for (int indDelta = 1; indDelta < delta.length; indDelta++)
              {
                result.append(";");
                result.append(delta[indDelta].toString());
              }
            // Add the plus delta element
            replaceItem(nodeItem, "ITEM_DELTA_PLUS", result.toString());
          }

        // Add the caveats element
        replaceItem(nodeItem, "ITEM_CAVEATS", constantItem.getCaveats());
        // Add the short description element
        replaceItem(nodeItem, "ITEM_SHORT_DESCRIPTION", constantItem.getShortDescription());

        // Timespan bloc
        Node nodeTimespan = null;

        // The timespan is written only when both dates are set; a start or stop date alone is
        // dropped. Both dates are written in their ISO form.
        if ((constantItem.getStartDate() != null) && (constantItem.getStopDate() != null))
          {
            // Create the VALIDITY_TIMESPAN bloc
            newElement = doc.createElement("ITEM_VALIDITY_TIMESPAN");
            nodeTimespan = nodeItem.appendChild(newElement);

            if (nodeTimespan == null)
              {
                throw new CDPPException("error.CDPP.BlocCreationError", "ITEM_VALIDITY_TIMESPAN");
              }

            // Add the start date element
            replaceItem(nodeTimespan, "START_DATE", constantItem.getStartDate().toIso());
            // Add the stop date element
            replaceItem(nodeTimespan, "STOP_DATE", constantItem.getStopDate().toIso());
          }
      }

    /**
     * Remove a constant item from the constant meta data node.
     * 
     * @param itemId
     *          Constant item id.
     * @throws CDPPException
     *           Constant item not found in the document.
     */
    public final void removeItem(final String itemId) throws CDPPException
      {
        // Corresponding ITEM node
        Node nodeItem = mdm.getElement((Element) nodeParam, "CONSTANT_ITEM", itemId);

        // Remove the ITEM node
        nodeItem.getParentNode().removeChild(nodeItem);
      }

    /**
     * Create a new metadata field as an attribute. The field has a name and a value. These two
     * parameters are composed of one word only (no space character is allowed).
     * 
     * @param name
     *          Attribute name.
     * @param value
     *          Attribute value.
     * @throws CDPPException
     *           Error while trying to add an attribute.
     */
    public final void createAttribute(final String name, final String value) throws CDPPException
      {
        // IMPORTED_METADATA bloc
        Node importedMetadata = null;

        // DOM element
        Element newElement = null;
        // All fields share one IMPORTED_METADATA block, appended to the metadata block on first
        // use. The name becomes an element tag, so it must be a valid XML name. Otherwise
        // createElement raises a DOMException, which replaceItem reports as a block creation
        // error. A field with the same name is replaced in place; a null or empty value removes
        // it.
        try
          {
            // Get the imported metadata bloc
            final NodeList result = mdm.getElements((Element) nodeParam, "IMPORTED_METADATA");

            // Get the imported metadata node
            importedMetadata = result.item(0);
          }
        catch (final CDPPNotFoundException e)
          {
            // Create the IMPORTED_METADATA bloc
            newElement = doc.createElement("IMPORTED_METADATA");
            importedMetadata = nodeParam.appendChild(newElement);
          }

        // Add the metadata field
        replaceItem(importedMetadata, name, value);
      }

    /**
     * Get the name of the parameter.
     * 
     * @return The name (id) of the parameter.
     */
    @Override
    public String toString()
      {
        return id;
      }
  }
