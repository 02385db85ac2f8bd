/*
 * Checks CheckActivity, started with a bare explicit intent, against the admin state and the
 * stored row. Every test starts with DeviceAdmin active, plants zero or one row through
 * ActiveDbHelper, and runs the activity through its lifecycle. It then reads back whether the
 * admin survived and what the row holds. In all three cases the activity finishes, and only a row
 * whose active value is 1 leaves the admin in place.
 */
package com.brilezo.dockonelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import com.brilezo.dockonelock.db.ActiveDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** CheckActivity started by another app with an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class CheckActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ComponentName admin = new ComponentName(app, DeviceAdmin.class);
	private final DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
	private final ActiveDbHelper db = new ActiveDbHelper(app);

	/**
	 * Runs before each test, so every case begins with DeviceAdmin already active in the shadow
	 * DevicePolicyManager.
	 */
	@Before
	public void adminActive() {
		shadowOf(dpm).setActiveAdmin(admin);
	}

	private Activity check() {
		Intent intent = new Intent().setComponent(new ComponentName(app, CheckActivity.class));
		// setup() drives create, start and resume, so whatever the activity decides is done when
		// get() returns.
		return Robolectric.buildActivity(CheckActivity.class, intent).setup().get();
	}

	@Test
	public void recordNotGrantedRemovesAdminAndKeepsRecord() {
		db.insertActive(0);
		int id = db.getActiveRecord().get(0);
		assertTrue(check().isFinishing());
		assertFalse(dpm.isAdminActive(admin));
		// The row is left as it was, read here as id, active 0, agree 1.
		assertEquals(Arrays.asList(id, 0, 1), db.getActiveRecord());
	}

	@Test
	public void noRecordRemovesAdmin() {
		assertTrue(check().isFinishing());
		assertFalse(dpm.isAdminActive(admin));
		// With no row present the activity adds none.
		assertTrue(db.getActiveRecord().isEmpty());
	}

	@Test
	public void grantedRecordKeepsAdmin() {
		db.insertActive(1);
		assertTrue(check().isFinishing());
		assertTrue(dpm.isAdminActive(admin));
	}
}
