/*
 * Serves as the account menu: its buttons open the profile, information and add-inmate screens,
 * and the back label closes it. Each target is started without a transition animation. The shared
 * onClick matches the clicked view by reference against the fields filled in setScreenView.
 */
package com.org.connectinmate.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.org.connectinmate.R;
import com.org.connectinmate.sendletter.ActivityCreateInmate;

public class ActivityMyAccount extends Activity implements View.OnClickListener {
	private TextView tvBack;
	private Button btnMyProfile, btnInfo, btnAddInmate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		setScreenView();
	}

	private void setScreenView() {
		((TextView) findViewById(R.id.textView_title_header)).setText(R.string.my_account);
		tvBack = (TextView) findViewById(R.id.textView_back_header);
		tvBack.setOnClickListener(this);
		btnMyProfile = (Button) findViewById(R.id.btn_my_profile);
		btnMyProfile.setOnClickListener(this);
		btnInfo = (Button) findViewById(R.id.btn_info_p);
		btnInfo.setOnClickListener(this);
		btnAddInmate = (Button) findViewById(R.id.btn_add_inmate_p);
		btnAddInmate.setOnClickListener(this);
	}

	@Override
	public void finish() {
		super.finish();
		try {
			overridePendingTransition(0, 0);
		} catch (Exception e) {
		}
	}
	
	/**
	 * A RESULT_OK reply to request code 1 is passed on to this menu's caller as RESULT_OK with an
	 * empty intent, and the menu closes along with it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1 && resultCode == RESULT_OK){
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
				finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View clickedView) {
		if(clickedView == tvBack){
			finish();
		}else if(clickedView == btnMyProfile){
			Intent actIntent = new Intent(this, ActivityMyProfile.class);
			// setFlags replaces every flag on the intent, so no-animation is the only one set; the
			// screen is started with startActivity, not for a result.
			actIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(actIntent);
		}else if(clickedView == btnInfo){
			Intent actIntent = new Intent(this, ActivityInformation.class);
			actIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(actIntent);
		}else if(clickedView == btnAddInmate){
			Intent actIntent = new Intent(this, ActivityCreateInmate.class);
			actIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(actIntent);
		}
	}
}
