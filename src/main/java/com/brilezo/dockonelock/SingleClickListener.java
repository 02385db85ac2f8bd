/*
 * Forwards a tap on the single button to the builder's singleListener with BUTTON_POSITIVE, so the
 * listener sees it as a positive press.
 */
package com.brilezo.dockonelock;

import android.content.DialogInterface;
import android.view.View;

final class SingleClickListener implements View.OnClickListener {
	final DialogBuilder builder;
	final CustomDialog dialog;

	SingleClickListener(DialogBuilder builder, CustomDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		builder.singleListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
