/*
 * Builds an alert dialog that holds one text field with sentence capitalization. Its OK button
 * passes the trimmed text and the context to the listener from setPositiveClickListener, and its
 * Cancel button cancels the dialog. As a builder it still needs create or show from the caller,
 * and setText can fill the field beforehand.
 */
package com.brasalin.apps.gtdorganizerfree.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputType;
import android.widget.EditText;

import com.brasalin.apps.gtdorganizerfree.R;

public class InputDialog extends AlertDialog.Builder {
	private final EditText input;
	private OnPositiveClickListener positiveClickListener;

	public InputDialog(final Context context) {
		super(context);
		input = new EditText(context);
		input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
				| InputType.TYPE_CLASS_TEXT);
		setView(input);
		Resources resources = context.getResources();
		setPositiveButton(resources.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Leading and trailing spaces are removed, so input of only spaces reaches
						// the listener as an empty string. Without a listener, the press only
						// closes the dialog.
						String value = input.getText().toString().trim();
						if (positiveClickListener != null)
							positiveClickListener.onClick(value, context);
					}
				});

		setNegativeButton(resources.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
	}

	public void setPositiveClickListener(OnPositiveClickListener listener) {
		this.positiveClickListener = listener;
	}

	public interface OnPositiveClickListener {
		public abstract void onClick(String value, Context context);
	}

	public void setText(String text) {
		input.setText(text);
	}
}
