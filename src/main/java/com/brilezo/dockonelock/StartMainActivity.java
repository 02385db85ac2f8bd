/*
 * Runs the one-key lock. Each onResume first handles one-time preference tasks (a launcher
 * shortcut and a possible version-update prompt), then either walks the user through enabling
 * device admin or, when admin is already active, locks the screen and finishes. The admin path
 * goes from the agreement dialog to requestDeviceAdmin and then onActivityResult, which stores the
 * outcome through ActiveDbHelper, broadcasts success and finishes. lockSettings is read in
 * onResume and shared with AgreeConfirmListener and onActivityResult, and activation is also
 * mirrored into a content provider table.
 */
package com.brilezo.dockonelock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.brilezo.dockonelock.db.ActiveDbHelper;
import com.brilezo.dockonelock.prefs.PrefStore;

import java.util.List;

@SuppressLint("NewApi")
public class StartMainActivity extends Activity {
	private static final String TAG = "onelock";
	private static final String ACTIVE_OK_ACTION = "intent.broadcast.onelock.active_ok";
	private static final String INSTALL_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String LOCK_SOUND_FILE = "media/lock.mp3";
	private static final String PREFS_NAME = "rms@onelock242";
	private static final int STAT_KEY_ADD_SHORTCUT = 2367491;
	private static final int NEED_UPDATE_ONELOCK_KEY = 2433024;
	private static final int REQUEST_CODE_ENABLE_DEVICE_ADMIN = 1;

	/**
	 * fromApp comes from the "fromapp" extra; when it is true, onResume only syncs the provider
	 * and does not lock the screen.
	 */
	private boolean fromApp;
	/**
	 * Set just before the admin request is launched and cleared in onActivityResult, so onDestroy
	 * can tell when the activity was destroyed before the result arrived.
	 */
	private boolean awaitingAdminResult;
	private SoundPlayer music = null;
	/**
	 * Values read from the local table. onResume shows the agreement dialog when the list is empty
	 * or slot 2 is 0, and onActivityResult writes the admin result into slot 1 while keeping slots
	 * 0 and 2.
	 */
	List<Integer> lockSettings = null;
	private void notifyActiveOk(){
		sendBroadcast(new Intent(ACTIVE_OK_ACTION));
	}
	
	/**
	 * Returns true only if the package lookup succeeds and the first row's second column equals 1;
	 * a missing package, a null or empty cursor, or any exception gives false, and the cursor is
	 * closed in every case.
	 */
	private static boolean isActiveInProvider(Context context){
		boolean result = false;
		Cursor cursor = null;
		try{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.brilezo.dockonelock", 0);
			if(packageInfo != null){
				cursor = context.getContentResolver().query(Uri.parse("content://com.brilezo.lock.provider/ActiveTable"), 
						null, null, null, null);
				if(cursor != null){
					cursor.moveToFirst();
					if(!cursor.isAfterLast()){
						result = 1 == cursor.getInt(1);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return result;
	}
	

	/**
	 * Expects lockSettings to have been read already, because onActivityResult writes the result
	 * through it; the explanation string is shown on the system activation screen.
	 */
	final void requestDeviceAdmin() {
		ComponentName deviceAdmin = new ComponentName(this,
				DeviceAdmin.class);
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
				getResources().getString(R.string.onekeylock_tip));
		this.awaitingAdminResult = true;
		startActivityForResult(intent, REQUEST_CODE_ENABLE_DEVICE_ADMIN);
	}
	/**
	 * Sets active and agree to 1 on every row, since no selection is given; it returns true only
	 * when exactly one row changed, so an empty table or two rows both give false.
	 */
	private static boolean markActiveInProvider(Context context) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("active", Integer.valueOf(1));
		contentValues.put("agree", Integer.valueOf(1));
		Uri uri = Uri.parse("content://com.brilezo.lock.provider/ActiveTable");
		return 1 == context.getContentResolver().update(uri, contentValues, null, null);
	}
	
	
	private boolean isDeviceAdminActive(){
		ComponentName deviceAdmin = new ComponentName(this,
				DeviceAdmin.class);
		DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		return dpm.isAdminActive(deviceAdmin);
	}
	
	/**
	 * Searches the launcher favorites table for a row whose title is this app's label, using
	 * launcher below API 8 and launcher2 from API 8 on. A null cursor counts as no shortcut.
	 */
	private boolean hasShortcut() {
		boolean result = false;
		String title = null;
		try {
			final PackageManager pm = getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			title = pm.getApplicationLabel(ai).toString();
		} catch (Exception e) {
		}
		final String uriStr = android.os.Build.VERSION.SDK_INT < 8 ? "content://com.android.launcher.settings/favorites?notify=true"
				: "content://com.android.launcher2.settings/favorites?notify=true";
		final Cursor c = getContentResolver().query(Uri.parse(uriStr), null,
				"title=?", new String[] { title }, null);
		if (c != null && c.getCount() > 0) {
			result = true;
		}
		if (c != null) {
			c.close();
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			Log.d("onelock", "StartMainAcivity onActivityResult......"+requestCode+","+resultCode);
			this.awaitingAdminResult = false;
			boolean active = (resultCode == Activity.RESULT_OK);
			ActiveDbHelper lockDb = new ActiveDbHelper(getApplicationContext());
			// An empty record list means no row exists yet, so one is inserted holding the admin
			// result.
			if(lockSettings.size() == 0){
				lockDb.insertActive(active?1:0);
			}else{
				try{
					// If the list has fewer than three entries or the update fails, the table is
					// cleared and a single fresh row is inserted instead.
					lockDb.updateActive(lockSettings.get(0), active?1:0,lockSettings.get(2));
				}catch(Exception e){
					lockDb.clearTable();
					lockDb.insertActive(active?1:0);
				}			
			}	
			if(active){
				notifyActiveOk();
			}
			lockDb.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			super.finish();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		music = new SoundPlayer();
		music.loadAsset(LOCK_SOUND_FILE, this);
	}
	
	@Override
	protected void onDestroy() {
		try{
			Log.d("onelock", "StartMainAcivity onDestroy......:"+awaitingAdminResult);
			super.onDestroy();
			// When the admin screen ended without onActivityResult, the admin state is read from
			// the system instead, and an active admin is broadcast and written to the provider.
			if(awaitingAdminResult){
				boolean active =isDeviceAdminActive();
				Log.d("onelock", "StartMainAcivity onDestroy......isActive:"+active);
				if(active){
					notifyActiveOk();
					//确保provider数据为激活
					markActiveInProvider(getApplicationContext());
				}
			}
			if(music != null){
				music.release();
			}
			music = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override  
    protected void onPause() {  
        super.onPause();  
        Log.d(TAG, "StartMainAcivity onPause......");
    }  
	
	@Override
	protected void onResume(){
		super.onResume();
		try{
			PrefStore ps = new PrefStore(getApplicationContext(), PREFS_NAME);
			// The shortcut flag defaults to true and is set to false after a completed pass, so
			// the shortcut check runs until it has once finished.
			final boolean addShortcut = ps.getBoolean(STAT_KEY_ADD_SHORTCUT, true);
			if(addShortcut){
				if (!hasShortcut()) {
					Intent shortcut = new Intent(INSTALL_SHORTCUT_ACTION);
					shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
							getString(R.string.app_name));
					shortcut.putExtra("duplicate",
							false);
					Intent intent = new Intent(Intent.ACTION_MAIN);
					// The shortcut relaunches this activity without the "fromapp" extra, so
					// tapping it locks the screen when admin is active.
					intent.setClassName(this, getClass().getName());
					shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
					shortcut.putExtra(
							Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
							Intent.ShortcutIconResource.fromContext(
									this, R.drawable.icon));
					sendBroadcast(shortcut);
				}
				ps.setBoolean(STAT_KEY_ADD_SHORTCUT, false);
			}
			try{
				// The update prompt runs only while this flag is set; the flag is cleared once the
				// installed version code reaches the stored required code.
				if(ps.getBoolean(NEED_UPDATE_ONELOCK_KEY, false)){
					Log.d(TAG, "StartMainAcivity onCreate need update onelock.");
					String packName = getPackageName();		
					final PackageManager pm = getPackageManager();
					PackageInfo packageInfo = pm.getPackageInfo(packName, 0);
					if(packageInfo != null){
						int curCode = packageInfo.versionCode;
						int requiredCode = ps.getValue();
						// Example: installed version 5 with a stored requirement of 7 shows the
						// prompt, while 7 or higher clears the flag.
						if(curCode < requiredCode){
							final String packageName = ps.getString(2445314);
							final String targetName = ps.getString(2441217);
							PackageInfo target = null;
							try{
								// A missing target package leaves target null, which falls through
								// to the failure toast below.
								target = pm.getPackageInfo(packageName, 0);
							}catch(PackageManager.NameNotFoundException e){}
							if(target != null){
								Log.d(TAG, "StartMainAcivity onCreate exist packName:"+packName);
								final String className = ps.getString(2449411);
								try{
									final String note = String.format(getResources().getString(R.string.onekeylock_update_tip), targetName);
									DialogBuilder builder = new DialogBuilder(this);
									builder.setTitle(getResources().getString(R.string.agreetitle));
									builder.setMessage(note);
									builder.setPositiveButton(
											getResources().getString(R.string.confirm), new UpdateConfirmListener(this, packageName, className));
									builder.setNegativeButton(
											getResources().getString(R.string.cancel), new UpdateCancelListener(this));
									CustomDialog dialog = builder.build();
									//position & width & cancel
									Window window = dialog.getWindow();
									WindowManager.LayoutParams lp = window.getAttributes();
									int windowWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
											.getDefaultDisplay().getWidth();
									// The width scales a 60-pixel margin against a 480-pixel
									// baseline: a 720-pixel screen gives factor 1.5 and a dialog
									// width of 720 - 90 = 630.
									float factor = windowWidth == 480?1.0f:windowWidth/480f;
									lp.width = (int) (windowWidth-60*factor);
									window.setGravity(Gravity.CENTER);
									window.setAttributes(lp);
									// Not cancelable, so the dialog can only be closed through its
									// two buttons.
									dialog.setCancelable(false);
									dialog.show();
								}catch(Resources.NotFoundException e){
									e.printStackTrace();
								}
								// the update dialog replaces the lock flow
								Log.d(TAG, "StartMainAcivity onResume......");
								return;
							}
							// Reached when an update is required but the target package is not
							// installed; the lock flow below still runs.
							Toast.makeText(getApplicationContext(), R.string.brilezo_onelock_fail_start_set, Toast.LENGTH_LONG).show();
						}else{
							Log.d(TAG, "StartMainAcivity onCreate cur ver code("+curCode+") higer than "+requiredCode);
							ps.setBoolean(NEED_UPDATE_ONELOCK_KEY, false);
						}
					}else{
						Log.d(TAG, "StartMainAcivity onCreate unexist packName:"+packName);
					}
				}
			}catch(Exception e){
			}
			
			ps.release();
		}catch(Exception e){
		}
		try{
			fromApp = getIntent().getBooleanExtra("fromapp", false);
			// Without active admin the record is read first, because the agreement choice and
			// onActivityResult both depend on lockSettings.
			if(!isDeviceAdminActive()){
				ActiveDbHelper lockDb = new ActiveDbHelper(this);
				lockSettings = lockDb.getActiveRecord();
				try{
					lockDb.close();
				}catch(Exception e){}
				// A record with slot 2 set skips the agreement dialog and goes straight to the
				// system admin request.
				if(lockSettings.size() == 0 || lockSettings.get(2) == 0){
					Log.d(TAG, "StartMainAcivity onCreate openAgreeDia......");
					DialogBuilder builder = new DialogBuilder(this);
					builder.setTitle(getResources().getString(R.string.agreetitle));
					builder.setMessage(getResources().getString(R.string.agree));
					builder.setPositiveButton(
							getResources().getString(R.string.confirm), new AgreeConfirmListener(this));
					builder.setNegativeButton(
							getResources().getString(R.string.cancel), new AgreeCancelListener(this));
					CustomDialog dialog = builder.build();
					Window window = dialog.getWindow();
					WindowManager.LayoutParams lp = window.getAttributes();
					int windowWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
							.getDefaultDisplay().getWidth();
					float factor = windowWidth == 480?1.0f:windowWidth/480f;
					lp.width = (int) (windowWidth-60*factor);
					window.setGravity(Gravity.CENTER);
					window.setAttributes(lp);
					dialog.setCancelable(false);
					dialog.show();
				}else{
					Log.d(TAG, "StartMainAcivity onCreate activeOneLock......");
					requestDeviceAdmin();
				}
			}else{
				// Admin is active here, so a provider that still reads inactive is corrected and
				// the success broadcast is sent again.
				if(!isActiveInProvider(this)){
					boolean rst = markActiveInProvider(this);
					notifyActiveOk();
					Log.d(TAG, "StartMainAcivity onCreate setActive:"+rst);
				}	
				Log.d(TAG, "StartMainAcivity onCreate lockNow:"+!fromApp);
				if(!fromApp){
					try{
						final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
						// With the screen already off, nothing is locked and the activity simply
						// finishes.
						if (!pm.isScreenOn()) {
							finish();
							Log.d(TAG, "StartMainAcivity onResume......");
							return;
						}
					}catch(Exception e){
						e.printStackTrace();
						Log.d(TAG, "StartMainAcivity onResume......");
						return;
					}
					try{
						if(music != null){
							music.play();
						}
					}catch(Exception e){}
					try{
						// The keyguard lock is disabled before lockNow and re-enabled right after
						// it, so it is not left disabled; older releases call lockNow alone.
						if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							KeyguardManager km = (KeyguardManager) getSystemService(Context. KEYGUARD_SERVICE);  
				            KeyguardManager.KeyguardLock kl = km.newKeyguardLock(getApplicationContext().getPackageName());  
				            if(null != kl){
				            	kl.disableKeyguard();
				            }
							DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
							mDPM.lockNow();
							if(null != kl){
								kl.reenableKeyguard();
				            }
						} else {
							DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
							dpm.lockNow();
						}
						
						// Only reached when lockNow did not throw; after an exception the activity
						// stays open.
						finish();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			finish();
		}
		Log.d(TAG, "StartMainAcivity onResume......");
	}
}
