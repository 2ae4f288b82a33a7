package com.soldalio.ctv.dexatekdvbt2wifiplayer;

/**
 * What suspendPlayback keeps for resumePlayback: whether playback was suspended and the
 * playStatus it had then.
 */
class PlayState {
    boolean suspended;
    int lastState;
    /** The lastState that reset() goes back to. */
    final int resetState;

    PlayState(boolean suspended, int lastState, int resetState) {
        this.suspended = suspended;
        this.lastState = lastState;
        this.resetState = resetState;
    }

    void reset() {
        suspended = false;
        lastState = resetState;
    }
}
