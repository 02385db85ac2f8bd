/*
 * Drives StartMainActivity through the launcher intent in each of its states and checks what it
 * leaves behind: the stored row, broadcasts, the lock, the sound, dialogs and started activities.
 * Helpers plant the state first, as a row through ActiveDbHelper, an active admin in the shadow
 * DevicePolicyManager, update entries in shared preferences or an installed package. Launch then
 * runs the full lifecycle. The assertions read getActiveRecord as id, active, agree. With no
 * agreed row it shows the agreement dialog, with a row but no admin it asks for the admin at once,
 * and with both it locks unless the screen is off or the fromapp extra is set.
 */
package com.brilezo.dockonelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.brilezo.dockonelock.db.ActiveDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** StartMainActivity started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivityTest {
	/**
	 * Action of the broadcast counted here; it appears when the activity sets active to 1 on a row
	 * that held 0, and not when the row already held 1.
	 */
	private static final String ACTIVE_OK = "intent.broadcast.onelock.active_ok";
	/**
	 * Action of the broadcast that asks the launcher to add a home-screen shortcut.
	 */
	private static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	private final Application app = RuntimeEnvironment.getApplication();
	private final ComponentName admin = new ComponentName(app, DeviceAdmin.class);
	private final ActiveDbHelper db = new ActiveDbHelper(app);
	/**
	 * Set by the create listener in phone(), so it holds the last MediaPlayer the activity built;
	 * tests that read it rely on one having been built.
	 */
	private MediaPlayer player;

	@Before
	public void phone() {
		// Media info plays the part of the phone's decoder.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
	}

	/**
	 * Shared with Launch. The intent has the launcher action and category plus an explicit class.
	 * setup() runs create, start and resume before returning the controller, so callers can still
	 * drive pause, stop and destroy.
	 */
	static ActivityController<StartMainActivity> launch(Context context, boolean fromApp) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(context, StartMainActivity.class.getName());
		if (fromApp) {
			intent.putExtra("fromapp", true);
		}
		return Robolectric.buildActivity(StartMainActivity.class, intent).setup();
	}

	private StartMainActivity launch() {
		return launch(app, false).get();
	}

	private void activateAdmin() {
		shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
	}

	private boolean locked() {
		return app.getSystemService(KeyguardManager.class).isKeyguardLocked();
	}

	private List<Intent> broadcasts(String action) {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(intent -> action.equals(intent.getAction())).collect(Collectors.toList());
	}

	/**
	 * Returns the row id, the first element of getActiveRecord.
	 */
	private int insertAgreed(int active) {
		db.insertActive(active);
		return db.getActiveRecord().get(0);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Clicks a button of the shown dialog; the dialog and the activity close. */
	private static void clickClosing(Activity activity, int button) {
		// The most recently shown dialog is the one the test has just caused.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	private static IntentForResult adminRequest(Activity activity) {
		// Each call consumes one pending for-result start, then checks that it is the request to
		// add a device admin.
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
		return request;
	}

	@Test
	public void lockNowMarksProviderPlaysSoundLocksAndFinishes() {
		int id = insertAgreed(0);
		activateAdmin();
		StartMainActivity activity = launch();
		// The row flips to active 1 while agree stays 1, and the same action both plays the sound
		// and locks.
		assertEquals(Arrays.asList(id, 1, 1), db.getActiveRecord());
		assertEquals(1, broadcasts(ACTIVE_OK).size());
		assertTrue(player.isPlaying());
		assertTrue(locked());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lockNowWithProviderAlreadyActiveSendsNoBroadcast() {
		insertAgreed(1);
		activateAdmin();
		launch();
		assertTrue(broadcasts(ACTIVE_OK).isEmpty());
		assertTrue(locked());
	}

	@Test
	public void screenAlreadyOffFinishesWithoutLocking() {
		activateAdmin();
		// With the shadow screen already off, the activity finishes with no sound and no lock.
		shadowOf(app.getSystemService(PowerManager.class)).turnScreenOn(false);
		StartMainActivity activity = launch();
		assertFalse(locked());
		assertFalse(player.isPlaying());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fromAppSyncsProviderWithoutLocking() {
		int id = insertAgreed(0);
		activateAdmin();
		// With the fromapp extra the row and the broadcast change as in a normal lock, but the
		// keyguard stays unlocked.
		launch(app, true);
		assertEquals(Arrays.asList(id, 1, 1), db.getActiveRecord());
		assertEquals(1, broadcasts(ACTIVE_OK).size());
		assertFalse(locked());
	}

	@Test
	public void agreementConfirmStoresAgreedRecordAndRequestsAdmin() {
		StartMainActivity activity = launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.agreetitle), text(dialog, R.id.title));
		assertEquals(app.getString(R.string.agree), text(dialog, R.id.message));
		assertEquals(app.getString(R.string.confirm), text(dialog, R.id.positiveButton));
		assertEquals(app.getString(R.string.cancel), text(dialog, R.id.negativeButton));
		assertEquals(View.GONE, dialog.findViewById(R.id.neutralButton).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.SingleFullButton).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());
		int screen = activity.getWindowManager().getDefaultDisplay().getWidth();
		// The width keeps a margin of 60 px per 480 px of screen: a 480-wide screen gives 420, and
		// a 320-wide one gives 320 - 40 = 280.
		assertEquals((int) (screen - 60 * (screen / 480f)), dialog.getWindow().getAttributes().width);

		dialog.findViewById(R.id.positiveButton).performClick();
		assertFalse(dialog.isShowing());
		// Only active and agree are checked, since the new row's id is not known beforehand.
		assertEquals(Arrays.asList(0, 1), db.getActiveRecord().subList(1, 3));
		Intent request = adminRequest(activity).intent;
		assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertEquals(app.getString(R.string.onekeylock_tip),
				request.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
	}

	@Test
	public void agreementConfirmOnRecordNotAgreedSetsAgreeInPlace() {
		int id = insertAgreed(0);
		// Setting agree to 0 makes the dialog appear; confirming then sets agree to 1 on the same
		// id instead of adding a row.
		db.updateActive(id, 0, 0);
		StartMainActivity activity = launch();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(Arrays.asList(id, 0, 1), db.getActiveRecord());
		adminRequest(activity);
	}

	@Test
	public void agreementCancelClosesWithoutRequest() {
		StartMainActivity activity = launch();
		clickClosing(activity, R.id.negativeButton);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(db.getActiveRecord().isEmpty());
	}

	@Test
	public void agreedRecordRequestsAdminAtOnce() {
		insertAgreed(0);
		StartMainActivity activity = launch();
		// No dialog was ever created, so getLatestDialog returns null.
		assertNull(ShadowDialog.getLatestDialog());
		adminRequest(activity);
	}

	@Test
	public void adminGrantedStoresActiveAndBroadcasts() {
		int id = insertAgreed(0);
		StartMainActivity activity = launch();
		// Feeds RESULT_OK back for the admin request, as the system would after the user accepts.
		shadowOf(activity).receiveResult(adminRequest(activity).intent, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList(id, 1, 1), db.getActiveRecord());
		assertEquals(1, broadcasts(ACTIVE_OK).size());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adminRefusedStoresInactive() {
		int id = insertAgreed(1);
		StartMainActivity activity = launch();
		// A refused request turns a stored active 1 into 0 and sends no broadcast.
		shadowOf(activity).receiveResult(adminRequest(activity).intent, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList(id, 0, 1), db.getActiveRecord());
		assertTrue(broadcasts(ACTIVE_OK).isEmpty());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void destroyedWhileRequestPendingSyncsActiveAdmin() {
		int id = insertAgreed(0);
		ActivityController<StartMainActivity> controller = launch(app, false);
		adminRequest(controller.get());
		// The admin turns active while the request is outstanding and no result ever arrives, so
		// only the destroy path can notice it.
		activateAdmin();
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList(id, 1, 1), db.getActiveRecord());
		assertEquals(1, broadcasts(ACTIVE_OK).size());
	}

	@Test
	public void shortcutIsOfferedOnFirstResumeOnly() {
		launch();
		List<Intent> shortcuts = broadcasts(INSTALL_SHORTCUT);
		assertEquals(1, shortcuts.size());
		Intent shortcut = shortcuts.get(0);
		assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(new ComponentName(app, StartMainActivity.class), target.getComponent());
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		// The icon is named by its full resource name.
		assertEquals(app.getResources().getResourceName(R.drawable.icon), icon.resourceName);

		// A second launch in the same test sends no new shortcut broadcast, so the first offer
		// leaves state that later launches see.
		launch();
		assertEquals(1, broadcasts(INSTALL_SHORTCUT).size());
	}

	/**
	 * Writes the shared-preference entries the activity reads for its update prompt. The boolean
	 * entry is the flag updateFlag reads back, and version goes into the int entry. The strings
	 * give the package, the label shown in the prompt and the activity class that is started.
	 */
	private void storeUpdate(int version) {
		app.getSharedPreferences("rms@onelock242", Context.MODE_PRIVATE).edit()
				.putBoolean("2433024", true).putInt("2437121", version)
				.putString("2445314", "com.example.target").putString("2441217", "Target")
				.putString("2449411", "com.example.target.Main").commit();
	}

	/**
	 * Registers a package of that name in the shadow PackageManager, so the activity finds the
	 * target installed.
	 */
	private void installTarget() {
		PackageInfo target = new PackageInfo();
		target.packageName = "com.example.target";
		shadowOf(app.getPackageManager()).installPackage(target);
	}

	private boolean updateFlag() {
		// Reads false when the entry is absent.
		return app.getSharedPreferences("rms@onelock242", Context.MODE_PRIVATE).getBoolean("2433024", false);
	}

	@Test
	public void updatePromptConfirmStartsUninstallAndTarget() {
		storeUpdate(2);
		installTarget();
		StartMainActivity activity = launch();
		// The label stored in preferences is formatted into the prompt's message.
		assertEquals(String.format(app.getString(R.string.onekeylock_update_tip), "Target"),
				text(ShadowDialog.getLatestDialog(), R.id.message));
		clickClosing(activity, R.id.positiveButton);
		// The latest start comes back first.
		assertEquals(new ComponentName("com.example.target", "com.example.target.Main"),
				shadowOf(app).getNextStartedActivity().getComponent());
		assertEquals(new ComponentName(app, UnInstallActivity.class),
				shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void updatePromptCancelOnlyCloses() {
		storeUpdate(2);
		installTarget();
		clickClosing(launch(), R.id.negativeButton);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void installedVersionReachedClearsFlagAndRunsNormalFlow() {
		// With the stored value at 1 instead of 2, the activity clears the flag and falls through
		// to the agreement dialog.
		storeUpdate(1);
		installTarget();
		launch();
		assertFalse(updateFlag());
		assertEquals(app.getString(R.string.agree), text(ShadowDialog.getLatestDialog(), R.id.message));
	}

	@Test
	public void updateTargetMissingKeepsFlagAndRunsNormalFlow() {
		// Without the target package installed the flag stays set and no update prompt appears.
		storeUpdate(2);
		launch();
		assertTrue(updateFlag());
		assertEquals(app.getString(R.string.agree), text(ShadowDialog.getLatestDialog(), R.id.message));
	}
}
