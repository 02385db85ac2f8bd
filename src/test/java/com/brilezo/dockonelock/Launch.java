/*
 * Runs StartMainActivity once the way a launcher would and prints what a person would see and what
 * the app did, asserting nothing. System properties set the starting state before launch: the
 * admin property activates DeviceAdmin, and fromapp goes through StartMainActivityTest.launch to
 * add the extra. After launch it reads the latest dialog, any pending device-admin request, the
 * captured MediaPlayer, the keyguard, every sent broadcast and whether the activity is finishing.
 */
package com.brilezo.dockonelock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: launches StartMainActivity as the launcher does, on Robolectric's phone, and prints
 * what the user sees and what the app did. Not part of the test run; see the README.
 * -Dadmin=active makes the device admin active; -Dfromapp=true adds the extra.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/**
	 * Every view id of the dialog layout that may carry text; only the visible ones are printed,
	 * each under its resource entry name.
	 */
	private static final int[] DIALOG_VIEWS = { R.id.title, R.id.message, R.id.positiveButton,
			R.id.negativeButton, R.id.neutralButton, R.id.SingleFullButton };

	private MediaPlayer player;

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		// Each media source reports a 500 ms duration with no preparation delay, and the create
		// listener keeps the last player built so its state can be printed.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
		if ("active".equals(System.getProperty("admin"))) {
			shadowOf(app.getSystemService(DevicePolicyManager.class))
					.setActiveAdmin(new ComponentName(app, DeviceAdmin.class));
		}
		// Boolean.getBoolean is true only when the system property fromapp is the string true.
		StartMainActivity activity = StartMainActivityTest.launch(app, Boolean.getBoolean("fromapp")).get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			for (int id : DIALOG_VIEWS) {
				View view = dialog.findViewById(id);
				if (view.getVisibility() == View.VISIBLE) {
					System.out.println("  " + app.getResources().getResourceEntryName(id) + ": "
							+ ((TextView) view).getText());
				}
			}
		}
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		if (request != null) {
			System.out.println("Device-admin request: "
					+ request.intent.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
		}
		System.out.println("Lock sound playing: " + player.isPlaying());
		System.out.println("Screen locked: " + app.getSystemService(KeyguardManager.class).isKeyguardLocked());
		for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			System.out.println("Broadcast: " + broadcast.getAction());
		}
		System.out.println("Activity finished: " + activity.isFinishing());
	}
}
