package com.prisatro.batterylife.Parts;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi and Bluetooth helpers. Each call reads the state again from the system service.
 */
public class Network {
    private Context context;
    private ConnectivityManager connectivityManager;
    private NetworkInfo activeNetwork;
    public Network(Context context) {
        this.context = context;

    }
    public boolean isWifi() {
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetwork = connectivityManager.getActiveNetworkInfo();
        // With no active network, isWifi returns false.
        if (activeNetwork != null) {
            return activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }
    public boolean isBluetooth()
    {
        BluetoothAdapter ba=BluetoothAdapter.getDefaultAdapter();
            return ba!=null && ba.isEnabled();
    }
    public void setBluetooth(boolean enabled)
    {
        BluetoothAdapter ba=BluetoothAdapter.getDefaultAdapter();
        // enable and disable only request the change, so the adapter state switches later, not on
        // return. A device without Bluetooth has no adapter, so there is nothing to switch.
        if(ba==null)
            return;
        if(enabled)
            ba.enable();
        else ba.disable();
    }
    public void setWifi(boolean enabled)
    {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Toggling Wi-Fi requires the CHANGE_WIFI_STATE permission.
        wifiManager.setWifiEnabled(enabled);
    }
}
