/*
 * Holds the tuner configuration and hands channel selection and tuning to BandTuner. Setting the
 * static currentChannel before each call decides which channel BandTuner's driver traffic goes to.
 */
package com.meldevo.radio;

import com.valdelix.Resolution;

public class RadioTuner {
   public boolean enabled=false;
	public static int currentChannel = 0;
	public int gainControl = 112;
	public int[] defaultValues;
	public Resolution[] registerTable;
	public int pendingOffset = 0;

	/**
	 * SAMBA_NORMAL loads the RadioDefaults tables, resets gain to 112 and returns 0;
	 * SAMBA_LNA_Config_1 returns 72 and changes nothing.
	 */
	public long configureMode(SambaMode sambaMode) {
		long returnValue = 8;

		switch(sambaMode) {
			case SAMBA_NORMAL: {
				registerTable = RadioDefaults.registerTable;
				defaultValues = RadioDefaults.defaultValues;
				gainControl = 112;
				returnValue = 0;
				break;	
			}
			case SAMBA_LNA_Config_1: {
				returnValue = 72;
				break;
			}
		}
		
		return returnValue;
	}

	public long selectChannel(int channel) {
		currentChannel = channel;
		return BandTuner.calibrate();
	}

	public long tuneToChannel(int radioChannel, int offset, int frequency) {
		currentChannel = radioChannel;
		return BandTuner.tune(offset, frequency);
	}

	public long readStatus(int demodNumber) {
		
		return 0;
	}
	
}
