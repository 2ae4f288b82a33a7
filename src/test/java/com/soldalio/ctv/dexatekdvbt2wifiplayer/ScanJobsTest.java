/*
 * Drives the channel scan as a user does: the first run's region choice, full and manual scans,
 * stop and repeat, ATSC scanning by channel number, and the choice of tuner frontend by each
 * country's standard. Helpers open screens through AppHost and read the live channel list from its
 * adapter, while scan() polls the scan screen in AppHost.STEP_MS steps and records each new status
 * line. The two-host test relies on stored channels and region outliving one host, so the teardown
 * resets the process between tests.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldalio.cipl.Cipl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

	/** Leaves no engine, test data or store behind for the next test class. */
	@After
	public void newProcess() throws Exception {
		// Only the ATSC test sets this property; clearing it before newProcess keeps its data file
		// from reaching later tests.
		System.clearProperty("cipl.broadcasts");
		AppHost.newProcess();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> liveList(AppHost host) {
		host.act(() -> host.top().findViewById(R.id.rl_btn_live_tv).performClick());
		ListView list = host.top().findViewById(R.id.channellist);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Names come from the adapter, not the child views, so rows off screen count too.
			names.add(((ChannelInfo) list.getAdapter().getItem(i)).name);
		}
		return names;
	}

	/** The region list of the first run's scan preparation, opened as a user opens it. */
	private static ListView regionList(AppHost host) throws Exception {
		// The tuner's Wi-Fi must be connected before start, and Next leads from the first-run
		// screen to scan preparation.
		host.connectTunerWifi();
		host.start();
		host.act(() -> host.top().findViewById(R.id.next_btn).performClick());
		host.act(() -> host.top().findViewById(R.id.spinner_btn).performClick());
		// The region list sits in a popup window, so it is taken from the latest popup, not the
		// activity.
		return shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.regionlist);
	}

	/** Taps Scan, then runs the scan screen step by step, gathering the lines it shows, until one passes or it ends. */
	private static List<String> scan(AppHost host, Predicate<String> until) {
		// Scan is clicked directly and then followed step by step by the loop.
		host.top().findViewById(R.id.scan_btn).performClick();
		List<String> shown = new ArrayList<>();
		// The loop always runs at least once, since an empty list never passes; it stops when the
		// last recorded line passes the predicate or after 20 s, and a line is added only when it
		// differs from the one before.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
				&& (shown.isEmpty() || !until.test(shown.get(shown.size() - 1))); ) {
			host.settle(AppHost.STEP_MS);
			String line = text(host.top(), R.id.channel_info);
			if (shown.isEmpty() || !line.equals(shown.get(shown.size() - 1))) {
				shown.add(line);
			}
		}
		return shown;
	}

	@Test
	public void chosenRegionIsScannedOnItsOwnTunerFrontendListedOnTheMainScreenAndBothAreKeptAcrossARestart()
			throws Exception {
		try (AppHost host = new AppHost()) {
			ListView regions = regionList(host);
			Activity prepare = host.top();
			assertEquals(5, regions.getCount());
			View france = regions.getChildAt(2);
			assertEquals("France", ((TextView) france.findViewById(R.id.region_name)).getText().toString());
			assertEquals(R.drawable.region_flag_fr, shadowOf(((ImageView) france.findViewById(R.id.region_flag_id))
					.getDrawable()).getCreatedFromResId());
			assertEquals(R.drawable.standard_dvbt, shadowOf(((ImageView) france.findViewById(R.id.standard_flag))
					.getDrawable()).getCreatedFromResId());
			// Choosing France must update the preparation screen's region label.
			host.act(() -> regions.performItemClick(france, 2, 2));
			assertEquals("France", text(prepare, R.id.choose_tv));

			// the tuner was opened as DVB-T2 for the default country: France's DVB-T frontend finds only the DVB-T multiplex
			host.act(() -> prepare.findViewById(R.id.scan_btn).performClick());
			assertEquals("Found 2 channels", text(host.top(), R.id.channel_info));
			host.act(() -> host.top().findViewById(R.id.done_btn).performClick());
			assertEquals("[Kids TV, Shop Channel]", liveList(host).toString());
			host.back();
			// Back from the main screen must end the app with exit status 0.
			assertEquals(Integer.valueOf(0), host.exitStatus());
		}
		// A second host starts on the stored data: it goes straight to MainActivity and keeps both
		// the channel list and France.
		try (AppHost host = new AppHost()) {
			host.connectTunerWifi();
			Activity main = host.start();
			assertSame(MainActivity.class, main.getClass());
			assertEquals("[Kids TV, Shop Channel]", liveList(host).toString());
			host.act(() -> main.findViewById(R.id.rl_btn_setting).performClick());
			host.act(() -> main.findViewById(R.id.scan_layout).performClick());
			assertEquals("France", text(main, R.id.region_text));
		}
	}

	@Test
	public void manualScanOfOneMultiplexFindsItsServicesAndOfAnEmptyFrequencyShowsTheNoSignalHint() throws Exception {
		try (AppHost host = new AppHost()) {
			Activity main = host.startAndScan();
			assertEquals(7, liveList(host).size());
			// Order matters: 482000 first fills the list with its three services, then the empty
			// 474000 scan leaves it empty, so each manual scan replaces the list instead of adding
			// to it.
			for (String frequency : new String[] {"482000", "474000"}) {
				host.act(() -> main.findViewById(R.id.rl_btn_setting).performClick());
				host.act(() -> main.findViewById(R.id.scan_layout).performClick());
				host.act(() -> main.findViewById(R.id.tvManualScan).performClick());
				Spinner frequencies = main.findViewById(R.id.spinFreq);
				// The frequency is selected by its position in the spinner's adapter.
				host.act(() -> frequencies.setSelection(((ArrayAdapter<String>) frequencies.getAdapter()).getPosition(frequency)));
				host.act(() -> main.findViewById(R.id.manual_scan_btn).performClick());
				Activity scan = host.top();
				boolean empty = frequency.equals("474000");
				assertEquals(empty ? "Found 0 channels" : "Found 3 channels", text(scan, R.id.channel_info));
				// The no-signal hint shows only for the empty frequency.
				assertEquals(empty, scan.findViewById(R.id.llSignalCheckInfo).isShown());
				host.act(() -> scan.findViewById(R.id.done_btn).performClick());
				assertSame(main, host.top());
				assertEquals(empty ? "[]" : "[Soldalio One HD, Soldalio News, Soldalio Radio]", liveList(host).toString());
			}
		}
	}

	@Test
	public void stopKeepsWhatWasFoundAndRepeatScansAgain() throws Exception {
		try (AppHost host = new AppHost()) {
			host.connectTunerWifi();
			host.start();
			host.act(() -> host.top().findViewById(R.id.next_btn).performClick());
			// stopped once the first multiplex (482 MHz) is behind, before the raster's end (850 MHz)
			List<String> shown = scan(host, line -> line.matches("Scanning (49\\d|[5-8]\\d\\d)\\.0MHz"));
			assertTrue(shown.toString(), shown.get(shown.size() - 1).startsWith("Scanning"));
			Activity scan = host.top();
			// Progress strictly between 0 and 100 shows the scan was stopped midway.
			int percent = ((ProgressBar) scan.findViewById(R.id.scan_progress)).getProgress();
			assertTrue(String.valueOf(percent), percent > 0 && percent < 100);
			host.act(() -> scan.findViewById(R.id.stop_btn).performClick());
			String found = text(scan, R.id.channel_info);
			// The kept count must be at least the first multiplex's three services and equal both
			// the screen's Found line and the app's stored channel count.
			int kept = PrefsManager.getInstance(host.app).getChannelList(104).size();
			assertTrue(found, kept >= 3);
			assertEquals("Found " + kept + " channels", found);
			assertEquals(kept, PrefsManager.getChannelCount(host.app));

			// Repeat scans again from the start and must find all 7 channels.
			host.act(() -> scan.findViewById(R.id.scan_rep_btn).performClick());
			assertEquals("Found 7 channels", text(scan, R.id.channel_info));
			host.act(() -> scan.findViewById(R.id.done_btn).performClick());
			assertEquals(7, liveList(host).size());
		}
	}

	@Test
	public void atscScansByChannelNumberAndShowsTheChannelScanned() throws Exception {
		// a Wi-Fi tuner that also has an ATSC frontend, on the simulated broadcasts
		File data = File.createTempFile("broadcasts", ".txt");
		// A temp copy of the engine's broadcasts resource gets one more device line appended; the
		// system property points the engine at it, and the teardown clears it.
		data.deleteOnExit();
		try (InputStream in = Cipl.class.getResourceAsStream("broadcasts.txt")) {
			Files.copy(in, data.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Files.write(data.toPath(), "device|Soldalio WiFi Tuner|ATSC|wifi|80\n".getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		System.setProperty("cipl.broadcasts", data.getPath());
		try (AppHost host = new AppHost()) {
			ListView regions = regionList(host);
			// Row 4 of the region list is chosen before scanning.
			host.act(() -> regions.performItemClick(regions.getChildAt(4), 4, 4));
			List<String> shown = scan(host, line -> line.startsWith("Found"));
			// channel numbers 14 to 69, not MHz
			assertTrue(shown.toString(), shown.stream().anyMatch(line -> line.matches("Scanning [1-6]\\d")));
			// The pattern [1-6]\d admits two-digit numbers from 10 to 69, and no line may end in
			// MHz.
			assertFalse(shown.toString(), shown.stream().anyMatch(line -> line.endsWith("MHz")));
			// The ATSC scan ends with one channel found.
			assertEquals("Found 1 channels", shown.get(shown.size() - 1));
		}
	}

	@Test
	public void eachCountrysStandardPicksTheTunerFrontendOfThatStandardAndNoneWhileATunerIsLive() {
		// rows of "show device": 0 Wi-Fi DVB-T2, 3 Wi-Fi DVB-T; the Wi-Fi tuner has no ISDB-T or ATSC frontend
		String[] countries = {"United Kingdom", "France", "Japan", "United States", "Germany"};
		// Per country, the expected tuner type and device row, -1 where the Wi-Fi tuner has no
		// frontend for that standard; Germany matches the United Kingdom.
		int[] tunerTypes = {0, 1, 2, 3, 0}, devices = {0, 3, -1, -1, 0};
		Context app = RuntimeEnvironment.getApplication();
		CiplContainer container = CiplContainer.getCiplContainerInstance(app, CiplContainer.mDefSessionStr);
		for (int i = 0; i < countries.length; i++) {
			PrefsManager.getInstance(app).setRegion(app, countries[i]);
			assertEquals(countries[i], devices[i], CommonUtils.findTunerDevice(container.getCiplSession(), container, app));
			assertEquals(countries[i], tunerTypes[i], CiplContainer.getTunerType());
		}
		// Opening device 0 on the session makes a tuner live, after which no device is offered.
		container.getCiplSession().openSource("device", "0");
		assertEquals(-1, CommonUtils.findTunerDevice(container.getCiplSession(), container, app));
	}
}
