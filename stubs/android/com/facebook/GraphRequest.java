// Stand-in for the Facebook SDK's GraphRequest: a "me" request answers with the
// account held by the AccessToken, restricted to the fields named in the
// "fields" parameter, delivered on the main thread. Not the real SDK.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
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
		this.parameters = parameters;
	}

	/** Builds the answer now and hands it to the callback on the main thread. */
	public void executeAsync() {
		final JSONObject object = new JSONObject();
		String fields = parameters.getString("fields");
		List<String> wanted = fields == null ? null : Arrays.asList(fields.split(","));
		try {
			for (Map.Entry<String, String> entry : accessToken.account.entrySet()) {
				if (wanted == null || wanted.contains(entry.getKey())) {
					object.put(entry.getKey(), entry.getValue());
				}
			}
		} catch (JSONException e) {
			throw new FacebookException();
		}
		final GraphResponse response = new GraphResponse(object);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(object, response);
			}
		});
	}
}
