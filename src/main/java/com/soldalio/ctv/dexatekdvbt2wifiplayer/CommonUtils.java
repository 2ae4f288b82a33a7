/*
 * Static helpers that pick a tuner device index for a session, read the free space on a path,
 * format an "HH:mm" time range for the device locale, and open TunerInitialActivity at most once
 * while its static flag is unset.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Context;
import android.content.Intent;
import android.os.StatFs;
import android.util.Log;

import com.soldalio.cipl.CiplSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

	private static String TAG = "CommonFunctions";

	/**
	 * Returns -1 when there is no session or its "origin" is "living" (ignoring case). Otherwise
	 * it returns the container's device index after the tuner type has been synced.
	 */
	public static int findTunerDevice(CiplSession session,
			CiplContainer container, Context context) {

		int i;

		if (session == null
				|| session.getString("origin").equalsIgnoreCase("living")) {
			i = -1;
		} else {
			PrefsManager pm = PrefsManager.getInstance(context);
			int target = CiplContainer.getTunerType();
			ChannelEntry entry = pm.getChannelEntry(context);

			// Same sync as in ChannelScanHandler: entry type t maps to container type 0→1, 1→2,
			// 2→3, 3→0, applied when they differ or the container type is -1.
			if ((target == 1 && entry.tunerType != 0)
					|| (target == 2 && entry.tunerType != 1)
					|| (target == 3 && entry.tunerType != 2)
					|| (target == 0 && entry.tunerType != 3)
					|| target == -1){
				if (entry.tunerType == 0)
					CiplContainer.setTunerType(1);
				if (entry.tunerType == 1)
					CiplContainer.setTunerType(2);
				if (entry.tunerType == 2)
					CiplContainer.setTunerType(3);
				if (entry.tunerType == 3)
					CiplContainer.setTunerType(0);
			}
			i = CiplContainer.getDeviceIndex(context, container.getCiplMgr());
			if (i == -1) {
				Log.e(TAG, "no suitable tuner found!");
			} else {
				Log.i(TAG, "Found tuner device: " + i);
			}
		}
		return i;
	}

	public static long getAvailableSpace(String path, int type) {
		long size = 0;

		if (path != null) {
			StatFs statfs = new StatFs(path);

			// The block size is widened to long before the multiply so large volumes do not
			// overflow int. For example, 4096 × 1,000,000 blocks gives 4,096,000,000 bytes, and
			// type 2 gives 4,096,000,000 / 1024 / 1024 = 3906.
			long available = (long) statfs.getBlockSize() * statfs.getAvailableBlocks();

			// Type 0 gives bytes, 1 gives KiB and 2 gives MiB, each by integer division; any other
			// type, or a null path, gives 0.
			if (type == 0)
				size = available;
			else if (type == 1)
				size = available / 1024;
			else if (type == 2)
				size = available / 1024 / 1024;
		}

		return size;
	}

	/**
	 * The inputs are parsed as English "HH:mm" and re-formatted in the device locale. For example,
	 * "20:30" and "21:00" give "20:30 - 21:00" in the locale's digits, or the reverse order when
	 * the language is "ar" or "fa". A parse failure returns null.
	 */
	public static String formatTimeRange(Context context, String startTime,
			String endTime) {
		Locale locale = context.getResources().getConfiguration().locale;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", locale);
		String strTime = null;

		try {
			Date date1 = sdf.parse(startTime);
			Date date2 = sdf.parse(endTime);

			if (locale.getLanguage().compareTo("ar") == 0
					|| locale.getLanguage().compareTo("fa") == 0) {
				strTime = sdf2.format(date2) + " - " + sdf2.format(date1);
			} else {
				strTime = sdf2.format(date1) + " - " + sdf2.format(date2);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return strTime;
	}

	public static void openTunerInitialActivity(Context context, int flags,
			int deivceIndex) {

		// The static flag is set before the activity starts, so later calls do nothing while it
		// stays true. The context must be a BaseActivity or the cast throws.
		if (!TunerInitialActivity.initialized) {
			TunerInitialActivity.initialized = true;

			Intent intent = new Intent();

			intent.addFlags(flags);
			intent.putExtra("DeviceIndex", deivceIndex);
			intent.setClass(context, TunerInitialActivity.class);
			((BaseActivity) context).startActivity(intent);
		}
	}

}
