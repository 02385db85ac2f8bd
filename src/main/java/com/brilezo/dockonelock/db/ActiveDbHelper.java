/*
 * Manages one SQLite table whose rows hold an auto-increment id, an active flag and an agree flag.
 * The table is created in onCreate, and a version change drops and recreates it, so stored rows
 * are lost. Writes build SQL text with String.format and run it on the writable database.
 * getActiveRecord reads only the first row into a three-element list. Every method prints and
 * swallows its exceptions, so callers get no sign that a call failed.
 */
package com.brilezo.dockonelock.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class ActiveDbHelper extends SQLiteOpenHelper {

	private static final String TABLE_NAME = "ActiveTable";
	private static final String INSERT_ACTIVE_RECORD = "INSERT INTO ActiveTable (active,agree) values ('%1$d','%2$d')";
	private static final String UPDATE_ACTIVE_RECORD = "UPDATE ActiveTable SET active = '%1$d',agree = '%2$d' WHERE id='%3$d'";
	private static final String CLEAR_TABLE = "DELETE FROM ActiveTable";
	private static final String GET_ACTIVE_RECORD = "SELECT * FROM ActiveTable";

	public ActiveDbHelper(Context context) {
		// Version 1; raising it makes the framework call onUpgrade, which drops and recreates the
		// table.
		super(context, "qigameonelock2142.db", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {

		try {
			db.beginTransaction();

			// When an insert omits active or agree, that column defaults to 0.
			String activetable = "CREATE TABLE if NOT EXISTS "
					+ TABLE_NAME
					+ " ("
					+ "id"
					+ " integer primary key autoincrement,"
					+ "active int default 0,"
					+ "agree int default 0)";

			db.execSQL(activetable);

			// The transaction must be marked successful before endTransaction, or the CREATE is
			// rolled back.
			db.setTransactionSuccessful();
			db.endTransaction();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {

		try {
			db.beginTransaction();
			String activetable = "CREATE TABLE if NOT EXISTS "
					+ TABLE_NAME
					+ " ("
					+ "id"
					+ " integer primary key autoincrement,"
					+ "active int default 0,"
					+ "agree int default 0)";

			// The table is dropped first so CREATE TABLE IF NOT EXISTS really builds the new
			// schema instead of keeping the old one.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			db.execSQL(activetable);

			db.setTransactionSuccessful();
			db.setVersion(newVersion);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction runs on both paths; if an exception skips setTransactionSuccessful,
			// the drop and create are rolled back together.
			db.endTransaction();
		}

	}

	/**
	 * agree is always written as 1 and id comes from autoincrement; for example insertActive(0)
	 * runs INSERT INTO ActiveTable (active,agree) values ('0','1').
	 */
	public final void insertActive(int active) {
		try {
			getWritableDatabase()
					.execSQL(
							String.format(INSERT_ACTIVE_RECORD,
									active,
									1));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes only the row whose id matches; an unknown id changes nothing and raises no error.
	 */
	public final void updateActive(int id, int active, int agree) {
		try {
			getWritableDatabase().execSQL(
					String.format(UPDATE_ACTIVE_RECORD, active, agree, id));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every row; with AUTOINCREMENT, SQLite keeps its id counter, so later inserts
	 * continue past the old ids.
	 */
	public final void clearTable() {
		try {
			getWritableDatabase().execSQL(CLEAR_TABLE);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * Callers read the result by position as [id, active, agree], for example [3, 1, 1]. An empty
	 * list means the table is empty or the query failed.
	 */
	public final List<Integer> getActiveRecord() {
		List<Integer> list = new ArrayList<Integer>();

		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(GET_ACTIVE_RECORD, null);
			if (null != cursor) {
				// On an empty result isAfterLast is true, so the check below skips reading and the
				// list stays empty.
				cursor.moveToFirst();
				// only the first row is read
				if (!cursor.isAfterLast()) {

					int active = cursor.getInt(cursor.getColumnIndex("active"));
					int isagree = cursor.getInt(cursor.getColumnIndex("agree"));
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					
					// The order of these adds sets the list layout that callers index into.
					list.add(id);
					list.add(active);
					list.add(isagree);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				// The cursor is closed on both the normal and the exception path.
				cursor.close();
			}

		}

		return list;
	}
}
