/*
 * A screen shown while waiting for a tuner. It shows a USB or Wi-Fi layout depending on
 * DeviceConfig and finishes at once on devices with neither. Where the device supports local mode,
 * a touchable local-mode entry is revealed. Back exits every activity of the application. Message
 * 1 is posted to uiHandler 500 ms after each resume and removed on pause, so it never fires while
 * paused.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 添加视频源界面类
 */
public class InsertTunerActivity extends BaseActivity
{
    private final int mode = 1;

    final Handler uiHandler = new InsertTunerHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (DeviceConfig.isUsbTuner() || DeviceConfig.isWifiTuner())
        {
            getWindow().setFlags(1024, 1024);
            requestWindowFeature(1);

            LinearLayout localModeLayout;

            if (DeviceConfig.isUsbTuner())
            {
                setContentView(R.layout.insert_tuner);
            }
            else if (DeviceConfig.isWifiTuner())
            {
                setContentView(R.layout.connect_wifi_tuner);
                TextView remindTextView = (TextView) findViewById(R.id.remind_text);
                remindTextView.setOnClickListener(new RemindClickListener(this));
            }

            if (DeviceConfig.hasLocalMode())
            {
                localModeLayout = (LinearLayout) findViewById(R.id.local_mode_layout);
                localModeLayout.setVisibility(View.VISIBLE);

                TextView localModeText = (TextView) findViewById(R.id.local_mode_text);
                localModeText.setOnTouchListener(localModeTouchListener);
            }
        }
        else
        {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = true;

        switch (keyCode)
        {
            // Back closes all activities through the application instead of returning to an
            // earlier screen; the event is reported as handled.
            case KeyEvent.KEYCODE_BACK: {
                SysApplication application = (SysApplication) getApplication();
                application.exitAllActivities();
                break;
            }

            default:
                ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        uiHandler.removeMessages(1);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        uiHandler.sendEmptyMessageDelayed(1, 500L);
    }

    public View.OnTouchListener localModeTouchListener = new LocalModeTouchListener(this);
}
