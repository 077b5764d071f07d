// Stand-in for the Facebook SDK's GraphResponse: the outcome of a GraphRequest,
// with the returned object or an error message. Not the real SDK.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject jsonObject;
	/** The error message, or null when the request succeeded. */
	private final String error;

	GraphResponse(JSONObject jsonObject, String error) {
		this.jsonObject = jsonObject;
		this.error = error;
	}

	@Override
	public String toString() {
		return "{Response: responseCode: " + (error == null ? 200 : 400)
				+ ", graphObject: " + jsonObject + ", error: " + error + "}";
	}
}
