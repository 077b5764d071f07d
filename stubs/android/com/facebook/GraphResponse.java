// Stand-in for the Facebook SDK's GraphResponse: the outcome of a GraphRequest,
// with the returned object or an error message. Not the real SDK.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final GraphRequest request;
	private final JSONObject jsonObject;
	private final String error;

	public GraphResponse(GraphRequest request, JSONObject jsonObject, String error) {
		this.request = request;
		this.jsonObject = jsonObject;
		this.error = error;
	}

	public GraphRequest getRequest() {
		return request;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}

	/** The error message, or null when the request succeeded. */
	public String getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: responseCode: " + (error == null ? 200 : 400)
				+ ", graphObject: " + jsonObject + ", error: " + error + "}";
	}
}
