/*
 * Tests Network against the platform services. isWifi depends on the type of the active
 * connection. setWifi is checked through WifiManager's enabled state, and the Bluetooth setter is
 * read back through isBluetooth. Each case sets a state and then asks Network.
 */
package com.prisatro.batterylife;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.prisatro.batterylife.Parts.Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final Network network = new Network(App.application());

    /**
     * Builds a connected, available network of the given type, to be set as the active connection.
     */
    private static NetworkInfo connected(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void wifiStateAndSwitch() {
        ConnectivityManager connectivity =
                (ConnectivityManager) App.application().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(connected(ConnectivityManager.TYPE_WIFI));
        assertTrue(network.isWifi());
        shadowOf(connectivity).setActiveNetworkInfo(connected(ConnectivityManager.TYPE_MOBILE));
        assertFalse(network.isWifi());
        // With no active network, isWifi must return false rather than fail.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(network.isWifi());

        WifiManager wifi = (WifiManager) App.application().getSystemService(Context.WIFI_SERVICE);
        network.setWifi(false);
        assertFalse(wifi.isWifiEnabled());
        network.setWifi(true);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void bluetoothSwitch() {
        // Only the round trip through Network's own setter and getter is checked.
        network.setBluetooth(true);
        assertTrue(network.isBluetooth());
        network.setBluetooth(false);
        assertFalse(network.isBluetooth());
    }
}
