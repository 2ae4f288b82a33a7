package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

/**
 * The app's data store. It builds the service list from what the TV engine restored, ordered as
 * last saved in the channel_list table; it keeps the current service and country, the scan
 * cache, record and snapshot folders, the recordings found in the record folder with their saved
 * details, and the user's choices (default SharedPreferences).
 */
public class PrefsManager {

    private static final String TAG = "PrefsManager";

    /** The engine device whose signal info is passed to handleMessage while no service is stored. */
    static final String DEVICE_NAME = "Soldalio File Tuner";

    /**
     * Set once the tuner is initialised and the last scan or preset restored in this process;
     * while set, the scan is stored again when the session is released.
     */
    static boolean channelListInitialized = false;

    private static PrefsManager instance;

    /** Duration (and thumbnail) of recordings by file path, as the record grid shows them. */
    HashMap thumbnailDurations;

    private final Context context;
    private final DbHelper dbHelper;
    private ArrayList<ChannelInfo> channels;
    private ArrayList<ChannelEntry> countries;
    private String regionName;
    private final HashSet<String> collectedFrequencies = new HashSet<>();
    /** Set only when a scan finishes: the guide of its services is still to be collected. */
    private boolean epgScanning;

    /** The database of the ordered channel list and of the recordings' details. */
    static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "ctv.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table channel_list (channel_name text, id integer,"
                    + " channel_const_info text, channel_hz text, channel_lcn text)");
            db.execSQL("create table record_info (file_name text primary key, title text,"
                    + " duration text, bmp_path text, ratio real)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private PrefsManager(Context context) {
        this.context = context;
        this.dbHelper = new DbHelper(context);
    }

    public static PrefsManager getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Drops the store with its cached lists; the next getInstance reads everything again. */
    public static void release() {
        if (instance != null) {
            instance.dbHelper.close();
            instance = null;
        }
    }

    /** Creates the scan cache, record and snapshot folders. */
    public void init() {
        getCachePath();
        getRecordPath(true);
        getSnapshotPath(true);
    }

    public void handleMessage(Context context, String message) {
        Log.i(TAG, "signal info: " + message);
    }

    private static SharedPreferences settings(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // ---- resources and text

    /** "" for an id of 0 or less (no resource). */
    public static String getString(Context context, int resId) {
        return resId <= 0 ? "" : context.getString(resId);
    }

    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(resId);
    }

    /** The board's hardware name in lower case, e.g. "bcm7252". */
    public static String getSocId(Context context) {
        return Build.HARDWARE == null ? "" : Build.HARDWARE.toLowerCase(Locale.ENGLISH);
    }

    /** The extension with its dot, e.g. ".ts", or null. */
    public static String getFileExtension(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf('/') ? null : path.substring(dot);
    }

    /** A file in the root of the external storage, e.g. a TS file to scan. */
    public static String getFilePath(String fileName) {
        return new File(Environment.getExternalStorageDirectory(), fileName).getAbsolutePath();
    }

    /** Milliseconds as "HH:mm:ss". */
    public static String formatDuration(String millis) {
        long seconds = Long.parseLong(millis) / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** The value of "key=value" or "key:value" among the items, or null. */
    public static String findValue(String[] items, String key) {
        for (String item : items) {
            String text = item.trim();
            if (text.length() > key.length() && text.startsWith(key)
                    && (text.charAt(key.length()) == '=' || text.charAt(key.length()) == ':')) {
                return text.substring(key.length() + 1).trim();
            }
        }
        return null;
    }

    /** The value of the key in a ';'-separated list of "key=value" items, or null. */
    public static String getExtraInfo(String info, String key) {
        return info == null ? null : findValue(info.split(";"), key);
    }

    // ---- times of the stream and of the programme guide: "yyyy/MM/dd HH:mm:ss", local time

    public static Date parseStreamTime(String time) {
        if (time == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The "HH:mm" of a guide time; an unreadable time is given back as it is. */
    public static String toDisplayTime(String time) {
        Date date = parseStreamTime(time);
        return date == null ? time : new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(date);
    }

    public static boolean isSameDay(GregorianCalendar first, GregorianCalendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    // ---- scan

    /** The folder the engine stores the scanned services in and restores them from. */
    public String getCachePath() {
        return folder("scan", true);
    }

    private String folder(String name, boolean create) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base == null ? context.getFilesDir() : base, name);
        if (create) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The fixed scan range of the device settings (start kHz, end kHz, bandwidth), or none. */
    public int[] getFrequencyRange() {
        ScanParams params = DeviceConfig.getScanParams();
        return params == null ? new int[0]
                : new int[] {params.startFrequency, params.endFrequency, params.bandwidth};
    }

    /** Nothing in the app reads a scan state beside the scan screen's own. */
    public void setScanState(int state) {
    }

    /** A stored scan brings other services, whose guide is to be collected again. */
    public void setScanFinished(boolean finished) {
        if (finished) {
            collectedFrequencies.clear();
            epgScanning = true;
        }
    }

    /** Nothing in the app reads a scan status beside the scan screen's own. */
    public static void updateStatus(Context context, boolean scanning, int progress, int frequency) {
    }

    /** Back to the default country, first service and a list read again from the engine. */
    public void resetScanDefaults(Context context) {
        settings(context).edit().remove("region").remove("current_channel").apply();
        regionName = null;
        countries = null;
        channels = null;
        clearChannels();
    }

    // ---- services (type 104: the TV service list, the only one the screens ask for)

    /**
     * The services the engine holds, as last saved (in that order, without the ones removed from
     * it), or all of them while none is saved. The list is kept until the service set changes; an
     * empty one is read again on each call.
     */
    public ArrayList<ChannelInfo> getChannelList(int type) {
        if (channels == null || channels.isEmpty()) {
            channels = loadChannelList();
        }
        return channels;
    }

    private ArrayList<ChannelInfo> loadChannelList() {
        EpgRequest request = new EpgRequest(context);
        request.runInBackground();
        ArrayList<ChannelInfo> services = request.services;
        ArrayList<ChannelInfo> ordered = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "select channel_const_info from channel_list order by rowid", null);
        while (cursor.moveToNext()) {
            for (ChannelInfo service : services) {
                if (service.constInfo.equals(cursor.getString(0)) && !ordered.contains(service)) {
                    ordered.add(service);
                    break;
                }
            }
        }
        cursor.close();
        if (ordered.isEmpty()) {
            ordered.addAll(services);
        }
        return ordered;
    }

    public void setChannelList(ArrayList<ChannelInfo> list) {
        channels = list;
    }

    /**
     * The engine's service set changed (a scan): the saved order no longer applies, and the list
     * is read again when next asked for.
     */
    public void clearServiceList() {
        channels = null;
        clearChannels();
    }

    public void setServiceStatus(int type) {
        channels = loadChannelList();
    }

    /** Empties the saved channel order. */
    public void clearChannels() {
        dbHelper.getWritableDatabase().delete("channel_list", null, null);
    }

    /** Appends a channel to the saved order. */
    public void saveChannel(String name, int id, String constInfo, String frequency, String lcn) {
        dbHelper.getWritableDatabase().execSQL("insert into channel_list (channel_name,id,"
                + "channel_const_info,channel_hz,channel_lcn) values (?,?,?,?,?)",
                new Object[] {name, id, constInfo, frequency, lcn});
    }

    /** The engine index of the current service, 0 at first. */
    public int getCurrentChannelId() {
        return settings(context).getInt("current_channel", 0);
    }

    public void setCurrentChannelId(int channelId) {
        settings(context).edit().putInt("current_channel", channelId).apply();
    }

    /** Row of the service in the list, 0 when it is not there. */
    public int getChannelPosition(int channelId) {
        ArrayList<ChannelInfo> list = getChannelList(104);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).channelId == channelId) {
                return i;
            }
        }
        return 0;
    }

    public int getServiceId(int position) {
        return getChannelList(104).get(position).channelId;
    }

    // ---- programme guide collection: each frequency is tuned once until the guide is complete

    public void releaseFreq(String frequency) {
        collectedFrequencies.add(frequency);
    }

    public boolean isFreqTuned(String frequency) {
        return collectedFrequencies.contains(frequency);
    }

    public int getCollectedCount() {
        return collectedFrequencies.size();
    }

    /** Whether the guide is still to be collected. */
    public boolean isScanning() {
        return epgScanning;
    }

    public void setScanning(boolean scanning) {
        epgScanning = scanning;
    }

    // ---- countries and presets

    /** The countries of res/values/regions.xml. */
    public ArrayList<ChannelEntry> getCountryList() {
        if (countries == null) {
            Resources res = context.getResources();
            int[] ids = res.getIntArray(R.array.region_country_ids);
            int[] standards = res.getIntArray(R.array.region_standards);
            TypedArray names = res.obtainTypedArray(R.array.region_names);
            TypedArray flags = res.obtainTypedArray(R.array.region_flags);
            TypedArray standardFlags = res.obtainTypedArray(R.array.standard_flags);
            countries = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                ChannelEntry entry = new ChannelEntry();
                entry.countryId = ids[i];
                entry.tunerType = standards[i];
                entry.nameResId = names.getResourceId(i, -1);
                entry.name = res.getString(entry.nameResId);
                entry.flagResId = flags.getResourceId(i, -1);
                entry.standardFlagResId = standardFlags.getResourceId(standards[i], -1);
                countries.add(entry);
            }
            names.recycle();
            flags.recycle();
            standardFlags.recycle();
        }
        return countries;
    }

    public ArrayList<ChannelEntry> getChannelsByType(int channelType) {
        ArrayList<ChannelEntry> entries = new ArrayList<>();
        for (ChannelEntry entry : getCountryList()) {
            if (entry.channelType == channelType) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * The chosen country; before any choice, the first one of the device's TV standard.
     */
    public ChannelEntry getChannelEntry(Context context) {
        String name = regionName != null ? regionName : settings(context).getString("region", null);
        ArrayList<ChannelEntry> list = getCountryList();
        int standard = Arrays.asList(context.getResources().getStringArray(R.array.standard_names))
                .indexOf(DeviceConfig.getTvStandard());
        ChannelEntry chosen = null;
        for (ChannelEntry entry : list) {
            if (entry.name.equals(name)) {
                return entry;
            }
            if (chosen == null && entry.tunerType == standard) {
                chosen = entry;
            }
        }
        return chosen != null ? chosen : list.get(0);
    }

    /** Chooses the country by name; save() keeps the choice. */
    public void setRegion(Context context, String name) {
        regionName = name;
    }

    public void save() {
        if (regionName != null) {
            settings(context).edit().putString("region", regionName).apply();
        }
    }

    /** The manual scan by frequency serves every standard but ATSC, which scans by channel. */
    public boolean hasFrontend(Context context) {
        return getChannelEntry(context).tunerType != 2;
    }

    public static void savePreset(Context context, boolean saved, int type, int index) {
        settings(context).edit().putBoolean("preset_saved", saved).putInt("preset_type", type)
                .putInt("preset_index", index).apply();
    }

    public static boolean hasPreset(Context context) {
        return settings(context).getBoolean("preset_saved", false);
    }

    public static int getPresetType(Context context) {
        return settings(context).getInt("preset_type", 0);
    }

    public static int getPresetIndex(Context context) {
        return settings(context).getInt("preset_index", 0);
    }

    // ---- the user's choices

    /** Number of services of the last stored scan; 0 before the first one. */
    public static int getChannelCount(Context context) {
        return settings(context).getInt("channel_count", 0);
    }

    public static void saveChannelCount(Context context, int count) {
        settings(context).edit().putInt("channel_count", count).apply();
    }

    public boolean isHintShown(Context context) {
        return settings(context).getBoolean("hint_shown", false);
    }

    public void setHintShown(Context context, boolean shown) {
        settings(context).edit().putBoolean("hint_shown", shown).apply();
    }

    /** 0 software decoder, 2 hardware decoder. */
    public int getVideoCodecMode(Context context) {
        return settings(context).getInt("video_codec_mode", 0);
    }

    public void setCodecMode(Context context, int mode) {
        settings(context).edit().putInt("video_codec_mode", mode).apply();
    }

    /** The battery shown: 1 the player's, 2 the tuner's. */
    public int getBatteryMode(Context context) {
        return settings(context).getInt("battery_mode", 1);
    }

    public void setBatteryMode(Context context, int mode) {
        settings(context).edit().putInt("battery_mode", mode).apply();
    }

    /** Engine index of the subtitle, -1 for none. */
    public static int getSubtitleIndex(Context context) {
        return settings(context).getInt("subtitle_index", -1);
    }

    public static void setSubtitleIndex(Context context, int index) {
        settings(context).edit().putInt("subtitle_index", index).apply();
    }

    /** The engine's "audiomode" chosen last, or null. */
    public static String getAudioMode(Context context) {
        return settings(context).getString("audio_mode", null);
    }

    public static void saveAudioMode(Context context, String mode) {
        settings(context).edit().putString("audio_mode", mode).apply();
    }

    /** 1 muted, 0 not. */
    public static int getMuteState(Context context) {
        return settings(context).getInt("mute_state", 0);
    }

    public static void setMuteState(Context context, int state) {
        settings(context).edit().putInt("mute_state", state).apply();
    }

    /** Nothing in the app asks whether the player is in the background. */
    public void setInBackground(Context context, boolean background) {
    }

    // ---- recordings and thumbnails

    /** The folder recordings go to. */
    public String getRecordPath(boolean create) {
        return folder("record", create);
    }

    /** The folder of the snapshots taken when a recording starts. */
    public String getSnapshotPath(boolean create) {
        return folder("snapshot", create);
    }

    /** The recordings in the record folder, newest first, with their saved titles. */
    public ArrayList<RecordingEntry> getRecords() {
        ArrayList<RecordingEntry> records = new ArrayList<>();
        File[] files = new File(getRecordPath(false)).listFiles();
        if (files == null) {
            return records;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        for (File file : files) {
            String extension = getFileExtension(file.getName());
            if (file.isFile() && extension != null
                    && Arrays.asList(".ts", ".trp", ".mp4").contains(extension.toLowerCase(Locale.ENGLISH))) {
                RecordingEntry record = new RecordingEntry();
                record.filePath = file.getAbsolutePath();
                record.fileName = file.getName();
                Cursor cursor = db.rawQuery("select title, duration, bmp_path from record_info"
                        + " where file_name = ?", new String[] {record.fileName});
                if (cursor.moveToFirst()) {
                    record.title = cursor.isNull(0) ? "" : cursor.getString(0);
                    record.duration = cursor.getString(1);
                    record.bmpPath = cursor.getString(2);
                }
                cursor.close();
                records.add(record);
            }
        }
        return records;
    }

    /** A finished recording (fileName is the path the engine wrote): its duration is shown. */
    public void addRecording(RecordingEntry record) {
        if (record.filePath == null) {
            record.filePath = record.fileName;
        }
        if (thumbnailDurations == null) {
            thumbnailDurations = new HashMap<>();
        }
        thumbnailDurations.put(record.filePath, record);
    }

    public DbHelper getDbHelper() {
        return dbHelper;
    }

    /** Saves the title, duration, snapshot and video ratio of a recording by its file name. */
    public static void saveRecordingInfo(DbHelper dbHelper, RecordingEntry record, float ratio) {
        ContentValues values = new ContentValues();
        values.put("file_name", new File(record.fileName).getName());
        values.put("title", record.title);
        values.put("duration", record.duration);
        values.put("bmp_path", record.bmpPath);
        values.put("ratio", ratio);
        dbHelper.getWritableDatabase().insertWithOnConflict("record_info", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static RecordingEntry findCacheInfo(Map cache, String path) {
        return cache == null ? null : (RecordingEntry) cache.get(path);
    }

    /** Nothing in the app reads the thumbnail size: the grid's image view scales the image. */
    public void setThumbnailSize(int width, int height) {
    }

    /** Nothing in the app reads whether the last thumbnail request timed out. */
    public static void setThumbnailTimeout(boolean timeout) {
    }
}
