/*
 * Drives a USB receiver with one or two tuner devices. It reads and writes device registers
 * through the static UsbDriver bridge, and a RadioTuner handles the per-channel tuning step.
 * initialize must run first: it records tunerCount, reads the chip id at 0x1223 and picks
 * freqLow/freqHigh from freqRanges, may download a command table, and finishes with setStreamType
 * and configureArchitecture. tuneToFrequency, waitForLock and the state readers depend on the
 * tunerCount, freqHigh, channelFreq and architecture fields it leaves behind. Device calls return
 * a long status: above zero is a failure that the methods return at once, and zero or below lets
 * the sequence go on.
 */
package com.valdelix;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.b.tables.LookupTables;
import com.meldevo.radio.RadioTuner;
import com.meldevo.radio.RegisterValue;
import com.meldevo.radio.SambaMode;
import com.meldevo.usb.UsbDriver;

public class TunerDriver {
	/**
	 * Entry n-1 has the low n bits set, so bitMask(pos, n) can shift it into place; bitCount must
	 * be 1 to 8, since 0 or more than 8 indexes outside the array.
	 */
	private static final int[] bitMasks = new int[] {
		0x01,
		0x03,
		0x07,
		0x0f,
		0x1f,
		0x3f,
		0x7f,
		0xff
	};
	
	/**
	 * Static and shared by every instance; both entries stay (0, 0) until initialize sees chip id
	 * 0x9135 or 0x9175. The field read from 0xd800 picks the entry, whose width becomes freqLow
	 * and height becomes freqHigh.
	 */
	private static Size freqRanges[] = new Size[] {
		new Size(0, 0),
		new Size(0, 0)
	};

	/**
	 * Inclusive x..y ranges searched in order by tuneChannel; the index of the first range
	 * containing freq goes to register 0x4b. A value of 300000 matches entry 0 because it is
	 * checked first.
	 */
	private static Point2 freqBands[] = new Point2[] {
		new Point2(30000, 300000),
		new Point2(300000, 1000000),
		new Point2(1670000, 1680000)
	};
	
	/**
	 * Rows 0 to 20, each holding seven bytes that tuneChannel writes to 0xfb25 and 0xfbb5..0xfbba
	 * in column order; the rows differ only in their second and third columns.
	 */
	private static final int[][] parameterTable = new int[][] {
		new int[] { 101, 50, 128, 4, 74, 72, 64 }, 
		new int[] { 101, 50, 120, 4, 74, 72, 64 }, 
		new int[] { 101, 50, 112, 4, 74, 72, 64 }, 
		new int[] { 101, 50, 104, 4, 74, 72, 64 }, 
		new int[] { 101, 50, 96, 4, 74, 72, 64 }, 
		new int[] { 101, 50, 88, 4, 74, 72, 64 }, 
		new int[] { 101, 50, 80, 4, 74, 72, 64 }, 
		new int[] { 101, 50, 72, 4, 74, 72, 64 }, 
		new int[] { 101, 50, 64, 4, 74, 72, 64 }, 
		new int[] { 101, 50, 56, 4, 74, 72, 64 }, 
		new int[] { 101, 50, 48, 4, 74, 72, 64 }, 
		new int[] { 101, 50, 40, 4, 74, 72, 64 }, 
		new int[] { 101, 50, 32, 4, 74, 72, 64 }, 
		new int[] { 101, 50, 24, 4, 74, 72, 64 }, 
		new int[] { 101, 50, 16, 4, 74, 72, 64 }, 
		new int[] { 101, 50, 8, 4, 74, 72, 64 }, 
		new int[] { 101, 50, 0, 4, 74, 72, 64 }, 
		new int[] { 101, 49, 248, 4, 74, 72, 64 }, 
		new int[] { 101, 49, 240, 4, 74, 72, 64 }, 
		new int[] { 101, 49, 232, 4, 74, 72, 64 }, 
		new int[] { 101, 49, 224, 4, 74, 72, 64 }
	};
	
	/**
	 * Maps a grid position from tuneChannel's second grid (indices 0 to 69) to a parameterTable
	 * row; entries not assigned here stay 0 and so select row 0.
	 */
	private static final int[] indexTableX; static {
		indexTableX = new int[70];
		
		indexTableX[7] = 6;
		indexTableX[8] = 3;
		indexTableX[10] = 5;
		indexTableX[11] = 6;
		indexTableX[12] = 1;
		indexTableX[14] = 16;
		indexTableX[15] = 14;
		indexTableX[16] = 14;
		indexTableX[17] = 13;
		indexTableX[18] = 13;
		indexTableX[19] = 1;		
		indexTableX[21] = 19;
		indexTableX[22] = 18;
		indexTableX[23] = 9;
		indexTableX[24] = 18;
		indexTableX[25] = 15;
		indexTableX[26] = 14;
		indexTableX[27] = 16;
		indexTableX[28] = 13;
		indexTableX[29] = 20;
		indexTableX[30] = 12;
		indexTableX[31] = 1;
		indexTableX[33] = 18;
		indexTableX[34] = 17;
		indexTableX[35] = 16;
		indexTableX[36] = 15;
		indexTableX[37] = 14;
		indexTableX[38] = 14;
		indexTableX[39] = 14;
		indexTableX[40] = 13;
		indexTableX[41] = 20;
		indexTableX[42] = 6;
		indexTableX[43] = 19;
		indexTableX[44] = 1;
		indexTableX[45] = 16;
		indexTableX[46] = 15;
		indexTableX[47] = 15;
		indexTableX[48] = 14;
		indexTableX[49] = 20;
		indexTableX[50] = 7;
		indexTableX[51] = 20;
		indexTableX[52] = 12;
		indexTableX[53] = 18;
		indexTableX[54] = 11;
		indexTableX[55] = 16;
		indexTableX[57] = 1;
		indexTableX[58] = 1;
		indexTableX[59] = 20;
		indexTableX[60] = 20;
		indexTableX[61] = 20;			
		indexTableX[62] = 17;
		indexTableX[63] = 19;
		indexTableX[64] = 17;
		indexTableX[65] = 19;
		indexTableX[66] = 16;
		indexTableX[67] = 18;
		indexTableX[68] = 15;
		indexTableX[69] = 15;
	}	

	/**
	 * Row lookup for tuneChannel's lower grid when register 0x1dc reads 1 and freq is below
	 * 469000; positions 0 to 62, with unset entries selecting row 0.
	 */
	private static final int[] indexTableY; static {
		indexTableY = new int[63];

		indexTableY[0] = 7;
		indexTableY[1] = 2;
		indexTableY[2] = 7;
		indexTableY[3] = 3;
		indexTableY[4] = 13;
		indexTableY[5] = 8;
		indexTableY[6] = 5;
		indexTableY[7] = 20;
		indexTableY[8] = 17;
		indexTableY[9] = 19;
		indexTableY[10] = 16;
		indexTableY[11] = 19;
		indexTableY[12] = 15;
		indexTableY[13] = 17;
		indexTableY[14] = 10;
		indexTableY[15] = 3;
		indexTableY[16] = 7;
		indexTableY[17] = 5;
		indexTableY[18] = 2;
		indexTableY[20] = 19;
		indexTableY[21] = 18;
		indexTableY[22] = 15;
		indexTableY[23] = 12;
		indexTableY[24] = 11;
		indexTableY[25] = 9;
		indexTableY[26] = 8;
		indexTableY[27] = 2;
		indexTableY[29] = 1;
		indexTableY[31] = 19;
		indexTableY[32] = 18;
		indexTableY[33] = 16;
		indexTableY[34] = 15;
		indexTableY[35] = 13;
		indexTableY[36] = 12;
		indexTableY[37] = 20;
		indexTableY[38] = 17;
		indexTableY[39] = 11;
		indexTableY[40] = 18;
		indexTableY[42] = 5;
		indexTableY[43] = 14;
		indexTableY[44] = 3;
		indexTableY[45] = 19;
		indexTableY[46] = 12;
		indexTableY[47] = 4;
		indexTableY[48] = 11;
		indexTableY[50] = 3;
		indexTableY[51] = 5;
		indexTableY[52] = 8;
		indexTableY[53] = 20;
		indexTableY[54] = 14;
		indexTableY[55] = 15;
		indexTableY[56] = 14;
		indexTableY[58] = 16;
		indexTableY[59] = 13;
		indexTableY[60] = 20;
		indexTableY[61] = 18;
		indexTableY[62] = 20;
	}

	/**
	 * Row lookup for tuneChannel's upper grid when register 0x1dc reads 1 and freq is 469000 or
	 * more; positions 0 to 49, with unset entries selecting row 0.
	 */
	private static final int[] indexTableZ; static {
		indexTableZ = new int[50];
		
		indexTableZ[0] = 16;
		indexTableZ[1] = 14;
		indexTableZ[2] = 14;
		indexTableZ[3] = 13;			
		indexTableZ[4] = 13;
		indexTableZ[5] = 1;
		indexTableZ[7] = 19;
		indexTableZ[8] = 18;
		indexTableZ[9] = 9;
		indexTableZ[10] = 18;
		indexTableZ[11] = 15;
		indexTableZ[12] = 14;
		indexTableZ[13] = 16;
		indexTableZ[14] = 13;
		indexTableZ[15] = 20;
		indexTableZ[16] = 12;
		indexTableZ[17] = 1;
		indexTableZ[19] = 18;
		indexTableZ[20] = 17;
		indexTableZ[21] = 16;
		indexTableZ[22] = 15;
		indexTableZ[23] = 14;
		indexTableZ[24] = 14;
		indexTableZ[25] = 14;
		indexTableZ[26] = 13;
		indexTableZ[27] = 20;
		indexTableZ[28] = 6;
		indexTableZ[29] = 19;
		indexTableZ[30] = 1;
		indexTableZ[31] = 16;
		indexTableZ[32] = 15;
		indexTableZ[33] = 15;
		indexTableZ[34] = 14;
		indexTableZ[35] = 20;
		indexTableZ[36] = 7;
		indexTableZ[37] = 20;
		indexTableZ[38] = 12;
		indexTableZ[39] = 18;
		indexTableZ[40] = 11;
		indexTableZ[41] = 16;
		indexTableZ[43] = 1;
		indexTableZ[44] = 1;
		indexTableZ[45] = 20;
		indexTableZ[46] = 20;
		indexTableZ[47] = 20;
		indexTableZ[48] = 17;
		indexTableZ[49] = 19;
	}

	/**
	 * Static, so every instance and every static helper here talks through whichever bridge the
	 * most recent constructor created.
	 */
	public static UsbDriver bridge;
	private static RadioTuner scanner;
	
	/**
	 * Set by initialize; most loops run over device ids 0..tunerCount-1, and the per-tuner arrays
	 * here hold two entries.
	 */
	private int tunerCount = 0;	
	/**
	 * Updated by tuneChannel only after its final register write succeeds.
	 */
	private int lastFrequency[] = new int[] { 642000, 642000 };
	/**
	 * Filled by tuneToFrequency for each tuner it programs and passed to scanner.tuneToChannel by
	 * tuneChannel.
	 */
	private int channelFreq[] = new int[2];	
	/**
	 * Stays false through the first initialize and is set at its end; configureArchitecture runs
	 * rescanTuners and clears register 0 on each tuner only once this is true.
	 */
	private boolean fallbackDone = false;
	/**
	 * True when the firmware version read is nonzero or after sendCommandSequence succeeds; it
	 * gates the command download and the clock and offset writes in initialize.
	 */
	private boolean secondaryMode = false;
	private boolean retuneNeeded = false;
	/**
	 * Read by configureArchitecture and setStreamType to choose between write sequences for tuner
	 * 0.
	 */
	private int[] statusBuffer = new int[1];
	/**
	 * One state object per tuner; readTunerState hands out these same objects, and waitForLock
	 * resets and fills them.
	 */
	private TunerState[] tunerStates = new TunerState[] {
		new TunerState(true, true, 0, 0),
		new TunerState(true, true, 0, 0)
	};
	private StreamType streamType;
	/**
	 * Assigned only at the end of a successful configureArchitecture; rescanTuners,
	 * tuneToFrequency and waitForLock read it to decide between all tuners and a single one.
	 */
	private Architecture architecture;
	/**
	 * Filled from LookupTables by initialize unless the chip is 0x9135 with parameter 2;
	 * tableA..tableC feed sendCommandSequence, and tableD/tableE feed applyPidFilters.
	 */
	private int[] tableA;
	private Interval[] tableB;
	private int[] tableC;
	private int[] tableD;
	private Resolution[] tableE;
	/**
	 * Taken from freqRanges in initialize; freqLow is scaled by 1000 before encoding, and freqHigh
	 * selects programFrequency's packet set.
	 */
	private long freqLow;
	private long freqHigh;
	/**
	 * Last 23-bit offset word from calcFrequencyOffset, written to register 0x29 in three bytes.
	 */
	private long lastValue;	
	
	/**
	 * Replaces the static bridge and scanner, so building a second TunerDriver redirects all
	 * instances to the new USB connection.
	 */
	public TunerDriver(UsbManager usbManager, Context context, int ai) {
		bridge = new UsbDriver(usbManager, context, ai);
		scanner = new RadioTuner();
	}
	
	/**
	 * Clears bitCount bits at bitOffset in bitField and ORs in offset shifted to bitOffset.
	 * Example: packBits(0, 0xB5, 4, 1) clears bit 4 and yields 0xA5. The new value is shifted but
	 * not masked, so it must fit in bitCount bits or it spills into neighboring bits.
	 */
	private static int packBits(int offset, int bitField, int bitOffset, int bitCount) {
		int clearedField = invertMask(bitField, bitOffset, bitCount);
		bitField = offset << bitOffset;
		bitField |= clearedField;
		return bitField;
	}

	/**
	 * Writes 1 into bit 0 of 0xf992 in bank 8 by read-modify-write.
	 */
	public static long readStatus(int deviceId) {
		return sendCommand(deviceId, 0x8, 0xf992, 0, 1, 1);
	}
	
	/**
	 * Writes state into bit 0 of 0xf993 in bank 8.
	 */
	public static long readStatusWith(int deviceId, int state) {
		return sendCommand(deviceId, 0x8, 0xf993, 0, 1, state);
	}
	
	/**
	 * Writes value into a bit field of one register. For a full byte (bitCount 8) it writes value
	 * directly and ignores offset; otherwise it reads the byte, merges the field with packBits and
	 * writes it back, skipping the write if the read fails.
	 */
	public static long sendCommand(int deviceId, int Bank, int Addr, int offset, int bitCount, int value) {
		int[] rawData = new int[1];
		rawData[0] = value;
		long returnValue;
		int actualBank;
		
		// Bank 0 addresses up to 0xff use access mode 1 and all others use 2; the same rule is
		// repeated in every bridge helper below.
		if ((Bank == 0) && (Addr <= 0xff)) {
			actualBank = 1;
		} else {
			actualBank = 2;
		}
		if (bitCount == 8) { // 8 bits
			returnValue = bridge.sendData(deviceId, Bank, Addr, actualBank, 1, rawData);
		} else {
			returnValue = bridge.receiveData(deviceId, Bank, Addr, actualBank, 1, rawData);
			if (returnValue <= 0) {
				rawData[0] = packBits(value, rawData[0], offset, bitCount);
				returnValue = bridge.sendData(deviceId, Bank, Addr, actualBank, 1, rawData);
			}
		}
		return returnValue;
	}

	/**
	 * Despite the name, this reads one byte into byteArray[0] and, unless bitCount is 8, replaces
	 * it with the field value. Example: 0xB5 read with offset 4 and count 1 gives (0xB5 & 0x10) >>
	 * 4 = 1.
	 */
	public static long sendCommandArray(int deviceId, int bank, int address, int bitOffset, int bitCount, int[] byteArray) {
		int actualBank = ((bank == 0) && (address <= 0xff)) ? 1 : 2;
		long returnValue = bridge.receiveData(deviceId, bank, address, actualBank, 1, byteArray);
		if ((returnValue <= 0) && (bitCount != 8)) {
			byteArray[0] = extractBits(byteArray[0], bitOffset, bitCount);
		}
		return returnValue;
	}
	
	/**
	 * Writes byteCount values from byteArray starting at address with no read-back or masking.
	 */
	public static long sendRaw(int deviceId, int bank, int address, int byteCount, int[] byteArray) {
		int actualBank = (bank == 0) && (address <= 0xff) ? 1 : 2;
		return bridge.sendData(deviceId, bank, address, actualBank, byteCount, byteArray);
	}
	
	/**
	 * Passes its arguments straight to bridge.exchangeData; readFirmwareVersion and
	 * sendCommandSequence use it for command codes such as 0x22..0x29.
	 */
	private long forwardCommand(int offset, int bitOffset, int bitCount, int byteCount, int[] inputArray, int bitField, int[] outputArray) {
		return bridge.exchangeData(offset, bitOffset, bitCount, byteCount, inputArray, bitField, outputArray);
	}

	/**
	 * Sets a clock source from freq, writes a 24-byte packet to 0x011b and then a 36-byte packet
	 * built from ten constants to 0x0001. freq must be 5000, 6000, 7000 or 8000, otherwise it
	 * returns 29 before any write. freqVal must be 20250000 or 20480000, otherwise it returns 55,
	 * but only after the clock and packet writes have already gone out.
	 */
	private long programFrequency(int deviceId, int freq, long freqVal) {
		long returnValue = 0;
		int[] packetFF6  = new int[36];		
		int[] packetFF14 = new int[] { 0x5E,0x45,0x5B,0x7F,
									   0x56,0x6A,0x4D,0xC5,
									   0x2C,0xF9,0x2B,0xA7,
									   0x29,0x3A,0x25,0x1B,
									   0x17,0x01,0x16,0x53,
									   0x15,0x16,0x12,0xFA };
		int[] packetDefault = new int[] { 0x5F,0x57,0x5C,0x89,
										  0x57,0x65,0x4E,0xA8,
										  0x2D,0x7C,0x2C,0x26,
										  0x29,0xB2,0x25,0x86,
										  0x17,0x44,0x16,0x94,
										  0x15,0x53,0x13,0x31 };
		int[] packet = null;

		// Any freqVal other than 20250000 takes the default packet here; an unsupported freqVal is
		// rejected only further down.
		if (freqVal == 20250000) packet = packetFF14;
		else                     packet = packetDefault;		

		int clockSource = 0;
		
		// Example: freq 5000 writes 3 into the two-bit field at bit 0 of 0xcfff, while 6000 writes
		// 0.
		if (freq == 5000)      clockSource = 3;
		else if (freq == 6000) clockSource = 0;
		else if (freq == 7000) clockSource = 1;
		else if (freq == 8000) clockSource = 2;
		else return 29;
		
		returnValue = sendCommand(deviceId, 8, 0xcfff, 0, 2, clockSource);		
		if (returnValue > 0 ) return returnValue;

		returnValue = sendRaw(deviceId, 8, 0x011b, 0x18, packet);
		if (returnValue > 0) return returnValue;		
	
		int int1, int2, int3, int4, int5;
		int int6, int7, int8, int9, int10;
		// Each supported freqVal has its own ten constants; the packing below fixes which constant
		// lands at which byte position.
		if (freqVal == 20250000) {
			int1     = 53865943; 
			int2     = 26932971;
			int3     = 13468130;	
			int4     = 13466486;		
			int5     = 13464842;
			int6     = 26932971;	
			int7     = 13466486;
			int8     = 6733243;
			int9     = 0x27e;			
			int10    = 0x19b;
		} else if (freqVal == 20480000) {
			int1     = 53261003; 
			int2     = 26630502;
			int3     = 13316876;	
			int4     = 13315251;		
			int5     = 13313626;
			int6     = 26630502;	
			int7     = 13315251;
			int8     = 6657625;
			int9     = 0x285;			
			int10    = 0x196;
		}
		else return 55;

		int[] timeout = new int[1];
		// Register 0x45 is read from device 0 whatever deviceId is; setMultiplier writes it, with
		// 1 meaning that the first eight constants are halved.
		returnValue = sendCommandSigned(0x0, 0x8, 0x45, 1, timeout);
		if (returnValue > 0) return returnValue;		
	
		if (timeout[0] == 1) {
			int1 /= 2;
			int2 /= 2;
			int3 /= 2;
			int4 /= 2;	
			int5 /= 2;	
			int6 /= 2;	
			int7 /= 2;
			int8 /= 2;			
		}
		
		// Each constant is packed high byte first. Example: int1 = 53865943 = 0x335EDD7 gives
		// 0x03, 0x35, 0xED, 0xD7, and the top byte keeps only two bits (one bit for int6, int7 and
		// int8).
		packetFF6[0]  = (int1 & 0x3000000) >> 0x18;
		packetFF6[1]  = (int1 & 0xff0000) >> 0x10;
		packetFF6[2]  = (int1 & 0xff00) >> 0x8;
		packetFF6[3]  = (int1 & 0xff);
		
		packetFF6[4]  = (int6 & 0x1000000) >> 0x18;
		packetFF6[5]  = (int6 & 0xff0000) >> 0x10;
		packetFF6[6]  = (int6 & 0xff00) >> 0x8;		
		packetFF6[7]  = (int6 & 0xff);
		
		packetFF6[8]  = (int3 & 0x3000000) >> 0x18;
		// Shifting right by 16 drops bits 14 and 15, so this mask yields the same byte as
		// 0xff0000.
		packetFF6[9]  = (int3 & 0xffc000) >> 0x10;
		packetFF6[10] = (int3 & 0xff00) >> 0x8;		
		packetFF6[11] = (int3 & 0xff);

		packetFF6[12] = (int4 & 0x3000000) >> 0x18;
		packetFF6[13] = (int4 & 0xffc000) >> 0x10;
		packetFF6[14] = (int4 & 0xff00) >> 0x8;		
		packetFF6[15] = (int4 & 0xff);		

		packetFF6[16] = (int5 & 0x3000000) >> 0x18;
		packetFF6[17] = (int5 & 0xffc000) >> 0x10;
		packetFF6[18] = (int5 & 0xff00) >> 0x8;		
		packetFF6[19] = (int5 & 0xff);

		packetFF6[20] = (int8 & 0x1000000) >> 0x18;
		packetFF6[21] = (int8 & 0xff0000) >> 0x10;
		packetFF6[22] = (int8 & 0xff00) >> 0x8;		
		packetFF6[23] = (int8 & 0xff);		
		
		packetFF6[24] = (int2 & 0x3000000) >> 0x18;
		packetFF6[25] = (int2 & 0xff0000) >> 0x10;
		packetFF6[26] = (int2 & 0xff00) >> 0x8;		
		packetFF6[27] = (int2 & 0xff);
		
		packetFF6[28] = (int7 & 0x1000000) >> 0x18;
		packetFF6[29] = (int7 & 0xff0000) >> 0x10;
		packetFF6[30] = (int7 & 0xff00) >> 0x8;		
		packetFF6[31] = (int7 & 0xff);

		// The last two constants go low byte first, unlike the four-byte fields above.
		packetFF6[32] = (int9 & 0xff);
		packetFF6[33] = (int9 & 0xff00) >> 0x8;

		packetFF6[34] = (int10 & 0xff);
		packetFF6[35] = (int10 & 0xff00) >> 0x8;

		returnValue = sendRaw(deviceId, 8, 0x0001, 0x24, packetFF6);
		return returnValue;
	}

	/**
	 * Runs four steps in order, each only if the previous one returned zero or below: set bit 0 of
	 * 0xf993, write block.code as two values (code, then code >> 8) to 0xf996, set bit 0 of
	 * 0xf994, and write tuningOffset to 0xf995.
	 */
	public static long sendHeaderCommand(int deviceId, int tuningOffset, ConfigBlock block) {
		long returnValue;
		int[] data = new int[2];
		
		returnValue = sendCommand(deviceId, 8, 0xf993, 0, 1, 1);
		if (returnValue <= 0L) {
			data[0] = block.code;
			data[1] = (block.code >> 8);
			returnValue = sendRaw(deviceId, 8, 0xf996, 2, data);
			if (returnValue <= 0L) {
				returnValue = sendCommand(deviceId, 8, 0xf994, 0, 1, 1);
				if (returnValue <= 0L) {
					returnValue = sendRaw(deviceId, 8, 0xf995, 1, new int[] { tuningOffset });
				}
			}
		}
		return returnValue;
	}

	// Fixed-point quotient of dividend / divisor with bitRange fractional bits.
	private static long fixedPointDivide(long dividend, long divisor, long bitRange) {
		long quotient = 0;
		long workingDividend = dividend;
		long result = 0;
		long i = 0;
		
		// The division is strict, so dividend == divisor leaves the quotient 0 and the first loop
		// pass produces the 1. Example: (3, 2, 2) gives quotient 1, remainder 1, fraction bits 10,
		// result 6, which is 1.5 in two fractional bits.
		if (workingDividend > divisor) {
			quotient = workingDividend / divisor;
			workingDividend = workingDividend - (quotient * divisor);
		} else {
			quotient = 0;
		}
		// Each pass compares the remainder before doubling it, so the bits produced are
		// remainder/divisor scaled by 2^bitRange; bitRange 0 returns just the integer part.
		if (i < bitRange) {
			do {
				if (workingDividend >= (divisor - 0)) {
					result++;
					workingDividend -= divisor;
				}
				i++;
				result = result << 1;
				workingDividend = workingDividend << 1;
			} while (i < bitRange);
		}
		result += quotient << (int)bitRange;
		return result;
	}

	/**
	 * Turns an offset into a signed 23-bit fraction of freq, halved when register 0x45 on device 0
	 * reads 1, and stores it in outputFreqBuffer[0] only if that read succeeds. Example: freq
	 * 20480000, offset 5120000, direction false gives 0.25 * 2^23 = 2097152, negated and masked to
	 * 0x600000; with 0x45 at 1 it gives 0x700000.
	 */
	private long calcFrequencyOffset(long freq, long offset, boolean offsetDirection, long[] outputFreqBuffer) {
		long adjustedFreq = freq;
		long adjustedOffset = offset;
		int[] timeout = new int[1];		
		boolean offsetSign = true;
		
		long halfFreq = freq / 2;
		
		// A true offsetDirection reverses the offset before its sign is taken.
		if (offsetDirection == true)
			adjustedOffset *= -1;

		if (adjustedOffset >= 0) {
			offsetSign = false;
		} else {
			offsetSign = true;
			adjustedOffset *= -1;
		}

		// Offsets above half of freq are folded down by whole multiples of freq. Example: 15000000
		// with freq 20480000 becomes -5480000.
		if (adjustedOffset > halfFreq) {
			do {
				adjustedOffset -= adjustedFreq;
				if (adjustedOffset < halfFreq) break;
			} while (adjustedOffset > halfFreq);
		}
		
		// A non-negative magnitude flips the sign flag; a result pushed negative by folding keeps
		// the flag and takes its magnitude, so for the plain case the stored fraction ends up
		// negated.
		if (adjustedOffset >= 0) {
			offsetSign = !offsetSign;
		} else {
			adjustedOffset *= -1;
		}

		long result = fixedPointDivide(adjustedOffset, adjustedFreq, 23);
		
		if (offsetSign)
			result *= -1;

		long returnValue = sendCommandSigned(0, 8, 0x45, 1, timeout);
		if (returnValue <= 0) {
			if (timeout[0] == 1)
				result /= 2;
			// Masking after the halving keeps 23 bits of the two's-complement value; initialize
			// and setMultiplier then send the low three bytes with the top byte cut to seven bits.
			result &= 0x7fffff;
			outputFreqBuffer[0] = result;
		}
		return returnValue;
	}

	/**
	 * Stores freq / 1000000 with 19 fractional bits and returns 0 as its status. Example: freqLow
	 * 12000 scaled by 1000 is 12000000, giving 12 << 19 = 0x600000.
	 */
	private long encodeFrequency(long freq, long[] outputFreqBuffer) {
		long val = fixedPointDivide(freq, 1000000, 19);
		long result = 0;
		outputFreqBuffer[0] = val;
		return result;
	}
	
	/**
	 * Returns packedField with the bitCount-bit field at bitPosition cleared.
	 */
	private static int invertMask(int packedField, int bitPosition, int bitCount) {
		int mask = ~bitMask(bitPosition, bitCount);
		return(mask & packedField);
	}

	/**
	 * A plain read of byteCount bytes into byteArray with no field extraction; readParameter,
	 * readRegister and many status checks go through it.
	 */
	public static long sendCommandSigned(int deviceId, int Bank, int Addr, int byteCount, int[] byteArray) {
		int actualBank = (Bank == 0) && (Addr <= 0xff) ? 1 : 2;
		return bridge.receiveData(deviceId, Bank, Addr, actualBank, byteCount, byteArray);
	}
	
	/**
	 * Same computation as encodeFrequency. Example: freqHigh 20250000 gives 20.25 * 2^19 =
	 * 0xA20000, sent as 0x00, 0x00, 0xA2.
	 */
	private long encodeFrequencyAlt(long freq, long[] outputFreqBuffer) {
		long val = fixedPointDivide(freq, 1000000, 19);
		long result = 0;
		outputFreqBuffer[0] = val;
		return result;
	}
	
	/**
	 * Example: bitMask(2, 3) = 0x07 << 2 = 0x1c.
	 */
	private static int bitMask(int bitPosition, int bitCount) {
		return(bitMasks[bitCount - 1] << bitPosition);
	}

	/**
	 * Masks the field and shifts it down to bit 0; for bitPosition 7 and bitCount 1 the result is
	 * 0 or 1.
	 */
	private static int extractBits(int packedField, int bitPosition, int bitCount) {
		int mask = bitMask(bitPosition, bitCount);
		packedField &= mask;
		return(packedField >> bitPosition);
	}

	/**
	 * Tunes one device to freq. It clears 0x40 and 0x47 and bit 0 of 0xf999, then writes the
	 * freqBands index to 0x4b. When 0x1c6 reads 1 it also rounds freq onto a 6000-step grid and
	 * writes one parameterTable row. It then has the scanner tune using channelFreq, and finally
	 * writes 0 to register 0, recording lastFrequency only if that succeeds. Any failing step
	 * returns its status at once.
	 */
	private long tuneChannel(int deviceId, int freq) {
		int[] workingData = new int[1];
		int[] statusFlag = new int[1];
		long returnValue = -1;
		int tablePtr = 0;
		int[] singleByte = new int[] { 0 };
		
		workingData[0] = 0;
		
		returnValue = sendRaw(deviceId, 0x8, 0x0040, 1, singleByte);
		if (returnValue <= 0L) {
			singleByte[0] = 0;
			returnValue = sendRaw(deviceId, 0x8, 0x0047, 1, singleByte);
			if (returnValue <= 0L) {
				returnValue = sendCommand(deviceId, 8, 0xf999, 0, 1, 0);
				if (returnValue <= 0L) {
					// Scans the three bands in order; when none contains freq the index becomes
					// 0xff. Example: 474000 lies in 300000..1000000, giving 1.
					int i = 0;
					do {
						if (i < 3) {
							if (freq >= freqBands[i].x) {								
								if (freq >= freqBands[i].x && freq <= freqBands[i].y) {
									tablePtr = i;
									break;
								}
							}
						} else {
							tablePtr = 0xff;
							break;
						}
						i++;
					} while (true);
					
					singleByte[0] = tablePtr;
					
					returnValue = sendRaw(deviceId, 0x8, 0x004b, 1, singleByte);
					if (returnValue > 0L) {
						return returnValue;
					}
					returnValue = sendCommandSigned(deviceId, 0x8, 0x01c6, 1, workingData);
					if (returnValue > 0)
						return returnValue;
					// The row table step runs only when register 0x1c6 reads exactly 1; any other
					// value goes straight to the scanner call.
					if (workingData[0] == 1) {
						returnValue = sendCommandSigned(deviceId, 0x8, 0x01dc, 1, statusFlag);
						if (returnValue > 0)
							return returnValue;
						// A value of 1 at 0x1dc selects the two grids based at 93143 and 473143
						// (indexTableY/Z); any other value selects the grid based at 177143 and
						// 473143 (indexTableX).
						if (statusFlag[0] == 1) {
							int currentFlag = 0;
							// Coarse position by integer division, clamped to the table size.
							// Below 469000 it counts from 93143 and caps at 62; from 469000 up to
							// 767142 it counts from 473143, with values under 473143 giving 0;
							// anything higher takes 49.
							if (freq < 469000) {							
								if (freq > 93143) 
									currentFlag = (freq - 93143) / 6000;
								if (currentFlag > 62)
									currentFlag = 62;
							} else if (freq < 767143) {
								if (freq < 473143)
									currentFlag = 0;
								else
									currentFlag = (freq - 473143) / 6000;	
							} else {
								currentFlag = 49;
							}
							
							// Moves up one step when freq is strictly closer to the next grid
							// point. Example: 500000 gives (500000-473143)/6000 = 4, and since
							// 2857 from 497143 is not more than 3143 to 503143 it stays 4;
							// indexTableZ[4] = 13 selects row 13.
							if (currentFlag < 62) {
								if (freq > 93143) {
									if (freq < 469000) {
										if (freq < 465143) {
											int nextFlag = (((currentFlag+1) * 6000) + 93143);
											int prevFlag = (currentFlag * 6000) + 93143;							
											if (freq - prevFlag > nextFlag - freq)
												currentFlag++;
											if (currentFlag > 62)
												currentFlag = 62;
										} else
											currentFlag = 62;
									} else if (freq > 473143) {
										int nextFlag = (((currentFlag+1) * 6000) + 473143);
										int prevFlag = (currentFlag * 6000) + 473143;									
										if (freq - prevFlag > nextFlag - freq)
											currentFlag++;
										if (currentFlag > 49)
											currentFlag = 49;
									} else
										currentFlag = 0;
								}
							}
							
							if (freq < 469000)
								tablePtr = indexTableY[currentFlag];
							else
								tablePtr = indexTableZ[currentFlag];
						} else {
							// Below 400000 positions run 7..13 from 177143; from 400000 to 803146
							// they start at 14 from 473143; above that the position is 69.
							// Example: 500000 gives 4 + 14 = 18, rounding keeps 18, and
							// indexTableX[18] = 13.
							int currentFlag = 0;
							if (freq < 400000) {
								if (freq > 177143) 
									currentFlag = ((freq - 177143) / 6000) + 7;
								else
									currentFlag = 7;
								if (currentFlag > 13)
									currentFlag = 13;
								
							} else if (freq < 803147) {
								if (freq < 473143)
									currentFlag = 14;
								else
									currentFlag = ((freq - 473143) / 6000) + 14;
							} else {
								currentFlag = 69;
							}
							
							if (currentFlag < 69) {
								if (freq > 177143) {
									if (freq < 400000) {
										if (freq < 213143) {
											int nextFlag = (((currentFlag-7+1) * 6000) + 177143);
											int prevFlag = ((currentFlag-7) * 6000) + 177143;							
											if (freq - prevFlag > nextFlag - freq)
												currentFlag++;
											if (currentFlag > 13)
												currentFlag = 13;
										} else
											currentFlag = 13;
									} else if (freq > 473143) {
										int nextFlag = (((currentFlag-14+1) * 6000) + 473143);
										int prevFlag = ((currentFlag-14) * 6000) + 473143;									
										if (freq - prevFlag > nextFlag - freq)
											currentFlag++;
									} else
										currentFlag = 14;
								}
							}
							tablePtr = indexTableX[currentFlag];
						}

						// The seven columns of the chosen row go to seven registers one byte at a
						// time; a failure part way leaves the earlier bytes written.
						singleByte[0] = parameterTable[tablePtr][0];
						returnValue = sendRaw(deviceId, 8, 0xfb25, 1, singleByte);
						if (returnValue > 0L)
							return returnValue;
						
						singleByte[0] = parameterTable[tablePtr][1];
						returnValue = sendRaw(deviceId, 8, 0xfbb5, 1, singleByte);
						if (returnValue > 0L)
							return returnValue;

						singleByte[0] = parameterTable[tablePtr][2];
						returnValue = sendRaw(deviceId, 8, 0xfbb6, 1, singleByte);
						if (returnValue > 0L)
							return returnValue;

						singleByte[0] = parameterTable[tablePtr][3];
						returnValue = sendRaw(deviceId, 8, 0xfbb7, 1, singleByte);
						if (returnValue > 0L)
							return returnValue;

						singleByte[0] = parameterTable[tablePtr][4];
						returnValue = sendRaw(deviceId, 8, 0xfbb8, 1, singleByte);
						if (returnValue > 0L)
							return returnValue;

						singleByte[0] = parameterTable[tablePtr][5];
						returnValue = sendRaw(deviceId, 8, 0xfbb9, 1, singleByte);
						if (returnValue > 0L)
							return returnValue;

						singleByte[0] = parameterTable[tablePtr][6];
						returnValue = sendRaw(deviceId, 8, 0xfbba, 1, singleByte);
						if (returnValue > 0L)
							return returnValue;
					}
					
					// With two tuners, tuner 0 is tuned 100 above freq and tuner 1 100 below; a
					// single tuner gets freq unchanged.
					if ((tunerCount > 1) && (deviceId == 0)) {
						returnValue = scanner.tuneToChannel(deviceId, ((int)channelFreq[deviceId]), (((int)freq)+100));
						if (returnValue > 0L) {
							return returnValue;
						}
					} else {
						if ((tunerCount > 1) && (deviceId == 1)) {
							returnValue = scanner.tuneToChannel(deviceId, ((int)channelFreq[deviceId]), (((int)freq)-100));						
							if (returnValue > 0L) {
								return returnValue;
							}
						} else {
							returnValue = scanner.tuneToChannel(deviceId, ((int)channelFreq[deviceId]), (((int)freq)));						
							if (returnValue > 0L) {
								return returnValue;
							}
					
						}
					}

					// Clearing register 0 is the last step, and lastFrequency changes only after
					// it succeeds.
					singleByte[0] = 0;
					returnValue = sendRaw(deviceId, 8, 0, 1, singleByte);
					if (returnValue <= 0L) {
						lastFrequency[deviceId] = freq;
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * Does nothing and returns 0 unless there are at least two tuners and the stored architecture
	 * is DCA; otherwise it clears bit 0 of 0xcfff on each tuner in order and then pauses.
	 */
	private long rescanTuners() {
		long returnValue = 0;
		
		if ((tunerCount <= 1) || (architecture != Architecture.Architecture_DCA)) {
			return returnValue;
		}
		
		for (int i=0; i<tunerCount; i++) {
			returnValue = sendCommand(i, 8, 0xcfff, 0, 1, 0);
			if (returnValue > 0L) {
				return returnValue;
			}
		}
		DelayUtil.sleep(5);
		return returnValue;
	}
		
	/**
	 * Polls scanner.readStatus for each tuner; a failure on an earlier tuner is overwritten, so
	 * only the last tuner's status is returned.
	 */
	public long readSignalQuality() {
		long returnValue = 0;
		
		for (int i=0; i<tunerCount; i++) {
			returnValue = scanner.readStatus(i);
		}
		return returnValue;
	}

	/**
	 * For each tuner: set bit 4 of 0xf957, write 0 to 0x41, poll bit 1 of 0xf957 up to 150 times
	 * at 10 ms, then clear bits 1 and 4. Twin of the DVB-T driver's waitForLock(), run by DeInit.
	 */
	public long waitForReady() {
		long returnValue = 0;
		int[] rawData = new int[1];

		for (int i=0; i<tunerCount; i++) {
			returnValue = sendCommand(i, 8, 0xf957, 4, 1, 1);
			if (returnValue > 0L)
				break;
			rawData[0] = 0;
			returnValue = sendRaw(i, 8, 0x41, 1, rawData);
			if (returnValue > 0L)
				break;
			// If the flag never comes up within 150 polls the loop ends with no error, and bits 1
			// and 4 are still cleared below.
			for (int j=0; j<150; j++) {
				returnValue = sendCommandArray(i, 8, 0xf957, 1, 1, rawData);
				if (returnValue > 0L)
					return returnValue;
				if (rawData[0] > 0)
					break;
				DelayUtil.sleep(10);
			}
			returnValue = sendCommand(i, 8, 0xf957, 1, 1, 0);
			if (returnValue > 0L)
				return returnValue;
			returnValue = sendCommand(i, 8, 0xf957, 4, 1, 0);
			if (returnValue > 0L)
				return returnValue;
		}
		return returnValue;
	}
	
	/**
	 * Programs each selected device with programFrequency(rfFreq, freqHigh), rescans, then runs
	 * tuneChannel with segregatedRFFreq. rfFreq must be 5000, 6000, 7000 or 8000 and freqHigh one
	 * of programFrequency's two values, otherwise that call's 29 or 55 is returned.
	 */
	public long tuneToFrequency(int channelNumber, int rfFreq, int segregatedRFFreq) {
		long returnValue = 0;
		int tc;
		int ti;
		
		// DCA covers tuners 0..tunerCount-1; any other architecture covers only channelNumber.
		if (architecture == Architecture.Architecture_DCA) {
			tc = tunerCount;
			ti = 0;
		} else {
			tc = channelNumber + 1;
			ti = channelNumber;
		}

		for (int x=ti; x<tc; x++) {
			// channelFreq is recorded only after programming succeeds, and tuneChannel later
			// passes it to the scanner.
			returnValue = programFrequency(x, rfFreq, freqHigh);
			if (returnValue <= 0) {
				channelFreq[x] = rfFreq;
			} else {
				return returnValue;
			}
		}
		
		// Tuning starts only if the rescan succeeded; the first tuneChannel failure ends the loop
		// and is returned.
		returnValue = rescanTuners();
		if (returnValue <= 0) {			
			for (int x=ti; x<tc;x++) {
				returnValue = tuneChannel(x, segregatedRFFreq);
				if (returnValue > 0) {
					break;
				}
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Brings the device up from scratch and must precede the other public calls. It reads the chip
	 * id and parameter byte, picks the clock pair, and downloads tableA..tableC when the firmware
	 * version read is zero. For secondaryMode devices it writes the low clock, the high clock and
	 * the offset word, then loads the PID tables and sets stream type and architecture. Last come
	 * the per-tuner registers and setMultiplier(1X); fallbackDone is set only if every step
	 * succeeded.
	 */
	public long initialize(int tuners, int variant, StreamType pStreamType, Architecture pArchitecture) {
		long[] frequencyBuffer = new long[1];
		int[] workingBuffer = new int[4];
		long returnValue;
		tunerCount = tuners;
			
		returnValue = sendCommandSigned(0, 0x0, 0x1222, 1, workingBuffer);
		if (returnValue > 0) {
			return returnValue;
		}
		int parameter = workingBuffer[0];
		int[] twoBytes = new int[2];
		returnValue = sendCommandSigned(0, 0x0, 0x1223, 2, twoBytes);
		if (returnValue > 0L) {
			return returnValue;
		}
		// The two bytes at 0x1223 form the chip id low byte first. Example: 0x35, 0x91 gives
		// 0x9135.
		int c9Setting = twoBytes[0] | (twoBytes[1] << 8);
		
		// Only these two ids fill freqRanges. For any other id the entries keep their previous
		// values, (0, 0) unless set before, so freqHigh becomes 0 and programFrequency later
		// returns 55.
		if ((c9Setting == 0x9135) || (c9Setting == 0x9175)) {
			freqRanges[0].width = 12000;
			freqRanges[0].height = 20250000;
			freqRanges[1].width = 20480;
			freqRanges[1].height = 20480000;
		}
		// A nonzero version means the firmware is already present, so the download below is
		// skipped.
		returnValue = readFirmwareVersion(0, workingBuffer);
		if (returnValue > 0L) {
			return returnValue;
		}		
		if (workingBuffer[0] != 0)
			secondaryMode = true;
		else
			secondaryMode = false;

		// On a fresh instance the 0x9135 / parameter 2 case leaves all five tables null, which
		// skips both the download and applyPidFilters.
		if ((c9Setting != 0x9135) || (parameter != 2)) {	
			tableA = LookupTables.codeTable;
			tableB = LookupTables.entryTable;
			tableC = LookupTables.startCodes;
			tableD = LookupTables.initialStates;
			tableE = LookupTables.rangeTable;
		}

		// The 4-bit field at 0xd800 (bank 0) selects the freqRanges entry.
		returnValue = sendCommandArray(0, 0, 0xd800, 0, 4, workingBuffer);
		if (returnValue > 0) {
			return returnValue;
		}	
		freqLow = freqRanges[(int)workingBuffer[0]].width;
		freqHigh = freqRanges[(int)workingBuffer[0]].height;
		retuneNeeded = false;
		// Two tuners write 0x3a to 0x4bfb and 1 to 0xcfff on device 0; one tuner writes 0 to both.
		if (tunerCount > 1) {
			returnValue = sendRaw(0, 0, 0x4bfb, 1, new int[] { 0x3a });
			if (returnValue > 0)
				return returnValue;
			workingBuffer[0] = 0x01;
			returnValue = sendRaw(0, 0, 0xcfff, 1, workingBuffer);
			if (returnValue > 0)
				return returnValue;
		} else {
			workingBuffer[0] = 0x0;
			returnValue = sendRaw(0, 0, 0x4bfb, 1,  workingBuffer);
			if (returnValue > 0)
				return returnValue;
			workingBuffer[0] = 0x0;
			returnValue = sendRaw(0, 0, 0xcfff, 1, workingBuffer);
			if (returnValue > 0)
				return returnValue;
		}
		
		// After a successful download secondaryMode is forced on, so the clock and offset writes
		// below run.
		if ((tableA != null) && (!secondaryMode)){			
			returnValue = sendCommandSequence(tableA, tableB, tableC);
			if (returnValue > 0) 
				return returnValue;		
			secondaryMode = true;
		}
		workingBuffer[0] = 0x1a;
		returnValue = sendRaw(0, 0, 0xf103, 1,  workingBuffer);
		if (returnValue > 0) {
			return returnValue;
		}
		for (int i=0; i<tunerCount; i++) {
			workingBuffer[0] = 0xa8;
			returnValue = sendRaw(i, 0x8, 0xec4c, 1, workingBuffer);
			if (returnValue > 0)
				return returnValue;
			DelayUtil.sleep(10);
		}
		if (tunerCount == 1) {
			returnValue = sendCommand(0, 0, 0xd8c8, 0, 1, 1);
			if (returnValue > 0)
				return returnValue;
			returnValue = sendCommand(0, 0, 0xd8c9, 0, 1, 1);
			if (returnValue > 0)
				return returnValue;
			returnValue = sendCommand(0, 0, 0xd8bc, 0, 1, 1);
			if (returnValue > 0)
				return returnValue;
			returnValue = sendCommand(0, 0, 0xd8bd, 0, 1, 1);
			if (returnValue > 0)
				return returnValue;
		}
		for (int i=0; i<tunerCount; i++) {
			workingBuffer[0] = 0;
			returnValue = sendRaw(i, 0, 0xe00c, 1, workingBuffer);
			if (returnValue > 0)
				return returnValue;
			workingBuffer[0] = 0;
			returnValue = sendRaw(i, 0, 0xd864, 1, workingBuffer);
			if (returnValue > 0)
				return returnValue;
		}
		for (int i=0; i<tunerCount; i++) {
			workingBuffer[0] = scanner.gainControl;
			returnValue = sendRaw(i, 0, 0xf641, 1, workingBuffer);
			if (returnValue > 0)
				return returnValue;
		}
		if (secondaryMode) {
			for (int i=0; i<tunerCount; i++) {
				returnValue = sendCommand(i, 8, 0xf5ca, 0, 1, 1);
				if (returnValue > 0)
					return returnValue;
				returnValue = sendCommand(i, 8, 0xf715, 0, 1, 1);
				if (returnValue > 0)
					return returnValue;
			}
			// freqLow is scaled by 1000 before the 19-bit encoding and sent as four bytes low
			// first to 0x25 on each tuner.
			returnValue = encodeFrequency(freqLow * 1000L, frequencyBuffer);
			if (returnValue > 0)
				return returnValue;
			long coded = frequencyBuffer[0];
			
			workingBuffer[0] = (int)((coded) & 0xff);
			workingBuffer[1] = (int)((coded & 0xff00) >> 8);
			workingBuffer[2] = (int)((coded & 0xff0000) >> 16);
			workingBuffer[3] = (int)((coded & 0xff000000) >> 24);
			
			for (int i=0; i<tunerCount; i++) {
				returnValue = sendRaw(i, 0x8, 0x0025, 4, workingBuffer);
				if (returnValue > 0)
					return returnValue;
			}
			// freqHigh is encoded unscaled and only three bytes go to 0xf1cd.
			returnValue = encodeFrequencyAlt(freqHigh, frequencyBuffer);
			if (returnValue > 0)
				return returnValue;
			coded = frequencyBuffer[0];
			workingBuffer[0] = (int)((coded) & 0xff);
			workingBuffer[1] = (int)((coded & 0xff00) >> 8);
			workingBuffer[2] = (int)((coded & 0xff0000) >> 16);
			
			for (int i=0; i<tunerCount; i++) {
				returnValue = sendRaw(i, 0x8, 0xf1cd, 3, workingBuffer);
				if (returnValue > 0)
					return returnValue;
			}
			// Register 0x45 has not yet been written by setMultiplier at this point, so the
			// halving here follows whatever the device holds; setMultiplier recomputes and
			// rewrites 0x29 later.
			returnValue = calcFrequencyOffset(freqHigh, 
											scanner.pendingOffset, 
											scanner.enabled, 
											frequencyBuffer);
			if (returnValue > 0)
				return returnValue;				
			lastValue = frequencyBuffer[0];
			workingBuffer[0] = (int)(lastValue & 0xff);
			workingBuffer[1] = (int)((lastValue & 0xff00) >> 8);
			workingBuffer[2] = (int)((lastValue & 0x7f0000) >> 16);
			for (int i=0; i<tunerCount; i++) {
				returnValue = sendRaw(i, 0x8, 0x29, 3, workingBuffer);
				if (returnValue > 0)
					return returnValue;
			}
		}
		// tableD/tableE are the TS lists, and the scanner's defaultValues/registerTable are the
		// second list pair.
		if (tableE != null) {
			returnValue = applyPidFilters(pStreamType, tableD, tableE, scanner.defaultValues, scanner.registerTable);
			if (returnValue > 0L)
				return returnValue;
		}
		// Only chip 0x9135 with parameter 2, or chip 0x9175, gets register 0 set to 1,
		// 0xd827/0xd829 cleared and scanner.selectChannel on each tuner.
		if (((c9Setting == 0x9135) && (parameter == 2)) || (c9Setting == 0x9175)) {
			for (int i=0; i<tunerCount; i++) {
				workingBuffer[0] = 1;
				returnValue = sendRaw(i, 0x8, 0x0, 1, workingBuffer);
				if (returnValue > 0L)
					return returnValue;
			}
			for (int i=0; i<tunerCount; i++) {
				workingBuffer[0] = 0;
				returnValue = sendRaw(i, 0x0, 0xd827, 1, workingBuffer);
				if (returnValue > 0L)
					return returnValue;
				workingBuffer[0] = 0;
				returnValue = sendRaw(i, 0x0, 0xd829, 1, workingBuffer);
				if (returnValue > 0L)
					return returnValue;
			}
			for (int i=0; i<tunerCount; i++) {
				returnValue = scanner.selectChannel(i);
				if (returnValue > 0L)
					return returnValue;
			}
		} 
		returnValue = setStreamType(pStreamType);
		if (returnValue > 0L)
			return returnValue;
		// fallbackDone is still false on a first initialize, so configureArchitecture skips its
		// rescan and register-0 writes here.
		returnValue = configureArchitecture(pArchitecture);
		if (returnValue > 0L)
			return returnValue;
		
		for (int i=0; i<tunerCount; i++) {
			workingBuffer[0] = 1;
			returnValue = sendRaw(i, 0, 0xd8fd, 1,workingBuffer);
			if (returnValue > 0)
				return returnValue;
			
			workingBuffer[0] = 1;
			returnValue = sendRaw(i, 0, 0xd833, 1, workingBuffer);
			if (returnValue > 0)
				return returnValue;
			
			workingBuffer[0] = 0;
			returnValue = sendRaw(i, 0, 0xd830, 1, workingBuffer);
			if (returnValue > 0)
				return returnValue;
			workingBuffer[0] = 0;
			returnValue = sendRaw(i, 8, 0xec57, 1, workingBuffer);
			if (returnValue > 0)
				return returnValue;
			workingBuffer[0] = 0;
			returnValue = sendRaw(i, 0x8, 0xec58, 1, workingBuffer);
			if (returnValue > 0)
				return returnValue;
			
			// Called inside the per-tuner loop, so it runs tunerCount times, each time writing 0
			// to 0x45 and rewriting 0x29 on every tuner.
			returnValue = setMultiplier(Multiplier.Multiplier_1X);
			if (returnValue > 0L)
				return returnValue;

			// These two writes target device 0 on every pass, whatever i is.
			workingBuffer[0] = 1; 
			returnValue = sendRaw(0, 0, 0xd8b8, 1, workingBuffer);
			if (returnValue > 0)
				return returnValue;
			workingBuffer[0] = 1; 
			returnValue = sendRaw(0, 0, 0xd8b9, 1, workingBuffer);
			if (returnValue > 0)
				return returnValue;
			workingBuffer[0] = 0; 
			returnValue = sendRaw(i, 0, 0xd831, 1, workingBuffer);
			if (returnValue > 0)
				return returnValue;
			workingBuffer[0] = 0; 
			returnValue = sendRaw(i, 0, 0xd832, 1, workingBuffer);
			if (returnValue > 0)
				return returnValue;
		}

		// Reached only when all steps succeed; an early return leaves fallbackDone unchanged.
		fallbackDone = true;
		return returnValue;
	}

	/**
	 * Reads 0x1222 to check the link, then issues command 0x22 with deviceId in the third argument
	 * and joins the four reply bytes high first. Example: 1, 2, 3, 4 gives 0x01020304.
	 * returnDataArray is left untouched if either step fails.
	 */
	public long readFirmwareVersion(int deviceId, int[] returnDataArray) {
		int[] _status = new int[1];
		int[] fvBuffer2 = new int[4];
		long returnValue = 0;
		
		returnValue = sendCommandSigned(0x0, 0x0, 0x1222, 1, new int[1]);
		if (returnValue <= 0L) {
			_status[0] = 1;
			returnValue = forwardCommand(0x22, 0, deviceId, 1, _status, 4, fvBuffer2);
			if (returnValue <= 0)
				returnDataArray[0] = ((fvBuffer2[0] << 24) + (fvBuffer2[1] << 16) + (fvBuffer2[2] << 8) + fvBuffer2[3]);
		}
		return(returnValue);
	}

	/**
	 * Fills tunerStates[deviceId] from 0x3c (two bytes: locked, active), 0x49 and 0x13e, stopping
	 * at the first failed read with the fields read so far already updated. On success
	 * tunerState[0] receives the shared object itself, which waitForLock later overwrites.
	 */
	public long readTunerState(int deviceId, TunerState[] tunerState) {
		int[] result1 = new int[1];
		int[] result2 = new int[1];
		long returnValue;
		int[] byteArray = new int[2];

		returnValue = sendCommandSigned(deviceId, 0x8, 0x3c, 2, byteArray);
		if (returnValue <= 0L) {
			if (byteArray[0] > 0) {
				tunerStates[deviceId].locked = true;
			} else {
				tunerStates[deviceId].locked = false;				
			}
			if (byteArray[1] > 0) {
				tunerStates[deviceId].active = true;
			} else {
				tunerStates[deviceId].active = false;				
			}
		} else {
			return(returnValue);
		}

		returnValue = readParameter(deviceId, result1);
		if (returnValue <= 0L) {
			tunerStates[deviceId].parameter = result1[0];
		} else {
			return(returnValue);
		}

		returnValue = readRegister(deviceId, result2);
		if (returnValue <= 0L) {
			tunerStates[deviceId].register = result2[0];
		} else {
			return(returnValue);
		}

		tunerState[0] = tunerStates[deviceId];
		return(returnValue);
	}
	
	/**
	 * isLocked is cleared first, so a failed read reports not locked along with the error;
	 * otherwise it reflects bit 0 of 0xf5a9.
	 */
	public long checkLock(int deviceId, boolean[] isLocked) {
		long returnValue;
		int[] rawData = new int[1];
		
		isLocked[0] = false;
		
		returnValue = sendCommandArray(deviceId, 0x8, 0xf5a9, 0, 1, rawData);
		if (returnValue <= 0) {
			if (rawData[0] > 0) {
				isLocked[0] = true;
			}
		}
		return(returnValue);
	}

	/**
	 * Only values 0x70 and 0x71 change the scanner mode; any other value returns 9 and does
	 * nothing.
	 */
	public long handleCommand(RegisterValue registerValue) {
		long returnValue = 0L;
		
		switch (registerValue.value) {
		case 0x70:
			scanner.configureMode(SambaMode.SAMBA_NORMAL);
			break;
		case 0x71:
			scanner.configureMode(SambaMode.SAMBA_LNA_Config_1);
			break;
		default:
			returnValue = 9;
		}
		
		return returnValue;
	}

	/**
	 * Builds per-tuner bit values for the architecture, then writes them to bit 0 of 0xcfff in
	 * banks 8 and 0, walking from the last tuner down to tuner 0. It continues with the
	 * lowParam1/lowParam2 pair, then the output routing bits on device 0 and, for PIP with two
	 * tuners, the extra routing for the others. Returns the 0x1223 read error without writing
	 * anything, and stores the architecture only after the whole sequence succeeds.
	 */
	public long configureArchitecture(Architecture pArchitecture) {
		long returnValue = 0L;
		// Each array holds one value per tuner, indexed by device id, for at most two tuners.
		int[] rawData = new int[2];
		int[] lowParam = new int[2];
		int[] highParam = new int[2];
		int[] lowParam1 = new int[2];
		int[] highParam1 = new int[2];
		int[] lowParam2 = new int[2];
		int[] lowParam3 = new int[2];
		int[] lowcfd = new int[2];
		int[] lowParam4 = new int[2];
		
		returnValue = sendCommandSigned(0, 0, 0x1223, 2, rawData);
		if (returnValue <= 0) {
			int c9Setting = (rawData[1] << 8) | rawData[0];
			// DCA defaults give lowParam2 = 1 and everything else 0 per tuner before the overrides
			// below.
			if (pArchitecture == Architecture.Architecture_DCA) {
				for (int i=0; i < tunerCount; i++) {
					lowParam1[i] = 0;
					highParam1[i] = 0;
					lowParam[i] = 0;
					highParam[i] = 0;
					lowParam2[i] = 1;
					lowParam3[i] = 0;
					lowcfd[i] = 0;
					lowParam4[i] = 0;
				}
				// A single DCA tuner swaps to lowParam1 = 1, lowParam2 = 0.
				if (tunerCount == 1) {
					lowParam1[0] = 1;
					lowParam2[0] = 0;
				} else if ((scanner.gainControl == 0x35) || 
						((scanner.gainControl == 0x39) || (scanner.gainControl == 0x3a))) {
					
					highParam[tunerCount-1] = 1;
					lowParam[0] = 1;
					lowParam4[0] = 1;
					highParam1[tunerCount-1] = 1;
					lowParam3[0] = 0;
					lowParam3[tunerCount-1] = 0;
					lowcfd[0] = 0;
					lowcfd[tunerCount-1] = 0;
				} else {
					// For two tuners without gain control 0x35/0x39/0x3a, the last full-byte write
					// is 0x77 for other chips and 0x44 for 0x9135 or 0x9175.
					if ((c9Setting != 0x9135) && (c9Setting != 0x9175)) {
						highParam[tunerCount-1] = 1;
						lowParam[0] = 1;
						lowParam4[0] = 1;
						highParam1[tunerCount-1] = 1;
						lowParam3[0] = 1;
						lowParam3[tunerCount-1] = 1;
						lowcfd[0] = 0x77;
						lowcfd[tunerCount-1] = 0x77;
					} else {
						highParam[tunerCount-1] = 1;
						lowParam[0] = 1;
						lowParam4[0] = 1;
						highParam1[tunerCount-1] = 1;
						lowParam3[0] = 1;
						lowParam3[tunerCount-1] = 1;
						lowcfd[0] = 0x44;
						lowcfd[tunerCount-1] = 0x44;						
					}
				}
			} else {
				for (int i=0; i < tunerCount; i++) {
					lowParam1[i] = 1;
					highParam1[i] = 0;
					highParam[i] = 0;
					lowParam[i] = 0;
					lowParam2[i] = 0;
					lowParam3[i] = 0;
					lowcfd[i] = 0;
					lowParam4[i] = 0;
				}
			}
			// rescanTuners reads the architecture stored by the previous call, not pArchitecture.
			if (fallbackDone) {
				returnValue = rescanTuners();
				if (returnValue > 0L) {
					return returnValue;
				}
			}
			// On this path each bank-0 write is followed by a write of 0 to the same bit; the else
			// path below skips those zero writes.
			if ((scanner.gainControl != 0x35) && 
				(scanner.gainControl != 0x39) && 
				(scanner.gainControl != 0x3a) &&
				((c9Setting != 0x9135) && (c9Setting != 0x9175))) {
				
				for (int i=tunerCount;i > 0; i--) {
					returnValue = sendCommand((i-1), 0x8, 0xcfff, 0, 1, highParam[i-1]);
					if (returnValue > 0)
						return returnValue;
					
					if (i == 1) {
						if (statusBuffer[0] <= 0) {
							returnValue = sendCommand((i-1), 0, 0xcfff, 0, 1, lowParam[i-1]);
							if (returnValue > 0)
								return returnValue;
							returnValue =sendCommand((i-1), 0, 0xcfff, 0, 1, 0);
							if (returnValue > 0)
								return returnValue;
						} else {
							returnValue = sendCommand((i-1), 0, 0xcfff, 0, 1, lowParam[i-1]);
							if (returnValue > 0)
								return returnValue;
							returnValue =sendCommand((i-1), 0, 0xcfff, 0, 1, 0);
							if (returnValue > 0)
								return returnValue;						
						}
					} else {
						returnValue = sendCommand((i-1), 0, 0xcfff, 0, 1, lowParam[i-1]);
						if (returnValue > 0)
							return returnValue;
						returnValue =sendCommand((i-1), 0, 0xcfff, 0, 1, 0);
						if (returnValue > 0)
							return returnValue;
					}
					
					returnValue = sendCommand((i-1), 0x8, 0xcfff, 0, 1, lowParam4[i-1]);
					if (returnValue > 0)
						return returnValue;
					
					if (i == 1) {
						if (statusBuffer[0] <= 0) {
							returnValue = sendCommand((i-1), 0, 0xcfff, 0, 1, highParam1[i-1]);
							if (returnValue > 0)
								return returnValue;
							returnValue =sendCommand((i-1), 0, 0xcfff, 0, 1, 0);
							if (returnValue > 0)
								return returnValue;						
						} else {
							returnValue = sendCommand((i-1), 0, 0xcfff, 0, 1, highParam1[i-1]);
							if (returnValue > 0)
								return returnValue;
							returnValue =sendCommand((i-1), 0, 0xcfff, 0, 1, 0);
							if (returnValue > 0)
								return returnValue;						
						}
					} else {
						returnValue = sendCommand((i-1), 0, 0xcfff, 0, 1, highParam1[i-1]);
						if (returnValue > 0)
							return returnValue;
						returnValue =sendCommand((i-1), 0, 0xcfff, 0, 1, 0);
						if (returnValue > 0)
							return returnValue;
					}
					
					returnValue = sendCommand((i-1), 0x8, 0xcfff, 0, 1, lowParam3[i-1]);
					if (returnValue > 0)
						return returnValue;
					
					// bitCount 8 makes sendCommand write lowcfd as a whole byte to 0xcfff without
					// reading it first.
					returnValue =sendCommand((i-1), 0x8, 0xcfff, 0, 8, lowcfd[i-1]);
					if (returnValue > 0)
						return returnValue;
				}
			} else {
				for (int i=tunerCount; i > 0;i--) {
					returnValue = sendCommand((i-1), 0x8, 0xcfff, 0, 1, highParam[i-1]);
					if (returnValue > 0)
						return returnValue;
					
					returnValue = sendCommand((i-1), 0, 0xcfff, 0, 1, lowParam[i-1]);
					if (returnValue > 0)
						return returnValue;
					
					returnValue =sendCommand((i-1), 0x8, 0xcfff, 0, 1, lowParam4[i-1]);
					if (returnValue > 0)
						return returnValue;
					
					returnValue =sendCommand((i-1), 0, 0xcfff, 0, 1, highParam1[i-1]);
					if (returnValue > 0)
						return returnValue;
					
					returnValue = sendCommand((i-1), 0x8, 0xcfff, 0, 1, lowParam3[i-1]);
					if (returnValue > 0)
						return returnValue;
					
					returnValue =sendCommand((i-1), 0x8, 0xcfff, 0, 8, lowcfd[i-1]);
					if (returnValue > 0)
						return returnValue;
				}
			}
			
			// This pair is written in ascending tuner order, after all the descending writes
			// above.
			for (int i=0; i<tunerCount; i++) {	
				returnValue = sendCommand(i, 0x8, 0xcfff, 0, 1, lowParam1[i]);
				if (returnValue > 0)
					return returnValue;
				
				returnValue = sendCommand(i, 0x8, 0xcfff, 0, 1, lowParam2[i]);
				if (returnValue > 0)
					return returnValue;
			}
			if (fallbackDone) {
				for (int i=0; i<tunerCount; i++) {
					rawData[0] = 0;
					returnValue = sendRaw(i, 0x8, 0x0, 1, rawData);
					if (returnValue > 0L)
						return returnValue;
				}
			}
			// x marks PIP with more than one tuner; it enables the second output and the routing
			// on tuners 1 and up.
			boolean x = false;
			if ((tunerCount > 1) && (pArchitecture == Architecture.Architecture_PIP))
				x = true;

			// 0xf99d and 0xf9a4 are set to 1 here and cleared again after the routing writes,
			// bracketing them.
			returnValue = sendCommand(0, 8, 0xf99d, 0, 1, 1);
			if (returnValue > 0)
				return returnValue;
			returnValue = sendCommand(0, 8, 0xf9a4, 0, 1, 1);
			if (returnValue > 0)
				return returnValue;
			
			// Bits 5 and 6 of 0xdd11 and 0xdd13 are cleared, then bit 5 of 0xdd11 is set before
			// 0xdd88 and 0xdd0c are written.
			returnValue = sendCommand(0, 0, 0xdd11, 5, 1, 0);
			if (returnValue > 0)
				return returnValue;
			returnValue = sendCommand(0, 0, 0xdd11, 6, 1, 0);
			if (returnValue > 0)
				return returnValue;
			
			returnValue = sendCommand(0, 0, 0xdd13, 5, 1, 0);
			if (returnValue > 0)
				return returnValue;
			returnValue = sendCommand(0, 0, 0xdd13, 6, 1, 0);
			if (returnValue > 0)
				return returnValue;
			
			returnValue = sendCommand(0, 0, 0xdd11, 5, 1, 1);
			if (returnValue > 0)
				return returnValue;
			rawData[0] = 0xeb0;
			rawData[1] = 0xe;
			sendRaw(0, 0, 0xdd88, 2, rawData);
			
			rawData[0] = 0x80;
			returnValue = sendRaw(0, 0, 0xdd0c, 1, rawData);
			if (returnValue > 0)
				return returnValue;

			if (x) {
				returnValue = sendCommand(0, 0, 0xdd11, 6, 1, 1);
				if (returnValue > 0)
					return returnValue;
				rawData[0] = 0xeb0;
				rawData[1] = 0xe;
				sendRaw(0, 0, 0xdd8a, 2, rawData);
				
				rawData[0] = 0x80;
				returnValue = sendRaw(0, 0, 0xdd0d, 1, rawData);
				if (returnValue > 0)
					return returnValue;
			}
			returnValue = sendCommand(0, 8, 0xf985, 0, 1, 0);
			if (returnValue > 0)
				return returnValue;
			returnValue = sendCommand(0, 8, 0xf986, 0, 1, 0);
			if (returnValue > 0)
				return returnValue;

			if (x) {
				returnValue = sendCommand(0, 8, 0xf9a3, 0, 1, 1);
				if (returnValue > 0)
					return returnValue;

			    for (int i=1; i < tunerCount; i++) {
			    	returnValue = sendCommand(i, 8, 0xf985, 0, 1, 1);
			    	if (returnValue > 0)
			    		return returnValue;
			    	returnValue = sendCommand(i, 0, 0xd91c, 0, 1, 1);
			    	if (returnValue > 0)
			    		return returnValue;					    	
			    } 
			    returnValue = sendCommand(0, 0x8, 0xf9cd, 0, 1, 1);
			    if (returnValue > 0) {
				    return returnValue;
			    }
			} else {
				returnValue = sendCommand(0, 8, 0xf9a3, 0, 1, 0);
				if (returnValue > 0)
					return returnValue;

			    for (int i=1; i < tunerCount; i++) {
			    	returnValue = sendCommand(i, 8, 0xf985, 0, 1, 0);
			    	if (returnValue > 0)
			    		return returnValue;
			    	returnValue = sendCommand(i, 0, 0xd91c, 0, 1, 0);
			    	if (returnValue > 0)
			    		return returnValue;					    	
			    } 
			    returnValue = sendCommand(0, 0x8, 0xf9cd, 0, 1, 0);
			    if (returnValue > 0) {
				    return returnValue;
			    }
			}

			returnValue = sendCommand(0, 8, 0xf99d, 0, 1, 0);
			if (returnValue > 0)
				return returnValue;
			returnValue = sendCommand(0, 8, 0xf9a4, 0, 1, 0);
			if (returnValue > 0)
				return returnValue;

			if (x) {
				returnValue = sendCommand(0, 8, 0xf9a5, 0, 1, 0);
				if (returnValue > 0)
					return returnValue;
				returnValue = sendCommand(0, 8, 0xf9b5, 0, 1, 1);
				if (returnValue > 0)
					return returnValue;
				for (int i=1; i < tunerCount; i++) {
					returnValue = sendCommand(i, 8, 0xf990, 0, 1, 1);
					if (returnValue > 0)
						return returnValue;
					returnValue = sendCommand(i, 8, 0xf9b5, 0, 1, 0);
					if (returnValue > 0)
						return returnValue;
				}
			}
			// Not reached after any failed step, so a failed call keeps the previous architecture
			// for rescanTuners, tuneToFrequency and waitForLock.
			architecture = pArchitecture;
		}
	    return returnValue;
	}

	/**
	 * Writes 0 (for 1X) or 1 (for anything else) to 0x45 on each tuner. That is the value
	 * programFrequency and calcFrequencyOffset read to halve their constants, so the offset word
	 * is recomputed and rewritten to 0x29 here.
	 */
	public long setMultiplier(Multiplier pMultiplier) {
		long returnValue = 0;
		int[] rawData = new int[3];
		int[] outputTuneParameter = new int[1];
		long[] frequencyHolder = new long[1];
		
		int custom_value;
		if (pMultiplier == Multiplier.Multiplier_1X){
			custom_value = 0;
		} else {
			custom_value = 1;
		}
		
	    for (int i=0; i < tunerCount; i++) {
	    	outputTuneParameter[0] = custom_value;
	    	returnValue = sendRaw(i, 0x8, 0x45, 1, outputTuneParameter);
	    	if (returnValue > 0)
	    		return returnValue;
	    }
	    // The offset depends on the 0x45 value written just above, so this must follow that loop.
	    returnValue = calcFrequencyOffset(freqHigh, scanner.pendingOffset, scanner.enabled, frequencyHolder);
	    if (returnValue <= 0) {
	    	lastValue = frequencyHolder[0];
	    	
	    	rawData[0] = (int)(lastValue & 0xff);
	    	rawData[1] = (int)((lastValue & 0xff00) >> 8);
	    	rawData[2] = (int)((lastValue & 0x7f0000) >> 16);
	    	// Failures inside this loop do not stop it; only the last tuner's write status is
	    	// returned.
	    	for (int i=0; i < tunerCount; i++) {
	    		returnValue = sendRaw(i, 0x8, 0x29, 3, rawData);
	    	}
	    	return returnValue;
	    }
		return returnValue;
	}
	
	/**
	 * Sets the output mode bits for pType, with one bit sequence for gain controls 0x35/0x39/0x3a
	 * or chips 0x9135/0x9175 and another for the rest. The streamType field is stored only when
	 * every write succeeds.
	 */
	public long setStreamType(StreamType pType) {
		int[] workingBuffer = new int[2];

		long returnValue = sendCommandSigned(0, 0, 0x1223, 2, workingBuffer);
		if (returnValue > 0)
			return returnValue;
		int setting = ((workingBuffer[1] << 8) | workingBuffer[0]);
		
		// Datagram mode also sets bit 2 of 0xf41f and clears 0xf990 on every tuner before the
		// common steps.
		if (pType == StreamType.StreamType_DVBT_DATAGRAM) {			
			for (int i=0; i < tunerCount; i++) {
				returnValue = sendCommand(i, 0, 0xf41f, 2, 1, 1);
				if (returnValue > 0) 
					return returnValue;
				returnValue = sendCommand(i, 8, 0xf990, 0, 1, 0);
				if (returnValue > 0)	
					return returnValue;
			}
		}
		for (int i=0; i < tunerCount; i++) {
			returnValue = sendCommand(i, 0, 0xf41a, 0, 1,1);
			if (returnValue > 0) 
				return returnValue;
		}
		// On this path serial and parallel touch every tuner, while datagram touches only device
		// 0.
		if (((scanner.gainControl == 0x35) || ((scanner.gainControl == 0x39) || (scanner.gainControl == 0x3a))) ||
			((setting == 0x9135) || (setting == 0x9175))) {
			switch (pType) {
				case StreamType_DVBT_SERIAL:
					for (int i=0; i < tunerCount; i++) {
						returnValue = sendCommand(i, 0x8, 0xf985, 0, 1, 1);
						if (returnValue > 0)
							return returnValue;
						returnValue = sendCommand(i, 0, 0xd91c, 0, 1, 1);
						if (returnValue > 0)
							return returnValue;
					}
					break;
				case StreamType_DVBT_DATAGRAM:
					returnValue = sendCommand(0, 0x8, 0xf985, 0, 1, 0);
					if (returnValue > 0)
						return returnValue;
					returnValue = sendCommand(0, 0x8, 0xf986, 0, 1, 0);
					if (returnValue > 0)
						return returnValue;
					returnValue = sendCommand(0, 0, 0xd91c, 0, 1, 0);
					if (returnValue > 0)
						return returnValue;
					returnValue = sendCommand(0, 0, 0xd91b, 0, 1, 0);
					if (returnValue > 0)
						return returnValue;
					break;
				case StreamType_DVBT_PARALLEL:
					for (int i=0; i < tunerCount; i++) {
						returnValue = sendCommand(i, 0x8, 0xf985, 0, 1, 0);
						if (returnValue > 0)
							return returnValue;
						returnValue = sendCommand(i, 0x8, 0xf986, 0, 1, 1);
						if (returnValue > 0)
							return returnValue;
						returnValue = sendCommand(i, 0, 0xd91c, 0, 1, 0);
						if (returnValue > 0)
							return returnValue;
						returnValue = sendCommand(i, 0, 0xd91b, 0, 1, 1);
						if (returnValue > 0)
							return returnValue;
					}
					break;
				default: 
					break;				
			};
		} else {
			// Here tuner 0 chooses between 0xcfff and the 0xd91c/0xd91b pair according to
			// statusBuffer, and tuners above 0 write 0xcfff.
			switch (pType) {
				case StreamType_DVBT_SERIAL:
					for (int i=0; i < tunerCount; i++) {
						returnValue = sendCommand(i, 0x8, 0xf985, 0, 1, 1);
						if (returnValue > 0)
							return returnValue;
						if (i == 0) {
							if (statusBuffer[0] > 0) {
								returnValue = sendCommand(i, 0, 0xcfff, 0, 1, 1);
								if (returnValue > 0)
									return returnValue;
							} else {
								returnValue = sendCommand(i, 0, 0xd91c, 0, 1, 1);
								if (returnValue > 0)
									return returnValue;
							}
						} else {
							returnValue = sendCommand(i, 0, 0xcfff, 0, 1, 1);
							if (returnValue > 0)
								return returnValue;
						}
					}
					break;
				case StreamType_DVBT_DATAGRAM:
					returnValue = sendCommand(0, 0x8, 0xf985, 0, 1, 0);
					if (returnValue > 0)
						return returnValue;
					returnValue = sendCommand(0, 0x8, 0xf986, 0, 1, 0);
					if (returnValue > 0)
						return returnValue;
				    if (tunerCount > 1) {
						if (statusBuffer[0] > 0) {
							returnValue = sendCommand(0, 0, 0xd91c, 0, 1, 0);
							if (returnValue > 0)
								return returnValue;
							returnValue = sendCommand(0, 0, 0xd91b, 0, 1, 1);
							if (returnValue > 0)
								return returnValue;
						} else {
							returnValue = sendCommand(0, 0, 0xcfff, 0, 1, 0);
							if (returnValue > 0)
								return returnValue;
							returnValue = sendCommand(0, 0, 0xcfff, 0, 1, 1);
							if (returnValue > 0)
								return returnValue;
						}
					} else {
						returnValue = sendCommand(0, 0, 0xcfff, 0, 1, 0);
						if (returnValue > 0)
							return returnValue;
						returnValue = sendCommand(0, 0, 0xcfff, 0, 1, 1);
						if (returnValue > 0)
							return returnValue;
						returnValue = sendCommand(0, 0, 0xd91c, 0, 1, 0);
						if (returnValue > 0)
							return returnValue;
						returnValue = sendCommand(0, 0, 0xd91b, 0, 1, 1);
						if (returnValue > 0)
							return returnValue;
					}
					break;
				case StreamType_DVBT_PARALLEL:
					for (int i=0;i<tunerCount;i++) {
						returnValue = sendCommand(i, 0x8, 0xf985, 0, 1, 0);
						if (returnValue > 0) 
							return returnValue;
						returnValue = sendCommand(i, 0x8, 0xf986, 0, 1, 1);
						if (returnValue > 0)			
							return returnValue;
						if (i == 0) {
							if (statusBuffer[0] > 0) {
								returnValue = sendCommand(i, 0, 0xcfff, 0, 1, 0);
								if (returnValue > 0)
									return returnValue;
								returnValue = sendCommand(i, 0, 0xcfff, 0, 1, 1);
								if (returnValue > 0)
									return returnValue;
							} else {
								returnValue = sendCommand(i, 0, 0xd91c, 0, 1, 0);
								if (returnValue > 0) 
									return returnValue;
								returnValue = sendCommand(i, 0, 0xd91b, 0, 1, 1);
								if (returnValue > 0)			
									return returnValue;
							}
						} else {
							returnValue = sendCommand(i, 0, 0xcfff, 0, 1, 0);
							if (returnValue > 0)
								return returnValue;
							returnValue = sendCommand(i, 0, 0xcfff, 0, 1, 1);
							if (returnValue > 0)
								return returnValue;
						}
					}
					break;
				default:
					break;			
			}
		}
		streamType = pType;
		return returnValue;
	}

	/**
	 * Writes two lists of (address, value) pairs to bank 8 on each tuner, bracketed by 1 and then
	 * 0 at 0x4e when 0x4d reads nonzero. The counts come from the first element of tsPidCount and
	 * psipPidCount. An empty or null list is skipped, and the streamType argument is not read.
	 */
	public long applyPidFilters(StreamType streamType, int[] tsPidCount, Resolution[] tsPidValues, int[] psipPidCount, Resolution[] psipPidValues) {
		long returnValue = 0;
		int[] rawData1 = new int[1], rawData2 = new int[1];
		int[] packet = new int[20];
		int[] rawData3 = new int[1];
		
		returnValue = sendCommandSigned(0, 0x8, 0x4d, 1, rawData3);
		if (returnValue > 0) {
			return returnValue;
		}
		int[] rawData4 = new int[1];
		int tc = tunerCount;
		
		// When 0x4d is nonzero and there are two tuners, only device 0 is written.
		if ((rawData3[0] > 0) && (tunerCount == 2)) {
			tc = 1;
		} 

		if (rawData3[0] > 0) {
			rawData4[0] = 1;
			returnValue = sendRaw(0x0, 0x8, 0x4e, 1, rawData4);
			if (returnValue > 0)
				return returnValue;
		}
		// Example: entries at 0x100, 0x101 and 0x103 become a two-value write at 0x100 and a
		// one-value write at 0x103; runs longer than 20 are split.
		if ((tsPidCount[0] != 0) && (tsPidValues != null)) {
			int x = tsPidCount[0];
					
			for (int i=0; i<tc;i++) {
				for (int localOffset=0;localOffset<x;localOffset++) {
					int address = tsPidValues[localOffset].horizontal;
					packet[0] = tsPidValues[localOffset].vertical;
					int localIndex = 1;
					int temp = address;
					// consecutive addresses are merged into one write of up to 20 values
					for (; (localOffset < x - 1) && (localIndex < 20); localIndex++, localOffset++) {
						temp++;
						if (temp != tsPidValues[localOffset+1].horizontal)
						    break;
						packet[localIndex] = tsPidValues[localOffset+1].vertical;
					}										
					returnValue = sendRaw(i, 0x8, address, localIndex, packet);
					if (returnValue > 0) {
						return returnValue;
					}
				}
			}
		}
		returnValue = sendCommandSigned(0, 0, 0x1222, 1, rawData1);
		if (returnValue > 0) {
			return returnValue;
		}
		returnValue = sendCommandSigned(0, 0, 0x384f, 1, rawData2);
		if (returnValue > 0) {
			return returnValue;
		}
		// With no second list, 0x4e is cleared (when it was set) and that write's status is
		// returned.
		if (psipPidCount[0] == 0 || psipPidValues == null) {
			if (rawData3[0] > 0) {
				rawData4[0] = 0;
				returnValue = sendRaw(0x0, 0x8, 0x4e, 1, rawData4);
			}
			return returnValue;
		}

		int[] packet2 = new int[20];		
		int startIndex = 0;
		int endIndex = psipPidCount[0];
		
		// When psipPidCount holds two equal counts, the list is two halves: the first is used if
		// 0x1222 reads 0xf8 and 0x384f reads 0xea, otherwise the second. Example: counts {10, 10}
		// otherwise use entries 10..19.
		if ((psipPidCount.length > 1) && (psipPidCount[1] == psipPidCount[0])) {
			if ((rawData1[0] == 0xf8) && (rawData2[0] == 0xea)) {
				startIndex = 0;
				endIndex = psipPidCount[0];
			} else {
				startIndex = psipPidCount[0];
				endIndex = psipPidCount[0]+psipPidCount[1];
			}
		}

		for (int i=0; i<tc;i++) {
			for (int localOffset2=startIndex;localOffset2<endIndex;localOffset2++) {
				int address2 = psipPidValues[localOffset2].horizontal;
				packet2[0] = psipPidValues[localOffset2].vertical;
				int localIndex2 = 1;
				int temp2 = address2;
				
				for (; (localOffset2 < (endIndex - 1)) && (localIndex2 < 20); localIndex2++, localOffset2++) {
					temp2++;
					if (temp2 != psipPidValues[localOffset2+1].horizontal) {					
						break;
					}
					packet2[localIndex2] = psipPidValues[localOffset2+1].vertical;
				}

				returnValue = sendRaw(i, 8, address2, localIndex2, packet2);
				if (returnValue > 0) {
					return returnValue;
				}
			}		
		}
		// 0x4e is reset to 0 at the end, matching the 1 written before the lists.
		if (rawData3[0] > 0) {
			rawData4[0] = 0;
			returnValue = sendRaw(0x0, 0x8, 0x4e, 1, rawData4);
		}
		return returnValue;
	}
	
	/**
	 * Downloads queryCount[0] entries. Each commandDetails entry gives a type in start and a byte
	 * count in end, and cd_offset advances by that count whatever the type. Type 0 goes through
	 * writeBlocks between commands 0x24 and 0x25, type 1 sends the slice at cd_offset with 0x29,
	 * any other type builds its command from the entry's first two bytes and sends the rest.
	 */
	public long sendCommandSequence(int[] commandBytes, Interval[] commandDetails, int[] queryCount) {
		long returnValue = 0; 
		int[] returnDataArray = new int[1];
		// Writes 7 to 0xf103 first; if that fails nothing is downloaded and its status is
		// returned.
		returnValue = sendRaw(0, 0, 0xf103, 1, new int[] { 7 } );
		if (returnValue <= 0) {
			int count = queryCount[0];
			int cd_offset = 0;
			for (int i=0;i<count;i++) {				
				// cd_offset advances by the full entry size whatever the type, so commandBytes
				// must hold the sizes of all entries back to back.
				int cd_size = commandDetails[i].end;
				
				if (commandDetails[i].start == 0) {
					returnValue = forwardCommand(0x24, 0, 0, 0, (int[])null, 0, (int[])null);
					if (returnValue > 0) {
						return returnValue;
					}
					int block[] = new int[cd_size];
					System.arraycopy(commandBytes, cd_offset, block, 0, cd_size);
					returnValue = bridge.writeBlocks(cd_size, block);
					if (returnValue > 0) {
						return returnValue;
					}
					returnValue = forwardCommand(0x25, 0, 0, 0, (int[])null, 0, (int[])null);
					if (returnValue > 0) {
						return returnValue;
					}					
				} else if (commandDetails[i].start == 1) {
					int buffer[] = new int[cd_size];
					System.arraycopy(commandBytes, cd_offset, buffer, 0, cd_size);
					returnValue = forwardCommand(0x29, 0, 0, cd_size, buffer, 0, (int[])null);
					if (returnValue > 0) {
						return returnValue;
					}						
				} else {
					// Example: an entry of size 5 starting with 0x00, 0x10 sends command 0x0010
					// with the three bytes that follow.
					int controlField = (commandBytes[cd_offset] << 8) + commandBytes[cd_offset + 1];
					int buffer[] = new int[cd_size - 2];
					System.arraycopy(commandBytes, cd_offset + 2, buffer, 0, cd_size - 2);
					returnValue = forwardCommand(controlField, 0, 0, cd_size - 2, buffer, 0, (int[])null);
					if (returnValue > 0) {
						return returnValue;
					}
				}
				cd_offset += cd_size;
			}
			// Command 0x23 ends the download; after a pause the firmware version is read to
			// confirm it.
			returnValue = forwardCommand(0x23, 0, 0, 0, (int[])null, 0, (int[])null);
			if (returnValue <= 0) {
				DelayUtil.sleep(10);
				returnValue = readFirmwareVersion(0, returnDataArray);
				// A failed version read is reported as 0, a version of 0 returns 0x3a, and any
				// other version returns the read's own status.
				if (returnValue > 0L) {
					return 0L;
				} else {
					if (returnDataArray[0] == 0)				{
						return 0x3a;
					} else {
						return returnValue;
					}
				}				
			} else {
				return returnValue;
			}
		} else {
			return returnValue;
		}
	}
	
	/**
	 * One-byte read of 0x49 in bank 8; readTunerState stores it as the state's parameter.
	 */
	public long readParameter(int deviceId, int[] returnDataArray) {		
		return sendCommandSigned(deviceId, 0x8, 0x49, 1, returnDataArray);
	}
	
	/**
	 * Writes tunerId as one byte to 0x1e7 on deviceId.
	 */
	public long setParameter(int deviceId, int tunerId) {
		int[] rawData = new int[1];
		rawData[0] = tunerId;
		return sendRaw(deviceId, 0x8, 0x1e7, 1, rawData);
	}

	/**
	 * ORs bit 0 of 0xf9f1, 0xf9f2 and 0xf9f3 and reports true when any of them is set; it stops at
	 * the first failed read, leaving the result false.
	 */
	public long readStatusFlags(int deviceId, boolean[] returnDataArray) {
		long returnValue;
		int[] workingData1 = new int[1];
		int[] workingData2 = new int[1];
		
		returnDataArray[0] = false;
		
		returnValue = sendCommandArray(deviceId, 0x8, 0xf9f1, 0, 1, workingData1);
		if (returnValue <= 0L) {
			workingData2[0] = workingData2[0] | workingData1[0];
			returnValue = sendCommandArray(deviceId, 0x8, 0xf9f2, 0, 1, workingData1);
			if (returnValue <= 0L) {
				workingData2[0] = workingData2[0] | workingData1[0];
				returnValue = sendCommandArray(deviceId, 0x8, 0xf9f3, 0, 1, workingData1);
				if (returnValue <= 0L) {
					workingData2[0] = workingData2[0] | workingData1[0];
					if (workingData2[0] == 1)
						returnDataArray[0] = true;
				}
			}
		}
		return(returnValue);
	}	
	
	/**
	 * Sends bridge command 0 and pauses only when the version read succeeds and is neither 0 nor
	 * -1; a version of 0 or -1 returns the read status without resetting.
	 */
	public long resetTuner() {
		long returnValue;
		
		int[] returnDataArray = new int[1];

		returnValue = readFirmwareVersion(0, returnDataArray);
		if (returnValue <= 0L) {
			if ((returnDataArray[0] != -1) && (returnDataArray[0] != 0)) {
				returnValue = bridge.sendCommand(0);
				DelayUtil.sleep(1);
			}
		} else {
			return(returnValue);
		}
		
		return(returnValue);
	}

	/**
	 * One-byte read of 0x13e; readTunerState stores it as the register field.
	 */
	public long readRegister(int deviceId, int[] returnDataArray) {
		return sendCommandSigned(deviceId, 0x8, 0x13e, 1, returnDataArray);		
	}
	
	/**
	 * Clears 0x47 and register 0 on deviceId, resets the tuner states, and polls 0x47 on the
	 * selected tuners until either reports 1. It then waits up to 50 rounds for a lock bit, and up
	 * to 40 more for the status flags. Success sets locked[0] and marks parameter and register
	 * 0x50. goback is cleared on the first pass and never set again, so every continue retry
	 * leaves the loop and returns the failing status.
	 */
	public long waitForLock(int deviceId, boolean[] locked) {
		long returnValue = 0;
		int tunerLocked = 0;
		int[] returnedParam = new int[2], rawData = new int[1];
		boolean lock1 = true;
		
		int retries = 0;
		int i = 0;
		int tc = 0, ti = 0;
		boolean goback = true;
		
		retry:
		while (goback) {
			locked[0] = false;
			
			if (!locked[0] && goback) {
				goback = false;
				retries = 0;
				i = 0;
				lock1 = true;
				tunerLocked = 0;
				rawData[0] = 0;
				returnValue = sendRaw(deviceId, 0x8, 0x47, 1, rawData);
				if (returnValue > 0L)
					continue;
				rawData[0] = 0;
				returnValue = sendRaw(deviceId, 0x8, 0, 1, rawData);
				if (returnValue > 0L)
					continue;
			}
			
			// DCA checks every tuner; otherwise only deviceId is polled.
			if (architecture == Architecture.Architecture_DCA) {
				tc = tunerCount;
				ti = 0;
			} else {
				tc = deviceId + 1;
				ti = deviceId;
			}
			for (int tuneIndex=ti; tuneIndex<tc;tuneIndex++) {
				tunerStates[tuneIndex].locked = false;
				tunerStates[tuneIndex].active = false;
				tunerStates[tuneIndex].parameter = 0;
				tunerStates[tuneIndex].register = 0;							
			}
			
			// Both slots start at 2, so for a single non-DCA device the unpolled slot counts as 2
			// in the test below.
			returnedParam[0] = 2;
			returnedParam[1] = 2;

			while (true) {
				if (retries < 40) {			
					for (int j=ti; j<tc; j++) {
						returnValue = sendCommandSigned(j, 0x8, 0x47, 1, rawData);
						returnedParam[j] = rawData[0];
						if (returnValue > 0L)
							continue retry;
					}
					// Neither tuner at 1: if both read 2 the wait ends unlocked; any other values
					// sleep and poll again, up to 40 times.
					if ((returnedParam[0] != 1) && (returnedParam[1] != 1)) {
						// both tuners report 2: nothing to wait for
						if ((returnedParam[0] == 2) && (returnedParam[1] == 2) ) {
							lock1 = true;
							break;
						}
						DelayUtil.sleep(25);
						retries++;
						continue;
					}
					lock1 = false;
				}
				// lock1 is still true after 40 polls without a 1 or after both read 2, and either
				// way the method returns with locked[0] false.
				if (lock1)
					break;

				// The first tuner that reports a lock ends the search; tunerStates[c].locked
				// records each checked tuner's result.
				for (; i < 50; i++) {
					for (int c=ti; c<tc; c++) {
						boolean[] isLocked = new boolean[1]; 
						returnValue = checkLock(c, isLocked);
						tunerStates[c].locked = isLocked[0];
						if (returnValue > 0)
							continue retry;
						if (tunerStates[c].locked) {
							tunerLocked = 1;
							break;
						}
					}
					if (tunerLocked == 1)
						break;
					DelayUtil.sleep(25);
				}
				// No lock within 50 rounds returns with locked[0] false and the states as reset.
				if (tunerLocked == 0) {
					break;
				}
				// DCA reads the status flags of device 0 for all tuners; otherwise deviceId's own
				// flags are read.
				for (int statusRetries = 0; statusRetries < 40; statusRetries++) {
					if (architecture == Architecture.Architecture_DCA) {							
						boolean[] isActive = new boolean[1];
						returnValue = readStatusFlags(0, isActive);
						tunerStates[0].active = isActive[0];
						if (returnValue > 0)
							continue retry;
						if (tunerStates[0].active) {
							for (int x=ti;x<tc;x++) {
								tunerStates[x].parameter = 0x50; 
								tunerStates[x].register = 0x50; 
							}
							locked[0] = true;
							goback = false;
							break;
						}
					} else {
						boolean[] isActive = new boolean[1];							
						returnValue = readStatusFlags(deviceId, isActive);
						tunerStates[deviceId].active = isActive[0];
						if (returnValue > 0)
							continue retry;
						if (tunerStates[deviceId].active) {
							tunerStates[deviceId].parameter = 0x50;
							tunerStates[deviceId].register = 0x50;
							locked[0] = true;
							goback = false;
							break;
						}
					}
					DelayUtil.sleep(25);
				}

				// Lock seen but the flags never came up: parameter 0 and register 0x14 mark that
				// outcome for each polled tuner.
				if (!locked[0]) {
					for (int d=ti; d<tc; d++) {
						tunerStates[d].parameter = 0;
						tunerStates[d].register = 0x14;
					}
				}
				break;
			}
		}

		return returnValue;
	}
}
