package metaData.enums;

/**
 * Vitesse du repere d'un parametre (FRAME_VELOCITY). Aucune valeur n'est encore definie : une
 * valeur importee est conservee comme attribut importe.
 */
public enum CDPPFrameVelocityTypeEnum {
}
