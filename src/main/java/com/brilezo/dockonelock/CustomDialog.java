package com.brilezo.dockonelock;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog themed with R.style.Dialog. Each dialog keeps the context it was built with.
 */
public final class CustomDialog extends Dialog {
	private Context context;

	public CustomDialog(Context context) {
		super(context, R.style.Dialog);
		this.context = context;
	}
}
