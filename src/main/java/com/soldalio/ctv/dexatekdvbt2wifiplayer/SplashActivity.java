package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

/**
 * Splash shown over MainActivity at start-up when DeviceConfig.shouldShowSplash() is set; it closes
 * itself through SplashFinisher after a short delay, revealing the main screen.
 */
public class SplashActivity extends Activity {

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        handler.postDelayed(new SplashFinisher(this), 2000);
    }
}
