/*
 * Recording callbacks forwarded to the activity's handler: onMessage posts its text as message 22,
 * which case 22 treats as a new recording's file name; onReady and onError post 23 with nType 1 or
 * 0 to end the recording; onWarning records a .bmp snapshot path.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.os.Bundle;
import android.os.Message;

class RecordCallback implements InfoListener {
    final PlaybackActivity activity;

    RecordCallback(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void onWarning(String fileName) {
        // Only names containing .bmp are kept, and only while a recording entry with a file name
        // exists.
        if (fileName != null && this.activity.mRecording != null && this.activity.mRecording.fileName != null && fileName.contains(".bmp")) {
            this.activity.mRecording.bmpPath = fileName;
        }
    }

    @Override
    public void onReady() {
        Message recordmsg = new Message();
        recordmsg.what = 23;
        Bundle bundle = new Bundle();
        bundle.clear();
        // nType 1 with an empty path makes case 23 show the file-limit toast and save the entry.
        bundle.putInt("nType", 1);
        bundle.putString("path", "");
        recordmsg.setData(bundle);
        // The message is dropped if the handler is null.
        if (this.activity.playbackHandler != null) {
            this.activity.playbackHandler.sendMessageDelayed(recordmsg, 0);
        }
    }

    @Override
    public void onMessage(String videoInfo) {
        if (this.activity.playbackHandler != null) {
            Message infoMsg = new Message();
            infoMsg.what = 22;
            infoMsg.obj = videoInfo;
            this.activity.playbackHandler.sendMessage(infoMsg);
        }
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onError(String err) {
        Message recordmsg = new Message();
        recordmsg.what = 23;
        recordmsg.obj = err;
        Bundle bundle = new Bundle();
        bundle.clear();
        bundle.putInt("nType", 0);
        // nType 0 carries the error text as path; case 23 appends the save location and saves only
        // when that text is non-empty.
        bundle.putString("path", err);
        recordmsg.setData(bundle);
        if (this.activity.playbackHandler != null) {
            this.activity.playbackHandler.sendMessageDelayed(recordmsg, 0);
        }
    }

}
