/*
 * Offers a choice between picking an existing inmate and adding a new one as a step in the letter
 * flow. Whichever is chosen starts for result with code 1 and receives the "letter", "uris",
 * "urls" and "money" extras this screen was given, so the letter data travels on. Home, or a
 * RESULT_OK from either child, finishes with RESULT_OK, which closes each screen of the chain in
 * turn.
 */
package com.org.connectinmate.sendletter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.org.connectinmate.R;

public class ActivityInmate extends Activity implements View.OnClickListener {
	private Button btnChooseInmate, btnAddInmate;
	private TextView tvHeaderHome;
	private TextView tvBack;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inmate);
		setScreenView();
	}

	private void setScreenView() {
		TextView tvTitle = (TextView) findViewById(R.id.textView_title_header);
		tvTitle.setText(R.string.inmate);
		tvBack = (TextView) findViewById(R.id.textView_back_header);
		tvBack.setOnClickListener(this);
		btnChooseInmate = (Button) findViewById(R.id.btn_chose_inmate);
		btnChooseInmate.setOnClickListener(this);
		btnAddInmate = (Button) findViewById(R.id.btn_add_inmate);
		btnAddInmate.setOnClickListener(this);
		tvHeaderHome = (TextView) findViewById(R.id.textView_next_header);
		tvHeaderHome.setText(R.string.home);
		tvHeaderHome.setVisibility(View.VISIBLE);
		tvHeaderHome.setOnClickListener(this);
	}

	/**
	 * Request code 1 covers both children started from onClick.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Closes without animation, matching the FLAG_ACTIVITY_NO_ANIMATION set on the intents started
	 * here.
	 */
	public void finish() {
		super.finish();
		try {
			overridePendingTransition(0, 0);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		if (v == tvBack) {
			finish();
		} else if (v == btnChooseInmate) {
			Intent intent = new Intent(ActivityInmate.this,
					ActivityMyImates.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// Only keys that are present are copied; with no extras at all, the child starts with
			// none.
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().containsKey("letter")) {
					intent.putExtra("letter", getIntent().getExtras().getString("letter"));
				}
				if (getIntent().getExtras().containsKey("uris")) {
					intent.putStringArrayListExtra("uris", getIntent().getExtras().getStringArrayList("uris"));
				}
				if (getIntent().getExtras().containsKey("urls")) {
					intent.putStringArrayListExtra("urls", getIntent().getExtras().getStringArrayList("urls"));
				}
				if (getIntent().getExtras().containsKey("money")) {
					intent.putExtra("money", getIntent().getExtras().getString("money"));
				}
			}
			startActivityForResult(intent, 1);
		} else if (v == btnAddInmate) {
			Intent intent = new Intent(ActivityInmate.this,
					ActivityCreateInmate.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// Same forwarding as the choose branch, so both children get the same letter payload.
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().containsKey("letter")) {
					intent.putExtra("letter", getIntent().getExtras().getString("letter"));
				}
				if (getIntent().getExtras().containsKey("uris")) {
					intent.putStringArrayListExtra("uris", getIntent().getExtras().getStringArrayList("uris"));
				}
				if (getIntent().getExtras().containsKey("urls")) {
					intent.putStringArrayListExtra("urls", getIntent().getExtras().getStringArrayList("urls"));
				}
				if (getIntent().getExtras().containsKey("money")) {
					intent.putExtra("money", getIntent().getExtras().getString("money"));
				}
			}
			startActivityForResult(intent, 1);
		} else if (v == tvHeaderHome) {
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}
}
