/*
 * Forwards a click on the service-update dialog's button to the activity's onUpdateDialogOk,
 * whatever dialog or button index is passed.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.DialogInterface;

class BaseDialogClickListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;

	BaseDialogClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {

		activity.onUpdateDialogOk();
	}
}
