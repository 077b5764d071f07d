// Stand-in for the Facebook SDK's GraphRequest: a "me" request answers with the
// account held by the AccessToken, restricted to the fields named in the
// "fields" parameter, delivered on the main thread. Not the real SDK.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters != null ? parameters : new Bundle();
	}

	/** Builds the answer now and hands it to the callback on the main thread. */
	public void executeAsync() {
		final JSONObject object = new JSONObject();
		String error = null;
		if (accessToken == null) {
			error = "No access token";
		} else {
			try {
				fillFields(object);
			} catch (JSONException e) {
				error = e.toString();
			}
		}
		final GraphResponse response = new GraphResponse(object, error);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) callback.onCompleted(object, response);
			}
		});
	}

	private void fillFields(JSONObject object) throws JSONException {
		Map<String, String> account = accessToken.account;
		String fields = parameters.getString("fields");
		if (fields == null || fields.trim().length() == 0) {
			for (Map.Entry<String, String> entry : account.entrySet()) {
				object.put(entry.getKey(), entry.getValue());
			}
			return;
		}
		for (String field : fields.split(",")) {
			String name = field.trim();
			if (account.containsKey(name)) object.put(name, account.get(name));
		}
	}
}
