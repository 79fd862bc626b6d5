/*
 * Exercises the main screen through App: the seeded contexts, adding, renaming and removing
 * contexts, adding tasks and projects, opening projects and backing out of them, marking tasks
 * done, the menus, and restoring state after a restart. Each test begins from a fresh start. State
 * kept in PropertiesDB under SelectedContextIndex and ParentId is read back with stored, and tasks
 * and contexts are checked in TaskDB and ContextItemDB.
 */
package com.brasalin.apps.gtdorganizerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Html;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.brasalin.apps.gtdorganizerfree.db.ContextItemDB;
import com.brasalin.apps.gtdorganizerfree.db.PropertiesDB;
import com.brasalin.apps.gtdorganizerfree.db.TaskDB;
import com.brasalin.apps.gtdorganizerfree.domain.ContextItem;
import com.brasalin.apps.gtdorganizerfree.service.RemindingService;
import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

/** The main screen: contexts, new tasks and projects, opening and leaving them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private GTDOrganizerActivity_ main;

	@Before
	public void start() throws Exception {
		main = App.start();
	}

	private String selectedContext() {
		return App.contexts(main).getSelectedItem().toString();
	}

	private Long selectedContextId() {
		return ((ContextItem) App.contexts(main).getSelectedItem()).getId();
	}

	private long stored(String key) {
		// The default -9 tells a missing key apart from the real stored values 0 and -1.
		return new PropertiesDB(main).getValueLong(key, "-9");
	}

	private String string(int id) {
		return main.getResources().getString(id);
	}

	@Test
	public void startShowsSeededContextsEmptyListAdAndStartsReminders() {
		// A fresh install has three contexts, with the first selected and nothing in its list.
		assertEquals(3, App.contexts(main).getCount());
		assertEquals("At home", App.contexts(main).getItemAtPosition(0).toString());
		assertEquals("At work", App.contexts(main).getItemAtPosition(1).toString());
		assertEquals("Shopping", App.contexts(main).getItemAtPosition(2).toString());
		assertTrue(main.findViewById(R.id.removeContext).isEnabled());
		assertEquals("GTD Organizer", main.getTitle());
		assertEquals("At home", App.text(main, R.id.pathTV));
		assertEquals(0, App.list(main).getCount());
		LinearLayout layout = (LinearLayout) main.findViewById(R.id.mainLayout);
		// The ad view sits as the last child of the main layout.
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
		// Starting the screen also starts RemindingService.
		assertEquals(RemindingService.class.getName(), shadowOf(main.getApplication())
				.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void switchingContextReloadsListLeavesProjectAndStoresIndex() {
		App.openNewProject(main, "Garden");
		// Switching context leaves the open Garden project: the path and title show only the
		// context again.
		App.selectContext(main, 1);
		assertEquals("At work", App.text(main, R.id.pathTV));
		assertEquals("GTD Organizer", main.getTitle());
		assertEquals(0, App.list(main).getCount());
		assertEquals(1, stored("SelectedContextIndex"));
		// ParentId -1 records that no project is open; the index records the chosen context for
		// the next start.
		assertEquals(-1, stored("ParentId"));
		App.selectContext(main, 0);
		// Garden is still in At home, at its top level.
		assertEquals(Arrays.asList("Garden project"), App.rows(main));
	}

	@Test
	public void addContextSavesAndSelectsItRefusingBlankAndExistingNames() throws Exception {
		App.click(main, R.id.addContext);
		// A blank name closes the dialog with nothing added and no toast.
		App.type("  ");
		assertEquals(3, App.contexts(main).getCount());
		assertNull(ShadowToast.getLatestToast());
		App.click(main, R.id.addContext);
		// An existing name is refused with the context_exists toast.
		App.type("At work");
		assertEquals(string(R.string.context_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(3, App.contexts(main).getCount());
		App.click(main, R.id.addContext);
		App.type("Garage");
		assertEquals(4, App.contexts(main).getCount());
		// The new context is appended, selected and shown as the path.
		assertEquals("Garage", selectedContext());
		assertEquals("Garage", App.text(main, R.id.pathTV));
		assertNotNull(new ContextItemDB(main).find("Garage"));
		// After a restart, the stored index selects Garage again.
		main = App.start();
		assertEquals("Garage", selectedContext());
	}

	@Test
	public void longPressOnContextRenamesIt() throws Exception {
		App.openNewProject(main, "Trip");
		App.longPress(App.contexts(main));
		// A blank new name is ignored and the old name kept.
		App.type("  ");
		assertEquals("At home", selectedContext());
		App.longPress(App.contexts(main));
		App.type("Shopping");
		assertEquals(string(R.string.context_exists), ShadowToast.getTextOfLatestToast());
		App.longPress(App.contexts(main));
		// A free name renames the selected context in place under the same id, and the path
		// updates while keeping the open project.
		App.type("Home office");
		assertEquals("Home office", selectedContext());
		assertEquals("Home office", new ContextItemDB(main).find(selectedContextId()).getName());
		assertEquals("Home office -> Trip", App.text(main, R.id.pathTV));
		main = App.start();
		assertEquals("Home office -> Trip", App.text(main, R.id.pathTV));
	}

	@Test
	public void removeContextDeletesItsTasksAndSelectsThePreviousOne() {
		App.selectContext(main, 1);
		App.add(main, R.id.newTask, "Report");
		// Gives the context a task with an alarm, so the removal must also clear that alarm.
		App.remind(main, 0, App.at(1, Calendar.JANUARY, 2, 9, 0));
		Long work = selectedContextId();
		App.click(main, R.id.removeContext);
		// The negative button cancels the removal.
		App.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(3, App.contexts(main).getCount());
		App.click(main, R.id.removeContext);
		App.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, App.contexts(main).getCount());
		// After the removal, the previous context in the list, At home at index 0, is selected and
		// stored.
		assertEquals("At home", selectedContext());
		assertEquals(0, stored("SelectedContextIndex"));
		assertNull(new ContextItemDB(main).find("At work"));
		// No top-level task remains under the removed context's id.
		assertTrue(new TaskDB(main).findAll(work, -1l).isEmpty());
		assertTrue(shadowOf(App.alarms()).getScheduledAlarms().isEmpty());
		App.click(main, R.id.removeContext);
		App.press(AlertDialog.BUTTON_POSITIVE);
		// Removing the first context selects the next remaining one; with a single context left
		// the remove button is disabled, and adding a context enables it again.
		assertEquals("Shopping", selectedContext());
		assertFalse(main.findViewById(R.id.removeContext).isEnabled());
		App.click(main, R.id.addContext);
		App.type("Garage");
		assertTrue(main.findViewById(R.id.removeContext).isEnabled());
	}

	@Test
	public void newTaskIsListedRefusingBlankAndDuplicates() {
		App.add(main, R.id.newTask, "Buy milk");
		// A blank description adds nothing and shows no toast.
		App.add(main, R.id.newTask, " ");
		assertNull(ShadowToast.getLatestToast());
		App.add(main, R.id.newTask, "Buy milk");
		assertEquals(string(R.string.task_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Buy milk task"), App.rows(main));
		// Stored as a plain task at the top level (parent -1) of the selected context.
		assertFalse(new TaskDB(main).find("Buy milk", selectedContextId(), -1l).isProject());
	}

	@Test
	public void newProjectIsListedFirstRefusingDuplicates() {
		App.add(main, R.id.newTask, "Buy milk");
		App.add(main, R.id.newProject, "Garden");
		// A project may not reuse the name of a task at the same level.
		App.add(main, R.id.newProject, "Buy milk");
		assertEquals(string(R.string.task_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Garden project", "Buy milk task"), App.rows(main));
		assertTrue(new TaskDB(main).find("Garden", selectedContextId(), -1l).isProject());
	}

	@Test
	public void tappingAProjectOpensItAndATaskDoesNothing() {
		App.add(main, R.id.newTask, "Tiles");
		App.add(main, R.id.newProject, "Kitchen renovation");
		// Row 1 is the task Tiles; tapping it leaves the path unchanged.
		App.tapRow(main, 1);
		assertEquals("At home", App.text(main, R.id.pathTV));
		App.tapRow(main, 0);
		// Inside Kitchen renovation, a project named Tiles is allowed even though a task Tiles
		// exists at the top level.
		App.openNewProject(main, "Tiles");
		App.add(main, R.id.newTask, "Grout");
		assertEquals(Arrays.asList("Grout task"), App.rows(main));
		// The open project's name is added to the title and to the path.
		assertEquals("GTD Organizer - Tiles", main.getTitle());
		assertEquals("At home -> Kitchen renovation -> Tiles", App.text(main, R.id.pathTV));
		App.back(main);
		// Kitchen renovation has 18 characters and is cut to its first 15 plus "...", while Tiles
		// fits whole.
		assertEquals("GTD Organizer - Kitchen renovat...", main.getTitle());
	}

	@Test
	public void backLeavesOneProjectLevelThenClosesTheScreen() {
		App.openNewProject(main, "House");
		App.openNewProject(main, "Roof");
		App.back(main);
		assertEquals("At home -> House", App.text(main, R.id.pathTV));
		assertEquals(Arrays.asList("Roof project"), App.rows(main));
		// Backing out of Roof stores its parent, House, as ParentId.
		assertEquals(new TaskDB(main).find("House", selectedContextId()).getId().longValue(),
				stored("ParentId"));
		App.back(main);
		assertEquals("At home", App.text(main, R.id.pathTV));
		assertFalse(main.isFinishing());
		App.back(main);
		// At the top level, back finishes the screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void rowCheckboxMarksTaskDone() {
		App.add(main, R.id.newTask, "Buy milk");
		((CheckBox) App.list(main).getChildAt(0).findViewById(R.id.doneCheckbox)).performClick();
		// Ticking the row's checkbox stores the task as checked at once.
		assertTrue(new TaskDB(main).find("Buy milk", selectedContextId()).isChecked());
	}

	@Test
	public void feedbackAboutAndHelpMenus() {
		shadowOf(main).clickMenuItem(R.id.feedback);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// Feedback opens a chooser that wraps an ACTION_SEND email intent.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		shadowOf(main).clickMenuItem(R.id.about);
		// About and help each show their string resource, rendered from HTML, in a dialog.
		assertEquals(Html.fromHtml(string(R.string.about)).toString(), shadowOf(
				ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(main).clickMenuItem(R.id.help);
		assertEquals(Html.fromHtml(string(R.string.help)).toString(), shadowOf(
				ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void restartReopensStoredContextAndProject() throws Exception {
		App.selectContext(main, 2);
		App.openNewProject(main, "Trip");
		App.add(main, R.id.newTask, "Sunscreen");
		// A new start reads the stored context index and ParentId, reopening Shopping and the Trip
		// project with its task.
		main = App.start();
		assertEquals("Shopping", selectedContext());
		assertEquals("Shopping -> Trip", App.text(main, R.id.pathTV));
		assertEquals("GTD Organizer - Trip", main.getTitle());
		assertEquals(Collections.singletonList("Sunscreen task"), App.rows(main));
	}
}
