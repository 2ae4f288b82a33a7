/*
 * Drives the whole app through an AppHost, from start-up and a default-region scan, then uses the
 * player the way a user reaches it. Tapping a row of the main screen's channel list opens a
 * PlaybackActivity, and the helpers tap, swipe, drag and poll through host.act and host.settle.
 * Views are read from the control bar first, then from the activity, or from any window on screen
 * when they sit in a popup. Drawables are compared by the resource id they were created from. The
 * engine runs in real time, so waits on playback poll with a 20 s cap, and each test opens its own
 * host in try-with-resources so it is closed at the end.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The player's jobs from the app's start: the default region scanned, then live TV, recording and playback
 * of the recording, the settings dialogs, Back and screen-off, as a user reaches them from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

	/** Taps the row of the main screen's live channel list: the player starts on that channel. */
	private static PlaybackActivity play(AppHost host, int row) {
		// getChildAt counts only rows that are laid out, so the row asked for must be visible on
		// the main screen.
		ListView list = (ListView) host.top().findViewById(R.id.channellist);
		host.act(() -> list.getChildAt(row).performClick());
		// The tap must bring the player to the top; the cast fails otherwise.
		return (PlaybackActivity) host.top();
	}

	private static String text(View v) {
		return String.valueOf(((TextView) v).getText());
	}

	private static String text(PlaybackActivity player, int id) {
		View v = player.playControl.findView(id);
		// The control bar is searched first and the activity only when the bar has no such view;
		// either way the view must be a TextView.
		return String.valueOf(((TextView) (v != null ? v : player.findViewById(id))).getText());
	}

	/** The view with this id in a window on screen: the activity's or a popup's; null when none shows it. */
	private static View onScreen(PlaybackActivity player, int id) {
		// Robolectric's window manager shadow lists each root view added through this activity's
		// window manager, so popups and dialogs are searched as well as the activity; isShown
		// skips hidden matches and the first shown one wins.
		ShadowWindowManagerImpl windows = Shadow.extract(player.getWindowManager());
		for (View root : windows.getViews()) {
			View v = root.findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		return null;
	}

	private static int art(View v) {
		// Artwork is compared by the drawable resource that Robolectric records the background was
		// loaded from, not by pixels.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** A fling across the picture: to the left for the next channel, to the right for the one before. */
	private static void swipe(AppHost host, PlaybackActivity player, boolean left) {
		long t = SystemClock.uptimeMillis();
		// Left runs x from 250 to 50, right from 50 to 250; the MOVE at the midpoint, 150, and the
		// events at t, t+20 and t+40 make one 200-pixel horizontal stroke at y 200.
		float from = left ? 250 : 50, to = left ? 50 : 250;
		host.act(() -> {
			player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
			player.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
			player.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 200, 0));
		});
	}

	/** Taps a setup menu item, then the row of the dialog it opens. */
	private static AlertDialog choose(AppHost host, PlaybackActivity player, int item, int row) {
		host.act(() -> player.playControl.findView(item).performClick());
		// The dialog the item opened is taken as the latest one Robolectric saw; the row click
		// passes the row as both position and id.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		host.act(() -> dialog.getListView().performItemClick(null, row, row));
		return dialog;
	}

	/** The engine runs in real time: lets the app run until it shows what is waited for (at most 20 s). */
	private static void until(AppHost host, BooleanSupplier shown) {
		// Polls the condition between 300 ms settles until it holds or 20 s of wall time pass,
		// then asserts once more so a timeout fails the test.
		for (long end = System.currentTimeMillis() + 20000; !shown.getAsBoolean() && System.currentTimeMillis() < end; ) {
			host.settle(300);
		}
		assertTrue(shown.getAsBoolean());
	}

	/** A phone with its storage mounted and room on it for the record folder. */
	private static void storage(PlaybackActivity player) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 1000000 total, 500000 free and 500000 available blocks for the record path;
		// the last test expects the no-free-space toast before this is called.
		ShadowStatFs.registerStats(player.prefs.getRecordPath(false), 1000000, 500000, 500000);
	}

	@Test
	public void liveTvPlaysTheChosenChannelSwitchesAndShowsItsInformation() throws Exception {
		try (AppHost host = new AppHost()) {
			host.startAndScan();
			PlaybackActivity player = play(host, 0);
			// Titles are matched by their end, so anything shown before the channel name is not
			// checked.
			assertTrue(text(player, R.id.text_tc_chan_title).endsWith("Soldalio One HD"));
			assertFalse(text(player, R.id.text_tc_chan_info).isEmpty()); // the present programme
			assertEquals(R.drawable.ic_sig4, art(player.playControl.findView(R.id.img_tc_single)));
			assertEquals("80%", text(player, R.id.text_battery_tuner));
			// A sticky battery broadcast of level 45 on scale 50 must show as 45 * 100 / 50 = 90%
			// in the phone's battery text, apart from the tuner's 80%.
			host.act(() -> host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
					.putExtra("level", 45).putExtra("scale", 50)));
			assertEquals("90%", text(player, R.id.text_battery));

			host.act(() -> player.playControl.findView(R.id.btn_tc_chan_info).performClick());
			assertEquals("Soldalio One HD", text(onScreen(player, R.id.service_name)));
			String present = text(onScreen(player, R.id.current_event_time));
			String following = text(onScreen(player, R.id.next_event_time));
			// The present programme's end time, after " - ", must equal the following one's start
			// time, before it.
			assertEquals(present.split(" - ")[1], following.split(" - ")[0]);
			assertFalse(text(onScreen(player, R.id.next_event_description)).isEmpty());
			assertEquals("CH-22", text(onScreen(player, R.id.text_channel_no)));

			swipe(host, player, true);
			assertTrue(text(player, R.id.text_tc_chan_title).endsWith("Soldalio News"));
			// Left moved forward to Soldalio News; two rights from there go back past the first
			// channel and wrap to the last.
			swipe(host, player, false);
			swipe(host, player, false);
			assertTrue(text(player, R.id.text_tc_chan_title).endsWith("Shop Channel")); // round the list
			// Tapping the bar opens the in-player channel list; row 2 is the radio service, which
			// shows the radio view and has no programme times.
			host.act(() -> player.playControl.findView(R.id.list_ctrl_bar).performClick());
			ListView channels = (ListView) player.playControl.findView(R.id.list_ctrl_channels);
			host.act(() -> channels.getChildAt(2).performClick());
			assertTrue(text(player, R.id.text_tc_chan_title).endsWith("Soldalio Radio"));
			assertTrue(player.findViewById(R.id.radio).isShown());
			host.act(() -> player.playControl.findView(R.id.btn_tc_chan_info).performClick());
			assertEquals("Soldalio Radio", text(onScreen(player, R.id.service_name))); // no programmes
			assertEquals("", text(onScreen(player, R.id.current_event_time)));
			host.act(() -> player.playControl.findView(R.id.list_ctrl_bar).performClick());
			host.act(() -> channels.getChildAt(3).performClick());
			assertEquals(R.drawable.ic_sig3, art(player.playControl.findView(R.id.img_tc_single)));
			// Row 3 shows a weaker signal icon, and the current channel id kept in prefs must
			// equal the service id stored at index 3.
			assertEquals(player.prefs.getServiceId(3), player.prefs.getCurrentChannelId());

			host.act(() -> player.playControl.findView(R.id.btn_tc_sound).performClick());
			// The sound button sets the session's mute value to 1 and swaps its art for the mute
			// drawable.
			assertEquals(Integer.valueOf(1), player.session.getValue("mute"));
			assertEquals(R.drawable.btn_mute, art(player.playControl.findView(R.id.btn_tc_sound)));
		}
	}

	@Test
	public void scrambledChannelIsNoticedAndABlockedOneOpensWithThePassword() throws Exception {
		try (AppHost host = new AppHost()) {
			host.startAndScan();
			// Age limit 16 and password 1234 are set straight on the store before any channel
			// plays, so the rated-18 channel later is blocked.
			ParentalPasswordStore.getInstance().setAgeLimit(host.app, 16);
			ParentalPasswordStore.getInstance().setPassword(host.app, "1234");
			((ListView) host.top().findViewById(R.id.channellist)).getChildAt(4).performClick(); // Pay Sports
			// The row was clicked outside host.act, so a 2 s settle runs before the top activity
			// is read.
			host.settle(2000);
			PlaybackActivity player = (PlaybackActivity) host.top();
			assertEquals(host.app.getString(R.string.str_encrypted_channel), text(player, R.id.video_not_support));
			host.settle();
			assertFalse(player.findViewById(R.id.video_not_support).isShown()); // gone after 10 s

			swipe(host, player, false); // Film Night, rated 18
			AlertDialog block = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(block.isShowing());
			assertEquals(host.app.getString(R.string.osd_parental_ctrl_blocked), shadowOf(block).getTitle());
			// While the block dialog is up, the record button stays disabled.
			assertFalse(player.playControl.findView(R.id.btn_tc_rec_play_pause).isEnabled());
			((EditText) block.findViewById(R.id.editTextInputPassword)).setText("0000");
			// A wrong password brings a separate error dialog; cancelling it reopens the password
			// dialog, which must be fetched again as the latest dialog.
			host.act(() -> block.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
			AlertDialog wrong = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(host.app.getString(R.string.tips_parental_psw_incor), shadowOf(wrong).getMessage());
			host.act(wrong::cancel);
			AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(again.isShowing());
			((EditText) again.findViewById(R.id.editTextInputPassword)).setText("1234");
			host.act(() -> again.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
			assertFalse(again.isShowing());
			assertTrue(player.playControl.findView(R.id.btn_tc_rec_play_pause).isEnabled()); // it plays
		}
	}

	@Test
	public void recordingFromLiveTvShowsInTheRecordingsTabAndPlaysBackWithSeek() throws Exception {
		try (AppHost host = new AppHost()) {
			host.startAndScan();
			PlaybackActivity live = play(host, 0);
			// Storage must be mounted with room before the record tap, or recording is refused as
			// in the last test.
			storage(live);
			host.act(() -> live.playControl.findView(R.id.btn_tc_rec_play_pause).performClick());
			assertEquals(host.app.getString(R.string.str_start_recording), ShadowToast.getTextOfLatestToast());
			View mark = live.findViewById(R.id.living_recording_flag);
			// The recording mark must be visible and its frame animation running.
			assertTrue(mark.isShown() && ((AnimationDrawable) mark.getBackground()).isRunning());
			assertEquals(R.drawable.btn_record_stop, art(live.playControl.findView(R.id.btn_tc_rec_play_pause)));
			// Text comparison works because the display is fixed-width HH:MM:SS, so 00:00:07 sorts
			// after 00:00:06 and before 00:00:10.
			until(host, () -> text(live, R.id.rec_time_display).compareTo("00:00:07") >= 0); // plays as long
			host.act(() -> live.playControl.findView(R.id.btn_tc_rec_play_pause).performClick());
			assertFalse(mark.isShown());
			// Stopping must leave exactly one file in the record folder and one snapshot; the
			// file's name is later matched against the playback title.
			File[] files = new File(live.prefs.getRecordPath(false)).listFiles();
			assertEquals(1, files.length);
			assertEquals(1, new File(live.prefs.getSnapshotPath(false)).listFiles().length);

			host.back();
			MainActivity main = (MainActivity) host.top();
			host.act(() -> main.findViewById(R.id.rl_btn_record).performClick());
			GridView grid = (GridView) main.findViewById(R.id.grid_content);
			assertEquals(1, grid.getCount());
			host.act(() -> grid.performItemClick(grid.getChildAt(0), 0, 0));
			PlaybackActivity file = (PlaybackActivity) host.top();
			assertEquals(files[0].getName(), text(file, R.id.text_tc_chan_title));
			// For file playback the same button is play/pause: pause art while playing, play art
			// once paused.
			View playPause = file.playControl.findView(R.id.btn_tc_rec_play_pause);
			assertEquals(R.drawable.btn_pause, art(playPause));
			host.act(playPause::performClick);
			assertEquals(R.drawable.btn_play, art(playPause));
			SeekBar bar = (SeekBar) file.playControl.findView(R.id.pb_sb_progress);
			SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
			// The listener calls follow a real drag's order: start tracking, a progress change
			// from the user, stop tracking.
			seek.onStartTrackingTouch(bar); // the thumb dragged to the middle
			bar.setProgress(500);
			seek.onProgressChanged(bar, 500, true);
			seek.onStopTrackingTouch(bar);
			// Playback may already have moved the bar past 500 when it is read, hence at least
			// 500.
			assertTrue(bar.getProgress() >= 500);
			assertEquals(R.drawable.btn_pause, art(playPause)); // seeking resumes
			assertNotEquals("00:00", text(file, R.id.text_pb_time_prog));
			// Waits for the file to play to its end, where the button falls back to play art.
			until(host, () -> art(playPause) == R.drawable.btn_play); // the end of the file
			host.act(playPause::performClick);
			assertEquals(R.drawable.btn_pause, art(playPause)); // played again
		}
	}

	@Test
	public void settingsDialogsReachTheEngineAndTheirChoicesAreKept() throws Exception {
		try (AppHost host = new AppHost()) {
			host.startAndScan();
			PlaybackActivity player = play(host, 0);
			// Surface width before the display-mode tap, compared later to show the picture
			// widened.
			int letterbox = player.surfaceView.getLayoutParams().width;
			host.act(() -> player.playControl.findView(R.id.btn_tc_pop_menu).performClick());
			// MTS row 1 picks the second of two audio tracks, so caudio becomes 1.
			assertEquals(2, choose(host, player, R.id.text_ctrl_setup_mts, 1).getListView().getCount());
			assertEquals(Integer.valueOf(1), player.session.getValue("caudio"));
			// Subtitle row 1 is stored as csubtitle 0, one less than the row.
			choose(host, player, R.id.text_ctrl_setup_subtitle, 1); // English
			assertEquals(Integer.valueOf(0), player.session.getValue("csubtitle"));
			choose(host, player, R.id.text_ctrl_setup_hw_decoder, 1); // hardware
			// Hardware decoding is stored as videocodecmode 2, and the channel must play again
			// afterwards.
			assertEquals(Integer.valueOf(2), player.session.getValue("videocodecmode"));
			assertTrue(text(player, R.id.text_tc_chan_title).endsWith("Soldalio One HD")); // plays again
			choose(host, player, R.id.text_ctrl_setup_battery, 1); // the tuner's
			assertTrue(player.playControl.findView(R.id.text_battery_tuner).getVisibility() == View.VISIBLE
					&& player.playControl.findView(R.id.text_battery).getVisibility() == View.GONE);
			host.act(() -> player.playControl.findView(R.id.btn_tc_disp).performClick());
			int zoomed = player.surfaceView.getLayoutParams().width;
			assertTrue(zoomed > letterbox);
			// Passing through a channel without subtitles must not overwrite the subtitle choice:
			// back on the first channel it is still 0.
			swipe(host, player, true); // Soldalio News has no subtitles
			swipe(host, player, false);
			assertEquals(Integer.valueOf(0), player.session.getValue("csubtitle"));

			PrefsManager.saveAudioMode(host.app, "Left"); // the ISDB-T audio mode dialog's choice
			// Back and replaying build a new player, which must read each choice back: codec 2,
			// subtitle 0, audio mode Left, the zoomed width and the tuner's battery.
			host.back();
			PlaybackActivity again = play(host, 0);
			assertEquals(Integer.valueOf(2), again.session.getValue("videocodecmode"));
			assertEquals(Integer.valueOf(0), again.session.getValue("csubtitle"));
			assertEquals("Left", again.session.getString("audiomode"));
			assertEquals(zoomed, again.surfaceView.getLayoutParams().width);
			assertEquals(View.VISIBLE, again.playControl.findView(R.id.text_battery_tuner).getVisibility());
		}
	}

	@Test
	public void screenOffStopsLiveTvUntilPlayIsTappedAndBackLeavesThePlayer() throws Exception {
		try (AppHost host = new AppHost()) {
			host.startAndScan();
			PlaybackActivity player = play(host, 0);
			// The screen-off broadcast is sent through the application, and the player must react
			// by stopping live play.
			host.act(() -> host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF)));
			assertEquals(4, player.playStatus); // live stopped
			// A play button appears in a popup window while the control bar stays hidden; it is
			// found through the window list.
			View popupPlay = onScreen(player, R.id.btn_tc_rec_play_pause);
			assertTrue(popupPlay != null && !player.playControl.isShowing());
			// The screen comes back on first; only tapping the popup's play button resumes,
			// playStatus 3, and removes the popup.
			host.act(() -> host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON)));
			host.act(popupPlay::performClick);
			assertEquals(3, player.playStatus);
			assertFalse(popupPlay.isShown());

			long t = SystemClock.uptimeMillis(); // a tap shows the control bar; Back hides it before it hides itself
			player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
			player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 200, 0));
			assertTrue(player.playControl.isShowing());
			// The first Back only hides the bar and keeps the player on top; the second leaves for
			// the main screen.
			host.back();
			assertFalse(player.playControl.isShowing());
			assertEquals(player, host.top());
			host.back();
			assertTrue(host.top() instanceof MainActivity);
		}
	}

	@Test
	public void recordingIsRefusedWithoutStorageAndEndsAtTheFileLimit() throws Exception {
		try (AppHost host = new AppHost()) {
			host.startAndScan();
			PlaybackActivity player = play(host, 0);
			View rec = player.playControl.findView(R.id.btn_tc_rec_play_pause);
			// Removed storage gives the not-ready toast.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
			host.act(rec::performClick);
			assertEquals(host.app.getString(R.string.str_sdcard_notready), ShadowToast.getTextOfLatestToast());
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			host.act(rec::performClick); // no room on it
			assertEquals(host.app.getString(R.string.str_nofreespace), ShadowToast.getTextOfLatestToast());
			// Neither refusal may start a recording.
			assertFalse(player.findViewById(R.id.living_recording_flag).isShown());

			storage(player);
			host.act(rec::performClick);
			player.session.setValue("recordfilelimit", 0); // the app's 4096 MB is out of a test's reach
			// Polls until the mark hides, which happens once recording ends at the zero limit.
			until(host, () -> !player.findViewById(R.id.living_recording_flag).isShown());
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith(host.app.getString(R.string.str_outoffilelmt)));
			assertEquals(R.drawable.btn_record, art(rec));
			// The recording cut short by the limit is still listed.
			assertEquals(1, player.prefs.getRecords().size());
		}
	}
}
