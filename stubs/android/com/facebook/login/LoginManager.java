// Stand-in for the Facebook SDK's LoginManager: starts the sign-in step
// (com.facebook.FacebookActivity) for a result and registers the callback that
// CallbackManager tells how that result ended. Not the real SDK.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

	/** Request code used when starting FacebookActivity for a result. */
	public static final int REQUEST_CODE = 64206;

	private static final LoginManager INSTANCE = new LoginManager();

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	/** The permissions go along as the "permissions" extra (ArrayList of String). */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(activity, FacebookActivity.class);
		if (permissions != null) {
			intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		}
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.registerLoginCallback(callback);
	}
}
