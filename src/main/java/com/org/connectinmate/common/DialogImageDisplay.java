/*
 * Shows a drawable in a popup that closes when the user touches outside it. Tests read the
 * drawable back to check that tapping a photo slot opened its bitmap.
 */
package com.org.connectinmate.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.org.connectinmate.R;

/**
 * Shows one picture large.
 */
public class DialogImageDisplay extends Dialog {

	public DialogImageDisplay(Context context, Drawable image) {
		super(context, R.style.dialog_style_simple);
		setContentView(R.layout.dialog_show_image);
		setCanceledOnTouchOutside(true);
		((ImageView) findViewById(R.id.iv_image_display)).setImageDrawable(image);
	}
}
