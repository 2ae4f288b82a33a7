/*
 * Welcome screen whose Done and Next buttons use WelcomeFinishClickListener and
 * ScanPrepareClickListener. It finishes itself at creation when memory is low and on resume when
 * the application is exiting. It turns Back into an exit broadcast.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

public class WelcomeActivity extends BaseActivity {
    
    private Button doneButton;
    private Button nextButton;

    public View.OnClickListener doneClickListener = new WelcomeFinishClickListener(this);
    public View.OnClickListener nextClickListener = new ScanPrepareClickListener(this);

    /**
     * Either button may be missing from the layout, so each listener is attached only when
     * findViewById found the button.
     */
    private void bindButtons() {

        doneButton = (Button) findViewById(R.id.done_btn);
        nextButton = (Button) findViewById(R.id.next_btn);

        if (doneButton != null) {
            doneButton.setOnClickListener(doneClickListener);
        }

        if (nextButton != null) {
            nextButton.setOnClickListener(nextClickListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before any window or layout setup, so a low-memory start finishes without
        // creating views.
        if (isMemoryLow()) {
            Log.d("WelocmeActivity", "=========================onCreate!, memory is lost, exit this activity");
            finish();
            return;
        }

        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welcome);
        bindButtons();
        Log.i("WelocmeActivity", "+++++++++++++++++++++++++onCreate");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
           
            // Back sends the "com.soldalio.exitapp" broadcast instead of finishing, and the exit is
            // left to whatever receives that action.
            Intent  intent = new Intent("com.soldalio.exitapp");
            sendBroadcast(intent);
           
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Finishes when SysApplication's exiting flag is set, so this screen does not stay up during
     * shutdown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (((SysApplication) getApplication()).isExiting()) {
            finish();
        }
    }

    /**
     * Only logs the hint and does not call the base implementation.
     */
    @Override
    protected void onUserLeaveHint() {
        Log.d("WelocmeActivity", "=========================onUserLeaveHint!");
    }
}
