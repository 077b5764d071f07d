/*
 * Progress dialog with a line of text, set at construction and changeable later through
 * setProgressMessage.
 */
package com.org.connectinmate.common;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.org.connectinmate.R;

public class ProgressDialogMessageCustom extends Dialog {
  private TextView tvMsg;
	public ProgressDialogMessageCustom(Context context,String message) {
		super(context, R.style.dialog_style_simple);
		setContentView(R.layout.layout_custom_progress_diloag_message);
		setCanceledOnTouchOutside(true);
		// The lookup must follow setContentView, or findViewById finds no view.
		tvMsg=(TextView) findViewById(R.id.tv_progress_message);
		tvMsg.setText(message);
		
	}
	public void setProgressMessage(String msg){
		tvMsg.setText(msg);
	}

}
