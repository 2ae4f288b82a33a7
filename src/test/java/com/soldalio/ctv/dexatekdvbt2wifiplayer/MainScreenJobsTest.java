/*
 * Drives the main screen through AppHost from a real app start, mostly after the first run's scan
 * of seven channels. The screen's pages are live list, recordings grid, guide tab, settings with
 * scan, sort and parental pages, More menu and offline mode. Some tests close one AppHost and open
 * another to check that an order or a restore survives a restart. The helpers click, pick list
 * rows and read dialogs through Robolectric shadows. The last test works on PrefsManager and the
 * engine session directly, in a fresh process.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldalio.cipl.CiplSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen's jobs from the app's start: live list, recordings, guide tab, settings pages, More menu, offline mode. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
	/**
	 * The live list's channel order after the scan, which tests compare against after sorting,
	 * rescanning or restoring.
	 */
	private static final List<String> SCANNED = Arrays.asList("Soldalio One HD", "Soldalio News", "Soldalio Radio",
			"Film Night", "Pay Sports", "Kids TV", "Shop Channel");

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The channel names of the rows on screen. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(text(list.getChildAt(i), R.id.channel_name));
		}
		return names;
	}

	/** The row shown as the current channel, -1 for none. */
	private static int highlighted(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// The current channel's row is the one whose background was built from
			// bg_ctrl_setup_s.
			if (shadowOf(list.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.bg_ctrl_setup_s) {
				return i;
			}
		}
		return -1;
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The dialogs on screen. */
	private static List<Dialog> showing() {
		List<Dialog> open = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				open.add(dialog);
			}
		}
		return open;
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Runs the click inside host.act, so the app's work after the click is done before the next
	 * step.
	 */
	private static void press(AppHost host, AlertDialog dialog, int button) {
		host.act(() -> dialog.getButton(button).performClick());
	}

	/** A first start whose welcome screen is left with Later: the main screen without a scan. */
	private static MainActivity startWithoutScan(AppHost host) throws Exception {
		host.connectTunerWifi();
		host.start();
		host.act(() -> host.top().findViewById(R.id.done_btn).performClick());
		return (MainActivity) host.top();
	}

	/**
	 * The scan entry lives on the settings page, so settings must be opened first.
	 */
	private static void openScanPage(AppHost host, Activity main) {
		host.act(() -> main.findViewById(R.id.rl_btn_setting).performClick());
		host.act(() -> main.findViewById(R.id.scan_layout).performClick());
	}

	/** The country list of the scan page's region button. */
	private static ListView countries(AppHost host, Activity main) {
		host.act(() -> main.findViewById(R.id.reg_chs_btn).performClick());
		// The region button shows its list in a PopupWindow, read as the app's latest one.
		return shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.regionlist);
	}

	private static void pickCountry(AppHost host, Activity main, int row) {
		ListView countries = countries(host, main);
		// getChildAt counts rows on screen, so row must be visible; the five rows are.
		host.act(() -> countries.performItemClick(countries.getChildAt(row), row, row));
	}

	/** The scan page's Scan, until the scan screen shows its result; Watch goes back. */
	private static String scan(AppHost host, int button) {
		host.act(() -> host.top().findViewById(button).performClick());
		for (int i = 0; i < 10 && !host.top().findViewById(R.id.done_btn).isShown(); i++) {
			host.settle();
		}
		String found = text(host.top(), R.id.channel_info);
		host.act(() -> host.top().findViewById(R.id.done_btn).performClick());
		return found;
	}

	private static void touch(ListView list, long down, int action, float x, float y, long at) {
		// All touches of one gesture share the down time. The event is recycled once dispatched,
		// since the list doesn't keep it.
		MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void liveListShowsTheScannedChannelsWithTheCurrentOneAndChoosingOnePlaysItLive() throws Exception {
		try (AppHost host = new AppHost()) {
			Activity main = host.startAndScan();
			ListView list = main.findViewById(R.id.channellist);
			assertEquals(SCANNED, names(list));
			// The first channel is current after the scan.
			assertEquals(0, highlighted(list));

			// A row starts the player live on that row's position. After Back, that row is marked
			// as current.
			host.act(() -> list.getChildAt(1).performClick());
			Activity player = host.top();
			assertSame(PlaybackActivity.class, player.getClass());
			assertTrue(player.getIntent().getBooleanExtra("isLive", false));
			assertEquals(1, player.getIntent().getIntExtra("servicePosition", -1));
			host.back();
			assertSame(main, host.top());
			assertEquals(1, highlighted(list));
		}
	}

	@Test
	public void recordingsGridShowsEachFileWithItsDurationAndThumbnailPlaysItAndDeletesItAfterConfirming() throws Exception {
		try (AppHost host = new AppHost()) {
			MainActivity main = (MainActivity) host.startAndScan();
			// a user's copy of a recording: 65 s at the engine's stream rate
			File copy = new File(main.prefs.getRecordPath(false), "holiday.ts");
			// 65 × 1880 bytes, which the grid reports as 00:01:05.
			Files.write(copy.toPath(), new byte[1880 * 65]);
			host.act(() -> main.findViewById(R.id.rl_btn_record).performClick());
			GridView grid = main.findViewById(R.id.grid_content);
			assertEquals(1, grid.getChildCount());
			View cell = grid.getChildAt(0);
			assertEquals("holiday.ts", text(cell, R.id.file_name));
			assertEquals("00:01:05", text(cell, R.id.during_time));
			assertNotNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.iv_thumbnail)).getDrawable()).getBitmap());

			// Playing a recording hands the player its path, not a live position.
			host.act(() -> grid.performItemClick(cell, 0, 0));
			assertSame(PlaybackActivity.class, host.top().getClass());
			assertEquals(copy.getPath(), host.top().getIntent().getStringExtra("file_path"));
			host.back();

			// The long-press listener is called directly. Cancel keeps the file. The confirm
			// message names the recording as "Recording 1 ", not by its file name.
			host.act(() -> grid.getOnItemLongClickListener().onItemLongClick(grid, cell, 0, 0));
			press(host, dialog(), DialogInterface.BUTTON_NEGATIVE);
			assertTrue(copy.exists());
			host.act(() -> grid.getOnItemLongClickListener().onItemLongClick(grid, cell, 0, 0));
			assertEquals("Delete \"Recording 1 \"?", message(dialog()));
			press(host, dialog(), DialogInterface.BUTTON_POSITIVE);
			assertEquals(0, grid.getChildCount());
			// the file went, and the frame image the thumbnail session wrote beside it
			assertEquals(0, copy.getParentFile().list().length);
		}
	}

	@Test
	public void guideTabIsShownOnlyWithChannelsAndOpensTheGuide() throws Exception {
		try (AppHost host = new AppHost()) {
			MainActivity main = startWithoutScan(host);
			View guide = main.findViewById(R.id.rl_btn_epg);
			assertFalse(guide.isShown());

			openScanPage(host, main);
			assertEquals("Found 7 channels", scan(host, R.id.set_scan_btn));
			assertSame(main, host.top());
			assertTrue(guide.isShown());
			host.act(guide::performClick);
			assertSame(EpgListActivity.class, host.top().getClass());
		}
	}

	@Test
	public void scanPageListsTheCountriesAndEachBandwidthsFrequenciesAndScansTheChosenCountry() throws Exception {
		try (AppHost host = new AppHost()) {
			MainActivity main = startWithoutScan(host);
			openScanPage(host, main);
			// The scan page starts on United Kingdom with five countries. Back closes only the
			// popup, leaving the main screen on top.
			assertEquals("United Kingdom", text(main, R.id.region_text));
			View manualTab = main.findViewById(R.id.tvManualScan);
			assertTrue(manualTab.isShown());
			assertEquals(5, countries(host, main).getCount());
			host.back(); // closes the list
			assertSame(main, host.top());

			// ATSC scans by channel number: no manual scan by frequency
			pickCountry(host, main, 4);
			assertEquals("United States", text(main, R.id.region_text));
			assertFalse(manualTab.isShown());
			pickCountry(host, main, 2);
			assertEquals("France", text(main, R.id.region_text));
			assertEquals(R.drawable.region_flag_fr,
					shadowOf(((ImageView) main.findViewById(R.id.flag)).getDrawable()).getCreatedFromResId());

			host.act(manualTab::performClick);
			Spinner bandwidth = main.findViewById(R.id.spinBandwidth), frequency = main.findViewById(R.id.spinFreq);
			assertEquals("8", bandwidth.getSelectedItem());
			// For each bandwidth position: the count, first and last frequency. Position 0, for
			// example, gives 56 frequencies from 473000 to 803000.
			String[][] lists = {{"56", "473000", "803000"}, {"63", "177500", "852000"}, {"49", "474000", "858000"}};
			for (int i = 0; i < lists.length; i++) {
				int at = i;
				host.act(() -> bandwidth.setSelection(at));
				int count = frequency.getCount();
				assertEquals(Arrays.asList(lists[i]), Arrays.asList(String.valueOf(count),
						frequency.getItemAtPosition(0), frequency.getItemAtPosition(count - 1)));
			}

			host.act(() -> main.findViewById(R.id.tvRegionScan).performClick());
			// France's region scan finds two channels, and they replace the whole live list.
			assertEquals("Found 2 channels", scan(host, R.id.set_scan_btn));
			host.act(() -> main.findViewById(R.id.rl_btn_live_tv).performClick());
			assertEquals(Arrays.asList("Kids TV", "Shop Channel"), names(main.findViewById(R.id.channellist)));
		}
	}

	/** On the sort page, the first row dragged onto the fourth, then the second flung away. */
	private static void sort(AppHost host, DraggableListView rows) {
		// x is a fifth of the width, and touches land on row centres.
		int height = rows.getChildAt(0).getHeight(), x = rows.getWidth() / 5;

		// a long press picks the first row up, and it is dropped on the fourth
		long down = SystemClock.uptimeMillis();
		host.act(() -> touch(rows, down, MotionEvent.ACTION_DOWN, x, height / 2, down));
		long at = SystemClock.uptimeMillis();
		host.act(() -> {
			// The drop lands 32 px below the fourth row's centre. The dragged row then sits fourth
			// and the three below it move up.
			touch(rows, down, MotionEvent.ACTION_MOVE, x, height * 3 + height / 2 + 32, at);
			touch(rows, down, MotionEvent.ACTION_UP, x, height * 3 + height / 2 + 32, at + 50);
		});
		assertEquals(Arrays.asList("Soldalio News", "Soldalio Radio", "Film Night", "Soldalio One HD",
				"Pay Sports", "Kids TV", "Shop Channel"), names(rows));

		// the second row picked up and flung to the right
		long down2 = SystemClock.uptimeMillis();
		host.act(() -> touch(rows, down2, MotionEvent.ACTION_DOWN, x, height + height / 2, down2));
		long at2 = SystemClock.uptimeMillis();
		host.act(() -> {
			for (int i = 1; i <= 5; i++) {
				// Five moves 10 ms apart step right by x each, ending at 6x, six fifths of the
				// width, past the list's right edge. The second row, Soldalio Radio, is removed.
				touch(rows, down2, MotionEvent.ACTION_MOVE, x * (1 + i), height + height / 2, at2 + i * 10);
			}
			touch(rows, down2, MotionEvent.ACTION_UP, x * 6, height + height / 2, at2 + 60);
		});
	}

	@Test
	public void sortPageReordersByDragAndRemovesByFlingAndTheLiveListKeepsThatAcrossARestart() throws Exception {
		List<String> sorted = Arrays.asList("Soldalio News", "Film Night", "Soldalio One HD", "Pay Sports", "Kids TV",
				"Shop Channel");
		try (AppHost host = new AppHost()) {
			Activity main = host.startAndScan();
			host.act(() -> main.findViewById(R.id.rl_btn_setting).performClick());
			DraggableListView rows = main.findViewById(R.id.list);
			assertEquals(SCANNED, names(rows));
			sort(host, rows);
			assertEquals(sorted, names(rows));

			host.act(() -> main.findViewById(R.id.rl_btn_live_tv).performClick());
			assertEquals(sorted, names(main.findViewById(R.id.channellist)));
			host.back();
			// Back from the main screen ends the app with status 0. The second host then starts
			// afresh and must read the saved order.
			assertEquals(Integer.valueOf(0), host.exitStatus());
		}
		try (AppHost host = new AppHost()) {
			host.connectTunerWifi();
			Activity main = host.start();
			assertEquals(sorted, names(main.findViewById(R.id.channellist)));
		}
	}

	@Test
	public void parentalControlOfAnIsdbTuner() throws Exception {
		try (AppHost host = new AppHost()) {
			MainActivity main = (MainActivity) host.startAndScan();
			openScanPage(host, main);
			// The parental page is hidden until the tuner uses ISDB-T. Japan, row 3, switches it,
			// and Back leaves the scan screen.
			assertFalse(main.parentalLayout.isShown());
			// Japan's standard is ISDB-T: the scan screen switches the tuner to it (this Wi-Fi tuner has no such frontend)
			pickCountry(host, main, 3);
			host.act(() -> main.findViewById(R.id.set_scan_btn).performClick());
			host.back();
			assertSame(main, host.top());
			assertTrue(main.parentalLayout.isShown());

			// the first visit sets the password up, typed twice the same
			host.act(main.parentalLayout::performClick);
			AlertDialog setup = dialog();
			((EditText) setup.findViewById(R.id.editTextNewPassword)).setText("1234");
			((EditText) setup.findViewById(R.id.editTextConfirmPassword)).setText("1243");
			press(host, setup, DialogInterface.BUTTON_POSITIVE);
			assertEquals("The passwords do not match", message(dialog()));
			host.act(() -> dialog().cancel());
			AlertDialog again = dialog();
			((EditText) again.findViewById(R.id.editTextNewPassword)).setText("1234");
			((EditText) again.findViewById(R.id.editTextConfirmPassword)).setText("1234");
			press(host, again, DialogInterface.BUTTON_POSITIVE);
			assertEquals("Password changed", message(dialog()));
			host.act(() -> dialog().cancel());

			// Ticks one content box and age 12, then leaves for the device page, so the next visit
			// asks for the password again.
			host.act(() -> main.findViewById(R.id.checkBoxSex).performClick());
			host.act(() -> main.findViewById(R.id.radioAge12).performClick());
			host.act(() -> main.findViewById(R.id.device_layout).performClick());

			// later visits ask for it
			host.act(main.parentalLayout::performClick);
			AlertDialog enter = dialog();
			((EditText) enter.findViewById(R.id.editTextInputPassword)).setText("4321");
			press(host, enter, DialogInterface.BUTTON_POSITIVE);
			// A wrong password gives a tip, and closing it asks again. The right one shows the
			// stored choices.
			assertEquals("Incorrect password", message(dialog()));
			host.act(() -> dialog().cancel());
			AlertDialog enterAgain = dialog();
			((EditText) enterAgain.findViewById(R.id.editTextInputPassword)).setText("1234");
			press(host, enterAgain, DialogInterface.BUTTON_POSITIVE);
			assertTrue(((CheckBox) main.findViewById(R.id.checkBoxSex)).isChecked());
			assertFalse(((CheckBox) main.findViewById(R.id.checkBoxViolence)).isChecked());
			assertTrue(((RadioButton) main.findViewById(R.id.radioAge12)).isChecked());
			assertFalse(((RadioButton) main.findViewById(R.id.radioAge0)).isChecked());

			// a change needs the current password
			host.act(() -> main.findViewById(R.id.reset_password_btn).performClick());
			AlertDialog change = dialog();
			((EditText) change.findViewById(R.id.editTextInputPassword)).setText("1111");
			((EditText) change.findViewById(R.id.editTextNewPassword)).setText("5678");
			((EditText) change.findViewById(R.id.editTextConfirmPassword)).setText("5678");
			press(host, change, DialogInterface.BUTTON_POSITIVE);
			// A wrong current password leaves 1234 stored.
			assertEquals("The current password is incorrect", message(dialog()));
			assertEquals("1234", ParentalPasswordStore.getInstance().getPassword(main));
			// closing the tip asks for the change again, over the page, and for nothing else
			host.act(() -> dialog().cancel());
			AlertDialog retry = dialog();
			assertEquals(Arrays.asList(retry), showing());
			assertEquals("Set parental control password", shadowOf(retry).getTitle().toString());
			assertTrue(main.findViewById(R.id.reset_password_btn).isShown());
			((EditText) retry.findViewById(R.id.editTextInputPassword)).setText("1234");
			((EditText) retry.findViewById(R.id.editTextNewPassword)).setText("5678");
			((EditText) retry.findViewById(R.id.editTextConfirmPassword)).setText("5678");
			press(host, retry, DialogInterface.BUTTON_POSITIVE);
			assertEquals("Password changed", message(dialog()));
			host.act(() -> dialog().cancel());
			assertTrue(showing().isEmpty());
			assertTrue(main.findViewById(R.id.reset_password_btn).isShown());
			assertEquals("5678", ParentalPasswordStore.getInstance().getPassword(main));
		}
	}

	@Test
	public void moreMenuRestoresTheDefaultsOnlyAfterConfirmingAlsoOverASortSavedByARestart() throws Exception {
		try (AppHost host = new AppHost()) {
			Activity main = host.startAndScan();
			host.act(() -> main.findViewById(R.id.rl_btn_setting).performClick());
			sort(host, main.findViewById(R.id.list));
			host.act(() -> main.findViewById(R.id.rl_btn_live_tv).performClick());
			host.back();
		}
		try (AppHost host = new AppHost()) {
			host.connectTunerWifi();
			MainActivity main = (MainActivity) host.start();
			ListView list = main.findViewById(R.id.channellist);
			host.act(() -> list.getChildAt(2).performClick());
			host.back();
			assertEquals(2, highlighted(list));
			openScanPage(host, main);
			pickCountry(host, main, 2);
			View more = main.findViewById(R.id.btn_more);
			host.act(more::performClick);
			PopupWindow menu = main.moreMenuWindow;
			assertTrue(menu.isShowing());
			host.act(more::performClick);
			assertFalse(menu.isShowing());
			host.act(more::performClick);
			host.back(); // closes the menu, the app stays
			assertFalse(menu.isShowing());
			assertSame(main, host.top());

			// Cancel first, then OK. Each press of Restore closes the menu before its confirm
			// dialog shows.
			for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
				host.act(more::performClick);
				host.act(() -> menu.getContentView().findViewById(R.id.rl_restore_default).performClick());
				assertFalse(menu.isShowing());
				assertEquals("Restore the default channel list and settings?", message(dialog()));
				press(host, dialog(), button);
			}
			// After OK, the region, the channel order and the current channel are all back to the
			// defaults. The third host checks the list is still restored after a restart.
			assertEquals("United Kingdom", text(main, R.id.region_text));
			host.act(() -> main.findViewById(R.id.rl_btn_live_tv).performClick());
			assertEquals(SCANNED, names(list));
			assertEquals(0, highlighted(list));
			host.back();
		}
		try (AppHost host = new AppHost()) {
			host.connectTunerWifi();
			assertEquals(SCANNED, names(host.start().findViewById(R.id.channellist)));
		}
	}

	@Test
	public void offlineModeKeepsTheRecordingsAndTheDeviceInfoWithTheEngineExpiration() throws Exception {
		try (AppHost host = new AppHost()) {
			MainActivity main = (MainActivity) host.startAndScan();
			// the tuner is gone: its connect screen offers to go on offline
			host.disconnectWifi();
			host.act(() -> host.top().findViewById(R.id.tvOfflineMode).performClick());
			assertSame(main, host.top());
			// Offline, only the recordings page stays. Settings keeps only the device page,
			// showing the version with the expiration. More builds no menu, so moreMenuWindow
			// stays null.
			assertFalse(main.findViewById(R.id.rl_btn_live_tv).isShown());
			assertFalse(main.findViewById(R.id.rl_btn_epg).isShown());
			assertTrue(main.findViewById(R.id.page_record).isShown());

			host.act(() -> main.findViewById(R.id.rl_btn_setting).performClick());
			assertFalse(main.findViewById(R.id.sort_layout).isShown());
			assertFalse(main.findViewById(R.id.scan_layout).isShown());
			assertFalse(main.parentalLayout.isShown());
			assertTrue(main.findViewById(R.id.device_layout).isShown());
			assertEquals("1.0 ( Expiration: 2027/06/30 )", text(main, R.id.text_version_Number));
			host.act(() -> main.findViewById(R.id.btn_more).performClick());
			assertNull(main.moreMenuWindow);
		}
	}

	@Test
	public void afterTheTunerIsBackTheLiveListShowsWhatIsScannedThen() throws Exception {
		try (AppHost host = new AppHost()) {
			MainActivity main = (MainActivity) host.startAndScan();
			host.disconnectWifi();
			host.connectTunerWifi();
			assertSame(main, host.top());
			openScanPage(host, main);
			host.act(() -> main.findViewById(R.id.tvManualScan).performClick());
			// A manual scan of one frequency finds three channels, and the live list shows just
			// those.
			host.act(() -> main.frequencySpinner.setSelection(1)); // 482000, the first multiplex
			assertEquals("Found 3 channels", scan(host, R.id.manual_scan_btn));
			host.act(() -> main.findViewById(R.id.rl_btn_live_tv).performClick());
			assertEquals(SCANNED.subList(0, 3), names(main.findViewById(R.id.channellist)));
		}
	}

	@Test
	public void aScanDropsTheSavedChannelOrder() throws Exception {
		// Works in a fresh process without a screen, on the default session and PrefsManager
		// directly.
		AppHost.newProcess();
		Context app = RuntimeEnvironment.getApplication();
		CiplSession session = CiplContainer.getCiplContainerInstance(app, CiplContainer.mDefSessionStr).getCiplSession();
		session.execute("load preset 81 1");
		PrefsManager prefs = PrefsManager.getInstance(app);
		// Keeps only the second channel of list 104. Releasing and reopening PrefsManager proves
		// the single channel was stored, not just held in memory.
		ChannelInfo kept = prefs.getChannelList(104).get(1);
		prefs.clearChannels();
		prefs.saveChannel(kept.name, kept.channelId, kept.constInfo, kept.frequency, kept.lcn);
		PrefsManager.release();
		prefs = PrefsManager.getInstance(app);
		assertEquals(1, prefs.getChannelList(104).size());
		// as the scan screen does with a stored scan
		prefs.clearServiceList();
		// After the stored list is cleared and rebuilt, it holds as many channels as the session's
		// nservice value, so the saved order is dropped.
		prefs.setServiceStatus(104);
		assertEquals(session.getValue("nservice").intValue(), prefs.getChannelList(104).size());
	}
}
