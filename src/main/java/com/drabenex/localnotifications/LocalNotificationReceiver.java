/*
 * Runs when an alarm scheduled by LocalNotificationManager fires. Reads back the extras stored at
 * scheduling time and passes them to createLocalNotification.
 */
package com.drabenex.localnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Extract parameters.
		long timeInMillis = intent.getLongExtra("time", System.currentTimeMillis());
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		String ticker = intent.getStringExtra("ticker");
		String imageName = intent.getStringExtra("imageName");
		String soundName = intent.getStringExtra("soundName");
		String payload = intent.getStringExtra("payload");
		int badgeNumber = intent.getIntExtra("badge", 0);
		String packageName = intent.getStringExtra("bundle");
		
		// Create notification.
		LocalNotificationManager.getInstance().createLocalNotification(context, timeInMillis, title, message, ticker, imageName, soundName, payload, badgeNumber, packageName);
	}
}
