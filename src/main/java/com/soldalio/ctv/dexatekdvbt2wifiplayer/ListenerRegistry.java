/*
 * Holds one slot per callback type, plus the current CiplSession and its name, so other code can
 * look up whichever listener was last registered. Each setter replaces the previous listener
 * outright, so a slot holds at most one listener, and passing null empties the slot. Most setters
 * assign while holding CiplContainer.mLock, so those assignments are serialised with any other
 * code that synchronises on that lock.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.util.Log;

import com.soldalio.cipl.CiplSession;

public class ListenerRegistry {
    /**
     * Slots are package-private and start as null, so any reader in this package must treat null
     * as meaning no listener is registered.
     */
    StatusListener statusListener = null;
    SessionCallback streamListener = null;
    ProgramUpdateListener programUpdateListener = null;
    DataListener channelListener = null;
    ProgramNameListener programNameListener = null;
    Refreshable eventListener = null;
    SourceListener errorListener = null;
    Callback readyListener = null;
    InfoListener infoListener = null;
    PlaybackListener playbackListener = null;
    StopListener stopListener = null;
    MessageListener hostListener = null;

    /**
     * session and sessionName are public and are assigned directly rather than through a setter.
     */
    public CiplSession session = null;

    public String sessionName = null;


    public void setReadyListener(Callback listener) {
        synchronized (CiplContainer.mLock) {
            readyListener = listener;
        }
    }

    public void setEventListener(Refreshable listener) {
        synchronized (CiplContainer.mLock) {
            eventListener = listener;
        }
    }

    public void setChannelListener(DataListener listener) {
        synchronized (CiplContainer.mLock) {
            channelListener = listener;
        }
    }

    public void setErrorListener(SourceListener errorListener) {
        synchronized (CiplContainer.mLock) {
            this.errorListener = errorListener;
        }
    }

    public void setHostListener(MessageListener hostListener) {
        this.hostListener = hostListener;
    }

    public void setStatusListener(StatusListener listener) {
        synchronized (CiplContainer.mLock) {
            statusListener = listener;
        }
    }

    public void setStopListener(StopListener listener) {
        stopListener = listener;
    }

    public void setProgramNameListener(ProgramNameListener listener) {
        synchronized (CiplContainer.mLock) {
            programNameListener = listener;
        }
    }

    public void setStreamListener(SessionCallback listener) {
        synchronized (CiplContainer.mLock) {
            streamListener = listener;
        }
    }

    public void setProgramUpdateListener(ProgramUpdateListener listener) {
        synchronized (CiplContainer.mLock) {
            // Logs every registration under the CiplContainer tag, including registrations that
            // pass null.
            Log.i("CiplContainer", "setProgramUpdateListener: " + listener);
            programUpdateListener = listener;
        }
    }

    public void setInfoListener(InfoListener listener) {
        synchronized (CiplContainer.mLock) {
            infoListener = listener;
        }
    }

    public void setPlaybackListener(PlaybackListener listener) {
        synchronized (CiplContainer.mLock) {
            playbackListener = listener;
        }
    }

}
