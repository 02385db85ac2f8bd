/*
 * Collects a title, a message and button labels with listeners; build() then inflates
 * customdialog_normal_layout into a CustomDialog. A button with a label shows that text. If it
 * also has a listener, it gets a small View.OnClickListener wrapper that calls back into this
 * builder. Buttons with no label are hidden.
 */
package com.brilezo.dockonelock;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public final class DialogBuilder {
	private String message;
	private String positiveText;
	private String title;
	private String negativeText;
	private String neutralText;
	private String singleText;
	private DialogInterface.OnCancelListener cancelListener;
	private boolean cancelable = false; // default, is not cancelable
	/**
	 * Package-private so the click wrappers can read them. They are read when a button is tapped,
	 * not when build() runs, so changing one after build() changes what the shown dialog calls.
	 */
	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener negativeListener;
	DialogInterface.OnClickListener neutralListener;
	DialogInterface.OnClickListener singleListener;
	private Context context;

	public DialogBuilder(Context context) {
		this.context = context;
	}

	public final CustomDialog build() {
		try {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The dialog is created before the view so that each wrapper can hold it and pass it
			// to the listener.
			final CustomDialog dialog = new CustomDialog(context);
			View dialogRoot = inflater.inflate(R.layout.customdialog_normal_layout, null);
			// build() returns null when inflation yields no view or any step throws, so callers
			// get no dialog in those cases.
			if (dialogRoot == null)
				return null;
			// set title
			((TextView) dialogRoot.findViewById(R.id.title)).setText(title);
			// set positive
			if (positiveText != null) {
				((Button) dialogRoot.findViewById(R.id.positiveButton))
						.setText(positiveText);
				// A labelled button with no listener is shown but does nothing when tapped. The
				// wrapper does not dismiss the dialog; the supplied listener must do that, as
				// ConfirmClickListener and CancelClickListener do.
				if (positiveListener != null)
					dialogRoot.findViewById(R.id.positiveButton)
							.setOnClickListener(new PositiveClickListener(this,
									dialog));
			} else {
				// no positive, hide the button
				dialogRoot.findViewById(R.id.positiveButton).setVisibility(
						View.GONE);
			}
			// set negative
			if (negativeText != null) {
				((Button) dialogRoot.findViewById(R.id.negativeButton))
						.setText(negativeText);
				if (negativeListener != null)
					dialogRoot.findViewById(R.id.negativeButton)
							.setOnClickListener(new NegativeClickListener(this,
									dialog));
			} else {
				// no negative, hide the button
				dialogRoot.findViewById(R.id.negativeButton).setVisibility(
						View.GONE);
			}
			// set neutral
			if (neutralText != null) {
				((Button) dialogRoot.findViewById(R.id.neutralButton))
						.setText(neutralText);
				if (neutralListener != null)
					dialogRoot.findViewById(R.id.neutralButton)
							.setOnClickListener(new NeutralClickListener(this,
									dialog));
			} else {
				// no neutral, hide the button
				dialogRoot.findViewById(R.id.neutralButton).setVisibility(
						View.GONE);
			}
			// set singleFull
			if (singleText != null) {
				((Button) dialogRoot.findViewById(R.id.SingleFullButton))
						.setText(singleText);
				if (singleListener != null)
					dialogRoot.findViewById(R.id.SingleFullButton)
							.setOnClickListener(new SingleClickListener(this,
									dialog));
			} else {
				// no singleFull, hide the button
				dialogRoot.findViewById(R.id.SingleFullButton).setVisibility(
						View.GONE);
			}
			// set message
			if (message != null) {
				((TextView) dialogRoot.findViewById(R.id.message))
						.setText(message);
			}
			// force set content view
			dialog.setContentView(dialogRoot);
			// set cancel listener
			dialog.setOnCancelListener(cancelListener);
			return dialog;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public final DialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	/**
	 * Setters return this so calls can be chained; calling one twice keeps only the last label and
	 * listener.
	 */
	public final DialogBuilder setPositiveButton(String positiveText,
			DialogInterface.OnClickListener listener) {
		this.positiveText = positiveText;
		this.positiveListener = listener;
		return this;
	}

	public final DialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public final DialogBuilder setNegativeButton(String negativeText,
			DialogInterface.OnClickListener listener) {
		this.negativeText = negativeText;
		this.negativeListener = listener;
		return this;
	}

}
