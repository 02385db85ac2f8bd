/*
 * Confirm handler: it stores agreement in the activity's database, then asks for device admin.
 */
package com.brilezo.dockonelock;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener{
	final StartMainActivity activity;
	ConfirmClickListener(StartMainActivity activity){
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			// With no record a row is inserted and reread; otherwise its third value becomes 1, so
			// ActivityHandler skips this dialog next time.
			if (activity.lockState.size() == 0) {
				activity.database.insertActive(0);
				activity.lockState = activity.database.getActiveRecord();
			} else {
				activity.database.updateActive(
						activity.lockState.get(0),
						activity.lockState.get(1), 1);
			}
			activity.requestDeviceAdmin();
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
