/*
 * Starts UnInstallActivity by explicit intent and checks how it handles an active or inactive
 * device admin. The checks cover the remove_ok broadcast and the stored active value. Each test
 * plants a row with active 1, activates DeviceAdmin or not, runs the full lifecycle and then reads
 * the shadow state.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** UnInstallActivity started by another app with an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class UnInstallActivityTest {
	private static final String REMOVE_OK = "intent.broadcast.onelock.remove_ok";

	private final Application app = RuntimeEnvironment.getApplication();
	private final ComponentName admin = new ComponentName(app, DeviceAdmin.class);
	private final DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
	private final ActiveDbHelper db = new ActiveDbHelper(app);

	private Activity uninstall() {
		Intent intent = new Intent().setComponent(new ComponentName(app, UnInstallActivity.class));
		return Robolectric.buildActivity(UnInstallActivity.class, intent).setup().get();
	}

	private boolean removeOkSent() {
		// True if any broadcast sent so far in the test carries REMOVE_OK.
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> REMOVE_OK.equals(i.getAction()));
	}

	@Test
	public void activeAdminIsRemoved() {
		db.insertActive(1);
		shadowOf(dpm).setActiveAdmin(admin);
		assertTrue(uninstall().isFinishing());
		assertFalse(dpm.isAdminActive(admin));
		// Here removal is immediate, so the code's own check after it sends nothing.
		assertFalse(removeOkSent());
		// The stored active value stays 1 when the admin was active at the start.
		assertEquals(1, (int) db.getActiveRecord().get(1));
	}

	@Test
	public void inactiveAdminReportsRemovalAndMarksProviderInactive() {
		db.insertActive(1);
		assertTrue(uninstall().isFinishing());
		// With no active admin the activity reports removal at once and sets active to 0.
		assertTrue(removeOkSent());
		assertEquals(0, (int) db.getActiveRecord().get(1));
	}
}
