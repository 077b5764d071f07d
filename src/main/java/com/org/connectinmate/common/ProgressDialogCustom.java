/*
 * Dialog showing a fixed progress layout in the simple dialog style; touching outside it cancels
 * it.
 */
package com.org.connectinmate.common;

import android.app.Dialog;
import android.content.Context;

import com.org.connectinmate.R;

public class ProgressDialogCustom extends Dialog {

	public ProgressDialogCustom(Context context) {
		super(context, R.style.dialog_style_simple);
		setContentView(R.layout.layout_custom_progress_diloag);
		setCanceledOnTouchOutside(true);
		
	}

}
