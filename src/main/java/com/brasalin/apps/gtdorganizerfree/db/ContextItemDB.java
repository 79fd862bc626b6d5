/*
 * Keeps the list of contexts in a single SQLite table of id and value, and creates it with three
 * localized defaults the first time the database is opened. Each public method opens the database,
 * runs one statement or query, and closes it before returning. saveItem inserts when the item has
 * no id and updates otherwise, and an insert writes the generated id back into the item. Lookups
 * return null when nothing matches.
 */
package com.brasalin.apps.gtdorganizerfree.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.brasalin.apps.gtdorganizerfree.R;
import com.brasalin.apps.gtdorganizerfree.domain.ContextItem;

import java.util.ArrayList;

public class ContextItemDB extends SQLiteOpenHelper {

  private static final int DATABASE_VERSION = 1;
  private static final String TABLE_NAME = "ContextItemsDB";
  /**
   * Kept for onCreate, which reads the default context names from string resources.
   */
  private Context context;

  public ContextItemDB(Context context) {
    // The table name also serves as the database file name.
    super(context, TABLE_NAME, null, DATABASE_VERSION);
    this.context = context;
  }
  
  @Override
  public void onCreate(SQLiteDatabase db) {
    String sql = "create table " + TABLE_NAME + 
        "( id integer primary key AUTOINCREMENT, value TEXT)";
    db.execSQL(sql);
    // default contexts, bound as parameters
    sql = "insert into " + TABLE_NAME + "(value) values (?)";
    db.execSQL(sql, new Object[] {
        context.getResources().getString(R.string.context_at_home)});
    db.execSQL(sql, new Object[] {
        context.getResources().getString(R.string.context_at_work)});
    db.execSQL(sql, new Object[] {
        context.getResources().getString(R.string.context_shopping)});
  }

  /**
   * DATABASE_VERSION is still 1, so there is no older schema to migrate.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }


  /**
   * Returns every context sorted by name; an empty table gives an empty list.
   */
  public ArrayList<ContextItem> findAll() {
    // setup
    ArrayList<ContextItem> items = new ArrayList<ContextItem>();
    SQLiteDatabase db = getReadableDatabase();
    // make query
    Cursor cursor = db.query(TABLE_NAME, null, 
        null, null, null, null, "value");
    if (cursor.moveToFirst()) {
      ContextItem contextItem = createContextItemFromCursor(cursor);
      items.add(contextItem);
      while (cursor.moveToNext()) {
        contextItem = createContextItemFromCursor(cursor);  
        items.add(contextItem);
      }
      cursor.close();
      db.close();
      return items;
    }
    cursor.close();
    db.close();
    return items;
  }
  
  private ContextItem createContextItemFromCursor(Cursor cursor) {
    // Column indexes follow the create order: 0 is id, 1 is value.
    ContextItem contextItem = new ContextItem(cursor.getString(1));
    contextItem.setId(cursor.getLong(0));
    return contextItem;
  }

  public void saveItem(ContextItem value) {
    // A null id means the item was never stored.
    if (value.getId() == null) {
      insertValue(value);
    }
    else {
      updateValue(value);
    }
  }

  private void updateValue(ContextItem value) {
    // setup write and the values
    SQLiteDatabase db = getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("value", value.getName());
    db.update(TABLE_NAME, values, "id = ?", new String[] {value.getId().toString()});
    db.close();
  }

  private void insertValue(ContextItem value) {
    // setup read write
    SQLiteDatabase db = getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("value", value.getName());
    // insert
    long id = db.insert(TABLE_NAME, null, values);
    db.close();
    value.setId(id);
  }
  
  /**
   * Deletes only the context row; tasks using this context stay until
   * TaskDB.removeTasksWithContext deletes them.
   */
  public void removeItem(ContextItem item) {
    SQLiteDatabase db = getWritableDatabase();
    db.delete(TABLE_NAME, "id = ?", new String[] {item.getId().toString()});
    db.close();
  }
  
  /**
   * Matches the exact name; with duplicate names, the first row the query returns is used.
   */
  public ContextItem find(String name) {
    // setup vars
    ContextItem contextItem = null;
    SQLiteDatabase db = getReadableDatabase();
    // make query
    Cursor cursor = db.query(TABLE_NAME, null, 
        "value = ?", new String[] {name}, null, null, null);
    if (!cursor.moveToFirst()) {
      cursor.close();
      db.close();
    }
    else {
      contextItem = createContextItemFromCursor(cursor);
      cursor.close();
      db.close();
    }
    return contextItem;
  }
  
  public ContextItem find(Long id) {
    // setup vars
    ContextItem contextItem = null;
    SQLiteDatabase db = getReadableDatabase();
    // make query
    Cursor cursor = db.query(TABLE_NAME, null, 
        "id = ?", new String[] {id.toString()}, null, null, null);
    if (!cursor.moveToFirst()) {
      cursor.close();
      db.close();
    }
    else {
      contextItem = createContextItemFromCursor(cursor);
      cursor.close();
      db.close();
    }
    return contextItem;
  }
  
  public long count() {
    // setup
    SQLiteDatabase db = getReadableDatabase();
    // make query 
    SQLiteStatement s = db.compileStatement("select count(*) from " + TABLE_NAME);
    // Runs the count as a single-value statement, without a cursor.
    long count = s.simpleQueryForLong();
    // cleanup
    s.close();
    db.close();
    return count;
  }
}
