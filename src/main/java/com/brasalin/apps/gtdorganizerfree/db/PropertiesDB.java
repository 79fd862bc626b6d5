/*
 * Stores string values under unique string keys in one SQLite table and reads numbers back as
 * Long; every call opens the database and closes it again before returning.
 */
package com.brasalin.apps.gtdorganizerfree.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the app's settings and view state as key/value pairs in their own SQLite database file.
 */
public class PropertiesDB extends SQLiteOpenHelper {

  private static final int DATABASE_VERSION = 1;
  /**
   * Used both as the database file name passed to SQLiteOpenHelper and as the table name.
   */
  private static final String TABLE_NAME = "PropertiesDB";

  public PropertiesDB(Context context) {
    super(context, TABLE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // key is the primary key, so there is at most one row per key, which the replace in setValue
    // relies on.
    String sql = "create table " + TABLE_NAME + 
        "( key TEXT primary key, value TEXT)";
    db.execSQL(sql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /**
   * Returns the stored value, or defaultValue when the key is not stored, as a Long.
   */
  public Long getValueLong(String key, String defaultValue) {
    // The default goes through the same Long.valueOf as a stored value, so it must be a decimal
    // string; "0" gives 0, and a non-numeric value throws NumberFormatException.
    String value = defaultValue;
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.query(TABLE_NAME, new String[] {"value"}, 
        "key = ?", new String[] {key}, null, null, null);
    // A missing key leaves the cursor empty and keeps the default.
    if (cursor.moveToFirst()) {
      value = cursor.getString(0);
    }
    cursor.close();
    db.close();
    return Long.valueOf(value);
  }

  /**
   * Stores the value, replacing any earlier one under the same key.
   */
  public void setValue(String key, String value) {
    SQLiteDatabase db = getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("key", key);
    values.put("value", value);
    // replace removes any row with the same key and inserts the new one, so storing "3" under
    // AppRaterLaunchCount after "2" leaves only "3".
    db.replace(TABLE_NAME, null, values);
    db.close();
  }
}
