package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics service's tracker: it keeps the fields set on it and logs each hit
 * with them; nothing is sent anywhere.
 */
public class Tracker {
    private final Map<String, String> fields = new HashMap<String, String>();

    public void setAppInstallerId(String id) {
        fields.put("appInstallerId", id);
    }

    public void setClientId(String id) {
        fields.put("clientId", id);
    }

    public void setScreenName(String name) {
        fields.put("screenName", name);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<String, String>(fields);
        all.putAll(hit);
        Log.i("Tracker", "hit (not sent): " + all);
    }
}
