/*
 * Collects the inmate's and the sender's addresses and turns them into the letter PDF. onCreate
 * finds the sixteen fields and pre-fills them from the stored user and from an optional "inmate"
 * extra. Next validates every field, builds contact_info, writes the PDF to the cache and opens
 * the preview, passing on all extras received. RESULT_OK from the preview, or the header's Home,
 * ends this screen with RESULT_OK so the whole flow unwinds.
 */
package com.org.connectinmate.sendletter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.org.connectinmate.R;
import com.org.connectinmate.common.DialogCommon;
import com.org.connectinmate.common.LoginUserInfo;
import com.org.connectinmate.common.PDFHeaderFooter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * The inmate's and the sender's addresses. An "inmate" extra (a row of the list-inmates reply)
 * fills the inmate's fields, the signed-in user fills the sender's. Next writes them as
 * "contact_info" and the letter PDF, and opens the PDF preview with the extras received.
 */
public class ActivityCreateInmate extends Activity implements View.OnClickListener {
	// The fields, in the order of their contact_info keys below.
	private static final int[] FIELD_IDS = { R.id.et_first_name_inmate, R.id.et_last_name_inmate,
			R.id.et_inmate_id, R.id.et_inmate_bed, R.id.et_ins_name, R.id.et_ins_address,
			R.id.et_city_inmate, R.id.et_state_inmate, R.id.et_zip_inmate, R.id.et_first_name_me,
			R.id.et_last_name_me, R.id.et_me_address, R.id.et_city_me, R.id.et_state_me,
			R.id.et_zip_me, R.id.et_email_me };
	/**
	 * Index-aligned with FIELD_IDS: fields[i] is saved under CONTACT_KEYS[i]. For example,
	 * fields[9] (et_first_name_me) becomes "fName_sender", and fields[15] becomes "email_sender".
	 */
	private static final String[] CONTACT_KEYS = { "fName_inmate", "lName_inmate",
			"inmateID_inmate", "bsdAssignment_inmate", "institutionName", "institutionAddress",
			"city_inmate", "state_inmate", "zip_inmate", "fName_sender", "lName_sender",
			"address_sender", "city_sender", "state_sender", "zip_sender", "email_sender" };
	// Keys of a list-inmates row for the first nine fields.
	private static final String[] INMATE_ROW_KEYS = { "first_name", "last_name", "inmate_id",
			"bed_assignment", "institution_name", "institution_address", "city", "state", "zip" };

	/**
	 * Filled by setScreenView in FIELD_IDS order; indexes 0 to 8 are the inmate, 9 to 15 the
	 * sender.
	 */
	private EditText[] fields = new EditText[FIELD_IDS.length];
	private TextView tvBack, tvHeaderHome;
	private Button btnNext;
	/**
	 * Stays null unless a valid "inmate" extra arrived; its "id", when present, links the letter
	 * to that saved inmate.
	 */
	private JSONObject inmateRow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_inmate);
		setScreenView();
		setValues();
	}

	private void setScreenView() {
		((TextView) findViewById(R.id.textView_title_header)).setText(R.string.inmate);
		tvBack = (TextView) findViewById(R.id.textView_back_header);
		tvBack.setOnClickListener(this);
		tvHeaderHome = (TextView) findViewById(R.id.textView_next_header);
		tvHeaderHome.setText(R.string.home);
		tvHeaderHome.setVisibility(View.VISIBLE);
		tvHeaderHome.setOnClickListener(this);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		for (int i = 0; i < FIELD_IDS.length; i++) {
			fields[i] = (EditText) findViewById(FIELD_IDS[i]);
		}
	}

	private void setValues() {
		// Sender fields 9 to 15 always come from the signed-in user. After logout the name and
		// address getters give "", and the email getter gives null.
		fields[9].setText(LoginUserInfo.getLoginUserFName(this));
		fields[10].setText(LoginUserInfo.getLoginUserLName(this));
		fields[11].setText(LoginUserInfo.getLoginUserStreet(this));
		fields[12].setText(LoginUserInfo.getLoginUserCity(this));
		fields[13].setText(LoginUserInfo.getLoginUserState(this));
		fields[14].setText(LoginUserInfo.getLoginUserZip(this));
		fields[15].setText(LoginUserInfo.getLoginUserEmail(this));
		try {
			// A new inmate arrives without this extra, so fields 0 to 8 stay empty. Bad JSON is
			// swallowed below and leaves them empty too.
			if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("inmate")) {
				inmateRow = new JSONObject(getIntent().getExtras().getString("inmate"));
				// Missing keys in the row fill in as "" through optString rather than throwing.
				for (int i = 0; i < INMATE_ROW_KEYS.length; i++) {
					fields[i].setText(inmateRow.optString(INMATE_ROW_KEYS[i]));
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void finish() {
		super.finish();
		try {
			// Suppresses the exit animation; exceptions are ignored so finishing still completes.
			overridePendingTransition(0, 0);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the preview's result counts. RESULT_OK from it is passed on so each earlier screen
		// finishes in turn.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v == tvBack) {
			finish();
		} else if (v == tvHeaderHome) {
			// Home reports RESULT_OK like a finished flow, so every screen below also finishes
			// back to the home screen.
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			finish();
		} else if (v == btnNext) {
			moveToPdfView();
		}
	}

	private void moveToPdfView() {
		try {
			JSONObject contactInfo = new JSONObject();
			for (int i = 0; i < fields.length; i++) {
				// Values are trimmed, so a field holding only spaces counts as empty.
				String value = fields[i].getText().toString().trim();
				// The first empty field stops the whole save; nothing is started and no file is
				// written.
				if (value.equals("")) {
					new DialogCommon(this, "Please fill in all fields!").show();
					return;
				}
				contactInfo.put(CONTACT_KEYS[i], value);
			}
			// A chosen inmate's row id goes out as "i_id". A new inmate has no row, so the key is
			// left out.
			if (inmateRow != null && inmateRow.has("id")) {
				contactInfo.put("i_id", inmateRow.getString("id"));
			}
			Bundle extras = getIntent().getExtras();
			JSONObject letter = null;
			if (extras != null && extras.containsKey("letter")) {
				// The letter is optional; without it the PDF holds only the addresses and date.
				letter = new JSONObject(extras.getString("letter"));
			}
			Intent intent = new Intent(this, ActivityPDFView.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// letter, uris, urls and money go on as received
			if (extras != null) {
				// Copied first so that contact_info and pdf, put afterwards, replace any
				// same-named extras that came in.
				intent.putExtras(extras);
			}
			intent.putExtra("contact_info", contactInfo.toString());
			// Every call rewrites the same cache file, so the path passed on always points to the
			// latest letter.
			intent.putExtra("pdf", writeLetterPdf(contactInfo, letter));
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			// Any failure here, such as bad letter JSON or a PDF write error, shows the try-again
			// message, and no screen is started.
			new DialogCommon(this, getResources().getString(R.string.try_again)).show();
		}
	}

	/**
	 * Writes the letter with the sender's and inmate's addresses and the date, under the header,
	 * footer and page numbers of PDFHeaderFooter. Returns the file's path.
	 */
	private String writeLetterPdf(JSONObject contact, JSONObject letter) throws Exception {
		File file = new File(getCacheDir(), "letter.pdf");
		// Page size is in points, 612 wide by 900 tall. The margins are 65 left and right, 20 top
		// and 40 bottom, leaving room for the footer drawn by PDFHeaderFooter.
		Document document = new Document(new Rectangle(612, 900), 65, 65, 20, 40);
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
		// Must be registered before document.open() so the page events run for the first page too.
		writer.setPageEvent(new PDFHeaderFooter(this));
		document.open();
		Font addressFont = new Font(Font.FontFamily.HELVETICA, 8);
		Font letterFont = new Font(Font.FontFamily.HELVETICA, 12);
		Calendar currentCal = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1. The result is month/day/year with no leading
		// zeros, as in 3/7/ plus the year.
		String date = (currentCal.get(Calendar.MONTH) + 1) + "/" + currentCal.get(Calendar.DAY_OF_MONTH) + "/" + currentCal.get(Calendar.YEAR);
		// getString cannot fail here, because moveToPdfView has already put every key.
		document.add(new Paragraph("\n" + contact.getString("fName_sender") + " " + contact.getString("lName_sender")
				+ "\n" + contact.getString("address_sender") + "\n" + contact.getString("city_sender") + ", "
				+ contact.getString("state_sender") + " " + contact.getString("zip_sender") + "\n\n", addressFont));
		Paragraph dateParagraph = new Paragraph(date, addressFont);
		dateParagraph.setAlignment(Paragraph.ALIGN_RIGHT);
		document.add(dateParagraph);
		document.add(new Paragraph("\n" + contact.getString("fName_inmate") + " " + contact.getString("lName_inmate")
				+ " " + contact.getString("inmateID_inmate") + "\n" + contact.getString("bsdAssignment_inmate")
				+ "\n" + contact.getString("institutionName") + "\n" + contact.getString("institutionAddress")
				+ "\n" + contact.getString("city_inmate") + ", " + contact.getString("state_inmate") + " "
				+ contact.getString("zip_inmate") + "\n", addressFont));
		if (letter != null) {
			// optString turns missing letter keys into empty paragraphs, not errors.
			document.add(new Paragraph("\n" + letter.optString("greetings"), letterFont));
			Paragraph subject = new Paragraph(letter.optString("subject"), letterFont);
			subject.setAlignment(Paragraph.ALIGN_CENTER);
			document.add(subject);
			document.add(new Paragraph(letter.optString("description"), letterFont));
			document.add(new Paragraph("\n" + letter.optString("yourname"), letterFont));
		}
		// Closing flushes the file, and the path is only returned afterwards, so the preview reads
		// a complete PDF.
		document.close();
		return file.getPath();
	}
}
