/*
 * Runs one HTTP request off the main thread through CustomHttpClient and hands the response text
 * back on the main thread to an OnThreadCompleted listener. Each result is tagged with the
 * caller's threadId so a single listener can tell several requests apart.
 */
package com.org.connectinmate.common;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class PostGetRequestAsyncThread extends AsyncTask<Void, Void, String> {
	private OnThreadCompleted activityListener;
	/**
	 * The value picks the method: any non-null list, even an empty one, sends a POST; null sends a
	 * GET.
	 */
	private ArrayList<NameValuePair> valuesToPost;
	private String url;
	private int threadId;

	public PostGetRequestAsyncThread(OnThreadCompleted listener, ArrayList<NameValuePair> valuesList, String url, int threadId) {
		this.activityListener = listener;
		this.valuesToPost = valuesList;
		this.url = url;
		this.threadId = threadId;
	}

	@Override
	protected String doInBackground(Void... params) {
		String response = null;
		// Any exception is printed and the result stays null, so the listener sees null for a
		// failed request.
		try {
			if (this.valuesToPost != null)
				response = CustomHttpClient.executePost(url, valuesToPost);
			else
				response = CustomHttpClient.executeGet(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (activityListener != null) {
			// When isCancelled() is true, null is passed in place of any result.
			if (isCancelled()) {
				activityListener.onThreadCompleted(null, this.threadId);
			} else {
				activityListener.onThreadCompleted(result, this.threadId);
			}

		}
	}
}
