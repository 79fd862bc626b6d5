/*
 * Handles a fired reminder alarm. It reads the task ID and description from the broadcast and
 * builds a vibrating notification that opens the main activity when tapped. It then asks
 * RemindingService to schedule the next reminder and posts the notification. The fired ID is
 * passed on so RemindingService can clear that task's reminder before it picks the next one.
 */
package com.brasalin.apps.gtdorganizerfree.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brasalin.apps.gtdorganizerfree.GTDOrganizerActivity_;
import com.brasalin.apps.gtdorganizerfree.R;

/**
 * this class will be instantiated by Android every time an alarm is fired
 * 
 * 
 */
public class AlarmReceiverService extends BroadcastReceiver {
	private static final String TAG = "AlarmReceiverService";
	/**
	 * Because the notification ID is fixed, each new reminder replaces the one left by the
	 * previous alarm instead of stacking.
	 */
	private static final int GTD_ALARM_ID = 153846354;

	// Intent data should have ID as long and DESCRIPTION as String
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// A missing ID becomes -1. RemindingService treats -1 as no task to update and only
		// reschedules.
		long id = intent.getLongExtra("ID", -1);
		String description = intent.getStringExtra("DESCRIPTION");
		Log.i(TAG, "Alarm Received: " + description);
		
		
		Notification notification = createNotification(context, description);
		
		setNewAlarm(context, id);
		notificationManager.notify(GTD_ALARM_ID, notification);
	}

	private void setNewAlarm(Context context, long taskIDjustFired) {
		// send message to RemindingService to set next Alarm -
		Intent msgIntent = new Intent(context, RemindingService.class);
		msgIntent.putExtra("AlarmedTaskID", taskIDjustFired);
		context.startService(msgIntent);
	}

	private Notification createNotification(Context context, String description) {
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		// The description is used both as the ticker text and as the notification's content text.
		Notification notification = new Notification(icon, description, when);
		// vibrate
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		// Open GTDOrganizerActivity
		CharSequence contentTitle = context.getResources().getString(
				R.string.app_name);
		Intent notificationIntent = new Intent(context,
				GTDOrganizerActivity_.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, description,
				contentIntent);
		return notification;
	}
}
