/*
 * Gathers a letter, photo URIs and sender and recipient details from the launching intent, and on
 * the pay button sends them to the server in a chain of asynchronous posts, then deducts the order
 * total from a locally stored balance. Photos go one at a time: each is laid out in a small PDF,
 * rendered back to a JPEG and uploaded, and each upload's callback removes the sent URI and calls
 * sendImages again until the queue is empty. sendPdfFile then builds the letter PDF and posts it
 * with the collected image links, and its success starts sendImagesEmail, whose success calls
 * finishCompeltion. The fields isInProgress, canSend, countImaes and arrayListImagesLinks carry
 * state between these callbacks, and a connectivity receiver restarts the chain when the network
 * returns during a send.
 */
package com.org.connectinmate.sendletter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.org.connectinmate.R;
import com.org.connectinmate.common.ApiUrls;
import com.org.connectinmate.common.ConnectionDetector;
import com.org.connectinmate.common.DialogCommon;
import com.org.connectinmate.common.LoginUserInfo;
import com.org.connectinmate.common.MySharedPreference;
import com.org.connectinmate.common.OnThreadCompleted;
import com.org.connectinmate.common.PDFFooter;
import com.org.connectinmate.common.PostGetRequestAsyncThread;
import com.org.connectinmate.common.ProgressDialogCustom;
import com.org.connectinmate.common.ProgressDialogMessageCustom;
import com.org.connectinmate.common.UploadImageThread;
import com.org.connectinmate.home.HomeScreenActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.vudroid.core.DecodeServiceBase;
import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfPage;

/**
 * A single screen runs the whole send. Every network step is an AsyncTask whose callback decides
 * the next step, so control never blocks on the UI thread.
 */
public class ActivityBalancePayment extends Activity implements OnClickListener {

	TextView textView_back_header,tvHeaderHome;
	/**
	 * Shows the stored "account_balance" value, formatted by numFormatter. It is refreshed once in
	 * onCreate and again after a successful send.
	 */
	TextView tvAccountBalance;
	Button btn_pay_stripe;
	/**
	 * A value of 1 or 2 selects a named mail class. Any other value, including the default 0 when
	 * the "shipping" extra is absent, is sent as the overnight option.
	 */
	private int shipingType;
	/**
	 * Always prints two decimals. onCreate forces '.' as the separator, so the text does not take
	 * the device locale's decimal comma.
	 */
	private DecimalFormat numFormatter;
	/**
	 * Photo URI strings still waiting to upload. sendImages reads only index 0, and the upload
	 * callback removes that entry after a "1" reply, so the list shrinks to empty as the photos go
	 * out.
	 */
	private ArrayList<String> arrayImagesStringUris;
	/**
	 * Links the server returns for each uploaded photo, in upload order. The list is joined into
	 * one comma string for both the PDF post and the e-mail post, and it is cleared on each pay
	 * tap.
	 */
	private ArrayList<String> arrayListImagesLinks;
	ProgressDialog pd;
	/**
	 * Set only when the "letter" extra parses as JSON. When it is non-null, sendPdfFile names the
	 * file with an L- prefix and adds the greeting, subject, body and signature; when it is null,
	 * the prefix is C- and no letter text is added.
	 */
	JSONObject letterContent;
	private String stringLetter, stringInmate;
	private Integer intMoney;

	/**
	 * sendPdfFile builds and posts a PDF only when this path is non-null and non-empty. The file
	 * at this path is never read; only the check uses it.
	 */
	private String stringPdfPath;
	/**
	 * A decimal string that updateCreditBalance subtracts from the stored balance after the final
	 * step succeeds.
	 */
	private String totalAmountToSend;
	private ConnectivityChangeReceiver connectionReceiver;
	/**
	 * Set on a pay tap and cleared on final success or on any caught exception. While it is true,
	 * back navigation is refused and a connectivity change restarts sendItems.
	 */
	private boolean isInProgress = false;
	private ProgressDialogCustom progressDialog;
	/**
	 * Counts upload attempts, retries included, for the "Sending image N" message. It is never
	 * reset while the screen lives.
	 */
	private int imageNo = 0;
	private String letterMailBody = "";
	/**
	 * Only one instance exists at a time; showPrgroess cancels the previous dialog before creating
	 * the next.
	 */
	private ProgressDialogMessageCustom progressBarMessage;
	private int isHasLetter,isHasMoney,isHasImages;
	String ordernumber = "";
	/**
	 * Number of photos uploaded with a "1" reply. count + 1 is the suffix in each photo's order
	 * label and upload name, so the first photo gets "-1" and the second "-2".
	 */
	int countImaes = 0;
	boolean canSend=true;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The formatter and the views are set up before setValues and MyAccountBalance, because
		// MyAccountBalance writes to tvAccountBalance through numFormatter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_payment);
		numFormatter = new DecimalFormat("#0.00");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		numFormatter.setDecimalFormatSymbols(dfs);
		initUI();
		// Created here rather than in setValues, so it exists even when the intent has no extras;
		// onClick and sendPdfFile call methods on it unconditionally.
		arrayListImagesLinks = new ArrayList<String>();
		setValues();
		// Registered before any send, so a connectivity change during a send can resume it.
		registerConnectionDet();
		MyAccountBalance();
	}

	public void initUI() {
		textView_back_header = (TextView) findViewById(R.id.textView_back_header);
		textView_back_header.setOnClickListener(this);
		btn_pay_stripe = (Button) findViewById(R.id.btn_pay_stripe);
		btn_pay_stripe.setOnClickListener(this);
		tvHeaderHome = (TextView) findViewById(R.id.textView_next_header);
		tvHeaderHome.setText(R.string.home);
		tvHeaderHome.setOnClickListener(this);
		tvAccountBalance=(TextView)findViewById(R.id.tvAccountBalance);
	}
	/**
	 * Copies the optional intent extras into fields. The whole body sits in one try, so an
	 * exception from one extra leaves every extra read after it unset.
	 */
	private void setValues(){
		try{
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().containsKey("letter")) {
					stringLetter = getIntent().getExtras().getString("letter");
				}
				if (getIntent().getExtras().containsKey("letter")) {
					try {
						// The same "letter" string is parsed a second time as JSON. A parse
						// failure leaves letterContent null, so the PDF is built with the C-
						// prefix and no letter text.
						letterContent = new JSONObject(getIntent()
								.getExtras().getString("letter"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (getIntent().getExtras().containsKey("uris")) {
					arrayImagesStringUris = getIntent().getExtras().getStringArrayList("uris");
					
					try {
						if (arrayImagesStringUris != null) {
							// Removes null entries in place. Stepping i back after a removal
							// re-checks the element that shifted into slot i. For example, [a,
							// null, null, b]: at i=1 the null is removed and i returns to 0, then
							// i=1 holds the second null, which is removed, leaving [a, b].
							for (int i = 0; i < arrayImagesStringUris.size(); i++) {
								
								if (arrayImagesStringUris.get(i) == null) {
									arrayImagesStringUris.remove(i);
									--i;
								}
							}
						}
						
					} catch (Exception ex) {
					}
				}
				if (getIntent().getExtras().containsKey("money")) {
					// Trimmed before parsing, so "12 " gives 12. A non-integer string throws
					// NumberFormatException into the outer catch, and then "pdf", "inmate",
					// "total_amount" and the later extras are never read.
					intMoney = Integer.valueOf(getIntent()
							.getExtras().getString("money").trim());
				}
				if (getIntent().getExtras().containsKey("pdf")) {
					stringPdfPath = getIntent().getExtras().getString("pdf");
				}
				if (getIntent().getExtras().containsKey("inmate")) {
					stringInmate = getIntent().getExtras().getString("inmate");
				}
				if (getIntent().getExtras().containsKey("total_amount")) {
					totalAmountToSend = getIntent().getExtras().getString("total_amount");
				}
				if (getIntent().getExtras().containsKey("isLetter")) {
					 isHasLetter= getIntent().getExtras().getInt("isLetter");
				}
				if (getIntent().getExtras().containsKey("isMoney")) {
					 isHasMoney= getIntent().getExtras().getInt("isMoney");
				}
				if (getIntent().getExtras().containsKey("isImages")) {
					 isHasImages= getIntent().getExtras().getInt("isImages");
				}
				if (getIntent().getExtras().containsKey("shipping")) {
					shipingType = getIntent().getExtras().getInt("shipping");
				}
				if (getIntent().getExtras().containsKey("letter_mail")) {
					letterMailBody = getIntent().getExtras().getString("letter_mail");
				}
				
			}

		}catch(Exception ex){}
	}
	

	/**
	 * During a send, back is refused: a toast appears when online and an offline dialog when not.
	 * Only when no send is running does the normal back behavior run.
	 */
	@Override
	public void onBackPressed() {
		if (isInProgress && ConnectionDetector.checkInternetConnection(this)) {
			Toast.makeText(
					this,
					"Please wait for a while, we are working on your request.",
					Toast.LENGTH_SHORT).show();
		} else if (isInProgress
				&& !ConnectionDetector.checkInternetConnection(this)) {
			DialogCommon errorDialog = new DialogCommon(this,
					"Your are not connected with internet, please turn on data connection to continue.");
			errorDialog.show();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The receiver stays registered until finish or onDestroy unregisters it. A registration
	 * failure is swallowed, so the screen still works without resuming automatically.
	 */
	private void registerConnectionDet() {
		try {
			connectionReceiver = new ConnectivityChangeReceiver();
			IntentFilter networkStateChangedFilter = new IntentFilter();
			networkStateChangedFilter
					.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(connectionReceiver, networkStateChangedFilter);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay_stripe: {
			// The connection is checked first, so no state changes and nothing is queued while
			// offline.
			if (!ConnectionDetector.checkInternetConnection(this)) {
				DialogCommon dialog2 = new DialogCommon(this,"You are disconneted from internet!");
				dialog2.show();
			} 
			else{
				// canSend is cleared only in sendImagesEmail. Once it is false, this button just
				// returns to the home screen.
				if(canSend){
				// Stays set while the uploads run, until the send completes or stops on an error.
				isInProgress = true;
				// Cleared before restarting, so the link list holds only links gained from this
				// pass through the queue.
				arrayListImagesLinks.clear();
				sendItems();
				}
				else{
					// Reached only after sendImagesEmail has cleared canSend. From then on, even
					// if that step is still retrying, the pay button takes the user home.
					Intent returnIntent = new Intent(this, HomeScreenActivity.class);
					startActivity(returnIntent);
					finish();
				}
			}

		}
			break;

		case R.id.textView_back_header:
			// Uses the same rule as onBackPressed, so the header back control and the hardware
			// back key behave alike during a send.
			if (isInProgress && ConnectionDetector.checkInternetConnection(this)) {
				Toast.makeText(
						this,
						"Please wait for a while, we are working on your request.",
						Toast.LENGTH_SHORT).show();
			} else if (isInProgress
					&& !ConnectionDetector.checkInternetConnection(this)) {
				DialogCommon errorDialog = new DialogCommon(this,
						"Your are not connected with internet, please turn on data connection to continue.");
				errorDialog.show();
			} else {
				finish();
			}
			break;
			
			
		case R.id.textView_next_header:
			// Also the control that updateCreditBalance makes visible after a successful send.
			Intent returnIntent = new Intent(this, HomeScreenActivity.class);
			startActivity(returnIntent);
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * overridePendingTransition(0, 0) must follow super.finish() to suppress the exit animation.
	 * The receiver is unregistered here, so no broadcast can restart the chain after the screen
	 * closes.
	 */
	@Override
	public void finish() {
		super.finish();
		try {
			overridePendingTransition(0, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			unregisterReceiver(connectionReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		// finish() may have unregistered the receiver already; that second call throws and is caught.
		try {
			unregisterReceiver(connectionReceiver);
		} catch (Exception ex) {
		}
		super.onDestroy();
	}

	/**
	 * The single entry point shared by the pay button and the connectivity receiver. It always
	 * starts with the image queue, and sendImages moves on to the PDF when the queue is empty.
	 */
	private void sendItems() {
			sendImages();
	}

	/**
	 * Starts the upload of only the first pending photo, then returns. The callback re-enters this
	 * method for the next photo. While an upload is in flight the queue is still non-empty, so the
	 * check at the end does not fire until the callback has removed the last URI.
	 */
	@SuppressLint("NewApi")
	private void sendImages() {
		if (arrayImagesStringUris != null && arrayImagesStringUris.size() > 0) {
			
			try {
				if (arrayImagesStringUris != null
						&& arrayImagesStringUris.size() > 0) {
					
					
					String pathImgeToPost = arrayImagesStringUris.get(0);
					getImageBytes(Uri
							.parse(pathImgeToPost));
					
					// The MediaStore orientation in degrees, or 0 when the query finds no row or
					// fails.
					int angleTorate = getCameraPhotoOrientation(Uri.parse(pathImgeToPost));
					// Loads the photo downsampled and rotated by that angle; getImageBitmap caps
					// the width at 768.
					Bitmap bm = getImageBitmap(new File(getRealPathFromURI(Uri.parse(pathImgeToPost))),angleTorate);
					
					// A fixed path, so every photo overwrites the same intermediate PDF.
					String FILE = Environment.getExternalStorageDirectory().toString() + "/PDF/Name.pdf";
					   
					// create a new document
				    Document document = new Document();
				    
				    // A 535 by 850 point page with no side or bottom margin and 5 points at the
				    // top, which leaves room for the label and an image up to 800 high.
				    Rectangle pageSize = new Rectangle(535, 850);
				    document.setMargins(0, 0, 5, 0);
				    document.setPageSize(pageSize);
				    
				    String root = Environment.getExternalStorageDirectory().toString();
					File myDir = new File(root + "/PDF");
					myDir.mkdirs();
					Bitmap original = null;
						try {
							
							
							PdfWriter.getInstance(document, new FileOutputStream(FILE));
							document.open();
							
							int val=countImaes + 1;
							// The label is the current epoch millis, a dash and count + 1, so the
							// second photo shows "<millis>-2".
							String orderenum="" + (new java.util.Date()).getTime()+"-"+val;
					 	    
					 	    // ORDER ID
							Font titleFont = new Font(
									Font.FontFamily.TIMES_ROMAN, 16,
									Font.NORMAL, BaseColor.RED); 
							Paragraph prHead = new Paragraph();
							prHead.setFont(titleFont); 
							prHead.add(orderenum);
							prHead.setIndentationRight(8);
							prHead.setAlignment(Paragraph.ALIGN_RIGHT);
							prHead.setSpacingAfter(10);
							document.add(prHead); // ADD ORDER ID

							// Adding Images to the file
							int h=800;
							// A landscape photo is turned 90 degrees to portrait. Example: 768x512
							// gives factor 1.5; the rotated bitmap is 512x768 and is scaled to
							// 800x1200. scaleToFit with a 1200-wide, 800-high box then limits the
							// height to 800 while keeping the ratio.
							if(bm.getWidth()>bm.getHeight()){
								Matrix mat = new Matrix();
								mat.postRotate(90);
								Bitmap bMapRotate = Bitmap.createBitmap(bm, 0, 0,
										bm.getWidth(), bm.getHeight(), mat, true);
								float factor=(float)bm.getWidth()/(float)bm.getHeight();
								Bitmap bmp = Bitmap.createScaledBitmap(bMapRotate, h, (int)(h*factor), true);
								
							 	ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
							    bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
							    Image photo = Image.getInstance(stream1.toByteArray());
							    photo.scaleToFit((int)(h*factor), h);
							 	photo.setAlignment(Image.RIGHT);
							    document.add(photo);
						
							}else{
								// A portrait photo is scaled to a height of 800. Example: 512x768
								// gives factor about 0.667, so the bitmap becomes 533x800 and is
								// fitted to the same 533 by 800 box.
								float factor=(float)bm.getWidth()/(float)bm.getHeight();
								Bitmap bmp = Bitmap.createScaledBitmap(bm, (int)(h*factor), h, true);
							 	ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
							    bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
							    Image photo = Image.getInstance(stream1.toByteArray());
							    photo.scaleToFit((int)(h*factor), h);
							    photo.setAlignment(Image.RIGHT);
							    document.add(photo);
							}
						 
								
						// The PDF must be closed, which writes it out, before the decoder below
						// opens the same path.
						document.close();
				        
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (DocumentException e1) {
						e1.printStackTrace();
					}
					
					// render the generated PDF page back into a bitmap for upload
					try {
						
						Bitmap mBitmap = null;
						  // The vudroid decoder opens the PDF just written and rasterizes it, so
						  // the upload is a flat JPEG of the laid-out page.
						  final DecodeServiceBase decodeService = new DecodeServiceBase(
								  new PdfContext());
						   decodeService
							.setContentResolver(getContentResolver());
					    String file_path = Environment.getExternalStorageDirectory().toString() + "/PDF/Name.pdf";
						try {
							decodeService.open(Uri.fromFile(new File(file_path)));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						int pageCount = decodeService.getPageCount();
						
						// Each page is rendered at 576 by 864 pixels over the unit rectangle,
						// which is the full page. mBitmap keeps only the last page rendered.
						for (int ii = 0; ii < pageCount; ii++) {
							   final PdfPage page = (PdfPage)decodeService.getPage(ii);
							   final RectF rectF = new RectF(0,0,1,1);
							   final int bitmapW = (int)(6.0f * 96.0f);
							   final int bitmapH = (int)(9* 96.0f);

							   mBitmap = page.renderBitmap(bitmapW, bitmapH, rectF);
							}
						
						// The render is copied onto a canvas filled with white, so any transparent
						// pixels become white in the JPEG below.
						original = Bitmap.createBitmap(mBitmap.getWidth(),mBitmap.getHeight(), mBitmap.getConfig());
					    Canvas canvas = new Canvas(original);
					    canvas.drawColor(Color.WHITE);
					    canvas.drawBitmap(mBitmap, 0, 0, null);
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
					
				    ByteArrayOutputStream stream = new ByteArrayOutputStream();
				    // If rendering failed, original is still null and this throws into the outer
				    // catch. That catch clears isInProgress and dismisses the dialog, and the
				    // queue stays non-empty, so no PDF step follows.
				    original.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					byte[] imageToPostByte_pdf = stream.toByteArray();

					if (imageToPostByte_pdf != null) {

						MultipartEntity mpEntity1= new MultipartEntity();
						int v=countImaes + 1;
						// The part name uses the same millis-count scheme as the page label, for
						// example "<millis>-1" for the first photo.
						String name = ((new java.util.Date()).getTime())+"-"+v;


						mpEntity1.addPart("file", new ByteArrayBody(imageToPostByte_pdf,name));
						
						// A "1" reply stores the link, removes the URI, bumps the count and
						// recurses. Any other reply retries the same URI. A null result retries
						// when online; when offline it dismisses the dialog and shows a message,
						// leaving isInProgress set so the receiver can resume.
						UploadImageThread sendColectionThread = new UploadImageThread(new OnThreadCompleted() {
							@Override
							public void onThreadCompleted(String result, int threadId) {
								try {
									
									if (result != null) {
										JSONObject jsonRes = new JSONObject(result);
										if (jsonRes.getString("success").equals("1")) {
											arrayListImagesLinks.add(jsonRes.getString("link"));
											
											if (arrayImagesStringUris.size() > 0
													) {
												arrayImagesStringUris.remove(0);
											} 
											countImaes=countImaes+1;
											
											sendImages();
										}
										else {
											sendImages();
										} 
									
									} 
									else if (result == null) {
										if (ConnectionDetector.checkInternetConnection(ActivityBalancePayment.this)) {
											sendImages();
										}
										else {
											if (progressBarMessage != null) {
												progressBarMessage.cancel();
											}
											new DialogCommon(ActivityBalancePayment.this,"Your are not connected with internet, please turn on data connection to continue.").show();
										}
									} 
								} catch (Exception ex) {
									isInProgress = false;
								}
							}
						}, ApiUrls.getUploadImage(), mpEntity1);
						// From Honeycomb on, plain execute runs tasks one after another, so the
						// thread pool executor is chosen to run this upload alongside other tasks.
						// Older versions use execute.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							sendColectionThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
						} else {
							sendColectionThread.execute((Void[]) null);
						}
						imageNo += 1;
						// A fresh dialog is created before its message is set, so the text is
						// never applied to a dialog that is about to be cancelled.
						showPrgroess();
						if (progressBarMessage != null) {
							progressBarMessage.setProgressMessage("Sending image "+ imageNo);
						}
					}
					

				} else {
					if (progressBarMessage != null) {
						progressBarMessage.dismiss();
					}
				}
			} catch (Exception ex) {
				isInProgress = false;
				if (progressBarMessage != null) {
					progressBarMessage.dismiss();
				}
			}
		}
		// Reached with an empty or null queue, either at the start when there are no photos or
		// when the last callback has removed the final URI.
		if (arrayImagesStringUris == null || arrayImagesStringUris.size() == 0) {
			sendPdfFile();
		}
	}

	/**
	 * Decodes the photo, rotates it, and compresses it to a JPEG at quality 80. It returns null on
	 * OutOfMemoryError or any other failure, and on the latter also dismisses the progress dialog.
	 */
	public byte[] getImageBytes(Uri imagePathUri) {
		int angleTorate = getCameraPhotoOrientation(imagePathUri);
		Bitmap imageBitmap = null;
		byte[] imageToPostBytes = null;
		try {
			imageBitmap = getImageBitmap(new File(getRealPathFromURI(imagePathUri)),angleTorate);
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			imageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			imageToPostBytes = stream.toByteArray();
		} catch (OutOfMemoryError e) {
			if (imageBitmap != null) {
				imageBitmap.recycle();
			}
		} catch (Exception ex) {
			if (imageBitmap != null) {
				imageBitmap.recycle();
			}
			if (progressBarMessage != null) {
				progressBarMessage.dismiss();
			}
		}
		return imageToPostBytes;
	}
	
	public int getCameraPhotoOrientation(Uri imageUri) {
		int rotate = 0;
		try {
			
			String[] orientationColumn = { MediaStore.Images.Media.ORIENTATION };
			// Asks the content provider only for the orientation column. A URI that the provider
			// cannot answer yields a null cursor and leaves the angle at 0.
			Cursor cur = managedQuery(imageUri, orientationColumn, null, null, null);
			if (cur != null && cur.moveToFirst()) {
				rotate = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotate;
	}

	
	/**
	 * Decodes with inSampleSize starting at 1 and retries after each OutOfMemoryError with the
	 * next size, up to 32; it returns null only if 32 also fails. Any side over 768 sets the width
	 * to 768 and the height in proportion. For example, 3000x2000 becomes 768x512, and 1000x3000
	 * becomes 768x2304.
	 */
	private Bitmap getImageBitmap(File inFile, int angle)
			throws FileNotFoundException, IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (options.inSampleSize <= 32) {
			try {
				FileInputStream in = new FileInputStream(inFile);
				Bitmap originalBitmap;
				try {
					originalBitmap = BitmapFactory.decodeStream(in, null, options);
				} finally {
					in.close();
				}
				
				int h=originalBitmap.getHeight();
				int w =originalBitmap.getWidth();
				Bitmap bitmap = null;
				
				if(h>768 || w>768){
					// The height is scaled before the width is overwritten, because it needs the
					// original w. Integer division truncates, so 1000x1333 gives 768x1023.
					h=(h*768)/w;
					w=768;
					bitmap = Bitmap.createScaledBitmap(originalBitmap, w, h, true);
				}
				if (bitmap == null) {
					bitmap = originalBitmap;
				}
				if (angle != 0) {
					Matrix mat = new Matrix();
					mat.postRotate(angle);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), mat, true);
				}
				return bitmap;
			} catch (OutOfMemoryError e) {
				// retry with a coarser sample size
				options.inSampleSize++;
			}
		}
		return null;
	}
	
	/**
	 * Resolves a content URI to a file path through the DATA column of the first row. When the
	 * query returns no cursor, it falls back to the URI's own path. The cursor is closed in
	 * finally on both the return and the exception path.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
		if (cursor == null) {
			return contentURI.getPath();
		} else {
			try {
				cursor.moveToFirst();
				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				return cursor.getString(idx);
			} finally {
				cursor.close();
			}
		}
	}
	
	
	
	/**
	 * Cancels any previous dialog, so only one shows. Making it non-cancelable keeps the user from
	 * dismissing it while a request runs.
	 */
	private void showPrgroess() {
		if (progressBarMessage != null) {
			progressBarMessage.cancel();
		}
		progressBarMessage = new ProgressDialogMessageCustom(this, "Sending...");
		progressBarMessage.show();
		progressBarMessage.setCancelable(false);
		progressBarMessage.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Builds the letter PDF in a folder on external storage and posts it, with the sender and
	 * recipient details and the image links, as one multipart request. The callback then moves on
	 * to sendImagesEmail or rebuilds and retries. Nothing happens unless stringPdfPath is
	 * non-empty.
	 */
	@SuppressLint("NewApi")
	private void sendPdfFile() {
		try {
			if ( stringPdfPath != null && !stringPdfPath.equals("")) {
				byte[] pdfFileBytes = null;
					
					String newOrderNumber="";
					String dir = Environment.getExternalStorageDirectory() + "/ConnectInmate/";
					File fileDir = new File(dir);
					if (!fileDir.exists()) {
						fileDir.mkdir();
					}
					String path = "";
					// The name is L- or C- followed by the epoch millis, so each call, retries
					// included, writes a new file instead of overwriting the previous one.
					if(letterContent!=null){
						String stamp = "" + (new java.util.Date()).getTime();
						 path = Environment.getExternalStorageDirectory()+"/ConnectInmate/L-"+stamp+".pdf";
					}else{
						String stamp = "" + (new java.util.Date()).getTime();
						path = Environment.getExternalStorageDirectory()+"/ConnectInmate/C-"+stamp+".pdf";
					}  
						File file = new File(path);
						if (!file.exists()) {
							file.createNewFile();
						}
						Document document = new Document();
						// A 612 by 900 point page with 65 point side margins, 20 at the top and 40
						// at the bottom, which leaves room for the footer.
						Rectangle pageSize = new Rectangle(612, 900);
						document.setMargins(65, 65, 20, 40);
						document.setPageSize(pageSize);
						PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
						document.open();
						// add a footer
						PDFFooter event = new PDFFooter(this);
						// The writer calls this page event for every page, so the footer appears
						// on each one.
						writer.setPageEvent(event);

						Paragraph prHead = null;
						Paragraph paragraph = null;
						Paragraph orderParagraph = null;
						Paragraph paragraph_temp_letter = null;
						Calendar currentCal = Calendar.getInstance();
						Font font1 = new Font(Font.FontFamily.HELVETICA, 8);
						Font mynamefont = new Font(Font.FontFamily.HELVETICA, 12);
						// Calendar.MONTH is zero-based, hence the + 1; March 5 gives "3/5/"
						// followed by the year.
						String date = (currentCal.get(Calendar.MONTH) + 1) + "/" + currentCal.get(Calendar.DAY_OF_MONTH) + "/" + currentCal.get(Calendar.YEAR);

						
						
						try {
													
							// The "contact_info" JSON supplies the sender block, the date line,
							// the order line (newOrderNumber stays empty) and the recipient block.
							// Any missing key throws into the empty catch and leaves the
							// paragraphs after it null.
							if(getIntent().getExtras().containsKey("contact_info")){
								
								JSONObject contactInfoJson=new JSONObject(getIntent().getExtras().getString("contact_info"));
								paragraph = new Paragraph("\n" + contactInfoJson.getString("fName_sender") + " " + contactInfoJson.getString("lName_sender")
										+ "\n" + contactInfoJson.getString("address_sender") + "\n" + contactInfoJson.getString("city_sender") + ", "
										+ contactInfoJson.getString("state_sender") + " " + contactInfoJson.getString("zip_sender") + "\n\n", font1);

								Font titleFont = new Font(
										Font.FontFamily.TIMES_ROMAN, 8,
										Font.NORMAL, BaseColor.RED); 

								Font orderFont = new Font(
										Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL); 
								prHead = new Paragraph();
								prHead.setFont(orderFont);
								prHead.add(date);
								prHead.setIndentationRight(40);
								prHead.setAlignment(Paragraph.ALIGN_RIGHT);

								orderParagraph = new Paragraph();
								orderParagraph.setFont(titleFont);
								orderParagraph.add(newOrderNumber);
								orderParagraph.setIndentationRight(40);
								orderParagraph.setAlignment(Paragraph.ALIGN_RIGHT);

							
								paragraph_temp_letter = new Paragraph("\n\n\n\n" + contactInfoJson.getString("fName_inmate") + " " + contactInfoJson.getString("lName_inmate") + " " + contactInfoJson.getString("inmateID_inmate")
										+ "\n" + contactInfoJson.getString("institutionAddress") + "\n" + contactInfoJson.getString("city_inmate") + ", "
										+ contactInfoJson.getString("state_inmate") + " " + contactInfoJson.getString("zip_inmate") + "\n", font1);
								paragraph_temp_letter.setAlignment(Paragraph.ALIGN_LEFT);
							}
						}
						catch(Exception ex){}

						// paragraph is assigned only inside the contact_info block. When it is
						// null, this line throws into the outer catch, which clears isInProgress
						// with nothing posted.
						paragraph.setAlignment(Paragraph.ALIGN_LEFT);

						document.add(paragraph);
						document.add(prHead);
						document.add(orderParagraph);
						document.add(paragraph_temp_letter);
						
						
						
						if (letterContent != null ) {
							if (letterContent != null && letterContent.has("greetings")) {
								Paragraph paragraphGreating = new Paragraph("\n" + letterContent.getString("greetings"), mynamefont);
								paragraphGreating.setAlignment(Paragraph.ALIGN_LEFT);
								document.add(paragraphGreating);
							}
							if (letterContent != null && letterContent.has("subject")) {
								Paragraph paragraphSubject = new Paragraph(letterContent.getString("subject"), mynamefont);
								paragraphSubject.setAlignment(Paragraph.ALIGN_CENTER);
								document.add(paragraphSubject);
							}
							if (letterContent != null && letterContent.has("description")) {
								
								// The body is indented by one space per greeting character plus
								// eight more, so "Dear Sam," with 9 characters gives 17 spaces. A
								// letter with a description but no "greetings" throws here into
								// the outer catch.
								int len=letterContent.getString("greetings").length();
								StringBuilder space=new StringBuilder();
								
								for(int i=0;i<len;i++){
									space.append(" ");
								}
								space.append(" ");
								space.append(" ");
								space.append(" ");
								space.append(" ");
								space.append(" ");
								space.append(" ");
								space.append(" ");
								space.append(" ");
								String sp=space.toString();
								Paragraph paragraphDesc = new Paragraph(sp+letterContent.getString("description"), mynamefont);
								paragraphDesc.setAlignment(Paragraph.ALIGN_LEFT);
								document.add(paragraphDesc);
							}
							if (letterContent != null && letterContent.has("yourname")) {
								Paragraph paragraphMyName = new Paragraph("\n" + letterContent.getString("yourname"), mynamefont);
								paragraphMyName.setAlignment(Paragraph.ALIGN_LEFT);
								document.add(paragraphMyName);
							}

						}
						// Closing the document flushes it to the file, which the next line reads
						// back whole into memory.
						document.close();
						
						pdfFileBytes = readBytesTwo(path);
				
				MultipartEntity mpEntity = new MultipartEntity();
				String name = ((new java.util.Date()).getTime()) + ".pdf";
				mpEntity.addPart("file", new ByteArrayBody(pdfFileBytes, name));
				mpEntity.addPart("message", new StringBody(letterMailBody));
				if (arrayListImagesLinks.size() > 0) {
					// List.toString gives "[a, b]"; removing the brackets and turning ", " into
					// "," yields "a,b".
					mpEntity.addPart("links", new StringBody(arrayListImagesLinks.toString().replace("[","").replace("]", "").replace(", ", ",")));
				} else {
					mpEntity.addPart("links", new StringBody(""));
				}
				if (arrayListImagesLinks != null && arrayListImagesLinks.size() > 0) {
					mpEntity.addPart("isImage", new StringBody("1"));
				} else {
					mpEntity.addPart("isImage", new StringBody("0"));
				}
				// detLastFourDigit always returns an empty string, so this part is always empty.
				mpEntity.addPart("lastFourDigit", new StringBody(detLastFourDigit()));
				mpEntity.addPart("senderEmail", new StringBody(LoginUserInfo.getLoginUserEmail(this)));
				mpEntity.addPart("user_id", new StringBody(LoginUserInfo.getLoginUserID(this)));
				try {							
					// Uses the same keys as the PDF header. Parts added before a missing key stay
					// in the request, and "platform" is added only when every key is present.
					if(getIntent().getExtras().containsKey("contact_info")){
						JSONObject contactInfoJson=new JSONObject(getIntent().getExtras().getString("contact_info"));
						mpEntity.addPart("fName_inmate", new StringBody(contactInfoJson.getString("fName_inmate")));
						mpEntity.addPart("lName_inmate", new StringBody(contactInfoJson.getString("lName_inmate")));
						mpEntity.addPart("inmateID_inmate", new StringBody(contactInfoJson.getString("inmateID_inmate")));
						mpEntity.addPart("bsdAssignment_inmate", new StringBody(contactInfoJson.getString("bsdAssignment_inmate")));
						mpEntity.addPart("institutionName", new StringBody(contactInfoJson.getString("institutionName")));
						mpEntity.addPart("institutionAddress", new StringBody(contactInfoJson.getString("institutionAddress")));
						mpEntity.addPart("city_inmate", new StringBody(contactInfoJson.getString("city_inmate")));
						mpEntity.addPart("state_inmate", new StringBody(contactInfoJson.getString("state_inmate")));
						mpEntity.addPart("zip_inmate", new StringBody(contactInfoJson.getString("zip_inmate")));
						mpEntity.addPart("fName_sender", new StringBody(contactInfoJson.getString("fName_sender")));
						mpEntity.addPart("lName_sender", new StringBody(contactInfoJson.getString("lName_sender")));
						mpEntity.addPart("address_sender", new StringBody(contactInfoJson.getString("address_sender")));
						mpEntity.addPart("city_sender", new StringBody(contactInfoJson.getString("city_sender")));
						mpEntity.addPart("state_sender", new StringBody(contactInfoJson.getString("state_sender")));
						mpEntity.addPart("zip_sender", new StringBody(contactInfoJson.getString("zip_sender")));
						mpEntity.addPart("email_sender", new StringBody(contactInfoJson.getString("email_sender")));
						mpEntity.addPart("platform", new StringBody("android"));
					}
				}catch(Exception ex){}
				String mail = "";
				// The same shipping mapping appears in sendImagesEmail, so both requests carry the
				// same mail text.
				if (shipingType == 1) {
					mail = "First Class Mail (1-3 days)";
				} else if (shipingType == 2) {
					mail = "Priority Mail (1-2 day)";
				} else {
					mail = "Express Mail (overnight)";
				}

				mpEntity.addPart("mail", new StringBody(mail));
				
				
				UploadImageThread sendColectionThread = new UploadImageThread(new OnThreadCompleted() {
					@Override
					public void onThreadCompleted(String result, int threadId) {
						try {
							if (progressBarMessage != null) {
								progressBarMessage.cancel();
							}
							if (result != null) {
								JSONObject jsonRes = new JSONObject(result);
								// Any reply other than "1" rebuilds and resends the whole PDF
								// under a new file name; a "1" goes on to the images e-mail.
								if (!jsonRes.getString("success").equals("1")) {
									sendPdfFile();
								} else {
									sendImagesEmail();
								}

							} else if (result == null) {
								// A null result means no usable reply. When online, the whole PDF
								// is rebuilt and posted again; when offline, only a dialog is
								// shown and isInProgress stays set.
								if (ConnectionDetector.checkInternetConnection(ActivityBalancePayment.this)) {
									sendPdfFile();
								} else {
									DialogCommon errorDialog = new DialogCommon(ActivityBalancePayment.this,
											"Your are not connected with internet, please turn on data connection to continue.");
									errorDialog.show();
								}
							}
						} catch (Exception ex) {
							isInProgress = false;
						}
					}
				}, ApiUrls.getUploadPdf(), mpEntity);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					sendColectionThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				} else {
					sendColectionThread.execute((Void[]) null);
				}

				showPrgroess();
				if (progressBarMessage != null) {
					progressBarMessage.setProgressMessage("Sending letter");
				}

			}
		} catch (Exception ex) {
			isInProgress = false;
		}
	}

	/**
	 * Posts the same message, links, user and contact fields as plain form values, without the
	 * file. Its "1" reply completes the order; any other reply or a null result while online
	 * repeats this post.
	 */
	@SuppressLint("NewApi")
	private void sendImagesEmail() {
		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialogCustom(this);
			}
			String mail = "";
			if (shipingType == 1) {
				mail = "First Class Mail (1-3 days)";
			} else if (shipingType == 2) {
				mail = "Priority Mail (1-2 day)";
			} else {
				mail = "Express Mail (overnight)";
			}
			ArrayList<NameValuePair> valuesList = new ArrayList<NameValuePair>();
			
			valuesList.add(new BasicNameValuePair("message", letterMailBody));
			
			valuesList.add(new BasicNameValuePair("mail", mail));
			if (arrayListImagesLinks.size() > 0) {
				valuesList.add(new BasicNameValuePair("links", arrayListImagesLinks.toString().replace("[","").replace("]", "").replace(", ", ",")));
			} else {
				valuesList.add(new BasicNameValuePair("links", ""));
			}
			valuesList.add(new BasicNameValuePair("senderEmail", LoginUserInfo.getLoginUserEmail(this)));
			valuesList.add(new BasicNameValuePair("user_id", LoginUserInfo.getLoginUserID(this)));
			valuesList.add(new BasicNameValuePair("lastFourDigit", detLastFourDigit()));
			try {							
				if(getIntent().getExtras().containsKey("contact_info")){
					JSONObject contactInfoJson=new JSONObject(getIntent().getExtras().getString("contact_info"));
					valuesList.add(new BasicNameValuePair("fName_inmate", contactInfoJson.getString("fName_inmate")));
					valuesList.add(new BasicNameValuePair("lName_inmate", contactInfoJson.getString("lName_inmate")));
					valuesList.add(new BasicNameValuePair("inmateID_inmate", contactInfoJson.getString("inmateID_inmate")));
					valuesList.add(new BasicNameValuePair("bsdAssignment_inmate", contactInfoJson.getString("bsdAssignment_inmate")));
					valuesList.add(new BasicNameValuePair("institutionName", contactInfoJson.getString("institutionName")));
					valuesList.add(new BasicNameValuePair("institutionAddress", contactInfoJson.getString("institutionAddress")));
					valuesList.add(new BasicNameValuePair("city_inmate", contactInfoJson.getString("city_inmate")));
					valuesList.add(new BasicNameValuePair("state_inmate", contactInfoJson.getString("state_inmate")));
					valuesList.add(new BasicNameValuePair("zip_inmate", contactInfoJson.getString("zip_inmate")));
					valuesList.add(new BasicNameValuePair("fName_sender", contactInfoJson.getString("fName_sender")));
					valuesList.add(new BasicNameValuePair("lName_sender", contactInfoJson.getString("lName_sender")));
					valuesList.add(new BasicNameValuePair("address_sender", contactInfoJson.getString("address_sender")));
					valuesList.add(new BasicNameValuePair("city_sender", contactInfoJson.getString("city_sender")));
					valuesList.add(new BasicNameValuePair("state_sender", contactInfoJson.getString("state_sender")));
					valuesList.add(new BasicNameValuePair("zip_sender", contactInfoJson.getString("zip_sender")));
					valuesList.add(new BasicNameValuePair("email_sender", contactInfoJson.getString("email_sender")));
					valuesList.add(new BasicNameValuePair("platform", "android"));
				}
			}catch(Exception ex){}
			
			// Cleared before the post starts, so even if this step fails or retries, a later pay
			// tap goes home and does not start the uploads again.
			canSend=false;
			AsyncTask<Void, Void, String> thread = new PostGetRequestAsyncThread(
					new OnThreadCompleted() {
						@Override
						public void onThreadCompleted(String result,
								int threadId) {
							try {
								if (progressBarMessage != null) {
									progressBarMessage.cancel();
								}
								if (result != null) {
									JSONObject jsonRes = new JSONObject(
											result);
									// Only this reply clears isInProgress on the success path and
									// deducts the balance, so the balance changes once, after all
									// three stages succeed.
									if (jsonRes.getString("success").equals(
											"1")) {
										
										isInProgress = false;
										finishCompeltion();
									}else {
										sendImagesEmail();
									}

								} else if (result == null) {
									if (ConnectionDetector.checkInternetConnection(ActivityBalancePayment.this)) {
										sendImagesEmail();
									} else {
										DialogCommon errorDialog = new DialogCommon(ActivityBalancePayment.this,
												"Your are not connected with internet, please turn on data connection to continue.");
										errorDialog.show();
									}
								}
							} catch (Exception ex) {
								isInProgress = false;
							}
						}
					}, valuesList, ApiUrls.getImagesEmail(),0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[]) null);
			} else {
				thread.execute((Void[]) null);
			}
			showPrgroess();
			if (progressBarMessage != null) {
				progressBarMessage.setProgressMessage("Finalising");
			}
		} catch (Exception ex) {
			isInProgress = false;
		}
	}

	private String detLastFourDigit() {
		return "";
	}

	/**
	 * Shows the confirmation, sets result code 2 for the launching activity, and deducts the paid
	 * amount. The screen stays open, showing the new balance and the home control.
	 */
	protected void finishCompeltion() {
		Toast.makeText(ActivityBalancePayment.this,
				"Your Letter has been sent successfully!", Toast.LENGTH_LONG)
				.show();
		setResult(2);
		updateCreditBalance();
	}
	
	
	/**
	 * Subtracts totalAmountToSend from the stored balance and stores the result as a float string.
	 * For example, 50 minus 12.5 stores "37.5", which MyAccountBalance shows as "Balance :
	 * $37.50". The header then swaps back for home.
	 */
	public void updateCreditBalance() {
		float credit = Float.parseFloat(MySharedPreference.getStringValue(
				getApplicationContext(), "account_balance"));
		float balance = credit
				- Float.parseFloat(totalAmountToSend);
		MySharedPreference.setStringValue(getApplicationContext(),
				"account_balance", "" + balance);
		MyAccountBalance();
		tvHeaderHome.setVisibility(View.VISIBLE);
		textView_back_header.setVisibility(View.INVISIBLE);
		
	}
	
	/**
	 * On each connectivity broadcast during a send, restarts from the head of the queue when
	 * online, or shows the offline dialog. When no send is running, it does nothing.
	 */
	public class ConnectivityChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			try {
				if (ConnectionDetector.checkInternetConnection(context)
						&& isInProgress) {
					sendItems();
				} else {
					if (isInProgress) {
						DialogCommon errorDialog = new DialogCommon(
								ActivityBalancePayment.this,
								"Your are not connected with internet, please turn on data connection to continue.");
						errorDialog.show();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Parses the stored string and shows it with two decimals, so "37.5" appears as "Balance :
	 * $37.50".
	 */
	public void MyAccountBalance() {
		float account = Float.parseFloat(MySharedPreference.getStringValue(
				getApplicationContext(), "account_balance"));
		tvAccountBalance.setText("Balance : $" + numFormatter.format(account));
	}
	
	/**
	 * Opens the file read-only, or returns null when it does not exist.
	 */
	private ParcelFileDescriptor getSeekableFileDescriptor(String file_path) {
		ParcelFileDescriptor fd = null;
		try {
			fd = ParcelFileDescriptor.open(new File(file_path),
					ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fd;
	}
	
	/**
	 * Copies the file in 1024-byte chunks into memory and returns all the bytes. An open failure
	 * is swallowed, so the stream stays null and the first read throws to the caller.
	 */
	public byte[] readBytesTwo(String path) throws IOException {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(new File(path));
		} catch (FileNotFoundException e) {
		}
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		if (inputStream != null)
			inputStream.close();
		return byteBuffer.toByteArray();
	}
	
}
