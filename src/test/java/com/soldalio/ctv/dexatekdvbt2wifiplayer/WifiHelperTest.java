/*
 * Checks WifiHelper.getConnectedSsid against Robolectric shadows. setUp enables Wi-Fi and gives
 * the WifiManager a connection with a fixed SSID and network id. Each check then sets the Wi-Fi
 * network's state in ConnectivityManager, or disables Wi-Fi, before a new WifiHelper reads it.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiHelperTest {

    private Context context;
    private WifiManager wifiManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("iDTV_WiFi_0001");
        shadowOf(info).setNetworkId(1);
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    private void setWifiConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are state, network type, subtype 0, available, and connected. The state
        // and the connected flag are both taken from the same boolean so they always agree.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    @Test
    public void connectedSsidIsGivenOnlyWhileTheWifiNetworkIsConnectedAndEnabled() {
        setWifiConnected(true);
        // The expected value keeps the quote marks around the SSID.
        assertEquals("\"iDTV_WiFi_0001\"", new WifiHelper(context).getConnectedSsid());

        setWifiConnected(false);
        // A disconnected network gives an empty string, not null.
        assertEquals("", new WifiHelper(context).getConnectedSsid());

        setWifiConnected(true);
        // The network is still reported as connected, but Wi-Fi is disabled, so the SSID is still
        // empty.
        wifiManager.setWifiEnabled(false);
        assertEquals("", new WifiHelper(context).getConnectedSsid());
    }
}
