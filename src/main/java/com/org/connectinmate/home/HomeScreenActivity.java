/*
 * Home screen with five tiles. Each tile starts its screen for a result under one request code and
 * without a transition animation. This activity has no onActivityResult of its own, so a RESULT_OK
 * passed back by a flow ends here. Tests also expect it to be declared singleTask.
 */
package com.org.connectinmate.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.org.connectinmate.R;
import com.org.connectinmate.sendletter.ActivitySendImages;
import com.org.connectinmate.sendletter.ActivitySendLetter;
import com.org.connectinmate.sendletter.ActivitySendMoney;

/**
 * Start screen after sign-in. Its tiles open the letter, photo and money flows, the information
 * pages and the account menu. A flow that ends with RESULT_OK unwinds back to here.
 */
public class HomeScreenActivity extends Activity implements View.OnClickListener {
	/**
	 * Compared by identity in onClick to decide which screen a click opens.
	 */
	private View tileLetter, tilePhotos, tileMoney, tileInfo, tileAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		setScreenView();
	}

	private void setScreenView() {
		tileLetter = findViewById(R.id.iv_home_latter);
		tileLetter.setOnClickListener(this);
		tilePhotos = findViewById(R.id.iv_home_photos);
		tilePhotos.setOnClickListener(this);
		tileMoney = findViewById(R.id.iv_home_send_mon);
		tileMoney.setOnClickListener(this);
		tileInfo = findViewById(R.id.iv_home_info);
		tileInfo.setOnClickListener(this);
		tileAccount = findViewById(R.id.iv_home_more);
		tileAccount.setOnClickListener(this);
	}

	@Override
	public void onClick(View clickedView) {
		// A click on any other view leaves screen null, and nothing starts.
		Class<?> screen = null;
		if (clickedView == tileLetter) {
			screen = ActivitySendLetter.class;
		} else if (clickedView == tilePhotos) {
			screen = ActivitySendImages.class;
		} else if (clickedView == tileMoney) {
			screen = ActivitySendMoney.class;
		} else if (clickedView == tileInfo) {
			screen = ActivityInformation.class;
		} else if (clickedView == tileAccount) {
			screen = ActivityMyAccount.class;
		}
		if (screen != null) {
			Intent intent = new Intent(this, screen);
			// Paired with the overridden finish below, so screens neither slide in nor slide out.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// Request code 1 matches the code the flow screens check before passing RESULT_OK back
			// up.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void finish() {
		super.finish();
		try {
			// Switches off the exit animation. Any exception from the call is ignored so that
			// finishing still completes.
			overridePendingTransition(0, 0);
		} catch (Exception e) {
		}
	}
}
