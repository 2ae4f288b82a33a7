/*
 * Loads the channel service list from a CIPL session on a background thread and hands it to a
 * listener on the UI thread. doInBackground calls runInBackground, which opens the shared
 * container for "sessionA" and then calls loadServices; onPostExecute calls deliverResult, which
 * passes the list to the listener. Each service row with a non-empty parameter column becomes a
 * ChannelInfo, and the present program's id and start and end times are added to it.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.Cipl;
import com.soldalio.cipl.CiplSession;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class EpgRequest extends AsyncTask<Void, Void, Void> {

    private Cipl cipl = null;
    private PrefsManager prefs = null;
    private CiplSession session = null;

    private ServiceListListener listener;

    private Context context;
    private CiplContainer container;
    private final String sessionName = "sessionA";

    private GregorianCalendar timestamp = null;
    /**
     * Created anew on each load; the listener receives this same list object.
     */
    ArrayList services = null;

    /**
     * Set only when the session reports "nservice", so a missing value keeps the count from the
     * previous load (zero on the first).
     */
    private int serviceCount;


    public EpgRequest(Context context) {
        this.context = context;
    }

    private void openCiplSession() {
        container = CiplContainer.getCiplContainerInstance(context, sessionName);
        cipl = container.getCiplMgr();
        session = container.getCiplSession();
    }

    protected Void runInBackground(Void... params) {
        openCiplSession();
        loadServices();

        return null;
    }

    public void loadServices() {
        // Clearing empties the list a listener got from an earlier load, because that listener
        // holds the same object.
        if (services != null) {
            services.clear();
        }
        services = new ArrayList();

        try {
            if (null != session) {
                if (null != session.getValue("nservice")) {
                    serviceCount = session.getValue("nservice");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Service indexes run from 0 to serviceCount - 1 and are used in both the "service i" and
        // "programpresent i" commands.
        for (int i = 0; i < serviceCount; i++) {
            CSplitBlob blob = session.show("service " + i);

            if (blob != null) {
                String sidStr = blob.getItem(0, 1);
                // Columns: 1 name, 2 provider, 3 LCN, 4 the slash-separated parameters, whose
                // element 2 is the frequency ("x/y/474000KHz" gives "474000KHz"), 5 service type,
                // 6 CA status.
                String chLstConstStr = blob.getItem(0, 4);//CHANNELLIST
                // Rows with a null or empty parameter column are logged and skipped, so the list
                // can be shorter than serviceCount.
                if (chLstConstStr != null && !chLstConstStr.isEmpty()) {
                    String[] channelArray = chLstConstStr.split("/");
                    ChannelInfo serviceInfo = new ChannelInfo();
                    // channelId keeps the session index, not the list position, so it still
                    // matches after rows have been skipped.
                    serviceInfo.channelId = i;
                    serviceInfo.name = sidStr;
                    serviceInfo.constInfo = chLstConstStr;
                    serviceInfo.frequency = channelArray[2];
                    serviceInfo.provider = blob.getItem(0, 2);
                    serviceInfo.lcn = blob.getItem(0, 3);
                    serviceInfo.serviceType = blob.getItem(0, 5);
                    serviceInfo.caStatus = blob.getItem(0, 6);
                    try {
                        if (null != blob.getItem(0, 7)) {
                            serviceInfo.signalLevel = blob.getItem(0, 7);//SIGNAL
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    services.add(serviceInfo);
                    blob = session.show("programpresent " + i);
                    if (blob != null) {
                        int row = 0;
                        // Only the first row of the present-program blob is read; an empty blob
                        // leaves the program fields unset.
                        if (row < blob.getNumberRows()) {
                            String program_id = blob.getItem(row, 0);
                            String starttime = blob.getItem(row, 2);
                            String endtime = blob.getItem(row, 3);
                            serviceInfo.programId = program_id;
                            // substring(11, 19) keeps the eight characters at positions 11 to 18,
                            // so both time strings must be at least 19 characters long.
                            serviceInfo.endTime = endtime.substring(11, 19);
                            serviceInfo.startTime = starttime.substring(11, 19);
                        }
                    }

                } else {
                    Log.i("UpdataCurrentEnvInfo", "chLstConstStr is NULL, " + blob.getRow(0));
                }
            }
        }
    }

    public void setServiceListListener(ServiceListListener listener) {
        this.listener = listener;
    }

    /**
     * The listener must be set with setServiceListListener before the task finishes, or this call
     * fails on a null listener.
     */
    protected void deliverResult(Void data) {
        super.onPostExecute(data);
        listener.onServicesLoaded(services);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Void data) {
        deliverResult(data);
    }
}
