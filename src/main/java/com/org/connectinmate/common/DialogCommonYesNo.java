/*
 * Asks a yes/no question in the same popup style as DialogCommon and reuses its
 * textview_error_message id for the text, so the tests' dialogMessage helper reads both kinds of
 * dialog. Only Yes reaches the caller, through DialogYesNoSelection.
 */
package com.org.connectinmate.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.org.connectinmate.R;

/**
 * Question dialog with Yes and No. Both close it; Yes also tells the listener.
 */
public class DialogCommonYesNo extends Dialog implements View.OnClickListener {
	private TextView tvYes, tvNo;
	private DialogYesNoSelection selection;

	public interface DialogYesNoSelection {
		void onYesSelected();
	}

	public DialogCommonYesNo(Context context, String message, DialogYesNoSelection selection) {
		super(context, R.style.dialog_style_simple);
		setContentView(R.layout.layout_popup_yes_no);
		this.selection = selection;
		((TextView) findViewById(R.id.textview_error_message)).setText(message);
		tvYes = (TextView) findViewById(R.id.textview_popup_yes);
		tvYes.setOnClickListener(this);
		tvNo = (TextView) findViewById(R.id.textview_popup_no);
		tvNo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons route here and any click closes the dialog. Only Yes goes on to the
		// callback, and only when a listener was given.
		dismiss();
		if (v == tvYes && selection != null) {
			selection.onYesSelected();
		}
	}
}
