// Stand-in for the Facebook SDK's GraphResponse: the outcome of a GraphRequest,
// holding the returned object. Not the real SDK.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject jsonObject;

	GraphResponse(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + jsonObject + "}";
	}
}
