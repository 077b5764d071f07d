/*
 * Lets the user pick up to five photos, shows each in its own slot, and uploads each one to the
 * server in the background as soon as it is picked. Two parallel five-entry lists track the slots:
 * one holds the local uri string of the picked image, the other the server path returned by a
 * successful upload, and a slot counts as free only while both are null. Picking goes through
 * ImageSelectorProcessor, whose callback fills a slot and starts a worker thread, and the reply
 * comes back through a Handler that records the path or frees the slot. Submit passes the letter
 * extra and both lists to ActivitySendMoney, while skip passes only the letter.
 */
package com.org.connectinmate.sendletter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.org.connectinmate.R;
import com.org.connectinmate.common.ApiUrls;
import com.org.connectinmate.common.ConnectionDetector;
import com.org.connectinmate.common.CustomHttpClient;
import com.org.connectinmate.common.DialogCommon;
import com.org.connectinmate.common.DialogCommonYesNo;
import com.org.connectinmate.common.DialogImageDisplay;
import com.org.connectinmate.common.ImageSelectorProcessor;
import com.org.connectinmate.common.ProgressDialogCustom;

import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONObject;

public class ActivitySendImages extends Activity implements View.OnClickListener {

	private TextView tvBack, tvHeaderHome;
	private Button btnAddPhoto, btnSkipPhoto, btnSubmit;

	/**
	 * Slot n uses ivSelectedn for its preview and ivRemoven to empty it; a remove button is made
	 * visible when a preview is set and hidden again when the slot is emptied.
	 */
	private ImageView ivSelected1, ivRemove1, ivSelected2, ivRemove2,
			ivSelected3, ivRemove3, ivSelected4, ivRemove4, ivSelected5,
			ivRemove5;
	/**
	 * Parallel lists indexed by slot 0 to 4: arrayListUrls holds the server path from a successful
	 * upload, arrayListUris the local uri string, and an entry pair of two nulls marks a free
	 * slot.
	 */
	private ArrayList<String> arrayListUrls, arrayListUris;

	/**
	 * Created on the first Add Photo click and then kept, so the listener and the onActivityResult
	 * forwarding always use the same instance.
	 */
	private ImageSelectorProcessor imageSelector;
	/**
	 * One dialog shared by all uploads: each upload shows it and the first reply to arrive
	 * dismisses it.
	 */
	private ProgressDialogCustom progressDialog;
	private Handler handlerImageUpload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_images);

		setScreenView();

		// Both lists start as five nulls, so get and set by slot index 0 to 4 never go out of
		// range and every slot starts free.
		arrayListUrls = new ArrayList<String>();
		for (int j = 0; j < 5; j++) {
			arrayListUrls.add(null);
		}
		arrayListUris = new ArrayList<String>();
		for (int j = 0; j < 5; j++) {
			arrayListUris.add(null);
		}
	}

	private void setScreenView() {
		TextView tvTitle = (TextView) findViewById(R.id.textView_title_header);
		tvTitle.setText(R.string.send_images);

		tvBack = (TextView) findViewById(R.id.textView_back_header);
		tvBack.setOnClickListener(this);

		btnAddPhoto = (Button) findViewById(R.id.btn_add_photo);
		btnAddPhoto.setOnClickListener(this);

		btnSkipPhoto = (Button) findViewById(R.id.btn_skip_photo);
		btnSkipPhoto.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);

		tvHeaderHome = (TextView) findViewById(R.id.textView_next_header);
		tvHeaderHome.setText(R.string.home);
		tvHeaderHome.setVisibility(View.VISIBLE);
		tvHeaderHome.setOnClickListener(this);

		ivSelected1 = (ImageView) findViewById(R.id.iv_selected_img_1);
		ivSelected1.setOnClickListener(this);

		ivRemove1 = (ImageView) findViewById(R.id.iv_remove_iv_1);
		ivRemove1.setOnClickListener(this);

		ivSelected2 = (ImageView) findViewById(R.id.iv_selected_img_2);
		ivSelected2.setOnClickListener(this);

		ivRemove2 = (ImageView) findViewById(R.id.iv_remove_iv_2);
		ivRemove2.setOnClickListener(this);

		ivSelected3 = (ImageView) findViewById(R.id.iv_selected_img_3);
		ivSelected3.setOnClickListener(this);

		ivRemove3 = (ImageView) findViewById(R.id.iv_remove_iv_3);
		ivRemove3.setOnClickListener(this);

		ivSelected4 = (ImageView) findViewById(R.id.iv_selected_img_4);
		ivSelected4.setOnClickListener(this);

		ivRemove4 = (ImageView) findViewById(R.id.iv_remove_iv_4);
		ivRemove4.setOnClickListener(this);

		ivSelected5 = (ImageView) findViewById(R.id.iv_selected_img_5);
		ivSelected5.setOnClickListener(this);

		ivRemove5 = (ImageView) findViewById(R.id.iv_remove_iv_5);
		ivRemove5.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every result is forwarded to the selector, once it exists, before the request-code check
		// below.
		if (imageSelector != null) {
			imageSelector.onActivityResult(requestCode, resultCode, data);
		}

		// Request code 1 is used for ActivitySendMoney; a RESULT_OK from it (its Home button, or a
		// later screen returning RESULT_OK) makes this screen finish with RESULT_OK too, so the
		// send flow unwinds screen by screen.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * super.finish() runs first, then overridePendingTransition(0, 0) drops the exit animation to
	 * match the FLAG_ACTIVITY_NO_ANIMATION starts used in this flow.
	 */
	@Override
	public void finish() {
		super.finish();
		try {
			overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View clickedView) {
		if (clickedView == tvBack) {
			finish();
		} else if (clickedView == btnAddPhoto) {
			boolean isAvailable = false;
			// A slot counts as taken once an image is chosen for it. The picker opens while any
			// slot has neither a url nor a uri.
			for (int i = 0; i < 5; i++) {
				if (arrayListUrls.get(i) == null && arrayListUris.get(i) == null) {
					isAvailable = true;
					performImageSelect();
					break;
				}
			}
			// All five slots hold an image, so no picker was opened.
			if (!isAvailable) {
				DialogCommon d = new DialogCommon(this,
						"You can send maximum five images!");
				d.show();
			}

		} else if (clickedView == btnSkipPhoto) {
			// Skip carries only the letter extra forward; neither slot list is sent.
			try {
				Intent intent = new Intent(ActivitySendImages.this,
						ActivitySendMoney.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				if (getIntent().getExtras() != null
						&& getIntent().getExtras().containsKey("letter")) {
					intent.putExtra("letter", getIntent().getExtras()
							.getString("letter"));
				}
				startActivityForResult(intent, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (clickedView == btnSubmit) {
			// Only slots with a server path are counted, so an image still uploading or whose
			// upload failed does not count. With no extras at least three are needed; with any
			// extras, such as a letter, the confirm dialog appears for any count, zero included.
			// Example: two uploaded and no extras gives the minimum-three dialog.
			if (arrayListUrls.size() > 0) {
				int countImages = 0;
				for (int i = 0; i < arrayListUrls.size(); i++) {
					if (arrayListUrls.get(i) != null) {
						countImages++;
					}
				}
				if (countImages >= 3 && getIntent().getExtras() == null) {
					DialogCommonYesNo d = new DialogCommonYesNo(
							ActivitySendImages.this, String.format(
									"Do you want to attach %s photos?",
									countImages),
							new DialogCommonYesNo.DialogYesNoSelection() {

								@Override
								public void onYesSelected() {
									try {
										Intent intent = new Intent(
												ActivitySendImages.this,
												ActivitySendMoney.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
										if (getIntent().getExtras() != null
												&& getIntent().getExtras()
														.containsKey("letter")) {
											intent.putExtra(
													"letter",
													getIntent().getExtras()
															.getString(
																	"letter"));
										}
										// The full five-entry lists go forward, nulls included, so
										// the next screen receives slot positions as well as
										// values.
										intent.putStringArrayListExtra("uris",
												arrayListUris);
										intent.putStringArrayListExtra("urls",
												arrayListUrls);
										startActivityForResult(intent, 1);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
					d.show();
				} else {
					if (getIntent().getExtras() != null) {
						DialogCommonYesNo d = new DialogCommonYesNo(
								ActivitySendImages.this, String.format(
										"Do you want to attach %s photos?",
										countImages),
								new DialogCommonYesNo.DialogYesNoSelection() {

									@Override
									public void onYesSelected() {
										try {
											Intent intent = new Intent(
													ActivitySendImages.this,
													ActivitySendMoney.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
											if (getIntent().getExtras() != null
													&& getIntent()
															.getExtras()
															.containsKey(
																	"letter")) {
												intent.putExtra(
														"letter",
														getIntent()
																.getExtras()
																.getString(
																		"letter"));
											}
											intent.putStringArrayListExtra(
													"uris", arrayListUris);
											intent.putStringArrayListExtra(
													"urls", arrayListUrls);
											startActivityForResult(intent, 1);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
						d.show();
					} else {
						DialogCommon d = new DialogCommon(this,
								"Please select minimum three photos to send!");
						d.show();
					}
				}

			} else {
				Toast.makeText(ActivitySendImages.this,
						"Please select photo to send!", Toast.LENGTH_LONG)
						.show();
			}
		} else if (clickedView == ivRemove1) {
			// Clearing the preview and both list entries makes the slot free for the next pick;
			// uploadFailed relies on this branch by clicking the remove button.
			ivSelected1.setImageBitmap(null);
			ivRemove1.setVisibility(View.INVISIBLE);
			arrayListUrls.set(0, null);
			arrayListUris.set(0, null);
		} else if (clickedView == ivRemove2) {
			ivSelected2.setImageBitmap(null);
			ivRemove2.setVisibility(View.INVISIBLE);
			arrayListUrls.set(1, null);
			arrayListUris.set(1, null);
		} else if (clickedView == ivRemove3) {
			ivSelected3.setImageBitmap(null);
			ivRemove3.setVisibility(View.INVISIBLE);
			arrayListUrls.set(2, null);
			arrayListUris.set(2, null);
		} else if (clickedView == ivRemove4) {
			ivSelected4.setImageBitmap(null);
			ivRemove4.setVisibility(View.INVISIBLE);
			arrayListUrls.set(3, null);
			arrayListUris.set(3, null);
		} else if (clickedView == ivRemove5) {
			ivSelected5.setImageBitmap(null);
			ivRemove5.setVisibility(View.INVISIBLE);
			arrayListUrls.set(4, null);
			arrayListUris.set(4, null);
		} else if (clickedView == ivSelected1) {
			// Shows the slot's current drawable in a dialog; after a remove that drawable is null.
			DialogImageDisplay dialog = new DialogImageDisplay(
					ActivitySendImages.this, ivSelected1.getDrawable());
			dialog.show();
		} else if (clickedView == ivSelected2) {
			DialogImageDisplay dialog = new DialogImageDisplay(
					ActivitySendImages.this, ivSelected2.getDrawable());
			dialog.show();
		} else if (clickedView == ivSelected3) {
			DialogImageDisplay dialog = new DialogImageDisplay(
					ActivitySendImages.this, ivSelected3.getDrawable());
			dialog.show();
		} else if (clickedView == ivSelected4) {
			DialogImageDisplay dialog = new DialogImageDisplay(
					ActivitySendImages.this, ivSelected4.getDrawable());
			dialog.show();
		} else if (clickedView == ivSelected5) {
			DialogImageDisplay dialog = new DialogImageDisplay(
					ActivitySendImages.this, ivSelected5.getDrawable());
			dialog.show();
		} else if (clickedView == tvHeaderHome) {
			// Same RESULT_OK unwinding as onActivityResult: each earlier screen started with
			// request code 1 finishes in turn.
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	/**
	 * Builds the selector and its listener only once, then opens the pick dialog each time; each
	 * processed image calls sendImages with the bytes to post, the bitmap and its uri, and any
	 * exception there is printed and dropped.
	 */
	private void performImageSelect() {
		if (imageSelector == null) {
			imageSelector = new ImageSelectorProcessor(this, null);
			imageSelector
					.setOnImageProcessDoneListner(new ImageSelectorProcessor.OnImageProcessDone() {

						@Override
						public void onImageProcessDone(byte[] imageToPost,
								Bitmap imageBitMap, Uri imgUri) {
							try {

								sendImages(imageBitMap, imageToPost,imgUri);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

		}
		imageSelector.showGetImageDialog();
	}

	// A path whose second segment starts with "com." is not accepted
	private boolean checkValidImage(String imageType) {
		boolean valid = false;
		try {
			StringTokenizer tokenizer = new StringTokenizer(imageType, "//");
			tokenizer.nextToken();
			String split = tokenizer.nextToken();
			System.out.println(" split : " + split);
			if (split.startsWith("com.")) {
				valid = false;
			} else {
				valid = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return valid;
	}

	/**
	 * Shows a bitmap in slot index 0 to 4 and reveals that slot's remove button; any other index
	 * changes nothing. The view is cleared before the new bitmap is set.
	 */
	private void setImageViewBitmap(Bitmap imageBitMap, int index) {
		switch (index) {
		case 0:
			try {
				ivSelected1.setImageBitmap(null);
				ivSelected1.setImageBitmap(imageBitMap);
				ivRemove1.setVisibility(View.VISIBLE);
				ivSelected1.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				ivSelected2.setImageBitmap(null);
				ivSelected2.setImageBitmap(imageBitMap);
				ivRemove2.setVisibility(View.VISIBLE);
				ivSelected2.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				ivSelected3.setImageBitmap(null);
				ivSelected3.setImageBitmap(imageBitMap);
				ivRemove3.setVisibility(View.VISIBLE);
				ivSelected3.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				ivSelected4.setImageBitmap(null);
				ivSelected4.setImageBitmap(imageBitMap);
				ivRemove4.setVisibility(View.VISIBLE);
				ivSelected4.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4:
			try {
				ivSelected5.setImageBitmap(null);
				ivSelected5.setImageBitmap(imageBitMap);
				ivRemove5.setVisibility(View.VISIBLE);
				ivSelected5.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/** A failed upload frees its slot, as the slot's remove button does, and says why. */
	private void uploadFailed(int slot, String message) {
		// The array maps slot 0 to 4 onto its remove button, and performClick runs onClick's
		// remove branch for that button.
		new ImageView[] { ivRemove1, ivRemove2, ivRemove3, ivRemove4, ivRemove5 }[slot].performClick();
		new DialogCommon(this, message).show();
	}

	private void sendImages(Bitmap imageBitMap,byte[] imageToPost,Uri imgUri) {
		// The preview goes into the first slot with neither a url nor a uri, so an image chosen
		// while another is still uploading gets a slot of its own.
		int slot = -1;
		for (int i = 0; i < 5; i++) {
			if (arrayListUrls.get(i) == null && arrayListUris.get(i) == null) {
				setImageViewBitmap(imageBitMap, i);
				// Without a uri the slot's uri entry stays null, and a successful upload then
				// records no path for it because handleMessage checks that entry.
				if(imgUri !=null){
					arrayListUris.set(i, imgUri.toString());
				}
				slot = i;
				break;
			}
		}
		// Copied into a final local so the worker thread can send it back in arg1.
		final int uploadSlot = slot;
		// With no bytes to post the preview is still shown but nothing is uploaded and no dialog
		// opens.
		if (imageToPost != null) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialogCustom(this);
			}
			progressDialog.show();
			final MultipartEntity mpEntity = new MultipartEntity();
			// The part's file name is the current time in milliseconds plus ".jpeg", so uploads
			// started in different milliseconds get different names.
			String imagepath = new Date().getTime() + ".jpeg";
			mpEntity.addPart("file",
					new ByteArrayBody(imageToPost, imagepath));
			// Handler() binds to the looper of the thread that calls this method, so handleMessage
			// runs on that thread. Each upload replaces this field, and the worker reads the field
			// when it finishes, so an earlier upload's reply is handled by the latest handler; its
			// arg1 carries the slot that the upload was for.
			handlerImageUpload = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// A reply that arrives after the screen was left is dropped: its dialogs would
					// have no window to show in.
					if (isFinishing()) {
						return;
					}
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// A null obj comes from a failed or null request. The slot is freed and a
					// dialog tells why.
					if (msg != null && msg.obj instanceof String) {
						try {
							String response = (String) msg.obj;
							if (response != null) {
								JSONObject jsonRes = new JSONObject(response);
								// "success" is compared as the string "1". The path goes into the
								// upload's own slot, unless that slot was emptied meanwhile.
								if (jsonRes.getString("success").equals("1")) {
									if (arrayListUris.get(msg.arg1) != null) {
										arrayListUrls.set(msg.arg1, jsonRes.getString("path"));
									}
									Toast.makeText(ActivitySendImages.this,
											"Photo uploaded Successfully.",
											Toast.LENGTH_LONG).show();
								} else {
									// The server's "message" field is shown when present,
									// otherwise the try_again string.
									uploadFailed(msg.arg1, jsonRes.optString("message",
											getResources().getString(R.string.try_again)));
								}
							} else {
								if (!ConnectionDetector
										.checkInternetConnection(ActivitySendImages.this)) {
									DialogCommon d = new DialogCommon(
											ActivitySendImages.this,
											"Your are not connected with internet, please turn on data connection to continue.");
									d.show();
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							uploadFailed(msg.arg1, getResources().getString(R.string.try_again));
						}
					} else {
						if (!ConnectionDetector
								.checkInternetConnection(ActivitySendImages.this)) {
							// A null reply frees the slot; which message is shown depends on
							// whether a connection exists when the reply is handled.
							uploadFailed(msg.arg1,
									"Your are not connected with internet, please turn on data connection to continue.");
						} else {
							uploadFailed(msg.arg1, getResources().getString(R.string.try_again));
						}
					}

				}
			};
			// Runs the blocking POST off the calling thread; the reply string, or null after an
			// exception, goes to handlerImageUpload with the slot in arg1.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String respString = CustomHttpClient
								.executePostImage(ApiUrls.getUploadImage(),
										mpEntity);

						if (handlerImageUpload != null) {
							Message msgObj = new Message();
							msgObj.obj = respString;
							msgObj.arg1 = uploadSlot;
							handlerImageUpload.sendMessage(msgObj);
						}

						// Logged only after the message has been sent to the handler.
						Log.e("Image()", "result:" + respString);
					} catch (Exception e) {
						Message msgObj = new Message();
						msgObj.obj = null;
						msgObj.arg1 = uploadSlot;
						if (handlerImageUpload != null) {
							handlerImageUpload.sendMessage(msgObj);
						}
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

}
