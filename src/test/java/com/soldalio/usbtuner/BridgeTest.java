/*
 * Tests Bridge's detection, initialisation, tuning and shutdown against shadowed USB devices.
 * checkDevice adds one device built by reflection, runs CheckDevice, and removes the device. The
 * later tests plug devices in through ShadowTunerUsbManager, which hands out a UsbTunerDevice as
 * the connection, and then call Init, Tune and DeInit. Bridge is one shared instance, so each
 * result is read right after the call that sets it.
 */
package com.soldalio.usbtuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.soldalio.ctv.dexatekdvbt2wifiplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Detection and initialisation through Bridge, its native library's stand-in and the USB tuner
 * stand-in, as TunerInitRunnable calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    /**
     * GetDeviceType keeps the last result between calls, so each case reads it right after its own
     * CheckDevice or Init.
     */
    private final Bridge bridge = Bridge.getBridge();

    private int checkDevice(int vendorId, int productId, boolean permission) {
        // The device's name and ids are set by reflection. Removing it in finally means the next
        // case sees only its own device.
        UsbDevice device = ReflectionHelpers.callConstructor(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mVendorId", vendorId);
        ReflectionHelpers.setField(device, "mProductId", productId);
        shadowOf(manager).addOrUpdateUsbDevice(device, permission);
        try {
            return bridge.CheckDevice(manager);
        } finally {
            shadowOf(manager).removeUsbDevice(device);
        }
    }

    private boolean init() {
        return bridge.Init(manager, context, R.xml.ite_tuner_device_filter, 0);
    }

    @Test
    public void checkDeviceTellsTheTunerFamilyFromVendorAndProductId() {
        // With no device attached, CheckDevice returns TUNER_TYPE_ERROR.
        assertEquals(Bridge.TUNER_TYPE_ERROR, bridge.CheckDevice(manager));
        int[][] cases = {
                {0x048D, 0x9135, Bridge.TUNER_TYPE_DVBT}, {0x1D19, 0x110C, Bridge.TUNER_TYPE_DVBT},
                {0x2013, 0x025A, Bridge.TUNER_TYPE_DVBT},
                {0x048D, 0x9175, Bridge.TUNER_TYPE_ISDBT}, {0x1D19, 0x3102, Bridge.TUNER_TYPE_ISDBT},
                {0x1D19, 0x3106, Bridge.TUNER_TYPE_ISDBT}, {0x07CA, 0x0521, Bridge.TUNER_TYPE_ISDBT},
                {0x07CA, 0x0513, Bridge.TUNER_TYPE_ISDBT},
                {0x07CA, 0x0510, Bridge.TUNER_TYPE_DVBT2}, {0x0CCD, 0x10B3, Bridge.TUNER_TYPE_DVBT2},
                {0x1D19, 0x1101, Bridge.TUNER_TYPE_DVBT2}, {0x048D, 0x9306, Bridge.TUNER_TYPE_DVBT2},
                {0x9135, 0x048D, Bridge.TUNER_TYPE_ERROR}, {0x048D, 0x9136, Bridge.TUNER_TYPE_ERROR}};
        for (int[] c : cases) {
            // CheckDevice returns 0 for a known pair and TUNER_TYPE_ERROR otherwise, while
            // GetDeviceType gives the family. For example, {0x9135, 0x048D} is a known pair
            // swapped, and it expects the error value from both calls.
            int expected = c[2] == Bridge.TUNER_TYPE_ERROR ? Bridge.TUNER_TYPE_ERROR : 0;
            assertEquals(expected, checkDevice(c[0], c[1], true));
            assertEquals(c[2], bridge.GetDeviceType());
        }
    }

    @Test
    public void aKnownTunerWithoutUsbPermissionIsReportedAsMinusTwoAndNotOpened() {
        // A known device without permission gives -2, yet the family is still recorded, and Init
        // refuses to open it.
        ShadowTunerUsbManager.attach(manager, new UsbTunerDevice(0x9175, 0x9175), false);
        assertEquals(-2, bridge.CheckDevice(manager));
        assertEquals(Bridge.TUNER_TYPE_ISDBT, bridge.GetDeviceType());
        assertFalse(init());
    }

    @Test
    public void initBringsUpEachFamilysTunerThroughItsDriverToLock() throws InterruptedException {
        int[][] tuners = {{0x9135, Bridge.TUNER_TYPE_DVBT}, {0x9175, Bridge.TUNER_TYPE_ISDBT},
                {0x9306, Bridge.TUNER_TYPE_DVBT2}};
        for (int[] t : tuners) {
            // The same value is passed for both ids, the form UsbStartTest uses for tuners that
            // come up.
            ShadowTunerUsbManager.attach(manager, new UsbTunerDevice(t[0], t[0]), true);
            assertTrue(init());
            assertEquals(t[1], bridge.GetDeviceType());
            assertTrue(bridge.Tune(482000, 8000, 0));
            assertTrue(bridge.DeInit());
            // Looks through every live thread for a TSDumpThread and waits up to 1000 ms for each.
            // This proves DeInit stopped the dump thread before the next family's Init.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof TSDumpThread) { // the TS dump thread that Init started ends
                    thread.join(1000);
                    assertFalse(thread.isAlive());
                }
            }
        }
    }

    @Test
    public void initFailsAndClosesTheTunerWhenTheChipIdIsNotOneTheFirmwareRunsOn() {
        for (int productId : new int[] {0x9135, 0x9175}) {
            // Both products get chip id 0x9136. Init fails, and the recorded family is reset to
            // TUNER_TYPE_ERROR.
            ShadowTunerUsbManager.attach(manager, new UsbTunerDevice(productId, 0x9136), true);
            assertFalse(init());
            assertEquals(Bridge.TUNER_TYPE_ERROR, bridge.GetDeviceType());
        }
    }
}
