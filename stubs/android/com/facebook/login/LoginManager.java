// Stand-in for the Facebook SDK's LoginManager: starts the sign-in step
// (com.facebook.FacebookActivity) for a result and turns that result into a
// FacebookCallback call. A RESULT_OK result whose data carries the extras "id",
// "first_name", "last_name" and "email" is a sign-in to that account; anything
// else is a cancel. Not the real SDK.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class LoginManager {

	/** Request code used when starting FacebookActivity for a result. */
	public static final int REQUEST_CODE = 64206;

	/** The account fields read from the result's data Intent extras. */
	public static final String[] ACCOUNT_FIELDS = { "id", "first_name", "last_name", "email" };

	/** Extra of the sign-in Intent: the requested permissions (ArrayList of String). */
	public static final String EXTRA_PERMISSIONS = "permissions";

	private static LoginManager instance;

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null) instance = new LoginManager();
		return instance;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(activity, FacebookActivity.class);
		if (permissions != null) {
			intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		}
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		if (!(callbackManager instanceof CallbackManagerImpl)) {
			throw new FacebookException("Unexpected CallbackManager: " + callbackManager);
		}
		((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.ResultHandler() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				AccessToken token = resultCode == Activity.RESULT_OK ? readAccount(data) : null;
				if (callback != null) {
					if (token != null) callback.onSuccess(new LoginResult(token));
					else callback.onCancel();
				}
				return true;
			}
		});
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
}
