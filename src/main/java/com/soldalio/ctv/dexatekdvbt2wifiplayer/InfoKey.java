/*
 * Enumerates the keys for individual tuner, signal and channel details.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

public enum InfoKey{
			ROTATION,
			FEC,
			CONSTELLATION,
			CODE_RATE,
			GUARD_INTERVAL,
			MPLP,
			SPLP,
			FFT,
			PP,
			QUALITY,
			CH_NO,
			PROGRAM_NO,
			BAND,
			FREQUENCY,
			VPID,
			APID,
		}
