/*
 * Turns numeric message codes into activity actions: opening the device source, restoring the
 * channel list and selecting a channel, copying the list and starting the EPG request, reloading
 * recordings, launching recording playback, thumbnail steps, storing a scan, and a tuner-failure
 * toast. It keeps no state of its own; it reads and writes activity fields and the static
 * PrefsManager.channelListInitialized flag. Code 2 chains into code 4 and a tab refresh by posting
 * them on the activity's uiHandler. Codes 9, 10 and 12 are the ones ServiceEventListener,
 * ThumbnailEndListener and ThumbnailPlaybackEndListener post there.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

class MainHandler extends Handler {
    final MainActivity activity;
    MainHandler(MainActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public void handleMessage(Message arg)
            {
                switch(arg.what)
                {
                    case 1:
                        Log.i(MainActivity.TAG, "=================PMSG_TVLIVING_PREPARE_DEV done!");
                        // Any exception from opening the source is printed and swallowed, so a
                        // failed open does not stop message handling.
                        try{
                            activity.openDeviceSource();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        Log.i(MainActivity.TAG, "=================PMSG_TVLIVING_INIT_CHLIST done!");
                        // Because this flag is static on PrefsManager, the preset or cached scan
                        // is restored only while the flag is still false, not on every code 2.
                        if (!PrefsManager.channelListInitialized) {
                            PrefsManager.channelListInitialized = true;
                            // A saved preset is reloaded by its type and index. Without one, the
                            // session is pointed at the prefs cache path and the stored scan is
                            // restored from there.
                            if (PrefsManager.hasPreset(activity)) {
                                int presetType = PrefsManager.getPresetType(activity);
                                int presetIndex = PrefsManager.getPresetIndex(activity);
                                activity.session.execute("load preset " + presetType + " " + presetIndex);
                            } else {
                                activity.session.setCachePath(activity.prefs.getCachePath());
                                activity.session.execute("restorescan " + activity.prefs.getCachePath());
                                Log.i(MainActivity.TAG, "restore scan from:" + activity.prefs.getCachePath());
                            }
                        }
                        activity.updateScanButtonVisibility();
                        if (activity.liveChannelAdapter != null) activity.liveChannelAdapter.notifyDataSetInvalidated();
                        // Code 4 and the tab refresh are queued with zero delay, so they run after
                        // this message finishes rather than inline.
                        activity.uiHandler.sendEmptyMessageDelayed(4, 0);
                        activity.uiHandler.postDelayed(new RefreshModeRunnable(this), 0);
                        if(activity.session !=null)
                        {
                            int x = activity.prefs.getCurrentChannelId();
                            int iCount = activity.prefs.getChannelList(104).size();
                            // Clamps the stored channel id into 0 to count-1; with 5 services, a
                            // stored 7 or -1 becomes 0. With 0 services the upper bound is -1, so
                            // x always ends up 0.
                            if(x <0 || x>iCount-1){
                                x=0;
                            }
                            if(activity.session.select("service",x).failed())
                            {
                                Log.e(MainActivity.TAG, "select "+x+" found error");
                            }else{
                                // The id is written back only when the selection succeeds.
                                activity.prefs.setCurrentChannelId(x);
                                Log.i(MainActivity.TAG, "select "+x+" succeed, service count is "+iCount);
                            }
                        }
                        if (DeviceConfig.isDummyBuild()) {
                            Toast.makeText(activity, "Warning: this is a dummy test version!", Toast.LENGTH_LONG).show();
                        }
                        // Shown when the hint was not shown yet and a scan found channels. The
                        // hint is then marked shown.
                        if (DeviceConfig.isDecoderDialogRequiredAtFirstRun()
                                && !activity.prefs.isHintShown(activity)
                                && activity.prefs.getChannelCount(activity) != 0) {
                            activity.showDecoderErrorDialog();
                            activity.prefs.setHintShown(activity, true);
                        }
                        break;
                    case 4:
                        // Copies the type-104 channel list into prefs. The EpgRequest is created
                        // and started only while channelInfoHolder is null; later code 4 messages
                        // reuse it.
                        activity.prefs.setChannelList(activity.prefs.getChannelList(104));
                        if (activity.channelInfoHolder == null) {
                            activity.channelInfoHolder = new EpgRequest(activity);
                            activity.channelInfoHolder.setServiceListListener((activity));
                            activity.channelInfoHolder.execute();
                        }
                        break;
                    case 5:
                        activity.recordList = activity.prefs.getRecords();
                        break;
                    case 6:
                    {
                        // Drops any further queued code 6, so a burst launches one playback.
                        // scrollLoading is cleared even when obj is null.
                        removeMessages(6);
                        if (arg.obj != null) {
                            RecordingEntry recording = (RecordingEntry)arg.obj;
                            Intent intent = new Intent();
                            intent.putExtra("isLive", false);
                            intent.putExtra("file_path", recording.filePath);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.setClass(activity, PlaybackActivity.class);
                            activity.startActivity(intent);
                        }
                        activity.scrollLoading = false;
                    }
                    break;
                    case 7:
                        // obj must be a String here, and it is passed on as the thumbnail source
                        // type.
                        String dspsrcType = (String)arg.obj;
                        MainActivity.openThumbnailSource(activity, dspsrcType);
                        break;
                    case 8:
                        activity.checkThumbnailState();
                        break;
                    case 9:
                        activity.onThumbnailServiceChanged();
                        break;
                    case 10:
                    {
                        // obj is the result string that ThumbnailEndListener sends with code 10.
                        String thumbnailDir = (String)arg.obj;
                        activity.saveThumbnailDuration(thumbnailDir);
                    }
                    break;
                    case 11:
                    {
                        activity.releaseThumbnailSession();
                        Log.i(MainActivity.TAG, Thread.currentThread().getName() + "------>PMSG_TN_FINISHED");
                    }
                    break;
                    case 12:
                        activity.onThumbnailTimeout();
                        break;
                    case 13:
                        Log.d(MainActivity.TAG, "MainActivity:PGD_ServiceInfoUpdated");
                        // The scan is stored under the same cache path that code 2 restores from,
                        // and only then is the activity told that programs changed.
                        activity.session.setCachePath(activity.prefs.getCachePath());
                        activity.session.storeScan();
                        activity.onProgramUpdate();
                        break;
                    case 14:
                        // The toast is shown only when DeviceConfig enables the tuner init check;
                        // otherwise code 14 has no effect.
                        if (DeviceConfig.isTunerInitCheckEnabled()) {
                            Toast.makeText(activity, PrefsManager.getString(activity, R.string.str_tuner_device_init_failed), Toast.LENGTH_LONG).show();
                        }
                        break;
                }

                // Every code, including unhandled ones such as 3, also reaches the base Handler
                // implementation.
                super.handleMessage(arg);
            }}
