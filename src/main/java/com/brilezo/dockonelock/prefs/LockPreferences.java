/*
 * Wraps a named SharedPreferences file holding one boolean flag under a fixed key. isFlagSet
 * returns true until clearFlag stores false, and a missing key or unavailable preferences also
 * read as true. After release, clearFlag does nothing and isFlagSet returns true. Exceptions are
 * swallowed.
 */
package com.brilezo.dockonelock.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class LockPreferences {
    private static final String KEY_ADD_SHORTCUT = "2367491";
    private Context context;
	private SharedPreferences prefs;

	private LockPreferences(Context context) {
		this.context = context;
	}

	public LockPreferences(Context context, String pref) {
		this(context);
		try {
			if (this.context != null) {
				// prefs stays null if context is null or the lookup throws; every method checks
				// for null.
				this.prefs = this.context.getSharedPreferences(pref,
						Context.MODE_PRIVATE);
			}
		} catch (Exception e) {
		}
	}

	private  boolean hasFlag() {

		boolean ret = false;
		if (this.prefs != null) {

			try {
				// contains separates a key that was never written from one that holds a stored
				// value.
				ret = this.prefs.contains(KEY_ADD_SHORTCUT);
			} catch (Exception e) {
				ret = false;
			}

		}

		return ret;
	}

	public  void release() {
		try {
			this.context = null;
			this.prefs = null;
		} catch (Exception e) {
		}
	}

	public  void clearFlag() {

		if (this.prefs != null) {
			SharedPreferences.Editor e = this.prefs.edit();
			e.putBoolean(KEY_ADD_SHORTCUT, false);
			// commit writes synchronously, so the false value is stored before this method
			// returns.
			e.commit();
		}
	}

	public  boolean isFlagSet() {
		// Starts as true, so a missing key or any failure reads as the flag being set.
		boolean ret = true;
		try {
			if (hasFlag()) {
				if (this.prefs != null) {
					try {
						ret = this.prefs.getBoolean(KEY_ADD_SHORTCUT,
								true);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
}
