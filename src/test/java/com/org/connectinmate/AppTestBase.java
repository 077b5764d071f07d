/*
 * Shared base for the Robolectric tests. Before each test it starts a StandInServer and sets the
 * system property that ApiUrls reads, and it stops the server after the test. The helpers drive
 * screens (start, type, click), wait on background work by idling the main looper, read dialog
 * messages and started intents, and call the server directly through the app's own
 * CustomHttpClient to set up users and data.
 */
package com.org.connectinmate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.org.connectinmate.common.ApiUrls;
import com.org.connectinmate.common.CustomHttpClient;
import com.org.connectinmate.common.LoginUserInfo;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;

/**
 * Starts the stand-in server on a free port for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StandInServer server;

	@Before
	public void startServer() {
		// Port 0 lets the server pick the port; the real one is read back for the address.
		server = StandInServer.start(0);
		// Set before any screen starts, so every ApiUrls call in the test goes to this test's
		// server. A test that changes it does not affect later tests, because this line runs again
		// each time.
		System.setProperty("connectinmate.server.url", "http://localhost:" + server.getPort() + "/");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds: requests run on real threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// Gives up after 20 seconds. The loop idles the looper, checks, then sleeps 20 ms, so the
		// condition is always tested at least once and just after queued main-thread work has run.
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs the callbacks that background requests have posted to the main thread; without
			// this their results would never reach the screens.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The message of the latest DialogCommon or DialogCommonYesNo, or null. */
	protected static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Gives null when no dialog has been shown, or when the latest one has no message view, as
		// with the photo and choice dialogs.
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.textview_error_message);
		return message == null ? null : message.getText().toString();
	}

	protected static void waitForDialog(String message) {
		// The condition is written as message.equals(...) so that a null from dialogMessage simply
		// counts as not yet.
		waitFor(() -> message.equals(dialogMessage()));
	}

	/** Waits for the next screen that the activity starts. */
	protected static Intent waitForStarted(Activity activity) {
		// A one-slot array, because a lambda cannot assign a local variable.
		// getNextStartedActivity consumes what it returns, so each started intent is handed out
		// once.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setClass makes any given intent, such as one captured from a previous screen, start this
		// screen. setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(screen, intent == null ? null : intent.setClass(
				RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	protected static JSONObject post(String url, String... namesAndValues) throws Exception {
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		// Arguments are read in name/value pairs, so their count must be even; an odd count runs
		// past the end of the array.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			values.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return new JSONObject(CustomHttpClient.executePost(url, values));
	}

	protected static JSONObject register(String email, String password) throws Exception {
		// Every registered user gets the same name and address, which tests later expect to see
		// pre-filled, such as "Springfield, IL 62701".
		return post(ApiUrls.getRegisterApi(), "email", email, "password", password, "firstname", "Ann",
				"lastname", "Lee", "strAddress", "1 Main St", "city", "Springfield", "state", "IL", "zipCode", "62701");
	}

	/** Registers a user on the server and stores it as the signed-in user. */
	protected static JSONObject signIn(String email) throws Exception {
		// All test users share the password "secret". processUserInfo stores the returned userinfo
		// as the signed-in user on the app's context.
		JSONObject userinfo = register(email, "secret").getJSONObject("userinfo");
		LoginUserInfo.processUserInfo(userinfo, RuntimeEnvironment.getApplication());
		return userinfo;
	}
}
