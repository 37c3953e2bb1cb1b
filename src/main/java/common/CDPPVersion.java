package common;

/**
 * Classe de controle de version et de compatibilite avec le schema du CDPP.
 */
public abstract class CDPPVersion {

    /** Version majeure du projet (version) */
    public static final int MAJOR = 2;

    /** Version mineure du projet (version) */
    public static final int MINOR = 5;

    /** Numero de construction du projet (version) */
    public static final int BUILD = 0;

    /** Description de la version */
    private static final String COMMENT = (""
        + "intègre le schéma 2.0\n"
        + "Les identifiants passent de 64 à 128 caractères\n"
        + "Ajout des énumérés FLUCTUATIONS : WAVEFORMDATASET_RESOLUTION devient obligatoire\n"
        + "Création de l'énuméré CONSTANT_TYPE\n"
        + "Remplacement de la balise LABLAXIS par LABLXAXIS, LABLYAXIS et LABLZAXIS\n"
        + "GRAPHIC_TYPE devient une séquence pour permettre la répétition de LABEL_I\n"
        + "Création des balises PARAMETERS_GROUP, GROUP_ID et REPEAT pour l'encapsulation de paramètres répétés");

    /** Nom du schema */
    private static final String SCHEMA_NAME = "CDPP_METADATA";

    /** Version majeure du schema (versionschéma) */
    public static final int SCHEMA_MAJOR = 2;

    /** Version mineure du schema (versionschéma) */
    public static final int SCHEMA_MINOR = 0;

    /** Numero de construction du schema (versionschéma) */
    public static final int SCHEMA_BUILD = 0;

    /** Version majeure du schema courant (versionschéma) */
    private static int currentSchemaMajor = SCHEMA_MAJOR;

    /** Version mineure du schema courant (versionschéma) */
    private static int currentSchemaMinor = SCHEMA_MINOR;

    /** Numero de construction du schema courant (versionschéma) */
    private static int currentSchemaBuild = SCHEMA_BUILD;

    /**
     * Methode de recuperation de la version du projet.
     * 
     * @return la version du projet formate (majeure.mineure.construction)
     */
    public static final String getVersion() {
        // Gives "2.5.0" with the current constants.
        return (MAJOR + "." + MINOR + "." + BUILD);
    }

    /**
     * Methode de recuperation du commentaire de version.
     * 
     * @return la description de la version
     */
    public static final String getComment() {
        return (COMMENT);
    }

    /**
     * Methode de recuperation de la version du schema.
     * 
     * @return la version du schema formate (majeure.mineure)
     */
    public static final String getSchemaVersion() {
        // Gives "2.0". The schema build number is never included.
        return (SCHEMA_MAJOR + "." + SCHEMA_MINOR);
    }

    /**
     * Methode de recuperation de la version du schema courant.
     * 
     * @return la version du schema courant formate (majeure.mineure), suivie de ".construction" si celle-ci est non
     *         nulle
     */
    public static final String getCurrentSchemaVersion() {

        // A build of 0 is left out: 2.0 with build 0 gives "2.0", but with build 1 it gives
        // "2.0.1".
        if (currentSchemaBuild == 0) {
            return (currentSchemaMajor + "." + currentSchemaMinor);
        } else {
            return (currentSchemaMajor + "." + currentSchemaMinor + "." + currentSchemaBuild);
        }
    }

    /**
     * Methode de recuperation du nom du schema.
     * 
     * @return le nom du fichier du schema avec sa version (majeure.mineure)
     */
    public static final String getSchemaNameVersion() {
        // Gives "CDPP_METADATA_V2.0.xsd".
        return (SCHEMA_NAME + "_V" + SCHEMA_MAJOR + "." + SCHEMA_MINOR + ".xsd");
    }

    /**
     * Methode de recuperation du nom du schema non strict.
     * 
     * @return le nom du fichier du schema non strict avec sa version (majeure.mineure)
     */
    public static final String getSchemaNameVersionNoStrict() {
        // Gives "CDPP_METADATA_NO_STRICT_V2.0.xsd".
        return (SCHEMA_NAME + "_NO_STRICT_V" + SCHEMA_MAJOR + "." + SCHEMA_MINOR + ".xsd");
    }

    /**
     * Methode de recuperation de la version majeure courante du schema.
     * 
     * @return la version majeure du schema
     */
    public static final int getCurrentSchemaMajor() {
        return (currentSchemaMajor);
    }

    /**
     * Methode de recuperation de la version mineure courante du schema.
     * 
     * @return la version mineure du schema
     */
    public static final int getCurrentSchemaMinor() {
        return (currentSchemaMinor);
    }

    /**
     * Methode de recuperation du numero de construction courant du schema.
     * 
     * @return le numero de construction du schema courant
     */
    public static final int getCurrentSchemaBuild() {
        return (currentSchemaBuild);
    }

    /**
     * Methode permettant de definir la version majeure courante du schema.
     * 
     * @param pMajor version majeure du schema courant
     */
    public static final void setCurrentSchemaMajor(final int pMajor) {
        // The current schema values are static, so setting them affects every caller in the JVM.
        // They start at the built-in schema values.
        currentSchemaMajor = pMajor;
    }

    /**
     * Methode permettant de definir la version mineure courante du schema.
     * 
     * @param pMinor version mineure du schema courant
     */
    public static final void setCurrentSchemaMinor(final int pMinor) {
        currentSchemaMinor = pMinor;
    }

    /**
     * Methode permettant de definir le numero de construction courant du schema.
     * 
     * @param pBuild numero de construction du schema courant
     */
    public static final void setCurrentSchemaBuild(final int pBuild) {
        currentSchemaBuild = pBuild;
    }

    /**
     * Methode de controle de la compatibibite entre le schema definit et le schema courant.
     * 
     * @return <i>true</i> si le schema courant est compatible, <i>false</i> sinon
     */
    public static final boolean isCompatible() {

        // Only the major number is compared. With built-in major 2, a current 1.9 is refused,
        // while 2.7 or 3.0 is accepted.
        if (currentSchemaMajor < SCHEMA_MAJOR)
            return false;

        return true;
    }

    /** Constructeur non autorise. */
    private CDPPVersion() {
    }
}
