package dataSet;

import common.exceptions.CDPPException;
import common.exceptions.CDPPUnavailableResourceException;

import dataSet.common.CDPPRecord;
import dataSet.common.CDPPStandardDate;
import dataSet.enums.CDPPFileTypeEnum;
import dataSet.file.CDPPASCIIFileReader;
import dataSet.file.CDPPASCIIFileWriter;
import dataSet.file.CDPPBinaryFileReader;
import dataSet.file.CDPPBinaryFileWriter;
import dataSet.file.CDPPFile;
import dataSet.file.CDPPFileReader;
import dataSet.file.CDPPFileWriter;

import java.io.IOException;

import metaData.CDPPMetaDataManager;

/**
 * Cette classe modelise l'element principal de l'API CDPP.<br>
 * Ses attributs contiennent le chemin du fichier ouvert, ses meta-donnees ainsi que l'enregistrement courant.<br>
 * Il est possible d'ouvrir un fichier en lecture <i>(fileReader)</i> ou en ecriture <i>(fileWriter)</i>. L'appel d'une
 * methode de lecture alors que le fichier est ouvert en ecriture (et inversement) leve une exception. <br>
 * Cette classe historise la position de l'enregistrement courant <i>(indexRecord)</i>, l'enregistrement courant
 * <i>(record)</i>, le dernier enregistrement <i>(lastRecord)</i>, le nombre total <i>(nbRecords)</i> ainsi que les
 * temps de debut et de fin du fichier lu <i>(startTime, endTime)</i>.<br>
 */
public class CDPPDataSet {

    /** Chemin du fichier courant. */
    private String filePath = null;

    /** META-DONNEES de l'ensemble des fichiers de l'instance du DataSet. */
    private CDPPMetaDataManager mdm = null;

    /** Lecteur de fichier. */
    private CDPPFileReader fileReader = null;

    /** Ecrivain de fichier. */
    private CDPPFileWriter fileWriter = null;

    /** Type d'encodage du fichier a lire/ecrire. */
    private CDPPFileTypeEnum fileType = null;

    /** Enregistrement courant du fichier. */
    private CDPPRecord record = null;

    /** Dernier enregistrement lu ou ecrit. */
    private CDPPRecord lastRecord = null;

    /** Position de l'enregistrement en cours depuis le debut. */
    private int indexRecord = 0;

    /** Nombre d'enregistrements du fichier. */
    private int nbRecords = 0;

    /** Date de debut du fichier. */
    private CDPPStandardDate startTime = null;

    /** Date de fin du fichier. */
    private CDPPStandardDate endTime = null;

    /**
     * Constructeur etant le seul moyen d'instancier l'element principal de l'API.<br>
     * Le type d'encodage des fichiers est lu dans les meta-donnees (ENCODING_TYPE).<br>
     * 
     * <pre>
     * <b>Exemple :</b>
     *      mdm = new CDPPMetaDataManager();
     *
     *      // cree un element de type read
     *      ds = new CDPPDataSet(mdm);
     *      ds.openFileReader(fileName);
     *      ds.getFirstRecord();
     *      System.out.println("fileType : "+ds.getMetaDataManager().getDataSetValue("ENCODING_TYPE"));
     *      ds.closeFile();
     * 
     *      // cree un element de type write
     *      ds = new CDPPDataSet(mdm);
     *      ds.openFileWriter(fileName);
     *      ds.write(record);
     *      System.out.println("fileType : "+ds.getMetaDataManager().getDataSetValue("ENCODING_TYPE"));
     *      ds.closeFile();
     * </pre>
     * 
     * @param pMetaDataManager objet contenant les MetaDonnees
     * 
     * @throws CDPPException
     */
    public CDPPDataSet(final CDPPMetaDataManager pMetaDataManager) throws CDPPException {

        super();

        if (pMetaDataManager == null)
            throw new CDPPException("error.CDPP.ParameterMissing");

        mdm = pMetaDataManager;
        // valueOf throws IllegalArgumentException if ENCODING_TYPE is not an enum name, and
        // NullPointerException if it is null.
        fileType = CDPPFileTypeEnum.valueOf((String) mdm.getDataSetValue("ENCODING_TYPE"));
    }

    /**
     * methode permettant de fermer les fichiers si l'utilisateur oublie de fermer le dataset.
     */
    protected final void finalize() throws Throwable {

        // Closes any reader or writer that is still open when the object is collected.
        closeFile();
    }

    /**
     * Ouvre le fichier d'entree designe par le chemin 'fichier'.<br>
     * Le type du flux depend du type de fichier dans les meta-donnees ; une extension .cfa ou .cfb presente dans le
     * chemin est remplacee par celle de ce type :
     * <ul>
     * <li>ENCODING_TYPE = BINARY --> <i>fluxBinaire</i>, fichier .cfb
     * <li>ENCODING_TYPE = ASCII --> <i>fluxTexte</i>, fichier .cfa
     * </ul>
     * 
     * <pre>
     * <b>Exemple :</b>
     *      openFileReader("/home/ACD_cdf/data.cfa");
     *      openFileReader("/home/ACD_cdf/data");
     * </pre>
     * 
     * @param pPath chemin du fichier a lire
     * 
     * @throws CDPPException
     * @throws IOException
     */
    public final void openFileReader(String pPath) throws CDPPException, IOException {

        if ((pPath == null) || (pPath.length() == 0))
            throw new CDPPException("error.CDPPMissingFileName");

        // Opening a new file closes the previous one and resets every counter and cached date, so
        // nothing carries over.
        if (fileWriter != null || fileReader != null)
            closeFile();

        // -- precondition --> modification du nom du fichier si contient une extension (.cfa ou .cfb)
        pPath = pPath.replaceFirst("\\.cf[ab]$", "");

        // -- instanciation du fileReader --
        if (fileType.equals(CDPPFileTypeEnum.ASCII)) {
            // The path has lost any trailing .cfa or .cfb, so the extension always follows the
            // encoding. With ASCII, "data.cfb" becomes "data.cfa". An extension such as "data.txt"
            // is kept, giving "data.txt.cfa".
            fileReader = new CDPPASCIIFileReader(mdm);
            pPath += ".cfa";

        } else if (fileType.equals(CDPPFileTypeEnum.BINARY)) {
            fileReader = new CDPPBinaryFileReader(mdm);
            pPath += ".cfb";
        }

        // The full path is stored before opening because getRecord reopens from it, and errors
        // report it.
        try {
            // -- sauvegarde du chemin complet --
            filePath = pPath;

            // -- ouverture du flux --
            fileReader.open(pPath);

        } catch (IOException e) {

            // The IOException is kept as the cause, and the path fills the message.
            throw new CDPPUnavailableResourceException(e, pPath);
        }
    }

    /**
     * Ouvre le fichier de sortie designe par le chemin 'fichier'.<br>
     * Le type du flux depend du type de fichier dans les meta-donnees ; une extension .cfa ou .cfb presente dans le
     * chemin est remplacee par celle de ce type :
     * <ul>
     * <li>ENCODING_TYPE = BINARY --> <i>fluxBinaire</i>, fichier .cfb
     * <li>ENCODING_TYPE = ASCII --> <i>fluxTexte</i>, fichier .cfa
     * </ul>
     * 
     * <pre>
     * <b>Exemple :</b>
     *      openFileWriter("/home/ACD_cdf/data.cfa");
     *      openFileWriter("/home/ACD_cdf/data");
     * </pre>
     * 
     * @param pPath chemin du fichier a ecrire
     * 
     * @throws CDPPException
     * @throws IOException
     */
    public final void openFileWriter(String pPath) throws CDPPException, IOException {

        if ((pPath == null) || (pPath.length() == 0))
            throw new CDPPException("error.CDPPMissingFileName");

        if (fileReader != null || fileWriter != null)
            closeFile();

        // -- precondition --> modification du nom du fichier si contient une extension (.cfa ou .cfb)
        pPath = pPath.replaceFirst("\\.cf[ab]$", "");

        // -- instanciation du fileWriter --
        if (fileType.equals(CDPPFileTypeEnum.ASCII)) {
            fileWriter = new CDPPASCIIFileWriter(mdm);
            pPath += ".cfa";

        } else if (fileType.equals(CDPPFileTypeEnum.BINARY)) {
            fileWriter = new CDPPBinaryFileWriter(mdm);
            pPath += ".cfb";
        }

        try {
            // -- sauvegarde du chemin complet --
            filePath = pPath;

            // -- ouverture du flux --
            fileWriter.open(pPath);

        } catch (IOException e) {

            throw new CDPPUnavailableResourceException(e, pPath);
        }
    }

    /**
     * Ferme le fichier ouvert en lecture ou en ecriture et reinitialise l'etat du DataSet.
     * 
     * <pre>
     * <b>Exemple :</b>
     *      closeFile();
     * </pre>
     * 
     * @throws IOException
     */
    public final void closeFile() throws IOException {

        // Every cached value is reset, so start, end and count are read again for the next file.
        if (fileReader != null) {
            fileReader.close();
            fileReader = null;
        }
        if (fileWriter != null) {
            fileWriter.close();
            fileWriter = null;
        }
        lastRecord = null;
        startTime = null;
        endTime = null;
        filePath = null;
        indexRecord = 0;
        nbRecords = 0;
        record = null;
    }

    /**
     * retourne la date de debut de l'element.<br>
     * Cette date est la date du premier enregistrement du fichier.
     * 
     * <pre>
     * <b>Exemple :</b>
     *      CDPPStandardDate startTime = getStartTime();
     * </pre>
     * 
     * @return la date de debut
     * 
     * @throws CDPPException
     */
    public final CDPPStandardDate getStartTime() throws CDPPException {

        // startTime is set by getNextRecord when it reads the first record. getRecord(0) maps to
        // 1, so the cursor is left on record 1.
        if (startTime == null) {
            getFirstRecord();
            getRecord(0);
        }
        return startTime;
    }

    /**
     * retourne la date de fin de l'element.<br>
     * Cette date est la date du dernier enregistrement du fichier.
     * 
     * @return la date de fin
     */
    public final CDPPStandardDate getEndTime() throws CDPPException {

        if (endTime == null) {
            try {
                // The file is read to the end to fill endTime and nbRecords, then the cursor is
                // moved back, which reopens the file. A saved position of 0 returns to before the
                // first record.
                int position = indexRecord;

                getLastRecord();
                getRecord(position);
                if (position == 0 && fileReader != null) {
                    indexRecord = 0;
                    record = null;
                    fileReader.close();
                    fileReader.open(filePath);
                }
            } catch (IOException e) {
                throw new CDPPException(e, "error.CDPP.readFile", filePath);
            }
        }
        return endTime;
    }

    /**
     * retourne le nombre total d'enregistrements du fichier.<br>
     * Cette methode conserve le nombre total d'enregistrements dans une variable.<br>
     * Si la variable est nulle, l'ensemble du fichier est lu.
     * 
     * <pre>
     * <b>Exemple :</b>
     *      int nb = getNbRecords();
     * </pre>
     * 
     * @return un entier
     */
    public final int getNbRecords() throws CDPPException {

        // A count of 0 means "not computed". An empty file never sets it, so each call reads the
        // file again.
        if (nbRecords == 0) {
            try {
                int position = indexRecord;

                getLastRecord();
                getRecord(position);
                if (position == 0 && fileReader != null) {
                    indexRecord = 0;
                    record = null;
                    fileReader.close();
                    fileReader.open(filePath);
                }
            } catch (IOException e) {
                throw new CDPPException(e, "error.CDPP.readFile", filePath);
            }
        }
        return nbRecords;
    }

    /**
     * Retourne l'index de l'enregistrement courant dans le fichier.<br>
     * La valeur retournee correspond au nombre d'enregistrements lus ou ecrits dans le fichier.<br>
     * Avant toute lecture ou ecriture, la methode retourne 0.
     * 
     * <pre>
     * <b>Exemple :</b>
     *      int index = getIndexRecord();
     * </pre>
     * 
     * @return un entier
     */
    public final int getIndexRecord() {
        return indexRecord;
    }

    /**
     * Retourne un enregistrement du fichier. L'enregistrement suivant est lu dans le fileReader.<br>
     * Cette methode peut se comparer a l'iterateur <i>next()</i> : elle incremente le pointeur.
     * Ainsi, lorsque l'application demande un enregistrement voulu alors que le pointeur est a sa position, il n'y a pas
     * de retour en arriere jusqu'au premier enregistrement.<br>
     * A la fin du fichier, la methode retourne <i>null</i>.
     * 
     * <pre>
     * <b>Exemple :</b>
     *      CDPPRecord rcd = getNextRecord();
     * </pre>
     * 
     * @return un enregistrement
     * 
     * @throws CDPPException
     */
    public final CDPPRecord getNextRecord() throws CDPPException {

        CDPPRecord nextRcd = null;

        // --- on lit le prochain enregistrement ---
        if (fileReader != null) {
            try {
                nextRcd = fileReader.readRecord();
            } catch (IOException e) {
                throw new CDPPException(e, "error.CDPP.readFile", filePath);
            }
        }
        // --- l'enregistrement suivant existe, on l'affecte
        //     sinon si on atteint la fin du fichier, on garde le dernier
        if (nextRcd != null) {
            // Parameter 0, value 0, is taken as the record date and cast to CDPPStandardDate.
            record = nextRcd;

            // --- on affecte la dateStart ---
            if (indexRecord == 0) {
                // This runs only for the first record read since opening or reopening.
                startTime = (CDPPStandardDate) record.getParameter(0).getValue(0);
            }

            // --- on incremente la position du pointeur ---
            ++indexRecord;

        } else if (record != null) {

            // --- on affecte le nombre d'enregistrements ---
            nbRecords = indexRecord;

            // This is reached on the first read past the end. Later calls find record null and
            // return null without changing anything.
            endTime = (CDPPStandardDate) record.getParameter(0).getValue(0);

            lastRecord = record;
            record = null;
        }
        // --- retourne l'enregistrement suivant ---
        return record;
    }

    /**
     * Retourne l'enregistrement courant du fichier. Si l'enregistrement suivant doit etre lu, il faut utiliser la
     * methode {@link #getNextRecord()}.<br>
     * L'appel de cette methode permet d'acceder en lecture et en ecriture a l'enregistrement retourne si le DataSet est
     * ouvert en ecriture.
     * 
     * <pre>
     * <b>Exemple :</b>
     *      CDPPRecord rcd = getRecord();
     * </pre>
     * 
     * @return un enregistrement
     */
    public final CDPPRecord getRecord() {
        return record;
    }

    /**
     * Retourne un enregistrement selon un index donne.<br>
     * Le premier enregistrement se situe en 1. <br>
     * Si le fichier est ouvert en ecriture, l'appel de cette methode genere une exception
     * 'WriterOpened'.<br>
     * Cette methode est gourmande en temps d'execution.
     * 
     * <pre>
     * <b>Exemple :</b>
     *      CDPPRecord rcd = getRecord(10);
     * </pre>
     * 
     * @param pIndex index voulu
     * 
     * @return un enregistrement
     * 
     * @throws CDPPException
     */
    public final CDPPRecord getRecord(int pIndex) throws CDPPException {

        // Indices are 1-based, and 0 or a negative index means 1. Moving forward reads on from the
        // cursor. Moving backward reopens the file and reads from the start, so the cost grows
        // with pIndex. Example with 5 records and the cursor on 3: getRecord(2) reopens the file
        // and reads 2 records, and getRecord(9) reads to the end and returns record 5.
        if (fileWriter != null)
            throw new CDPPException("error.CDPP.WriterOpened", filePath);

        // --- on initialise a 1 si < 1 ---
        if (pIndex <= 0) {
            pIndex = 1;
        }
        try {

            // --- Si l'enregistrement souhaite < a l'indice actuel
            //     alors on recommence a la premiere ligne ---
            if (pIndex < indexRecord) {
                // When pIndex equals the cursor, nothing is read and the current record is
                // returned.
                indexRecord = 0;
                record = null;

                if (fileReader != null) {
                    // --- ferme/ouvre le fichier si l'indice
                    //     souhaite est < au premier charge ---
                    fileReader.close();
                }
                fileReader.open(filePath);
            }
            // --- on parcours le fichier jusqu' a l'indice voulu ---
            while (indexRecord < pIndex && getNextRecord() != null)
                ;
        } catch (IOException e) {
            throw new CDPPException(e, "error.CDPP.readFile", filePath);
        }
        // Past the end, record is null, so the last record read is returned.
        return (record == null) ? lastRecord : record;
    }

    /**
     * Methode retournant le premier enregistrement du fichier.
     * 
     * <pre>
     * <b>Exemple :</b>
     *      CDPPRecord rcd = getFirstRecord();
     * </pre>
     * 
     * @return un enregistrement
     */
    public final CDPPRecord getFirstRecord() throws CDPPException {
        return getRecord(1);
    }

    /**
     * Methode retournant le dernier enregistrement du fichier.<br>
     * Cette methode lit l'integralite du fichier restant.
     * 
     * <pre>
     * <b>Exemple :</b>
     *      CDPPRecord rcd = getLastRecord();
     * </pre>
     * 
     * @return un enregistrement
     * 
     * @throws IOException
     */
    public final CDPPRecord getLastRecord() throws CDPPException, IOException {

        // Reads the remaining records. If the end was already reached it returns the stored last
        // record, and for an empty file it returns null.
        while (getNextRecord() != null)
            ;
        return lastRecord;
    }

    /**
     * Ecriture persistante egale a chaque appel d'une ligne dans le fichier courant.<br>
     * Le fichier doit etre ouvert en ecriture.
     * 
     * <pre>
     * <b>Exemple :</b>
     *      boucler au niveau appelant--> rcd = getRecord();
     *      write(Rcd);
     * </pre>
     * 
     * @param pRecord l'enregistrement courant a ecrire
     * 
     * @throws CDPPException
     * @throws IOException
     */
    public final void write(final CDPPRecord pRecord) throws CDPPException, IOException {

        if (fileReader != null)
            throw new CDPPException("error.CDPP.ReaderOpened", filePath);

        if (fileWriter == null)
            throw new CDPPException("error.CDPP.OutFilenameMissing");

        // The written record becomes the current and last record, so getRecord() returns it.
        record = pRecord;

        // --- on sauvegarde le dernier enregistrement ---
        lastRecord = record;

        // --- on incremente la position du pointeur ---
        ++indexRecord;
        // The counters are incremented before writing, so they already count the record if
        // writeRecord throws.
        ++nbRecords;

        // --- on ecrit dans le stream ---
        fileWriter.writeRecord(record);
    }

    /**
     * Parcourt le reste du fichier lu lorsque ses enregistrements ne sont pas de taille fixe et que la fin du fichier
     * n'a pas encore ete atteinte, puis revient a l'enregistrement courant.<br>
     * Cette methode doit etre appelee au debut de la lecture du fichier avant toute autre methode (comme getFirstRecord)
     * afin de parcourir une seule fois le fichier.<br>
     * 
     * <pre>
     * <b>Exemple :</b>
     *      computeMaxSizes();
     * </pre>
     * 
     * @throws CDPPException
     * @throws IOException
     */
    public final void computeMaxSizes() throws CDPPException, IOException {

        // Reads the rest of the file only when records are not of fixed size and the end has not
        // been reached yet.
        if (lastRecord == null && !fileReader.isFixedSize()) {

            // The local copy hides the field, which getNextRecord changes. A saved position of 0
            // returns to before the first record.
            int indexRecord = this.indexRecord;
            while (getNextRecord() != null) {
                // le resultat n'est pas exploite
                this.record.getParameter(0);
            }
            getRecord(indexRecord);
            if (indexRecord == 0) {
                this.indexRecord = 0;
                record = null;
                fileReader.close();
                fileReader.open(filePath);
            }
        }
    }

    /** Retourne le fichier en cours de lecture/ecriture */
    public final CDPPFile getFile() {

        // The open methods close the other stream first, so at most one of these is set.
        if (fileReader != null)
            return fileReader;
        else if (fileWriter != null)
            return fileWriter;

        return null;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // ///// GETTERS
    // ///////////////////////////////////////////////////////////////////////////////

    /** Methode permettant de recuperer l'objet manager de meta-donnees */
    public final CDPPMetaDataManager getMetaDataManager() {
        return mdm;
    }
}
