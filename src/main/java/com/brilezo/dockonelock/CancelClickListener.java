/*
 * Cancel button handler for the agreement dialog: it closes the dialog and finishes
 * StartMainActivity, so no activation is requested.
 */
package com.brilezo.dockonelock;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener{
	final StartMainActivity activity;
	CancelClickListener(StartMainActivity activity){
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			dialog.dismiss();
			activity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
