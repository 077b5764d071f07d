/*
 * Fetches the logged-in user's inmates from the list-inmates endpoint and shows them in a list.
 * loadInmates empties the shared list, starts the background post and shows a progress dialog;
 * onThreadCompleted appends each object from the response's "info" array and hands the list to the
 * adapter. Tapping a row opens ActivityCreateInmate with that inmate's JSON along with the letter
 * extras from the previous screen. Home, or a RESULT_OK from that child, finishes with RESULT_OK
 * so the flow unwinds.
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

@SuppressLint("NewApi")
public class ActivityMyImates extends Activity implements View.OnClickListener,
		OnThreadCompleted, AdapterView.OnItemClickListener {
	private ListView listViewMyInmates;
	private ArrayList<JSONObject> arrayListInmates;
	private TextView tvBack;
	private ProgressDialogCustom progressDialog;
	/**
	 * Only one request type is made here, so the response handler does not check threadId.
	 */
	private static final int REQUEST_ID_LIST_API = 0;
	private MyInmatesListAdaptor listViewAdaptor;
	private TextView tvHeaderTitle;
	private TextView tvHeaderHome;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the my-letters layout and its list view ID for the inmate list.
		setContentView(R.layout.activity_my_letters);
		setScreenView();
		// Created after setScreenView but before loadInmates, which clears it first.
		arrayListInmates = new ArrayList<JSONObject>();
		loadInmates();
	}

	private void setScreenView() {
		tvHeaderTitle = (TextView) findViewById(R.id.textView_title_header);
		tvHeaderTitle.setText(R.string.inmate);
		tvBack = (TextView) findViewById(R.id.textView_back_header);
		tvBack.setOnClickListener(this);
		listViewMyInmates = (ListView) findViewById(R.id.listview_my_letters);
		listViewMyInmates.setOnItemClickListener(this);
		// The adapter starts out empty and is filled by reloadList once the response arrives.
		listViewAdaptor = new MyInmatesListAdaptor(ActivityMyImates.this);
		listViewMyInmates.setAdapter(listViewAdaptor);
		tvHeaderHome = (TextView) findViewById(R.id.textView_next_header);
		tvHeaderHome.setText(R.string.home);
		tvHeaderHome.setVisibility(View.VISIBLE);
		tvHeaderHome.setOnClickListener(this);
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

	@SuppressLint("InlinedApi")
	private void loadInmates() {
		try {
			// Emptying the list first stops a repeated load from appending duplicates.
			arrayListInmates.clear();
			if (progressDialog == null) {
				progressDialog = new ProgressDialogCustom(this);
			}
			ArrayList<NameValuePair> valuesList = new ArrayList<NameValuePair>();
			valuesList.add(new BasicNameValuePair("user_id", LoginUserInfo
					.getLoginUserID(ActivityMyImates.this)));
			AsyncTask<Void, Void, String> thread = new PostGetRequestAsyncThread(
					ActivityMyImates.this, valuesList,
					ApiUrls.getListInmates(), REQUEST_ID_LIST_API);
			// From HONEYCOMB on, the thread pool executor is named so this post does not wait
			// behind the serial default.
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
					JSONArray inmatesJsonArray = jsonRes.getJSONArray("info");
					for (int i = 0; i < inmatesJsonArray.length(); i++) {
						arrayListInmates.add(inmatesJsonArray.getJSONObject(i));
					}
					reloadList();
				} else if (jsonRes.has("message")) {
					DialogCommon dialogCommon = new DialogCommon(
							ActivityMyImates.this,
							jsonRes.getString("message"));
					dialogCommon.show();
				} else {
					DialogCommon dialogCommon = new DialogCommon(
							ActivityMyImates.this, getResources().getString(
									R.string.try_again));
					dialogCommon.show();
				}
			}
		} catch (Exception e) {
			new DialogCommon(ActivityMyImates.this, getResources().getString(
					R.string.try_again)).show();
		}
	}

	private void reloadList() {
		// The adapter gets this same list, so a tapped position indexes arrayListInmates directly.
		listViewAdaptor.setAdapterNewValues(arrayListInmates);
		listViewAdaptor.notifyDataSetChanged();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Code 1 is the ActivityCreateInmate launch from onItemClick.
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
			Intent intent = new Intent(ActivityMyImates.this,
					ActivityCreateInmate.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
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
			intent.putExtra("inmate", arrayListInmates.get(position).toString());
			startActivityForResult(intent, 1);
		} catch (Exception e) {
		}
	}
}
