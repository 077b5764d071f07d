/*
 * Agreement step of the letter flow: the user either enters an amount or skips, and both paths
 * open ActivityInmate, copying the letter, uris and urls extras received from the screen before.
 * Submit also adds the trimmed amount as a money string extra; skip omits it. Home, or a RESULT_OK
 * from ActivityInmate, ends this screen with RESULT_OK so earlier screens finish too.
 */
package com.org.connectinmate.sendletter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.org.connectinmate.R;
import com.org.connectinmate.common.DialogCommon;

public class ActivitySendMoney extends Activity implements View.OnClickListener {

	private TextView tvBack, tvHeaderHome;
	private Button btnSkipMoney, btnSubmit;

	private EditText  etAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_money);
		setScreenView();
	}

	private void setScreenView() {
		TextView tvTitle = (TextView) findViewById(R.id.textView_title_header);
		tvTitle.setText("Agreement");

		tvBack = (TextView) findViewById(R.id.textView_back_header);
		tvBack.setOnClickListener(this);

		btnSkipMoney = (Button) findViewById(R.id.btn_skip_money);
		btnSkipMoney.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);

		etAmount = (EditText) findViewById(R.id.edittext_money_amnt);
		
		tvHeaderHome = (TextView) findViewById(R.id.textView_next_header);
		tvHeaderHome.setText(R.string.home);
		tvHeaderHome.setVisibility(View.VISIBLE);
		tvHeaderHome.setOnClickListener(this);

	}

	@Override
	public void finish() {
		super.finish();
		try {
			overridePendingTransition(0, 0);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is ActivityInmate; its RESULT_OK is passed upward the same way Home does.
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
		} else if (clickedView == btnSkipMoney) {

			Intent intent = new Intent(ActivitySendMoney.this,
					ActivityInmate.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// Each extra is copied only when present, so a skip from ActivitySendImages, which
			// sends only the letter, arrives here without uris or urls and ActivityInmate gets
			// none.
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().containsKey("letter")) {
					intent.putExtra("letter", getIntent().getExtras()
							.getString("letter"));
				}
				if (getIntent().getExtras().containsKey("uris")) {
					intent.putStringArrayListExtra("uris", getIntent()
							.getExtras().getStringArrayList("uris"));
				}
				if (getIntent().getExtras().containsKey("urls")) {
					intent.putStringArrayListExtra("urls", getIntent()
							.getExtras().getStringArrayList("urls"));
				}
			}

			startActivityForResult(intent, 1);

		} else if (clickedView == btnSubmit) {
			// Only an empty or all-space entry is refused; any other text goes on after trimming,
			// with no numeric or range check in this method.
			if (etAmount.getText().toString().trim().equals("")) {
				DialogCommon d = new DialogCommon(this,
						"Please enter an amount between $1.00 and $100.00.");
				d.show();
			} else {
				Intent intent = new Intent(ActivitySendMoney.this,
						ActivityInmate.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				if (getIntent().getExtras() != null) {
					if (getIntent().getExtras().containsKey("letter")) {
						intent.putExtra("letter", getIntent().getExtras()
								.getString("letter"));
					}
					if (getIntent().getExtras().containsKey("uris")) {
						intent.putStringArrayListExtra("uris", getIntent()
								.getExtras().getStringArrayList("uris"));
					}
					if (getIntent().getExtras().containsKey("urls")) {
						intent.putStringArrayListExtra("urls", getIntent()
								.getExtras().getStringArrayList("urls"));
					}
				}
				// Sent as a string, so an entry of " 12.50 " arrives as "12.50".
				intent.putExtra("money",etAmount.getText().toString().trim());
				startActivityForResult(intent, 1);
			}
		} else if (clickedView == tvHeaderHome) {
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

}
