/*
 * The screen before a channel scan. Back, scan and region-dropdown buttons run handlers, and the
 * region popup is filled with the country list from prefs on every resume. On resume, the saved
 * channel entry's tuner type is compared with the tuner type reported by the container. Then
 * message 1 or message 2 is posted to uiHandler, and onInitEnd posts message 3 on a failed init
 * and message 2 in every case.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

//扫描频道界面
public class ScanPrepareActivity extends BaseActivity
{
    private Button backButton;
    private Button scanButton;

    private RelativeLayout spinnerButton;

    RegionPopup regionPopup;

    TextView chooseText;

    String regionName;

    ArrayList countryNames = new ArrayList();

    ArrayList countryList = new ArrayList();

    private final Handler uiHandler = new ScanPrepareHandler(this);

    private AdapterView.OnItemClickListener countrySelectListener = new CountryItemClickListener(
            this);

    private AdapterView.OnItemClickListener countryItemListener = new RegionItemClickListener(
            this);

    /**
     * The region dropdown popup; created once by loadCountries and refilled on each resume.
     */
    RegionPopup countryAdapter = null;

    /**
     * Message 3 (tuner init failed) is sent only when init did not succeed; message 2 is posted
     * either way.
     */
    @Override
    public void onInitEnd(boolean ok, String evtStr)
    {
        super.onInitEnd(ok, evtStr);

        if (!ok)
        {
            this.uiHandler.sendEmptyMessage(3);
        }

        this.uiHandler.sendEmptyMessageDelayed(2, 0L);
    }

    /**
     * Runs on every resume, so the popup always shows the current country list from prefs. The
     * item listener is attached each time.
     */
    private void loadCountries()
    {
        if (this.countryAdapter == null)
        {
            this.countryAdapter = new RegionPopup(this);
        }

        this.countryList = prefs.getCountryList();
        Log.i("ScanPrepareActivity",
                "mCountryList count: " + this.countryList.size());
        this.countryAdapter.setRegions(this.countryList);

        // 为“地区”下拉弹出框增加项目选择监听器
        this.countryAdapter.setOnItemClickListener(this.countrySelectListener);
    }

    private void initContext(Context context)
    {
    }

    // 初始化成员变量
    private void initViews()
    {
        this.backButton = ((Button) findViewById(R.id.back_btn));
        this.scanButton = ((Button) findViewById(R.id.scan_btn));
        this.spinnerButton = ((RelativeLayout) findViewById(R.id.spinner_btn));

        // The dropdown label starts with the name of the saved channel entry.
        this.chooseText = ((TextView) findViewById(R.id.choose_tv));
        ChannelEntry defEntry = prefs.getChannelEntry(this);
        this.chooseText.setText(PrefsManager.getString(this,
                defEntry.nameResId));

        // 设置后退按钮的监听器
        if (this.backButton != null)
        {
            this.backButton.setOnClickListener(this.backClickListener);
        }

        // 为“搜索”按钮设置监听器
        if (this.scanButton != null)
        {
            this.scanButton.setOnClickListener(this.scanClickListener);
        }

        // 设置下拉按钮的监听器
        if (this.spinnerButton != null)
        {
            this.spinnerButton.setOnClickListener(this.spinnerClickListener);
        }
    }

    // 按键事件：下拉弹出框显示时只关闭弹出框
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        // While the popup is showing, any key only closes it and returns false, so the key is
        // reported as not handled.
        if ((this.countryAdapter != null) && (this.countryAdapter.isShowing()))
        {
            this.countryAdapter.dismiss();
        }
        else
        {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Exits before any layout when memory is low; onResume checks the same condition and skips
        // its work.
        if (isMemoryLow())
        {
            Log.d("ScanPrepareActivity", "=========================onCreate!, memory is lost, exit this activity");
            finish();
            return;
        }

        // 全屏幕显示
        getWindow().setFlags(1024, 1024);
        requestWindowFeature(1);

        initContext(this);

        setContentView(R.layout.scan_prepare_ex);

        // 初始化成员变量
        initViews();
    }

    @Override
    protected void onUserLeaveHint(){
        Log.d("ScanPrepareActivity", "=========================onUserLeaveHint!");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (isMemoryLow())
        {
            return;
        }
        // The stream listener is set before the messages are posted, so init-end callbacks reach
        // this activity.
        container.getSession(CiplContainer.mDefSessionStr).setStreamListener(this);

        // Until the tuner is initialised and its channel list restored, message 1 is always posted.
        if (!PrefsManager.channelListInitialized)
        {
            this.uiHandler.sendEmptyMessageDelayed(1, 0L);
        }
        else
        {
            int tunerType = CiplContainer.getTunerType();
            ChannelEntry entry = prefs.getChannelEntry(this);

            // Expected pairs of tunerType and saved entry tunerType are 1 with 0, 2 with 1, 3 with 2
            // and 0 with 3. A mismatch or tunerType -1 posts message 1, and a match posts 2; for
            // example, type 2 with index 1 posts 2.
            if(((tunerType == 1) && (entry.tunerType != 0))
                    || ((tunerType == 2) && (entry.tunerType != 1))
                    || ((tunerType == 3) && (entry.tunerType != 2))
                    || ((tunerType == 0) && (entry.tunerType != 3))
                    || (tunerType == -1))
            {
                this.uiHandler.sendEmptyMessageDelayed(1, 0L);
            }
            else
            {
                this.uiHandler.sendEmptyMessageDelayed(2, 0L);
            }
        }

        // Countries are reloaded after the message is posted; the message runs later on the
        // handler, so the popup is filled by then.
        this.loadCountries();
    }

    public View.OnClickListener backClickListener = new FinishClickListener(this);
    public View.OnClickListener scanClickListener = new StartScanClickListener(this);
    public View.OnClickListener spinnerClickListener = new ShowPopupClickListener(this);
}
