package metaData.enums;

/**
 * Nature des fluctuations d'un parametre (FLUCTUATIONS).
 */
public enum CDPPFluctuationsTypeEnum {
    WAVEFORM
}
