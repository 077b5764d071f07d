/*
 * Robolectric tests that drive the sign-in screen and its neighbouring screens through their
 * views, then check the result against the test server and the stored user info. Every test opens
 * its screen with the base class's start helper and acts through click and type. It then waits for
 * the dialog message or the started activity that the action should produce. Accounts made with
 * register, or through the register screen, live on the server, so later sign-in attempts in the
 * same test find them.
 */
package com.org.connectinmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.org.connectinmate.common.ApiUrls;
import com.org.connectinmate.common.LoginUserInfo;
import com.org.connectinmate.home.HomeScreenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LoginScreenActivityTest extends AppTestBase {

	@Test
	public void launcherShowsSignInScreen() {
		Context context = RuntimeEnvironment.getApplication();
		// Builds the same MAIN/LAUNCHER intent a launcher sends, limited to this package, so
		// resolveActivity reports which activity the manifest marks as the entry point.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
		assertEquals(LoginScreenActivity.class.getName(), launcher.activityInfo.name);

		LoginScreenActivity activity = start(LoginScreenActivity.class, launch);
		// Each listed view must be shown on the first screen, not merely present in the layout.
		for (int id : new int[] { R.id.edittext_username, R.id.edittext_user_password, R.id.btn_login,
				R.id.btn_fb_login, R.id.textView_forget_pass, R.id.textView_regster_here, R.id.textView_help }) {
			assertTrue(activity.findViewById(id).isShown());
		}
	}

	@Test
	public void signInStoresUserAndOpensHome() throws Exception {
		register("ann@example.com", "secret");
		LoginScreenActivity activity = start(LoginScreenActivity.class, null);

		// With both fields empty, the click must stop at the required-fields dialog.
		click(activity, R.id.btn_login);
		waitForDialog("Email and Password are required fields!");

		type(activity, R.id.edittext_username, "ann@example.com");
		type(activity, R.id.edittext_user_password, "wrong");
		click(activity, R.id.btn_login);
		waitForDialog("Invalid email or password.");

		// The email typed earlier stays in its field, so only the password changes for the
		// successful attempt.
		type(activity, R.id.edittext_user_password, "secret");
		click(activity, R.id.btn_login);
		assertEquals(HomeScreenActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The stored email and city come from the account on the server, since the city was never
		// typed on this screen.
		assertEquals("ann@example.com", LoginUserInfo.getLoginUserEmail(activity));
		assertEquals("Springfield", LoginUserInfo.getLoginUserCity(activity));
	}

	@Test
	public void facebookSignInPostsTheAccountAndOpensHome() {
		LoginScreenActivity activity = start(LoginScreenActivity.class, null);

		click(activity, R.id.btn_fb_login);
		Intent signIn = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacebookActivity.class.getName(), signIn.getComponent().getClassName());
		// A cancelled result with no data must start nothing and leave the sign-in screen open.
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
		waitFor(() -> true);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		click(activity, R.id.btn_fb_login);
		signIn = shadowOf(activity).getNextStartedActivity();
		// The account fields arrive as extras of the OK result, and the id and first name are then
		// read back from the stored user info.
		Intent account = new Intent().putExtra("id", "fb-77").putExtra("first_name", "Bo")
				.putExtra("last_name", "Day").putExtra("email", "bo@example.com");
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, account);
		assertEquals(HomeScreenActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
		assertEquals("fb-77", LoginUserInfo.getLoginUserFBID(activity));
		assertEquals("Bo", LoginUserInfo.getLoginUserFName(activity));
	}

	@Test
	public void forgotPasswordAnswersFromTheServer() throws Exception {
		register("ann@example.com", "secret");
		LoginScreenActivity activity = start(LoginScreenActivity.class, null);
		click(activity, R.id.textView_forget_pass);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The email field belongs to the dialog's own layout, so it is looked up through the
		// dialog rather than the activity.
		TextView email = (TextView) dialog.findViewById(R.id.edittext_pass_email);

		dialog.findViewById(R.id.btn_send_pass).performClick();
		waitForDialog("Email is required fields!");

		email.setText("nobody@example.com");
		dialog.findViewById(R.id.btn_send_pass).performClick();
		waitForDialog("No account found for this email.");
		// An unknown email keeps the dialog open for another try, while the known email below
		// closes it.
		assertTrue(dialog.isShowing());

		email.setText("ann@example.com");
		dialog.findViewById(R.id.btn_send_pass).performClick();
		waitForDialog("Please, check your inbox.");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void registerCreatesAUserWhoCanSignIn() throws Exception {
		LoginScreenActivity login = start(LoginScreenActivity.class, null);
		click(login, R.id.textView_regster_here);
		assertEquals(RegisterScreenActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		RegisterScreenActivity activity = start(RegisterScreenActivity.class, null);
		int[] fields = { R.id.edittext_email, R.id.edittext_password, R.id.edittext_first_name, R.id.edittext_last_name,
				R.id.edittext_addres, R.id.edittext_city, R.id.edittext_state, R.id.edittext_zip_code };
		String[] values = { "cy@example.com", "pw1", "Cy", "Fox", "2 Elm St", "Dover", "DE", "19901" };
		// Stops one field short, leaving the zip code empty so the first attempt fails the
		// all-fields check.
		for (int i = 0; i < fields.length - 1; i++) {
			type(activity, fields[i], values[i]);
		}
		click(activity, R.id.btn_register);
		waitForDialog("Please fill in all fields!");

		type(activity, R.id.edittext_zip_code, "19901");
		click(activity, R.id.btn_register);
		assertEquals(HomeScreenActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
		assertEquals("Dover", LoginUserInfo.getLoginUserCity(activity));
		// Signs in straight against the login API to prove the server stored the new account
		// together with its password.
		assertEquals("1", post(ApiUrls.getLoginAPI(), "email", "cy@example.com", "password", "pw1").getString("success"));

		// A second register screen with every field filled, including the same email, must be
		// refused as a duplicate.
		RegisterScreenActivity again = start(RegisterScreenActivity.class, null);
		for (int i = 0; i < fields.length; i++) {
			type(again, fields[i], values[i]);
		}
		click(again, R.id.btn_register);
		waitForDialog("This email is already registered.");

		// The sign-in link must both open the login screen and finish the register screen.
		click(again, R.id.textView_sign_in_here);
		assertEquals(LoginScreenActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void helpLinkLoadsTheHelpPage() {
		LoginScreenActivity activity = start(LoginScreenActivity.class, null);
		click(activity, R.id.textView_help);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog title comes from a string resource, and its web view must have loaded the
		// help URL from ApiUrls.
		assertEquals(activity.getString(R.string.help_center), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		WebView webView = (WebView) dialog.findViewById(R.id.webview_fragmnet);
		assertEquals(ApiUrls.getHelpUrl(), shadowOf(webView).getLastLoadedUrl());
		assertNotNull(webView);
	}
}
