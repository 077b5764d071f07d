// Stand-in for the Facebook SDK's AccessToken: here it simply holds the signed-in
// account (field name to value, e.g. "id", "first_name", "last_name", "email")
// as returned by the sign-in step. Not the real SDK.
package com.facebook;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AccessToken {

	private final Map<String, String> account;

	public AccessToken(Map<String, String> account) {
		this.account = Collections.unmodifiableMap(new LinkedHashMap<String, String>(account));
	}

	/** The account's "id" field, or null. */
	public String getUserId() {
		return account.get("id");
	}

	/** All account fields, in the order they were given. */
	public Map<String, String> getAccount() {
		return account;
	}

	@Override
	public String toString() {
		return "{AccessToken userId:" + getUserId() + "}";
	}
}
