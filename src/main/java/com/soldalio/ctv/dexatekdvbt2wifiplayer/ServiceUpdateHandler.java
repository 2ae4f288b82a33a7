/*
 * Runs the service-list update dialogs for a BaseActivity. Begin shows a non-cancelable progress
 * dialog and schedules a 10-second timeout; end marks the update done, rebuilds and stores the
 * service list, and reports success. The timeout reports failure only if end has not arrived
 * first. All state lives in the activity's fields.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.soldalio.cipl.CSplitBlob;

class ServiceUpdateHandler extends Handler {
	static final int PMSG_TVLIVING_UPDATE_BEGIN = 1;
	static final int PMSG_TVLIVING_UPDATE_END = 2;
	static final int PMSG_TVLIVING_UPDATE_TIMEOUT = 3;

	final BaseActivity activity;

	ServiceUpdateHandler(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// The progress dialog is created once and reused, and serviceUpdated is reset so the
		// timeout scheduled below can detect a missing end.
		case PMSG_TVLIVING_UPDATE_BEGIN:
			activity.serviceUpdated = false;
			if (activity.progressDialog == null) {
				// create progress dialog
				activity.progressDialog = new ProgressDialog(activity);
				activity.progressDialog.setMessage(activity.getResources().getString(R.string.str_services_updating));
				activity.progressDialog.setCancelable(false);
			}

			activity.progressDialog.show();

			Log.i(BaseActivity.logTag,
					"send PMSG_TVLIVING_UPDATE_TIMEOUT, mIsServiceUpdated: "
							+ activity.serviceUpdated);
			activity.handler.sendEmptyMessageDelayed(
					PMSG_TVLIVING_UPDATE_TIMEOUT, 10000);
			break;
		case PMSG_TVLIVING_UPDATE_TIMEOUT:
			Log.i(BaseActivity.logTag,
					"receive PMSG_TVLIVING_UPDATE_TIMEOUT, mIsServiceUpdated: "
							+ activity.serviceUpdated);
			// The timeout message is not removed when the update ends, so this flag is what keeps
			// a late timeout from showing a failure after a success.
			if (!activity.serviceUpdated) {
				Log.i(BaseActivity.logTag, "service update is timeout");

				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}

				BaseActivity.showUpdateResult(activity, false);
			}
			break;
		case PMSG_TVLIVING_UPDATE_END:
			activity.serviceUpdated = true;

			if (activity.handler
					.hasMessages(PMSG_TVLIVING_UPDATE_END)) {
				activity.handler
						.removeMessages(PMSG_TVLIVING_UPDATE_END);
			}

			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}

			{
				/*
				 * update service list and store the scan
				 */
				activity.prefs.clearServiceList();

				// The service list is cleared and its status set before the scan is stored; the
				// cache path is set first so the scan goes to the prefs cache path.
				activity.prefs.setServiceStatus(104);

				activity.session.setCachePath(activity.prefs.getCachePath());
				activity.session.storeScan();

				// Each row of the "service" blob is logged column by column, with a header line
				// per row; a null blob skips the logging but still reports success.
				CSplitBlob blob = activity.session.show("service");
				if (blob != null) {
					int rows = blob.getNumberRows();
					Log.i(BaseActivity.logTag, "service count is " + rows);
					for (int i = 0; i < rows; i++) {
						Log.i(BaseActivity.logTag, "");
						Log.i(BaseActivity.logTag, "===============> ch: " + i);
						int cols = blob.getNumberCols(i);
						for (int j = 0; j < cols; j++) {
							String item = blob.getItem(i, j);
							Log.i(BaseActivity.logTag, item);
						}
					}
				}
			}

			BaseActivity.showUpdateResult(activity, true);
			break;
		}
		// super.handleMessage runs for every message, handled or not.
		super.handleMessage(msg);
	}
}
