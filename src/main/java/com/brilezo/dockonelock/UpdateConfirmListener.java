package com.brilezo.dockonelock;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Confirm button of the update prompt. It starts UnInstallActivity to drop the admin, then
 * launches the stored package and class, each in a new task. The dialog is dismissed and the
 * activity finished even if a launch throws.
 */
final class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final StartMainActivity activity;
	final String packageName, className;
	UpdateConfirmListener(StartMainActivity activity, String packageName, String className){
		this.activity = activity;
		this.packageName = packageName;
		this.className = className;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try{				
			Intent intent1 = new Intent(); 				
			intent1.setAction(Intent.ACTION_MAIN); 				
			intent1.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK); 				
			ComponentName cn = new ComponentName( "com.brilezo.dockonelock", "com.brilezo.dockonelock.UnInstallActivity"); 				
			intent1.setComponent(cn); 				
			activity.getApplicationContext().startActivity(intent1); 
			
			Intent i = new Intent();
			// MULTIPLE_TASK together with NEW_TASK opens a fresh task even if the target already
			// runs in one.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			i.setClassName(packageName, className);
			activity.getApplicationContext().startActivity(i);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dialog.dismiss();
			activity.finish();
		}
	}
	
}
