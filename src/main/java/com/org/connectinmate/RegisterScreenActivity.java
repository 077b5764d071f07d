/*
 * Implements the registration screen, which collects email, password, first and last name, street
 * address, city, state and zip code. These are posted to the registration endpoint on a background
 * task. The reply comes back to onThreadCompleted, which hides the spinner and, on success, stores
 * the returned user info and opens the home screen just as login does; otherwise it shows the
 * server's message or a retry text. The sign-in link swaps back to a new login screen and finishes
 * this one.
 */
package com.org.connectinmate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.org.connectinmate.common.ApiUrls;
import com.org.connectinmate.common.ConnectionDetector;
import com.org.connectinmate.common.DialogCommon;
import com.org.connectinmate.common.LoginUserInfo;
import com.org.connectinmate.common.OnThreadCompleted;
import com.org.connectinmate.common.PostGetRequestAsyncThread;
import com.org.connectinmate.common.ProgressDialogCustom;
import com.org.connectinmate.home.HomeScreenActivity;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegisterScreenActivity extends Activity implements View.OnClickListener,OnThreadCompleted{

	/**
	 * Only one kind of request is sent from here, and onThreadCompleted never reads resID.
	 */
	private final static int REQUEST_ID_REGISTER = 0;
	private Button btnRegister;
	private EditText editTextEmail, editTextPass,editTextFName,editTextLName,editTextAddress;
	private EditText editTextCity,editTextState,editTextZipCode;
	private TextView tvSiginHere;
	/**
	 * Created on the first register tap and reused for later taps.
	 */
	private ProgressDialogCustom progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// The layout is set before setScreenViews so that its findViewById calls find the views.
		setContentView(R.layout.layout_register_activity);
		setScreenViews();
	}
	private void setScreenViews() {
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnRegister.setOnClickListener(RegisterScreenActivity.this);

		editTextEmail = (EditText) findViewById(R.id.edittext_email);
		editTextPass = (EditText) findViewById(R.id.edittext_password);
		
		tvSiginHere=(TextView)findViewById(R.id.textView_sign_in_here);
		tvSiginHere.setOnClickListener(this);
		
		editTextFName=(EditText)findViewById(R.id.edittext_first_name);
		editTextLName=(EditText)findViewById(R.id.edittext_last_name);
		editTextAddress=(EditText)findViewById(R.id.edittext_addres);
		editTextCity=(EditText)findViewById(R.id.edittext_city);
		editTextState=(EditText)findViewById(R.id.edittext_state);
		editTextZipCode=(EditText)findViewById(R.id.edittext_zip_code);
		
	}
	
	@Override
	public void onClick(View clickedView) {
		if(clickedView==btnRegister){
			doRegister();
		}
		else if(clickedView==tvSiginHere){
			Intent intentLogin=new Intent(RegisterScreenActivity.this,LoginScreenActivity.class);
			intentLogin.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intentLogin);
			// Finishing this screen keeps registration and login from piling up on the back stack.
			finish();
		}
		
	}
	
	@SuppressLint({"InlinedApi","NewApi"})
	private void doRegister() {
		try {
			// Connectivity is checked before the fields, so an offline user sees only the
			// connection message.
			if (!ConnectionDetector.checkInternetConnection(this)) {
				new DialogCommon(this,
						"Oops your are not disconnected from internet!").show();
			} else if (!editTextEmail.getText().toString().equals("")
					&& !editTextPass.getText().toString().equals("")&&
					!editTextAddress.getText().toString().equals("")&&
					!editTextCity.getText().toString().equals("")&&
					!editTextFName.getText().toString().equals("")&&
					!editTextLName.getText().toString().equals("")&&
					!editTextState.getText().toString().equals("")&&
					!editTextZipCode.getText().toString().equals("")) {
				// Reached only when all eight fields are non-empty as typed; a field holding only
				// spaces still passes and is sent trimmed to empty.
				if (progressDialog == null)
					progressDialog = new ProgressDialogCustom(this);
				ArrayList<NameValuePair> valuesList = new ArrayList<NameValuePair>();
				valuesList.add(new BasicNameValuePair("email", editTextEmail
						.getText().toString().trim()));
				valuesList.add(new BasicNameValuePair("password", editTextPass
						.getText().toString().trim()));
				
				valuesList.add(new BasicNameValuePair("firstname", editTextFName
						.getText().toString().trim()));
				valuesList.add(new BasicNameValuePair("lastname", editTextLName
						.getText().toString().trim()));
				// Parameter names are sent exactly as written, mixing camel case (strAddress,
				// zipCode) with lowercase (firstname, city).
				valuesList.add(new BasicNameValuePair("strAddress", editTextAddress
						.getText().toString().trim()));
				valuesList.add(new BasicNameValuePair("city", editTextCity
						.getText().toString().trim()));
				valuesList.add(new BasicNameValuePair("state", editTextState
						.getText().toString().trim()));
				valuesList.add(new BasicNameValuePair("zipCode", editTextZipCode
						.getText().toString().trim()));

				// This activity is the completion listener, so the reply arrives in
				// onThreadCompleted below.
				AsyncTask<Void, Void, String> thread = new PostGetRequestAsyncThread(
						this, valuesList, ApiUrls.getRegisterApi(),
						REQUEST_ID_REGISTER);

				// From Honeycomb on, plain execute() runs tasks one at a time; the thread-pool
				// executor lets this request run alongside others.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					thread.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							(Void[]) null);
				} else {
					thread.execute((Void[]) null);
				}

				// The spinner is shown after the task starts; onThreadCompleted dismisses it.
				if (progressDialog != null)
					progressDialog.show();
			} else {
				new DialogCommon(this,"Please fill in all fields!").show();
			}
		} catch (Exception e) {
		}
		
	}
	@Override
	public void onThreadCompleted(String result, int resID) {
		// Dismissed before anything else, so the spinner goes away on every outcome; a null result
		// shows nothing further.
		if (progressDialog != null)
			progressDialog.dismiss();
		try {
			if (result != null) {
				JSONObject jsonRes = new JSONObject(result);
				// success is compared as the string "1"; a non-JSON body or a missing key throws
				// into the catch, which shows the retry text.
				if (jsonRes.getString("success").equals("1")) {

					// The returned userinfo object is handed to LoginUserInfo before the home
					// screen starts, the same step that login takes.
					LoginUserInfo.processUserInfo(
							jsonRes.getJSONObject("userinfo"),RegisterScreenActivity.this);
					Intent intentHome=new Intent(RegisterScreenActivity.this,HomeScreenActivity.class);
					intentHome.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intentHome);
					// Finishing keeps the registration form off the back stack after a successful
					// sign-up.
					finish();
				} else if (jsonRes.has("message")) {
					// When success is not "1", the server's message is shown as is.
					new DialogCommon(RegisterScreenActivity.this,jsonRes
							.getString("message")).show();

				}
			else{
				// Neither success nor a message came back, so the generic retry string is shown.
				new DialogCommon( RegisterScreenActivity.this,RegisterScreenActivity.this.getResources().getString(R.string.try_again))
						.show();
			}

			}
		} catch (Exception e) {
			// Any parse failure, such as a missing userinfo object, ends here with the same retry
			// text.
			new DialogCommon(RegisterScreenActivity.this, getResources().getString(R.string.try_again)).show();
		}
		
	}

}
