/*
 * Entry screen of the letter flow with two buttons, one opening ActivityMyLetters and one
 * ActivityCreateLetter, both started for result with request code 1 and without animation. When
 * either returns RESULT_OK this screen also finishes with RESULT_OK, passing the result up, so a
 * Home action further along unwinds every screen.
 */
package com.org.connectinmate.sendletter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.org.connectinmate.R;

public class ActivitySendLetter extends Activity implements View.OnClickListener {

	private TextView tvBack;
	private Button btnMyLatters, btnCreateLatter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_letter);

		setScreenView();
	}

	private void setScreenView() {
		TextView tvTitle = (TextView) findViewById(R.id.textView_title_header);
		tvTitle.setText(R.string.write_a_latter);

		tvBack = (TextView) findViewById(R.id.textView_back_header);
		tvBack.setOnClickListener(this);

		btnCreateLatter = (Button) findViewById(R.id.btn_create_letter);
		btnCreateLatter.setOnClickListener(this);

		btnMyLatters = (Button) findViewById(R.id.btn_my_letter);
		btnMyLatters.setOnClickListener(this);
	}

	@Override
	public void finish() {
		// super.finish() runs first; overridePendingTransition(0, 0) then drops the exit
		// animation, and any exception from it is ignored.
		super.finish();
		try {
			overridePendingTransition(0, 0);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View clickedView) {
		if (clickedView == tvBack) {
			finish();
		} else if (clickedView == btnMyLatters) {
			Intent intent = new Intent(ActivitySendLetter.this,
					ActivityMyLetters.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, 1);
		} else if (clickedView == btnCreateLatter) {
			Intent intent = new Intent(ActivitySendLetter.this,
					ActivityCreateLetter.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, 1);
		}
	}

}
