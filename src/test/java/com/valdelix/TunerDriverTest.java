/*
 * Checks TunerDriver with no tuner attached. First, tuneToFrequency must give code 29 for
 * bandwidths 9000 and 8. Second, building a driver on a worker thread must not throw, and must
 * show a toast once the main looper runs.
 */
package com.valdelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.soldalio.ctv.dexatekdvbt2wifiplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TunerDriverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

    @Test
    public void tuningRejectsABandwidthOtherThan5To8MHzInKHzBeforeTouchingTheDevice() {
        // No tuner attached: any register access would fail on the missing connection.
        TunerDriver driver = new TunerDriver(manager, context, R.xml.ite_tuner_device_filter);
        assertEquals(29, driver.tuneToFrequency(0, 9000, 474000));
        assertEquals(29, driver.tuneToFrequency(0, 8, 474000));
    }

    @Test
    public void openingWithNoTunerOnTheInitWorkerThreadToastsOnTheMainThread() throws Exception {
        // A one-element array lets the worker's Runnable hand a caught Throwable back to the test
        // thread.
        final Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new TunerDriver(manager, context, R.xml.ite_tuner_device_filter);
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        });
        worker.start();
        // Joining before the check ensures the constructor has finished on the worker.
        worker.join();
        assertNull(failure[0]);
        // The toast is queued to the main looper from the worker, so it appears only after the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This Android device does not meet the system requirements", ShadowToast.getTextOfLatestToast());
    }
}
