/*
 * Exercises ActiveProvider through the application's ContentResolver. It covers queries on the
 * table and on single rows, bulk update, row and table delete with change notification, MIME
 * types, rejection of row URIs for insert and update, and the helper's upgrade. Rows written
 * through the provider are read back both through it and through ActiveDbHelper, since both use
 * the same table.
 */
package com.brilezo.dockonelock.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ActiveProvider as other apps reach it through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ActiveProviderTest {
	/**
	 * The table URI; a row id appended to it, as insert returns, addresses a single row.
	 */
	private static final Uri TABLE = Uri.parse("content://com.brilezo.lock.provider/ActiveTable");

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Returns the new row's URI, whose last segment is the id that ContentUris.parseId reads.
	 */
	private Uri insert(int active) {
		ContentValues values = new ContentValues();
		values.put("active", active);
		values.put("agree", 1);
		return resolver.insert(TABLE, values);
	}

	private int count(Uri uri) {
		try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
			return cursor.getCount();
		}
	}

	@Test
	public void queryInsertUpdateDeleteAndTypes() {
		Uri first = insert(0);
		Uri second = insert(1);
		assertEquals(2, count(TABLE));
		try (Cursor cursor = resolver.query(second, null, null, null, null)) {
			cursor.moveToFirst();
			// On a row URI, column 0 is the id and column 1 the active value.
			assertEquals(ContentUris.parseId(second), cursor.getLong(0));
			assertEquals(1, cursor.getInt(1));
		}
		// The sort order is passed through, so id DESC puts the later row first.
		try (Cursor cursor = resolver.query(TABLE, null, null, null, "id DESC")) {
			cursor.moveToFirst();
			assertEquals(ContentUris.parseId(second), cursor.getLong(0));
		}
		// The app's own helper reads the same rows.
		assertEquals(ContentUris.parseId(first),
				(long) new ActiveDbHelper(RuntimeEnvironment.getApplication()).getActiveRecord().get(0));

		ContentValues active = new ContentValues();
		active.put("active", 1);
		// A null selection updates every row, here both, and the count comes back.
		assertEquals(2, resolver.update(TABLE, active, null, null));

		int[] changes = {0};
		Cursor observed = resolver.query(TABLE, null, null, null, null);
		// The observer is registered on a cursor opened before the delete, and the single-row
		// delete notifies it exactly once.
		observed.registerContentObserver(new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changes[0]++;
			}
		});
		assertEquals(1, resolver.delete(first, null, null));
		assertEquals(1, changes[0]);
		observed.close();
		assertEquals(1, count(TABLE));
		insert(0);
		// Deleting the table URI with no selection removes every row and returns their count, here
		// 2.
		assertEquals(2, resolver.delete(TABLE, null, null));
		assertEquals(0, count(TABLE));

		assertEquals("vnd.android.cursor.dir/vnd.com.brilezo.active", resolver.getType(TABLE));
		assertEquals("vnd.android.cursor.item/vnd.com.brilezo.active", resolver.getType(second));
	}

	@Test
	public void upgradeRecreatesTheTableEmpty() {
		ActiveDbHelper helper = new ActiveDbHelper(RuntimeEnvironment.getApplication());
		helper.insertActive(1);
		// onUpgrade is called directly from version 1 to 2; the row inserted before it is gone
		// afterwards.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		assertEquals(0, helper.getActiveRecord().size());
	}

	@Test
	public void rowUriIsRejectedForInsertAndUpdate() {
		Uri row = insert(0);
		// Insert and update accept only the table URI; a row URI makes both throw
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(row, new ContentValues()));
		assertThrows(IllegalArgumentException.class, () -> resolver.update(row, new ContentValues(), null, null));
	}
}
