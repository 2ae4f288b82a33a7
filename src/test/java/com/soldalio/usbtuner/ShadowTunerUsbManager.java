package com.soldalio.usbtuner;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's UsbManager with a USB tuner stand-in plugged in: openDevice hands out the stand-in
 * itself as the connection to its device. Named in robolectric.properties, so that every sandbox
 * is the one that loads the tuner's native libraries.
 */
@Implements(UsbManager.class)
public class ShadowTunerUsbManager extends ShadowUsbManager {
    private static final Map<UsbDevice, UsbTunerDevice> tuners = new HashMap<>();

    /** Plugs tuner in, with or without the app's permission to use it. */
    public static void attach(UsbManager manager, UsbTunerDevice tuner, boolean permission) {
        tuners.put(tuner.device, tuner);
        Shadow.<ShadowUsbManager>extract(manager).addOrUpdateUsbDevice(tuner.device, permission);
    }

    @Implementation
    @Override
    protected UsbDeviceConnection openDevice(UsbDevice device) {
        UsbTunerDevice tuner = tuners.get(device);
        return tuner != null ? tuner : super.openDevice(device);
    }
}
