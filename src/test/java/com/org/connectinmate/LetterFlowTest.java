/*
 * Walks the letter, photo, money and inmate flows end to end against the test server. It drives
 * each screen through its views, captures the intent each screen starts, and then starts the next
 * screen from that intent, so the extras passed between screens are checked at every step. It also
 * checks server-side effects by calling the API directly. Helpers at the end build JPEG files,
 * open the gallery, wait for uploads, read image slots and pull text out of generated PDFs.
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
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.org.connectinmate.common.ApiUrls;
import com.org.connectinmate.home.ActivityInformation;
import com.org.connectinmate.home.ActivityMyAccount;
import com.org.connectinmate.home.HomeScreenActivity;
import com.org.connectinmate.sendletter.ActivityCreateInmate;
import com.org.connectinmate.sendletter.ActivityCreateLetter;
import com.org.connectinmate.sendletter.ActivityInmate;
import com.org.connectinmate.sendletter.ActivityMyImates;
import com.org.connectinmate.sendletter.ActivityMyLetters;
import com.org.connectinmate.sendletter.ActivityPDFView;
import com.org.connectinmate.sendletter.ActivitySelectedItems;
import com.org.connectinmate.sendletter.ActivitySendImages;
import com.org.connectinmate.sendletter.ActivitySendLetter;
import com.org.connectinmate.sendletter.ActivitySendMoney;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LetterFlowTest extends AppTestBase {
	/**
	 * The Java "\\n" becomes a JSON escape, so the parsed description holds 120 real line breaks.
	 * That makes the letter long enough to span more than one PDF page, which the inmate test
	 * depends on.
	 */
	private static final String LETTER = "{\"greetings\":\"Dear John\",\"subject\":\"Visit on Friday\","
			+ "\"description\":\"See you at ten." + "\\nMore news.".repeat(120) + "\",\"yourname\":\"Ann\"}";
	/**
	 * Five photo slots with only the first filled; the null entries check that empty slots survive
	 * being passed from screen to screen.
	 */
	private static final ArrayList<String> URIS = new ArrayList<String>(Arrays.asList("file:///a.jpg", null, null, null, null));
	private static final ArrayList<String> URLS = new ArrayList<String>(Arrays.asList("uploads/7_a.jpeg", null, null, null, null));

	@Test
	public void homeTilesOpenTheirScreensAndHomeUnwindsTheFlow() throws Exception {
		HomeScreenActivity home = start(HomeScreenActivity.class, null);
		// The home screen must be declared singleTask in the manifest.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
				home.getPackageManager().getActivityInfo(home.getComponentName(), 0).launchMode);
		int[] tiles = { R.id.iv_home_latter, R.id.iv_home_photos, R.id.iv_home_send_mon, R.id.iv_home_info, R.id.iv_home_more };
		Class<?>[] screens = { ActivitySendLetter.class, ActivitySendImages.class, ActivitySendMoney.class,
				ActivityInformation.class, ActivityMyAccount.class };
		for (int i = 0; i < tiles.length; i++) {
			click(home, tiles[i]);
			Intent started = next(home, screens[i]);
			// The photo and money tiles (indexes 1 and 2) must open their screens with no extras
			// at all, unlike the letter flow, which carries a letter.
			if (i == 1 || i == 2) {
				assertNull(started.getExtras());
			}
		}

		ActivitySendMoney money = start(ActivitySendMoney.class, null);
		// The header's right-hand view on the money screen returns home: it must finish with
		// RESULT_OK.
		click(money, R.id.textView_next_header);
		assertFinishedOk(money);

		ActivityInmate inmate = start(ActivityInmate.class, null);
		click(inmate, R.id.btn_chose_inmate);
		Intent chooser = next(inmate, ActivityMyImates.class);
		assertFalse(inmate.isFinishing());
		// A RESULT_OK coming back from the inmate chooser must end the inmate screen too, with
		// RESULT_OK, so the flow unwinds.
		shadowOf(inmate).receiveResult(chooser, Activity.RESULT_OK, new Intent());
		assertFinishedOk(inmate);
	}

	@Test
	public void myLettersListsTheUsersLettersAndOpensOne() throws Exception {
		String userId = signIn("ann@example.com").getString("user_id");
		// The values are already form-encoded, and executePost encodes them again, so the server
		// stores text such as "Dear+John%2C". The screens are expected to decode it once for
		// display and to re-encode it on save.
		post(ApiUrls.getCreateLetter(), "user_id", userId, "greetings", "Dear+John", "subject", "Visit+on+Friday",
				"title", "Visit+on+Friday", "description", "See+you+at+ten.", "yourname", "Ann");
		post(ApiUrls.getCreateLetter(), "user_id", userId, "greetings", "Dear+John%2C", "subject", "Books+arrived%21",
				"title", "Books+arrived%21", "description", "Three+of+them.", "yourname", "Ann");
		String bobId = register("bob@example.com", "secret").getJSONObject("userinfo").getString("user_id");
		// A second user's letter must not show up in Ann's list, which is why the wait below
		// expects exactly 2 rows.
		post(ApiUrls.getCreateLetter(), "user_id", bobId, "greetings", "Hi", "subject", "Not+mine", "title", "Not+mine",
				"description", "x", "yourname", "Bob");

		ActivitySendLetter sendLetter = start(ActivitySendLetter.class, null);
		click(sendLetter, R.id.btn_my_letter);
		ActivityMyLetters letters = start(ActivityMyLetters.class, next(sendLetter, ActivityMyLetters.class));
		ListView list = (ListView) letters.findViewById(R.id.listview_my_letters);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Visit on Friday", rowText(list, 0));
		// "Books+arrived%21" is shown decoded as "Books arrived!".
		assertEquals("Books arrived!", rowText(list, 1));

		// Opens the second row; the list is expected to keep the server's order.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Intent opened = next(letters, ActivityCreateLetter.class);
		ActivityCreateLetter letter = start(ActivityCreateLetter.class, opened);
		assertEquals("Books arrived!", text(letter, R.id.edittext_subject));
		assertEquals("Three of them.", text(letter, R.id.edittext_latter_body));
		assertEquals("Dear John,", text(letter, R.id.edittext_greeting));
		assertEquals("Ann", text(letter, R.id.edittext_ur_name));
		saveDraft(letter);
		// After saving the letter again unchanged, the stored form must still be the once-encoded
		// "Dear+John%2C", not a doubly encoded one.
		JSONObject resaved = letters(userId).getJSONObject(1);
		assertEquals("Dear+John%2C", resaved.getString("greetings"));
		assertEquals("Books+arrived%21", resaved.getString("subject"));
	}

	@Test
	public void writeLetterSavesDraftUpdatesItAndSubmits() throws Exception {
		String userId = signIn("ann@example.com").getString("user_id");
		ActivityCreateLetter letter = start(ActivityCreateLetter.class, null);
		type(letter, R.id.edittext_subject, "Visit on Friday");
		click(letter, R.id.textView_next_header);
		// A subject alone is rejected, and the check below confirms that nothing reached the
		// server.
		waitForDialog("letter subject and body is required field");
		assertEquals(0, letters(userId).length());

		type(letter, R.id.edittext_greeting, "Dear John");
		type(letter, R.id.edittext_latter_body, "See you at ten.");
		type(letter, R.id.edittext_ur_name, "Ann");
		saveDraft(letter);
		JSONArray saved = letters(userId);
		assertEquals(1, saved.length());
		assertEquals("Visit+on+Friday", saved.getJSONObject(0).getString("subject"));

		ActivityCreateLetter reopened = start(ActivityCreateLetter.class,
				new Intent().putExtra("letter", saved.getJSONObject(0).toString()));
		type(reopened, R.id.edittext_latter_body, "See you at eleven.");
		saveDraft(reopened);
		saved = letters(userId);
		assertEquals(1, saved.length());
		assertEquals("See+you+at+eleven.", saved.getJSONObject(0).getString("description"));

		// A subject of one space must count as empty.
		type(reopened, R.id.edittext_subject, " ");
		click(reopened, R.id.btn_submit);
		waitForDialog("letter subject and body is required field");
		type(reopened, R.id.edittext_subject, "Visit on Friday");
		click(reopened, R.id.btn_submit);
		Intent images = next(reopened, ActivitySendImages.class);
		// Submit hands the photo screen the decoded text, not the encoded form stored on the
		// server, and does not create another letter.
		JSONObject sent = new JSONObject(images.getStringExtra("letter"));
		assertEquals("Visit on Friday", sent.getString("subject"));
		assertEquals("See you at eleven.", sent.getString("description"));
		assertEquals(1, letters(userId).length());
	}

	@Test
	public void sendPhotosPicksUploadsRemovesShowsAndSubmits() throws Exception {
		ActivitySendImages images = start(ActivitySendImages.class, new Intent().putExtra("letter", LETTER));
		File[] files = { jpeg("a.jpg", Color.RED), jpeg("b.jpg", Color.GREEN), jpeg("c.jpg", Color.BLUE), jpeg("d.jpg", Color.YELLOW) };
		// Three picks fill slots 0 to 2 in order, and each shows its remove button.
		for (int i = 0; i < 3; i++) {
			pickPhoto(images, files[i]);
			assertNotNull(bitmap(images, SLOTS[i]));
			assertEquals(View.VISIBLE, images.findViewById(REMOVES[i]).getVisibility());
		}
		click(images, R.id.iv_remove_iv_1);
		assertNull(bitmap(images, SLOTS[0]));
		assertEquals(View.INVISIBLE, images.findViewById(R.id.iv_remove_iv_1).getVisibility());
		// After slot 0 is cleared, the next pick goes back into slot 0, the first empty one, not
		// after slot 2.
		pickPhoto(images, files[3]);
		assertNotNull(bitmap(images, SLOTS[0]));

		// Tapping a filled slot opens DialogImageDisplay with that slot's bitmap.
		click(images, R.id.iv_selected_img_2);
		Drawable large = ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_image_display)).getDrawable();
		assertNotNull(((BitmapDrawable) large).getBitmap());

		click(images, R.id.btn_submit);
		waitForDialog("Do you want to attach 3 photos?");
		ShadowDialog.getLatestDialog().findViewById(R.id.textview_popup_yes).performClick();
		Intent money = next(images, ActivitySendMoney.class);
		assertEquals(LETTER, money.getStringExtra("letter"));
		ArrayList<String> uris = money.getStringArrayListExtra("uris"), urls = money.getStringArrayListExtra("urls");
		// The uris follow slot order, not pick order: d sits in slot 0, then b and c, then two
		// nulls.
		assertEquals(Arrays.asList(uri(files[3]), uri(files[1]), uri(files[2]), null, null), uris);
		for (int i = 0; i < 5; i++) {
			if (i < 3) {
				assertTrue(urls.get(i), urls.get(i).startsWith("uploads/"));
				// Each upload's server path, relative to the server root, must return a file that
				// is not empty.
				try (InputStream in = new URL("http://localhost:" + server.getPort() + "/" + urls.get(i)).openStream()) {
					assertTrue(in.readAllBytes().length > 0);
				}
			} else {
				assertNull(urls.get(i));
			}
		}

		click(images, R.id.btn_skip_photo);
		Intent skipped = next(images, ActivitySendMoney.class);
		assertEquals(LETTER, skipped.getStringExtra("letter"));
		// Skipping photos still passes the letter on, but without any urls extra.
		assertFalse(skipped.hasExtra("urls"));

		ActivitySendImages fromHome = start(ActivitySendImages.class, null);
		click(fromHome, R.id.btn_submit);
		// Started from home without a letter and with no photos, submit is refused and no screen
		// starts.
		waitForDialog("Please select minimum three photos to send!");
		assertNull(shadowOf(fromHome).getNextStartedActivity());
	}

	@Test
	public void overlappingUploadsKeepTheirSlotsAndARefusedOneIsDropped() throws Exception {
		ActivitySendImages images = start(ActivitySendImages.class, new Intent().putExtra("letter", LETTER));
		File red = jpeg("a.jpg", Color.RED), green = jpeg("b.jpg", Color.GREEN);
		// Two gallery requests are made before either result arrives, so both uploads run at the
		// same time.
		Intent first = openGallery(images), second = openGallery(images);
		int uploads = ShadowToast.shownToastCount();
		shadowOf(images).receiveResult(first, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(red)));
		shadowOf(images).receiveResult(second, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(green)));
		// The toast count is read before the results arrive; waiting for exactly two more toasts
		// means both uploads have finished.
		waitFor(() -> ShadowToast.shownToastCount() == uploads + 2);
		assertNotNull(bitmap(images, SLOTS[1]));

		// The same server with a base that has an extra path, so upload requests go to an address
		// the server answers with "Not found.". AppTestBase resets the property before the next
		// test.
		System.setProperty("connectinmate.server.url", "http://localhost:" + server.getPort() + "/missing/");
		Intent refused = openGallery(images);
		shadowOf(images).receiveResult(refused, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("c.jpg", Color.BLUE))));
		waitForDialog("Not found.");
		// A refused upload shows the server's message, shows no success toast, and leaves its slot
		// empty with its remove button hidden.
		assertEquals(uploads + 2, ShadowToast.shownToastCount());
		assertNull(bitmap(images, SLOTS[2]));
		assertEquals(View.INVISIBLE, images.findViewById(REMOVES[2]).getVisibility());

		click(images, R.id.btn_submit);
		waitForDialog("Do you want to attach 2 photos?");
		ShadowDialog.getLatestDialog().findViewById(R.id.textview_popup_yes).performClick();
		Intent money = next(images, ActivitySendMoney.class);
		assertEquals(Arrays.asList(uri(red), uri(green), null, null, null), money.getStringArrayListExtra("uris"));
		ArrayList<String> urls = money.getStringArrayListExtra("urls");
		// The refused third pick leaves url slot 2 null, so only the two finished uploads go on.
		assertNull(urls.get(2));
		int[] colors = { Color.RED, Color.GREEN };
		for (int i = 0; i < 2; i++) {
			try (InputStream in = new URL("http://localhost:" + server.getPort() + "/" + urls.get(i)).openStream()) {
				byte[] jpeg = in.readAllBytes();
				// (20, 15) is the center of the 40 x 30 test image. Color.RED has green 0 and
				// Color.GREEN has green 255, so a difference under 60 shows that each url holds
				// its own slot's photo even though the uploads overlapped.
				int pixel = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(20, 15);
				assertTrue(urls.get(i), Math.abs(Color.green(pixel) - Color.green(colors[i])) < 60);
			}
		}
	}

	@Test
	public void photoPickerTakesCameraShotsIgnoresCancelsAndStopsAtFive() throws Exception {
		ActivitySendImages images = start(ActivitySendImages.class, null);
		click(images, R.id.btn_add_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_image_from_gallry).performClick();
		// A cancelled gallery result must leave every slot empty.
		shadowOf(images).receiveResult(waitForStarted(images), Activity.RESULT_CANCELED, null);
		// A condition that is already true idles the main looper once, letting any queued work run
		// before the check.
		waitFor(() -> true);
		assertNull(bitmap(images, SLOTS[0]));

		click(images, R.id.btn_add_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_image_capture).performClick();
		Intent camera = waitForStarted(images);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera's reply carries no data, so the test writes the photo to the file the camera
		// intent named, as a camera would.
		Files.copy(jpeg("shot.jpg", Color.CYAN).toPath(), new File(shot.getPath()).toPath());
		int uploads = ShadowToast.shownToastCount();
		shadowOf(images).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> ShadowToast.shownToastCount() > uploads);
		assertNotNull(bitmap(images, SLOTS[0]));

		// Four more picks fill slots 1 to 4, reaching the five-photo limit.
		for (int i = 1; i < 5; i++) {
			pickPhoto(images, jpeg("p" + i + ".jpg", Color.RED));
		}
		click(images, R.id.btn_add_photo);
		// With all five slots full, the limit dialog appears at once on the click, so no wait is
		// needed.
		assertEquals("You can send maximum five images!", dialogMessage());
	}

	@Test
	public void sendMoneyAddsTheAmountOrSkipsIt() {
		ActivitySendMoney money = start(ActivitySendMoney.class, flowExtras());
		click(money, R.id.btn_submit);
		// Submitting with no amount shows the range message and starts nothing.
		waitForDialog("Please enter an amount between $1.00 and $100.00.");
		assertNull(shadowOf(money).getNextStartedActivity());

		EditText amount = (EditText) money.findViewById(R.id.edittext_money_amnt);
		// The amount field must accept digits only.
		assertEquals(InputType.TYPE_CLASS_NUMBER, amount.getInputType());
		amount.setText("25");
		click(money, R.id.btn_submit);
		Intent inmate = next(money, ActivityInmate.class);
		assertFlowExtras(inmate);
		// The amount goes on as the "money" string, together with the letter and the photo lists
		// unchanged.
		assertEquals("25", inmate.getStringExtra("money"));

		click(money, R.id.btn_skip_money);
		Intent skipped = next(money, ActivityInmate.class);
		assertFlowExtras(skipped);
		// Skipping passes the flow on without any "money" extra.
		assertFalse(skipped.hasExtra("money"));
	}

	@Test
	public void chosenInmateFillsDetailsAndMakesTheLetterPdf() throws Exception {
		String userId = signIn("ann@example.com").getString("user_id");
		// This post records the inmate for the user, which is why the chooser below lists exactly
		// one row, "John Doe".
		post(ApiUrls.getImagesEmail(), "user_id", userId, "fName_inmate", "John", "lName_inmate", "Doe",
				"inmateID_inmate", "A-1234", "bsdAssignment_inmate", "Bed 7", "institutionName", "State Prison",
				"institutionAddress", "9 Gate Rd", "city_inmate", "Joliet", "state_inmate", "IL", "zip_inmate", "60432",
				"mail", "ann@example.com", "links", "");
		ActivityInmate inmate = start(ActivityInmate.class, flowExtras().putExtra("money", "25"));
		click(inmate, R.id.btn_chose_inmate);
		Intent chooser = next(inmate, ActivityMyImates.class);
		ActivityMyImates myInmates = start(ActivityMyImates.class, chooser);
		ListView list = (ListView) myInmates.findViewById(R.id.listview_my_letters);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("John Doe", rowText(list, 0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent details = next(myInmates, ActivityCreateInmate.class);
		// The row passed to the details screen carries the server's id, which must come back as
		// contact_info's "i_id".
		String rowId = new JSONObject(details.getStringExtra("inmate")).getString("id");

		ActivityCreateInmate create = start(ActivityCreateInmate.class, details);
		assertEquals("John", text(create, R.id.et_first_name_inmate));
		assertEquals("60432", text(create, R.id.et_zip_inmate));
		// Inmate fields come from the chosen row and sender fields from the signed-in user's
		// registration.
		assertEquals("Ann", text(create, R.id.et_first_name_me));
		assertEquals("1 Main St", text(create, R.id.et_me_address));
		assertEquals("ann@example.com", text(create, R.id.et_email_me));
		click(create, R.id.btn_next);
		Intent pdf = next(create, ActivityPDFView.class);
		assertFlowExtras(pdf);
		assertEquals("25", pdf.getStringExtra("money"));
		JSONObject contact = new JSONObject(pdf.getStringExtra("contact_info"));
		assertEquals("Doe", contact.getString("lName_inmate"));
		assertEquals("Springfield", contact.getString("city_sender"));
		assertEquals("ann@example.com", contact.getString("email_sender"));
		assertEquals(rowId, contact.getString("i_id"));
		// The PDF text must hold the inmate line with name and id, both addresses, and the
		// letter's subject and body.
		String letterText = pdfText(pdf.getStringExtra("pdf"));
		for (String part : new String[] { "John Doe A-1234", "9 Gate Rd", "Joliet, IL 60432", "Ann Lee", "1 Main St",
				"Springfield, IL 62701", "Visit on Friday", "See you at ten." }) {
			assertTrue(part + " in " + letterText, letterText.contains(part));
		}

		ActivityPDFView preview = start(ActivityPDFView.class, pdf);
		// The preview's first child holds one view per rendered page.
		ViewGroup pages = (ViewGroup) ((ViewGroup) preview.findViewById(R.id.pdfView)).getChildAt(0);
		int pageCount;
		try (PDDocument document = Loader.loadPDF(new File(pdf.getStringExtra("pdf")))) {
			pageCount = document.getNumberOfPages();
		}
		// Guards that the long LETTER really produced several pages, so the count compared below
		// is meaningful.
		assertTrue(pageCount > 1);
		waitFor(() -> pages.getChildCount() == pageCount);
		// After the pages are drawn, the latest dialog must be closed again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(preview, R.id.textView_next_header);
		Intent selected = next(preview, ActivitySelectedItems.class);
		for (String key : new String[] { "letter", "uris", "urls", "money", "contact_info", "pdf" }) {
			// The six extras must reach ActivitySelectedItems unchanged. String.valueOf compares
			// strings and lists alike, and a missing key reads as "null" on both sides.
			assertEquals(key, String.valueOf(pdf.getExtras().get(key)), String.valueOf(selected.getExtras().get(key)));
		}
	}

	@Test
	public void newInmateMustBeCompleteAndMakesTheLetterPdf() throws Exception {
		signIn("ann@example.com");
		ActivityInmate inmate = start(ActivityInmate.class, flowExtras());
		click(inmate, R.id.btn_add_inmate);
		Intent details = next(inmate, ActivityCreateInmate.class);
		ActivityCreateInmate create = start(ActivityCreateInmate.class, details);
		assertEquals("", text(create, R.id.et_first_name_inmate));
		int[] ids = { R.id.et_first_name_inmate, R.id.et_last_name_inmate, R.id.et_inmate_id, R.id.et_inmate_bed,
				R.id.et_ins_name, R.id.et_ins_address, R.id.et_city_inmate, R.id.et_state_inmate, R.id.et_zip_inmate };
		String[] values = { "Mary", "Roe", "B-77", "Cell 3", "County Jail", "5 Oak Ave", "Peoria", "IL", "61602" };
		// Stops one field short, leaving the zip empty to trigger the fill-in-all-fields check.
		for (int i = 0; i < ids.length - 1; i++) {
			type(create, ids[i], values[i]);
		}
		click(create, R.id.btn_next);
		waitForDialog("Please fill in all fields!");
		assertNull(shadowOf(create).getNextStartedActivity());

		type(create, R.id.et_zip_inmate, "61602");
		click(create, R.id.btn_next);
		Intent pdf = next(create, ActivityPDFView.class);
		assertFlowExtras(pdf);
		JSONObject contact = new JSONObject(pdf.getStringExtra("contact_info"));
		assertEquals("Mary", contact.getString("fName_inmate"));
		assertEquals("61602", contact.getString("zip_inmate"));
		// A new inmate has no server row, so contact_info carries no "i_id".
		assertFalse(contact.has("i_id"));
		String letterText = pdfText(pdf.getStringExtra("pdf"));
		assertTrue(letterText, letterText.contains("Mary Roe B-77") && letterText.contains("Peoria, IL 61602"));
	}

	@Test
	public void myAccountAddInmateOpensInmateDetails() {
		ActivityMyAccount account = start(ActivityMyAccount.class, null);
		// The button must read "Add inmate" and open the inmate details screen.
		assertEquals("Add inmate", text(account, R.id.btn_add_inmate_p));
		click(account, R.id.btn_add_inmate_p);
		next(account, ActivityCreateInmate.class);
	}

	// Helpers

	private static final int[] SLOTS = { R.id.iv_selected_img_1, R.id.iv_selected_img_2, R.id.iv_selected_img_3,
			R.id.iv_selected_img_4, R.id.iv_selected_img_5 };
	/**
	 * Index-aligned with SLOTS: REMOVES[i] is the remove button of photo slot i.
	 */
	private static final int[] REMOVES = { R.id.iv_remove_iv_1, R.id.iv_remove_iv_2, R.id.iv_remove_iv_3,
			R.id.iv_remove_iv_4, R.id.iv_remove_iv_5 };

	/** Waits for the next screen the activity starts and checks which it is. */
	private static Intent next(Activity activity, Class<?> screen) {
		Intent started = waitForStarted(activity);
		// Compared by class name, because the started intent only names its component.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}

	private static void assertFinishedOk(Activity activity) {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	private static Intent flowExtras() {
		// The extras that arrive after the photo screen: the letter plus the uris and urls lists.
		return new Intent().putExtra("letter", LETTER).putStringArrayListExtra("uris", URIS)
				.putStringArrayListExtra("urls", URLS);
	}

	private static void assertFlowExtras(Intent intent) {
		assertEquals(LETTER, intent.getStringExtra("letter"));
		assertEquals(URIS, intent.getStringArrayListExtra("uris"));
		assertEquals(URLS, intent.getStringArrayListExtra("urls"));
	}

	private static String rowText(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// Both the letters list and the inmates list use tv_item_letter_name for a row's title.
		return ((TextView) adapter.getView(position, null, list).findViewById(R.id.tv_item_letter_name)).getText().toString();
	}

	private static JSONArray letters(String userId) throws Exception {
		return post(ApiUrls.getListLetters(), "user_id", userId).getJSONArray("info");
	}

	private static void saveDraft(ActivityCreateLetter letter) {
		// Clearing the toasts first means an earlier identical toast cannot satisfy the wait.
		ShadowToast.reset();
		click(letter, R.id.textView_next_header);
		waitFor(() -> "letter Saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static File jpeg(String name, int color) throws Exception {
		// A solid 40 x 30 image of one color, saved as JPEG at quality 90 in the app's cache, so
		// its color can be checked after upload.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static String uri(File file) {
		return Uri.fromFile(file).toString();
	}

	/** Opens the gallery through the choice dialog and returns its request. */
	private static Intent openGallery(ActivitySendImages images) {
		click(images, R.id.btn_add_photo);
		Dialog choice = ShadowDialog.getLatestDialog();
		choice.findViewById(R.id.btn_image_from_gallry).performClick();
		// Uses waitForStarted, so the gallery intent is consumed and a later next() will not
		// return it.
		Intent pick = waitForStarted(images);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		return pick;
	}

	/** Adds a photo through the choice dialog and the gallery, and waits for its upload. */
	private static void pickPhoto(ActivitySendImages images, File file) {
		Intent pick = openGallery(images);
		// The toast count is read before the result arrives, so the wait below is for this
		// upload's own toast.
		int uploads = ShadowToast.shownToastCount();
		shadowOf(images).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		waitFor(() -> ShadowToast.shownToastCount() > uploads);
		assertEquals("Photo uploaded Successfully.", ShadowToast.getTextOfLatestToast());
	}

	private static Bitmap bitmap(Activity activity, int id) {
		Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
		// An empty slot holds no BitmapDrawable, and that counts as no bitmap.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	private static String pdfText(String path) throws Exception {
		try (PDDocument document = Loader.loadPDF(new File(path))) {
			// PDFBox extracts the text so tests can look for expected phrases in the generated
			// letter.
			return new PDFTextStripper().getText(document);
		}
	}
}
