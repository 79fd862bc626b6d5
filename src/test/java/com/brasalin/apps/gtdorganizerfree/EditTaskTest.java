/*
 * Exercises the task editor, opened by long-pressing a row on the main screen: saving fields,
 * validation, deleting a project tree, moving items to another context or parent, reminders and
 * alarms, and the 24-hour display setting. Each test starts the app fresh, remembers the id of the
 * first selected context, and checks results both on screen and directly in TaskDB.
 */
package com.brasalin.apps.gtdorganizerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.widget.EditText;
import android.widget.TimePicker;

import com.brasalin.apps.gtdorganizerfree.db.TaskDB;
import com.brasalin.apps.gtdorganizerfree.domain.ContextItem;
import com.brasalin.apps.gtdorganizerfree.domain.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/** The task editor: edit, delete, move, reminders, and the 24-hour preference. */
@RunWith(RobolectricTestRunner.class)
public class EditTaskTest {
	private GTDOrganizerActivity_ main;
	/**
	 * Id of the context selected at start, the first seeded one, used to look tasks up in TaskDB.
	 */
	private Long home;

	@Before
	public void start() throws Exception {
		main = App.start();
		home = ((ContextItem) App.contexts(main).getSelectedItem()).getId();
	}

	/**
	 * Sets the field directly; no idle is needed because only the later button click reads it.
	 */
	private static void type(Activity editor, int id, String text) {
		((EditText) editor.findViewById(id)).setText(text);
	}

	private Task find(String description) {
		// Looks the task up by description in the home context; the tests treat null as not found.
		return new TaskDB(main).find(description, home);
	}

	private String remindDate(int position) {
		return (String) ((Map<?, ?>) App.list(main).getItemAtPosition(position)).get("remindDate");
	}

	/**
	 * Builds the expected reminder label: day number, month name, year, then " - " and the time
	 * text, for example day 3 followed by "AM 12:05".
	 */
	private static String shown(Calendar when, String time) {
		return when.get(Calendar.DAY_OF_MONTH) + " "
				+ DateUtils.getMonthString(when.get(Calendar.MONTH), 2) + " "
				+ when.get(Calendar.YEAR) + " - " + time;
	}

	@Test
	public void editorSavesFieldsAndNextToDoRowsComeFirstInRed() {
		App.add(main, R.id.newTask, "Alpha");
		App.add(main, R.id.newTask, "Beta");
		// New tasks are listed in the order they were added, so row 1 is Beta.
		EditTaskActivity_ editor = App.edit(main, 1);
		assertEquals("Beta", App.text(editor, R.id.taskDescription));
		assertEquals("At home", App.text(editor, R.id.pathTV));
		// The padded text is stored trimmed, as the later lookup of "Beta two" shows.
		type(editor, R.id.taskDescription, " Beta two ");
		type(editor, R.id.longDescription, "Call first");
		App.click(editor, R.id.nextToDoCB);
		App.click(editor, R.id.projectCheckbox);
		App.click(editor, R.id.okButton);
		App.returnResult(editor, main);
		Task task = find("Beta two");
		assertEquals("Call first", task.getLongDescription());
		assertTrue(task.isOnImportantToDoList());
		assertTrue(task.isProject());
		// As a next-to-do project, Beta two is now listed before Alpha, and its row background is
		// the red 0xffaa2222.
		assertEquals(Arrays.asList("Beta two project", "Alpha task"), App.rows(main));
		assertEquals(0xffaa2222,
				((ColorDrawable) App.list(main).getChildAt(0).getBackground()).getColor());
	}

	@Test
	public void editorRefusesBlankAndDuplicateAndCancelKeepsTheTask() {
		App.add(main, R.id.newTask, "Alpha");
		App.add(main, R.id.newTask, "Beta");
		EditTaskActivity_ editor = App.edit(main, 0);
		// Whitespace alone counts as blank.
		type(editor, R.id.taskDescription, "  ");
		App.click(editor, R.id.okButton);
		assertEquals("Task description missing", ShadowToast.getTextOfLatestToast());
		type(editor, R.id.taskDescription, "Beta");
		App.click(editor, R.id.okButton);
		assertEquals("Task already exists in choosen context", ShadowToast.getTextOfLatestToast());
		// Both refusals keep the editor open and show a toast.
		assertFalse(editor.isFinishing());
		type(editor, R.id.taskDescription, "Gamma");
		// Cancel discards the typed Gamma and finishes with RESULT_CANCELED, leaving the list as
		// it was.
		App.click(editor, R.id.cancelButton);
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		assertEquals(Arrays.asList("Alpha task", "Beta task"), App.rows(main));
	}

	@Test
	public void deletingAProjectRemovesAllItsDescendants() {
		App.openNewProject(main, "House");
		App.openNewProject(main, "Roof");
		App.add(main, R.id.newTask, "Tiles");
		// The reminder on the deepest task schedules an alarm, which the delete must also clear.
		App.remind(main, 0, App.at(1, Calendar.JANUARY, 2, 9, 0));
		App.back(main);
		App.back(main);
		EditTaskActivity_ editor = App.edit(main, 0);
		// The project box is disabled for this project.
		assertFalse(editor.findViewById(R.id.projectCheckbox).isEnabled());
		App.click(editor, R.id.deleteTask);
		// Deletion asks for confirmation; the positive button removes House, Roof and Tiles and
		// leaves no alarm.
		App.press(AlertDialog.BUTTON_POSITIVE);
		App.returnResult(editor, main);
		assertEquals(0, App.list(main).getCount());
		assertNull(find("Roof"));
		assertNull(find("Tiles"));
		assertTrue(shadowOf(App.alarms()).getScheduledAlarms().isEmpty());
	}

	@Test
	public void moveTakesAProjectAndItsDescendantsToAnotherContextAndParent() {
		App.add(main, R.id.newTask, "Post office");
		// Builds At home with a task named Post office and a project Errands that holds a project
		// Post office containing Stamps; the same description is allowed at different levels.
		App.openNewProject(main, "Errands");
		App.openNewProject(main, "Post office");
		App.add(main, R.id.newTask, "Stamps");
		App.back(main);
		App.back(main);
		App.selectContext(main, 1);
		// Office is created in the second context, At work, which becomes the destination.
		App.add(main, R.id.newProject, "Office");
		Long work = ((ContextItem) App.contexts(main).getSelectedItem()).getId();
		App.selectContext(main, 0);

		// Row 0 at the top of At home is the Errands project, listed before the Post office task.
		EditTaskActivity_ editor = App.edit(main, 0);
		App.click(editor, R.id.moveToButton);
		SelectParentActivity_ inside = App.open(editor, SelectParentActivity_.class);
		// Descends into Errands and then into its Post office project, a descendant of the item
		// being moved.
		App.tapRow(inside, 0);
		App.tapRow(inside, 0);
		assertEquals("At home -> Errands -> Post office", App.text(inside, R.id.pathTV));
		App.click(inside, R.id.okButton);
		App.returnResult(inside, editor);
		App.click(editor, R.id.okButton);
		// A place inside Errands' own subtree is refused with this toast, and the editor stays
		// open.
		assertEquals("Task can't be moved into itself", ShadowToast.getTextOfLatestToast());
		App.click(editor, R.id.moveToButton);
		SelectParentActivity_ select = App.open(editor, SelectParentActivity_.class);
		// Switching the picker to At work and tapping Office picks the new parent.
		App.selectContext(select, 1);
		App.tapRow(select, 0);
		assertEquals("At work -> Office", App.text(select, R.id.pathTV));
		App.click(select, R.id.okButton);
		App.returnResult(select, editor);
		assertEquals("At work -> Office", App.text(editor, R.id.pathTV));
		App.click(editor, R.id.okButton);
		App.returnResult(editor, main);

		// After saving, the main screen shows the destination level, where Errands now sits.
		assertEquals("At work -> Office", App.text(main, R.id.pathTV));
		assertEquals(Arrays.asList("Errands project"), App.rows(main));
		// The moved project's descendants are re-homed too: both Post office and Stamps now carry
		// the At work id.
		assertEquals(work, new TaskDB(main).find("Post office", work).getContextId());
		assertEquals(work, new TaskDB(main).find("Stamps", work).getContextId());
	}

	@Test
	public void moveStartsAtTheTasksPlaceAndRefusesADuplicateAtTheDestination() {
		App.openNewProject(main, "Family");
		App.add(main, R.id.newTask, "Call mum");
		App.selectContext(main, 1);
		App.add(main, R.id.newTask, "Call mum");
		App.selectContext(main, 0);
		// Opens Family, so the edited row is the Call mum inside it and the picker starts there.
		App.tapRow(main, 0);
		EditTaskActivity_ editor = App.edit(main, 0);
		App.click(editor, R.id.moveToButton);
		SelectParentActivity_ select = App.open(editor, SelectParentActivity_.class);
		assertEquals("At home -> Family", App.text(select, R.id.pathTV));
		App.click(select, R.id.stepUp);
		assertEquals("At home", App.text(select, R.id.pathTV));
		// At a context's top level there is nothing above, so step up is disabled.
		assertFalse(select.findViewById(R.id.stepUp).isEnabled());
		App.selectContext(select, 1);
		App.click(select, R.id.okButton);
		App.returnResult(select, editor);
		assertEquals("At work", App.text(editor, R.id.pathTV));
		App.click(editor, R.id.okButton);
		// At work already has a Call mum at its top level, so the move is refused and the task
		// keeps the home context.
		assertEquals("Task already exists in choosen context", ShadowToast.getTextOfLatestToast());
		assertEquals(home, find("Call mum").getContextId());
	}

	@Test
	public void reminderIsShownAndOnlyTheEarliestIsScheduled() {
		App.add(main, R.id.newTask, "Dentist");
		App.add(main, R.id.newTask, "Taxes");
		// Taxes falls in January and Dentist in February of the same year, so Taxes is the earlier
		// reminder.
		Calendar dentist = App.at(1, Calendar.FEBRUARY, 3, 0, 5);
		Calendar taxes = App.at(1, Calendar.JANUARY, 2, 12, 30);
		// With the 12-hour default, 00:05 shows as AM 12:05 and 12:30 as PM 12:30, with the period
		// written first.
		assertEquals(shown(dentist, "AM 12:05"), App.remind(main, 0, dentist));
		App.remind(main, 1, taxes);
		assertEquals(shown(dentist, "AM 12:05"), remindDate(0));
		assertEquals(shown(taxes, "PM 12:30"), remindDate(1));
		// Two reminders exist, but only one alarm is scheduled, set for the earliest.
		assertEquals(1, shadowOf(App.alarms()).getScheduledAlarms().size());
		ScheduledAlarm alarm = shadowOf(App.alarms()).getNextScheduledAlarm();
		// The times are compared in whole seconds.
		assertEquals(taxes.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
	}

	@Test
	public void use24HoursIsStoredAndShownInRowsEditorAndTimePicker() {
		App.add(main, R.id.newTask, "Dentist");
		Calendar when = App.at(1, Calendar.MARCH, 4, 14, 7);
		App.remind(main, 0, when);
		shadowOf(main).clickMenuItem(R.id.preferences);
		PreferencesActivity_ preferences = App.open(main, PreferencesActivity_.class);
		App.click(preferences, R.id.hours24);
		// The preference is kept in PropertiesDB under Use24Hours with the value 1.
		assertEquals(1, (long) new com.brasalin.apps.gtdorganizerfree.db.PropertiesDB(main)
				.getValueLong("Use24Hours", "0"));
		preferences.finish();
		// Returning the result makes the main screen redraw its rows with the 24-hour time.
		App.returnResult(preferences, main);
		assertEquals(shown(when, "14:07"), remindDate(0));
		EditTaskActivity_ editor = App.edit(main, 0);
		assertEquals(shown(when, "14:07"), App.text(editor, R.id.selectedDate));
		App.click(editor, R.id.selectDateButton);
		// The editor's picker dialog also opens in 24-hour mode.
		assertTrue(((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.timePicker))
				.is24HourView());
	}
}
