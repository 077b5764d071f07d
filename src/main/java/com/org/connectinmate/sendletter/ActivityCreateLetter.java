/*
 * Lets the user write a letter's greeting, subject, body and sender name, then posts it to the
 * create-letter endpoint either as a save or as a submit. onCreate binds the views and, if a
 * "letter" JSON extra is present, fills the fields from it and keeps it in draftLetterJson. The
 * header Next button and the submit button both go through createLetter, which validates, encodes
 * and starts a background post tagged with a request ID; onThreadCompleted branches on that ID. A
 * successful submit hands the letter to ActivitySendImages, and a RESULT_OK coming back from there
 * finishes this screen too.
 */
package com.org.connectinmate.sendletter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActivityCreateLetter extends Activity implements View.OnClickListener,
		OnThreadCompleted {
	private TextView tvHeaderTitle, tvBack;
	private Button btnSubmit;
	private TextView tvNext;
	private EditText etGreetings, etSubject, etLetterBody, etUrName;
	private ProgressDialogCustom progressDialog;
	/**
	 * Request IDs tag each post so the response handler can tell a submit (0) from a save (1).
	 */
	private static final int REQUEST_ID_CREATE_API = 0;
	/**
	 * Letter being edited, or null for a new one; when set, its "id" is posted as letterid and
	 * moveToSendImages updates it in place.
	 */
	private JSONObject draftLetterJson = null;
	private static final int REQUEST_ID_SAVE_API = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_letter);
		setScreenView();
		checkLastActivtyData();
	}

	private void checkLastActivtyData() {
		try {
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().containsKey("letter")) {
					draftLetterJson = new JSONObject(
							getIntent().getExtras().getString("letter"));
				}
			}
			// All four keys are read before any field is set, so a single missing key makes
			// getString throw and every field is left empty rather than half filled.
			if (draftLetterJson != null) {
				// The three fields were sent URLEncoder-encoded, so they are decoded back; the name
				// was sent as typed.
				String des = URLDecoder.decode(draftLetterJson.getString("description"),
						"UTF-8");
				String greeting = URLDecoder.decode(draftLetterJson.getString("greetings"),
						"UTF-8");
				String subject = URLDecoder.decode(draftLetterJson.getString("subject"),
						"UTF-8");
				String name = draftLetterJson.getString("yourname");
				etGreetings.setText(greeting);
				etLetterBody.setText(des);
				etSubject.setText(subject);
				etUrName.setText(name);
			}
		} catch (Exception e) {
		}
	}

	private void setScreenView() {
		tvHeaderTitle = (TextView) findViewById(R.id.textView_title_header);
		tvHeaderTitle.setText(R.string.create_new);
		tvBack = (TextView) findViewById(R.id.textView_back_header);
		tvBack.setOnClickListener(this);
		tvNext = (TextView) findViewById(R.id.textView_next_header);
		tvNext.setOnClickListener(this);
		tvNext.setVisibility(View.VISIBLE);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		etGreetings = (EditText) findViewById(R.id.edittext_greeting);
		etSubject = (EditText) findViewById(R.id.edittext_subject);
		etLetterBody = (EditText) findViewById(R.id.edittext_latter_body);
		etUrName = (EditText) findViewById(R.id.edittext_ur_name);
		// Mirrors the trimmed subject into the header on every keystroke, so typing " Hi " shows
		// "Hi" in place of the create_new title.
		etSubject.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tvHeaderTitle.setText(etSubject.getText().toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Passing 0, 0 after super.finish() drops the close animation, matching the
	 * FLAG_ACTIVITY_NO_ANIMATION used when screens in this flow start.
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
		} else if (v == tvNext) {
			createLetter(true);
		} else if (v == btnSubmit) {
			createLetter(false);
		}
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	private void createLetter(boolean isTypeSave) {
		try {
			if (!ConnectionDetector.checkInternetConnection(ActivityCreateLetter.this)) {
				DialogCommon dialogCommon = new DialogCommon(
						ActivityCreateLetter.this,
						"Oops your are not disconnected from internet!");
				dialogCommon.show();
				return;
			}
			// Connectivity is checked first, then a blank subject or body stops the request before
			// any dialog or post is created.
			if (etSubject.getText().toString().trim().equals("")
					|| etLetterBody.getText().toString().trim()
							.equals("")) {
				DialogCommon dialogCommon = new DialogCommon(
						ActivityCreateLetter.this,
						"letter subject and body is required field");
				dialogCommon.show();
				return;
			}
			if (progressDialog == null) {
				progressDialog = new ProgressDialogCustom(this);
			}
			String greeting = etGreetings.getText().toString().trim();
			String subj = etSubject.getText().toString().trim();
			// Title is read from the subject field, so subject and title are posted with the same
			// value.
			String title = etSubject.getText().toString().trim();
			String body = etLetterBody.getText().toString().trim();
			ArrayList<NameValuePair> valuesList = new ArrayList<NameValuePair>();
			valuesList.add(new BasicNameValuePair("user_id", LoginUserInfo
					.getLoginUserID(ActivityCreateLetter.this)));
			// Greetings, subject, title and description are URL-encoded as UTF-8, so "Hi there" is
			// sent as "Hi+there"; the user ID and name are sent as they are.
			valuesList.add(new BasicNameValuePair("greetings", URLEncoder
					.encode(greeting, "UTF-8")));
			valuesList.add(new BasicNameValuePair("subject", URLEncoder.encode(
					subj, "UTF-8")));
			valuesList.add(new BasicNameValuePair("title", URLEncoder.encode(
					title, "UTF-8")));
			valuesList.add(new BasicNameValuePair("description", URLEncoder
					.encode(body, "UTF-8")));
			valuesList.add(new BasicNameValuePair("yourname", etUrName.getText()
					.toString().trim()));
			// Only a letter opened from JSON that carries an "id" sends letterid; a new letter
			// leaves it out.
			if (draftLetterJson != null && draftLetterJson.has("id")) {
				valuesList.add(new BasicNameValuePair("letterid", draftLetterJson.getString("id")));
			}
			int requestID=1;
			if(isTypeSave){
				requestID=REQUEST_ID_SAVE_API;
			}else{
				requestID=REQUEST_ID_CREATE_API;
			}
			AsyncTask<Void, Void, String> thread = new PostGetRequestAsyncThread(
					ActivityCreateLetter.this, valuesList,
					ApiUrls.getCreateLetter(), requestID);
			// From HONEYCOMB on, plain execute runs tasks one at a time on a serial executor, so
			// the thread pool is requested to run this post in parallel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						(Void[]) null);
			} else {
				thread.execute((Void[]) null);
			}
			if (progressDialog != null) {
				progressDialog.show();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onThreadCompleted(String result, int threadId) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		try {
			if (result != null) {
				JSONObject jsonRes = new JSONObject(result);
				if ((jsonRes.getString("success").equals("1"))
						&& threadId == REQUEST_ID_CREATE_API) {
					moveToSendImages();
				} else if ((jsonRes.getString("success").equals("1"))
						&& threadId == REQUEST_ID_SAVE_API) {
					Toast.makeText(ActivityCreateLetter.this, "letter Saved successfully.", Toast.LENGTH_LONG)
							.show();
				}else if (jsonRes.has("message")) {
					DialogCommon dialogCommon = new DialogCommon(
							ActivityCreateLetter.this,
							jsonRes.getString("message"));
					dialogCommon.show();
				} else {
					DialogCommon dialogCommon = new DialogCommon(
							ActivityCreateLetter.this, getResources()
									.getString(R.string.try_again));
					dialogCommon.show();
				}
			}
		} catch (Exception e) {
			new DialogCommon(ActivityCreateLetter.this, getResources().getString(
					R.string.try_again)).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Code 1 is the ActivitySendImages launch; when it returns RESULT_OK, this screen reports
		// RESULT_OK to its own caller and closes, so the chain unwinds.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Writes the trimmed, unencoded field text into draftLetterJson, keeping other keys such as
	 * "id" on an existing draft, and passes it on as the "letter" extra.
	 */
	private void moveToSendImages() {
		try {
			if (draftLetterJson != null) {
				draftLetterJson.put("greetings", etGreetings.getText()
						.toString().trim());
				draftLetterJson.put("description", etLetterBody.getText()
						.toString().trim());
				draftLetterJson.put("subject", etSubject.getText().toString()
						.trim());
				draftLetterJson.put("yourname", etUrName.getText().toString()
						.trim());
			} else {
				draftLetterJson = new JSONObject();
				draftLetterJson.put("greetings", etGreetings.getText()
						.toString().trim());
				draftLetterJson.put("description", etLetterBody.getText()
						.toString().trim());
				draftLetterJson.put("subject", etSubject.getText().toString()
						.trim());
				draftLetterJson.put("yourname", etUrName.getText().toString()
						.trim());
			}
			Intent intent = new Intent(ActivityCreateLetter.this,
					ActivitySendImages.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("letter", draftLetterJson.toString());
			startActivityForResult(intent, 1);
		} catch (Exception e) {
		}
	}
}
