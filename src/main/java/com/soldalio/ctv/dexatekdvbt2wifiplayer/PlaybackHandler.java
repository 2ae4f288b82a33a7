/*
 * Handles messages by their what code and carries out each step on PlaybackActivity fields:
 * starting or opening playback once surfaceState reaches 2, drawing bitmap and text subtitles,
 * applying a new video size, refreshing channels after a scan, starting and ending recordings, the
 * parental unlock dialog, and the signal and battery indicators. RecordCallback posts 22 and 23,
 * PasswordDialogClickListener posts 26 and 33, and ParentalDialogCancelListener posts 25. Several
 * cases queue follow-ups through activity.playbackHandler: 4 and 9 re-poll every 100 ms, 17 posts
 * 13, 18 posts 19 and 29 posts 10. Codes with no case are ignored.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.soldalio.cipl.CSplitBlob;

class PlaybackHandler extends Handler {
    /**
     * Every case reads and writes this activity's fields; the handler keeps no state of its own,
     * so all queued work shares the activity's state.
     */
    final PlaybackActivity activity;

    PlaybackHandler(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        Integer csubtitle;
        // Every case ends in return, so no case falls through into the next.
        switch (msg.what) {
            case 4:
                // Dropping queued 4s first makes repeated posts collapse into a single poll chain.
                this.activity.playbackHandler.removeMessages(4);
                // The poll has no retry limit: until surfaceState is 2 it re-posts itself every
                // 100 ms, and at 2 startLive runs once.
                if (this.activity.surfaceState == 2) {
                    this.activity.startLive();
                    return;
                } else {
                    this.activity.playbackHandler.sendEmptyMessageDelayed(4, 100);
                    return;
                }
            case 5:
                // Live playback ignores this message; only non-live playback closes the file.
                if (!this.activity.isLive) {
                    this.activity.closeFile();
                    return;
                }
                return;
            case 9:
                // Same polling as message 4, but opens the file when surfaceState reaches 2.
                this.activity.playbackHandler.removeMessages(9);
                if (this.activity.surfaceState == 2) {
                    this.activity.openFile();
                    return;
                } else {
                    this.activity.playbackHandler.sendEmptyMessageDelayed(9, 100);
                    return;
                }
            case 10:
                // With surfaceState 0 the request is only logged and dropped, not retried. The
                // optional ShowControlBar flag in the data bundle shows the controls before
                // playback starts; case 29 sends it as false.
                if (this.activity.surfaceState != 0) {
                    Bundle sbmsg = msg.getData();
                    if (sbmsg != null) {
                        if (sbmsg.getBoolean("ShowControlBar")) {
                            this.activity.showControls();
                        }
                    }
                    this.activity.startPlayFile();
                    return;
                }
                Log.d("PlaybackActivity", "cannot call doStartPlayFile() when surface deleted!");
                return;
            case 11:
                // Resumes playback with no state checks.
                this.activity.resumePlayback();
                return;
            case 12:
                // obj holds the level as text and is parsed to an int for the control bar; text
                // that does not parse, such as "n/a", is logged and leaves both indicators
                // unchanged. Without a control bar nothing happens.
                String signal = (String) msg.obj;
                if (this.activity.playControl != null) {
                    try {
                        int val = Integer.parseInt(signal);
                        this.activity.playControl.setSignalLevel(val);
                        // The no-signal indicator is shown only for a value of exactly 0 and hidden
                        // otherwise.
                        if (val == 0) {
                            this.activity.setNoSignalVisible(true);
                            return;
                        } else {
                            this.activity.setNoSignalVisible(false);
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e("PlaybackActivity", "Ex Signal strengh: " + signal);
                        return;
                    }
                }
                return;
            case 13:
                // Lays out the surface again; case 17 posts this right after setting the fixed
                // size.
                this.activity.layoutSurface();
                return;
            case 14:
                // Skips this frame when a newer subtitle frame is queued so a burst is drawn once.
                if (hasMessages(14)) {
                    return;
                }
                // arg1 and arg2 carry the frame width and height and obj the pixel array; with no
                // subtitle image view the frame is dropped.
                if (this.activity.subtitleImage != null) {
                    int dstWidth = msg.arg1;
                    int dstHeight = msg.arg2;
                    // A new frame size is stored as videoWidth and videoHeight and the subtitle
                    // container refreshed before drawing, even when the frame is then cleared.
                    if (!(this.activity.videoWidth == dstWidth && this.activity.videoHeight == dstHeight)) {
                        this.activity.videoWidth = dstWidth;
                        this.activity.videoHeight = dstHeight;
                        this.activity.refreshSubtitleContainer();
                    }
                    int[] pixels = (int[]) msg.obj;
                    // A missing array or any zero dimension clears the current subtitle instead of
                    // drawing.
                    if (pixels == null || dstWidth == 0 || dstHeight == 0) {
                        Log.d("PlaybackActivity", "TVC subtitle is null");
                        this.activity.subtitleImage.setImageBitmap(null);
                        return;
                    }
                    StringBuilder append = new StringBuilder().append("TVC subtitle --> [width:").append(dstWidth).append("],[height:").append(dstHeight).append("]");
                    PlaybackActivity playbackActivity = this.activity;
                    // subtitleCounter only numbers the log lines: its old value is logged, then it
                    // is incremented.
                    int i = playbackActivity.subtitleCounter;
                    playbackActivity.subtitleCounter = i + 1;
                    Log.d("PlaybackActivity", append.append(i).toString());
                    // Drawing needs exactly width times height pixels, e.g. 720 by 576 needs
                    // 414720 entries; any other length returns quietly and the previous image
                    // stays.
                    if (pixels.length == dstWidth * dstHeight) {
                        try {
                            Bitmap bitmap = Bitmap.createBitmap(pixels, dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
                            if (bitmap != null) {
                                this.activity.subtitleImage.setImageBitmap(bitmap);
                                return;
                            }
                            return;
                        } catch (IllegalArgumentException iae) {
                            iae.printStackTrace();
                            return;
                        }
                    }
                    return;
                }
                return;
            case 15:
                Log.d("PlaybackActivity", "PMSG_CLEAR_TVC_SUBTITLE 1");
                // Removing queued 15s makes a burst of clear requests run once.
                removeMessages(15);
                if (this.activity.subtitleImage != null) {
                    this.activity.subtitleImage.setImageBitmap(null);
                    return;
                }
                return;
            case 16:
                // obj is the subtitle text; null and the literal "(null)" both blank the text
                // view.
                String text = (String) msg.obj;
                if (text != null) {
                    int curlypos;
                    if (!text.equals("(null)")) {
                        // Drop a leading "{...}" style block from the subtitle text
                        if (text.contains("{") && text.contains("}")) {
                            // Only text up to the first '}' is cut, so "{x}Hello" shows "Hello",
                            // while in "{a}b}c" everything through the first '}' goes and "b}c" is
                            // shown.
                            curlypos = text.indexOf(125);
                            text = text.substring(curlypos + 1, text.length());
                        }
                        this.activity.subtitleText.setText(text);
                        return;
                    }
                }
                this.activity.subtitleText.setText("");
                return;
            case 17:
                // Nothing changes unless a session exists, its videoinfo is non-empty and both
                // pendingVideoWidth and pendingVideoHeight are non-zero.
                if (this.activity.session != null) {
                    String videoInfo = this.activity.session.getString("videoinfo");
                    Log.i("PlaybackActivity", "videoInfo: " + videoInfo);
                    if (!videoInfo.isEmpty()) {
                        if (!(this.activity.pendingVideoWidth == 0 || this.activity.pendingVideoHeight == 0)) {
                            // videoinfo is split on character code 26; the surface is shown and
                            // given the pending size before item (5, 0) is read as the source
                            // ratio.
                            CSplitBlob sb = new CSplitBlob(videoInfo, (char) 26);
                            if (this.activity.surfaceView != null) {
                                this.activity.surfaceView.setVisibility(View.VISIBLE);
                            }
                            Log.i("PlaybackActivity", "mSurfaceHolder.setFixedSize:(" + this.activity.pendingVideoWidth + ", " + this.activity.pendingVideoHeight + ")");
                            this.activity.surfaceHolder.setFixedSize(this.activity.pendingVideoWidth, this.activity.pendingVideoHeight);
                            if (sb != null) {
                                String ratio = sb.getItem(5, 0);
                                // A ratio that is absent or fails to parse leaves videoSrcRatio at
                                // its previous value.
                                if (ratio != null) {
                                    try {
                                        this.activity.videoSrcRatio = Float.parseFloat(ratio);
                                    } catch (NumberFormatException nfEx) {
                                        nfEx.printStackTrace();
                                    }
                                }
                            }
                            // The layout pass runs as message 13 once this one finishes, after the
                            // fixed size is in place.
                            this.activity.playbackHandler.sendEmptyMessageDelayed(13, 0);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 18:
                // Runs after service info is updated: the scan is stored under the cache path,
                // pendingSurfaceReset is set, and nservice is saved to prefs and to serviceCount.
                if (this.activity.session != null) {
                    Log.i("PlaybackActivity", "PMSG_SERVICE_INFO_UPDATED");
                    this.activity.session.setCachePath(this.activity.prefs.getCachePath());
                    this.activity.session.storeScan();
                    this.activity.pendingSurfaceReset = true;
                    int nServices = this.activity.session.getValue("nservice").intValue();
                    PrefsManager.saveChannelCount(this.activity, nServices);
                    this.activity.serviceCount = nServices;
                    if (this.activity.mAdapter != null) {
                        // The channel adapter, if present, is reloaded from channel list 104.
                        this.activity.mAdapter.setItems(this.activity.prefs.getChannelList(104));
                        this.activity.mAdapter.notifyDataSetChanged();
                    }
                    // Replacing any queued 19 debounces title refreshes: three updates 300 ms
                    // apart give one refresh 1 s after the last.
                    if (this.activity.playbackHandler.hasMessages(19)) {
                        this.activity.playbackHandler.removeMessages(19);
                    }
                    this.activity.playbackHandler.sendEmptyMessageDelayed(19, 1000);
                    return;
                }
                return;
            case 19:
                Log.i("PlaybackActivity", "PMSG_UPDATE_CHANNEL_TITLE");
                // Channel list 104 is written back to prefs before updateChannelTitle runs.
                this.activity.prefs.setChannelList(this.activity.prefs.getChannelList(104));
                this.activity.updateChannelTitle();
                // An EpgRequest is started only when epgRequest is null, so while that field stays
                // set a later 19 starts no second request.
                if (this.activity.epgRequest == null) {
                    this.activity.epgRequest = new EpgRequest(this.activity);
                    this.activity.epgRequest.setServiceListListener(this.activity);
                    this.activity.epgRequest.execute(new Void[0]);
                    return;
                }
                return;
            case 20:
                // A queued 21 is cancelled so it cannot hide the not-supported text this message
                // is about to show.
                if (this.activity.playbackHandler.hasMessages(21)) {
                    this.activity.playbackHandler.removeMessages(21);
                }
                if (this.activity.surfaceView != null) {
                    this.activity.surfaceView.setVisibility(View.INVISIBLE);
                }
                Log.i("PlaybackActivity", "PMSG_VIDEO_NOT_SUPPORTED!");
                if (this.activity.videoNotSupported != null) {
                    this.activity.videoNotSupported.setText(R.string.str_not_supported);
                    this.activity.videoNotSupported.setVisibility(View.VISIBLE);
                }
                // The file is closed even when the text view is missing.
                this.activity.closeFile();
                return;
            case 21:
                // Clears and hides the not-supported text after dropping any other queued 21s.
                removeMessages(21);
                if (this.activity.videoNotSupported != null) {
                    this.activity.videoNotSupported.setText("");
                    this.activity.videoNotSupported.setVisibility(View.GONE);
                    return;
                }
                return;
            case 22:
                if (this.activity.session != null) {
                    // Any previous entry is saved before a new one is built for the file name in
                    // msg.obj.
                    this.activity.saveRecordedFile();
                    String fileName = (String) msg.obj;
                    // The new entry's startTime is the wall-clock time in milliseconds when this
                    // message runs.
                    this.activity.mRecording = new RecordingEntry();
                    this.activity.mRecording.fileName = fileName;
                    this.activity.mRecording.startTime = System.currentTimeMillis();
                    // The title is item (0, 0) of programpresent for the current service; if that
                    // has no rows, item (0, 1) of service; if both are empty the title stays
                    // unset.
                    CSplitBlob flashMsg = this.activity.session.show("programpresent " + this.activity.currentServiceId());
                    if (flashMsg == null || flashMsg.getNumberRows() == 0) {
                        flashMsg = this.activity.session.show("service " + this.activity.currentServiceId());
                        if (flashMsg != null && flashMsg.getNumberRows() != 0) {
                            this.activity.mRecording.title = flashMsg.getItem(0, 1);
                        }
                    } else {
                        this.activity.mRecording.title = flashMsg.getItem(0, 0);
                    }
                    // A bmp snapshot is requested into the snapshot path; RecordCallback.onWarning
                    // stores any name containing .bmp as mRecording.bmpPath.
                    this.activity.session.snapshot("bmp", this.activity.prefs.getSnapshotPath(true));
                    Log.i("PlaybackActivity", "create new recordingfile and send cmd snapshot");
                    return;
                }
                return;
            case 23:
                // Ends a recording that the session stopped, only when playStatus is 3 and
                // isRecording is set: the info listener is detached, the timer stopped,
                // isRecording cleared and the record button restored before any toast.
                if (this.activity.session != null && this.activity.playStatus == 3) {
                    String errPathTip = this.activity.prefs.getRecordPath(false);
                    ListenerRegistry ciplSession2 = this.activity.container.getSession(CiplContainer.mDefSessionStr);
                    if (this.activity.isRecording) {
                        if (ciplSession2 != null) {
                            ciplSession2.setInfoListener(null);
                        }
                        this.activity.stopRecordTimer();
                        this.activity.isRecording = false;
                        this.activity.playControl.setButtonBackground(R.id.btn_tc_rec_play_pause, R.drawable.btn_record);
                        String nessage = PrefsManager.getString(this.activity, R.string.str_save_record_file_to);
                        Bundle data = msg.getData();
                        if (data != null) {
                            // nType 0 comes from RecordCallback.onError with the error text as
                            // path, nType 1 from onReady with an empty path; any other value stops
                            // recording silently without saving.
                            int nType = data.getInt("nType");
                            if (nType == 0) {
                                Log.i("PlaybackActivity", "record stopped by sdk(REC_STOP_NODISKSPACE)");
                                String path = data.getString("path");
                                String tip = PrefsManager.getString(this.activity, R.string.str_nofreespace);
                                // The save-location lines and saveRecordedFile run only for a
                                // non-empty path; an empty one shows just the no-free-space text.
                                if (path != null && !path.equals("")) {
                                    tip = tip + "\r\n" + nessage + "\r\n" + errPathTip;
                                    this.activity.saveRecordedFile();
                                }
                                this.activity.showToast(tip);
                                return;
                            } else if (nType == 1) {
                                Log.i("PlaybackActivity", "record stopped by sdk(REC_STOP_OUTOFFILELMT)");
                                // Type 1 always appends the record path and saves the entry after
                                // the toast.
                                String tip = PrefsManager.getString(this.activity, R.string.str_outoffilelmt) + "\r\n" + nessage + "\r\n" + this.activity.prefs.getRecordPath(false);
                                this.activity.showToast(tip);
                                this.activity.saveRecordedFile();
                                return;
                            } else {
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            case 24:
                // Chooses which subtitle to enable after the stream's subtitle list changes; with
                // no rows nothing is done.
                if (this.activity.session != null) {
                    Log.i("PlaybackActivity", "PMSG_SUBTITLE_CHANGED");
                    CSplitBlob sbSub = this.activity.session.show("subtitle");
                    int count = 0;
                    if (sbSub != null) {
                        count = sbSub.getNumberRows();
                    }
                    if (sbSub != null) {
                        Log.i("PlaybackActivity", "sb: " + sbSub.getRow(0));
                    }
                    if (count > 0) {
                        int index = PrefsManager.getSubtitleIndex(this.activity);
                        // The saved index is clamped to the last row: with 3 subtitles a saved 5
                        // becomes 2, while a negative saved index stays negative.
                        int subtitleIndex = index >= count ? count - 1 : index;
                        Integer val2 = this.activity.session.getValue("csubtitle");
                        if (val2 != null) {
                            Log.i("PlaybackActivity", "get csubtitle:" + val2);
                            csubtitle = val2;
                            // The session's csubtitle only gates and logs: whenever it differs it
                            // is replaced, so the clamped saved index always wins, and a negative
                            // one disables subtitles. With csubtitle unset nothing happens.
                            if (val2.intValue() != subtitleIndex) {
                                csubtitle = subtitleIndex;
                            }
                            if (csubtitle.intValue() < 0) {
                                this.activity.disableSubtitle();
                                return;
                            } else {
                                this.activity.enableSubtitle(csubtitle);
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            case 25:
                // Only one dialog is tracked in currentDialog, so a 25 while any dialog is set
                // shows nothing.
                if (this.activity.currentDialog == null) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity, 4);
                    dialogBuilder.setTitle(R.string.osd_parental_ctrl_blocked);
                    View view = this.activity.getLayoutInflater().inflate(R.layout.unblock_parental_ctrl, null);
                    // OK checks the typed password through PasswordDialogClickListener, which
                    // posts 26 or 33; DialogKeyListener passes every key on.
                    dialogBuilder.setView(view).setPositiveButton(R.string.str_ok, new PasswordDialogClickListener(this, view));
                    dialogBuilder.setOnKeyListener(new DialogKeyListener(this));
                    this.activity.currentDialog = dialogBuilder.create();
                    this.activity.currentDialog.show();
                    return;
                }
                return;
            case 26:
                // Clearing currentDialog lets a later 25 show the unlock dialog again.
                if (this.activity.currentDialog != null) {
                    this.activity.currentDialog.dismiss();
                }
                this.activity.currentDialog = null;
                return;
            case 27:
                // The tuner init failure toast shows only when DeviceConfig enables the check;
                // otherwise the message is dropped.
                if (DeviceConfig.isTunerInitCheckEnabled()) {
                    Toast.makeText(this.activity, PrefsManager.getString(this.activity, R.string.str_tuner_device_init_failed), Toast.LENGTH_LONG).show();
                    return;
                }
                return;
            case 28:
                // Message text is "info||warning"; ';' in the info part marks line breaks
                String[] msgWarning = ((String) msg.obj).split("\\|\\|");
                // split keeps the first part even when "||" is absent and drops a trailing empty
                // part, so "info||" shows info with no signal error.
                if (msgWarning.length > 0) {
                    this.activity.applyStreamInfo(msgWarning[0]);
                    this.activity.showInfoText(msgWarning[0].replace(';', '\n'));
                }
                // e.g. "a;b||weak" shows a and b on two lines and passes weak to showSignalError.
                if (msgWarning.length > 1) {
                    this.activity.showSignalError(msgWarning[1]);
                    return;
                }
                return;
            case 29:
                // Only while live: the session is stopped and message 10 replays the service 100
                // ms later without showing the control bar.
                if (this.activity.session != null && this.activity.isLive) {
                    Log.i("PlaybackActivity", "[Process Timeout]Session Stop");
                    this.activity.session.stop();
                    Log.i("PlaybackActivity", "[Process Timeout]Restore Service");
                    Message svc = new Message();
                    svc.what = 10;
                    Bundle dataBundle = new Bundle();
                    dataBundle.clear();
                    dataBundle.putBoolean("ShowControlBar", false);
                    svc.setData(dataBundle);
                    this.activity.playbackHandler.sendMessageDelayed(svc, 100);
                    return;
                }
                return;
            case 30:
                // Sends the app's exit broadcast; nothing else changes here.
                Intent intent = new Intent("com.soldalio.exitapp");
                this.activity.sendBroadcast(intent);
                return;
            case 31:
                // Alternate the surface bounds by one pixel each time
                if (this.activity.surfaceLayoutChanged) {
                    this.activity.surfaceLayoutParams.leftMargin++;
                    this.activity.surfaceLayoutParams.topMargin++;
                    this.activity.surfaceLayoutParams.width--;
                    this.activity.surfaceLayoutParams.height--;
                } else {
                    this.activity.surfaceLayoutParams.leftMargin--;
                    this.activity.surfaceLayoutParams.topMargin--;
                    this.activity.surfaceLayoutParams.width++;
                    this.activity.surfaceLayoutParams.height++;
                }
                // Flipping the flag makes each 31 undo the last: when the flag starts true,
                // margins 0,0 at 100 by 100 become 1,1 at 99 by 99, then return to 0,0 at 100 by
                // 100.
                this.activity.surfaceLayoutChanged = !this.activity.surfaceLayoutChanged;
                Log.i("PlaybackActivity", "mSurfaceView.setLayoutParams(l,t,w,h) = (" + this.activity.surfaceLayoutParams.leftMargin + "," + this.activity.surfaceLayoutParams.topMargin + "," + this.activity.surfaceLayoutParams.width + "," + this.activity.surfaceLayoutParams.height + ")");
                this.activity.surfaceView.setLayoutParams(this.activity.surfaceLayoutParams);
                return;
            case 32:
                // Restores the position VideoCodecModeListener saved before a codec change once,
                // then sets savedPosition to -1 so later 32s do nothing; a saved 0 is never
                // restored.
                if (this.activity.savedPosition > 0) {
                    this.activity.session.setValue("position", this.activity.savedPosition);
                    this.activity.savedPosition = -1;
                    return;
                }
                return;
            case 33:
                // A wrong password closes the tracked dialog, shows the parental error and clears
                // currentDialog so 25 can show the dialog again.
                if (this.activity.currentDialog != null) {
                    this.activity.currentDialog.dismiss();
                }
                this.activity.showParentalError();
                this.activity.currentDialog = null;
                return;
            case 34:
                // Other queued 34s are removed, then obj as a BatteryStatus and arg1 go to the
                // control bar if it exists.
                removeMessages(34);
                if (this.activity.playControl != null) {
                    this.activity.playControl.onBatteryChanged((BatteryStatus) msg.obj, msg.arg1);
                    return;
                }
                return;
            case 35:
                if (this.activity.playControl != null) {
                    // Re-enables the record button; the message is dropped without a control bar.
                    this.activity.playControl.setRecEnabled(true);
                    return;
                }
                return;
            case 36:
                this.activity.requestAudioFocus();
                return;
            default:
                return;
        }
    }
}
