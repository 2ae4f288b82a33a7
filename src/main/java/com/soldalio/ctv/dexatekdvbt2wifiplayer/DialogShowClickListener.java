/*
 * On each click it asks the playback activity to build its audio dialog and shows the result. The
 * listener keeps no reference to the dialog between clicks.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.app.Dialog;
import android.view.View;

class DialogShowClickListener
    implements android.view.View.OnClickListener
{

    DialogShowClickListener(PlaybackActivity playbackactivity)
    {
        activity = playbackactivity;
    }

    public void onClick(View view)
    {
        // createAudioDialog may return null, and then nothing is shown.
        Dialog dialog = activity.createAudioDialog();
        if(dialog != null)
            dialog.show();
    }

    final PlaybackActivity activity;
}
