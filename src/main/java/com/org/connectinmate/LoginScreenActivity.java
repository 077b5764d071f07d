/*
 * Implements the login screen, with email and password sign-in, Facebook sign-in, a
 * forgotten-password dialog, a link to registration and a help-center web page. Both sign-in paths
 * post form fields on a background task under the same request id and hand the reply to this
 * activity's onThreadCompleted. That method hides the spinner, then either stores the returned
 * user info and opens the home screen, or shows an error. The Facebook path first runs a Graph
 * "me" request for id, names and email, then posts them to the social login endpoint.
 */
package com.org.connectinmate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.org.connectinmate.common.ApiUrls;
import com.org.connectinmate.common.ConnectionDetector;
import com.org.connectinmate.common.DialogCommon;
import com.org.connectinmate.common.LoginUserInfo;
import com.org.connectinmate.common.OnThreadCompleted;
import com.org.connectinmate.common.PostGetRequestAsyncThread;
import com.org.connectinmate.common.ProgressDialogCustom;
import com.org.connectinmate.common.WebviewDialog;
import com.org.connectinmate.home.HomeScreenActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginScreenActivity extends Activity implements
		View.OnClickListener, OnThreadCompleted {

	private Button btnFBSignin;
	private Button btnSignin;
	/**
	 * Shared by the password and Facebook requests; onThreadCompleted never checks resID, so both
	 * follow one result path.
	 */
	private final static int REQUEST_ID_LOGIN = 0;
	private ProgressDialogCustom progressDialog;
	private EditText editTextEmail,editTextPass;
	private TextView tvForgetPass,tvRegisterHere,tvHelpCenter;
	
	/**
	 * Replaced on every Facebook button tap; onActivityResult forwards login results to whichever
	 * instance was created last.
	 */
	public static CallbackManager callbackmanager;

	/**
	 * Filled from the Graph response just before the social login request is built, and keep the
	 * last fetched values.
	 */
	String fbId = "";
	String fbFirstName = "";
	String fbLastname = "";
	String fbemail = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before the layout is set and before any LoginManager call.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.layout_login_activity);
		setScreenViews();
	}

	private void setScreenViews() {
		
		
		btnFBSignin = (Button) findViewById(R.id.btn_fb_login);
		btnFBSignin.setOnClickListener(LoginScreenActivity.this);

		btnSignin = (Button) findViewById(R.id.btn_login);
		btnSignin.setOnClickListener(LoginScreenActivity.this);

		editTextEmail = (EditText) findViewById(R.id.edittext_username);
		editTextPass = (EditText) findViewById(R.id.edittext_user_password);
		
		tvForgetPass=(TextView)findViewById(R.id.textView_forget_pass);
		tvForgetPass.setOnClickListener(this);
		
		tvRegisterHere=(TextView)findViewById(R.id.textView_regster_here);
		tvRegisterHere.setOnClickListener(this);
		
		tvHelpCenter=(TextView)findViewById(R.id.textView_help);
		tvHelpCenter.setOnClickListener(this);
		
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding here lets the login result reach the callback registered in
		// simpleFacebookLogin.
		callbackmanager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View clickedView) {
		if(clickedView==btnFBSignin){
			simpleFacebookLogin();
		}
		else if(clickedView==btnSignin){
			doSimpleLogin();
		}
		else if(clickedView==tvForgetPass){
			ForgetPassDialog forgetPassDialog= new ForgetPassDialog(LoginScreenActivity.this);
			forgetPassDialog.showCommonDialog();
		}
		else if(clickedView==tvRegisterHere){
			Intent intentRegister=new Intent(LoginScreenActivity.this,RegisterScreenActivity.class);
			intentRegister.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intentRegister);
			// Finishing means Back from registration does not return here; registration's sign-in
			// link starts a fresh login screen instead.
			finish();
		}
		else if(clickedView==tvHelpCenter){
			// Opens the help-center URL in a web dialog titled with the help_center string.
			new WebviewDialog(LoginScreenActivity.this).loadPage(getResources().getString(R.string.help_center),ApiUrls.getHelpUrl());
		}
	
		
	}
	
	@SuppressLint({"InlinedApi","NewApi"})
	private void doSimpleLogin() {
		try {
			if (!ConnectionDetector.checkInternetConnection(this)) {
				new DialogCommon(this,
						"Oops your are not disconnected from internet!").show();
			} else if (!editTextEmail.getText().toString().equals("")
					&& !editTextPass.getText().toString().equals("")) {
				// Built on first use and reused, and shared with the Facebook path.
				if (progressDialog == null)
					progressDialog = new ProgressDialogCustom(this);
				ArrayList<NameValuePair> valuesList = new ArrayList<NameValuePair>();
				// Both fields are checked untrimmed and trimmed only when added here, so a value
				// of spaces is sent as empty.
				valuesList.add(new BasicNameValuePair("email", editTextEmail
						.getText().toString().trim()));
				valuesList.add(new BasicNameValuePair("password", editTextPass
						.getText().toString().trim()));

				// This activity is the completion listener, so the reply arrives in
				// onThreadCompleted.
				AsyncTask<Void, Void, String> thread = new PostGetRequestAsyncThread(
						this, valuesList, ApiUrls.getLoginAPI(),
						REQUEST_ID_LOGIN);

				// From Honeycomb on, plain execute() runs tasks one at a time; the thread-pool
				// executor lets this one run in parallel.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					thread.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							(Void[]) null);
				} else {
					thread.execute((Void[]) null);
				}

				if (progressDialog != null)
					progressDialog.show();
			} else {
				new DialogCommon(this,"Email and Password are required fields!").show();
			}
		} catch (Exception e) {
		}

	}

	private void simpleFacebookLogin() {
		// The callback can be registered after the login flow starts, because the result only
		// comes back later through onActivityResult.
		callbackmanager = CallbackManager.Factory.create();
		LoginManager.getInstance().logInWithReadPermissions(LoginScreenActivity.this,Arrays.asList("email","user_photos", "public_profile"));
		LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {
		    @Override
		    public void onSuccess(LoginResult loginResult) {
		    	System.out.println("Success");
		        // The Graph request uses the access token just granted; its fields are set below
		        // before executeAsync runs it.
		        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
		                new GraphRequest.GraphJSONObjectCallback() {
		                @Override
		                public void onCompleted(JSONObject object,GraphResponse response) {
		                    Log.v("LoginActivity", response.toString());
		                    System.out.println("Success"+object.toString());
		                    
		                    try {

								// getString throws JSONException when a field is absent, for
								// example when no email is shared; the catch then prints the trace
								// and no request is sent.
								fbId = object.getString("id");
								fbFirstName = object.getString("first_name");
								fbLastname = object.getString("last_name");
								fbemail = object.getString("email");
								if (progressDialog == null)
									progressDialog = new ProgressDialogCustom(LoginScreenActivity.this);
								ArrayList<NameValuePair> valuesList = new ArrayList<NameValuePair>();
								valuesList.add(new BasicNameValuePair("email", fbemail));
								valuesList.add(new BasicNameValuePair("firstname", fbFirstName));
								valuesList.add(new BasicNameValuePair("lastname", fbLastname));
								valuesList.add(new BasicNameValuePair("f_id", fbId));
								// Uses the same request id and listener as password login, so the
								// reply is handled identically.
								AsyncTask<Void, Void, String> thread = new PostGetRequestAsyncThread(
				                        LoginScreenActivity.this, valuesList, ApiUrls.getFbLoginApi(), REQUEST_ID_LOGIN);

				                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				                    thread.executeOnExecutor(
				                            AsyncTask.THREAD_POOL_EXECUTOR,
				                            (Void[]) null);
				                } else {
				                    thread.execute((Void[]) null);
				                }

				                if (progressDialog != null)
				                    progressDialog.show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
		                }
		            });
		            // Limits the Graph response to the four fields that onCompleted reads.
		            Bundle parameters = new Bundle();
		            parameters.putString("fields", "id,first_name,last_name,email");
		            request.setParameters(parameters);
		            request.executeAsync();

		        }

		        @Override
		        public void onCancel() {
		            // Cancel and error are only logged; no dialog is shown and the screen stays as
		            // it was.
		            Log.d("facebook request cancel", "On cancel");
		        }

		        @Override
		        public void onError(FacebookException error) {
		            Log.d("Error is facebook Code", error.toString());
		        }
		    });
		
	}

	@Override
	public void onThreadCompleted(String result, int resID) {
		// Dismissed first, so the spinner goes away whatever the reply; a null result shows
		// nothing else.
		if (progressDialog != null)
			progressDialog.dismiss();
		try {
			if (result != null) {
				JSONObject jsonRes = new JSONObject(result);
				// success must be the string "1"; a non-JSON body or a missing key throws into the
				// catch, which shows the retry text.
				if (jsonRes.getString("success").equals("1")) {

					// The userinfo object goes to LoginUserInfo together with this context before
					// the home screen is started.
					LoginUserInfo.processUserInfo(
							jsonRes.getJSONObject("userinfo"),LoginScreenActivity.this);
					Intent intentHome=new Intent(LoginScreenActivity.this,HomeScreenActivity.class);
					intentHome.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intentHome);
					// Finishing keeps the login screen off the back stack once the user is in.
					finish();
				} else if (jsonRes.has("message")) {
					// The server's own message is shown as is when success is not "1".
					new DialogCommon(LoginScreenActivity.this,jsonRes
							.getString("message")).show();

				}
			else{
				// Neither success nor a message came back, so the generic retry string is shown.
				new DialogCommon( LoginScreenActivity.this,LoginScreenActivity.this.getResources().getString(R.string.try_again))
						.show();
			}

			}
		} catch (Exception e) {
			new DialogCommon(LoginScreenActivity.this, getResources().getString(R.string.try_again)).show();
		}
	}

}
