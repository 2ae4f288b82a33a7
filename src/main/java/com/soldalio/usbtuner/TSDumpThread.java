/*
 * Streams USB transfers from the tuner into Bridge's buffer pool on its own thread. While stopped
 * it waits on m_fStartDumpSync. On each start it waits out requests still queued from the last
 * run, resets the pool, and waits for lock. It then queues every empty buffer and moves each
 * completed one to the ready list. StartDump, StopDump and ExitDump are its controls, and an
 * InterruptedException ends the thread.
 */
package com.soldalio.usbtuner;

import android.hardware.usb.UsbRequest;

import com.api.Bus;
import com.syvorix.TunerController;
import com.valdelix.TunerDriver;

import java.nio.ByteBuffer;

class TSDumpThread extends Thread {
    /**
     * Set only under m_fStartDumpSync, by ExitDump, and checked once per pass of the outer loop.
     */
    private boolean m_fExitDumpThread = false;
    /**
     * Starts as true, so after start() the thread idles until StartDump. It is volatile because
     * the streaming loops read it without the lock.
     */
    private volatile boolean m_fStopDump = true;
    private Object m_fStartDumpSync = new Object();
    /**
     * When true, the next completed transfer is recycled instead of being delivered.
     */
    private boolean m_fDropFrame = false;
    final Bridge bridge;

    TSDumpThread(Bridge b) {
        bridge = b;
    }

    /**
     * Stop is set before exit so the inner loops fall through to the outer exit check; an idle
     * thread is woken to reach it.
     */
    public void ExitDump() {
        StopDump();
        synchronized (m_fStartDumpSync) {
            m_fExitDumpThread = true;
            m_fStartDumpSync.notify();
        }
    }

    /**
     * Clears the flag under the same lock as the thread's check-then-wait, so the thread either
     * sees the change or receives the notify.
     */
    public void StartDump() {
        synchronized (m_fStartDumpSync) {
            m_fStopDump = false;
            m_fStartDumpSync.notify();
        }
    }

    /**
     * Neither notifies nor interrupts the thread, so the loops see the flag only after their
     * current sleep or requestWait returns.
     */
    public void StopDump() {
        m_fStopDump = true;
    }

    public void run() {
        try {
            int SubmitCount = 0;
            UsbRequest request = null;
            while (!m_fExitDumpThread) {
                //// Stop to dump data/////

                synchronized (m_fStartDumpSync) {
                    // Waits once; after a wakeup the loops below recheck the flags rather than
                    // this check.
                    if (m_fStopDump && !m_fExitDumpThread) {
                        m_fStartDumpSync.wait();
                    }
                }

                //// Check previos data ////
                while (SubmitCount != 0) {
                    // Collects every request still queued from the previous run before the pool is
                    // reset, so that no buffer is handed out while a transfer can still write into
                    // it. A completion whose client data is not a pool buffer is not counted.
                    synchronized (bridge.m_Sync) {
                        if (Bridge.m_TunerType == Bridge.TUNER_TYPE_DVBT)
                            request = (((TunerController) Bridge.m_TunerHandle).usbDriver.connection.requestWait());
                        else
                            request = null;
                        if (Bridge.m_TunerType == Bridge.TUNER_TYPE_ISDBT)
                            request = ((TunerDriver) Bridge.m_TunerHandle).bridge.connection.requestWait();
                        if (Bridge.m_TunerType == Bridge.TUNER_TYPE_DVBT2) {
                            request = Bus.connection.requestWait();
                        }
                        // A null result repeats the wait.
                        if (request == null) {
                            continue;
                        }

                        Object o = (Object) request.getClientData();
                        int ii = -1;
                        for (int i = 0; i < bridge.m_DataBuffer.length; i++) {
                            if (o == bridge.m_DataBuffer[i]) {
                                ii = i;
                                break;
                            }
                        }

                        if (ii != -1) {
                            SubmitCount = SubmitCount - 1;
                        }
                    }
                }
                //// Clear Buffer state if old data will not be valid ////
                m_fDropFrame = true;
                // Puts all ten buffers back as free; this is valid only because SubmitCount
                // reached zero above.
                bridge.ResetBufferState();
                while (!m_fStopDump) {
                    //// Wait until the tuner is locked ////
                    if (bridge.m_LockState == false) {
                        // Polls every 10 ms until Tune or CheckLock records a lock.
                        Thread.sleep(10);
                        continue;
                    }
                    //// Transfer empty buffer to dongle. ////
                    while (bridge.m_EmptyList.size() != 0) {
                        // Queues every free buffer in one pass, so up to ten transfers can be
                        // outstanding at once.
                        ByteBuffer b = (ByteBuffer) bridge.m_EmptyList.remove(0);
                        if (b == null) {
                            break;
                        }
                        //// Get buffer id to control request or return data. ////
                        int bufferId = -1;
                        for (int i = 0; i < bridge.m_DataBuffer.length; i++) {
                            if (b == bridge.m_DataBuffer[i]) {
                                bufferId = i;
                                break;
                            }
                        }
                        //// Buffer not found, skip it. ////
                        if (bufferId == -1) {
                            continue;
                        }
                        //// Queue buffer on its USB request. /////
                        synchronized (bridge.m_Sync) {
                            // 15040 matches the buffer capacity in Bridge, and Init already tagged
                            // this request with this same buffer.
                            bridge.m_request[bufferId].queue(b, 15040);
                            SubmitCount = SubmitCount + 1;
                        }
                    }

                    //// Wait for a transfer to complete. ////
                    if (SubmitCount == 0) {
                        // With nothing outstanding, every buffer is either ready or lent out, so
                        // the thread sleeps until ReadData frees one.
                        Thread.sleep(10);
                        continue;
                    }

                    // Takes exactly one completion per pass, then breaks out to queue buffers
                    // again.
                    while (!m_fStopDump) {
                        Object o;
                        synchronized (bridge.m_Sync) {
                            if (Bridge.m_TunerType == Bridge.TUNER_TYPE_DVBT)
                                request = (((TunerController) Bridge.m_TunerHandle).usbDriver.connection.requestWait());
                            else
                                request = null;
                            if (Bridge.m_TunerType == Bridge.TUNER_TYPE_ISDBT)
                                request = ((TunerDriver) Bridge.m_TunerHandle).bridge.connection.requestWait();

                            if (Bridge.m_TunerType == Bridge.TUNER_TYPE_DVBT2) {
                                request = Bus.connection.requestWait();
                            }

                            if (request == null) {
                                // This continue repeats the wait loop, which also rechecks
                                // m_fStopDump.
                                continue;
                            }

                            o = (Object) request.getClientData();
                            int ii = -1;
                            for (int i = 0; i < bridge.m_DataBuffer.length; i++) {
                                if (o == bridge.m_DataBuffer[i]) {
                                    ii = i;
                                    break;
                                }
                            }
                            if (ii == -1) {
                                continue;
                            }
                            SubmitCount = SubmitCount - 1;
                        }
                        //// Check stop. If it's stop stop to waitting. ////
                        if (m_fStopDump)
                            break;

                        //// Is it need drop frame? ////
                        if (m_fDropFrame) {
                            // One completion after each reset is recycled rather than delivered.
                            // For example, after StartDump buffers 0 to 9 are queued, the first to
                            // complete goes back to m_EmptyList, and later ones reach m_ReadyList.
                            bridge.m_EmptyList.add((ByteBuffer) o);
                            m_fDropFrame = false;
                            break;
                        } else {
                            // Bridge.ReadData takes ready buffers in the order they completed.
                            bridge.m_ReadyList.add((ByteBuffer) o);
                            break;
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            // An interrupt leaves the run loop, which ends the thread.
            e.printStackTrace();
        }
    }

}
