/*
 * Runs the start-up work of StartMainActivity when it gets message 100. It first installs a
 * launcher shortcut once if a stored flag asks for it. If the app is an active device admin it
 * locks the screen at once; otherwise it starts activation. Activation shows an agreement dialog
 * whose buttons hand off to ConfirmClickListener and CancelClickListener, unless the stored record
 * already shows agreement. It fills adminComponent, devicePolicyManager, database and lockState on
 * the activity, and the listeners read those fields later.
 */
package com.brilezo.dockonelock;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.brilezo.dockonelock.db.ActiveDbHelper;
import com.brilezo.dockonelock.prefs.LockPreferences;

final class ActivityHandler extends Handler{
	final StartMainActivity activity;
	ActivityHandler(StartMainActivity activity){
		this.activity = activity;
	}
	@Override
	public final void handleMessage(Message msg) {
		try {
			// Only message 100 does work; the outer catch discards anything thrown.
			switch (msg.what) {
			case 100:

				try {
					// 基础设置
					activity.adminComponent = new ComponentName(activity, DeviceAdmin.class);
					activity.devicePolicyManager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
					try {
						LockPreferences lockPreferences = new LockPreferences(activity.getApplicationContext(),
								"rms@onelock242");
						// The shortcut broadcast is sent at most once per flag, because the flag
						// is cleared whether or not a shortcut was already installed.
						if (lockPreferences.isFlagSet()) {
							if (!activity.isShortcutInstalled()) {
								Intent shortcut = new Intent(
										"com.android.launcher.action.INSTALL_SHORTCUT");
								shortcut.putExtra(
										"android.intent.extra.shortcut.NAME",
										activity.getString(R.string.app_name));
								shortcut.putExtra("duplicate", false);
								Intent launchIntent = new Intent(
										Intent.ACTION_MAIN);
								// The shortcut launches this same activity class by name.
								launchIntent.setClassName(activity, activity
										.getClass().getName());
								shortcut.putExtra(
										"android.intent.extra.shortcut.INTENT",
										launchIntent);
								shortcut
										.putExtra(
												"android.intent.extra.shortcut.ICON_RESOURCE",
												Intent.ShortcutIconResource
														.fromContext(
																activity,
																R.drawable.icon));
								activity.sendBroadcast(shortcut);
							}
							lockPreferences.clearFlag();
						}
						lockPreferences.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 判断是否激活
					if (activity.isDeviceAdminActive()) {
						// 已被激活，close lock
						try {
							activity.devicePolicyManager.lockNow();
							// With no player the screen is still locked, silently.
							if (activity.player != null)
								activity.player.play();
						} catch (Exception e) {
							e.printStackTrace();
						}
						activity.finish();
					} else {
						// 没有被激活，激活
						activity.database = new ActiveDbHelper(activity);
						activity.lockState = activity.database.getActiveRecord();
						// The agreement dialog appears when there is no record yet or its third
						// value is 0; ConfirmClickListener sets that value to 1, so later launches
						// go straight to requestDeviceAdmin.
						if (activity.lockState.size() == 0
								|| (activity.lockState.get(2) == 0)) {
							Resources res = activity.getResources();
							String dialogMsg = res.getString(R.string.agree);
							DialogBuilder builder = new DialogBuilder(activity);
							builder.setTitle(res.getString(R.string.agreetitle));
							builder.setMessage(dialogMsg);
							builder.setPositiveButton(
									res.getString(R.string.confirm),
									new ConfirmClickListener(activity));
							builder.setNegativeButton(
									res.getString(R.string.cancel),
									new CancelClickListener(activity));
							CustomDialog dialog = builder.build();
							// set width
							Window window = dialog.getWindow();
							WindowManager.LayoutParams wl = window.getAttributes();
							int windowWidth = ((WindowManager) activity
									.getSystemService(Context.WINDOW_SERVICE))
									.getDefaultDisplay().getWidth();
							// 根据实际窗口宽度与480的比例自适应宽度
							wl.width = (int) (windowWidth - (windowWidth == 480 ? 1.0f : windowWidth / 480.0f) * 60.0f);
							window.setGravity(Gravity.CENTER);
							window.setAttributes(wl);
							dialog.setCancelable(false);
							dialog.show();
						} else {
							Log.d("onelock","StartMainAcivity onCreate 重新激活......");
							activity.requestDeviceAdmin();
						}
					}
				} catch (Exception e) {
					// Any failure in this start-up path ends in finish(), including a null dialog
					// from build().
					e.printStackTrace();
					activity.finish();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}
}
