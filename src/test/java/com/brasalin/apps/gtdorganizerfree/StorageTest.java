/*
 * Robolectric tests of the storage classes on the test application's database. They cover TaskDB
 * list order, refusal of duplicates in TaskService, upgrades of older TaskDB files, and defaults
 * in PropertiesDB. Each test builds its own rows, so no test depends on another.
 */
package com.brasalin.apps.gtdorganizerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brasalin.apps.gtdorganizerfree.db.PropertiesDB;
import com.brasalin.apps.gtdorganizerfree.db.TaskDB;
import com.brasalin.apps.gtdorganizerfree.domain.Task;
import com.brasalin.apps.gtdorganizerfree.service.TaskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The storage rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Saves a task in context 1 with parent -1. These are the same values that findAll is later
	 * queried with.
	 */
	private Task task(String description, boolean project, boolean nextToDo) {
		Task task = new Task();
		task.setContextId(1l);
		task.setParentTaskId(-1l);
		task.setDescription(description);
		task.setProject(project);
		task.setOnImportantToDoList(nextToDo);
		new TaskDB(context).saveTask(task);
		return task;
	}

	@Test
	public void listPutsNextToDoFirstThenProjectsThenByDescription() {
		// The rows are inserted out of order, so only sorting gives y (next to-do), then z
		// (project), then a and b by description.
		task("b", false, false);
		task("a", false, false);
		task("z", true, false);
		task("y", false, true);
		List<String> order = new ArrayList<String>();
		for (Task task : new TaskDB(context).findAll(1l, -1l)) {
			order.add(task.getDescription());
		}
		assertEquals(List.of("y", "z", "a", "b"), order);
	}

	@Test
	public void duplicateTasksAreRefusedOnlyAtTheSamePlace() {
		TaskService service = new TaskService(context);
		// The same description in the same context under the same parent is refused with null,
		// whether as a task or a project. A different context (2), or the project as parent, is
		// accepted.
		Task project = service.tryCreateNewProject("Garden", 1l, null);
		assertNotNull(service.tryCreateNew("Water", 1l, null));
		assertNull(service.tryCreateNew("Water", 1l, null));
		assertNull(service.tryCreateNewProject("Water", 1l, null));
		assertNotNull(service.tryCreateNew("Water", 2l, null));
		assertNotNull(service.tryCreateNew("Water", 1l, project));
	}

	@Test
	public void upgradeFromEachOlderVersionKeepsColumnsWhereTheyAreRead() {
		String columns = "id integer primary key AUTOINCREMENT, contextId INTEGER, "
				+ "description TEXT, parentTaskId INTEGER, isProject INTEGER, "
				+ "isOnImportantToDoList INTEGER";
		// Version 1 adds nothing, version 2 adds isChecked, and version 3 adds the remind columns.
		// Each pass appends to columns, so pass 3 holds every column.
		String[] added = { "", ", isChecked INTEGER", ", hasRemind INTEGER, day INTEGER, "
				+ "month INTEGER, year INTEGER, hours INTEGER, minutes INTEGER" };
		for (int version = 1; version <= 3; version++) {
			columns += added[version - 1];
			// Deleting the file first means each pass starts from a fresh old-format file.
			context.deleteDatabase("TaskDB");
			SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
					context.getDatabasePath("TaskDB"), null);
			old.execSQL("create table TaskDB(" + columns + ")");
			// Only version 1 columns are filled, so any newer columns of the row start empty.
			old.execSQL("insert into TaskDB(contextId, description, parentTaskId, isProject, "
					+ "isOnImportantToDoList) values (?, ?, ?, ?, ?)",
					new Object[] { 3, "Old", -1, 1, 1 });
			// The file is stamped with the old version number, so TaskDB opens a schema of exactly
			// that version.
			old.setVersion(version);
			old.close();

			TaskDB taskDB = new TaskDB(context);
			Task task = taskDB.find("Old", 3l);
			assertTrue(task.isProject() && task.isOnImportantToDoList() && !task.isChecked());
			assertFalse(task.hasRemindTime());
			// Writing the checked flag, notes and remind time, then reading them back by id, shows
			// that those columns exist after the upgrade and map to the right fields.
			task.setChecked(true);
			task.setLongDescription("Notes");
			Task.RemindTime time = task.new RemindTime();
			time.year = 2030;
			time.minutes = 45;
			task.setRemindTime(time);
			taskDB.saveTask(task);
			task = taskDB.find(task.getId());
			// The message names the version, so a failure points to the pass where it happened.
			assertTrue("version " + version, task.isChecked());
			assertEquals("Notes", task.getLongDescription());
			assertEquals(2030, task.getRemindTime().year);
			assertEquals(45, task.getRemindTime().minutes);
		}
	}

	@Test
	public void propertiesGiveTheDefaultUntilAValueIsStoredAndThenTheLatest() {
		PropertiesDB properties = new PropertiesDB(context);
		// With no stored key, the default "7" is parsed and returned as 7.
		assertEquals(7l, (long) properties.getValueLong("Missing", "7"));
		properties.setValue("Key", "3");
		// The second write replaces the first, so the read gives 4, not 3.
		properties.setValue("Key", "4");
		assertEquals(4l, (long) properties.getValueLong("Key", "7"));
	}
}
