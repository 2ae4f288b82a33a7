/*
 * Computes and programs tuner frequency registers through TunerDriver. calibrate reads the chip's
 * mode and a 16-bit counter, sets the shared static mode, divider and multiplier, and rescales
 * lowBandLimits. tune then turns an offset and frequency into band, step and packed divider bytes,
 * writes them register by register, and finishes with writeBandRegisters at half the frequency.
 * Every driver call returns a status where zero means success, and each sequence stops at the
 * first nonzero status and returns it. All calls go to RadioTuner.currentChannel, which callers
 * set first.
 */
package com.meldevo.radio;

import android.os.SystemClock;

import com.valdelix.TunerDriver;

public class BandTuner {
	/**
	 * Read from register 60550 by calibrate; it picks divider, multiplier and the correction
	 * branch in computeRegisterValue.
	 */
	private static int mode;
	/**
	 * Only indexes 1 to 7 are compared, by getFrequencyBand.
	 */
	private static int[] highBandLimits = {392000, 440000, 484000, 533000, 587000, 645000, 
			710000, 782000, 860000, 1450000, 1492000, 1660000, 1685000};
	/**
	 * calibrate overwrites indexes 1 to 7 from the measured counter; index 8 stays fixed and index
	 * 0 is never read.
	 */
	private static int[] lowBandLimits = {53000, 74000, 111000, 148000, 222000, 296000, 445000, 
			573000, 950000};
	/**
	 * Stays 0 until calibrate reaches its mode switch, so computeDividers throws
	 * ArithmeticException if tune runs first.
	 */
	private static int divider;
	/**
	 * Frequencies below this clear bit 3 of the byte tune writes to 60492; at or above it they set
	 * that bit.
	 */
	private static int boundary = 312000;
	private static int multiplier;
	
	/**
	 * Returns 0 on success, the first nonzero driver status, or 0x5000000 when a poll never reads
	 * nonzero. The three reads run in order because later steps use their values.
	 */
	public static long calibrate() {
		int[] result = new int[4];
		int[] chipId = new int[2];
		int[] tempResult = new int[1];
		int[] statusValue = new int[1];
		int[] defaultValues1 = new int[2];

		long bytesWritten = readRegister(60550, 1, defaultValues1);
		
		if (bytesWritten == 0) {
			result[0] = defaultValues1[0];
			bytesWritten = readRegister(60675, 1, defaultValues1);
			if (bytesWritten == 0) {
				result[1] = defaultValues1[0];
				bytesWritten = readRegister(60707, 2, defaultValues1);
				if (bytesWritten == 0) {
					result[2] = defaultValues1[0];
					result[3] = defaultValues1[1];
					mode = result[0];
					// Mode 0 also changes the byte later written to 60801 from 6 to 0x10.
					int modeSetting=6;
					switch (mode) {
						case 0:  
						 divider = 2000;
						 multiplier = 3;
						 modeSetting = 0x10;
						 break;
						case 1:
						 divider = 0x5000;
						 multiplier = 0x12;
						 break;
						default:
						 divider = 640;
						 multiplier = 1;
						 break;
					}
				    // Register 60675 selects the step divisor, which is used only for
				    // lowBandLimits[7].
				    int stepDivisor=getStepDivisor(result[1]);
					int highByte = result[3] << 8;
					int counter=result[2] + highByte;
					// One read has already happened, so the loop makes at most 49 more reads, each
					// after a 2 ms sleep.
					int index = 1;
					// poll until the 16-bit counter reads non-zero
					while ((counter==0) && (index < 50)) {
						SystemClock.sleep(2);
						defaultValues1[0] = result[2];
						defaultValues1[1] = result[3];
						bytesWritten = readRegister(60707, 2, defaultValues1);
						if (bytesWritten != 0) {
							return bytesWritten;
						}
						highByte = defaultValues1[1] << 8;
						counter=defaultValues1[0]+highByte;
						index=index+1;
					}
					if (counter==0) {
						return 0x5000000;
					}
					// For k in 1..6 each limit is counter*divider/multiplier divided by
					// getStepDivisor(k); index 7 uses the divisor from 60675 instead. Example:
					// mode 0, counter 1000, register value 7 gives 2000000 and step 4*3 = 12, so
					// lowBandLimits[7] = 166666 and lowBandLimits[6] = 666666/6 = 111111.
					counter = counter * divider;
					stepDivisor = multiplier * stepDivisor;
					lowBandLimits[7] = counter / stepDivisor;
					lowBandLimits[6] = (counter / multiplier) / 6;
					lowBandLimits[5] = (counter / multiplier) / 8;
					lowBandLimits[4] = (counter / multiplier) / 12;
					lowBandLimits[3] = (counter / multiplier) / 16;
					lowBandLimits[2] = (counter / multiplier) / 24;
					lowBandLimits[1] = (counter / multiplier) / 32;
					index = 1;
					// These two queries go to channel 0 regardless of currentChannel.
					bytesWritten = TunerDriver.sendCommandSigned(0, 0, 0x1222, 1, tempResult);
					if (bytesWritten != 0) {
						return bytesWritten;
					}
					bytesWritten = TunerDriver.sendCommandSigned(0, 0, 0x1223, 2, chipId);
					if (bytesWritten != 0) {
						return bytesWritten;
					}
					// The ID is assembled little-endian. For this ID with tempResult 1, a fixed 50
					// ms wait replaces polling 60546.
					if ((chipId[1] << 8 | chipId[0]) == 37237 && tempResult[0] == 1) {
						SystemClock.sleep(50);
					}
					else {
						bytesWritten = readRegister(60546, 1, result);
						if (bytesWritten != 0) {
							return bytesWritten;
						}
						for (; (result[0] == 0 && (index < 50)); index=index+1) {
							SystemClock.sleep(2);
							bytesWritten = readRegister(60546, 1, result);
							if (bytesWritten != 0) {
								return bytesWritten;
							}
						}
						if (result[0] == 0) {
							return 0x5000000;
						}
					}
					// tune reads 60801 and passes it to computeRegisterValue as value.
					defaultValues1[0] = modeSetting;
					bytesWritten = writeRegister(60801, 1, defaultValues1);
					if (bytesWritten != 0) {
						return bytesWritten;
					}
					// If this read succeeds but the status is not 1, the method returns 0 without
					// sending the 0xd8d0 and 0xd8d1 commands.
					bytesWritten = TunerDriver.sendCommandSigned(RadioTuner.currentChannel, 8, 476, 1, statusValue);
					if ((bytesWritten != 0) || (statusValue[0] != 1)) {
						return bytesWritten;
					}
					bytesWritten = TunerDriver.sendCommand(RadioTuner.currentChannel, 0, 0xd8d0, 0, 1, 1);
					if (bytesWritten != 0) {
						return bytesWritten;
					}
					 bytesWritten = TunerDriver.sendCommand(RadioTuner.currentChannel, 0, 0xd8d1, 0, 1, 1);
					if (bytesWritten != 0) {
						return bytesWritten;
					}
					return bytesWritten;
				}
			}
		}
		return bytesWritten;
	}

	/**
	 * Callers take results from defaultValues only after a zero status.
	 */
	public static long readRegister(int baseAddress, int storeValues, int[] defaultValues) {
		return TunerDriver.sendCommandSigned(RadioTuner.currentChannel, 8, baseAddress, storeValues, defaultValues);
	}

	/**
	 * Returns the first nonzero status or the result of writeBandRegisters. It needs calibrate to
	 * have set divider and multiplier.
	 */
	public static long tune(int offset, int frequency) {
		int[] defaultValues = new int[7];
		int[] currentValues = new int[2];
		int[] statusValue = new int[1];
		int[] defaultValues1 = new int[1];

		long bytesRead = readRegister(60492, 1, defaultValues1);
		if (bytesRead == 0) {
			currentValues[0] = defaultValues1[0];
			bytesRead = readRegister(60801, 1, defaultValues1);
			if (bytesRead == 0) {
				currentValues[1] = defaultValues1[0];
				// All seven bytes are computed first and then written in the order 352, 60502,
				// 60492, 60493, 60494, 350, 351.
				defaultValues[0] = getFrequencyBand(frequency);
				defaultValues[1] = getStepIndex(offset);
				if (frequency < boundary) {
					// Masking with 0xe7 clears bits 3 and 4 and keeps the rest; for example 0x1f
					// becomes 0x07 below boundary and 0x0f at or above it.
					defaultValues[2] = currentValues[0] & 0xe7;
				}
				else {
					defaultValues[2] = currentValues[0] & 0xe7 | 8;
				}
				// Bytes 3 and 4 carry the value corrected by 60801; bytes 5 and 6 carry the
				// uncorrected value.
				int val1 = computeRegisterValue(frequency, currentValues[1]);
				defaultValues[3] = val1 & 0xff;
				defaultValues[4] = val1 >> 8 & 0xff;
				defaultValues[5] = getRegisterValue(frequency) & 0xff;
				defaultValues[6] = getRegisterValue(frequency) >> 8 & 0xff;

				defaultValues1[0] = defaultValues[0];
				bytesRead = TunerDriver.sendRaw(RadioTuner.currentChannel, 8, 352, 1, defaultValues1);
				if(bytesRead == 0) {
					defaultValues1[0] = defaultValues[1];
					bytesRead = writeRegister(60502, 1, defaultValues1);
					if(bytesRead == 0) {
						defaultValues1[0] = defaultValues[2];
						bytesRead = writeRegister(60492, 1, defaultValues1);
						if(bytesRead == 0) {
							defaultValues1[0] = defaultValues[3];
							bytesRead = writeRegister(60493, 1, defaultValues1);
							if(bytesRead == 0) {
								defaultValues1[0] = defaultValues[4];
								bytesRead = writeRegister(60494, 1, defaultValues1);
								if(bytesRead == 0) {
									defaultValues1[0] = defaultValues[5];
									bytesRead = TunerDriver.sendRaw(RadioTuner.currentChannel, 8, 350, 1, defaultValues1);
									if(bytesRead == 0) {
										defaultValues1[0] = defaultValues[6];
										bytesRead = TunerDriver.sendRaw(RadioTuner.currentChannel, 8, 351, 1, defaultValues1);
										if(bytesRead == 0) {
											bytesRead = TunerDriver.sendCommandSigned(RadioTuner.currentChannel, 8, 476, 1, statusValue);
											if(bytesRead == 0) {
												// The 0xd8cf command goes out only when the status
												// is 1, with argument 0 below 176143 and 1
												// otherwise.
												if (statusValue[0] == 1) {
													if(frequency < 176143) {
														bytesRead = TunerDriver.sendCommand(RadioTuner.currentChannel, 0, 0xd8cf, 0, 1, 0);
													}
													else
														bytesRead = TunerDriver.sendCommand(RadioTuner.currentChannel, 0, 0xd8cf, 0, 1, 1);
												}
													// writeBandRegisters runs whether or not the status
													// was 1, as long as the last call returned 0.
													if(bytesRead != 0) return bytesRead;
													bytesRead = writeBandRegisters(frequency);									
											}
										}
									}
								}
							}
						}
					} 
				}
			}
		}

			return bytesRead;
	}

	/**
	 * Offsets 5000 to 7500 in steps of 500 map to 0..5, and 8500 maps to 7; any other offset, 8000
	 * included, gives 6.
	 */
	public static int getStepIndex(int offset) {
		int value;

		switch(offset) {

			case 5000: {
				value = 0;
				break;
			}
			case 5500: {
				value = 1;
				break;
			}
			case 6000: {
				value = 2;
				break;
			}
			case 6500: {
				value = 3;
				break;
			}
			case 7000: {
				value = 4;
				break;
			}
			case 7500: {
				value = 5;
				break;
			}
			default: {
				value = 6;
				break;
			}
			case 8500: {
				value = 7;
				break;
			}
		}
		return value;
	}

	/**
	 * Up to 440000 gives 0, each later highBandLimits interval gives the next band, and anything
	 * above 782000 gives 7; for example 500000 falls in (484000, 533000] and gives 2.
	 */
	public static int getFrequencyBand(int frequency) {
		int band;

		if(frequency <= highBandLimits[1]) {
			band = 0;
		}
		else if (frequency > highBandLimits[1] && frequency <= highBandLimits[2]) {
			band = 1;
		}
		else if (frequency > highBandLimits[2] && frequency <= highBandLimits[3]) {
			band = 2;
		}
		else if (frequency > highBandLimits[3] && frequency <= highBandLimits[4]) {
			band = 3;
		}
		else if (frequency > highBandLimits[4] && frequency <= highBandLimits[5]) {
			band = 4;
		}
		else if (frequency > highBandLimits[5] && frequency <= highBandLimits[6]) {
			band = 5;
		}
		else if (frequency > highBandLimits[6] && frequency <= highBandLimits[7]) {
			band = 6;
		}
		else {
			band = 7;
		}

		return band;
	}

	/**
	 * Adds a signed correction to the packed value from computeDividers: a value below 32 adds,
	 * and 32 or more subtracts divisor*(64-value), so value acts as a 6-bit two's-complement
	 * number. Mode 0 scales the correction by 9/32; mode 1 uses 1/2, and any other mode always
	 * subtracts at 1/2.
	 */
	public static int computeRegisterValue(int frequency, int value) {
		int[] band = new int[1];
		int[] divisor = new int[1];
		int[] result = new int[1];
		int density;

		computeDividers(frequency, band, divisor, result);
		// Example in mode 0 with divisor 4: value 8 adds (9*32)>>5 = 9, and value 60 subtracts
		// (9*16)>>5 = 4.
		if(mode == 0 && value < 32) {
			density = result[0];
			result[0] = density + (9 * (divisor[0] * value) >> 5);
		}
		else if (mode == 0 && value >= 32) {
			result[0] = result[0] - (9 * (divisor[0] * (64 - value)) >> 5);
		}
		else if (mode == 1 && value < 32) {
			density = result[0];
			result[0] = density + ((divisor[0] * value) >> 1);
		}
		else {
			result[0] = result[0] - ((divisor[0] * (64 - value)) >> 1);
		}
		density = ((band[0] & 0x7) << 13) + result[0];

		return density;
	}

	/**
	 * Sends num values to reg on currentChannel through sendRaw and returns the driver status.
	 */
	public static long writeRegister(int reg, int num, int[] values) {
		return TunerDriver.sendRaw(RadioTuner.currentChannel, 8, reg, num, values);
	}

	/**
	 * Returns the band in bits 13 and up plus the rounded quotient
	 * multiplier*divisor*frequency/divider, and also fills all three out-arrays. The product is
	 * computed in int, so it wraps once it goes past Integer.MAX_VALUE.
	 */
	public static int computeDividers(int frequency, int[] band, int[] divisor, int[] result) {
		band[0] = getBandIndex(frequency);
		divisor[0] = getStepDivisor(band[0]);

		// A remainder of at least divider/2 rounds up. Example with band 1, divisor 32, divider
		// 640 and multiplier 1: 100000 gives 3200000/640 = 5000, packed as 8192+5000 = 13192,
		// while 100010 leaves a remainder of 320 and gives 5001.
		result[0] = (multiplier * (divisor[0] * frequency)) / divider;

		// round to nearest
		if (((multiplier * (divisor[0] * frequency)) - (result[0] * divider)) >= (divider >> 1)) {
			result[0] = result[0] + 1;
		}

		int density = ((band[0] & 0x7) << 13) + result[0];

		return density;
	}

	/**
	 * Band indexes 0..7 map to 48, 32, 24, 16, 12, 8, 6 and 4; band 8 or any other value maps to
	 * 2.
	 */
	public static int getStepDivisor(int band) {
		int result;

		switch(band) {
			case 0: {
				result = 0x30;
				break;
			}
			case 1: {
				result = 0x20;
				break;
			}
			case 2: {
				result = 24;
				break;
			}
			case 3: {
				result = 16;
				break;
			}
			case 4: {
				result = 12;
				break;
			}
			case 5: {
				result = 8;
				break;
			}
			case 6: {
				result = 6;
				break;
			}
			case 7: {
				result = 4;
				break;
			}
			default: {
				result = 2;
			}
		}

		return result;
	}

	/**
	 * Each band runs from just above the previous lowBandLimits entry up to and including the
	 * next, so the results shift once calibrate rewrites the limits.
	 */
	public static int getBandIndex(int frequency) {
		int result;
		if(frequency <= lowBandLimits[1]) {
			result = 0;
		}
		else if(frequency > lowBandLimits[1] && frequency <= lowBandLimits[2]) {
			result = 1;
		}
		else if(frequency > lowBandLimits[2] && frequency <= lowBandLimits[3]) {
			result = 2;
		}
		else if(frequency > lowBandLimits[3] && frequency <= lowBandLimits[4]) {
			result = 3;
		}
		else if(frequency > lowBandLimits[4] && frequency <= lowBandLimits[5]) {
			result = 4;
		}
		else if(frequency > lowBandLimits[5] && frequency <= lowBandLimits[6]) {
			result = 5;
		}
		else if(frequency > lowBandLimits[6] && frequency <= lowBandLimits[7]) {
			result = 6;
		}
		else if(frequency > lowBandLimits[7] && frequency <= lowBandLimits[8]) {
			result = 7;
		}
		else {
			result = 8;
		}

		return result;
	}

	/**
	 * Gives the packed value without the 60801 correction and discards the out-arrays.
	 */
	public static int getRegisterValue(int frequency) {
		int[] band = new int[1];
		int[] divisor = new int[1];
		int[] quotient = new int[1];
		int result = computeDividers(frequency, band, divisor, quotient);

		return result;
	}

	/**
	 * Takes the band from highBandLimits and the packed value from lowBandLimits, both for
	 * frequency/2, and writes them to 483, 481 and 482. Integer halving drops the odd remainder,
	 * so 600001 is treated as 300000.
	 */
	public static long writeBandRegisters(int frequency) {
		int b;
		int g;
		int[] defaultValues = new int[3];
		defaultValues[0] = getFrequencyBand(frequency / 2);
		b = getRegisterValue(frequency / 2);
		g = b & 0xff;
		defaultValues[1] = g;
		g = (b >> 8) & 0xff;
		defaultValues[2] = g;

		int[] values = new int[1];
			values[0] = defaultValues[0];
		long bytesWritten = TunerDriver.sendRaw(RadioTuner.currentChannel, 8, 483, 1, values);
		if (bytesWritten == 0) {
			values[0] = defaultValues[1];
			bytesWritten = TunerDriver.sendRaw(RadioTuner.currentChannel, 8, 481, 1, values);
			if (bytesWritten == 0) {
				values[0] = defaultValues[2];
				bytesWritten = TunerDriver.sendRaw(RadioTuner.currentChannel, 8, 482, 1, values);
			}
		}
		return bytesWritten;
	}

}
