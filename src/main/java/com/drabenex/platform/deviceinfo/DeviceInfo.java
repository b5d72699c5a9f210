/*
 * Reports device, locale and network facts as plain strings. The constructor looks up the
 * connectivity and telephony services from the given activity's application context and keeps them
 * for later calls. Locale and build values are read again on every call.
 */
package com.drabenex.platform.deviceinfo;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceInfo {

    private ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;

    public DeviceInfo(Activity unityActivity) {
        final Context applicationContext = unityActivity.getApplicationContext();
        connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getLocale() {
        // Locale.toString joins language and country with an underscore, as in "en_US". The next
        // two methods return each of those parts alone.
        return Locale.getDefault().toString();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getRegionModifier() {
        return Locale.getDefault().getCountry();
    }

    public String getPlatform() {
        return "Android";
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        // Joins manufacturer and model with a single space, so manufacturer "Acme" and model "X1"
        // give "Acme X1".
        return String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
    }

    public String getConnectionType() {
        // isConnected returns false for a null or disconnected active network, giving "None". This
        // check runs before getActiveConnectionType, which dereferences the active network info
        // without a null check.
        return isConnected() ? getActiveConnectionType() : "None";
    }

    private boolean isConnected() {
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @NonNull
    private String getActiveConnectionType() {
        String connectionType;
        final int activeNetworkType = connectivityManager.getActiveNetworkInfo().getType();
        switch (activeNetworkType) {
            // WiMAX is reported as "WiFi". Any network type not listed here, such as Bluetooth,
            // falls through to "Unknown".
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
                connectionType = "WiFi";
                break;
            case ConnectivityManager.TYPE_MOBILE:
                connectionType = "Cellular";
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                connectionType = "Ethernet";
                break;
            default:
                connectionType = "Unknown";
                break;
        }
        return connectionType;
    }

    public String getCarrier() {
        return telephonyManager.getNetworkOperatorName();
    }

}
