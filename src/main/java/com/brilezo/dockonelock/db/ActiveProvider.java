/*
 * Exposes ActiveTable to other components through content URIs. A UriMatcher maps "ActiveTable" to
 * the whole table and "ActiveTable/<digits>" to one row by id. Delete and query accept both forms,
 * and for a row URI they AND the id condition with the caller's selection. Insert and update
 * accept only the table URI. Each operation stores the helper's writable database in the shared
 * field database. Delete and insert send change notifications, and query registers the returned
 * cursor on the requested URI.
 */
package com.brilezo.dockonelock.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * Exposes ActiveTable under the com.brilezo.lock.provider authority. Each call gets the writable
 * database again through the helper.
 */
public class ActiveProvider extends ContentProvider {

	/**
	 * Must equal the authority in ActiveTableContract.CONTENT_URI, or the row URIs that insert
	 * returns will not match this matcher.
	 */
	private static final String AUTHORITIES = "com.brilezo.lock.provider";
	private static final String TABLE_NAME = "ActiveTable";
	private static final int ACTIVE_TABLE = 1;
	private static final int ACTIVE_ROW = 2;
	private static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.com.brilezo.active";
	private static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.com.brilezo.active";

	/**
	 * URIs that match no pattern return NO_MATCH (-1) and fall into the default branches.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {

		URI_MATCHER.addURI(AUTHORITIES, TABLE_NAME,
				ACTIVE_TABLE);

		// "#" matches digits only, so a path such as ActiveTable/abc is not treated as a row URI.
		URI_MATCHER.addURI(AUTHORITIES, TABLE_NAME + "/#",
				ACTIVE_ROW);
	}

	/**
	 * Both fields are set in onCreate; each operation then reassigns database from the helper.
	 */
	ActiveDbHelper dbHelper;
	SQLiteDatabase database;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		int count = 0;
		database = dbHelper.getWritableDatabase();

		switch (URI_MATCHER.match(uri)) {
		case ACTIVE_TABLE:
			count = database.delete(TABLE_NAME, selection,
					selectionArgs);

			break;

		case ACTIVE_ROW:

			// The path segments are [ActiveTable, id]; for .../ActiveTable/5 with selection
			// "active=1", the WHERE becomes id=5 AND (active=1 ).
			String rowID = uri.getPathSegments().get(1);
			count = database.delete(TABLE_NAME,
					ActiveTableContract.idColumn
							+ "="
							+ rowID
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
									+ " )" : ""), selectionArgs);

			break;

		// An unmatched URI deletes nothing and returns 0, but the notification below is still
		// sent.
		default:
			break;
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {

		// An unmatched URI leaves this null.
		String mimeType = null;
		switch (URI_MATCHER.match(uri)) {
		case ACTIVE_TABLE:

			mimeType = CONTENT_TYPE_DIR;
			break;

		case ACTIVE_ROW:

			mimeType = CONTENT_TYPE_ITEM;
			break;

		default:
			break;
		}

		return mimeType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		database = dbHelper.getWritableDatabase();
		// Row URIs are rejected; only the table URI may insert.
		if (URI_MATCHER.match(uri) != ACTIVE_TABLE) {

			throw new IllegalArgumentException("Unknown URI" + uri);
		}

		long rowID = database.insert(TABLE_NAME, null, values);
		// SQLiteDatabase.insert returns -1 on failure, and autoincrement ids start at 1, so a
		// positive value marks success.
		if (rowID > 0) {

			Uri rowUri = ContentUris.withAppendedId(
					ActiveTableContract.CONTENT_URI, rowID);

			getContext().getContentResolver().notifyChange(rowUri, null);

			Log.i("TAG", "Insert......");
			return rowUri;
		} else {

			throw new IllegalArgumentException("Unknown URI" + uri);
		}
	}

	@Override
	public boolean onCreate() {

		// Opens a separate database file named after the table through Context and runs the
		// helper's CREATE on it. Later operations use the helper's own database instead. The
		// method returns true only if that open succeeded.
		dbHelper = new ActiveDbHelper(getContext());
		try {
			database = getContext().openOrCreateDatabase(TABLE_NAME,
					Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (database != null) {
			dbHelper.onCreate(database);
			database.close();
			return true;
		}

		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		database = dbHelper.getWritableDatabase();

		Cursor cursor = null;
		switch (URI_MATCHER.match(uri)) {
		case ACTIVE_TABLE:
			cursor = database.query(TABLE_NAME, projection,
					selection, selectionArgs, null, null, sortOrder);
			break;

		case ACTIVE_ROW:

			String rowID = uri.getPathSegments().get(1);
			cursor = database
					.query(TABLE_NAME,
							projection,
							// 查询语句
							ActiveTableContract.idColumn
									+ "="
									+ rowID
									+ (!TextUtils.isEmpty(selection) ? " AND ("
											+ selection + " )" : ""),
							selectionArgs, null, null, sortOrder);
			break;

		default:
			break;
		}

		// Registers the cursor with the resolver, so a notifyChange on this URI tells its
		// observers that the data changed.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		// Row URIs are rejected before the switch, so updates apply the caller's selection to the
		// whole table.
		if (URI_MATCHER.match(uri) != ACTIVE_TABLE) {

			throw new IllegalArgumentException("update Unknown URI" + uri);
		}

		int count = 0;
		database = dbHelper.getWritableDatabase();

		switch (URI_MATCHER.match(uri)) {
		case ACTIVE_TABLE:

			// Returns the number of rows changed; unlike delete and insert, no change notification
			// is sent.
			count = database.update(TABLE_NAME, values, selection,
					selectionArgs);
			break;

		case ACTIVE_ROW:

			String rowID = uri.getPathSegments().get(1);

			count = database
					.update(TABLE_NAME,
							values,
							// 更新语句
							ActiveTableContract.idColumn
									+ "="
									+ rowID
									+ (!TextUtils.isEmpty(selection) ? "AND ("
											+ selection + " )" : ""),
							selectionArgs);

			break;

		default:
			break;
		}

		return count;
	}
}
