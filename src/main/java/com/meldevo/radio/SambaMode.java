/*
 * Modes for RadioTuner.configureMode; only SAMBA_NORMAL loads the defaults.
 */
package com.meldevo.radio;

public enum SambaMode {
	SAMBA_NORMAL,
	SAMBA_LNA_Config_1,
}
