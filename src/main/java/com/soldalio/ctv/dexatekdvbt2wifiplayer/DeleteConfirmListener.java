/*
 * Carries out a deletion confirmed in the recordings long-press dialog. It shows an indeterminate
 * progress dialog and starts a DeleteTask for the stored file path and list position. Both the
 * progress dialog and the task are kept in activity fields (progressDialog2 and
 * scanResultHandler), where other activity code can reach them after this click returns.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final FileItemLongClickListener owner;
    final String title;
    final String message;
    final String path;
    final int position;
    DeleteConfirmListener(FileItemLongClickListener owner, String title, String message, String path, int position) {
        this.owner = owner;
        this.title = title;
        this.message = message;
        this.path = path;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ProgressDialog pd = new ProgressDialog(this.owner.activity, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
        pd.setTitle(this.title);
        pd.setMessage(this.message);
        pd.setIndeterminate(true);
        // Because the dialog is not cancelable, the back key cannot close it while the task runs,
        // and no cancel listener is set.
        pd.setCancelable(false);
        pd.setOnCancelListener(null);
        this.owner.activity.progressDialog2 = pd;
        this.owner.activity.progressDialog2.show();
        this.owner.activity.scanResultHandler = new DeleteTask(this.owner.activity, this.owner.activity, this.path, this.position);
        this.owner.activity.scanResultHandler.execute(new Void[0]);
    }
}
