/*
 * Checks DeviceInfo's getters against values set through Robolectric: the default locale, the
 * build manufacturer and model, the telephony operator name and the active network. The locale is
 * set after the activity is built and before DeviceInfo is created. getConnectionType is read
 * again after each network change on the same instance, so it must query the connectivity service
 * on each call.
 */
package com.drabenex.platform.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.drabenex.crackme.UnityPlayerProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void reportsTheDevice() {
        UnityPlayerProxyActivity activity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
        // fr_CA splits into language fr and region CA below.
        Locale.setDefault(new Locale("fr", "CA"));
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Phone 9");
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier One");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));

        DeviceInfo info = new DeviceInfo(activity);

        assertEquals("fr_CA", info.getLocale());
        assertEquals("fr", info.getLanguage());
        assertEquals("CA", info.getRegionModifier());
        assertEquals("Android", info.getPlatform());
        assertEquals(Build.VERSION.RELEASE, info.getOSVersion());
        // The manufacturer and model are joined by one space.
        assertEquals("Acme Phone 9", info.getDeviceModel());
        assertEquals("Carrier One", info.getCarrier());
        assertEquals("WiFi", info.getConnectionType());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("None", info.getConnectionType());
    }

    @Test
    public void namesEachKindOfConnection() {
        UnityPlayerProxyActivity activity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        DeviceInfo info = new DeviceInfo(activity);
        // WiMAX is named WiFi as well, and Bluetooth, matching none of the other names, falls to
        // Unknown.
        int[] types = {ConnectivityManager.TYPE_WIMAX, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_BLUETOOTH};
        String[] names = {"WiFi", "Cellular", "Ethernet", "Unknown"};

        for (int i = 0; i < types.length; i++) {
            shadowOf(connectivity).setActiveNetworkInfo(network(types[i], true));
            assertEquals(names[i], info.getConnectionType());
        }
        // A Wi-Fi network that is not connected counts as None, so the connected state matters,
        // not just the type.
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, false));
        assertEquals("None", info.getConnectionType());
    }

    private static NetworkInfo network(int type, boolean connected) {
        // Builds a NetworkInfo whose detailed and coarse states agree, both connected or both
        // disconnected; 0 is the subtype and true marks it available.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }
}
