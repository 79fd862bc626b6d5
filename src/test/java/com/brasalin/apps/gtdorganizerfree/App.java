/*
 * Test helpers that operate the app like a user under Robolectric: they start the launcher
 * activity, press views and dialog buttons, read list rows and screen text, and pass results
 * between activities. Almost every action ends with idle, which drains pending looper work so the
 * next assertion sees the updated screen. The dialog helpers always act on the latest alert
 * dialog, so they assume the dialog just opened is the one meant.
 */
package com.brasalin.apps.gtdorganizerfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brasalin.apps.gtdorganizerfree.service.RemindingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Drives the app through its own screens, as a user does, under Robolectric. */
class App {

	/** Starts the manifest's launcher activity the way Android does. */
	static GTDOrganizerActivity_ start() throws Exception {
		// Resolves the launcher through the package manager, so the test starts whatever activity
		// the manifest declares for MAIN/LAUNCHER, taking the first match.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		// asSubclass fails at once if the launcher is not GTDOrganizerActivity_; setup drives the
		// activity through create, start and resume.
		GTDOrganizerActivity_ main = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(GTDOrganizerActivity_.class),
				launch).setup().get();
		idle();
		return main;
	}

	/** Runs every looper until nothing is left to do, and lays out the screens. */
	static void idle() {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
		// Then advances the main looper by 20 ms, so briefly delayed posts also run.
		ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Types into the open input dialog and presses OK. */
	static void type(String text) {
		// The latest dialog's custom view must be an EditText, or the cast below fails.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** Presses a button of the open dialog. */
	static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static Spinner contexts(Activity activity) {
		return (Spinner) activity.findViewById(R.id.contextSelection);
	}

	static void selectContext(Activity activity, int position) {
		contexts(activity).setSelection(position);
		idle();
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.tasksView);
	}

	/** Each row as "description type", in list order. */
	static List<String> rows(Activity activity) {
		List<String> rows = new ArrayList<String>();
		ListView list = list(activity);
		for (int i = 0; i < list.getCount(); i++) {
			// Each list item is a Map; its description and type values make rows such as "Garden
			// project".
			Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(i);
			rows.add(row.get("description") + " " + row.get("type"));
		}
		return rows;
	}

	static void tapRow(Activity activity, int position) {
		ListView list = list(activity);
		// getChildAt counts visible child views, so the index matches the adapter position only
		// while the list is not scrolled.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	static void longPress(View view) {
		view.performLongClick();
		idle();
	}

	static void back(Activity activity) {
		// Both key down and key up are sent, because the back action completes on the key's
		// release.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Adds a task (or project) at the open level through the main screen's button. */
	static void add(Activity activity, int button, String description) {
		click(activity, button);
		type(description);
	}

	/** Adds a project at the open level and opens it (projects are listed first). */
	static void openNewProject(Activity activity, String description) {
		add(activity, R.id.newProject, description);
		// Row 0 is the new project when it is the only project at this level.
		tapRow(activity, 0);
	}

	/** Long-presses a row and opens the editor that the main screen asked for. */
	static EditTaskActivity_ edit(Activity main, int position) {
		// The long-press makes the main screen start the editor for a result; open then builds the
		// editor from that recorded intent.
		longPress(list(main).getChildAt(position));
		return open(main, EditTaskActivity_.class);
	}

	/** Starts the activity that the given one asked for, as Android does. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		// Takes the recorded start-for-result intent and checks that it names the expected class
		// before building the activity.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Sets a reminder on a row through the editor and its date dialog, then saves. */
	static String remind(Activity main, int position, Calendar when) {
		EditTaskActivity_ editor = edit(main, position);
		// Ticks the remind box first; the date button then opens a dialog that holds the date and
		// time pickers.
		click(editor, R.id.remaindMeCB);
		click(editor, R.id.selectDateButton);
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(when.get(Calendar.YEAR),
				when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		TimePicker time = (TimePicker) picker.findViewById(R.id.timePicker);
		time.setHour(when.get(Calendar.HOUR_OF_DAY));
		time.setMinute(when.get(Calendar.MINUTE));
		// The dialog's own OK writes the chosen time into the editor's selectedDate label, which
		// is read before saving.
		picker.findViewById(R.id.okButton).performClick();
		String shown = text(editor, R.id.selectedDate);
		click(editor, R.id.okButton);
		// Delivers the editor's result to the main screen, so its result handling runs as after a
		// real return.
		returnResult(editor, main);
		return shown;
	}

	/** A date some years from now at the given month, day and time, seconds cleared. */
	static Calendar at(int yearsFromNow, int month, int day, int hour, int minute) {
		Calendar when = Calendar.getInstance();
		// For example, at(1, Calendar.JANUARY, 2, 9, 0) gives 09:00:00.000 on 2 January of next
		// year; seconds and milliseconds are zero so alarm times can be compared exactly.
		when.set(when.get(Calendar.YEAR) + yearsFromNow, month, day, hour, minute, 0);
		when.set(Calendar.MILLISECOND, 0);
		return when;
	}

	static AlarmManager alarms() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.ALARM_SERVICE);
	}

	/** Runs the service that was started last, as Android does. */
	static void runStartedService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Builds a RemindingService from the last start intent, creates it, and delivers one start
		// command with flags 0 and start id 1.
		Robolectric.buildService(RemindingService.class, intent).create().startCommand(0, 1);
		idle();
	}

	/** Hands a finished activity's result back to the activity that started it. */
	static void returnResult(Activity from, Activity to) {
		// The result intent names the finished activity's class; the result code and data come
		// from what that activity set.
		shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
		idle();
	}
}
