/*
 * Lets the signed-in user view and edit their profile. On creation the fields are first filled
 * from the locally stored user info, and then a profile request is sent on a background task.
 * Saving sends the trimmed field values in an update request. Both requests report back through
 * onThreadCompleted, which uses the request id to pick the handling and dismisses the shared
 * progress dialog. A successful update stores the field values locally and closes the screen, and
 * a successful fetch refreshes both the stored info and the fields.
 */
package com.org.connectinmate.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.org.connectinmate.R;
import com.org.connectinmate.common.ApiUrls;
import com.org.connectinmate.common.ConnectionDetector;
import com.org.connectinmate.common.DialogCommon;
import com.org.connectinmate.common.LoginUserInfo;
import com.org.connectinmate.common.OnThreadCompleted;
import com.org.connectinmate.common.PostGetRequestAsyncThread;
import com.org.connectinmate.common.ProgressDialogCustom;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMyProfile extends Activity implements View.OnClickListener, OnThreadCompleted {
	/**
	 * btnSave is held as a TextView, which a Button is, so the Button cast in setScreenViews fits
	 * this field.
	 */
	private TextView tvBack, btnSave;
	private EditText editTextEmail, editTextFName, editTextLName, editTextAddress, editTextCity, editTextState, editTextZipCode;
	/** These ids tell the two replies apart in onThreadCompleted. */
	private static final int REQUEST_ID_UPDATE = 0;
	private static final int REQUEST_ID_PROFILE = 1;
	/**
	 * Created the first time it is needed and reused by both requests; it is shown after a request
	 * starts and dismissed when any reply arrives.
	 */
	private ProgressDialogCustom progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_profile);
		// The order matters: views must be found before setValues fills them, and the cached
		// values shown here are replaced once the profile reply arrives.
		setScreenViews();
		setValues();
		loadProfile();
	}
	
	@SuppressLint("NewApi")
	private void loadProfile() {
		// Any failure while building or starting the request is swallowed, which leaves the cached
		// values on screen.
		try {
			if(progressDialog == null){
				progressDialog = new ProgressDialogCustom(this);
			}
			ArrayList<NameValuePair>valuesList = new ArrayList<NameValuePair>();
			valuesList.add(new BasicNameValuePair("user_id", LoginUserInfo.getLoginUserID(this)));
			AsyncTask<Void, Void, String> thread = new PostGetRequestAsyncThread(this, valuesList, ApiUrls.getGetProfile(), REQUEST_ID_PROFILE);
			// From Honeycomb on, the task runs on the thread pool instead of the default serial
			// executor; older versions only have execute.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
			}else{
				thread.execute((Void[])null);
			}
			if(progressDialog != null){
				progressDialog.show();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Fills the fields from LoginUserInfo; if one getter throws, filling stops there and the later
	 * fields stay as they were.
	 */
	private void setValues() {
		try {
			editTextEmail.setText(LoginUserInfo.getLoginUserEmail(this));
			editTextFName.setText(LoginUserInfo.getLoginUserFName(this));
			editTextLName.setText(LoginUserInfo.getLoginUserLName(this));
			editTextAddress.setText(LoginUserInfo.getLoginUserStreet(this));
			editTextCity.setText(LoginUserInfo.getLoginUserCity(this));
			editTextState.setText(LoginUserInfo.getLoginUserState(this));
			editTextZipCode.setText(LoginUserInfo.getLoginUserZip(this));
		} catch (Exception e) {
		}
	}

	private void setScreenViews() {
		((TextView) findViewById(R.id.textView_title_header)).setText(R.string.my_profile);
		tvBack = (TextView) findViewById(R.id.textView_back_header);
		tvBack.setOnClickListener(this);
		btnSave = (Button) findViewById(R.id.btn_save_pf);
		btnSave.setOnClickListener(this);
		editTextEmail = (EditText) findViewById(R.id.et_email_me);
		editTextFName = (EditText) findViewById(R.id.et_first_name_me);
		editTextLName = (EditText) findViewById(R.id.et_last_name_me);
		editTextAddress = (EditText) findViewById(R.id.et_me_address);
		editTextCity = (EditText) findViewById(R.id.et_city_me);
		editTextState = (EditText) findViewById(R.id.et_state_me);
		editTextZipCode = (EditText) findViewById(R.id.et_zip_me);
	}

	@Override
	public void onClick(View clickedView) {
		// These are two separate checks, not else-if, but a click matches at most one view, so
		// only one branch runs.
		if(clickedView == tvBack){
			finish();
		}
		if(clickedView == btnSave){
			doSave();
		}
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
	 * Checks connectivity, then that no field is blank, before sending the update; every exception
	 * is swallowed.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void doSave() {
		try {
			// With no connection a dialog is shown and nothing is sent.
			if(!ConnectionDetector.checkInternetConnection(this)){
				DialogCommon dialogDisconnect = new DialogCommon(this, "Oops your are not disconnected from internet!");
				dialogDisconnect.show();
				return;
			}
			// The check uses the trimmed text that is sent, so a field of only spaces counts as empty.
			if (!editTextEmail.getText().toString().trim().equals("") && !editTextAddress.getText().toString().trim().equals("") && 
					!editTextCity.getText().toString().trim().equals("")
					&& !editTextFName.getText().toString().trim().equals("") && !editTextLName.getText().toString().trim().equals("")&& 
					!editTextState.getText().toString().trim().equals("")&& !editTextZipCode.getText().toString().trim().equals("")) 
			{
				// Reaching here means all seven fields are non-empty after trimming.
				if(progressDialog == null){
					progressDialog = new ProgressDialogCustom(this);
				}
				ArrayList<NameValuePair>valuesList = new ArrayList<NameValuePair>();
				valuesList.add(new BasicNameValuePair("user_id", LoginUserInfo.getLoginUserID(this)));
				valuesList.add(new BasicNameValuePair("email", editTextEmail.getText().toString().trim()));
				valuesList.add(new BasicNameValuePair("first_name", editTextFName.getText().toString().trim()));
				valuesList.add(new BasicNameValuePair("last_name", editTextLName.getText().toString().trim()));
				valuesList.add(new BasicNameValuePair("strAddress", editTextAddress.getText().toString().trim()));
				valuesList.add(new BasicNameValuePair("city", editTextCity.getText().toString().trim()));
				valuesList.add(new BasicNameValuePair("state", editTextState.getText().toString().trim()));
				valuesList.add(new BasicNameValuePair("zipCode", editTextZipCode.getText().toString().trim()));
				// REQUEST_ID_UPDATE sends the reply to the update branch of onThreadCompleted.
				AsyncTask<Void, Void, String> thread = new PostGetRequestAsyncThread(this, valuesList, ApiUrls.getUpdateProfile(), REQUEST_ID_UPDATE);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
				}else{
					thread.execute((Void[])null);
				}
				if(progressDialog != null){
					progressDialog.show();
				}
			} else {
				DialogCommon dialogFillAll = new DialogCommon(this, "Please fill in all fields!");
				dialogFillAll.show();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onThreadCompleted(String result, int requestId) {
		// The dialog is dismissed before parsing, so it closes even when the reply is null or
		// malformed.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		try {
			// A null result does nothing more for either request.
			if(result != null){
				JSONObject jsonRes = new JSONObject(result);
				if(requestId == REQUEST_ID_UPDATE){
					// getString returns the value's string form, so a success of 1 or "1" both
					// pass; any other value shows the server's message, or the try-again text when
					// there is none.
					if(jsonRes.getString("success").equals("1")){
						updateProfileInfo();
					}else{
						if(jsonRes.has("message")){
							DialogCommon dialogDisconnect = new DialogCommon(this, jsonRes.getString("message"));
							dialogDisconnect.show();
						}else{
							DialogCommon dialogDisconnect = new DialogCommon(this, getResources().getString(R.string.try_again));
							dialogDisconnect.show();
						}
					}
				}else if(requestId == REQUEST_ID_PROFILE){
					// Only the first entry of the info array is used; a fetch that does not
					// succeed is silent and keeps the cached values.
					if(jsonRes.getString("success").equals("1")){
						JSONArray array = jsonRes.getJSONArray("info");
						JSONObject object = array.getJSONObject(0);
						setProfileValues(object);
					}
				}
			}
		} catch (Exception e) {
			// Parse or missing-key errors show a retry message only for saves; a broken profile
			// reply leaves the screen unchanged.
			if (requestId == REQUEST_ID_UPDATE)
				new DialogCommon(this, getResources().getString(R.string.try_again)).show();
		}
	}
	
	/**
	 * Values are read from the fields at the time the reply arrives, not from the request that was
	 * sent; they are stored locally, and then a toast is shown and the screen closes.
	 */
	private void updateProfileInfo() {
		try {
			LoginUserInfo.setLoginUserCity(editTextCity.getText().toString().trim(), this);
			LoginUserInfo.setLoginUserState(editTextState.getText().toString().trim(), this);
			LoginUserInfo.setLoginUserStreet(editTextAddress.getText().toString().trim(), this);
			LoginUserInfo.setLoginUserZip(editTextZipCode.getText().toString().trim(), this);
			LoginUserInfo.setLogUserEmail(editTextEmail.getText().toString().trim(), this);
			LoginUserInfo.setLogUserFName(editTextFName.getText().toString().trim(), this);
			LoginUserInfo.setLogUserLName(editTextLName.getText().toString().trim(), this);
			
			Toast.makeText(this, "Profile updated successfully", Toast.LENGTH_LONG).show();
			finish();
		} catch (Exception e) {
		}
	}
	/**
	 * The whole object is passed to LoginUserInfo first; if a key is then missing, getString
	 * throws and every field after it keeps its earlier text.
	 */
	private void setProfileValues(JSONObject object){
		try {
			LoginUserInfo.processUserInfo(object, this);
			editTextEmail.setText(object.getString("email"));
			editTextFName.setText(object.getString("first_name"));
			editTextLName.setText(object.getString("last_name"));
			editTextAddress.setText(object.getString("strAddress"));
			editTextCity.setText(object.getString("city"));
			editTextState.setText(object.getString("state"));
			editTextZipCode.setText(object.getString("zipCode"));
		} catch (Exception e) {
		}
	}
	
}
