/*
 * Modes that RfTuner.detectAndConfigure switches on to choose register tables and an IF value.
 */
package com.meldevo;

public enum OmegaMode
{
    OMEGA_NORMAL,
    OMEGA_LNA_Config_1,
    OMEGA_LNA_Config_2,
    OMEGA_LNA_Config_3,
}
