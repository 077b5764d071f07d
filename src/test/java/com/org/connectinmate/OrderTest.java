/*
 * Robolectric tests for the order summary, web payment and balance payment screens, all running
 * against the local test server from the base class. orderExtras builds the extras that earlier
 * screens would pass on: photos uploaded to the server, a letter and a contact. startSummary then
 * opens the summary screen and waits for its prices. The tests change check boxes and promo codes
 * and follow the total shown as the server's prices arrive. For web payment, a WebView shadow
 * records what the app posts, and payOnTheWeb replays it to the server by hand. The recorded
 * orders, stored images, letter PDF and saved balance are then checked.
 */
package com.org.connectinmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.org.connectinmate.common.ApiUrls;
import com.org.connectinmate.common.CustomHttpClient;
import com.org.connectinmate.common.MySharedPreference;
import com.org.connectinmate.home.HomeScreenActivity;
import com.org.connectinmate.sendletter.ActivityBalancePayment;
import com.org.connectinmate.sendletter.ActivitySelectedItems;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The order summary, paying on the web, and paying from the balance and sending. */
public class OrderTest extends AppTestBase {
	/**
	 * The account signed in at the start of each test, and also the sender email placed in the
	 * order's contact extras.
	 */
	private static final String EMAIL = "ann@example.com";

	/** Records what the app posts to the payment page: Robolectric's WebView loads nothing. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * These fields are static so the test can read what the shadow instance recorded. Each
		 * postUrl call overwrites them, and payOnTheWeb clears the URL first.
		 */
		static String postedUrl;
		static byte[] postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			// The post is only stored, so the web view itself sends nothing to the server.
			postedUrl = url;
			postedData = postData;
		}
	}

	@Test
	public void summaryPricesTheOrderAndAppliesPromoCodes() throws Exception {
		signIn(EMAIL);
		ActivitySelectedItems screen = startSummary(2);
		// The two photos start unchecked, so the total is only letter plus shipping: 2.99 + 1.50 =
		// 4.49. The photo amount of 1.98 is shown but not counted.
		assertEquals("$2.99", text(screen, R.id.tv_letter_amount));
		assertEquals("$1.50", text(screen, R.id.tv_shipping_price));
		assertEquals("$1.98", text(screen, R.id.tv_photo_amount));
		assertEquals("$4.49", text(screen, R.id.tv_totla_amount));
		assertEquals("Account Balance : $0.00", text(screen, R.id.tvAccountBalance));

		// 4.49 is below the 5.0 minimum, so SAVE5 is refused with a dialog and the total stays as
		// it was.
		applyPromo(screen, "SAVE5");
		assertEquals("Sorry\n order total must be at least $5.0 for promo code to apply", dialogMessage());

		// Checking the photos gives 4.49 + 1.98 = 6.47, and dropping the letter then gives 6.47 -
		// 2.99 = 3.48.
		checkPhotos(screen, "$6.47");
		check(screen, R.id.checkBox_letter, false);
		assertEquals("$3.48", text(screen, R.id.tv_totla_amount));
		check(screen, R.id.checkBox_letter, true);
		assertEquals("$6.47", text(screen, R.id.tv_totla_amount));

		applyPromo(screen, "BOGUS");
		waitForDialog("Invalid promo code.");
		assertEquals("$6.47", text(screen, R.id.tv_totla_amount));

		applyPromo(screen, "SAVE5");
		// The discount arrives from the server, so the test waits until 6.47 - 5.00 = 1.47
		// appears.
		waitFor(() -> "$1.47".equals(text(screen, R.id.tv_totla_amount)));
		assertEquals("$5.00", text(screen, R.id.edit_promo_code_saving_value));

		applyPromo(screen, "WELCOME10");
		// A second code after SAVE5 leaves the total at 1.47.
		assertEquals("$1.47", text(screen, R.id.tv_totla_amount));

		// With a money extra of "20" and no photos, the total starts at 4.49, and checking the
		// money box adds 20 for 24.49.
		ActivitySelectedItems withMoney = start(ActivitySelectedItems.class, orderExtras(0).putExtra("money", "20"));
		waitFor(() -> "$4.49".equals(text(withMoney, R.id.tv_totla_amount)));
		assertEquals("$20.00", text(withMoney, R.id.tv_money_amount));
		check(withMoney, R.id.checkBox_money, true);
		assertEquals("$24.49", text(withMoney, R.id.tv_totla_amount));
	}

	@Test
	@Config(shadows = RecordingWebView.class)
	public void sendPaysOnTheWebAndRecordsTheOrder() throws Exception {
		String userId = signIn(EMAIL).getString("user_id");
		ActivitySelectedItems screen = startSummary(1);
		check(screen, R.id.checkBox_letter, false);
		click(screen, R.id.btn_send);
		// With nothing checked, Send stops at a dialog and opens no payment page.
		assertEquals("Please select atleast one item to send!", dialogMessage());
		check(screen, R.id.checkBox_letter, true);
		// One photo adds 0.99, so 4.49 + 0.99 = 5.48, and SAVE5 then brings it down to 0.48.
		checkPhotos(screen, "$5.48");
		applyPromo(screen, "SAVE5");
		waitFor(() -> "$0.48".equals(text(screen, R.id.tv_totla_amount)));

		// The server does not accept payments yet, so the app must show its failure message and no
		// order is recorded.
		assertEquals("Sorry we are not able to send your order at the moment", payOnTheWeb(screen));
		assertTrue(server.getOrders().isEmpty());

		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// No log line may contain the inmate's last name.
			assertFalse(item.msg, item.msg.contains("Stone"));
		}
		server.setPaymentsAccepted(true);
		assertEquals("Your order has been sent, please check your email for a confirmation message.  "
				+ "Contact us at shop.example support if you have any questions.", payOnTheWeb(screen));
		// Pressing OK on the success popup must lead to the home screen.
		click(ShadowDialog.getLatestDialog(), R.id.textview_popup_ok);
		assertEquals(HomeScreenActivity.class.getName(), waitForStarted(screen).getComponent().getClassName());

		List<JSONObject> orders = server.getOrders();
		assertEquals(1, orders.size());
		JSONObject order = orders.get(0);
		// The amount is sent in cents ("48"), while total carries the same 0.48 in dollars.
		assertEquals("48", order.getString("amount"));
		assertEquals(0.48, Double.parseDouble(order.getString("total")), 0.001);
		assertEquals("SAVE5", order.getString("promo"));
		assertEquals("Dear Sam,", order.getString("greetings"));
		assertEquals("Thinking of you every day.", order.getString("letter"));
		assertEquals("Sam", order.getString("i_firstName"));
		assertEquals("State Prison", order.getString("i_institutionName"));
		assertEquals(1, order.getJSONArray("images").length());
		// Paying also saved the inmate to the user's list, as exactly one entry.
		JSONArray inmates = post(ApiUrls.getListInmates(), "user_id", userId).getJSONArray("info");
		assertEquals(1, inmates.length());
		assertEquals("Stone", inmates.getJSONObject(0).getString("last_name"));
	}

	@Test
	public void payFromBalanceSendsImagesAndLetter() throws Exception {
		signIn(EMAIL);
		ActivitySelectedItems summary = startSummary(2);
		checkPhotos(summary, "$6.47");
		applyPromo(summary, "FREEORDER");
		// FREEORDER takes 100 off the total: 6.47 - 100 = -93.53. The total is allowed to go
		// negative.
		waitFor(() -> "$-93.53".equals(text(summary, R.id.tv_totla_amount)));
		click(summary, R.id.btn_send);
		Intent next = waitForStarted(summary);
		assertEquals(ActivityBalancePayment.class.getName(), next.getComponent().getClassName());
		// The total reaches the balance screen as a string extra, and shipping as an int.
		float total = Float.parseFloat(next.getStringExtra("total_amount"));
		assertEquals(-93.53f, total, 0.001f);
		assertEquals(1, next.getIntExtra("shipping", 0));

		ActivityBalancePayment screen = start(ActivityBalancePayment.class, next);
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the real network info so it can be put back after the offline check.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network, Pay must show the disconnected dialog instead of paying.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		click(screen, R.id.btn_pay_stripe);
		assertEquals("You are disconneted from internet!", dialogMessage());
		shadowOf(connectivity).setActiveNetworkInfo(online);

		click(screen, R.id.btn_pay_stripe);
		// Pressing back while the payment runs must not finish the screen.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		// Sending completes later, so the test waits for the success toast.
		waitFor(() -> "Your Letter has been sent successfully!".equals(ShadowToast.getTextOfLatestToast()));
		List<JSONObject> orders = server.getOrders();
		assertEquals(1, orders.size());
		JSONObject order = orders.get(0);
		assertEquals("sent", order.getString("status"));
		assertEquals("First Class Mail (1-3 days)", order.getString("mail"));
		// The stored image links are comma-separated, one per photo.
		String[] links = order.getString("links").split(",");
		assertEquals(2, links.length);
		for (String link : links) {
			byte[] jpeg = fetch(link);
			// Each link must serve a JPEG, which starts with the start-of-image marker FF D8.
			assertEquals(0xFF, jpeg[0] & 0xFF);
			assertEquals(0xD8, jpeg[1] & 0xFF);
			Bitmap page = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			assertNotNull(page);
			int middle = page.getPixel(page.getWidth() / 2, page.getHeight() / 2);
			// The photos were solid red, so the centre pixel must still be strongly red. The
			// thresholds leave room for JPEG error.
			assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60 && Color.blue(middle) < 60);
		}
		String letter;
		// The order holds the PDF as a path on the server, so it is turned into a full URL before
		// fetching.
		try (PDDocument pdf = Loader.loadPDF(fetch(server(order.getString("pdf"))))) {
			letter = new PDFTextStripper().getText(pdf);
		}
		// The fetched PDF must contain both addresses and the letter text from the extras, even
		// though the local pdf file from orderExtras holds only a header.
		for (String line : new String[] { "Ann Lee", "1 Main St", "Springfield, IL 62701", "Sam Stone A1234",
				"100 Gate Rd", "Folsom, CA 95630", "Dear Sam,", "Thinking of you every day." }) {
			assertTrue(line, letter.contains(line));
		}

		float balance = Float.parseFloat(MySharedPreference.getStringValue(screen, "account_balance"));
		// The balance ends at 0 - (-93.53) = 93.53.
		assertEquals(0 - total, balance, 0.001f);
		assertEquals("Balance : $93.53", text(screen, R.id.tvAccountBalance));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.textView_next_header).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.textView_back_header).getVisibility());
	}

	/** The order summary for a letter and the given number of photos, once its prices arrived. */
	private ActivitySelectedItems startSummary(int photos) throws Exception {
		ActivitySelectedItems screen = start(ActivitySelectedItems.class, orderExtras(photos));
		// The total field only starts with "$" once the prices have arrived.
		waitFor(() -> text(screen, R.id.tv_totla_amount).startsWith("$"));
		return screen;
	}

	/** The extras the earlier screens pass on: red photos written as JPEGs and uploaded. */
	private Intent orderExtras(int photos) throws Exception {
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		ArrayList<String> uris = new ArrayList<String>(), urls = new ArrayList<String>();
		// Always fills five slots, with nulls past the photo count, so uris and urls keep the same
		// positions.
		for (int i = 0; i < 5; i++) {
			String uri = null, url = null;
			if (i < photos) {
				// Even indexes get landscape 300x200 bitmaps and odd indexes get portrait 200x300
				// bitmaps.
				Bitmap bitmap = Bitmap.createBitmap(i % 2 == 0 ? 300 : 200, i % 2 == 0 ? 200 : 300,
						Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(Color.RED);
				File file = new File(cache, "photo" + i + ".jpg");
				try (OutputStream out = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				}
				MultipartEntity upload = new MultipartEntity();
				upload.addPart("file", new FileBody(file));
				uri = Uri.fromFile(file).toString();
				// Uploads the JPEG and keeps the server path from the JSON reply, which goes into
				// the urls list.
				url = new JSONObject(CustomHttpClient.executePostImage(ApiUrls.getUploadImage(), upload))
						.getString("path");
			}
			uris.add(uri);
			urls.add(url);
		}
		File pdf = new File(cache, "letter.pdf");
		try (OutputStream out = new FileOutputStream(pdf)) {
			// The file holds only a PDF header line.
			out.write("%PDF-1.4".getBytes());
		}
		JSONObject letter = new JSONObject().put("greetings", "Dear Sam,").put("subject", "Hello")
				.put("description", "Thinking of you every day.").put("yourname", "Ann");
		JSONObject contact = new JSONObject().put("fName_inmate", "Sam").put("lName_inmate", "Stone")
				.put("inmateID_inmate", "A1234").put("bsdAssignment_inmate", "B-12").put("institutionName", "State Prison")
				.put("institutionAddress", "100 Gate Rd").put("city_inmate", "Folsom").put("state_inmate", "CA")
				.put("zip_inmate", "95630").put("fName_sender", "Ann").put("lName_sender", "Lee")
				.put("address_sender", "1 Main St").put("city_sender", "Springfield").put("state_sender", "IL")
				.put("zip_sender", "62701").put("email_sender", EMAIL);
		// money defaults to "0", and a caller can override it with putExtra on the returned
		// intent.
		return new Intent().putExtra("letter", letter.toString()).putStringArrayListExtra("uris", uris)
				.putStringArrayListExtra("urls", urls).putExtra("money", "0")
				.putExtra("contact_info", contact.toString()).putExtra("pdf", pdf.getPath());
	}

	/** Presses Send, does the browser's part of the payment page and returns the message shown. */
	private String payOnTheWeb(ActivitySelectedItems screen) throws Exception {
		// Clears the URL so a post from an earlier call cannot satisfy the assert below.
		RecordingWebView.postedUrl = null;
		click(screen, R.id.btn_send);
		Dialog payment = ShadowDialog.getLatestDialog();
		WebView webView = (WebView) payment.findViewById(R.id.webview_fragmnet);
		// Send must post to the server's payment page with the total in the query.
		assertTrue(RecordingWebView.postedUrl.startsWith(server("payments/pay?total=")));
		HttpURLConnection connection = (HttpURLConnection) new URL(RecordingWebView.postedUrl).openConnection();
		// Redirects are not followed, so the 302 response and its Location header reach the test.
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(RecordingWebView.postedData);
		}
		assertEquals(302, connection.getResponseCode());
		String location = connection.getHeaderField("Location");
		connection.disconnect();
		// Hands the redirect target to the app's WebViewClient as if the browser had finished
		// loading it. The app then shows the message that this method returns.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, location);
		return dialogMessage();
	}

	private static void applyPromo(Activity screen, String code) {
		EditText field = (EditText) screen.findViewById(R.id.edit_promo_code);
		field.setText(code);
		// Sends the Done action, as pressing Done on the keyboard would, to apply the code.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	/** Checks the photos, which fetches the prices again, and waits for the new total. */
	private static void checkPhotos(Activity screen, String total) {
		check(screen, R.id.checkBox_photo, true);
		// Checking the photos fetches the prices again, so the test waits for the expected total.
		waitFor(() -> total.equals(text(screen, R.id.tv_totla_amount)));
	}

	private static void check(Activity screen, int id, boolean checked) {
		((CheckBox) screen.findViewById(id)).setChecked(checked);
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	private String server(String path) {
		// Base URL of the local test server, using the port it is listening on.
		return "http://localhost:" + server.getPort() + "/" + path;
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole response body into memory.
			return in.readAllBytes();
		}
	}
}
