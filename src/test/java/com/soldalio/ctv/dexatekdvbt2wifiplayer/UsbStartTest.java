/*
 * Tests share one end check: TunerInitialActivity has finished, the main screen is on top, Bridge
 * reports the expected tuner family, and the top screen's session origin reads "living". Each test
 * plugs a UsbTunerDevice in or out through AppHost and follows the screens with host.top and
 * host.log. The failure case also checks the failure screen's text, its hidden progress view, and
 * that its exit button ends the app with status 0.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.soldalio.usbtuner.Bridge;
import com.soldalio.usbtuner.UsbTunerDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The USB tuner build's start (run by the usb profile alone: mvn -Pusb test), from the launcher, with the
 * tuner stick stand-in plugged in or pulled out: the insert screen, TunerInitialActivity bringing the stick up
 * through Bridge before the engine opens it, the main screen, and the tuner's loss.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbStartTest {
	private static String origin(Activity screen) {
		// Throws ClassCastException for a screen that is not a BaseActivity.
		return ((BaseActivity) screen).session.getString("origin");
	}

	private static void assertOnTheMainScreenWithTheTunerOpen(AppHost host, int family) {
		assertTrue(host.log.contains("finish TunerInitialActivity"));
		assertTrue(host.top() instanceof MainActivity);
		// family is one of the Bridge.TUNER_TYPE_ constants, compared with what the shared Bridge
		// reports after init.
		assertEquals(family, Bridge.getBridge().GetDeviceType());
		assertEquals("living", origin(host.top()));
	}

	@Test
	public void withoutATunerTheInsertScreenWaitsAndGoesOnByItselfWhenOneIsPluggedIn() throws Exception {
		try (AppHost host = new AppHost()) {
			host.start();
			assertTrue(host.top() instanceof InsertTunerActivity);

			// Plugged in with permission while the insert screen is showing; no tap follows, so
			// the insert screen must move on by itself.
			host.attachTuner(new UsbTunerDevice(0x9135, 0x9135), true);
			assertOnTheMainScreenWithTheTunerOpen(host, Bridge.TUNER_TYPE_DVBT);
		}
	}

	@Test
	public void aPluggedInTunerIsBroughtUpBeforeTheMainScreenAndItsLossLeadsBackToTheInsertScreen() throws Exception {
		try (AppHost host = new AppHost()) {
			UsbTunerDevice tuner = new UsbTunerDevice(0x9175, 0x9175);
			host.attachTuner(tuner, true);
			host.start();
			// With the tuner present at start, the first screen's done button has to be tapped
			// before the tuner is brought up.
			host.act(() -> host.top().findViewById(R.id.done_btn).performClick());
			assertOnTheMainScreenWithTheTunerOpen(host, Bridge.TUNER_TYPE_ISDBT);

			Activity main = host.top();
			host.detachTuner(tuner);
			assertTrue(host.top() instanceof InsertTunerActivity);
			// The main screen instance kept from before the loss now reports origin "none", and
			// the channel list flag is cleared.
			assertEquals("none", origin(main));
			assertFalse(PrefsManager.channelListInitialized);
			host.back();
			assertEquals(Integer.valueOf(0), host.exitStatus());
		}
	}

	@Test
	public void aTunerThatFailsToComeUpIsNotOpenedAndOnlyExitLeavesTheFailureScreen() throws Exception {
		try (AppHost host = new AppHost()) {
			// The second id, 0x9136, matches the one BridgeTest's init-failure test uses, so
			// bringing the tuner up fails.
			host.attachTuner(new UsbTunerDevice(0x9135, 0x9136), true);
			host.start();
			host.act(() -> host.top().findViewById(R.id.done_btn).performClick());
			// Back is pressed on the failure screen, and the failure screen is still on top
			// afterwards.
			host.back();
			Activity screen = host.top();
			assertTrue(screen instanceof TunerInitialActivity);
			assertEquals("Tuner initialization failed", ((TextView) screen.findViewById(R.id.device_initial)).getText());
			assertEquals(View.GONE, screen.findViewById(R.id.init_progress).getVisibility());
			assertEquals("none", origin(screen));

			host.act(() -> screen.findViewById(R.id.exit_button).performClick());
			assertEquals(Integer.valueOf(0), host.exitStatus());
		}
	}
}
