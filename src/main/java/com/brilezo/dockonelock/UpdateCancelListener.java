/*
 * Handles the update dialog's negative button: it dismisses the dialog and finishes
 * StartMainActivity without removing admin or launching anything.
 */
package com.brilezo.dockonelock;

import android.content.DialogInterface;

final class UpdateCancelListener implements DialogInterface.OnClickListener {
	final StartMainActivity activity;
	UpdateCancelListener(StartMainActivity activity){
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try{
			dialog.dismiss();
			activity.finish();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
