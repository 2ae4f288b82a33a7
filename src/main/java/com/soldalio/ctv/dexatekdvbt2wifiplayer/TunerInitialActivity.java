/*
 * Start-up screen that opens the tuner device on a background thread and forwards the result to
 * the UI through a handler. onResume starts one TunerInitRunnable thread per activity instance.
 * initTuner opens the "device" source for the index passed in the intent. When onInitEnd reports
 * the outcome, it is posted to TunerInitHandler. A single Back press is swallowed while this
 * screen is up.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldalio.cipl.CiplError;
import com.soldalio.usbtuner.Bridge;

public class TunerInitialActivity extends BaseActivity {

    String tag = "TunerInitialActivity";

    /**
     * Stays -1 when the intent carries no extras; otherwise it is read from the DeviceIndex extra.
     */
    private int deviceIndex = -1;
    private Thread initThread = null;
    private boolean initSuccess = false;
    Button exitButton = null;
    TextView deviceInitialText = null;
    ProgressBar initProgress = null;
    LinearLayout initContainer = null;
    public static boolean initialized = false;

    public View.OnClickListener exitClickListener = new ExitAppClickListener(this);

    private Handler initHandler = new TunerInitHandler(this);

    /**
     * USB tuners first have the Bridge initialized with the USB manager and device filter. Then
     * the session opens the "device" source at deviceIndex. On success it waits on the device
     * source and enables the service filter when configured; on failure it only logs the error
     * name.
     */
    final void initTuner() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the bundle exists but lacks the key, so a missing extra
            // selects device 0 rather than -1.
            deviceIndex = bundle.getInt("DeviceIndex");
        }

        Context context = this.getApplicationContext();

        if (DeviceConfig.isUsbTuner()) {

            UsbManager usbManger = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            Bridge.getBridge().Init(usbManger, context, R.xml.ite_tuner_device_filter, 0);
        }

        CiplError err = session.openSource("device",
            String.valueOf(deviceIndex));

        if (err.failed()) {

            Log.e(tag, "Cannot openSource: " + err.errname());
        } else {
            session.waitFor("device");

            if (DeviceConfig.isServiceFilterEnabled()) {
                session.setValue("servicefilter", 1);
            }

        }

    }

    private void prepareContext(Context context) {
    }

    /**
     * Records the result and posts it to initHandler as message what=1, with arg1 set to 1 for
     * success or 0 for failure, delayed by 100 ms. The handler, not this callback, reacts to the
     * outcome.
     */
    @Override
    public void onInitEnd(boolean result, String sourceName) {
        super.onInitEnd(result, sourceName);
        Log.i(tag, "onInitEnd");

        initSuccess = result;
        Message m = new Message();
        m.arg1 = initSuccess ? 1 : 0;
        m.what = 1;
        initHandler.sendMessageDelayed(m, 100);

    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d(tag, "TunerInitialActivity------>onCreate!");
        // Window flags and FEATURE_NO_TITLE are applied before setContentView, which
        // requestWindowFeature requires.
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tuner_init);

        exitButton = (Button)findViewById(R.id.exit_button);
        exitButton.setOnClickListener(exitClickListener);
        deviceInitialText = (TextView) findViewById(R.id.device_initial);
        initProgress = (ProgressBar) findViewById(R.id.init_progress);
        initContainer = (LinearLayout) findViewById(R.id.tuner_init_container);
        prepareContext(this);
        // Registers this activity as the default session's stream listener; onPause and onResume
        // repeat the registration so the listener stays this activity.
        container.getSession(CiplContainer.mDefSessionStr).setStreamListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event is consumed; repeated events fall through to the base handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Log.d(tag, "TunerInitialActivity------>back key clicked!");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        container.getSession(CiplContainer.mDefSessionStr).setStreamListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        container.getSession(CiplContainer.mDefSessionStr).setStreamListener(this);

        // The null check starts the init thread once per activity instance, however many times the
        // activity resumes.
        if (initThread == null) {
            initThread = new Thread(new TunerInitRunnable(this));
            initThread.start();
        }
        
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
