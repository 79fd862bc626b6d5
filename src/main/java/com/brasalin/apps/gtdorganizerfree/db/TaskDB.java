/*
 * Stores tasks in one SQLite table in which each row names its context and its parent task, with
 * -1 as the parent of top-level tasks, so the rows form a tree per context and isProject marks the
 * nodes that can hold children. Flags are written as 1 or 0 and read back by comparing with 1.
 * Each query and write method opens the database for one operation and closes it, so the tree
 * walks in saveTask and removeTask open it again for every row. Queries return lists, empty when
 * nothing matches, and the find methods return the first matching row or null.
 */
package com.brasalin.apps.gtdorganizerfree.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brasalin.apps.gtdorganizerfree.domain.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class TaskDB extends SQLiteOpenHelper {
  
  /**
   * Version 4 matches the column set of onCreate; onUpgrade brings older tables up to it.
   */
  private static final int DATABASE_VERSION = 4;
  private static final String TABLE_NAME = "TaskDB";

  public TaskDB(Context context) {
    super(context, TABLE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Column order matters: createFromCursor reads each field by its position in this list.
    String sql = "create table " + TABLE_NAME + 
        "( id integer primary key AUTOINCREMENT, contextId INTEGER , description TEXT, " + 
        "parentTaskId INTEGER, isProject INTEGER, isOnImportantToDoList INTEGER," +
        " isChecked INTEGER, hasRemind INTEGER, day INTEGER, " + 
        "month INTEGER, year INTEGER, hours INTEGER, minutes INTEGER," +
        " longdescription TEXT)";
    db.execSQL(sql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Each branch adds exactly the columns that version lacks, in the onCreate order, so the
    // appended columns keep the positions createFromCursor expects; a version 2 table, for
    // example, already has isChecked and gets hasRemind through longdescription. The branches are
    // exclusive, so each one repeats the later additions itself.
    if (oldVersion == 1) {
      // need to add new column
      String ALTER_TBL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN isChecked INTEGER;";
      db.execSQL(ALTER_TBL);
      ALTER_TBL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN hasRemind INTEGER;";
      db.execSQL(ALTER_TBL);
      ALTER_TBL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN day INTEGER;";
      db.execSQL(ALTER_TBL);
      ALTER_TBL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN month INTEGER;";
      db.execSQL(ALTER_TBL);
      ALTER_TBL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN year INTEGER;";
      db.execSQL(ALTER_TBL);
      ALTER_TBL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN hours INTEGER;";
      db.execSQL(ALTER_TBL);
      ALTER_TBL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN minutes INTEGER;";
      db.execSQL(ALTER_TBL);
      ALTER_TBL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN longdescription TEXT;";
      db.execSQL(ALTER_TBL);
    }
    else if (oldVersion == 2) {
      // new columns needed
      String ALTER_TBL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN hasRemind INTEGER;";
      db.execSQL(ALTER_TBL);
      ALTER_TBL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN day INTEGER;";
      db.execSQL(ALTER_TBL);
      ALTER_TBL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN month INTEGER;";
      db.execSQL(ALTER_TBL);
      ALTER_TBL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN year INTEGER;";
      db.execSQL(ALTER_TBL);
      ALTER_TBL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN hours INTEGER;";
      db.execSQL(ALTER_TBL);
      ALTER_TBL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN minutes INTEGER;";
      db.execSQL(ALTER_TBL);
      ALTER_TBL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN longdescription TEXT;";
      db.execSQL(ALTER_TBL);
    }
    else if (oldVersion == 3) {
      // update to new ver
      String ALTER_TBL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN longdescription TEXT;";
      db.execSQL(ALTER_TBL);
    }
  }
  
  public void saveTask(Task task) {
    if (task.getId() == null) {
      insertTask(task);
    }
    else {
      updateTask(task);
    }
  }
  
  /**
   * With updateChildrenContext set, every descendant also gets the task's contextId, so a moved
   * project takes its whole subtree along. A stack of child lists replaces recursion: the direct
   * children are pushed first, and each child that is a project pushes its own children once it is
   * saved.
   */
  public void saveTask(Task task, boolean updateChildrenContext) {
    // update the task
    this.saveTask(task);
    if (updateChildrenContext) { 
      // update the children
      Stack<ArrayList<Task>> childrenToUpdate = new Stack<ArrayList<Task>>();
      ArrayList<Task> children = findAllChildren(task.getId());
      if (children.size() != 0) {
        childrenToUpdate.add(children);
      }
      while (!childrenToUpdate.empty()) {
        children = childrenToUpdate.pop();
        for (Iterator<Task> iterator = children.iterator(); iterator.hasNext();) {
          Task childTask = iterator.next();
          childTask.setContextId(task.getContextId());
          this.saveTask(childTask);
          if (childTask.isProject()) {
            // Reassigning children is harmless here because the loop keeps going through the
            // iterator of the list that was popped.
            children = findAllChildren(childTask.getId());
            if (children.size() != 0) {
              childrenToUpdate.add(children);
            }
          }
        }
      }
    }
  }

  /**
   * Rewrites every column that fillValues sets on the row with this id; an id with no row changes
   * nothing.
   */
  private void updateTask(Task task) {
    // setup read write
    SQLiteDatabase db = getWritableDatabase();
    ContentValues values = new ContentValues();
    fillValues(task, values);
    // make update
    db.update(TABLE_NAME, values, "id = ?", new String[] {task.getId().toString()});
    db.close();
  }

  private void insertTask(Task task) {
    // setup read - write
    SQLiteDatabase db = getWritableDatabase();
    ContentValues values = new ContentValues();
    fillValues(task, values);
    long id = db.insert(TABLE_NAME, null, values);
    db.close();
    // The generated row id is written back, so a later saveTask updates instead of inserting
    // again; a failed insert yields -1.
    task.setId(id);
  }
  
  /**
   * Fill the values on add end update
   * @param task - task to be used to insert data
   * @param values - values to be filled.
   */
  private void fillValues(Task task, ContentValues values) {
    values.put("contextId", task.getContextId());
    values.put("description", task.getDescription());
    values.put("parentTaskId", task.getParrentTaskId().toString());
    // Booleans are stored as "1" or "0"; the INTEGER column affinity keeps them as numbers, which
    // the isProject = "1" filter and the comparisons with 1 in createFromCursor rely on.
    values.put("isProject", task.isProject() ? "1" : "0");
    values.put("isOnImportantToDoList", 
        task.isOnImportantToDoList() ? "1" : "0");
    values.put("isChecked", task.isChecked() ? "1" : "0");
    values.put("hasRemind", task.hasRemindTime() ? "1" : "0");
    // Reminder fields are written only when a reminder is set, so updating a task that has none
    // leaves earlier values in the row; createFromCursor ignores them while hasRemind is 0.
    if (task.hasRemindTime()) {
      values.put("day", task.getRemindTime().day);
      values.put("month", task.getRemindTime().month);
      values.put("year", task.getRemindTime().year);
      values.put("hours", task.getRemindTime().hours);
      values.put("minutes", task.getRemindTime().minutes);
    }
    values.put("longdescription", task.getLongDescription());
  }

  /**
   * Deletes the row first, then, for a project, walks its descendants with the same stack of child
   * lists as saveTask and removes each one through this method.
   */
  public void removeTask(Task task) {
    SQLiteDatabase db = getWritableDatabase();
    db.delete(TABLE_NAME, "id = ?", new String[] {task.getId().toString()});
    db.close();
    // remove its children
    if (task.isProject()) {
      Stack<ArrayList<Task>> childrenToUpdate = new Stack<ArrayList<Task>>();
      ArrayList<Task> children = findAllChildren(task.getId());
      if (children.size() != 0) {
        childrenToUpdate.add(children);
      }
      while (!childrenToUpdate.empty()) {
        children = childrenToUpdate.pop();
        for (Iterator<Task> iterator = children.iterator(); iterator.hasNext();) {
          Task childTask = iterator.next();
          childTask.setContextId(task.getContextId());
          this.removeTask(childTask);
          if (childTask.isProject()) {
            children = findAllChildren(childTask.getId());
            if (children.size() != 0) {
              childrenToUpdate.add(children);
            }
          }
        }
      }
    }
  }
  
  /**
   * Deletes every task in the context at any depth in one statement, without visiting the tree.
   */
  public void removeTasksWithContext(Long contextId) {
    SQLiteDatabase db = getWritableDatabase();
    db.delete(TABLE_NAME, "contextId = ?", new String[] {contextId.toString()});
    db.close();
  }
  
  /**
   * Find all records associated to this contextId and parent task
   * @param contextId - contextId of task
   * @param parrentId - id of the parent task
   * @return the array list of tasks, empty if none
   */
  public ArrayList<Task> findAll(Long contextId, Long parrentId) {
    // setup vars
    ArrayList<Task> tasks = new ArrayList<Task>();
    SQLiteDatabase db = getReadableDatabase();
    Task task = null;
    // Sorted with important tasks first, then projects before plain tasks, then by description.
    Cursor cursor = db.query(TABLE_NAME, null,
        "contextId = ? and parentTaskId = ?", new String[] {contextId.toString(), 
        parrentId.toString()}, null, null, 
        "isOnImportantToDoList DESC, isProject DESC, description");
    if (cursor.moveToFirst()) {
      task = createFromCursor(cursor);
      tasks.add(task);
      while (cursor.moveToNext()) {
        task = createFromCursor(cursor);  
        tasks.add(task);
      }
      cursor.close();
      db.close();
      return tasks;
    }
    else { 
      cursor.close();
      db.close();
      return tasks;
    }
  }
  
  /**
   * Find all projects associated to this contextId and parent task
   * @param contextId - contextId of task
   * @param parrentId - id of the parent task
   * @return the array list of projects, empty if none
   */
  public ArrayList<Task> findAllProjects(Long contextId, Long parrentId) {
    // setup vars
    ArrayList<Task> tasks = new ArrayList<Task>();
    SQLiteDatabase db = getReadableDatabase();
    Task task = null;
    // Only project rows under this parent are returned; SelectParentActivity lists them as the
    // parents that can be entered.
    Cursor cursor = db.query(TABLE_NAME, null,
        "contextId = ? and parentTaskId = ? and isProject = ?", new String[] {contextId.toString(), 
        parrentId.toString(), "1"}, null, null, 
        "isOnImportantToDoList DESC, isProject DESC, description");
    if (cursor.moveToFirst()) {
      task = createFromCursor(cursor);
      tasks.add(task);
      while (cursor.moveToNext()) {
        task = createFromCursor(cursor);  
        tasks.add(task);
      }
      cursor.close();
      db.close();
      return tasks;
    }
    else { 
      cursor.close();
      db.close();
      return tasks;
    }
  }

  /**
   * Find all direct children of the given parent task
   * @param parrentId - id of the parent task
   * @return the array list of tasks, empty if none
   */
  public ArrayList<Task> findAllChildren( Long parrentId) {
    // setup vars
    ArrayList<Task> tasks = new ArrayList<Task>();
    SQLiteDatabase db = getReadableDatabase();
    Task task = null;
    // Filters on the parent only, so children are found whatever their context, which is what the
    // subtree walks need.
    Cursor cursor = db.query(TABLE_NAME, null,
        "parentTaskId = ?", new String[] {parrentId.toString()}, null, null,null);
    if (cursor.moveToFirst()) {
      task = createFromCursor(cursor);
      tasks.add(task);
      while (cursor.moveToNext()) {
        task = createFromCursor(cursor);  
        tasks.add(task);
      }
      cursor.close();
      db.close();
      return tasks;
    }
    else { 
      cursor.close();
      db.close();
      return tasks;
    }
  }
  public ArrayList<Task> findAllWithAlarm() {
    // setup vars
    ArrayList<Task> tasks = new ArrayList<Task>();
    SQLiteDatabase db = getReadableDatabase();
    Task task = null;
    // Only tasks with a reminder, earliest first: the sort compares the stored time field by
    // field, so the year decides before the month is looked at, and so on down to minutes.
    Cursor cursor = db.query(TABLE_NAME, null,
        "hasRemind = ?", new String[] {"1"}, null, null, 
        "year, month, day, hours, minutes");
    if (cursor.moveToFirst()) {
      task = createFromCursor(cursor);
      tasks.add(task);
      while (cursor.moveToNext()) {
        task = createFromCursor(cursor);  
        tasks.add(task);
      }
      cursor.close();
      db.close();
      return tasks;
    }
    else { 
      cursor.close();
      db.close();
      return tasks;
    }
  }

  /**
   * Helper function to fill the tasks fromCursor
   * @param cursor - cursor to fetch data out
   * @return - new instance of task
   */
  private Task createFromCursor(Cursor cursor) {
    // The query selects all columns, so indexes 0 to 13 follow the onCreate order.
    Task task = new Task();
    task.setId(cursor.getLong(0));
    task.setContextId(cursor.getLong(1));
    task.setDescription(cursor.getString(2));
    task.setParentTaskId(cursor.getLong(3));
    task.setProject(cursor.getLong(4) == 1l);
    task.setOnImportantToDoList(cursor.getLong(5) == 1l);
    task.setChecked(cursor.getLong(6) == 1l);
    // Without the reminder flag, the stored day to minutes values are ignored and no RemindTime is
    // set.
    if (cursor.getLong(7) == 1l) {
      // RemindTime is an inner class, so it is created through the task instance.
      Task.RemindTime remindTime = task.new RemindTime();
      remindTime.day = cursor.getInt(8);
      remindTime.month = cursor.getInt(9);
      remindTime.year = cursor.getInt(10);
      remindTime.hours = cursor.getInt(11);
      remindTime.minutes = cursor.getInt(12);
      task.setRemindTime(remindTime);
    }
    task.setLongDescription(cursor.getString(13));
    return task;
  }

  /**
   * Matches a description within a context at any depth; with duplicates, the first row returned
   * wins.
   */
  public Task find(String description, Long contextId) {
    // setup vars
    Task task = null;
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.query(TABLE_NAME, null,
        "contextId = ? and description = ?", new String[] {contextId.toString(), description}, null, null,null);
    if (!cursor.moveToFirst()) {
      cursor.close();
      db.close();
    }
    else {
      task = createFromCursor(cursor);
      cursor.close();
      db.close();
    }
    return task;
  }
  
  /**
   * Returns null when no row has the id, which onMoveUpClicked in SelectParentActivity relies on
   * for the -1 marker.
   */
  public Task find(Long taskId) {
    // setup vars
    Task task = null;
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.query(TABLE_NAME, null,
        "id = ?", new String[] {taskId.toString()}, null, null,null);
    if (!cursor.moveToFirst()) {
      cursor.close();
      db.close();
    }
    else {
      task = createFromCursor(cursor);
      cursor.close();
      db.close();
    }
    return task;
  }
  
  /**
   * Narrows the description match to one parent, so tasks with the same description under
   * different projects stay apart; SelectParentActivity uses it to map a list row back to its
   * task.
   */
  public Task find(String description, Long contextId, Long parentId) {
    // setup vars
    Task task = null;
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.query(TABLE_NAME, null,
        "contextId = ? and description = ? and parentTaskId = ?", 
        new String[] {contextId.toString(), description, parentId.toString()}, 
        null, null, null);
    if (!cursor.moveToFirst()) {
      cursor.close();
      db.close();
    }
    else {
      task = createFromCursor(cursor);
      cursor.close();
      db.close();
    }
    return task;
  }

}
