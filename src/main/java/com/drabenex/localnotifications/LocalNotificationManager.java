/*
 * Schedules, shows and clears local notifications for a Unity activity. scheduleLocalNotification
 * packs each notification field into extras on a broadcast intent for LocalNotificationReceiver.
 * It registers that intent with AlarmManager under a request code taken from a counter kept in
 * shared preferences. When the alarm fires, the receiver passes the extras back to
 * createLocalNotification, which builds and posts the notification and sets the launcher badge.
 * cancelAllLocalNotifications depends on that counter: it cancels every request code from 0 up to
 * the stored value, then resets the counter to 0.
 */
package com.drabenex.localnotifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

public class LocalNotificationManager
{
	public static String TAG = "Unity";
	
	/**
	 * Created on the first getInstance call and reused after that; LocalNotificationReceiver
	 * reaches createLocalNotification through it.
	 */
	protected static LocalNotificationManager instance;
	public static LocalNotificationManager getInstance()
	{
		if(instance == null)
			instance = new LocalNotificationManager();

		return instance;
	}
	
	/**
	 * Supplies the request code of each tap intent and the id of each posted notification, so one
	 * post does not replace another unless two random values collide.
	 */
	protected Random random = new Random();
	
	/**
	 * Returns the next unused alarm request code, or 0 when nothing has been stored yet; the same
	 * value bounds the range that cancelAllLocalNotifications walks.
	 */
	private int getRequestCode(Context context)
	{
		return getPreferences(context).getInt("notification.requestCode", 0);
	}

	private void setRequestCode(Context context, int value)
	{
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putInt("notification.requestCode", value);
		// commit stores the value synchronously before returning, so the next getRequestCode sees
		// it.
		editor.commit();
	}

	public void scheduleLocalNotification(long triggerTimeMillis, String title, String message, String ticker, String imageName, String soundName, String payload, int badgeNumber, String packageName)
	{
		try
		{
			// Put the parameters as intent extras and use AlarmManager to trigger the receiver.
			
			// Create intent for receiver. Put parameters into intent extras.
			Context context = UnityPlayer.currentActivity.getBaseContext();
			
			// The extras keys below must match those read in LocalNotificationReceiver.onReceive.
			Intent intent = new Intent(context, LocalNotificationReceiver.class);
			
			intent.putExtra("time", triggerTimeMillis);
			intent.putExtra("title", title);
			intent.putExtra("message", message);
			intent.putExtra("ticker", ticker);
			intent.putExtra("imageName", imageName);
			intent.putExtra("soundName", soundName);
			intent.putExtra("payload", payload);
			intent.putExtra("badge", badgeNumber);
			intent.putExtra("bundle", packageName);
			
			// Create pending intent.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, getRequestCode(context), intent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			// Do the alarm. If time is in the past, alarm will trigger as soon as possible.
			AlarmManager alarmManager = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
			// The PendingIntent above uses the current counter as its request code, so each alarm
			// gets a distinct PendingIntent, and FLAG_CANCEL_CURRENT replaces an earlier one with
			// the same code. For example, with the counter at 3 this alarm is registered under
			// code 3 and the counter becomes 4. RTC_WAKEUP reads the time as wall-clock
			// milliseconds and wakes the device.
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTimeMillis, pendingIntent);
			
			// Remember to keep updated request code.
			setRequestCode(context, getRequestCode(context)+1);
		}
		catch(Exception exception)
		{
			// If anything throws before the increment, for example a null current activity, the
			// counter is left unchanged and the error is only logged.
			Log.e(TAG, "Error scheduling local notification", exception);
		}
	}
	
	public void clearLocalNotifications()
	{
		try
		{
			// Clear notifications.
			NotificationManager notificationManager = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			// cancelAll removes only notifications already posted by this app; scheduled alarms
			// stay in place.
			notificationManager.cancelAll();
		}
		catch(Exception exception)
		{
			Log.e(TAG, "Error clearing local notifications", exception);
		}
		
		// A separate try lets the badge reset run even when clearing notifications failed.
		try
		{
			// Clear badge count.
			ShortcutBadger.removeCount(UnityPlayer.currentActivity.getBaseContext());
		}
		catch(Exception exception)
		{
			Log.e(TAG, "Error removing badge count", exception);
		}
	}
	
	public void cancelAllLocalNotifications()
	{
		try
		{
			// Get context.
			Context context = UnityPlayer.currentActivity.getBaseContext();
			
			// Create intent.
			Intent intent = new Intent(context, LocalNotificationReceiver.class);
			
			// Get alarm manager.
			AlarmManager alarmManager = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
			
			// Cancel alarms. Remember to have requestCode available when canceling (get value instead of keeping it).
			int requestCode = getRequestCode(context);
			
			// Alarms are matched by an intent with the same component and request code, and extras
			// are ignored in that comparison, so a bare intent finds each scheduled alarm. With
			// the counter at 3, codes 0, 1 and 2 are cancelled.
			for(int i=0; i<requestCode; ++i)
			{
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			
				alarmManager.cancel(pendingIntent);
			}
			
			// Reset value.
			setRequestCode(context, 0);
		}
		catch(Exception exception)
		{
			Log.e(TAG, "Error canceling all local notifications", exception);
		}
		
		try
		{
			// Clear badge count.
			ShortcutBadger.removeCount(UnityPlayer.currentActivity.getBaseContext());
		}
		catch(Exception exception)
		{
			Log.e(TAG, "Error removing badge count", exception);
		}
	}
	
	/**
	 * Builds a notification whose tap opens the package's launch activity carrying the payload,
	 * picks icons and sound from app resources by name, and posts it under a random id.
	 */
	public void createLocalNotification(Context context, long timeInMillis, String title, String message, String ticker, String imageName, String soundName, String payload, int badgeNumber, String packageName)
	{
		try
		{
			// Create intent
        	Intent contentTapIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			
			// The payload is read back by getLaunchPayload when a tap starts the activity.
			if(payload != null)
				contentTapIntent.putExtra("payload", payload);
			
			// Create pending intent. A request code of its own keeps each tap's payload.
	        PendingIntent pendingIntent =  PendingIntent.getActivity(context, random.nextInt(), contentTapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        	
	        // Get icon id.
			int smallIcon = getIcon(context, "ic_stat_notify", "ic_launcher", "app_icon");
	        // The small icon above takes the first of its three names that exists as a drawable,
	        // for example ic_launcher when ic_stat_notify is absent. The large icon is 0 when
	        // imageName is null or names no drawable, and is then skipped.
	        int largeIcon = getIcon(context, imageName);
	        
	        // Get sound.
	        Uri sound = getSound(context, soundName);
	        
			// Create builder and modify notification.
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
			
			notificationBuilder.setContentIntent(pendingIntent);
			// The same badgeNumber is applied to the launcher badge further down.
			notificationBuilder.setNumber(badgeNumber);
			notificationBuilder.setWhen(timeInMillis);
			// The notification is removed once the user taps it.
			notificationBuilder.setAutoCancel(true);
			
			if(title != null)
				notificationBuilder.setContentTitle(title);
			
			if(message != null)
			{
				notificationBuilder.setContentText(message);
				// BigTextStyle lets a long message expand past one line.
				notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
			}
			
			if(ticker != null)
				notificationBuilder.setTicker(ticker);
			
			if(smallIcon != 0)
				notificationBuilder.setSmallIcon(smallIcon);
			
			if(largeIcon != 0)
				notificationBuilder.setLargeIcon(getBitmap(context, largeIcon));
			
			// When no raw sound matches soundName, the system default sound plays instead.
			if(sound != null)
				notificationBuilder.setSound(sound);
			else
				notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
			
			// Create notification.
			Notification notification = notificationBuilder.build();
			
			// Notify.
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// A random id adds this notification next to earlier ones instead of replacing one.
			notificationManager.notify(random.nextInt(), notification);
		}			
		catch(Exception exception)
		{
			Log.e(TAG, "Error creating local notification", exception);
		}
		
		// This runs even if posting failed, so the badge still shows badgeNumber.
		try
		{
			// Update badge count.
			ShortcutBadger.applyCount(context, badgeNumber);
		}
		catch(Exception exception)
		{
			Log.e(TAG, "Error updated badge count", exception);
		}
	}
	
	public boolean areNotificationsEnabled()
	{
		Context context = UnityPlayer.currentActivity.getBaseContext();
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}
	
	/**
	 * getIntent is the intent that started the activity; the payload is null when the launch did
	 * not come from a notification tap.
	 */
	public String getLaunchPayload()
	{
		// Get payload from intent.
		Intent intent = UnityPlayer.currentActivity.getIntent();
		
		if(intent != null)
			return intent.getStringExtra("payload");
		else
			return null;
	}
	
	/**
	 * Tries the names in order and returns the first non-null one that exists as a drawable in the
	 * app package, or 0 if none does; getIdentifier returns 0 for unknown names.
	 */
	private int getIcon(Context context, String...names)
	{
		Resources resources = context.getResources();
        String packageName = context.getPackageName();
        
        for(String name : names)
        {
        	if(name != null)
        	{
        		int id = resources.getIdentifier(name, "drawable", packageName);
        		
        		if(id != 0)
        			return id;
        	}
        }
        
        return 0;
	}
	
	/**
	 * decodeResource returns null when the resource cannot be decoded as a bitmap.
	 */
	private Bitmap getBitmap(Context context, int id)
	{
		Resources resources = context.getResources();
		return BitmapFactory.decodeResource(resources, id);
	}
	
	private Uri getSound(Context context, String soundName)
	{
		if(soundName != null)
		{
			Resources resources = context.getResources();
			String packageName = context.getPackageName();
			
			int id = resources.getIdentifier(soundName, "raw", packageName);
			
			if(id != 0)
			{
				String uri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/" + id;
				
				try
				{
					return Uri.parse(uri);
				}
				catch(Exception exception)
				{
					// Suppress.
				}
			}
		}
		
		return null;
	}
	
	/**
	 * A private preferences file named after the package; it holds the request code counter.
	 */
	public static SharedPreferences getPreferences(Context context)
	{   
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
}
