/*
 * Each test opens an AppHost in try-with-resources, sets up Wi-Fi or orientation through it,
 * starts the app and then checks the top screen, view texts, the host's log of screen starts and
 * finishes, and the exit status. The helpers read a TextView's text, tap a view on whichever
 * screen is on top inside host.act, search every window for a shown text, and collect the names in
 * the main screen's channel list.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's start, run from its launcher through AppHost as a user meets it. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	/**
	 * Compared with assertEquals on a List, so both the names and their order must match what the
	 * scan leaves in the list.
	 */
	private static final List<String> UK_CHANNELS = Arrays.asList("Soldalio One HD", "Soldalio News", "Soldalio Radio",
			"Film Night", "Pay Sports", "Kids TV", "Shop Channel");

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
	 * not found under the view.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void tap(AppHost host, int id) {
		// The screen is looked up when the action runs inside host.act, not when tap is called, so
		// the click lands on the screen that is then on top.
		host.act(() -> host.top().findViewById(id).performClick());
	}

	/** Whether a text is on screen, in any of the app's windows. */
	private static boolean onScreen(String text) {
		// Searches the root view of every window, so dialogs and overlays outside the activity
		// count too. A match must also pass isShown, which needs the view and all its ancestors
		// visible, so a hidden mask does not count.
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			ArrayList<View> found = new ArrayList<>();
			window.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			for (View view : found) {
				if (view.isShown()) {
					return true;
				}
			}
		}
		return false;
	}

	/** The channel names the main screen's live list shows. */
	private static List<String> liveChannels(Activity main) {
		ListView list = main.findViewById(R.id.channellist);
		List<String> names = new ArrayList<>();
		// getChildCount counts only the rows the ListView has laid out, so a channel scrolled out
		// of view would be missing from the result.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(text(list.getChildAt(i), R.id.channel_name));
		}
		return names;
	}

	@Test
	public void firstRunOpensTheWelcomeScreenWhoseLaterGoesOnThroughTheTunerCheckToTheMainScreen() throws Exception {
		try (AppHost host = new AppHost()) {
			host.connectTunerWifi();
			Activity welcome = host.start();
			assertTrue(welcome instanceof WelcomeActivity); // the tuner is checked once the welcome screen is left
			assertEquals("Later", text(welcome, R.id.done_btn));

			tap(host, R.id.done_btn);
			assertTrue(host.top() instanceof MainActivity);
			// The log shows the tuner check running only after the welcome screen has finished and
			// control is back on the main screen.
			assertEquals(Arrays.asList("start MainActivity", "start WelcomeActivity", "finish WelcomeActivity",
					"back to MainActivity", "start WifiTunerConnectActivity", "finish WifiTunerConnectActivity",
					"back to MainActivity"), host.log);

			host.back();
			// Back on the main screen ends the app with status 0.
			assertEquals(Integer.valueOf(0), host.exitStatus());
		}
	}

	@Test
	public void withoutTheTunersWifiTheConnectScreenWaitsAndGoesOnOnceThePhoneJoinsIt() throws Exception {
		try (AppHost host = new AppHost()) {
			host.switchWifiOff();
			Activity connect = host.start();

			assertTrue(connect instanceof WifiTunerConnectActivity);
			assertEquals("Disabled", text(connect, R.id.tvRow1_status));
			tap(host, R.id.tvRow1_operation); // switches Wi-Fi on
			assertEquals("Enabled", text(connect, R.id.tvRow1_status));
			assertEquals("Not connected to Wi-Fi", text(connect, R.id.tvRow2_status));
			// Row 4 waits for the tuner network, and only joining it turns it to OK.
			assertEquals("Waiting…", text(connect, R.id.tvRow4_status));

			host.connectTunerWifi();
			assertEquals("OK", text(connect, R.id.tvRow4_status));
			// The log explains why: the main screen started the welcome screen before the connect
			// screen, so finishing the connect screen leaves the welcome screen on top.
			assertTrue(host.top() instanceof WelcomeActivity); // the first run's welcome waited beneath
			assertEquals(Arrays.asList("start MainActivity", "start WelcomeActivity", "start WifiTunerConnectActivity",
					"finish WifiTunerConnectActivity", "back to WelcomeActivity"), host.log);

			host.back(); // sends com.soldalio.exitapp, which the main screen answers by closing the app
			assertEquals(Integer.valueOf(0), host.exitStatus());
			assertEquals(null, host.top());
		}
	}

	@Test
	public void losingTheTunersWifiReopensTheConnectScreenAndItsReturnRestoresTheChannels() throws Exception {
		try (AppHost host = new AppHost()) {
			Activity main = host.startAndScan();
			assertEquals(UK_CHANNELS, liveChannels(main));

			host.disconnectWifi(); // the scan is stored and the tuner let go
			Activity connect = host.top();
			assertTrue(connect instanceof WifiTunerConnectActivity);
			assertEquals("Not connected to Wi-Fi", text(connect, R.id.tvRow2_status));

			host.connectTunerWifi(); // the connect screen restores the stored scan
			// The same main screen instance comes back; a new one would fail this check even if it
			// showed the same channels.
			assertEquals(main, host.top());
			assertEquals(UK_CHANNELS, liveChannels(main));
		}
	}

	@Test
	public void losingTheTunersWifiClosesTheScreensAboveTheMainScreenAndBackOnTheConnectScreenClosesTheApp()
			throws Exception {
		try (AppHost host = new AppHost()) {
			host.connectTunerWifi();
			host.start();
			tap(host, R.id.next_btn);
			// Clearing the log here limits the next assertion to what losing Wi-Fi causes.
			host.log.clear();

			host.disconnectWifi();
			assertTrue(host.top() instanceof WifiTunerConnectActivity);
			// The connect screen starts first, and then the screens above the main screen finish,
			// the topmost first.
			assertEquals(Arrays.asList("start WifiTunerConnectActivity", "finish ScanPrepareActivity",
					"finish WelcomeActivity"), host.log);

			host.back();
			assertEquals(Integer.valueOf(0), host.exitStatus());
		}
	}

	@Test
	public void leavingTheAppAndComingBackAreAnnounced() throws Exception {
		try (AppHost host = new AppHost()) {
			List<String> heard = new ArrayList<>();
			IntentFilter filter = new IntentFilter("com.soldalio.enterbackground");
			filter.addAction("com.soldalio.resumefrombackground");
			// Registered on the host's application before start, so both announcements are heard.
			// Switching between the app's own screens must leave the list empty.
			host.app.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					heard.add(intent.getAction());
				}
			}, filter);
			host.connectTunerWifi();
			host.start();
			tap(host, R.id.done_btn);
			assertEquals(new ArrayList<String>(), heard); // screens of the app covering each other announce nothing

			host.home();
			assertEquals(Arrays.asList("com.soldalio.enterbackground"), heard);
			host.reopen();
			assertEquals(Arrays.asList("com.soldalio.enterbackground", "com.soldalio.resumefrombackground"), heard);
			assertTrue(host.top() instanceof MainActivity);
		}
	}

	@Test
	public void turningThePhoneUprightMasksTheScreenUntilItIsTurnedBack() throws Exception {
		try (AppHost host = new AppHost()) {
			// Turning with true before start gives the orientation with no mask. Turning with
			// false shows the message, and turning with true again removes it.
			host.turn(true);
			host.connectTunerWifi();
			host.start();
			assertFalse(onScreen("Turn the device to landscape"));

			host.turn(false);
			assertTrue(onScreen("Turn the device to landscape"));
			host.turn(true);
			assertFalse(onScreen("Turn the device to landscape"));
		}
	}
}
