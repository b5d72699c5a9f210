/*
 * Drives LocalNotificationManager through Robolectric's alarm and notification managers. Each test
 * schedules with fixed text, fires the alarm's pending intent by hand, idles the main looper and
 * inspects the notification that results. The manager is taken from getInstance when the test
 * object is built, and every test launches a fresh activity whose system services the shadows
 * wrap. The tests check that request codes count up from 0 and restart after cancelAll, and that
 * tapping a notification reopens the game activity with that notification's own payload.
 */
package com.drabenex.localnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drabenex.crackme.UnityPlayerProxyActivity;
import com.drabenex.nativeInput.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest {
    /**
     * A fixed epoch-millisecond value, so the alarm's trigger time can be compared exactly.
     */
    private static final long TIME = 1_900_000_000_000L;

    private Activity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;
    private final LocalNotificationManager manager = LocalNotificationManager.getInstance();

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void schedule(String imageName, String soundName, String payload) {
        // All calls share the same title, message, ticker and the number 3; only image, sound and
        // payload vary from test to test.
        manager.scheduleLocalNotification(TIME, "Title", "Message", "Ticker", imageName, soundName, payload, 3, activity.getPackageName());
    }

    /**
     * Sends the pending intent directly and then idles, so the work it posts has run before the
     * list is read.
     */
    private Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = notifications.getAllNotifications();
        // The newest notification is last in the list, which matters once several have fired.
        return shown.get(shown.size() - 1);
    }

    @Test
    public void aScheduledNotificationShowsAndItsTapCarriesThePayload() throws Exception {
        schedule("app_icon", null, "payload-1");

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(TIME, alarm.triggerAtTime);
        Notification notification = fire(alarm);

        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Message", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Message", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Ticker", notification.tickerText.toString());
        assertEquals(R.drawable.app_icon, notification.icon);
        assertNotNull(notification.getLargeIcon());
        assertEquals(3, notification.number);
        // A null sound name sets the default sound flag.
        assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);

        notification.contentIntent.send();
        Intent tap = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(UnityPlayerProxyActivity.class.getName(), tap.getComponent().getClassName());
        // Building an activity from the recorded start intent is what hands the payload to the
        // manager.
        Robolectric.buildActivity(UnityPlayerProxyActivity.class, tap).setup();
        assertEquals("payload-1", manager.getLaunchPayload());
    }

    @Test
    public void eachNotificationTapCarriesItsOwnPayload() throws Exception {
        schedule(null, null, "payload-1");
        schedule(null, null, "payload-2");
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Both fire before the older one is tapped, so the test would catch the second pending
        // intent overwriting the first one's extras.
        Notification older = fire(scheduled.get(0));
        fire(scheduled.get(1));

        older.contentIntent.send();
        Intent tap = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("payload-1", tap.getStringExtra("payload"));
    }

    @Test
    public void clearRemovesTheShownNotifications() throws Exception {
        schedule("app_icon", null, "payload-1");
        fire(alarms.peekNextScheduledAlarm());

        manager.clearLocalNotifications();

        assertEquals(0, notifications.size());
    }

    @Test
    public void cancelAllCancelsEveryAlarmAndRestartsTheRequestCodes() {
        schedule(null, null, null);
        schedule(null, null, null);
        schedule(null, null, null);
        assertEquals(3, alarms.getScheduledAlarms().size());

        manager.cancelAllLocalNotifications();
        assertEquals(0, alarms.getScheduledAlarms().size());

        schedule(null, null, null);
        PendingIntent next = alarms.peekNextScheduledAlarm().operation;
        // The counter starts again at 0 after cancelAll, so the next alarm gets request code 0.
        assertEquals(0, shadowOf(next).getRequestCode());
    }

    @Test
    public void areNotificationsEnabledFollowsTheSystem() {
        notifications.setNotificationsEnabled(true);
        assertTrue(manager.areNotificationsEnabled());
        notifications.setNotificationsEnabled(false);
        assertFalse(manager.areNotificationsEnabled());
    }

    @Test
    public void requestCodesCountUpSoAlarmsDoNotReplaceEachOther() {
        schedule(null, null, null);
        schedule(null, null, null);

        Set<Integer> requestCodes = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            requestCodes.add(shadowOf(alarm.operation).getRequestCode());
        }
        // Two alarms get codes 0 and 1; pending intents with equal request codes and intents would
        // match, and the second could replace the first.
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), requestCodes);
    }

    @Test
    public void namesThatAreNoResourceLeaveOutTheLargeIconAndUseTheDefaultSound() throws Exception {
        schedule("no_such_image", "no_such_sound", null);

        Notification notification = fire(alarms.peekNextScheduledAlarm());

        // Names that match no resource leave out the large icon and the sound URI, and fall back
        // to the default sound flag.
        assertNull(notification.getLargeIcon());
        assertNull(notification.sound);
        assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
    }

    @Test
    public void aLaunchWithoutAPayloadGivesNull() {
        // Only the plain launch from launch() has happened, with no tap intent to carry a payload.
        assertNull(manager.getLaunchPayload());
    }
}
