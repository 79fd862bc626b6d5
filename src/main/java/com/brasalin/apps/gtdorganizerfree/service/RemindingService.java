package com.brasalin.apps.gtdorganizerfree.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brasalin.apps.gtdorganizerfree.db.TaskDB;
import com.brasalin.apps.gtdorganizerfree.domain.Task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * this class will process an intent with or without an alarmed task id in
 * extras: If the id is given, the Task with that id will be updated. In both
 * cases all alarms are rebuilt, and an Alarm is set for the first task whose
 * reminder time is still in the future
 */
public class RemindingService extends IntentService {
	private static final String TAG = "RemindingService";
	/**
	 * Must be set before setAlarms runs: by the second constructor for direct calls, or in
	 * onHandleIntent when Android creates the service.
	 */
	private Context context;

	/**
	 * No-argument constructor needed so Android can instantiate the service.
	 */
	public RemindingService() {
		super(TAG);
	}

	public RemindingService(Context context) {
		super(TAG);
		this.context = context;
	}

	public boolean setAlarms() {
		// cancel all set Alarms
		cancelAlarms(context);
		TaskDB taskDB = new TaskDB(context);
		boolean success = false;
		// list all tasks where alarm exists
		ArrayList<Task> tasksWithAlarm = taskDB.findAllWithAlarm();
		long currentTimeMillis = System.currentTimeMillis();
		// Only the first future task in findAllWithAlarm's order gets an alarm; the next one is
		// set when that alarm fires.
		for (Task task : tasksWithAlarm) {
			// set alarm - first Task in Alarm future
			long dateMillis = getTimeFromTaskInMillis(task);
			// >= lets a reminder due exactly now still be scheduled.
			if (dateMillis >= currentTimeMillis) {
				setAlarm(context, task);
				success = true;
				Log.i(TAG, "Alarm Set: " + task.getDescription());
				break;
			}
		}
		return success;
	}

	private long getTimeFromTaskInMillis(Task task) {
		Calendar cal = new GregorianCalendar();
		Task.RemindTime remindTime = task.getRemindTime();
		// set() leaves MILLISECOND as it was when the calendar was created, so the result carries
		// the current millisecond fraction.
		cal.set(remindTime.year, remindTime.month, remindTime.day,
				remindTime.hours, remindTime.minutes, 0);
		return cal.getTimeInMillis();
	}

	private void setAlarm(Context context, Task task) {
		// get millis from task
		long dateMillis = getTimeFromTaskInMillis(task);

		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, AlarmReceiverService.class);
		intent.putExtra("ID", task.getId());
		intent.putExtra("DESCRIPTION", task.getDescription());
		// Request code 0 and FLAG_CANCEL_CURRENT keep at most one pending alarm, with this task's
		// extras replacing any earlier ones.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		alarmMgr.set(AlarmManager.RTC_WAKEUP, dateMillis, pendingIntent);
	}

	private void cancelAlarms(Context context) {
		Intent intent = new Intent(context, AlarmReceiverService.class);
		// cancel matches on the intent's component, request code and one-shot flag, not extras, so
		// flags 0 finds setAlarm's PendingIntent and removes whichever task's alarm is pending.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pendingIntent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG, "Intent request received");
		// onHandleIntent runs on the IntentService worker thread; the context field is filled here
		// for setAlarms.
		context = getApplicationContext();
		// here we have the intent with the id of the Task for which the alarm
		// just fired
		long taskID = intent.getLongExtra("AlarmedTaskID", -1);
		// -1 means no alarm just fired, as sent at device start.
		if (taskID != -1) {
			removeRemindFromTask(taskID);
		}
		// updated finished Task, delete Alarm time from it
		// time to rebuild all alarms
		setAlarms();
	}

	/**
	 * Called before setAlarms so the rebuild reads the task with its reminder cleared.
	 */
	private void removeRemindFromTask(long taskID) {
		TaskDB taskDB = new TaskDB(getApplicationContext());
		// get Task by id
		Task task = taskDB.find(Long.valueOf(taskID));
		// remove reminder time
		task.setRemindTime(null);
		// Puts the fired task on the important to-do list, which TaskListAdapter highlights.
		task.setOnImportantToDoList(true);
		taskDB.saveTask(task);
	}
}
