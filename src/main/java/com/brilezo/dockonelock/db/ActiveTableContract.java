/*
 * Holds the provider's table URI and the id column name for row selections.
 */
package com.brilezo.dockonelock.db;

import android.net.Uri;

public final class ActiveTableContract {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.brilezo.lock.provider/ActiveTable");

	public static String idColumn = "id";
}
