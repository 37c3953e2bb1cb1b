package common;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Classe pour modeliser les libelles d'erreur CDPP.<br>
 * Cette classe utilise le pattern "Singleton" afin de creer une seul instance pour ne charger qu'un seul fichier de
 * libelle lors de l'execution. Cette classe utilise le ressource bundle "common.messages" pour charger le fichier
 * "common/messages.properties".
 * 
 */
public final class CDPPMessageSingleton {

    /** instance de la classe */
    private static CDPPMessageSingleton mInstance;

    /** liste des libelles */
    private static ResourceBundle mMessage;

    /** Constructeur de l'objet charge les libelles en memoire */
    private CDPPMessageSingleton() {
        // The bundle is held in a static field but filled here, so getMessage works only after
        // getInstance has run once.
        mMessage = ResourceBundle.getBundle("common.messages");
    }

    /**
     * Methode d'instanciation de la classe.<br>
     * L'instanciation est portee sur la classe pour que le fichier soit charge qu'une et une seule fois <i>(pattern
     * singleton)</i>.
     * 
     * @return l'instance de la classe
     */
    public static CDPPMessageSingleton getInstance() {

        if (mInstance == null) {
            mInstance = new CDPPMessageSingleton();
        }
        return mInstance;
    }

    /**
     * Methode recuperant un message.<br>
     * Cette methode construit le message puis le renvoie.
     * 
     * @param pMessage identifiant du message dans le fichier de libelle
     * @param pArguments arguments du message
     * 
     * @return le message formate
     */
    public String getMessage(final String pMessage, final Object... pArguments) {

        String lMessage = "";

        try {
            // A missing key leaves the pattern empty, so the result is an empty string.
            // CDPPException tests for this empty length to report unknown keys.
            lMessage = mMessage.getString(pMessage);
        } catch (MissingResourceException ex) {
            // message non trouve
        }
        // MessageFormat fills {0}, {1}... from pArguments and treats single quotes in the pattern
        // as escapes.
        return MessageFormat.format(lMessage, pArguments);
    }
}
