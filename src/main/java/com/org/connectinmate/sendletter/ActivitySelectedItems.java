/*
 * Builds the order-review screen for a letter, photos and money to be sent, prices it from a
 * server config request, and starts payment. onCreate binds views, reads the intent extras,
 * fetches prices with Volley and reads the stored account balance; every checkbox or shipping
 * change ends in setTotalAmount, which is the only place totalAmount is computed. A promo code is
 * checked through PostGetRequestAsyncThread, whose reply arrives in onThreadCompleted and lowers
 * the total. On send, a balance that covers the total opens ActivityBalancePayment for result code
 * 1; otherwise the order is Base64-encoded JSON posted through a WebviewDialog.
 */
package com.org.connectinmate.sendletter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.org.connectinmate.R;
import com.org.connectinmate.common.ApiUrls;
import com.org.connectinmate.common.ConnectionDetector;
import com.org.connectinmate.common.DialogCommon;
import com.org.connectinmate.common.LoginUserInfo;
import com.org.connectinmate.common.MySharedPreference;
import com.org.connectinmate.common.OnThreadCompleted;
import com.org.connectinmate.common.PostGetRequestAsyncThread;
import com.org.connectinmate.common.ProgressDialogCustom;
import com.org.connectinmate.common.WebviewDialog;
import com.org.connectinmate.home.HomeScreenActivity;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the checkboxes, the shipping radio group, clicks and the promo
 * request's completion, so one instance's fields hold all pricing state.
 */
@SuppressWarnings("deprecation")
public class ActivitySelectedItems extends Activity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, OnThreadCompleted {
	
	/**
	 * The letter and money boxes only change the total, while the photo box also refetches prices,
	 * since the config request carries the photo count.
	 */
	private CheckBox checkBoxLetter, checkBoxPhoto, checkBoxMoney;
	private RadioButton radioFirstClass, radioPriorty;
	private TextView tvBack, tvQtyLetter, tvLetterPrice, tvQtyPhoto,
			tvPhotosPrice, tvQtyMoney, tvMoneyAmount, tvTotalAmount,
			tvShippingPrice, tvHeaderHome, tvAccountBalance;
	TextView textView_Promo_Code_Value;
	private Button btnSend;
	private DecimalFormat numFormatter;
	EditText editText_Promo_Code;
	private ArrayList<String> jsonArrayImagesUrls;
	private String stringLetter = null;
	/**
	 * Unit prices and the promo threshold, all zero until the config response fills them.
	 */
	private double letterPrice, photoPrice, minimumOrder;
	/**
	 * Money amount from the "money" extra; it is added to the total only while the money box is
	 * checked.
	 */
	private float intMoney = 0.0f;
	/**
	 * totalAmount is rewritten by setTotalAmount and read by the send, balance and promo checks;
	 * shipingAmount comes from the config response.
	 */
	double totalAmount = 0.0, shipingAmount = 0.0;
	String messageErr = "";
	private ProgressDialogCustom progressDialog;
	/**
	 * Zero until a promo succeeds; a nonzero value blocks another promo attempt and is subtracted
	 * in every branch of setTotalAmount.
	 */
	private float promDiscountAmmount;
	/**
	 * Stays empty until the server accepts a code; its value is sent with the payment.
	 */
	private String promoCode = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selected_items);
		
		// "#0.00" always shows two decimals and at least one integer digit, e.g. 0.5 gives "0.50"
		// and 1234.5 gives "1234.50"; the explicit '.' separator keeps the period under locales
		// that use a comma.
		numFormatter = new DecimalFormat("#0.00");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		numFormatter.setDecimalFormatSymbols(dfs);
		// Views must be bound before setValues writes quantities into them and before
		// getPaymentsFromApi reads the photo checkbox.
		setScreenView();
		setValues();
		
		getPaymentsFromApi();
		AccountBalance();
	}
	
	/*
	 * Method to sets values to the fields
	 */
	private void setValues() {
		// One try block covers all extras, so an exception stops the reading of any extras after
		// it, and those fields keep their defaults.
		try {
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().containsKey("letter")) {
					// stringLetter is set before the JSON parse, so the letter box is still
					// checked below even if the letter text fails to parse.
					stringLetter = getIntent().getExtras().getString("letter");
					letterContents = new JSONObject(getIntent().getExtras()
							.getString("letter"));
				}
				if (getIntent().getExtras().containsKey("urls")) {
					jsonArrayImagesUrls = getIntent().getExtras()
							.getStringArrayList("urls");
					if (jsonArrayImagesUrls != null) {
						// Only non-null entries count, so a list of three URLs with one null gives
						// photoCounts 2.
						for (String url : jsonArrayImagesUrls) {
							if (url != null)
								photoCounts++;
						}
					}
				}
				if (getIntent().getExtras().containsKey("money")) {
					// Integer.valueOf accepts only a whole number, so "25" gives 25.0 while
					// "25.50" throws and leaves intMoney at zero.
					intMoney = Integer.valueOf(getIntent().getExtras()
							.getString("money").trim());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (stringLetter != null) {
			// setChecked fires the listener registered in setScreenView when the state changes,
			// which recomputes the total.
			checkBoxLetter.setChecked(true);
			tvQtyLetter.setText("1");
		} else {
			checkBoxLetter.setChecked(false);
		}
		if (jsonArrayImagesUrls != null && jsonArrayImagesUrls.size() >= 0)
			tvQtyPhoto.setText(String.valueOf(photoCounts));
		if (intMoney > 0) {
			tvQtyMoney.setText("1");
			tvMoneyAmount.setText(String.format("$%s", numFormatter.format(intMoney)));
		}
	}
	
	/**
	 * Parses the balance string kept in shared preferences into account_balance, which onClick
	 * compares against the total to choose the payment route.
	 */
	public void AccountBalance() {
		account_balance = Float.parseFloat(MySharedPreference.getStringValue(
				getApplicationContext(), "account_balance"));
		tvAccountBalance.setText("Account Balance : $"
				+ numFormatter.format(account_balance));
	}
	
	/**
	 * SetScreen view
	 */
	private void setScreenView() {
		TextView tvHeaderTitle = (TextView) findViewById(R.id.textView_title_header);
		tvHeaderTitle.setText(getResources().getString(R.string.selected_items));
		
		tvBack = (TextView) findViewById(R.id.textView_back_header);
		tvBack.setOnClickListener(this);
		
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
		
		tvTotalAmount = (TextView) findViewById(R.id.tv_totla_amount);
		
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup_shipping);
		radioGroup.setOnCheckedChangeListener(this);
		
		checkBoxLetter = (CheckBox) findViewById(R.id.checkBox_letter);
		checkBoxLetter.setOnCheckedChangeListener(this);
		
		checkBoxPhoto = (CheckBox) findViewById(R.id.checkBox_photo);
		checkBoxPhoto.setOnCheckedChangeListener(this);
		
		checkBoxMoney = (CheckBox) findViewById(R.id.checkBox_money);
		checkBoxMoney.setOnCheckedChangeListener(this);
		
		radioFirstClass = (RadioButton) findViewById(R.id.checkBox_firstclass);
		// First class is the default shipping choice; the send payload and balance screen treat
		// any choice other than first class or priority as express.
		radioFirstClass.setChecked(true);
		
		radioPriorty = (RadioButton) findViewById(R.id.checkBox_pirorty);
		
		tvQtyLetter = (TextView) findViewById(R.id.tv_letter_qty);
		
		tvShippingPrice = (TextView) findViewById(R.id.tv_shipping_price);
		
		tvLetterPrice = (TextView) findViewById(R.id.tv_letter_amount);
		
		tvQtyPhoto = (TextView) findViewById(R.id.tv_photo_qty);
		
		tvPhotosPrice = (TextView) findViewById(R.id.tv_photo_amount);
		
		tvQtyMoney = (TextView) findViewById(R.id.tv_money_qty);
		
		tvMoneyAmount = (TextView) findViewById(R.id.tv_money_amount);
		tvHeaderHome = (TextView) findViewById(R.id.textView_next_header);
		tvHeaderHome.setText(R.string.home);
		tvHeaderHome.setVisibility(View.VISIBLE);
		tvHeaderHome.setOnClickListener(this);
		
		tvAccountBalance = (TextView) findViewById(R.id.tvAccountBalance);
		
		editText_Promo_Code = (EditText) findViewById(R.id.edit_promo_code);
		textView_Promo_Code_Value = (TextView) findViewById(R.id.edit_promo_code_saving_value);
		editText_Promo_Code
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// For the promo action id, true is returned if the order is under the
						// minimum or a lookup is started; when a promo is already applied, the
						// dialog shows and false is returned.
						boolean handled = true;
						if (actionId == getResources().getInteger(
								R.integer.integer_promo)) {
							// The promo minimum is checked against the current total, which
							// already includes shipping and any money amount.
							if (totalAmount < minimumOrder) {
								new DialogCommon(ActivitySelectedItems.this,
										"Sorry\n order total must be at least $"
												+ minimumOrder
												+ " for promo code to apply")
										.show();
								return handled;
							}
							if (promDiscountAmmount > 0) {
								new DialogCommon(ActivitySelectedItems.this,
										"Sorry\n Promo Code already applied")
										.show();
							} else {
								PromoCodeMethod();
								return handled;
							}
						}
						return false;
					}
				});
	}
	
	/**
	 * Receives the promo lookup result; it closes the shared progress dialog first, then applies
	 * the discount only when "success" is "1".
	 */
	@Override
	public void onThreadCompleted(String jsonApi, int code) {
		if (progressDialog != null)
			progressDialog.dismiss();
		try {
			if (jsonApi != null) {
				JSONObject jsonRes = new JSONObject(jsonApi);
				if (jsonRes.getString("success").equals("1")) {
					// The code is read from the field again here, so promoCode matches the field
					// as it is when the reply arrives.
					promoCode = editText_Promo_Code.getText().toString()
							.trim();
					String promovalue = jsonRes.getJSONObject("result")
							.getString("amount");
					promDiscountAmmount = Float.parseFloat(promovalue);
					textView_Promo_Code_Value
							.setText(String.format("$%s",
									numFormatter
											.format(promDiscountAmmount)));
					messageErr = jsonRes.getString("message");
					// Recomputes the total so the discount takes effect at once, e.g. a 14.00
					// order with a 2.00 promo shows $12.00.
					setTotalAmount();
				} else if (jsonRes.has("message"))
					new DialogCommon(ActivitySelectedItems.this,
							jsonRes.getString("message")).show();
				else
					new DialogCommon(ActivitySelectedItems.this, getResources()
							.getString(R.string.try_again)).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		super.finish();
		try {
			// Zero enter and exit animations make the close instant.
			overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches moveToBalancePayment; on success the stored balance is set to
		// "0", the label refreshed, and RESULT_OK passed back to the caller.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				Intent returnIntent = new Intent();
				setResult(Activity.RESULT_OK, returnIntent);
				MySharedPreference.setStringValue(getApplicationContext(),
						"account_balance", "0");
				AccountBalance();
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Parsed "letter" extra; its greetings, subject and description are copied into the payment
	 * payload when present.
	 */
	JSONObject letterContents = null;
	float account_balance = 0.0f;
	
	/**
	 * Builds the order JSON in three guarded stages: payment, flags and letter, then images. Each
	 * stage has its own try, so a failure in one leaves the other stages' keys in the payload.
	 */
	protected void processSendToken() {
		JSONObject paramsJson = new JSONObject();
		try {
			JSONObject paymentJson = new JSONObject();
			// Amount in cents, via a float: a total of 14.25 becomes 1425, sent as a string.
			paymentJson.put("amount", ""
					+ Math.round(Float.valueOf(String.valueOf(totalAmount))
							* 100));
			paymentJson.put("currency", "usd");
			paymentJson.put("promo", promoCode);
			paymentJson.put("stripeToken", "xyz");
			
			paramsJson.put("payment", paymentJson);
			paramsJson.put("user_id", LoginUserInfo.getLoginUserID(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (checkBoxPhoto.isChecked()) {
				// Flags are inverted from the checkboxes: a checked photo box sends isLetterOnly
				// 0, an unchecked one 1; likewise for isCoverLetter and the letter box.
				paramsJson.put("isLetterOnly", 0);
			} else {
				paramsJson.put("isLetterOnly", 1);
			}
			if (checkBoxLetter.isChecked()) {
				paramsJson.put("isCoverLetter", 0);
			} else {
				paramsJson.put("isCoverLetter", 1);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			JSONObject contactInfoJson;
			JSONObject letterJSon = new JSONObject();
			// The whole letter object, including sender and recipient fields, is added only when
			// "contact_info" is present; a missing required key throws and drops the "letter" key.
			if (getIntent().getExtras().containsKey("contact_info")) {
				contactInfoJson = new JSONObject(getIntent().getExtras()
						.getString("contact_info"));
				String mail;
				if (radioFirstClass.isChecked())
					mail = "First Class Mail (1-3 days)";
				else if (radioPriorty.isChecked())
					mail = "Priority Mail (1-2 day)";
				else {
					mail = "Express Mail (overnight)";
				}
				if (getIntent().getExtras().containsKey("letter_mail")) {
					letterJSon.put("message", getIntent().getExtras()
							.getString("letter_mail"));
				}
				letterJSon.put("mail", mail);
				if (letterContents != null && letterContents.has("greetings")) {
					letterJSon.put("greetings",
							letterContents.getString("greetings"));
				}
				if (letterContents != null && letterContents.has("subject")) {
					letterJSon.put("subject",
							letterContents.getString("subject"));
				}
				if (letterContents != null && letterContents.has("description")) {
					letterJSon.put("letter",
							letterContents.getString("description"));
				}
				letterJSon.put("i_firstName",
						contactInfoJson.getString("fName_inmate"));
				letterJSon.put("i_lastName",
						contactInfoJson.getString("lName_inmate"));
				if (contactInfoJson.has("i_id")) {
					letterJSon.put("i_id", contactInfoJson.get("i_id"));
				} else {
					letterJSon.put("i_id", "");
				}
				letterJSon.put("i_bedAssignment",
						contactInfoJson.getString("bsdAssignment_inmate"));
				letterJSon.put("i_institutionName",
						contactInfoJson.getString("institutionName"));
				letterJSon.put("i_institutionAddress",
						contactInfoJson.getString("institutionAddress"));
				letterJSon.put("i_city", contactInfoJson.getString("city_inmate"));
				letterJSon.put("i_state",
						contactInfoJson.getString("state_inmate"));
				letterJSon.put("i_zip", contactInfoJson.getString("zip_inmate"));
				letterJSon.put("s_firstName",
						contactInfoJson.getString("fName_sender"));
				letterJSon.put("s_lastName",
						contactInfoJson.getString("lName_sender"));
				letterJSon.put("s_address",
						contactInfoJson.getString("address_sender"));
				letterJSon.put("s_city", contactInfoJson.getString("city_sender"));
				letterJSon.put("s_state",
						contactInfoJson.getString("state_sender"));
				letterJSon.put("s_zip", contactInfoJson.getString("zip_sender"));
				letterJSon.put("senderEmail",
						contactInfoJson.getString("email_sender"));
				letterJSon.put("sender_email",
						contactInfoJson.getString("email_sender"));
				// Integer.valueOf here needs the stored login id to be numeric; otherwise the
				// exception skips the letter object.
				letterJSon.put("user_id",
						Integer.valueOf(LoginUserInfo.getLoginUserID(this)));
				letterJSon.put("your_name",
						LoginUserInfo.getLoginUserFName(this));
				letterJSon.put("platform", "android");
				
				if (checkBoxPhoto.isChecked()) {
					letterJSon.put("isLetterOnly", 0);
				} else {
					letterJSon.put("isLetterOnly", 1);
				}
				if (checkBoxLetter.isChecked()) {
					letterJSon.put("isCoverLetter", 0);
				} else {
					letterJSon.put("isCoverLetter", 1);
				}
				paramsJson.put("letter", letterJSon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ArrayList<String> arrayImagesStringUrls = getIntent().getExtras()
					.getStringArrayList("urls");
			if (arrayImagesStringUrls != null
					&& arrayImagesStringUrls.size() > 0) {
				int pos = 0;
				// pos only advances when an entry is kept, because remove shifts later items down;
				// e.g. ["a", null, "null", "b"] becomes ["a", "b"].
				while (pos < arrayImagesStringUrls.size()) {
					if (arrayImagesStringUrls.get(pos) == null
							|| arrayImagesStringUrls.get(pos).equals("null"))
						arrayImagesStringUrls.remove(pos);
					else
						pos = pos + 1;
				}
				paramsJson.put("images", new JSONArray(arrayImagesStringUrls));
			} else {
				paramsJson.put("images", new JSONArray());
			}
			// NO_WRAP keeps the Base64 text on one line so it travels as a single form value.
			String jsonEncode = Base64.encodeToString(paramsJson.toString()
					.getBytes(), Base64.NO_WRAP);
			Map<String, String> valuesList = new HashMap<String, String>();
			valuesList.put("amount", "" + totalAmount);
			valuesList.put("params", jsonEncode);
			// The total is also formatted into the payment URL through the format pattern that
			// ApiUrls supplies.
			String url = String.format(ApiUrls.getPaymentUrl(), totalAmount);
			WebviewDialog webview = new WebviewDialog(this);
			webview.setCloseActivityListener(new WebviewDialog.CloseWebViewActivity() {
				@Override
				public void iswebviewResponseSuccess(boolean isClosed) {
					// When the web dialog reports success, the home screen is started and this
					// screen closes.
					if (isClosed) {
						Intent intent = new Intent(ActivitySelectedItems.this,
								HomeScreenActivity.class);
						startActivity(intent);
						finish();
					}
				}
			});
			webview.loadPostUrl(url, valuesList,
					getResources().getString(R.string.payment));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		// The send checks run in order: connectivity, then at least one item, then balance versus
		// total; with a balance of 20.00 and a total of 14.00 the balance screen opens, with 10.00
		// the web payment starts.
		if (v == tvBack) {
			finish();
		} else if (v == btnSend) {
			if (!ConnectionDetector.checkInternetConnection(this)) {
				new DialogCommon(this, "You are disconnected from internet!")
						.show();
			} else if (!checkBoxLetter.isChecked()
					&& !checkBoxMoney.isChecked()
					&& !checkBoxPhoto.isChecked()) {
				new DialogCommon(this, "Please select atleast one item to send!")
						.show();
			} else if (account_balance >= totalAmount) {
				moveToBalancePayment();
			} else {
				processSendToken();
			}
		} else if (v == tvHeaderHome) {
			// Home returns RESULT_OK with an empty intent so the caller can react, then closes.
			Intent returnIntent = new Intent();
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		}
	}
	
	/*
	 * The stored balance covers the order: pay from it on the next screen.
	 */
	private void moveToBalancePayment() {
		Intent intent = new Intent(this, ActivityBalancePayment.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Every original extra is forwarded, plus the computed total and a shipping code: 1 first
		// class, 2 priority, 3 otherwise.
		intent.putExtras(getIntent().getExtras());
		intent.putExtra("total_amount", String.valueOf(totalAmount));
		intent.putExtra("shipping", radioFirstClass.isChecked() ? 1 : radioPriorty.isChecked() ? 2 : 3);
		startActivityForResult(intent, 1);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Shipping choice changes only recompute the total; shipingAmount itself comes from the
		// config response, not from the radio choice.
		setTotalAmount();
	}
	
	/**
	 * Non-null photo URLs from the intent; it multiplies photoPrice here and is sent as
	 * images_count when photos are checked.
	 */
	private int photoCounts = 0;
	/**
	 * Created lazily on the first config request and reused by later ones.
	 */
	private RequestQueue queue;
	
	/**
	 * Adds shipping, the letter and photo prices for checked boxes, and the money amount, and
	 * subtracts any promo. E.g. shipping 1.50, letter 2.00, 3 photos at 0.50 and a promo of 1.00
	 * with both boxes checked give 4.00; with the money box and 10 more, 14.00.
	 */
	private void setTotalAmount() {
		double photosPrices = photoCounts * photoPrice;
		if (checkBoxLetter.isChecked() && checkBoxPhoto.isChecked()) {
			totalAmount = shipingAmount + letterPrice + photosPrices
					- promDiscountAmmount;
		} else if (checkBoxLetter.isChecked() && !checkBoxPhoto.isChecked()) {
			totalAmount = shipingAmount + letterPrice - promDiscountAmmount;
		} else if (!checkBoxLetter.isChecked() && checkBoxPhoto.isChecked()) {
			totalAmount = shipingAmount + photosPrices - promDiscountAmmount;
		} else if (!checkBoxLetter.isChecked() && !checkBoxPhoto.isChecked()) {
			totalAmount = shipingAmount - promDiscountAmmount;
		}
		if (checkBoxMoney.isChecked())
			totalAmount += intMoney;
		tvTotalAmount.setText(String.format("$%s",
				numFormatter.format(totalAmount)));
	}
	
	@Override
	public void onCheckedChanged(CompoundButton bv, boolean isChecked) {
		// The photo box refetches the config, whose reply calls setTotalAmount; the other boxes
		// recompute at once.
		if (bv == checkBoxPhoto) {
			getPaymentsFromApi();
		} else {
			setTotalAmount();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch outside the filled promo field hides the keyboard and applies the code
		int eventX = (int) ev.getX();
		int eventY = (int) ev.getY();
		Rect rect = null;
		// Acts only on a press when no promo is applied yet and the field holds text; a press
		// outside the field's rectangle closes the keyboard and starts the lookup.
		if (promDiscountAmmount == 0
				&& !editText_Promo_Code.getText().toString().trim().equals("")
				&& ev.getAction() == MotionEvent.ACTION_DOWN) {
			rect = getLocationOnScreen(editText_Promo_Code);
			if (!rect.contains(eventX, eventY)) {
				InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				input.hideSoftInputFromWindow(
						editText_Promo_Code.getWindowToken(), 0);
				if (totalAmount < minimumOrder) {
					new DialogCommon(
							this,
							"Sorry\n order total must be at least $"
									+ minimumOrder
									+ " for promo code to apply").show();
					// Returning true consumes the press, so it is not passed on to the views
					// underneath.
					return true;
				}
				PromoCodeMethod();
			}
		}
		// Any other touch is dispatched normally.
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Builds the field's on-screen rectangle from its origin and size, e.g. origin (40, 300),
	 * width 200, height 50 give (40, 300) to (240, 350).
	 */
	protected Rect getLocationOnScreen(EditText mEditText) {
		Rect mRect = new Rect();
		int[] location = new int[2];
		mEditText.getLocationOnScreen(location);
		mRect.left = location[0];
		mRect.top = location[1];
		mRect.right = location[0] + mEditText.getWidth();
		mRect.bottom = location[1] + mEditText.getHeight();
		return mRect;
	}
	
	private void PromoCodeMethod() {
		try {
			if (!ConnectionDetector.checkInternetConnection(this)) {
				new DialogCommon(this,
						"Oops your are not disconnected from internet!").show();
			} else if (!editText_Promo_Code.getText().toString().equals("")
					&& !editText_Promo_Code.getText().toString().trim().equals("")) {
				// The progress dialog is shared with the config request and created on first use.
				if (progressDialog == null)
					progressDialog = new ProgressDialogCustom(this);
				String promoText = editText_Promo_Code.getText().toString()
						.trim();
				// The trimmed code is URL-encoded as UTF-8, so spaces or symbols inside it survive
				// in the query string.
				String url = ApiUrls.getPromoUrl() + "?promo="
						+ URLEncoder.encode(promoText, "UTF-8");
				// Passing this as the callback routes the reply to onThreadCompleted.
				AsyncTask<Void, Void, String> thread = new PostGetRequestAsyncThread(
						this, null, url, 0);
				// On Honeycomb and later the thread-pool executor lets the lookup run in parallel
				// instead of waiting behind other AsyncTasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							(Void[]) null);
				} else {
					thread.execute((Void[]) null);
				}
				if (progressDialog != null) {
					progressDialog.show();
				}
			} else {
				new DialogCommon(this, "Promo Code field required!").show();
			}
			
		} catch (Exception ex) {
			// Any exception here ends the attempt with no dialog shown.
			ex.getStackTrace();
		}
	}
	
	/**
	 * Does nothing when offline, so prices stay at their previous values, zero on first load.
	 */
	private void getPaymentsFromApi() {
		if (ConnectionDetector.checkInternetConnection(this)) {
			int photosSelected;
			// Photos count toward pricing only while their box is checked, e.g. 3 photos unchecked
			// send images_count=0.
			if (checkBoxPhoto.isChecked())
				photosSelected = photoCounts;
			else
				photosSelected = 0;
			
			if (progressDialog == null) {
				progressDialog = new ProgressDialogCustom(this);
			}

			String url = ApiUrls.getConfigApi() + "?images_count="
					+ photosSelected;
			if (queue == null)
				queue = Volley.newRequestQueue(this);
			StringRequest stringRequest = new StringRequest(Request.Method.GET,
					url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (response != null) {
								try {
									JSONObject resultedJSon = new JSONObject(
											response);
									// Each key is optional; an absent key keeps the field's
									// earlier value, and a parse failure skips only the keys after
									// it.
									if (resultedJSon.has("shipping_label"))
										radioFirstClass
												.setText(resultedJSon
														.getString("shipping_label"));
									if (resultedJSon.has("shipping_price")) {
										tvShippingPrice
												.setText(String
														.format(Locale.ENGLISH,
																"$%.2f",
																resultedJSon
																		.getDouble("shipping_price")));
										shipingAmount = resultedJSon
												.getDouble("shipping_price");
									}
									if (resultedJSon.has("letter_price")) {
										tvLetterPrice
												.setText(String
														.format(Locale.ENGLISH,
																"$%.2f",
																resultedJSon
																		.getDouble("letter_price")));
										letterPrice = resultedJSon
												.getDouble("letter_price");
									}
									if (resultedJSon.has("photo_price")) {
										photoPrice = resultedJSon
												.getDouble("photo_price");
										// The photo label always shows the full count times the
										// unit price, whether or not the photo box is checked.
										tvPhotosPrice
												.setText(String.format("$%s",
														numFormatter
																.format(photoCounts
																		* photoPrice)));
									}
									if (resultedJSon.has("minumum_order")) {
										minimumOrder = resultedJSon
												.getDouble("minumum_order");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The total is recomputed even after a parse error, using whatever
								// prices were stored before it.
								setTotalAmount();
								if (progressDialog != null)
									progressDialog.dismiss();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							
							// No dialog is shown once the activity is finishing.
							if (!isFinishing()) {
								if (progressDialog != null)
									progressDialog.dismiss();
								DialogCommon errorMessage = new DialogCommon(
										ActivitySelectedItems.this,
										getResources().getString(
												R.string.try_again),
										new DialogCommon.OnOkClick() {
											@Override
											public void onOkClicked() {
												finish();
											}
										});
								// The error dialog cannot be dismissed except by OK, which closes
								// the screen, so no order can go on without prices.
								errorMessage.setCancelable(false);
								errorMessage
										.setCanceledOnTouchOutside(false);
								errorMessage.show();
							}
						}
					});
			queue.add(stringRequest);
			// Shown after queueing; the success path dismisses it only when the response is
			// non-null.
			if (progressDialog != null) {
				progressDialog.show();
			}
		}
	}
}
