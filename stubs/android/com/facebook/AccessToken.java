// Stand-in for the Facebook SDK's AccessToken: here it simply holds the signed-in
// account (field name to value, e.g. "id", "first_name", "last_name", "email")
// as returned by the sign-in step. Not the real SDK.
package com.facebook;

import java.util.Map;

public class AccessToken {

	/** The account fields, in the order they were given; read by GraphRequest. */
	final Map<String, String> account;

	public AccessToken(Map<String, String> account) {
		this.account = account;
	}
}
