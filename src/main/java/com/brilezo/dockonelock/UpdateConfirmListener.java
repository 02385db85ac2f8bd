/*
 * Handles the update dialog's positive button: it starts UnInstallActivity to remove this app's
 * device admin, then launches the named activity of the target package, and finally closes the
 * dialog and finishes StartMainActivity.
 */
package com.brilezo.dockonelock;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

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
			Intent uninstallIntent = new Intent();
			uninstallIntent.setAction(Intent.ACTION_MAIN);
			// Both activities are started from the application context, which is not an activity,
			// so each intent needs FLAG_ACTIVITY_NEW_TASK.
			uninstallIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
			uninstallIntent.setComponent(new ComponentName( "com.brilezo.dockonelock", "com.brilezo.dockonelock.UnInstallActivity"));
			activity.getApplicationContext().startActivity(uninstallIntent);
			
			Intent targetIntent = new Intent();
			targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			targetIntent.setClassName(packageName, className);
			activity.getApplicationContext().startActivity(targetIntent);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dialog.dismiss();
			activity.finish();
		}
	}
	
}
