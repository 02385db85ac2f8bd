package com.brilezo.dockonelock;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog themed with R.style.Dialog. The last context passed in is kept in a static field.
 */
public final class CustomDialog extends Dialog {
	private static Context context;

	public CustomDialog(Context context) {
		super(context, R.style.Dialog);
		CustomDialog.context = context;
	}
}
