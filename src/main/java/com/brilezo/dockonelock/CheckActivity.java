/*
 * Activity with no screen that drops admin rights, when the app is an active device admin, unless
 * the stored activation record allows keeping them. It finishes in every case.
 */
package com.brilezo.dockonelock;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.brilezo.dockonelock.db.ActiveDbHelper;

import java.util.List;

public class CheckActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			Log.d("onelock", "CheckActivity......");
			ComponentName adminComponent = new ComponentName(this, DeviceAdmin.class);
			DevicePolicyManager devicePolicyManager = (DevicePolicyManager)this.getSystemService(Context.DEVICE_POLICY_SERVICE);
			if (devicePolicyManager.isAdminActive(adminComponent)) {
				Log.d("onelock", "CheckActivity ... isactivive ok");
				ActiveDbHelper lockDb = new ActiveDbHelper(this);
				try{
					List<Integer> lockState = lockDb.getActiveRecord();
					Log.d("onelock", "list......"+lockState.size());
					// An empty record means admin is removed and the table cleared; otherwise
					// admin is kept only while the second value equals 1.
					if(lockState.size()>0){
						if(lockState.get(1) != 1){
							Log.d("onelock", "CheckActivity removeActiveAdmin......");
							devicePolicyManager.removeActiveAdmin(adminComponent);
							// Removal rewrites the record with its second value set to 0 and keeps
							// the first and third values.
							lockDb.updateActive(lockState.get(0), 0, lockState.get(2));
						}
					}
					else{
						Log.d("onelock", "CheckActivity removeActiveAdmin......");
						devicePolicyManager.removeActiveAdmin(adminComponent);
						lockDb.clearTable();
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					try {
						lockDb.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				Log.d("onelock", "uninstall is not AdminActive");
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			// finish() sits in finally, so the activity closes even when a lookup throws.
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
