/*
 * Holds the product settings in static fields that any code reads through static getters, while an
 * instance exists only to fill them: init copies each boolean, string, integer and the scan array
 * out of the app resources. Until init has run, every getter returns the Java default (false, null
 * or 0), and getScanParams returns null. A later init call overwrites every field again, so the
 * values follow the resources of the context passed last. getLibPath is the exception, as it reads
 * the application info directly and needs no init.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Context;
import android.content.res.Resources;

/**
 * The product's settings: tuner kind and names, TV standard and feature flags. SysApplication
 * reads them once from res/values/device_config.xml; another build gives other values there.
 */
public class DeviceConfig {

    /**
     * Static, so every instance and every caller share one set of values; init is the only code
     * here that writes them.
     */
    private static boolean wifiTuner, usbTuner;
    /**
     * Null until init has copied the strings from the resources.
     */
    private static String tunerName, deviceName, tvStandard;
    private static int audioStreamType, aspectSetting;
    /**
     * Null when the scan_params array does not have exactly four entries; hasScanParams tests for
     * this.
     */
    private static ScanParams scanParams;
    private static boolean lcnEnabled, serviceFilterEnabled, tunerInitCheckEnabled,
            decoderDialogRequiredAtFirstRun, manualScan, offlineMode, tunerBattery,
            backgroundPlayback, recordDisabled, channelInfoEnabled, hideNavigationEnabled,
            signalClickEnabled, shrinkRecordTab, showSplash, dummyBuild, detailLines,
            extraVersionInfo, scanOnlyMode, fixedTuner, channelSortHidden, aboutHidden,
            serviceUpdateResultHidden, tunerInUse, nowButtonHidden, localMode, audioFocus,
            mtsHidden, subtitleSupported, hwDecoderSupported, deviceSource, signalInfoMode,
            mp4Recording, noSignalIndicatorEnabled, signalHintDisabled, autoPlayAfterScan;

    /**
     * The context is not used; the fields are filled only when init is called.
     */
    public DeviceConfig(Context context) {
    }

    /**
     * Each value comes from the resources of the given context, so Android's resource qualifiers
     * decide which device_config values are picked up.
     */
    public void init(Context context) {
        Resources res = context.getResources();
        wifiTuner = res.getBoolean(R.bool.wifi_tuner);
        usbTuner = res.getBoolean(R.bool.usb_tuner);
        tunerName = res.getString(R.string.tuner_name);
        deviceName = res.getString(R.string.device_name);
        tvStandard = res.getString(R.string.tv_standard);
        audioStreamType = res.getInteger(R.integer.audio_stream_type);
        aspectSetting = res.getInteger(R.integer.aspect_setting);
        // With four entries, entry 0 becomes startFrequency, entry 1 endFrequency, entry 2
        // bandwidth and entry 3 updateInterval; three or five entries leave scanParams null rather
        // than partly filled.
        int[] scan = res.getIntArray(R.array.scan_params);
        // Cleared first, so a repeated init whose array has the wrong length drops the earlier
        // parameters instead of keeping them.
        scanParams = null;
        if (scan.length == 4) {
            scanParams = new ScanParams();
            scanParams.startFrequency = scan[0];
            scanParams.endFrequency = scan[1];
            scanParams.bandwidth = scan[2];
            scanParams.updateInterval = scan[3];
        }
        // The feature flags below are each copied as they stand, independently of one another and
        // of the tuner kind.
        lcnEnabled = res.getBoolean(R.bool.lcn_enabled);
        serviceFilterEnabled = res.getBoolean(R.bool.service_filter_enabled);
        tunerInitCheckEnabled = res.getBoolean(R.bool.tuner_init_check_enabled);
        decoderDialogRequiredAtFirstRun = res.getBoolean(R.bool.decoder_dialog_required_at_first_run);
        manualScan = res.getBoolean(R.bool.manual_scan);
        offlineMode = res.getBoolean(R.bool.offline_mode);
        tunerBattery = res.getBoolean(R.bool.tuner_battery);
        backgroundPlayback = res.getBoolean(R.bool.background_playback);
        recordDisabled = res.getBoolean(R.bool.record_disabled);
        channelInfoEnabled = res.getBoolean(R.bool.channel_info_enabled);
        hideNavigationEnabled = res.getBoolean(R.bool.hide_navigation_enabled);
        signalClickEnabled = res.getBoolean(R.bool.signal_click_enabled);
        shrinkRecordTab = res.getBoolean(R.bool.shrink_record_tab);
        showSplash = res.getBoolean(R.bool.show_splash);
        dummyBuild = res.getBoolean(R.bool.dummy_build);
        detailLines = res.getBoolean(R.bool.detail_lines);
        extraVersionInfo = res.getBoolean(R.bool.extra_version_info);
        scanOnlyMode = res.getBoolean(R.bool.scan_only_mode);
        fixedTuner = res.getBoolean(R.bool.fixed_tuner);
        channelSortHidden = res.getBoolean(R.bool.channel_sort_hidden);
        aboutHidden = res.getBoolean(R.bool.about_hidden);
        serviceUpdateResultHidden = res.getBoolean(R.bool.service_update_result_hidden);
        tunerInUse = res.getBoolean(R.bool.tuner_in_use);
        nowButtonHidden = res.getBoolean(R.bool.now_button_hidden);
        localMode = res.getBoolean(R.bool.local_mode);
        audioFocus = res.getBoolean(R.bool.audio_focus);
        mtsHidden = res.getBoolean(R.bool.mts_hidden);
        subtitleSupported = res.getBoolean(R.bool.subtitle_supported);
        hwDecoderSupported = res.getBoolean(R.bool.hw_decoder_supported);
        deviceSource = res.getBoolean(R.bool.device_source);
        signalInfoMode = res.getBoolean(R.bool.signal_info_mode);
        mp4Recording = res.getBoolean(R.bool.mp4_recording);
        noSignalIndicatorEnabled = res.getBoolean(R.bool.no_signal_indicator_enabled);
        signalHintDisabled = res.getBoolean(R.bool.signal_hint_disabled);
        autoPlayAfterScan = res.getBoolean(R.bool.auto_play_after_scan);
    }

    /** Directory of the app's native libraries, handed to the TV engine. */
    public static String getLibPath(Context context) {
        // Path of the installed native libraries taken from ApplicationInfo; unlike the other
        // getters it does not depend on init.
        return context.getApplicationInfo().nativeLibraryDir;
    }

    /**
     * The two tuner flags are read separately; init does not make exactly one of them true, so
     * both or neither can be set.
     */
    public static boolean isWifiTuner() { return wifiTuner; }
    public static boolean isUsbTuner() { return usbTuner; }
    public static String getTunerName() { return tunerName; }
    /** The engine's name of the tuner device ("show device" column 1). */
    public static String getDeviceName() { return deviceName; }
    public static String getTvStandard() { return tvStandard; }
    public static int getAudioStreamType() { return audioStreamType; }
    public static int getAspectSetting() { return aspectSetting; }
    /**
     * True only after an init that found exactly four scan_params entries.
     */
    public static boolean hasScanParams() { return scanParams != null; }
    /**
     * Returns the shared ScanParams object itself, so a change a caller makes to its fields is
     * seen by every later caller until the next init replaces it.
     */
    public static ScanParams getScanParams() { return scanParams; }
    public static boolean isLcnEnabled() { return lcnEnabled; }
    public static boolean isServiceFilterEnabled() { return serviceFilterEnabled; }
    public static boolean isTunerInitCheckEnabled() { return tunerInitCheckEnabled; }
    public static boolean isDecoderDialogRequiredAtFirstRun() { return decoderDialogRequiredAtFirstRun; }
    public static boolean hasManualScan() { return manualScan; }
    public static boolean isOfflineMode() { return offlineMode; }
    public static boolean hasTunerBattery() { return tunerBattery; }
    public static boolean isBackgroundPlayback() { return backgroundPlayback; }
    public static boolean isRecordDisabled() { return recordDisabled; }
    public static boolean isChannelInfoEnabled() { return channelInfoEnabled; }
    public static boolean isHideNavigationEnabled() { return hideNavigationEnabled; }
    public static boolean isSignalClickEnabled() { return signalClickEnabled; }
    /**
     * Returns the field of the same name; the method and the field share one name.
     */
    public static boolean shrinkRecordTab() { return shrinkRecordTab; }
    public static boolean shouldShowSplash() { return showSplash; }
    public static boolean isDummyBuild() { return dummyBuild; }
    public static boolean hasDetailLines() { return detailLines; }
    public static boolean showExtraVersionInfo() { return extraVersionInfo; }
    public static boolean isScanOnlyMode() { return scanOnlyMode; }
    public static boolean isFixedTuner() { return fixedTuner; }
    public static boolean isChannelSortHidden() { return channelSortHidden; }
    public static boolean isAboutHidden() { return aboutHidden; }
    public static boolean isServiceUpdateResultHidden() { return serviceUpdateResultHidden; }
    public static boolean isTunerInUse() { return tunerInUse; }
    public static boolean isNowButtonHidden() { return nowButtonHidden; }
    public static boolean hasLocalMode() { return localMode; }
    public static boolean useAudioFocus() { return audioFocus; }
    public static boolean isMtsHidden() { return mtsHidden; }
    public static boolean isSubtitleSupported() { return subtitleSupported; }
    public static boolean isHwDecoderSupported() { return hwDecoderSupported; }
    /**
     * Like every flag getter here, false until init has run.
     */
    public static boolean useDeviceSource() { return deviceSource; }
    public static boolean isSignalInfoMode() { return signalInfoMode; }
    public static boolean useMp4Recording() { return mp4Recording; }
    public static boolean isNoSignalIndicatorEnabled() { return noSignalIndicatorEnabled; }
    public static boolean isSignalHintDisabled() { return signalHintDisabled; }
    /**
     * Read by callers after a scan; false both when the resource says so and when init has not yet
     * run.
     */
    public static boolean isAutoPlayAfterScan() { return autoPlayAfterScan; }
}
