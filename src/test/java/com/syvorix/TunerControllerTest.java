/*
 * Creates a TunerController with no tuner attached and checks that bandwidth 9000 and bandwidth 8
 * both give return code 29 from tuneFrequency. Frequency and the first argument stay fixed across
 * both calls.
 */
package com.syvorix;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TunerControllerTest {

    @Test
    public void tuningRejectsABandwidthOtherThan5To8MHzInKHzBeforeTouchingTheDevice() {
        // No tuner attached: any register access would fail on the missing connection.
        TunerController controller = new TunerController(
                (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE));
        // 9000 is above 8000 and 8 is far below 5000, so values on both sides of the range give
        // the same code.
        assertEquals(29, controller.tuneFrequency(0, 9000, 474000));
        assertEquals(29, controller.tuneFrequency(0, 8, 474000));
    }
}
