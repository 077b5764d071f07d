/*
 * Runs the account screens against the test server. It checks that information buttons load their
 * pages in a web view dialog, that My account opens its three screens, and that the profile is
 * fetched, validated, saved to the server and cached. It also checks that logout clears the stored
 * user and that the preference store keeps typed values and defaults.
 */
package com.org.connectinmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.org.connectinmate.common.ApiUrls;
import com.org.connectinmate.common.LoginUserInfo;
import com.org.connectinmate.common.MySharedPreference;
import com.org.connectinmate.home.ActivityInformation;
import com.org.connectinmate.home.ActivityMyAccount;
import com.org.connectinmate.home.ActivityMyProfile;
import com.org.connectinmate.sendletter.ActivityCreateInmate;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	@Test
	public void informationButtonsLoadTheirPages() throws Exception {
		ActivityInformation activity = start(ActivityInformation.class, null);
		// buttons, titles and urls are index-aligned: clicking buttons[i] must show titles[i] and
		// load urls[i].
		int[] buttons = { R.id.btn_cost, R.id.btn_help_center, R.id.btn_why_us, R.id.btn_terms, R.id.btn_website };
		int[] titles = { R.string.cost, R.string.help_sec, R.string.why_us, R.string.terms, R.string.app_name };
		String[] urls = { ApiUrls.getPricing(), ApiUrls.getHelpUrl(), ApiUrls.getWhyUs(), ApiUrls.getTermsConditions(),
				ApiUrls.getWebsite() };
		for (int i = 0; i < buttons.length; i++) {
			click(activity, buttons[i]);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(activity.getString(titles[i]), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
			assertEquals(urls[i], shadowOf((WebView) dialog.findViewById(R.id.webview_fragmnet)).getLastLoadedUrl());
			// Beyond checking what the web view was asked to load, each page is fetched from the
			// server, which must answer 200 with HTML.
			HttpURLConnection page = (HttpURLConnection) new URL(urls[i]).openConnection();
			assertEquals(200, page.getResponseCode());
			assertTrue(page.getContentType().startsWith("text/html"));
			// The dialog's back view must close it before the next button is tried; otherwise the
			// next loop would read this dialog again.
			dialog.findViewById(R.id.tv_back).performClick();
			assertTrue(!dialog.isShowing());
		}
	}

	@Test
	public void myAccountOpensItsScreens() {
		ActivityMyAccount activity = start(ActivityMyAccount.class, null);
		int[] buttons = { R.id.btn_my_profile, R.id.btn_info_p, R.id.btn_add_inmate_p };
		Class<?>[] screens = { ActivityMyProfile.class, ActivityInformation.class, ActivityCreateInmate.class };
		for (int i = 0; i < buttons.length; i++) {
			click(activity, buttons[i]);
			// getNextStartedActivity removes the intent it returns, so each loop sees only the
			// screen its own click started.
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void myProfileShowsRefreshesAndSaves() throws Exception {
		JSONObject user = signIn("ann@example.com");
		// The server copy is changed to "Annie" after registration as "Ann". Seeing "Annie" on
		// screen therefore proves the screen reloaded the profile from the server instead of
		// showing the cached sign-in values.
		post(ApiUrls.getUpdateProfile(), "user_id", user.getString("user_id"), "email", "ann@example.com",
				"first_name", "Annie", "last_name", "Lee", "strAddress", "1 Main St", "city", "Springfield",
				"state", "IL", "zipCode", "62701");
		ActivityMyProfile activity = start(ActivityMyProfile.class, null);
		TextView firstName = (TextView) activity.findViewById(R.id.et_first_name_me);
		waitFor(() -> firstName.getText().toString().equals("Annie"));
		assertEquals("Annie", LoginUserInfo.getLoginUserFName(activity));

		// An emptied city must block the save with the fill-in-all-fields dialog.
		type(activity, R.id.et_city_me, "");
		click(activity, R.id.btn_save_pf);
		waitForDialog("Please fill in all fields!");

		type(activity, R.id.et_city_me, "Peoria");
		click(activity, R.id.btn_save_pf);
		waitFor(activity::isFinishing);
		assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("Peoria", LoginUserInfo.getLoginUserCity(activity));
		// Reads the server's own record back, so the save is checked both in the local cache and
		// on the server.
		JSONObject stored = post(ApiUrls.getGetProfile(), "user_id", user.getString("user_id")).getJSONArray("info").getJSONObject(0);
		assertEquals("Peoria", stored.getString("city"));
	}

	@Test
	public void myProfileKeepsCachedValuesAndSaveNeedsNetwork() throws Exception {
		// User 999 exists only in the local cache and was never registered, so nothing from the
		// server replaces the cached first name.
		LoginUserInfo.processUserInfo(new JSONObject().put("user_id", "999").put("first_name", "Cached"),
				RuntimeEnvironment.getApplication());
		ActivityMyProfile activity = start(ActivityMyProfile.class, null);
		// Waits until the latest dialog, the one shown while loading, has closed again.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Cached", ((TextView) activity.findViewById(R.id.et_first_name_me)).getText().toString());
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the connection check reports offline, so Save must show the
		// offline dialog instead of posting.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		click(activity, R.id.btn_save_pf);
		waitForDialog("Oops your are not disconnected from internet!");
	}

	@Test
	public void logoutClearsTheStoredUser() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		signIn("ann@example.com");
		LoginUserInfo.logoutUser(context);
		// Logout leaves the id, Facebook id and email as null, while name and address getters
		// return "".
		assertNull(LoginUserInfo.getLoginUserID(context));
		assertNull(LoginUserInfo.getLoginUserFBID(context));
		assertNull(LoginUserInfo.getLoginUserEmail(context));
		assertEquals("", LoginUserInfo.getLoginUserFName(context));
		assertEquals("", LoginUserInfo.getLoginUserLName(context));
		assertEquals("", LoginUserInfo.getLoginUserStreet(context));
		assertEquals("", LoginUserInfo.getLoginUserCity(context));
		assertEquals("", LoginUserInfo.getLoginUserState(context));
		assertEquals("", LoginUserInfo.getLoginUserZip(context));
	}

	@Test
	public void preferencesKeepTypedValuesAndDefaults() {
		Context context = RuntimeEnvironment.getApplication();
		// Before anything is stored, the balance reads "0" and ints read 0.
		assertEquals("0", MySharedPreference.getStringValue(context, "account_balance"));
		assertEquals(0, MySharedPreference.getIntValue(context, "count"));
		MySharedPreference.setBooleanStatus(context, "flag", true);
		MySharedPreference.setIntValue(context, "count", 3);
		MySharedPreference.setLongValue(context, "time", 5L);
		// setDoubleValue takes a float here and is read back through getFloatValue.
		MySharedPreference.setDoubleValue(context, "rate", 1.5f);
		MySharedPreference.setStringValue(context, "account_balance", "12.5");
		assertTrue(MySharedPreference.getBooleanStatus(context, "flag"));
		assertEquals(3, MySharedPreference.getIntValue(context, "count"));
		assertEquals(5L, MySharedPreference.getLongValue(context, "time"));
		assertEquals(1.5f, MySharedPreference.getFloatValue(context, "rate"), 0f);
		assertEquals("12.5", MySharedPreference.getStringValue(context, "account_balance"));
	}
}
