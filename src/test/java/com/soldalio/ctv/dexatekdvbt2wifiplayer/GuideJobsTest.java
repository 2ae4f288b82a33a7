/*
 * Runs the app's two programme guides and the guide's list adapter, all in the same Robolectric
 * process. The list guide is EpgActivityEx and the grid guide is EpgListActivity. Expected rows
 * are built from the device clock: day formats dates relative to today, and onAir finds the One HD
 * event on air now, so the assertions hold at any hour. The list test clears the scanning flag
 * before it opens the EPG tab. The grid test leaves the flag set, and the tab opens the grid until
 * its collection reaches 100%.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The programme guides, from the main screen's EPG tab after the first run's scan of the simulated broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {
	/** Soldalio One HD's day in the simulated broadcasts: start, title. */
	static final String[] ONE_HD = {"00:00", "Night Programmes", "06:00", "Breakfast", "09:00", "Morning Live",
			"12:00", "Midday News", "13:00", "Afternoon Film", "15:30", "Quiz Time", "18:00", "Evening News",
			"19:00", "Drama", "21:00", "Late Film"};
	/**
	 * The seven scanned channel names in the form texts() flattens them into. The list guide's
	 * rows also carry bracketed numbers, which are stripped before comparing.
	 */
	static final String CHANNELS = "[Soldalio One HD][Soldalio News][Soldalio Radio][Film Night][Pay Sports][Kids TV][Shop Channel]";

	/**
	 * Depth first, each TextView adds its text in brackets. A group adds its children's texts in
	 * order. Any other view adds nothing, because the loop condition tests ViewGroup before the
	 * first step.
	 */
	static String texts(View v) {
		if (v instanceof TextView) {
			return "[" + ((TextView) v).getText() + "]";
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	/** Today (0), tomorrow (1)... in the form given. */
	static String day(int offset, String pattern) {
		// Uses the default time zone and locale, so expected strings match the app's wherever it
		// formats with the same defaults.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	/** The index in ONE_HD of the event on air now. */
	static int onAir() {
		String now = day(0, "HH:mm");
		// Steps back from the last start over the start/title pairs. Zero-padded HH:mm strings
		// compare in time order. At 14:10, the starts 21:00, 19:00, 18:00 and 15:30 are all later,
		// so the loop stops at 13:00, index 8. It can't pass index 0, because "00:00" is never
		// later than now.
		int i = ONE_HD.length - 2;
		while (ONE_HD[i].compareTo(now) > 0) {
			i -= 2;
		}
		return i;
	}

	@Test
	public void listGuideShowsEachChannelsDayPagesAndPlaysTheCurrentChannel() throws Exception {
		try (AppHost host = new AppHost()) {
			MainActivity main = (MainActivity) host.startAndScan();
			main.prefs.setScanning(false); // the guide collected, as the grid guide leaves it
			host.act(() -> main.findViewById(R.id.rl_btn_epg).performClick());
			EpgActivityEx guide = (EpgActivityEx) host.top();
			// Settles at most 50 times. If the stream time never arrives, the loop gives up
			// quietly and the date assertion fails.
			for (int i = 0; i < 50 && !guide.streamTimeSet; i++) {
				host.settle(); // the first stream time sets the day shown
			}
			ListView channels = guide.findViewById(R.id.channellist), events = guide.findViewById(R.id.eventlist);
			TextView date = guide.findViewById(R.id.date_txtv);
			// The regex drops the bracketed channel numbers, leaving only the names.
			assertEquals(CHANNELS, texts(channels).replaceAll("\\[[0-9]+\\]", ""));
			assertEquals(day(0, "MMMM\ndd  E"), date.getText().toString());
			// ONE_HD holds nine start/title pairs, so the first channel's day has nine events.
			assertEquals(9, events.getCount());
			int present = onAir() / 2;
			// getChildAt counts only rows on screen, so the adapter position is shifted by the
			// first visible position.
			View row = events.getChildAt(present - events.getFirstVisiblePosition());
			assertEquals("[" + ONE_HD[present * 2] + "][" + ONE_HD[present * 2 + 1] + "]", texts(row));
			// The on-air row carries the focus background.
			assertEquals(R.drawable.epgex_event_listitem_focus, shadowOf(row.getBackground()).getCreatedFromResId());

			// Tomorrow has no event on air, so the adapter's selected position is -1 and the first
			// row starts at midnight of the next date.
			host.act(() -> guide.findViewById(R.id.nextday_btn).performClick());
			assertEquals(day(1, "MMMM\ndd  E"), date.getText().toString());
			assertEquals("[00:00][Night Programmes]", texts(events.getChildAt(0)));
			assertTrue(((EventInfo) events.getItemAtPosition(0)).startTime.startsWith(day(1, "yyyy/MM/dd")));
			assertEquals(-1, ((EpgEventAdapter) events.getAdapter()).getSelectedPosition());
			// Two steps back from tomorrow land on yesterday, whose ninth event starts at 21:00.
			host.act(() -> guide.findViewById(R.id.preday_btn).performClick());
			host.act(() -> guide.findViewById(R.id.preday_btn).performClick());
			assertEquals(day(-1, "MMMM\ndd  E"), date.getText().toString());
			assertTrue(((EventInfo) events.getItemAtPosition(8)).startTime.startsWith(day(-1, "yyyy/MM/dd 21:00")));

			// Choosing the second channel, Soldalio News, loads its day of 36 events. The first 57
			// characters are its first three rows: 13 for [00:00][News], 24 for [01:00][Business
			// Report] and 20 for [01:30][World Today].
			host.act(() -> channels.performItemClick(channels.getChildAt(1), 1, 1));
			assertEquals(36, events.getCount());
			assertEquals("[00:00][News][01:00][Business Report][01:30][World Today]", texts(events).substring(0, 57));
			// Picks a row that isn't the selected, on-air one: row 1 if row 0 is selected, else
			// row 0.
			int other = ((EpgEventAdapter) events.getAdapter()).getSelectedPosition() == 0 ? 1 : 0;
			host.act(() -> events.getChildAt(other).performClick());
			assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_play).getVisibility()); // Play only on air
			host.act(() -> ShadowDialog.getLatestDialog().dismiss());
			// Now returns to today and selects the event on air. Its start and end strings bracket
			// the current time, because yyyy/MM/dd HH:mm:ss strings order the same way as time.
			host.act(() -> guide.findViewById(R.id.ll_now_btn).performClick());
			assertEquals(day(0, "MMMM\ndd  E"), date.getText().toString());
			int onAir = ((EpgEventAdapter) events.getAdapter()).getSelectedPosition();
			EventInfo info = (EventInfo) events.getItemAtPosition(onAir);
			assertTrue(info.startTime.compareTo(day(0, "yyyy/MM/dd HH:mm:ss")) <= 0
					&& day(0, "yyyy/MM/dd HH:mm:ss").compareTo(info.endTime) < 0);

			host.act(() -> events.getChildAt(onAir - events.getFirstVisiblePosition()).performClick());
			Dialog dialog = ShadowDialog.getLatestDialog();
			// substring(11, 16) takes HH:mm out of yyyy/MM/dd HH:mm:ss; "2026/03/02 06:00:00"
			// gives "06:00". The dialog shows the range and title, the description, then Play.
			assertEquals("[" + info.startTime.substring(11, 16) + " - " + info.endTime.substring(11, 16) + "   "
					+ info.title + "][" + info.content + "][Play]", texts(dialog.getWindow().getDecorView()));
			host.act(() -> dialog.findViewById(R.id.ll_play).performClick());
			// Play starts the player and then finishes the guide, so Back from the player won't
			// return to the guide.
			assertTrue(host.log.toString().endsWith("start EpgActivityEx, start PlaybackActivity, finish EpgActivityEx]"));
			PlaybackActivity play = (PlaybackActivity) host.top();
			assertTrue(((TextView) play.playControl.findView(R.id.text_tc_chan_title)).getText().toString().endsWith("Soldalio News"));
		}
	}

	@Test
	public void gridGuideLaysOutTheDayAndCollectsTheGuideWithProgress() throws Exception {
		try (AppHost host = new AppHost()) {
			host.startAndScan();
			// The scanning flag is still set, so the tab opens the grid guide, not the list.
			host.act(() -> host.top().findViewById(R.id.rl_btn_epg).performClick());
			EpgListActivity grid = (EpgListActivity) host.top();
			assertEquals(CHANNELS, texts(grid.channelColumn));
			assertEquals(day(0, "MMMM\ndd  E "), grid.dateText.getText().toString());
			// Today's date is drawn in this blue; other days are drawn in white.
			assertEquals(Color.rgb(96, 165, 238), grid.dateText.getCurrentTextColor());
			int present = onAir();
			// The description begins with the on-air title, six spaces, then its start time with
			// seconds.
			assertTrue(grid.descriptionView.getText().toString().startsWith(ONE_HD[present + 1] + "      " + ONE_HD[present] + ":00 - "));
			StringBuilder titles = new StringBuilder();
			// Titles sit at the odd indices of ONE_HD, in the order of the first row's blocks.
			for (int i = 1; i < ONE_HD.length; i += 2) {
				titles.append('[').append(ONE_HD[i]).append(']');
			}
			assertEquals(titles.toString(), texts(grid.channelRows[0]));
			// 246 px a half hour: the first block 00:00-06:00, the last from 21:00 to the row's end at the day's close
			RelativeLayout.LayoutParams first = (RelativeLayout.LayoutParams) grid.channelRows[0].getChildAt(0).getLayoutParams();
			RelativeLayout.LayoutParams last = (RelativeLayout.LayoutParams) grid.channelRows[0].getChildAt(8).getLayoutParams();
			// The first block covers 12 half hours: 12 × 246 = 2952 px wide from 0. 21:00 is 42
			// half hours in, so the last block starts at 42 × 246 = 10332. The row ends at 11685.
			assertEquals("0 2952 10332 11685", first.leftMargin + " " + first.width + " " + last.leftMargin + " " + (last.leftMargin + last.width));
			assertEquals(View.VISIBLE, grid.progressContainer.getVisibility());
			// While the guide is being collected, the progress shows one or two digits and a
			// percent sign.
			assertTrue(grid.progressText.getText().toString().matches("[0-9]{1,2}%"));
			host.home(); // back from Home, the grid still follows the stream time
			host.reopen();
			// After returning from Home, the grid is again the session's stream listener.
			assertSame(grid, grid.container.getSession(CiplContainer.mDefSessionStr).streamListener);

			// Scrolling the events sideways scrolls the time bar by the same amount.
			grid.eventHorizontalScroll.scrollTo(1000, 0);
			assertEquals(1000, grid.timeBarScroll.getScrollX());
			// The fourth block of the second row is News, 02:00 to 03:00. Choosing it shows its
			// time and description and marks that channel's name cell.
			host.act(() -> grid.channelRows[1].getChildAt(3).performClick());
			assertEquals("News      02:00:00 - 03:00:00\nRolling news coverage.", grid.descriptionView.getText().toString());
			assertEquals(0xFF2C87E1, ((ColorDrawable) grid.channelColumn.getChildAt(1).getBackground()).getColor());

			// The next-day button is the third child of the date text's parent.
			host.act(() -> ((ViewGroup) grid.dateText.getParent()).getChildAt(2).performClick()); // the next-day button
			assertEquals(day(1, "MMMM\ndd  E "), grid.dateText.getText().toString());
			assertEquals(Color.WHITE, grid.dateText.getCurrentTextColor());
			assertTrue(((EventInfo) ((List) grid.eventGroups.get(0)).get(0)).startTime.startsWith(day(1, "yyyy/MM/dd 00:00")));

			// three minutes on the grid tune the three frequencies one after another
			host.act(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3)));
			host.back();
			host.act(() -> host.top().findViewById(R.id.rl_btn_epg).performClick());
			EpgListActivity again = (EpgListActivity) host.top();
			// Once collection is done, a new grid shows 100% with the progress hidden. The next
			// time, the tab opens the list guide.
			assertEquals("100%", again.progressText.getText().toString());
			assertEquals(View.INVISIBLE, again.progressContainer.getVisibility());
			host.back();
			host.act(() -> host.top().findViewById(R.id.rl_btn_epg).performClick());
			assertTrue(host.top() instanceof EpgActivityEx);
		}
	}

	@Test
	public void listRowsGreyAnEventBegunTheDayBeforeAndShowTimesInTheDevicesDigits() {
		// Built straight on the adapter, with no activity. The first event starts on the previous
		// date and lacks startInDay, so it is drawn in the disabled colour. The second is flagged
		// in the day and present, so it is drawn normal and selected.
		Context context = RuntimeEnvironment.getApplication();
		EpgEventAdapter adapter = new EpgEventAdapter(context);
		EventInfo carried = new EventInfo(), onAir = new EventInfo();
		carried.title = "Late Film";
		carried.startTime = "2026/03/01 23:00:00";
		onAir.title = "Breakfast";
		onAir.startTime = "2026/03/02 06:00:00";
		onAir.startInDay = onAir.present = true;
		adapter.setItems(new ArrayList(Arrays.asList(carried, onAir)));
		View first = adapter.getView(0, null, null), second = adapter.getView(1, null, null);
		assertEquals("[23:00][Late Film]", texts(first));
		assertEquals(context.getColor(R.color.esg_event_begin_time_disable_color), ((TextView) first.findViewById(R.id.event_info)).getCurrentTextColor());
		assertEquals(context.getColor(R.color.epg_event_normal), ((TextView) second.findViewById(R.id.event_info)).getCurrentTextColor());
		assertTrue(second.findViewById(R.id.event_info).isSelected());
		assertEquals("06:00 - 09:00", CommonUtils.formatTimeRange(context, "06:00", "09:00"));

		// Under the ar qualifier, times are drawn in Arabic-Indic digits. The expected range
		// string puts 09:00 before 06:00, as written.
		RuntimeEnvironment.setQualifiers("ar");
		assertEquals("[\u0660\u0666:\u0660\u0660][Breakfast]", texts(adapter.getView(1, null, null)));
		assertEquals("\u0660\u0669:\u0660\u0660 - \u0660\u0666:\u0660\u0660", CommonUtils.formatTimeRange(context, "06:00", "09:00"));
	}
}
