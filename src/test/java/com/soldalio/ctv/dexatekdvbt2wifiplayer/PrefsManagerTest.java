/*
 * Checks PrefsManager's country list, its record-folder listing and its static helpers for guide
 * times and signal-info strings, on Robolectric's application with the device configuration
 * initialised before each test. PrefsManager is held as a single instance: release() after each
 * test, and once mid-test, drops it so the next getInstance builds a fresh one.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        new DeviceConfig(context).init(context);
    }

    @After
    public void tearDown() {
        PrefsManager.release();
    }

    @Test
    public void aCountryIsKeptOnlyWhenSavedAndOnlyAtscScansWithoutFrequencies() {
        PrefsManager prefs = PrefsManager.getInstance(context);
        ArrayList<ChannelEntry> countries = prefs.getCountryList();
        assertEquals(5, countries.size());
        for (ChannelEntry country : countries) {
            assertTrue(country.flagResId > 0 && country.standardFlagResId > 0);
        }
        // setRegion changes the live instance only: United States reads back as country id 5
        // without a frontend, yet a fresh instance after release is back on United Kingdom with
        // one.
        prefs.setRegion(context, "United States");
        assertEquals(5, prefs.getChannelEntry(context).countryId);
        assertFalse(prefs.hasFrontend(context));
        PrefsManager.release();

        prefs = PrefsManager.getInstance(context);
        assertEquals("United Kingdom", prefs.getChannelEntry(context).name);
        assertTrue(prefs.hasFrontend(context));
    }

    @Test
    public void recordingsAreTheVideoFilesOfTheRecordFolderWithTheirSavedTitles() throws Exception {
        PrefsManager prefs = PrefsManager.getInstance(context);
        // Files are created straight in this folder, so the path returned for true must already
        // exist.
        File folder = new File(prefs.getRecordPath(true));
        File older = new File(folder, "rec1.ts");
        File newer = new File(folder, "rec2.MP4");
        older.createNewFile();
        newer.createNewFile();
        new File(folder, "notes.txt").createNewFile();
        // lastModified 2000000 for rec2 over 1000000 for rec1 puts rec2 first; notes.txt is left
        // out, and the upper-case .MP4 still counts.
        older.setLastModified(1000000L);
        newer.setLastModified(2000000L);
        RecordingEntry finished = new RecordingEntry();
        finished.fileName = older.getAbsolutePath();
        finished.title = "News";
        // Only rec1 gets a saved title; rec2 reads back with an empty one.
        PrefsManager.saveRecordingInfo(prefs.getDbHelper(), finished, 1.6f);

        ArrayList<RecordingEntry> records = prefs.getRecords();
        assertEquals(2, records.size());
        assertEquals(newer.getAbsolutePath(), records.get(0).filePath);
        assertEquals("", records.get(0).title);
        // fileName holds the bare name while filePath holds the absolute path.
        assertEquals("rec1.ts", records.get(1).fileName);
        assertEquals("News", records.get(1).title);
    }

    @Test
    public void guideTimesAreShownAsHoursAndMinutes() {
        // Guide times in yyyy/MM/dd HH:mm:ss show only hours and minutes; a string that does not
        // parse comes back unchanged.
        assertEquals("20:30", PrefsManager.toDisplayTime("2024/05/01 20:30:00"));
        assertEquals("soon", PrefsManager.toDisplayTime("soon"));
        assertNull(PrefsManager.parseStreamTime(null));
    }

    @Test
    public void signalInfoValuesAreFoundByKey() {
        // Items keep their leading space and use ':' as well as '=', so " FEC:3/4" must still
        // yield 3/4; a key not present gives null.
        String[] items = "ROT=0; FEC:3/4;Quality=87".split(";");
        assertEquals("3/4", PrefsManager.findValue(items, "FEC"));
        assertEquals("87", PrefsManager.findValue(items, "Quality"));
        assertNull(PrefsManager.findValue(items, "PP"));
        // getExtraInfo takes the whole ;-separated string rather than split items.
        assertEquals("1.2", PrefsManager.getExtraInfo("VersionInfo=1.2;Other=x", "VersionInfo"));
    }
}
