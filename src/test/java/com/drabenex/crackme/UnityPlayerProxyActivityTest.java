/*
 * Checks that the launched activity forwards its callbacks to classes named in the application's
 * meta-data, each entry having a class name as key and a marker string as value. The third test
 * shows three cases: a class registered with the value unityplayeractivityproxy receives every
 * callback in order, a class that does not exist is skipped without failing the launch, and a
 * class with another value gets no calls even though its methods match. AndroidAccess is also
 * checked against the running package and secure settings.
 */
package com.drabenex.crackme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerProxyActivityTest {

    @Test
    public void launchReachesTheRegisteredAndroidAccess() {
        // The default meta-data registers AndroidAccess, so its onCreate and onResume appear as
        // Unity log lines.
        Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup();

        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        assertTrue(messages.toString(), messages.contains("AndroidAccess::onCreate()"));
        assertTrue(messages.toString(), messages.contains("AndroidAccess::onResume()"));
    }

    @Test
    public void androidAccessReportsTheRunningApp() {
        UnityPlayerProxyActivity activity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        AndroidAccess access = new AndroidAccess();

        assertEquals("com.drabenex.orbital1", access.getPackageName());
        assertEquals("1.0", access.getVersion());
        assertEquals("a1b2c3", access.getAndroidId());

        // With the package gone, the version lookup can no longer succeed, and getVersion is
        // expected to answer an empty string instead of throwing.
        shadowOf(activity.getPackageManager()).removePackage(activity.getPackageName());
        assertEquals("", access.getVersion());
    }

    @Test
    public void everyCallbackReachesTheRegisteredProxyAndBadEntriesAreSkipped() {
        // The entries go into the package manager's own package info before any activity is built,
        // so the launch below reads them.
        Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.drabenex.orbital1").applicationInfo.metaData;
        // This class does not exist, yet has the marker value; the launch must skip it rather than
        // fail.
        metaData.putString("com.drabenex.crackme.NoSuchProxy", "UnityPlayerActivityProxy");
        metaData.putString(RecordingProxy.class.getName(), "unityplayeractivityproxy");
        metaData.putString(AndroidAccessTwin.class.getName(), "SomethingElse");
        RecordingProxy.calls.clear();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), UnityPlayerProxyActivity.class).putExtra("from", "launcher");

        // currentActivity is expected to be set to the activity from this launch.
        ActivityController<UnityPlayerProxyActivity> controller = Robolectric.buildActivity(UnityPlayerProxyActivity.class, launch).setup();
        UnityPlayerProxyActivity activity = controller.get();
        assertEquals(activity, UnityPlayer.currentActivity);
        // The launch intent reaches the proxy through onNewIntent during creation, which is why
        // newIntent follows create in the expected list.
        assertEquals("launcher", RecordingProxy.lastIntent.getStringExtra("from"));

        controller.pause().stop().restart().resume();
        controller.newIntent(new Intent().putExtra("from", "tap"));
        assertEquals("tap", RecordingProxy.lastIntent.getStringExtra("from"));
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // Called directly rather than through a recreate, so restore comes right after save in the
        // list.
        activity.onRestoreInstanceState(state);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        activity.onActivityResult(7, 0, null);
        activity.onRequestPermissionsResult(8, new String[0], new int[0]);
        activity.onBackPressed();
        controller.pause().stop().destroy();

        // start appears a second time after restart because the lifecycle runs restart, then
        // start, then resume.
        assertEquals(Arrays.asList("create", "newIntent", "start", "resume", "pause", "stop", "restart", "start", "resume",
                "newIntent", "save", "restore", "configuration", "activityResult 7", "permissionsResult 8", "back",
                "pause", "stop", "destroy"), RecordingProxy.calls);
        // Zero shows that matching methods alone do not register a class; the meta-data value
        // decides.
        assertEquals(0, AndroidAccessTwin.calls);
    }

    /** Has the proxy's methods, but is registered with another value. */
    public static class AndroidAccessTwin {
        static int calls;

        public static void onCreate(Bundle savedInstanceState) { calls++; }
        public static void onResume() { calls++; }
    }
}
