package outils;

import common.enums.CDPPPatterns;
import common.exceptions.CDPPNotFoundException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import outils.enums.CEFValueTypeEnum;
import outils.exceptions.CEFException;

/**
 * Classe pour la gestion d'un fichier au format CEF.
 * La classe permet la lecture ligne par ligne d'un fichier de donnees au format CEF.
 *
 */
public class CEF {

    /**
     * Chemin du fichier ouvert ou cree
     */
    private String fileSource = null;
    /**
     * Le nom du fichier sticker
     */
    private String fileName = "System.out";
    /**
     * La version du format
     */
    private String fileFormatVersion = "CEF-2.0";
    /**
     * Le marqueur de fin d'enregistrement.
     */
    private String endOfRecord = "$";
    /**
     * DataUntil
     */
    private String dataUntil = "EOF";
    /**
     * Variable pour la lecture
     */
    private BufferedReader fileReader = null;
    /**
     * Varible pour l'ecriture
     */
    private PrintWriter fileWriter = null;

    @Override
    protected final void finalize() throws Throwable {
        // Closes any reader or writer still open when the instance is collected.
        close();
    }
    /**
     * List order is the order of creation or reading, and printHeader writes blocks in that order.
     */
    private ArrayList<CEFMetaData> metaDatas = new ArrayList<CEFMetaData>();
    private ArrayList<CEFVariable> variables = new ArrayList<CEFVariable>();

    // ---------------------- Begin inner class CEFMetaData ---------------------------
    public final class CEFMetaData {

        /**
         * Le nom de la meta data
         */
        private String name;
        private ArrayList<CEFEntry> entries;

        private final class CEFEntry {

            private CEFValueTypeEnum type = CEFValueTypeEnum.CHAR;
            private CEFAttribute attribute = null;

            private CEFEntry(String value) {
                type = CEFValueTypeEnum.CHAR;
                attribute = new CEFAttribute("ENTRY", value);
            }

            private CEFEntry(CEFValueTypeEnum type, String value) {
                this.type = type;
                attribute = new CEFAttribute("ENTRY", value);
            }

            public CEFAttribute getAttribute() {
                return (attribute);
            }

            public CEFValueTypeEnum getType() {
                return type;
            }
        }

        /**
         * Constructeur par defaut
         *
         * @param name
         */
        private CEFMetaData(String name) {
            this.name = name;
            this.entries = new ArrayList<CEFEntry>();
        }

        /**
         * Ajout d'une entry
         *
         * @param value
         */
        public void createEntry(String value) {
            createEntry(CEFValueTypeEnum.CHAR, value);
        }

        /**
         * Ajout d'une entry
         *
         * @param valueType
         * @param value
         */
        public void createEntry(CEFValueTypeEnum valueType, String value) {
            CEFEntry entry = new CEFEntry(valueType, value);
            entries.add(entry);
        }

        /**
         * Recuperation du type de l'element a l'index.
         *
         * @param index
         * @return
         * @throws CDPPNotFoundException
         */
        public CEFValueTypeEnum getEntryType(int index) throws CDPPNotFoundException {
            CEFEntry entry = null;
            try {
                // An out-of-range index, including a negative one, is reported as
                // CDPPNotFoundException.
                entry = entries.get(index);
            } catch (IndexOutOfBoundsException e) {
                throw new CDPPNotFoundException();
            }
            return (entry.getType());
        }

        /**
         * Recuperation de la valeur de l'element a l'index.
         *
         * @param index
         * @return
         * @throws CDPPNotFoundException
         */
        public String getEntryValue(int index) throws CDPPNotFoundException {
            CEFEntry entry = null;
            try {
                entry = entries.get(index);
            } catch (IndexOutOfBoundsException e) {
                throw new CDPPNotFoundException();
            }
            // An entry always holds exactly one value.
            return (entry.getAttribute().values[0]);
        }

        /**
         * Get the name of the metadata.
         *
         * @return
         */
        public String getName() {
            return name;
        }

        /**
         * Recuperation du nombre d'entrees.
         *
         * @return
         */
        public int getNbEntries() {
            return entries.size();
        }

        @Override
        public String toString() {
            CEFValueTypeEnum typePrec = CEFValueTypeEnum.CHAR;
            StringBuffer result = new StringBuffer("START_META = ").append(name);
            // NUMBER_OF_ENTRIES is written only for two or more entries; a single-entry block
            // omits it.
            if (entries.size() > 1) {
                result.append("\n   NUMBER_OF_ENTRIES = ").append(String.valueOf(entries.size()));
            }
            for (CEFEntry entry : entries) {
                // typePrec starts at CHAR, so a VALUE_TYPE line is written only when the type
                // changes from the previous entry. Leading CHAR entries get none, which matches
                // getHeader resetting the type to CHAR at each START_META.
                if (entry.type != typePrec) {
                    result.append("\n   VALUE_TYPE      = ").append(entry.type.toString());
                    typePrec = entry.type;
                }
                result.append("\n   ").append(entry.attribute.toString());
            }
            result.append("\nEND_META = ").append(name).append("\n");
            return (result.toString());
        }
    }

    // ---------------------- End inner class CEFMetaData ---------------------------
    public class CEFVariable {

        /**
         * Nom de la variable.
         */
        private String name;
        private CEFValueTypeEnum valueType = null;
        /**
         * Tableau regroupant les dimensions de la variable.
         */
        private int[] dimensions = null;
        /**
         * Liste regroupant les attributs de la variable.
         */
        private ArrayList<CEFAttribute> attributes;

        /**
         * Constructeur par defaut
         *
         * @param name
         */
        public CEFVariable(String name, int dimension, CEFValueTypeEnum valueType) {
            this.name = name;
            this.attributes = new ArrayList<CEFAttribute>();
            this.dimensions = new int[]{dimension};
            this.valueType = valueType;
        }

        public CEFVariable(String name, int[] dimensions, CEFValueTypeEnum valueType) {
            this.name = name;
            this.attributes = new ArrayList<CEFAttribute>();
            // The caller's array is stored as given, so later changes to it show up in
            // getDimensions and toString.
            this.dimensions = dimensions;
            this.valueType = valueType;
        }

        /**
         * Ajout d'un attribut dans une variable
         *
         * @param value
         * @return
         */
        public final CEFAttribute createAttribute(String name, String value) {
            CEFAttribute attribute = new CEFAttribute(name, value);
            attributes.add(attribute);
            return (attribute);
        }

        public final CEFAttribute createAttribute(String name, String[] values) {
            CEFAttribute attribute = new CEFAttribute(name, values);
            attributes.add(attribute);
            return (attribute);
        }

        public final CEFAttribute getAttribute(int index) throws CDPPNotFoundException {
            CEFAttribute attribute = null;
            try {
                attribute = attributes.get(index);
            } catch (IndexOutOfBoundsException e) {
                throw new CDPPNotFoundException();}
            return (attribute);
        }
        

        /**
         * Returns the first attribute whose name matches exactly, with case counted.
         */
        public final CEFAttribute getAttribute(String name) throws CDPPNotFoundException {
            CEFAttribute attribute = null;
            for (CEFAttribute key : attributes) {
                if ((key.name.equals(name))) {
                    attribute = key;
                    break;
                }
            }
            if (attribute == null) {
                throw new CDPPNotFoundException();
            }

            return (attribute);
        }

        /**
         * @return les attributs
         */
        public final ArrayList<CEFAttribute> getAttributes() {
            // The live list is returned, so additions through it appear in toString output.
            return (attributes);
        }

        /**
         * @return nom de la variable
         */
        public final String getName() {
            return (name);
        }

        /**
         * @return les dimensions sous forme de tableau
         */
        public final int[] getDimensions() {
            return (dimensions);
        }

        /**
         * @return le type de valeur contenue dans la variable.
         */
        public final CEFValueTypeEnum getValueType() {
            return valueType;
        }

        /**
         * @return Le nombre d'attributs dans la variable
         */
        public final int getNbAttributs() {
            return (attributes.size());
        }

        /**
         * @return le nombre d'elements dans la variable.
         */
        public final int getNbElements() {
            // Product of all dimensions, for example {3, 4} gives 12. An empty array gives 1, and
            // a product above Integer.MAX_VALUE wraps around in int arithmetic.
            int total = 1;
            for (int dimension : dimensions) {
                total *= dimension;
            }
            return (total);
        }

        /**
         * Surcharge de la methode toString pour sortie rapide dans un fichier
         * au format CEF
         *
         * @return Chaine de caracteres formatee au format CEF
         */
        @Override
        public final String toString() {
            // The capacity is only an initial guess of 50 characters per attribute; the buffer
            // grows as needed.
            StringBuffer result = new StringBuffer(attributes.size() * 50);

            result.append("START_VARIABLE = ").append(name);
            // Requires at least one dimension; an empty array throws
            // ArrayIndexOutOfBoundsException. {3, 4} is written as SIZES = 3, 4.
            result.append("\n   SIZES           = ").append(String.valueOf(dimensions[0]));
            for (int index = 1; index < dimensions.length; index++) {
                result.append(", ").append(String.valueOf(dimensions[index]));
            }
            result.append("\n   VALUE_TYPE      = ").append(valueType.toString());

            for (CEFAttribute attribute : attributes) {
                result.append("\n   ").append(attribute.toString());
            }
            result.append("\nEND_VARIABLE = ").append(name).append("\n");
            return (result.toString());
        }
    }

    // ---------------------- Begin inner class CEFAttribute --------------------------
    public final class CEFAttribute {

        private String name;
        private String[] values;

        private CEFAttribute(String name, String value) {
            this.name = name;
            this.values = new String[]{value};
        }

        private CEFAttribute(String name, String[] values) {
            this.name = name;
            this.values = values;
        }

        public int getNbValues() {
            return (values.length);
        }

        public String getName() {
            return (name);
        }

        public String[] getValues() {
            return (values);
        }

        /**
         * Ajoute l'attribut au format CEF sous forme de chaine.
         *
         * @return Chaine de caracteres formate a ajouter au fichier CEF
         */
        @Override
        public String toString() {
            String value = null;
            int index = 0;
            StringBuffer result = new StringBuffer(40);

            // The name is left-aligned and padded to 15 characters so the "=" signs line up with
            // the SIZES and VALUE_TYPE lines of the enclosing block.
            result.append(String.format("%-15s = ", name));
            // Parcours des valeurs jusqu'a une valeur nulle ou la fin du tableau
            try {
                while (true) {
                    // Array.get ends the loop by throwing ArrayIndexOutOfBoundsException past the
                    // last element, which the empty catch below absorbs; a null element stops the
                    // output earlier. For name UNITS and values {"a b", "c"} the line is: UNITS
                    // = "a b"; c
                    value = (String) Array.get(values, index);
                    if (value == null) {
                        break;
                    }
                    if (value.contains(" ")) {
                        value = "\"" + value + "\"";
                    }

                    if (index > 0) {
                        result.append("; ");

                    }
                    result.append(value);
                    index++;
                }
            } catch (IllegalArgumentException e) {
                value = values[0];
                if (value.contains(" ")) {
                    value = "\"" + value + "\"";
                }
                result.append(value);
            } catch (ArrayIndexOutOfBoundsException ex) {
            }
            return (result.toString());
        }
    }

    // ---------------------- End inner class CEFAttribute ----------------------------
    /**
     * Create a meta data with the given name.
     *
     * @param name
     * @return the new meta data.
     */
    public final CEFMetaData createMetaData(String name) {
        CEFMetaData metaData = new CEFMetaData(name);
        this.metaDatas.add(metaData);
        return (metaData);
    }

    /**
     * @param index
     * @return
     * @throws CDPPNotFoundException
     */
    public final CEFMetaData getMetaData(int index) throws CDPPNotFoundException {
        CEFMetaData metadata = null;
        try {
            metadata = this.metaDatas.get(index);
        } catch (IndexOutOfBoundsException e) {
            throw new CDPPNotFoundException();
        }
        return metadata;
    }

    /**
     * @param name
     * @return
     * @throws CDPPNotFoundException
     */
    public final CEFMetaData getMetaData(String name) throws CDPPNotFoundException {
        CEFMetaData metadata = null;
        for (CEFMetaData key : metaDatas) {
            if ((key.name.equals(name))) {
                metadata = key;
                break;
            }
        }
        if (metadata == null) {
            throw new CDPPNotFoundException();
        }

        return metadata;
    }

    /**
     * Cree une variable avec un attribut.
     *
     * @param name
     * @param size
     * @param type
     * @return
     */
    public final CEFVariable createVariable(String name, int size, CEFValueTypeEnum type) {
        CEFVariable variable = new CEFVariable(name, size, type);
        variables.add(variable);
        return (variable);
    }

    public final CEFVariable createVariable(String name, String size, CEFValueTypeEnum type) {
        // A non-numeric size throws NumberFormatException.
        CEFVariable variable = new CEFVariable(name, Integer.valueOf(size), type);
        variables.add(variable);
        return (variable);
    }

    public final CEFVariable createVariable(String name, int[] sizes, CEFValueTypeEnum type) {
        CEFVariable variable = new CEFVariable(name, sizes, type);
        variables.add(variable);
        return (variable);
    }

    /**
     * Cree une variable a partir d'un tableau de chaines de caracteres, ou chaque element de celui-ci
     * represente une valeur entiere rentree en chaine de caractere.
     *
     * @param name
     * @param sizesString
     * @param type
     * @return
     */
    public final CEFVariable createVariable(String name, String[] sizesString, CEFValueTypeEnum type) {
        int[] sizes = new int[sizesString.length];
        for (int index = 0; index < sizes.length; index++) {
            // Each element must parse as an int, otherwise NumberFormatException is thrown and no
            // variable is added.
            sizes[index] = Integer.valueOf(sizesString[index]);
        }

        CEFVariable variable = new CEFVariable(name, sizes, type);
        variables.add(variable);
        return (variable);
    }

    /**
     * Retourne la liste des variables contenues dans le modele.
     *
     * @return
     */
    public final ArrayList<CEFVariable> getVariables() {
        return (variables);
    }

    /**
     * Retourne la variable a l'index index.
     *
     * @param index
     * @return
     * @throws CDPPNotFoundException
     */
    public final CEFVariable getVariable(int index) throws CDPPNotFoundException {
        CEFVariable variable = null;
        try {
            variable = variables.get(index);
        } catch (IndexOutOfBoundsException e) {
            throw new CDPPNotFoundException();
        }
        return (variable);
    }

    /**
     * Retourne la variable de nom name.
     *
     * @param name
     * @return
     * @throws CDPPNotFoundException
     */
    public final CEFVariable getVariable(String name) throws CDPPNotFoundException {
        CEFVariable variable = null;
        for (CEFVariable key : variables) {
            if ((key.name.equals(name))) {
                variable = key;
                break;
            }
        }
        if (variable == null) {
            throw new CDPPNotFoundException();
        }

        return variable;
    }

    /**
     * Read entries from a CEF file.
     *
     * @param filename
     * @throws CEFException
     */
    public final void openCEF(String filename) throws CEFException {
        try {
            this.fileSource = filename;
            // fileSource is set before opening, so it is recorded even if the open fails.
            this.fileReader = new BufferedReader(new FileReader(filename));
        } catch (Exception e) {
            throw new CEFException(e, "error.CDPP.OpenFile", filename);
        }
    }

    /**
     * Write in a CEF file.
     *
     * @param filename
     * @throws CEFException
     */
    public final void createFile(String filename) throws CEFException {
        try {
            this.fileSource = filename;
            this.fileName = filename;
            // The false flag truncates an existing file instead of appending.
            this.fileWriter = new PrintWriter(new BufferedWriter(new FileWriter(filename, false)));
            // The header is written at creation, so metadata and variables must be created before
            // this call. Any added afterwards are not written.
            printHeader(fileWriter);
        } catch (Exception e) {
            throw new CEFException(e, "error.CDPP.CreateFile", filename);
        }
    }

    public final void writeValue(String value, boolean separate) throws CEFException {
        if (fileWriter == null) {
            // fileWriter is null until createFile succeeds and again after close.
            throw new CEFException("error.CEF.MetaDataMissing");
        }
        if (separate) {
            // With separate set, ", " follows the value, so consecutive calls build a
            // comma-separated record.
            fileWriter.printf("%s, ", value);
        } else {
            fileWriter.print(value);
        }
    }

    public final void writeEndRecord() throws CEFException {
        if (fileWriter == null) {
            throw new CEFException("error.CEF.MetaDataMissing");
        }
        // The marker written is the literal "$" followed by a newline.
        fileWriter.print("$\n");
    }

    /**
     * Write a record followed by the end of record marker in a CEF file.
     *
     * @param record
     * @throws CEFException
     */
    public final void writeRecord(String record) throws CEFException {
        if (fileWriter == null) {
            throw new CEFException("error.CEF.MetaDataMissing");
        }
        fileWriter.printf("%s$\n", record);
    }

    /**
     * Close all opened files from an instance of CEF.
     *
     * @throws CEFException
     */
    public final void close() throws CEFException {
        // The reader is closed before the writer. Closing the PrintWriter flushes buffered output
        // to the file, and both fields end up null, so a second close does nothing.
        closeCEF();
        closeWriter();
    }

    /**
     * Close the input file.
     *
     * @throws CEFException
     */
    private void closeCEF() throws CEFException {
        try {
            if (fileReader != null) {
                // IOException from closing the reader is ignored.
                fileReader.close();
            }
            fileReader = null;
        } catch (IOException ex) {
        }
    }

    /**
     * Close the writer;
     */
    private void closeWriter() {
        if (fileWriter != null) {
            fileWriter.close();
        }
        fileWriter = null;
    }

    /**
     * Print the CEF header into the standard output stream.
     */
    public final void printHeader() {
        // Each line is flushed as it is printed, so the header reaches the console.
        printHeader(new PrintWriter(System.out, true));
    }

    /**
     * Print the CEF header into the given stream.
     *
     * @param s the stream writer.
     */
    private void printHeader(PrintWriter s) {
        // Holding the writer's lock keeps header lines from mixing with other output that locks
        // the same writer.
        synchronized (s) {
            s.println("!------------------ CEF ASCII File --------------------!");
            s.println("! Free width data entries separated by delimiters      !");
            s.println("!                                                      !");
            s.println("! ASCII Format                                         !");
            s.println("! Native C ordering, last index varies fastest         !");
            s.println("! Blank lines are ignored                              !");
            s.println("! \"!\" escapes rest of line as comment                  !");
            s.println("!------------------------------------------------------!");
            s.println("");
            s.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            s.println("!                   File Metadata                      !");
            s.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            s.println("");
            // Only the last path component is written: the name given to createFile, or the last
            // name read by getHeader.
            s.printf("FILE_NAME = \"%s\"\n", (new File(fileName)).getName());
            s.println("FILE_FORMAT_VERSION = \"" + fileFormatVersion + "\"");
            s.println("END_OF_RECORD_MARKER = \"" + endOfRecord + "\"");
            s.println("");
            s.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            s.println("!                   Global Metadata                    !");
            s.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            s.println("");
            for (CEFMetaData metaData : metaDatas) {
                s.println(metaData.toString());
            }
            s.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            s.println("!                   Variables                          !");
            s.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            s.println("");
            for (CEFVariable variable : variables) {
                s.println(variable.toString());
            }
            s.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            s.println("!                   Data                               !");
            s.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            s.println("");
            // This must stay the last header line: getHeader and getStartData both stop reading at
            // the DATA_UNTIL key.
            s.println("DATA_UNTIL = " + dataUntil);
        }
    }

    /**
     * Read the CEF file header.
     * 
     * @throws IOException
     */
    public final void getHeader() throws IOException {
        // Without a successful openCEF there is nothing to read, and the call returns without
        // error.
        if (fileReader == null) {
            return;
        }
        String line = null;
        String key = null;
        String value = null;
        String[] values = null;
        CEFMetaData metadata = null;
        CEFVariable variable = null;
        CEFVariable variableTemp = null;
        CEFValueTypeEnum valueType = null;
        String name = null;
        String[] sizes = null;

        // la chaine key contient tout ce qui est avant le premier signe =
        Pattern patternKey = Pattern.compile("\\s*(\\w*)\\s*=\\s*(.+)");
        Matcher matchLine;
        while ((line = fileReader.readLine()) != null) {
            matchLine = patternKey.matcher(line);
            if (matchLine.matches()) {
                key = matchLine.group(1);
                value = matchLine.group(2);
                value = value.trim();
                // A value starting with a quote is split only where the separator sits between a
                // closing and an opening quote, so separators inside quoted text stay in the
                // value.
                if (value.startsWith("\"")) {
                    values = value.split("\"" + CDPPPatterns.SEPARATOR + "\"");
                } else {
                    values = CDPPPatterns.SEPARATOR.split(value);
                }
                // split can return an empty array, for example when the value holds only
                // separators; the whole value is then kept as one element.
                if (values.length == 0) {
                    values = new String[]{value};
                }
                for (int index = 0; index < values.length; index++) {
                    // Every double quote is removed after splitting, including quotes inside a
                    // value.
                    values[index] = values[index].replace("\"", "");
                }
                if (key.equalsIgnoreCase("FILE_NAME")) {
                    fileName = values[0];
                } else if (key.equalsIgnoreCase("FILE_FORMAT_VERSION")) {
                    fileFormatVersion = values[0];
                } else if (key.equalsIgnoreCase("END_OF_RECORD_MARKER")) {
                    endOfRecord = values[0];
                } else if (key.equalsIgnoreCase("DATA_UNTIL")) {
                    dataUntil = values[0];
                    // DATA_UNTIL ends the header. The reader is left on the next line, so
                    // getNextRecord reads data from there.
                    break;
                } else if (key.equalsIgnoreCase("START_META")) {
                    metadata = createMetaData(values[0]);
                    valueType = CEFValueTypeEnum.CHAR;
                } else if (key.equalsIgnoreCase("ENTRY")) {
                    // Needs an earlier START_META; an ENTRY before any meta block has no metadata
                    // to add to and throws NullPointerException.
                    metadata.createEntry(valueType, values[0]);
                } else if (key.equalsIgnoreCase("VALUE_TYPE")) {
                    // Enum lookup by exact constant name; an unknown or differently cased type
                    // throws IllegalArgumentException.
                    valueType = CEFValueTypeEnum.valueOf(values[0]);
                } else if (key.equalsIgnoreCase("START_VARIABLE")) { // key = START_VARIABLE
                    // A name starting with a digit gets an underscore in front, for example "1abc"
                    // becomes "_1abc".
                    name = values[0].replaceFirst("(^[0-9])", "_$1");
                    valueType = CEFValueTypeEnum.CHAR;
                    // Defaults for each variable block: one element, CHAR type and no attributes,
                    // unless SIZES, VALUE_TYPE or attribute lines follow.
                    sizes = new String[]{"1"};
                    variableTemp = null;
                } else if (key.equalsIgnoreCase("END_VARIABLE")) { // key = END_VARIABLE
                    // The variable is created only at END_VARIABLE, once SIZES and VALUE_TYPE are
                    // known. Attributes read so far are collected in variableTemp and then handed
                    // over as the same list.
                    variable = createVariable(name, sizes, valueType);
                    if (variableTemp != null) {
                        variable.attributes = variableTemp.attributes;
                    }
                } else if (key.equalsIgnoreCase("SIZES")) { // key = SIZES
                    // Sizes stay strings until END_VARIABLE, where createVariable parses them; a
                    // non-numeric size throws NumberFormatException there.
                    sizes = values;
                } else {
                    // Les autres cles sont des attributs de la variable en cours
                    if (variableTemp == null) {
                        variableTemp = new CEFVariable("TEMP", 1, CEFValueTypeEnum.CHAR);
                    }
                    if (values.length == 1) {
                        String refIdent = values[0];
                        // For these four keys, a single value that is not a float is taken as a
                        // variable name. It gets the same leading-digit prefix as START_VARIABLE,
                        // so a reference "1abc" still matches the variable renamed to "_1abc".
                        // Numeric values such as "0.5" are kept as they are.
                        if ((key.equalsIgnoreCase("DELTA_PLUS")
                                || key.equalsIgnoreCase("DELTA_MINUS")
                                || key.equalsIgnoreCase("ERROR_PLUS")
                                || key.equalsIgnoreCase("ERROR_MINUS"))) {
                            if (!CDPPPatterns.FLOAT.matches(refIdent)) {
                                refIdent = refIdent.replaceFirst("(^[0-9])", "_$1");
                            }
                        }
                        variableTemp.createAttribute(key, refIdent);
                    } else {
                        variableTemp.createAttribute(key, values);
                    }
                }
            }
        }
        
    }

    /**
     * Read until find DATA_UNTIL = EOF
     *
     * @throws IOException
     */
    public final void getStartData() throws IOException {
        if (fileReader == null) {
            return;
        }
        String line = null;
        /**
         * Variables temporaires pour parcourir le fichier de sticker
         */
        String key = null;
        // la chaine key contient tout ce qui est avant le premier signe =
        Pattern patternKey = Pattern.compile("\\s*(\\w*)\\s*=\\s*(.*)");
        Matcher matchLine;
        while ((line = fileReader.readLine()) != null) {
            matchLine = patternKey.matcher(line);
            if (matchLine.matches()) {
                key = matchLine.group(1);
                if (key.equalsIgnoreCase("DATA_UNTIL")) {
                    break;
                } // key = DATA_UNTIL
            }
        }
    }

    /**
     * Read a complete record.
     * 
     * @return
     * @throws IOException
     */
    public final String getNextRecord() throws IOException {
        // Returns null when no file has been opened.
        if (fileReader == null) {
            return null;
        } // FICHIER INACCESSIBLE
        String line = null;
        StringBuffer record = null;
        while ((line = fileReader.readLine()) != null) {
            // Blank lines and "!" comment lines hold no data.
            if (line.trim().length() == 0 || line.trim().startsWith("!")) {
                continue;
            }
            if (record == null) {
                record = new StringBuffer(line);
            } else {
                record.append(line);
            }
            // Lines are joined without any separator until one contains the end-of-record marker.
            // For example "1, 2," and "3$" give "1, 2,3$"; the marker stays in the result.
            if (line.indexOf(endOfRecord) != -1) {
                break;
            }
        }
        // A record containing the dataUntil text counts as the end of data and returns null, as
        // does end of file with nothing read. A trailing record without a marker is still
        // returned.
        if (record != null && record.indexOf(dataUntil) == -1) {
            return record.toString();
        }
        return null;
    }

    /**
     * Rewind the file.
     * 
     * @throws CEFException
     */
    public final void rewindFile() throws CEFException {
        if (fileSource == null) {
            return;
        }// FICHIER NON SPECIFIE
        if (fileReader == null) {
            return;
        } //  FICHIER NON OUVERT
        // Reopening puts the reader back at the start of the file. Call getStartData to skip past
        // the header again without re-creating metadata and variables.
        try {
            fileReader.close();
            openCEF(fileSource);
        } catch (Exception e) {
            throw new CEFException(e, "error.CDPP.RewindFile", fileSource);
        }
    }

    /**
     * Getter.
     *
     * @return the dataUntil
     */
    public final String getDataUntil() {
        return dataUntil;
    }

    /**
     * Getter.
     *
     * @return the endOfRecord
     */
    public final String getEndOfRecord() {
        return endOfRecord;
    }

    /**
     * Getter.
     *
     * @return the fileFormatVersion
     */
    public final String getFileFormatVersion() {
        return fileFormatVersion;
    }

    /**
     * @return the fileSource
     */
    public final String getFileSource() {
        return fileSource;
    }

    /**
     * Getter.
     *
     * @return the filename
     */
    public final String getFilename() {
        return fileName;
    }
}
