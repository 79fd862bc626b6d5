/*
 * Robolectric tests of reminders: each test starts the app, adds the tasks "Dentist" and "Taxes",
 * and sets reminders through App.remind. The tests then check the alarm manager's shadow for the
 * next scheduled alarm. One test sends that alarm's PendingIntent to check the notification and
 * the task's new state. Another replays a boot broadcast after the alarm was cancelled. The
 * helpers find and nextAlarm read the database and the alarm queue after the app has worked on
 * them.
 */
package com.brasalin.apps.gtdorganizerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brasalin.apps.gtdorganizerfree.db.TaskDB;
import com.brasalin.apps.gtdorganizerfree.domain.ContextItem;
import com.brasalin.apps.gtdorganizerfree.domain.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

/** Reminders once they are set: the alarm firing, the device booting, which one is scheduled. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	private GTDOrganizerActivity_ main;

	@Before
	public void start() throws Exception {
		main = App.start();
		// Services recorded as started during launch are cleared, so the service that
		// runStartedService later runs comes from the reminder steps.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		App.add(main, R.id.newTask, "Dentist");
		App.add(main, R.id.newTask, "Taxes");
	}

	/**
	 * The lookup uses the context selected in the contexts spinner, so it finds only tasks added
	 * under that selection.
	 */
	private Task find(String description) {
		return new TaskDB(main).find(description,
				((ContextItem) App.contexts(main).getSelectedItem()).getId());
	}

	private long nextAlarm() {
		// Alarm times are cut to whole seconds on both sides of each comparison, so a gap below a
		// second is ignored: 9000 ms and 9999 ms both give 9.
		return shadowOf(App.alarms()).getNextScheduledAlarm().triggerAtTime / 1000;
	}

	@Test
	public void firedReminderNotifiesAndPutsTheTaskOnTheNextToDoList() throws Exception {
		Calendar dentist = App.at(1, Calendar.JANUARY, 2, 9, 0);
		Calendar taxes = App.at(1, Calendar.MARCH, 3, 10, 0);
		App.remind(main, 0, dentist);
		App.remind(main, 1, taxes);
		// Both reminders share the same first argument to App.at, and January 2 comes before March
		// 3, so the dentist alarm must be the one queued next.
		ScheduledAlarm alarm = shadowOf(App.alarms()).getNextScheduledAlarm();
		assertEquals(dentist.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);

		// Sending the alarm's PendingIntent stands in for the alarm going off. App.idle lets the
		// queued work run before the notification is read.
		alarm.operation.send();
		App.idle();
		NotificationManager notifications = (NotificationManager) main
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(GTDOrganizerActivity_.class.getName(), shadowOf(notification.contentIntent)
				.getSavedIntent().getComponent().getClassName());

		// After the started service has run, the fired task has lost its remind time and sits on
		// the next to-do list. The queue has moved on to the taxes reminder.
		App.runStartedService();
		Task fired = find("Dentist");
		assertFalse(fired.hasRemindTime());
		assertTrue(fired.isOnImportantToDoList());
		assertEquals(taxes.getTimeInMillis() / 1000, nextAlarm());
	}

	@Test
	public void bootRebuildsTheAlarm() {
		Calendar when = App.at(1, Calendar.JANUARY, 2, 9, 0);
		App.remind(main, 0, when);
		// The alarm is cancelled and the started services are cleared, so only the boot broadcast
		// can bring the alarm back.
		App.alarms().cancel(shadowOf(App.alarms()).getNextScheduledAlarm().operation);
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		App.idle();
		App.runStartedService();
		assertEquals(when.getTimeInMillis() / 1000, nextAlarm());
		assertTrue(find("Dentist").hasRemindTime());
	}

	@Test
	public void pastRemindersAreSkippedForTheEarliestFutureOne() {
		// The test expects this first reminder to be skipped: only one alarm may be queued, and it
		// must be the taxes one.
		App.remind(main, 0, App.at(-1, Calendar.JANUARY, 2, 9, 0));
		Calendar taxes = App.at(2, Calendar.MARCH, 3, 10, 0);
		App.remind(main, 1, taxes);
		assertEquals(1, shadowOf(App.alarms()).getScheduledAlarms().size());
		assertEquals(taxes.getTimeInMillis() / 1000, nextAlarm());
	}
}
