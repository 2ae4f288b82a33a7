package com.valdelix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows the USB driver's messages. UsbDriver runs on the init worker thread, which has no looper,
 * so the toast is posted to the main thread.
 */
public class ToastHelper {
    public static void showToast(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
