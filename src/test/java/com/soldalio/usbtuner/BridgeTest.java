package com.soldalio.usbtuner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Bridge loads libITETuner when first used; instrumenting its package makes Robolectric skip that
 * System.loadLibrary call, so detection runs without the native library.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.soldalio.usbtuner")
public class BridgeTest {

    private final UsbManager manager =
            (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);

    private int checkDevice(int vendorId, int productId, boolean permission) {
        UsbDevice device = ReflectionHelpers.callConstructor(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mVendorId", vendorId);
        ReflectionHelpers.setField(device, "mProductId", productId);
        shadowOf(manager).addOrUpdateUsbDevice(device, permission);
        try {
            return Bridge.getBridge().CheckDevice(manager);
        } finally {
            shadowOf(manager).removeUsbDevice(device);
        }
    }

    @Test
    public void checkDeviceTellsTheTunerFamilyFromVendorAndProductId() {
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
            int expected = c[2] == Bridge.TUNER_TYPE_ERROR ? Bridge.TUNER_TYPE_ERROR : 0;
            assertEquals(expected, checkDevice(c[0], c[1], true));
            assertEquals(c[2], Bridge.getBridge().GetDeviceType());
        }
    }

    @Test
    public void aKnownTunerWithoutUsbPermissionIsReportedAsMinusTwo() {
        assertEquals(-2, checkDevice(0x048D, 0x9175, false));
        assertEquals(Bridge.TUNER_TYPE_ISDBT, Bridge.getBridge().GetDeviceType());
    }
}
