package io.dcloud.uniplugin;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

public class NetWorkUtils {

    /**
     * This device's IPv4 address on its Wi-Fi network, as dotted text ("0.0.0.0" when it has none).
     */
    public static String getLocalIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
    }
}
