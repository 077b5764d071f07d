// Stand-in for the Facebook SDK's CallbackManager: hands the sign-in step's
// activity result (request code LoginManager.REQUEST_CODE) to the callback
// registered through LoginManager. A RESULT_OK result whose data carries the
// extras "id", "first_name", "last_name" and "email" is a sign-in to that
// account; anything else is a cancel. Not the real SDK.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.LinkedHashMap;
import java.util.Map;

public class CallbackManager {

	private static final String[] ACCOUNT_FIELDS = { "id", "first_name", "last_name", "email" };

	private FacebookCallback<LoginResult> loginCallback;

	/** Used by LoginManager.registerCallback. */
	public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
		loginCallback = callback;
	}

	/**
	 * Hands a sign-in result to the registered callback.
	 * Returns false when it is not a sign-in result or no callback is registered.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) return false;
		AccessToken token = resultCode == Activity.RESULT_OK ? readAccount(data) : null;
		if (token != null) loginCallback.onSuccess(new LoginResult(token));
		else loginCallback.onCancel();
		return true;
	}

	/** The account carried by the result's extras, or null when there is none. */
	private static AccessToken readAccount(Intent data) {
		if (data == null) return null;
		Map<String, String> account = new LinkedHashMap<String, String>();
		for (String field : ACCOUNT_FIELDS) {
			String value = data.getStringExtra(field);
			if (value != null) account.put(field, value);
		}
		if (account.isEmpty()) return null;
		return new AccessToken(account);
	}

	public static class Factory {

		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
