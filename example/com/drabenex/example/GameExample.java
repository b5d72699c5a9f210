/*
 * Drives one scripted game session under Robolectric. It launches the game activity, then calls
 * the Android access, device-info, native-input, local-notification and secure-storage entry
 * points in turn, printing each result. Every later step works through the activity built first:
 * its content resolver, window and system services are what those steps read or drive. The main
 * looper is idled after each action that posts work. printEngineLog prints the Unity log lines and
 * then clears the log, so each block it prints holds only what was logged since the previous call.
 */
package com.drabenex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.drabenex.crackme.AndroidAccess;
import com.drabenex.crackme.UnityPlayerProxyActivity;
import com.drabenex.localnotifications.LocalNotificationManager;
import com.drabenex.nativeInput.R;
import com.drabenex.nativeInput.unity.UnityNativeInput;
import com.drabenex.platform.deviceinfo.DeviceInfo;
import com.q42.qlassified.QlassifiedUnityEntry;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

/**
 * Example, not a test: does the engine's part under Robolectric. Android launches the game's
 * activity, then the calls that the game's scripts make follow, in a game's order; each result and
 * each log line of the activity and the engine stand-in (tag Unity) is printed.
 * Run: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        System.out.println("== Android launches the game");
        // setup() runs create, start and resume, so everything the activity logs on launch is
        // printed before the next section.
        Activity activity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
        printEngineLog();

        System.out.println("== AndroidAccess");
        // A device has an Android ID; Robolectric's has none until one is set.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Built with no arguments after the launch; the Android ID it prints is the one just put
        // into the activity's secure settings.
        AndroidAccess access = new AndroidAccess();
        print("package", access.getPackageName());
        print("version", access.getVersion());
        print("Android ID", access.getAndroidId());

        System.out.println("== DeviceInfo");
        // Nothing here configures telephony or connectivity, so the carrier and connection show
        // Robolectric's defaults.
        DeviceInfo info = new DeviceInfo(activity);
        print("locale", info.getLocale());
        print("language", info.getLanguage());
        print("region", info.getRegionModifier());
        print("platform", info.getPlatform());
        print("OS version", info.getOSVersion());
        print("model", info.getDeviceModel());
        print("connection", info.getConnectionType());
        print("carrier", info.getCarrier());

        System.out.println("== UnityNativeInput");
        // The device's part: a soft keyboard 500 px high, which lays the window out again as it opens.
        Rect window = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(window);
        // The real display height is set to the visible frame's bottom plus 500, so the gap
        // between the two reads as a 500 px keyboard; for a bottom of 800 the real height becomes
        // 1300. It is set before the input is built.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(window.bottom + 500);
        UnityNativeInput input = new UnityNativeInput();
        // open puts the starting text in the field; the layout request and idle that follow let
        // the input notice the keyboard gap and report it to the engine.
        input.open("hello");
        activity.findViewById(android.R.id.content).requestLayout();
        idle();
        EditText field = activity.findViewById(R.id.textArea);
        // append causes another text change, and the send action reports the text and empties the
        // field; each step reaches the engine log.
        field.append(" world");
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        input.close();
        printEngineLog();

        System.out.println("== LocalNotificationManager");
        LocalNotificationManager notifications = LocalNotificationManager.getInstance();
        // The arguments are trigger time (a minute ahead), title, message, ticker, image name,
        // sound name, payload, a number and the package name.
        notifications.scheduleLocalNotification(System.currentTimeMillis() + 60_000, "Orbital", "Your fuel is full", "Fuel full",
                "app_icon", null, "fuel", 1, activity.getPackageName());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        print("alarms scheduled", alarms.getScheduledAlarms().size());
        // Sends the alarm's pending intent now instead of waiting the minute; idling lets the work
        // it posts run and show the notification.
        alarms.peekNextScheduledAlarm().operation.send();
        idle();
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is the one notification posted so far in this run.
        Notification shown = shadowOf(notificationManager).getAllNotifications().get(0);
        print("shown", shown.extras.getString(Notification.EXTRA_TITLE) + ": " + shown.extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent only records an activity start; building a second activity
        // from that recorded intent delivers it, after which getLaunchPayload returns fuel.
        shown.contentIntent.send();
        Intent tap = shadowOf(activity.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(UnityPlayerProxyActivity.class, tap).setup();
        // currentActivity now points at the activity opened by the tap, and the storage section
        // below is built on it.
        print("tap opens", UnityPlayer.currentActivity.getClass().getName());
        print("launch payload", notifications.getLaunchPayload());
        notifications.clearLocalNotifications();
        print("shown after clear", shadowOf(notificationManager).size());
        // Uses nulls for ticker, image, sound and payload and number 0; it is scheduled only so
        // that the count after cancelAllLocalNotifications has something to cover.
        notifications.scheduleLocalNotification(System.currentTimeMillis() + 60_000, "Orbital", "Come back", null, null, null, null, 0,
                activity.getPackageName());
        notifications.cancelAllLocalNotifications();
        print("alarms after cancel all", alarms.getScheduledAlarms().size());
        // Reflects the shadow notification manager's setting, which this run never changes.
        print("notifications enabled", notifications.areNotificationsEnabled());

        System.out.println("== QlassifiedUnityEntry");
        QlassifiedUnityEntry storage = new QlassifiedUnityEntry(UnityPlayer.currentActivity);
        // set reports whether the storage took the value; after delete, get prints an empty string
        // rather than null.
        print("set token", storage.set("token", "abc"));
        print("get token", storage.get("token"));
        storage.delete("token");
        print("get token after delete", storage.get("token"));
    }

    /**
     * String concatenation turns a null value into the text null, so a missing payload still
     * prints.
     */
    private static void print(String what, Object value) {
        System.out.println(what + ": " + value);
    }

    private static void idle() {
        // Runs every task now queued on the main looper, so posted callbacks and layout passes
        // finish before the next step reads their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printEngineLog() {
        idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("  [Unity] " + item.msg);
        }
        // Clears every tag, not just Unity, so the next call prints only new lines.
        ShadowLog.clear();
    }
}
