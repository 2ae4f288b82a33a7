/*
 * Seven tuner variants: OMEGA and OMEGA_V2, each with numbered LNA configurations.
 */
package com.meldevo;

public enum TunerType
{
    Tuner_Afatech_OMEGA,
    Tuner_Afatech_OMEGA_LNA_Config_1,
    Tuner_Afatech_OMEGA_LNA_Config_2,
	Tuner_Afatech_OMEGA_V2,
	Tuner_Afatech_OMEGA_V2_LNA_Config_1,
	Tuner_Afatech_OMEGA_V2_LNA_Config_2,
	Tuner_Afatech_OMEGA_V2_LNA_Config_3
}
