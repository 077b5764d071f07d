/*
 * Posts a prepared multipart body to a URL through CustomHttpClient off the main thread and
 * returns the response text to an OnThreadCompleted listener.
 */
package com.org.connectinmate.common;

import android.os.AsyncTask;

import org.apache.http.entity.mime.MultipartEntity;

public class UploadImageThread extends AsyncTask<Void, Void, String> {
	private OnThreadCompleted activityListener;
	private MultipartEntity mpEntity;
	private String url;
	/**
	 * It is not reassigned in this class, so the listener always receives -1 as the id.
	 */
	private int idToReturn = -1;

	public UploadImageThread(OnThreadCompleted listener, String url, MultipartEntity mpEntity) {
		this.activityListener = listener;
		this.url = url;
		this.mpEntity = mpEntity;
	}

	@Override
	protected String doInBackground(Void... params) {
		String response = null;

		try {
			// An exception is printed and leaves the response null for the listener.
			response = CustomHttpClient.executePostImage(url, mpEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		// Exceptions thrown by the listener are swallowed, so super.onPostExecute still runs.
		try {
			if (activityListener != null) {
				activityListener.onThreadCompleted(result, idToReturn);
			}
		} catch (Exception e) {
		}
		super.onPostExecute(result);
	}
}
