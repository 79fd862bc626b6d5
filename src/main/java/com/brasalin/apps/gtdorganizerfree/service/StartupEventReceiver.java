package com.brasalin.apps.gtdorganizerfree.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * instantiated by the Android system when the device starts; sets the first
 * alarm by passing an intent to RemindingService
 * 
 * 
 */
public class StartupEventReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// create intent to send to RemindingService
		Intent msgIntent = new Intent(context, RemindingService.class);
		// -1 tells RemindingService that no task fired, so it only rebuilds the alarms lost at
		// reboot.
		msgIntent.putExtra("AlarmedTaskID", -1);
		context.startService(msgIntent);
	}
}
