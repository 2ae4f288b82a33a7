/*
 * Drives one USB tuner from any of three families through a single shared instance. Init finds the
 * first attached device whose ids match, builds the handle for its family, then opens and
 * initialises it. It then binds ten UsbRequests to ten direct buffers and starts a TSDumpThread.
 * Tune records a lock state, and the dump thread waits for that lock before it streams. Buffers
 * cycle from m_EmptyList to the USB queue, then to m_ReadyList, and then to m_InUseBuffer through
 * ReadData. The tuner type and handle are static and are read directly by TSDumpThread.
 */
package com.soldalio.usbtuner;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.api.Bus;
import com.api.EndeavourT2;
import com.syvorix.ChannelState;
import com.syvorix.Packet;
import com.syvorix.TunerController;
import com.meldevo.TunerType;
import com.meldevo.radio.RegisterValue;
import com.valdelix.Architecture;
import com.valdelix.ConfigBlock;
import com.valdelix.StreamType;
import com.valdelix.TunerDriver;
import com.valdelix.TunerState;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Bridge {

    /**
     * Capacity of each data buffer in bytes. TSDumpThread queues exactly 15040 bytes per request,
     * so the two values must stay equal.
     */
    private static final int size = 15040;
    private static final String TAG = "ITEBridge";
    /**
     * Created eagerly when the class loads, so the native library is loaded the first time Bridge
     * is touched.
     */
    private static Bridge m_Instance = new Bridge();
    /**
     * Static and read by TSDumpThread. It stays at -1 until CheckDevice matches a device and is
     * set back to -1 by DeInit.
     */
    static int m_TunerType = -1;
    static public final int TUNER_TYPE_ERROR = -1;
    static public final int TUNER_TYPE_DVBT = 0;
    static public final int TUNER_TYPE_ISDBT = 1;
    static public final int TUNER_TYPE_DVBT2 = 2;
    /**
     * Holds a TunerController, TunerDriver or EndeavourT2 to match m_TunerType. Every cast in this
     * class and in TSDumpThread depends on the two staying in step.
     */
    static Object m_TunerHandle = null;
    private final int BUFFER_COUNT = 10;
    ByteBuffer[] m_DataBuffer;
    UsbRequest[] m_request;
    /**
     * Buffers that are free to be queued to USB. The dump thread and the ReadData caller both
     * change this list, so it is synchronised.
     */
    List m_EmptyList = Collections.synchronizedList(new LinkedList());
    /**
     * Buffers filled by completed transfers, in completion order, waiting for ReadData.
     */
    List m_ReadyList = Collections.synchronizedList(new LinkedList());
    private boolean m_Attached = false;
    /**
     * The buffer currently lent to the consumer; the next ReadData call returns it to m_EmptyList.
     */
    private ByteBuffer m_InUseBuffer = null;
    private TSDumpThread m_DumpThread = null;
    /**
     * Lock that TSDumpThread holds around every UsbRequest.queue and requestWait call.
     */
    Object m_Sync = new Object();
    /**
     * Last lock result recorded by Tune or CheckLock. The dump thread queues transfers only while
     * this is true.
     */
    boolean m_LockState;
    /**
     * For DVBT2, only the value 1 lets SetPIDFilter program a filter. For DVBT and ISDBT, the
     * value is passed to the handle after the PIDs are written.
     */
    private int m_enablePidFilter = 1;
    /**
     * Last one-seg setting sent to an ISDBT tuner, kept so that a repeated request with the same
     * value is skipped.
     */
    private boolean m_oneSegMode = false;

    /**
     * Loads the native library first, because the native methods are bound from it. It then
     * allocates ten direct buffers so that native code and USB transfers can use their memory,
     * plus one UsbRequest per buffer, paired by index.
     */
    private Bridge(){
        System.loadLibrary("ITETuner");
        m_DataBuffer = new ByteBuffer[BUFFER_COUNT];
        for (int i = 0; i < m_DataBuffer.length; i++) {
            m_DataBuffer[i] = ByteBuffer.allocateDirect(size);
        }
        m_request = new UsbRequest[BUFFER_COUNT];
        for (int i = 0; i < m_request.length; i++) {
            m_request[i] = new UsbRequest();
        }
    }

    /**
     * Passes this object and the buffer array to native code. The indices that ReadData returns
     * refer to this same array.
     */
    private static native int NInitLibrary(Bridge object, ByteBuffer[] _dataBuffer);
    private static native int NDeInitLibrary();

    /**
     * Maps an id pair to a tuner family by exact match. For example, (0x07CA, 0x0510) gives
     * TUNER_TYPE_DVBT2 and (0x07CA, 0x0521) gives TUNER_TYPE_ISDBT. Any pair not listed gives
     * TUNER_TYPE_ERROR.
     */
    private int CheckDeviceID(int pid,int vid){
        if((pid == 0x048D && vid == 0x9135) || (pid == 0x1D19 && vid == 0x110C) || (pid == 0x2013 && vid == 0x25A) )
            return TUNER_TYPE_DVBT;
        else if((pid == 0x048D && vid == 0x9175))
            return TUNER_TYPE_ISDBT;
        else if((pid == 0x1D19 && vid == 0x3102))
            return TUNER_TYPE_ISDBT;
        else if(pid == 0x1D19 && vid == 0x3106)
            return TUNER_TYPE_ISDBT;
        else if(pid == 0x07CA && vid == 0x0521)
            return TUNER_TYPE_ISDBT;
        else if(pid == 0x07CA && vid == 0x0513)
            return TUNER_TYPE_ISDBT;
        else if(pid == 0x07CA && vid == 0x0510)
            return TUNER_TYPE_DVBT2;

        else if(0x0CCD == pid && 0x10B3 == vid)
            return TUNER_TYPE_DVBT2;
        else if(0x1D19 == pid && 0x1101 == vid)
            return TUNER_TYPE_DVBT2;
        else if(0x048D == pid && 0x9306 == vid)
            return TUNER_TYPE_DVBT2;

        return TUNER_TYPE_ERROR;
    }

    /**
     * Returns false without any device call when nothing is initialised. Otherwise it makes one
     * family-specific call and returns true whatever that call reports.
     */
    private boolean ClearPIDFilter() {
        if (!checkInit())
            return false;

        if (m_TunerType == TUNER_TYPE_DVBT)
            ((TunerController) m_TunerHandle).readStatus(0);

        if (m_TunerType == TUNER_TYPE_ISDBT)
            ((TunerDriver) m_TunerHandle).readStatus(0);

        if (m_TunerType == TUNER_TYPE_DVBT2)
            ((EndeavourT2) m_TunerHandle).disPidFilter();

        return true;
    }

    /**
     * Puts all ten buffers back on the empty list and leaves none ready or lent out. This is only
     * valid once no queued USB request still holds a buffer, which is why the dump thread drains
     * its requests before calling it.
     */
    final void ResetBufferState() {

        m_EmptyList.clear();
        m_ReadyList.clear();
        m_InUseBuffer = null;

        for (int i = 0; i < m_DataBuffer.length; i++) {
            m_EmptyList.add(m_DataBuffer[i]);
        }
    }

    /**
     * Initialised means a handle exists and the family is known; DeInit clears both.
     */
    private static boolean checkInit() {
        return m_TunerHandle != null && m_TunerType != TUNER_TYPE_ERROR;
    }

    public static Bridge getBridge() {
        return m_Instance;
    }

    /**
     * Does nothing for tuners that are not ISDBT, or when the requested mode equals the current
     * one, so the device is written only when the mode changes.
     */
    private void setOneSegMode(boolean enable) {
        if (m_TunerType != TUNER_TYPE_ISDBT)
            return;
        if (enable == this.m_oneSegMode)
            return;
        this.m_oneSegMode = enable;
        if (this.m_oneSegMode)
            ((TunerDriver) m_TunerHandle).setParameter(0x00, 0x01);
        else
            ((TunerDriver) m_TunerHandle).setParameter(0x00, 0x00);
    }

    /**
     * Scans the attached devices and stops at the first whose ids are in the table. It returns
     * TUNER_TYPE_DVBT (0) to mean found with permission, -2 when permission is missing, and
     * TUNER_TYPE_ERROR when nothing matches. The matched family is left in m_TunerType, which is
     * overwritten for every device scanned.
     */
    public int CheckDevice(UsbManager manager) {

        int ret = TUNER_TYPE_ERROR, pid, vid;
        if (manager == null)
            return TUNER_TYPE_ERROR;

        for (UsbDevice device : manager.getDeviceList().values()) {
            if (device == null)
                continue;
            // pid is read from the vendor id and vid from the product id, so the table in
            // CheckDeviceID lists the vendor id first.
            pid = device.getVendorId();
            vid = device.getProductId();

            m_TunerType = CheckDeviceID(pid, vid);
            if (m_TunerType != -1) {
                if (manager.hasPermission(device)) {
                    ret = TUNER_TYPE_DVBT;
                } else {
                    ret = -2;
                }
                break;
            }
        }

        return ret;
    }

    /**
     * Reads the tuner's lock state and stores it in m_LockState. If the last call fails, the
     * previous m_LockState is returned unchanged.
     */
    public boolean CheckLock() {
        if (!checkInit()) {
            return false;
        }
        boolean[] Lock = new boolean[1];
        long ret = 0;
        if (m_TunerType == TUNER_TYPE_DVBT)
            ret = ((TunerController) m_TunerHandle).runLockLoop(0, Lock);
        if (m_TunerType == TUNER_TYPE_ISDBT)
            ret = ((TunerDriver) m_TunerHandle).waitForLock(0, Lock);
        if (m_TunerType == TUNER_TYPE_DVBT2){
            int RunCount = 0;

            ret = ((EndeavourT2) m_TunerHandle).checkLock(Lock);

            // DVBT2 checks up to eight times in total, 50 ms apart, while a call fails or reports
            // unlocked, so it can block for about 350 ms. For example, a lock seen on the third
            // check costs two sleeps.
            while(RunCount < 7 && (ret != 0 || Lock[0] == false)){

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ret = ((EndeavourT2) m_TunerHandle).checkLock(Lock);
                RunCount++;
            }
        }

        if (ret == 0)
            m_LockState = Lock[0];

        return m_LockState;
    }

    /**
     * Does nothing and returns false when not initialised. Otherwise it signals the dump thread to
     * exit, closes the requests, releases the native side, runs a fixed sequence of calls for the
     * handle's family, and then clears the type and handle.
     */
    public boolean DeInit() {
        if (!checkInit()) {
            return false;
        }

        if (m_DumpThread != null) {
            m_DumpThread.ExitDump();
            m_DumpThread = null;
        }

        // Each request is cancelled before it is closed, and its client data is cleared so that no
        // request keeps a reference to a pool buffer.
        for (int i = 0; i < m_request.length; i++) {
            m_request[i].cancel();
            m_request[i].setClientData(null);
            m_request[i].close();
        }

        NDeInitLibrary();

        if (m_TunerHandle instanceof TunerController) {
            ((TunerController) m_TunerHandle).getTotalSignal();
            ((TunerController) m_TunerHandle).waitForLock();
            ((TunerController) m_TunerHandle).checkDevice();
        }
        if (m_TunerHandle instanceof TunerDriver) {
            ((TunerDriver) m_TunerHandle).readSignalQuality();
            ((TunerDriver) m_TunerHandle).waitForReady();
            ((TunerDriver) m_TunerHandle).resetTuner();
        }
        if (m_TunerHandle instanceof EndeavourT2) {
            ((EndeavourT2) m_TunerHandle).IT9300_reboot(0);
        }

        m_TunerHandle = null;

        m_TunerType = TUNER_TYPE_ERROR;
        return true;
    }

    public int GetDeviceType() {
        return m_TunerType;
    }

    /**
     * For DVBT2, returns three integers joined by dots, for example 1.4.2. Other families get
     * null.
     */
    public String GetDriverVersion() {
        int[] i = new int[3];

        String Version = null;
        if (m_TunerType == TUNER_TYPE_DVBT2) {
            ((EndeavourT2) m_TunerHandle).getDriverVersion(i);
            Version = i[0] + "." + i[1] + "." + i[2];
        }
        return Version;
    }

    public String GetExtraData() {
        String str = "";
        return str;
    }

    /**
     * Returns a figure for the family, or -1 when the read fails or no family matches. DVBT and
     * ISDBT read one state record and return one of its fields. DVBT2 queries lock, BER, UBC and a
     * three-value signal set, and returns only the first value of that set.
     */
    public int GetSignalQuality() {
        if (m_TunerType == TUNER_TYPE_DVBT) {
            ChannelState[] states = new ChannelState[1];
            states[0] = new ChannelState(true, true, 0, 0);
            if (0 == ((TunerController) m_TunerHandle).readChannelState(0, states))
                return states[0].quality;
            else
                return -1;
        }

        if (m_TunerType == TUNER_TYPE_ISDBT) {
            TunerState[] states = new TunerState[1];
            states[0] = new TunerState(true, true, 0, 0);
            if (0 == ((TunerDriver) m_TunerHandle).readTunerState(0, states))
                return states[0].parameter;
            else
                return -1;
        }

        if (m_TunerType == TUNER_TYPE_DVBT2) {

            int Quality = -1;
            boolean[] lock = new boolean[1];
            double[] ber = new double[1];
            long[] ubc = new long[1];

            int[] sq = new int[1];
            int[] ss = new int[1];
            int[] snr = new int[1];
            ((EndeavourT2) m_TunerHandle).checkLock(lock);
            ((EndeavourT2) m_TunerHandle).getBER(ber);
            ((EndeavourT2) m_TunerHandle).getUBC(ubc);
            ((EndeavourT2) m_TunerHandle).getSS(sq, ss, snr);
            Quality = sq[0];
            return Quality;
        }

        return -1;
    }

    /**
     * For DVBT2, reads the PLP count n from the tuner, writes 0 to n-1 into plp_info and returns
     * n, so plp_info must hold at least n entries. Other families return 0 and leave the array
     * untouched.
     */
    public long GetT2PlpNumbers(int[] plp_info) {
        if (m_TunerType != TUNER_TYPE_DVBT2)
            return 0;
        int[] plpNums = new int[1];
        ((EndeavourT2) m_TunerHandle).getT2PlpNum(plpNums);
        for (int i = 0; i < plpNums[0]; i++)
            plp_info[i] = i;
        return plpNums[0];
    }

    /**
     * Tears down any previous session first, so calling Init again restarts the tuner. Failures up
     * to and including the open step only return false; later failures also call DeInit. On
     * success the dump thread is running but stays idle until StartTSData.
     */
    public boolean Init(UsbManager manager, Context context, int nTunerType, int nTunerIndex) {

        DeInit();
        int nRet = CheckDevice(manager);
        // CheckDevice returns TUNER_TYPE_DVBT as its success flag, so this branch covers all three
        // families; -2 and -1 go to the else.
        if (nRet == TUNER_TYPE_DVBT) {
            m_Attached = true;
            if (m_TunerType == TUNER_TYPE_DVBT)
                m_TunerHandle = new TunerController(manager);
            if (m_TunerType == TUNER_TYPE_ISDBT)
                m_TunerHandle = new TunerDriver(manager, context, nTunerType);
            if (m_TunerType == TUNER_TYPE_DVBT2)
                m_TunerHandle = new EndeavourT2();
        } else
            return false;

        if (m_TunerHandle == null)
            return false;

        // Try to open the device up to 10 times
        int nTryIndex = 0;
        while (nTryIndex < 10) {
            if (m_TunerType == TUNER_TYPE_DVBT && ((TunerController) m_TunerHandle).setTunerModel(TunerType.Tuner_Afatech_OMEGA) == 0) {
                break;
            } else if (m_TunerType == TUNER_TYPE_ISDBT) {
                RegisterValue reg = new RegisterValue(112);
                if (((TunerDriver) m_TunerHandle).handleCommand(reg) == 0) {
                    break;
                }
            } else if (m_TunerType == TUNER_TYPE_DVBT2) {
                if (((EndeavourT2) m_TunerHandle).open(manager, context, nTunerType) == 0) {
                    break;
                }
            }
            nTryIndex = nTryIndex + 1;
            // After the tenth failed attempt Init returns without a final sleep, so the worst case
            // is nine pauses of 100 ms.
            if (nTryIndex == 10) {
                return false;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        long ret;
        if (m_TunerType == TUNER_TYPE_DVBT)
            ret = ((TunerController) m_TunerHandle).initializeTuners(1, 8 * 1000, com.syvorix.StreamType.StreamType_DVBT_DATAGRAM, com.syvorix.Architecture.Architecture_DCA);
        else
            ret = 0;

        if (m_TunerType == TUNER_TYPE_ISDBT)
            ret = ((TunerDriver) m_TunerHandle).initialize(1, 8 * 1000, StreamType.StreamType_DVBT_DATAGRAM, Architecture.Architecture_DCA);

        if (m_TunerType == TUNER_TYPE_DVBT2)
            ret = ((EndeavourT2) m_TunerHandle).init();

        // A non-zero result from the family's init call undoes all setup through DeInit.
        if (ret != 0) {
            DeInit();
            return false;
        }

        if (m_TunerType == TUNER_TYPE_DVBT) {
            int[] data = new int[1];
            data[0] = 1;
            ((TunerController) m_TunerHandle).readBlock(0, 0, 0xd8c5, 1, data);
            data[0] = 1;
            ((TunerController) m_TunerHandle).readBlock(0, 0, 0xd8c4, 1, data);
            data[0] = 0;
            ((TunerController) m_TunerHandle).readBlock(0, 0, 0xd8c3, 1, data);
            data[0] = 1;
            ((TunerController) m_TunerHandle).readBlock(0, 0, 0xd809, 1, data);
            data[0] = 1;
            ((TunerController) m_TunerHandle).readBlock(0, 0, 0xd80b, 1, data);
        }
        // Registers the buffers with native code before any request is bound to them.
        NInitLibrary(this, m_DataBuffer);
        // Each request is bound to the connection and endpoint of its family's driver and tagged
        // with the buffer of the same index. The dump thread uses that tag to map a completed
        // request back to its buffer.
        for (int i = 0; i < m_request.length; i++) {
            if (m_TunerType == TUNER_TYPE_DVBT) {
                if (m_request[i].initialize(TunerController.usbDriver.connection, TunerController.usbDriver.auxEndpoint) == false) {
                    DeInit();
                    return false;
                }
            }
            if (m_TunerType == TUNER_TYPE_ISDBT) {
                if (m_request[i].initialize(TunerDriver.bridge.connection, TunerDriver.bridge.interruptEndpoint) == false) {
                    DeInit();
                    return false;
                }
            }
            if (m_TunerType == TUNER_TYPE_DVBT2) {
                if (m_request[i].initialize(Bus.connection, Bus.ep4TSRead) == false) {
                    DeInit();
                    return false;
                }
            }

            m_request[i].setClientData(m_DataBuffer[i]);
        }

        // Init always sets filtering back to 1, replacing any earlier SetEnablePidFilter value.
        m_enablePidFilter = 1;

        // Leaves the tuner with its filter cleared until SetPIDFilter sets one.
        ClearPIDFilter();

        m_DumpThread = new TSDumpThread(this);
        m_DumpThread.start();

        return true;
    }

    public boolean IsAttached() {
        return m_Attached;
    }

    public void PowerOff() {
    }

    public void PowerOn() {
    }

    /**
     * Returns the buffer from the previous call to m_EmptyList, then lends out the oldest ready
     * buffer and returns its index in m_DataBuffer, or -1 when none is ready. The lent buffer is
     * valid only until the next call. For example, with ready list [b3, b5] the first call returns
     * 3, and the second recycles b3 and returns 5.
     */
    public int ReadData() {
        if (m_InUseBuffer != null) {
            for (int i = 0; i < m_DataBuffer.length; i++) {
                if (m_InUseBuffer == m_DataBuffer[i]) {
                    m_EmptyList.add(m_InUseBuffer);
                    m_InUseBuffer = null;
                }
            }

            // If the lent buffer is not one of m_DataBuffer, it is discarded and -1 is returned
            // without taking a ready buffer.
            if (m_InUseBuffer != null) {
                m_InUseBuffer = null;
                return -1;
            }
        }

        if (m_ReadyList.size() != 0) {
            m_InUseBuffer = (ByteBuffer) m_ReadyList.remove(0);
            for (int i = 0; i < m_DataBuffer.length; i++) {
                if (m_InUseBuffer == m_DataBuffer[i]) {
                    return i;
                }
            }
            return -1;
        }

        return -1;
    }

    /**
     * Only clears the attached flag; the tuner stays initialised.
     */
    public void SetDetach() {
        m_Attached = false;
    }

    /**
     * Takes effect at the next SetPIDFilter call.
     */
    public int SetEnablePidFilter(int isEnable) {
        m_enablePidFilter = isEnable;
        return m_enablePidFilter;
    }

    /**
     * Rejects an uninitialised tuner and lists of more than 32 PIDs. It sets ISDBT one-seg mode
     * first, clears the current filter, then programs the list. DVBT2 takes the whole list in one
     * call, only when m_enablePidFilter is 1. DVBT and ISDBT take one PID per slot index, followed
     * by a call that passes m_enablePidFilter.
     */
    public boolean SetPIDFilter(int[] IntList) {
        if (checkInit() == false || 0x20 < IntList.length)
            return false;

        // For ISDBT, counts PIDs in the range 0x1FC8 up to but not including 0x1FD0. For example,
        // {0x1FC8, 0x0100} gives 1 and enables one-seg mode, while {0x1FC8, 0x1FC9} gives 2 and
        // disables it.
        int noSegCount = 0;
        for (int i = 0; i < IntList.length; i++) {
            if (m_TunerType == TUNER_TYPE_ISDBT && 0x1FC8 <= IntList[i] && IntList[i] < 0x1FD0)
                noSegCount++;
        }
        setOneSegMode(noSegCount == 1);  // only one segment and no segment mix

        ClearPIDFilter();

        if (m_TunerType == TUNER_TYPE_DVBT2) {
            if (m_enablePidFilter == 1)
                ((EndeavourT2) m_TunerHandle).enPidFilter(IntList.length, IntList);
            return true;
        }

        for (int i = 0; i < IntList.length; i++) {
            if (m_TunerType == TUNER_TYPE_DVBT) {
                Packet packet = new Packet(0, 0, 0, 0, 0, 0,
                        false, IntList[i]);
                ((TunerController) m_TunerHandle).readChecksummed(0, i, packet);
            }

            if (m_TunerType == TUNER_TYPE_ISDBT) {
                ConfigBlock cmd0 = new ConfigBlock(0, 0, 0, 0, 0, 0,
                        false, IntList[i]);
                ((TunerDriver) m_TunerHandle).sendHeaderCommand(0, i, cmd0);
            }
        }

        if (m_TunerType == TUNER_TYPE_DVBT)
            ((TunerController) m_TunerHandle).readValue(0, m_enablePidFilter);
        if (m_TunerType == TUNER_TYPE_ISDBT)
            ((TunerDriver) m_TunerHandle).readStatusWith(0, m_enablePidFilter);

        return true;
    }

    /**
     * Must follow a successful Init, because only Init creates m_DumpThread. The thread starts
     * queuing once m_LockState is true.
     */
    public boolean StartTSData() {
        m_DumpThread.StartDump();
        return true;
    }

    /**
     * Only raises the stop flag, so the dump thread goes idle after its current wait returns; the
     * filter, however, is cleared at once.
     */
    public boolean StopTSData() {
        m_DumpThread.StopDump();
        ClearPIDFilter();

        return true;
    }

    /**
     * Returns the lock state that results from tuning, which also gates the dump thread. For
     * DVBT2, a PlpId outside 0 to 255 is replaced by 0, so -1 selects PLP 0. A failed tune call
     * sets the state to false without polling; a successful one runs CheckLock.
     */
    public boolean Tune(int Frequence, int Bandwidth, int PlpId) {
        if (checkInit() == false)
            return false;
        long ret;
        if (m_TunerType == TUNER_TYPE_DVBT) {
            ret = ((TunerController) m_TunerHandle).tuneFrequency(0,
                    Bandwidth, Frequence);
        } else
            ret = 0;
        if (m_TunerType == TUNER_TYPE_ISDBT) {
            ret = ((TunerDriver) m_TunerHandle).tuneToFrequency(0,
                    Bandwidth, Frequence);
        }
        if (m_TunerType == TUNER_TYPE_DVBT2) {

            boolean[] LockFlag = new boolean[1];
            if (PlpId < 0 || PlpId > 255)
                PlpId = 0;
            ret = ((EndeavourT2) m_TunerHandle).set_DVBT2(Frequence, Bandwidth, PlpId, LockFlag);
        }

        if (ret != 0)
            m_LockState = false;
        else
            m_LockState = CheckLock();

        return m_LockState;
    }
}
