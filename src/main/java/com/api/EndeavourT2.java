package com.api;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.util.Log;

/**
 * Java front end for the EndeavourT2-jni library. Most calls return a long status code, and
 * out-values come back through arrays the caller supplies.
 */
public class EndeavourT2 {
	/**
	 * This tag is used for the verbose log line in Add.
	 */
	public static final String TAG ="EndeavourT2";


	/**
	 * This logs both operands and their sum at verbose level. The int addition wraps on overflow,
	 * e.g. Integer.MAX_VALUE + 1 returns Integer.MIN_VALUE.
	 */
	public static int Add(int x, int y) {
		Log.v(TAG, "x = "+x+",y = "+y+",x + y = "+(x + y));
		return x + y;
	}

	/**
	 * This static pass-through to Bus returns its status unchanged, and the buffer is handed over
	 * as is.
	 */
	public static long busRx(int devid, int[] buffer) {
		return Bus.busRx(devid, buffer);
	}

	/**
	 * This static pass-through to Bus returns its status unchanged, and the buffer is handed over
	 * as is.
	 */
	public static long busTx(int devid, int[] buffer) {
		return Bus.busTx(devid, buffer);
	}

	public native long 		init();

/**
 *  \ingroup deviceapi
 *  \brief Device Attach API, do initialization to prepare communication interface for MPUIO
 *  \param [in] ctx Device context.
 *  \return Error code
 */	
	public long open(UsbManager manager,Context mContext,int bus_type) {
		// The result is whatever Bus.initial returns; open keeps no state of its own on this
		// object.
		return Bus.initial(manager, mContext,bus_type);
	}

/**
 *  \ingroup deviceapi
 *  \brief Reboot device
 *  \param [in] devId Device ID
 *  \return Error code
 */	
	public native long IT9300_reboot(int devId);

/**
 *  \ingroup deviceapi
 *  \brief Suspend device
 *  \param [in] devId Device ID
 *  \return Error code
 */	
	public native long IT9300_SetSuspend(int devId);

/**
 *  \ingroup deviceapi
 *  \brief Resume device from suspend
 *  \param [in] devId Device ID
 *  \return Error code
 */	
	public native long IT9300_SetSuspendback(int devId);
	
/**
 *  \par Description:
 *  \ingroup deviceapi
 *  \brief Set 8051 UART Baudrate
 *  \param[in]		devId		Device id
 *  \param[in]		baudrate	UART baudrate
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status
 */
	public native long IT9300_setUARTBaudrate(int devId,
			int baudrate);

/**
 *  \par Description:
 *  \ingroup deviceapi 
 *  \brief Set external asynchronous clock for local mode(POD interface),
 *  \param[in]		devId	Device id
 *  \param[in]		enable	Enable or disable
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status
 */
	public native long IT9300_setExternalclock(int devId,
			boolean enable);

/**
 *  \par Description:
 *  \ingroup deviceapi 
 *  \brief Set device test-bus mode
 *  \param[in]		devId	Device id
 *  \param[in]		type	test bus type
 *  \param[in]		mode	test bus mode
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status
 */
	public native long IT9300_settestmode(int devId,
			int type, int mode);
  
/**
 *  \par Description: 
 *  \ingroup deviceapi 
 *  \brief Power-off/conditioned power-on TS input and specified local MODE
 *  primary and secondary TS output port
 *  \param[in]		devId	Device id
 *  \param[in]		bitmap	TS port bitmap
 *  For each port, 0 power off/disable this port,1 power on/enable this port
 *  Bit 0: primary TS (internal IT9507 pod)
 *  Bit 1: primary TS (external chipset input)
 *	Bit 2: integrated local mode output port 0
 *	Bit 3: integrated local mode output port 1
 *	Bit 4 to Bit 7: reserved
 *  Bit 0~3 can combined 2bit TS selection which is exclusive. 
 *  11 will not be allowed to set,
 *  but 10 or 01 works for every one bit exclusively.
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General
 */
	public native long IT9300_enableTsPort(int devId,
			int bitmap);
	
/**
 *  \par Description:
 *  \ingroup deviceapi
 *  \brief Power-off/conditioned power-on TS input and specified local MODE
 *  primary and secondary TS output port
 *  \param[in]		devId	Device id
 *  \param[in]		bitmap	TS port bitmap
 *  For each port, 0 power off/disable this port,1 power on/enable this port
 *  Bit 0: primary TS (MPEG/serial/mega-chips interface)
 *  Bit 1: secondary embedded demod TS output port
 *	Bit 2: integrated local mode output port 0
 *	Bit 3: integrated local mode output port 1
 *	Bit 4 to Bit 7: reserved
 *  Bit 0~1 can combined 2bit TS selection which is exclusive. 
 *  11 will not be allowed to set,
 *  but 10 or 01 works for every one bit exclusively.
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General
 */
	public native long IT9300_disableTsPort(int devId,
			int bitmap);

/**
 *  \par Description:
 *  \ingroup deviceapi
 *  \brief Set primary/secondary TS output type, such as GPIO mode or Serial mode
 *  \param[in]		devId	Device id
 *  \param[in]		type	TS type
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status
 */
	public native long IT9300_setOutputTsType(int devId, int type);

/**
 *  \par Description:
 *  \ingroup deviceapi
 *  \brief Set primary/secondary TS output clock, such as 192 or 96
 *  \param[in]		devId	Device id
 *  \param[in]		clock	Clock rate 
 *  \return Error code 
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status
**/
	public native long IT9300_setOutputclock(int devId, int clock);
	
/**
 *  \par Description:
 *  \ingroup deviceapi 
 *  \brief Set data polarity for MPEG-2/ 3-wire output port
 *  \param[in]		devId	Device id
 *  \param[in]		port	output port
 *  \param[in]		mode	data output type
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status
**/
	public native long IT9300_setDataRate(int devId, int port, int mode);

/**
 *  \par Description:
 *  \ingroup deviceapi
 *  \brief Set primary/secondary TS mode, such as embedded demod TS or chipset TS
 *  \param[in]		devId	Device id
 *  \param[in]		type	TS type
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status
 */
	public native long IT9300_setInTsType(int devId, int type);
	
/**
 *  \par Description:
 *  \ingroup deviceapi
 *  \brief Set input TS packet length
 *  \param[in]		devId		device id
 *  \param[in]		length		TS packet length
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status 
 */
	public native long IT9300_setInTsPktLen(int devId, int length);

/**
 *  \par Description:
 *  \ingroup deviceapi  
 *  \brief Assign which bit of 4-bit primary mode MPEG-2 data input0
 *  \param[in]		devId	Device id
 *  \param[in]		mode	bit mode (max 3 bit)
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status 
 */
	public native long IT9300_setTagMode(int devId, int mode);

/**
 *  \par Description:
 *  \ingroup deviceapi 
 *  \brief Enable/Disable the synchronization byte in MPEG2 input data
 *  \param[in]		devId	Device id
 *  \param[in]		mode	sync byte mode
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status
 */
	public native long IT9300_setSyncByteMode(int devId, int mode);

/**
 *  \par Description:
 *  \ingroup deviceapi
 *  \brief Set PID filter remapping mode
 *  \param[in]		devId	Device id
 *  \param[in]		num	filter remapping mode
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status
 */
	public native long IT9300_setPidRemapMode(int devId, int num);
	
/**
 *  \par Description:
 *  \ingroup deviceapi  
 *  \brief Enable null-packet for local mode serial PID_PASS
 *  \param[in]		devId	device id
 *  \param[in]		enable	enable/disable 
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status
 */
	public native long IT9300_setNullpacket(int devId, boolean enable);
	
	public native long IT9300_modigyTEIerror(int devId, boolean enable);
	
/**
 *  \par Description:
 *  \ingroup deviceapi  
 *  \brief Enable/disable bypass PID filter mode
 *  \param[in]		devId	Device id
 *  \param[in]		index	PID filter index
 *  \param[in]		enable	PID filter mode
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status
 */
	public native long IT9300_simplePidFilter_SetMode(int devId,
			int index, int enable);
	
/**
 *  \par Description:
 *  \ingroup deviceapi
 *  \brief Add PID to table 
 *  \param[in]		devId	device id
 *  \param[in]		index	PID filter table index
 *  \param[in]		pid		PID value
 *  \param[in]		i		PID index
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status
 */
	public native long IT9300_simplePidFilter_AddPid(int devId,
			int index, int pid, int i);
	
	public native long IT9300_simplePidFilter_RemovePid(int devId,
			int index, int i);

	public long IT9300_simplePidFilter_DumpPidTable(int devId, int table,
			SimplePidTable[] simplePidTable) {
			
			// This is a one-element array because the native call returns the mode as an
			// out-value, read back from element 0.
			int pid_mode[] = new int [1] ;
			// The length 64 equals SimplePidTable.TABLE_LENGTH; the native side fills up to one
			// entry per table slot.
			int pid[] = new int [64] ;
			int enable[] = new int [64] ;
				
			// The status is not checked before copying, so the caller's table is overwritten even
			// when the native call reports a failure.
			long status = IT9300_simplePidFilter_DumpPidTable(devId, table, pid_mode, pid, enable);
			
			// Only element 0 of simplePidTable is filled, and it must already hold an instance; a
			// null there throws NullPointerException.
			simplePidTable[0].pidMode = pid_mode[0] ;
			// The table takes the freshly allocated arrays by reference, so each dump hands out
			// new arrays rather than refilling arrays from an earlier dump.
			simplePidTable[0].pid = pid ;
			simplePidTable[0].enable = enable ;		
			return status;
	   }
	/**
	 * This is the private native counterpart; the public overload above allocates the out arrays
	 * and packs them into a SimplePidTable.
	 */
	private native long IT9300_simplePidFilter_DumpPidTable(
			int devId, int table, int[] pidMode, int[] pid, int[] enable);
/**
 *  \par Description:
 *  \ingroup deviceapi
 *  \brief ResetPID table 
 *  \param[in]		devId	device id
 *  \param[in]		index	PID filter table index
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status
 */
	public native long IT9300_simplePidFilter_ResetPidTable(int devId,
			int index);
	
/**
 *  \par Description:
 *  \ingroup deviceapi  
 *  \brief Writing value to internal register 
 *  \param[in]		devId	Device id
 *  \param[in]		regAddr	Register address
 *  \param[in]		value	Write value
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status
 */
	public native long IT9300_writeRegister(int devId,
			int regAddr, int value);
	
/**
 *  \par Description:
 *  \ingroup deviceapi  
 *  \brief Writing specified length of value to internal register 
 *  \param[in]		devId	Device id
 *  \param[in]		regAddr	Register address
 *  \param[in]		len		Value length
 *  \param[in]		value	The write value
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status 
 */
	public native long IT9300_writeRegisters(int devId,
			int regAddr, int len, int[] value);
	
/**
 *  \par Description:
 *  \ingroup deviceapi  
 *  \brief Read from specified internal register
 *  \param[in]		devId	Device id
 *  \param[in]		regAddr	Register address
 *  \param[out]		value	Read value
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status 
 */
	public native long IT9300_readRegister(int devId,
			int regAddr, int[] value);
	
/**
 *  \par Description:
 *  \ingroup deviceapi  
 *  \brief Read from specific internal register of a specified length of value
 *  \param[in]		devId	Device id
 *  \param[in]		regAddr	Register address
 *  \param[in]		len		Read length
 *  \param[out]		value	Read value
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status
 */
	public native long IT9300_readRegisters(int devId,
			int regAddr, int len, int[] value);
	
/**
 *  \par Description:  
 *  \ingroup deviceapi  
 *  \param[in]		devId		Device id
 *  \param[in]		addr		Register address
 *  \param[in]		pos			Read position
 *  \param[in]		len			Register length
 *  \param[out]		value		Read value
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status
 */
	public native long IT9300_readRegisterBits(int devId, int addr, int pos, int len, int[] value);
	
/**
 *  \par Description:   
 *  \ingroup deviceapi  
 *  \param[in]		 devId	Device id
 *  \param[in]		 addr	Address
 *  \param[in]		 pos	Position
 *  \param[in]		 len	Length
 *  \param[in]		 value	Value
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status
 */
	public native long IT9300_writeRegisterBits(int devId, int addr, int pos, int len, int value);

/**
 *  \par Description: 
 *  \ingroup deviceapi  
 *  \param[in]  devId       device id
 *  \param[in]  flashAddr   start address to read
 *  \param[in]  len         length to read
 *  \param[out] result      value
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status
 */
	public native long IT9300_readEepromValues(int devId, int flashAddr, int len, int[] result);
	
/**
 *  \par Description:  
 *  \ingroup deviceapi  
 *  \param[in]		devId		Device id
 *  \param[in]		flashAddr	Start address to write
 *  \param[in]		len			Write length
 *  \param[in]		result		Write value
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status
 */
	public native long IT9300_writeEepromValues(int devId, int flashAddr, int len, int[] result);
	
/**
 *  \par Description: BCAS card interface
 *  \ingroup deviceapi  
 *  \param[in]		devId		Device id
 *  \param[in]		byte_rate	
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status
 */
	public native long IT9300_bcasSetBaudrate(int devId, int byte_rate);
	
/**
 *  \par Description:  
 *  \ingroup deviceapi  
 *  \param[in]		devId	Device id
 *  \return Error code
 *  \retval  IT9300_STATUS_SUCCESS      Success
 *  \retval  IT9300_STATUS_FAIL         General Status
 */
	public native long IT9300_bcasInit(int devId);
	
/**
 *  \par Description:  
 *  \ingroup deviceapi  
 *  \param[in]		devId			Device id
*/
	public native long IT9300_bcasDetectCard(int devId, boolean[] status);
	
/**
 *  \par Description:  
 *  \ingroup deviceapi  
 *  \param[in]		devId			Device id
*/
	public native long IT9300_bcasResetCard(int devId);
	
/**
 *  \par Description: 
 *  \ingroup deviceapi 
 *  \param[in]		devId			Device id
*/
	public native long IT9300_bcasCheckReady(int devId, boolean[] status);
	
/**
 *  \par Description:  
 *  \ingroup deviceapi  
 *  \param[in]		devId			Device id
*/
	public native long IT9300_bcasSendData(int devId, int size,
			int[] data);
	
/**
 *  \par Description: 
 *  \ingroup deviceapi  
 *  \param[in]		devId			Device id
*/
	public native long IT9300_bcasGetData(int devId, int size,
			int[] data);
	
	public native long checkLock(boolean[] status);
	
	public native long getSS(int[] strength, int[] quality, int[] unc);

	public native long getBER(double[] ber);
	
	/**
	 * This always writes 0, without asking the device; ubc needs at least one element or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public void getUBC(long[] ubc) {
		ubc[0] = 0;
	}
	
	/**
	 * This always reports version 0.0.0; ver needs at least three elements or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public void getDriverVersion(int[] ver) {
		ver[0] = 0;
		ver[1] = 0;
		ver[2] = 0;
	}
	
	/**
	 * This sets device 0, table 0 to mode value 0, numerically PID_FILTER_MODE_DISABLE, and the
	 * returned status is discarded.
	 */
	public void disPidFilter() {
		IT9300_simplePidFilter_SetMode(0, 0, 0);
	}
	
	/**
	 * The count (Bridge passes pid.length) is not read: this always programs device 0, table 0.
	 * Slot i receives pid[i], and the filter is switched on afterwards with mode value 1,
	 * numerically PID_FILTER_MODE_PASS.
	 */
	public void enPidFilter(int count, int[]pid) {
		// An empty pid array adds nothing, but the mode is still set to 1 below. Status codes from
		// each call are discarded.
		for(int i = 0;i < pid.length;i++)
			IT9300_simplePidFilter_AddPid(0, 0, pid[i], i);
		IT9300_simplePidFilter_SetMode(0, 0, 1);
	}
	
	public native long IT9300_enPidFilter(int devId,
			int pid);
	public native long IT9300_disPidFilterAT(int devId,
			int num1, int num2);
	public native long IT9300_enPidFilterAT(int devId,
			int num1, int num2);
	public native long IT9300_getIrCode(int devId,int[] code);
	
	public native long IT9300_setIgnoreFail(int devId,boolean enable);
	
	public native long IT9300_sentUARTData(int devId,int data_len, int[] data);
	public native long IT9300_readGenericRegisters(int devId,
			int reg, int regAddr, int len, int[] value);
	public native long IT9300_writeGenericRegisters(int devId,
			int reg, int regAddr, int len, int[] value);
	
	public native long IT9300_readGenericRegistersExtend(int devId,
		    int reg, int index, int regAddr, int len, int[] value,
		    int writelen, int[] data);
	
	public native long IT9300_setAESswitch(int devId,
		    boolean enable);
	public native long IT9300_setAESkey(int devId, int[] key);
	
	
	// Digital Functions
	public native long set_DVBT2(int devId, int bandwidth, boolean[] status);
	// The PLP id is not used; only a single PLP is reported by getT2PlpNum
	public long set_DVBT2(int devId, int bandwidth, int plp_id, boolean[] status) {
		return set_DVBT2(devId, bandwidth, status);
	}
	
	/**
	 * This always reports exactly one PLP, with no call to the device, which matches the overload
	 * of set_DVBT2 above.
	 */
	public void getT2PlpNum(int[] plp_num) {
		plp_num[0] = 1;
	}
	
	public native long set_DVBT(int devId, int bandwidth, boolean[] status);
	public native long set_DVBC(int devId, int bandwidth, int modulation, boolean[] status);
	
	/**
	 * This is a non-static inner class holding compile-time constants, so the values can be read
	 * without an instance.
	 */
	public class Constellation{
		
		public Constellation(){
		}
		public static final int QAM16 = 7;
		public static final int QAM32 = 8;
		public static final int QAM64 = 9;
		public static final int QAM128 = 10;
		public static final int QAM256 = 11;
	}

	/**
	 * This is a non-static inner class, so building one needs an enclosing EndeavourT2 instance.
	 * Its compile-time constants can still be read as EndeavourT2.SimplePidTable.TABLE_LENGTH
	 * without one.
	 */
	public class SimplePidTable{
		
		public SimplePidTable(int mode, int[] newpid, int[] enable) {
			
			pid = new int[64];
			this.enable = new int[64];
			pidMode = mode;
			pid = newpid;
			this.enable = enable;
			
		}

		/**
		 * This is the number of slots in one PID table; the dump wrapper sizes its pid and enable
		 * arrays to match.
		 */
		public static final int TABLE_LENGTH = 64;
		
		public static final int PID_FILTER_MODE_DISABLE = 0;
		
		public static final int PID_FILTER_MODE_PASS = 1;
		
		public static final int PID_FILTER_MODE_BLOCK = 2;
		
		public int pidMode;	//PID_FILTER_MODE_DISABLE, PID_FILTER_MODE_PASS, PID_FILTER_MODE_BLOCK
		
		public int pid[];
		
		public int enable[];
	}
	
	public native void testC2JCallback();
	public native String testJ2CString();

	
    static {
        // This runs once when the class is initialised, before any native method can be bound. If
        // the library cannot be found, class initialisation fails with UnsatisfiedLinkError, and
        // no method of this class is usable afterwards.
        System.loadLibrary("EndeavourT2-jni");
    }
	
}
