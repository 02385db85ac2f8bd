/*
 * Records the user's agreement in the local table, then asks the system to enable device admin
 * through StartMainActivity.
 */
package com.brilezo.dockonelock;

import android.content.DialogInterface;

import com.brilezo.dockonelock.db.ActiveDbHelper;

final class AgreeConfirmListener implements DialogInterface.OnClickListener {
	final StartMainActivity activity;
	AgreeConfirmListener(StartMainActivity activity){
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ActiveDbHelper lockDb = null;
		try{	
			lockDb = new ActiveDbHelper(activity.getApplicationContext());
			// Without a row, one is inserted and read back so onActivityResult updates it rather
			// than inserting again; otherwise slot 2, which onResume tests against 0, becomes 1.
			if(activity.lockSettings.size() == 0){
				lockDb.insertActive(0);
				activity.lockSettings = lockDb.getActiveRecord();
			}else{
				lockDb.updateActive(activity.lockSettings.get(0), activity.lockSettings.get(1), 1);
			}
			activity.requestDeviceAdmin();
			dialog.dismiss();
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		try{
			lockDb.close();
		}catch(Exception e){}
	}
	
}
