/*
 * Removes this app's device admin without showing UI and records the change by broadcasting the
 * remove action and writing an inactive flag to the provider table. The activity always finishes
 * in onCreate, whether or not any step fails.
 */
package com.brilezo.dockonelock;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class UnInstallActivity extends Activity {
	private static final String TAG = "onelock";
	private static final String REMOVE_OK_ACTION = "intent.broadcast.onelock.remove_ok";

	private void notifyRemoveOk(){
		sendBroadcast(new Intent(REMOVE_OK_ACTION));
	}
	
	/**
	 * Sets active to 0 on every row; returns true only when exactly one row changed, and false on
	 * any exception.
	 */
	private static boolean markInactiveInProvider(Context context) {
		try{
			ContentValues contentValues = new ContentValues();
			contentValues.put("active", Integer.valueOf(0));
			Uri uri = Uri.parse("content://com.brilezo.lock.provider/ActiveTable");
			return 1 == context.getContentResolver().update(uri, contentValues, null, null);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedinstanceState) {
		try{
			super.onCreate(savedinstanceState);
			Log.d("onelock", "uninstall......");
			ComponentName deviceAdmin = new ComponentName(this,
					DeviceAdmin.class);
			DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			if (mDPM.isAdminActive(deviceAdmin)) {
				mDPM.removeActiveAdmin(deviceAdmin);
				// The broadcast and provider update in this branch depend on the re-check right
				// after removeActiveAdmin still reporting the admin as active.
				boolean adminActive = mDPM.isAdminActive(deviceAdmin);
				Log.d("onelock", "removeActiveAdmin......"+adminActive);
				if(adminActive){
					notifyRemoveOk(); 
					markInactiveInProvider(this);
				}
			} else {
				// Admin is already inactive, so the removal is only reported and recorded.
				Log.d("onelock", "uninstall is not AdminActive");
				notifyRemoveOk(); 
				boolean rst = markInactiveInProvider(this);
				Log.d(TAG, "StartMainAcivity onCreate setNotActive:"+rst);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
