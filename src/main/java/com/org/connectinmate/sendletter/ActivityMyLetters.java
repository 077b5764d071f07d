/*
 * Lists the logged-in user's letters from the list-letters endpoint and lets the user reopen one.
 * loadLetters empties the shared list, posts the user ID in the background and shows a progress
 * dialog; onThreadCompleted appends each object in "info" and refreshes the adapter. Tapping a row
 * opens ActivityCreateLetter with that letter's JSON, so its "id" is later posted as letterid.
 * Home, or a RESULT_OK back from the editor, finishes with RESULT_OK.
 */
package com.org.connectinmate.sendletter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.org.connectinmate.R;
import com.org.connectinmate.common.ApiUrls;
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

public class ActivityMyLetters extends Activity implements View.OnClickListener,
		OnThreadCompleted, AdapterView.OnItemClickListener {
	private ListView listViewMyLetters;
	private ArrayList<JSONObject> arrayListLetter;
	private TextView tvBack;
	private ProgressDialogCustom progressDialog;
	private static final int REQUEST_ID_LIST_API = 0;
	private MyLettersListAdaptor listViewAdaptor;
	private TextView tvHeaderTitle, tvHeaderHome;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_letters);
		setScreenView();
		// Must exist before loadLetters runs, since that method calls clear on it.
		arrayListLetter = new ArrayList<JSONObject>();
		loadLetters();
	}

	private void setScreenView() {
		tvHeaderTitle = (TextView) findViewById(R.id.textView_title_header);
		tvHeaderTitle.setText(R.string.my_letters);
		tvHeaderHome = (TextView) findViewById(R.id.textView_next_header);
		tvHeaderHome.setText(R.string.home);
		tvHeaderHome.setVisibility(View.VISIBLE);
		tvHeaderHome.setOnClickListener(this);
		tvBack = (TextView) findViewById(R.id.textView_back_header);
		tvBack.setOnClickListener(this);
		listViewMyLetters = (ListView) findViewById(R.id.listview_my_letters);
		listViewMyLetters.setOnItemClickListener(this);
		listViewAdaptor = new MyLettersListAdaptor(ActivityMyLetters.this);
		listViewMyLetters.setAdapter(listViewAdaptor);
	}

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
		} else if (v == tvHeaderHome) {
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	private void loadLetters() {
		try {
			// Emptying the list first keeps a repeated load from duplicating rows.
			arrayListLetter.clear();
			if (progressDialog == null) {
				progressDialog = new ProgressDialogCustom(this);
			}
			ArrayList<NameValuePair> valuesList = new ArrayList<NameValuePair>();
			valuesList.add(new BasicNameValuePair("user_id", LoginUserInfo
					.getLoginUserID(ActivityMyLetters.this)));
			AsyncTask<Void, Void, String> thread = new PostGetRequestAsyncThread(
					ActivityMyLetters.this, valuesList,
					ApiUrls.getListLetters(), REQUEST_ID_LIST_API);
			// From HONEYCOMB on, the thread pool executor lets this post run without waiting
			// behind other tasks.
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
				if (jsonRes.getString("success").equals("1")) {
					JSONArray lettersJsonArray = jsonRes.getJSONArray("info");
					for (int i = 0; i < lettersJsonArray.length(); i++) {
						arrayListLetter.add(lettersJsonArray.getJSONObject(i));
					}
					reloadList();
				} else if (jsonRes.has("message")) {
					DialogCommon dialogCommon = new DialogCommon(
							ActivityMyLetters.this,
							jsonRes.getString("message"));
					dialogCommon.show();
				} else {
					DialogCommon dialogCommon = new DialogCommon(
							ActivityMyLetters.this, getResources().getString(
									R.string.try_again));
					dialogCommon.show();
				}
			}
		} catch (Exception e) {
			new DialogCommon(ActivityMyLetters.this, getResources().getString(
					R.string.try_again)).show();
		}
	}

	private void reloadList() {
		// The adapter gets this same list, so position in onItemClick indexes arrayListLetter
		// directly.
		listViewAdaptor.setAdapterNewValues(arrayListLetter);
		listViewAdaptor.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Code 1 is the ActivityCreateLetter launch; its RESULT_OK is passed up so the caller
		// closes too.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Intent intent = new Intent(ActivityMyLetters.this,
					ActivityCreateLetter.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// ActivityCreateLetter URL-decodes the greetings, subject and description in this
			// string when it loads it.
			intent.putExtra("letter", arrayListLetter.get(position).toString());
			startActivityForResult(intent, 1);
		} catch (Exception e) {
		}
	}
}
