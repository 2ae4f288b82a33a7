/*
 * Wraps the system WifiManager and ConnectivityManager for one context: it checks and enables
 * Wi-Fi, starts scans, returns raw scan results, and reads the connected network's SSID and IP
 * address. getConnectedSsid returns an empty string for every not-connected case, and needsRescan
 * builds on that.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

public class WifiHelper {

	private Context context = null;
	private WifiManager wifiManager = null;

	public static String intToIpString(int ip) {
		return String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff),
				(ip >> 16 & 0xff), (ip >> 24 & 0xff));
	}

	public WifiHelper(Context context) {

		this.context = context;
		wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
	}

	private boolean isWifiConnected() {
		/** Check network connectivity. */
		final String logTag = "CiWifiManager";
		Log.i(logTag,
				"==========================================================");
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Log.i(logTag, "conMan: " + conMan.toString());
		NetworkInfo info = conMan.getActiveNetworkInfo();
		if (info != null) {
			Log.i(logTag, "getActiveNetworkInfo: " + info.toString());
		}
		Log.i(logTag,
				"==========================================================");
		return conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.isConnected();
	}

	public boolean isWifiEnabled() {

		boolean isEnabled = wifiManager.isWifiEnabled();

		Log.i("CiWifiManager", "isWifiEnabled: " + isEnabled);

		return isEnabled;
	}

	public void enableWifi() {

		if (!isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
			Log.i("CiWifiManager", "mWifiMan.setWifiEnabled(true)");
		}
	}
	public void startWifiScan(){
		Log.i("CiWifiManager", "WifiManager --- startScan()");
		wifiManager.startScan();
	}
	
	/**
	 * Scanning goes on while Wi-Fi is on and not yet connected to a network.
	 */
	public boolean needsRescan() {
		// True only while Wi-Fi is on and getConnectedSsid returns the empty string.
		return isWifiEnabled() && getConnectedSsid().isEmpty();
	}

	public List getScanResults(){
		return wifiManager.getScanResults();
	}

	public String getConnectedSsid() {

		String ssid;
		WifiInfo conInfo = wifiManager.getConnectionInfo();
		Log.i("CiWifiManager", "conInfo: " + conInfo);
		
		// The connection info is read and logged before these checks. Not connected, no info,
		// Wi-Fi off and a network id of -1 each return "", and so does "<unknown ssid>" below.
		if (!isWifiConnected()) {
			return "";
		}
		if (conInfo == null) {
			return "";
		}
		if (!isWifiEnabled()) {
			return "";
		}

		if (conInfo.getNetworkId() == -1) {
			return "";
		}

		ssid = conInfo.getSSID();

		Log.i("CiWifiManager", "getConnectNetworkSSID: " + ssid);
		Log.i("CiWifiManager",
				"ip: " + intToIpString(conInfo.getIpAddress()));
		if (ssid.equalsIgnoreCase("<unknown ssid>")) {
			return "";
		}
		return ssid;
	}
	public String getIpAddress2(){
		
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		String strIP = intToIpString(ip);
		return strIP;
	}
}
