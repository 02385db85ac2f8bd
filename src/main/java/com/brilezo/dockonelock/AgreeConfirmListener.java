package com.brilezo.dockonelock;

import android.content.DialogInterface;

import com.brilezo.dockonelock.db.ActiveDb;

final class AgreeConfirmListener implements DialogInterface.OnClickListener {
	final StartMainActivity activity;
	AgreeConfirmListener(StartMainActivity activity){
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ActiveDb lockDb = null;
		try{	
			lockDb = new ActiveDb(activity.getApplicationContext());
			if(activity.lockSettings.size() == 0){
				lockDb.setActive(0);
				activity.lockSettings = lockDb.loadSettings();
			}else{
				lockDb.saveSettings(activity.lockSettings.get(0), activity.lockSettings.get(1), 1);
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
