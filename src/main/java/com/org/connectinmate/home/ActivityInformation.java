/*
 * Shows a "learn more" screen where each button opens an in-app web dialog, titled by a string
 * resource, on a page address taken from ApiUrls, and the back label closes the screen. The
 * activity is the one click listener for all six views. onClick tells them apart by reference, so
 * a view has to be stored in its field by setScreenView before a click on it can be matched.
 */
package com.org.connectinmate.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.org.connectinmate.R;
import com.org.connectinmate.common.ApiUrls;
import com.org.connectinmate.common.WebviewDialog;

public class ActivityInformation extends Activity implements View.OnClickListener {
	private TextView tvBack;
	private Button btnTerms, btnHelpSec, btnCost, btnWhyUs, btnWebsite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		setScreenView();
	}

	private void setScreenView() {
		((TextView) findViewById(R.id.textView_title_header)).setText(R.string.learn_more);
		tvBack = (TextView) findViewById(R.id.textView_back_header);
		tvBack.setOnClickListener(this);
		btnCost = (Button) findViewById(R.id.btn_cost);
		btnCost.setOnClickListener(this);
		btnHelpSec = (Button) findViewById(R.id.btn_help_center);
		btnHelpSec.setOnClickListener(this);
		btnWhyUs = (Button) findViewById(R.id.btn_why_us);
		btnWhyUs.setOnClickListener(this);
		btnTerms = (Button) findViewById(R.id.btn_terms);
		btnTerms.setOnClickListener(this);
		btnWebsite = (Button) findViewById(R.id.btn_website);
		btnWebsite.setOnClickListener(this);
		
	}

	/**
	 * Closes with no exit animation; an exception from the transition override is ignored, and
	 * super.finish has already run by then.
	 */
	@Override
	public void finish() {
		super.finish();
		try {
			overridePendingTransition(0, 0);
		} catch (Exception e) {
		}
	}
	
	/**
	 * When a screen started with request code 1 returns RESULT_OK, this activity passes RESULT_OK
	 * with an empty intent to its own caller and closes, so success travels back down the stack;
	 * any other code or result leaves it open.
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
		}else if(clickedView == btnCost){
			// A new dialog is built on every click instead of being reused; the website button
			// uses the app name as its title.
			WebviewDialog webDialog =new WebviewDialog(this);
			webDialog.loadPage(getResources().getString(R.string.cost), ApiUrls.getPricing());
		}else if(clickedView == btnHelpSec){
			WebviewDialog webDialog =new WebviewDialog(this);
			webDialog.loadPage(getResources().getString(R.string.help_sec), ApiUrls.getHelpUrl());
		}else if(clickedView == btnWhyUs){
			WebviewDialog webDialog =new WebviewDialog(this);
			webDialog.loadPage(getResources().getString(R.string.why_us), ApiUrls.getWhyUs());
		}else if(clickedView == btnTerms){
			WebviewDialog webDialog =new WebviewDialog(this);
			webDialog.loadPage(getResources().getString(R.string.terms), ApiUrls.getTermsConditions());
		}else if(clickedView == btnWebsite){
			WebviewDialog webDialog =new WebviewDialog(this);
			webDialog.loadPage(getResources().getString(R.string.app_name), ApiUrls.getWebsite());
		}
	}
}
