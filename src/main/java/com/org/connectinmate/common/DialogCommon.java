/*
 * Shows a single message under the popup style, with OK as its only action; an optional OnOkClick
 * lets the caller go on once the user has read it. Tests find the text through
 * textview_error_message.
 */
package com.org.connectinmate.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.org.connectinmate.R;

/**
 * Message dialog with an OK button. OK dismisses it and tells the listener, when one was given.
 */
public class DialogCommon extends Dialog implements View.OnClickListener {
	private TextView tvOk;
	private OnOkClick onOkClick;

	public interface OnOkClick {
		void onOkClicked();
	}

	public DialogCommon(Context context, String message) {
		// Without a listener, OK only closes the dialog.
		this(context, message, null);
	}

	public DialogCommon(Context context, String message, OnOkClick onOkClick) {
		super(context, R.style.dialog_style_simple);
		setContentView(R.layout.layout_popup_credential_error);
		this.onOkClick = onOkClick;
		((TextView) findViewById(R.id.textview_error_message)).setText(message);
		tvOk = (TextView) findViewById(R.id.textview_popup_ok);
		tvOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the OK view is wired to this handler. The dialog is dismissed before the callback,
		// so the callback runs with the dialog already closed.
		if (v == tvOk) {
			dismiss();
			if (onOkClick != null) {
				onOkClick.onOkClicked();
			}
		}
	}
}
