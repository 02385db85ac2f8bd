/*
 * Handles the agreement dialog's negative button: it dismisses the dialog and finishes
 * StartMainActivity, so device admin is never requested.
 */
package com.brilezo.dockonelock;

import android.content.DialogInterface;

final class AgreeCancelListener implements DialogInterface.OnClickListener {
	final StartMainActivity activity;
	AgreeCancelListener(StartMainActivity activity){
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
