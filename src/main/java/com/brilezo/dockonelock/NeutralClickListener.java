/*
 * Forwards a tap on the neutral button to the builder's current neutralListener, passing the
 * dialog and BUTTON_NEUTRAL.
 */
package com.brilezo.dockonelock;

import android.content.DialogInterface;
import android.view.View;

final class NeutralClickListener implements View.OnClickListener {
	final DialogBuilder builder;
	final CustomDialog dialog;

	NeutralClickListener(DialogBuilder builder, CustomDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		builder.neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);

	}

}
