/*
 * Handler that drives a channel scan for ChannelScanActivity through its session. A
 * tuner-interface message syncs the container's tuner type with the stored entry, reopens the
 * device source, sets the service filter and cache path, and then queues the prestart message.
 * Prestart builds and runs one "startscan" command, chosen from the manual parameters, the tuner
 * type, a file tuner, device scan parameters or the country and region. Progress and finish
 * messages pass the scan's state on to the activity. The handler reads and writes the activity's
 * package-visible fields directly.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.CiplError;

class ChannelScanHandler extends Handler {

    /**
     * Message codes; 4 and 5 are not handled here, so such messages fall to default and are
     * ignored.
     */
    private static final int PMSG_UI_SCAN_PRESTART = 1;
    private static final int PMSG_SCAN_PROGRESS = 2;
    private static final int PMSG_SCAN_FINISH = 3;
    private static final int PMSG_TUNER_INTERFACE = 6;
    private static final int PMSG_MANUAL_SCAN = 7;

    final ChannelScanActivity activity;

    ChannelScanHandler(ChannelScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        ChannelScanActivity mThis = activity;
        
        switch (msg.what) {
            case PMSG_UI_SCAN_PRESTART:
                // Dropping any other queued prestart messages means a burst of them starts only
                // one scan.
                removeMessages(PMSG_UI_SCAN_PRESTART);
                // With no session nothing changes, not even the scan state or the status listener.
                if (mThis.session == null) {
                    break;
                }
                mThis.prefs.setScanState(-1);
                // The activity is registered as the status listener before the scan command runs,
                // so it receives the scan's progress.
                mThis.container.getSession(CiplContainer.mDefSessionStr)
                        .setStatusListener(mThis);
                if (mThis.manualScan) {
                    // A manual scan uses the start frequency as both ends of the range and
                    // multiplies bandwidth by 1000; e.g. 474000 (kHz) and 8 (MHz) give "startscan
                    // 474000 474000 8000".
                    int startKhz = Integer
                            .valueOf(mThis.manualScanParams.first);
                    String startscan = "startscan " + startKhz + " " + startKhz + " "
                            + Integer.valueOf(mThis.manualScanParams.second)
                                    .intValue() * 1000;
                    Log.i("ChannelScanActivity", "[ManualScan] called: "
                            + startscan);
                    mThis.session.execute(startscan);
                } else {
                    int[] freqRange = mThis.prefs.getFrequencyRange();
                    int startKhz = 0, endKhz = 0, bandwidthKhz = 0;
                    if (freqRange.length == 3) {
                        startKhz = freqRange[0];
                        endKhz = freqRange[1];
                        bandwidthKhz = freqRange[2];
                        Log.d("ChannelScanActivity", "startKhz:" + startKhz
                                + ",endKhz:" + endKhz + ",bandwidthKhz:"
                                + bandwidthKhz);
                    }
                    ChannelEntry entry = mThis.prefs
                            .getChannelEntry(mThis);
                    // Tuner type 2 skips the country, region and device-parameter logic entirely
                    // and always runs the same fixed range command.
                    if (entry.tunerType == 2) {
                        mThis.session
                                .execute("startscan 14 69 6000000");
                    } else {
                        int countryId = entry.countryId;
                        // A region of -1 means none is stored: the first row's second item from
                        // the region list for the country is used, and it is written into the
                        // entry object. A null blob ends handling before the scan state or status
                        // text change.
                        if (entry.regionId == -1) {
                            mThis.session.show("country");
                            CSplitBlob blob = mThis.session.show("region",
                                    Integer.toString(countryId));
                            if (blob == null) {
                                Log.d("ChannelScanActivity", "Error get region info");
                                break;
                            }
                            entry.regionId = Integer.parseInt(blob.getItem(0, 1));
                        }
                        String strCountryId = Integer.toString(countryId);
                        String strRegionId = Integer.toString(entry.regionId);
                        // A device name ending in the file tuner suffix scans the test.ts file
                        // from PrefsManager's file path instead of any frequencies.
                        if (DeviceConfig.getDeviceName().endsWith("Soldalio File Tuner")) {
                            mThis.session.execute("startscan file "
                                    + PrefsManager.getFilePath("test.ts"));
                        } else {
                            // Device-specific scan parameters, when DeviceConfig has them, replace
                            // the region scan with an explicit start, end and bandwidth.
                            if (DeviceConfig.hasScanParams()) {
                                ScanParams sp = DeviceConfig.getScanParams();
                                if (sp != null) {
                                    startKhz = sp.startFrequency;
                                    endKhz = sp.endFrequency;
                                    bandwidthKhz = sp.bandwidth;
                                    mThis.session.execute("startscan " + startKhz
                                            + " " + endKhz + " " + bandwidthKhz);
                                }
                            } else {
                                Log.i("ChannelScanActivity", "startscan region"
                                        + " " + strCountryId + " " + strRegionId);
                                mThis.session.execute("startscan region" + " "
                                        + strCountryId + " " + strRegionId);
                            }
                        }
                    }
                }
                // Reached after every branch that did not break out early, including a manual
                // scan; the state goes from -1 at the start of prestart to 1 here, and progress
                // messages set it to 2.
                mThis.scanState = 1;
                PrefsManager.updateStatus(mThis, false, 0, 0);
                if (mThis.channelInfo != null) {
                	mThis.channelInfo.setText(PrefsManager.getString(mThis, R.string.str_start_to_scan));
                }
                break;

            case PMSG_SCAN_PROGRESS:
                Log.d("ChannelScanActivity", "PMSG_SCAN_PROGRESS");
                mThis.scanState = 2;
                // Bundle.getInt returns 0 for a missing key, so a message without data reports 0
                // percent at 0 Hz.
                int nCurPercent = msg.getData().getInt("curPercent");
                int nCurFrequencyHz = msg.getData().getInt("nCurFrequencyHz");
                mThis.updateProgress(nCurPercent, nCurFrequencyHz);
                break;

            case PMSG_SCAN_FINISH:
                Log.d("ChannelScanActivity", "PMSG_SCAN_FINISH");
                mThis.finishScan(0);
                break;
                
            case PMSG_TUNER_INTERFACE:
            	int target = CiplContainer.getTunerType();
                ChannelEntry  entry = mThis.prefs.getChannelEntry(mThis);
                // The container type is reset unless it already matches the entry's mapping 0→1,
                // 1→2, 2→3, 3→0, or whenever it is -1. For example, entry type 2 with container
                // type 1 sets 3, while entry type 3 with container type 0 leaves it alone. An
                // entry type outside 0..3 sets nothing.
                if ( (target == 1 && entry.tunerType != 0 )
                	|| (target == 2 && entry.tunerType != 1 )
                	|| (target == 3 && entry.tunerType != 2 )
                	|| (target == 0  && entry.tunerType != 3 )
                	|| target == -1){
        			if (entry.tunerType == 0)
        				CiplContainer.setTunerType(1);
        			if (entry.tunerType == 1)
        				CiplContainer.setTunerType(2);
        			
        			if(entry.tunerType == 2)
        				CiplContainer.setTunerType(3);
        			
        			if(entry.tunerType == 3)
        				CiplContainer.setTunerType(0);
        			
        		}
        		
                // The old source is closed before the device index is looked up, so the index
                // reflects the tuner type just set.
                mThis.session.closeSource();
                int deviceIndex = CiplContainer.getDeviceIndex(mThis,mThis.cipl);

                // With no matching device, or if openSource fails below, handling stops here and
                // no prestart message is queued, so the scan never starts.
                if (deviceIndex == -1){
                	Log.e("ChannelScanActivity", "deviceIndex == -1");
                	break;
                }
                
                CiplError err = mThis.session.openSource("device", String
						.valueOf(deviceIndex));

				if (err.failed()) {
					Log.e("ChannelScanActivity",
							"Cannot openSource: " + err.errname()
									+ ", source : device");
					break;
				}
				// Waits for the device source before the service filter and cache path are set on
				// the session.
				mThis.session.waitFor("device");
				
				if (DeviceConfig.isServiceFilterEnabled()) {
                    mThis.session.setValue("servicefilter", 1);
                }

				PrefsManager.getInstance(mThis).getCachePath();
				mThis.session.setCachePath(mThis.prefs.getCachePath());
				
				// Prestart is queued through the activity's uiHandler rather than run inline, so
				// it runs in a later message pass.
				mThis.uiHandler.sendEmptyMessageDelayed(PMSG_UI_SCAN_PRESTART, 0);
            	break;
                
            case PMSG_MANUAL_SCAN:
                Log.i("ChannelScanActivity", "PMSG_MANUAL_SCAN");
                mThis.doManualScan();
                break;
            default:
                break;
        }
    }
}
