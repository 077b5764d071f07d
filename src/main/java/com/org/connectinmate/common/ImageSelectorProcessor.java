/*
 * Drives picking a photo in two activity round trips. showGetImageDialog offers gallery, camera or
 * cancel, and onClick starts the chosen system screen for a result. The owning activity must pass
 * its onActivityResult calls to this object's onActivityResult, which decodes the image at a
 * reduced size, compresses it and reports it to the listener. The camera's file address is kept in
 * a field between those two calls, so the same instance has to handle both.
 */
package com.org.connectinmate.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.org.connectinmate.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Lets the user pick a picture from the gallery or take one with the camera. The chosen image is
 * decoded scaled down, compressed to JPEG and handed to the OnImageProcessDone listener.
 */
public class ImageSelectorProcessor implements View.OnClickListener {
	/**
	 * Request codes let onActivityResult tell the two sources apart. A result with any other code
	 * yields no image and is ignored, so the activity can forward all of its results here.
	 */
	private static final int REQUEST_GALLERY = 101;
	private static final int REQUEST_CAMERA = 102;
	// Images are decoded so that neither side is larger than this.
	private static final int MAX_SIZE = 1024;

	private Activity activity;
	private Dialog dialogChoice;
	/**
	 * Set when the camera is launched and read back when its result arrives, because the camera
	 * writes to this file and returns no data of its own.
	 */
	private Uri cameraImageUri;
	private OnImageProcessDone onImageProcessDone;

	public interface OnImageProcessDone {
		void onImageProcessDone(byte[] imageToPost, Bitmap imageBitMap, Uri imgUri);
	}

	/**
	 * The second argument is unused; this app passes null and receives results through the
	 * activity.
	 */
	public ImageSelectorProcessor(Activity activity, Object caller) {
		// The caller argument is never stored.
		this.activity = activity;
	}

	public void setOnImageProcessDoneListner(OnImageProcessDone onImageProcessDone) {
		this.onImageProcessDone = onImageProcessDone;
	}

	public void showGetImageDialog() {
		// The choice dialog is built once and reused for every later request.
		if (dialogChoice == null) {
			dialogChoice = new Dialog(activity, R.style.dialog_style_simple);
			dialogChoice.setContentView(R.layout.popup_image_choice);
			dialogChoice.findViewById(R.id.btn_image_from_gallry).setOnClickListener(this);
			dialogChoice.findViewById(R.id.btn_image_capture).setOnClickListener(this);
			dialogChoice.findViewById(R.id.btn_cancel_image_choice_popup).setOnClickListener(this);
		}
		dialogChoice.show();
	}

	@Override
	public void onClick(View v) {
		// Every button, Cancel included, closes the choice first; Cancel does nothing more.
		dialogChoice.dismiss();
		if (v.getId() == R.id.btn_image_from_gallry) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			activity.startActivityForResult(intent, REQUEST_GALLERY);
		} else if (v.getId() == R.id.btn_image_capture) {
			// A new file in the app's external files directory, named by the current time in
			// milliseconds, so each shot gets its own file.
			File photo = new File(activity.getExternalFilesDir(null), System.currentTimeMillis() + ".jpg");
			cameraImageUri = Uri.fromFile(photo);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
			activity.startActivityForResult(intent, REQUEST_CAMERA);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed pickers end here and the listener is never called.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Uri imageUri = null;
		// The gallery returns the picked image's address in the result intent; a null intent
		// leaves no image.
		if (requestCode == REQUEST_GALLERY && data != null) {
			imageUri = data.getData();
		} else if (requestCode == REQUEST_CAMERA) {
			imageUri = cameraImageUri;
		}
		if (imageUri == null) {
			return;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only reads the image's width and height, without allocating pixels.
			options.inJustDecodeBounds = true;
			decode(imageUri, options);
			options.inSampleSize = 1;
			// Doubles the sample size until the larger side fits. For 4000 x 3000: 4000/1 and
			// 4000/2 exceed 1024 but 4000/4 = 1000 does not, so the image is decoded at 1000 x
			// 750.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			// A second stream is opened for the real decode, because the bounds pass has already
			// consumed the first.
			Bitmap bitmap = decode(imageUri, options);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The listener gets both the JPEG bytes at quality 80, for upload, and the decoded
			// bitmap, for display.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			if (onImageProcessDone != null) {
				onImageProcessDone.onImageProcessDone(stream.toByteArray(), bitmap, imageUri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Bitmap decode(Uri imageUri, BitmapFactory.Options options) throws Exception {
		// Each decode opens its own stream and closes it in finally, even when decoding throws.
		InputStream stream = activity.getContentResolver().openInputStream(imageUri);
		try {
			return BitmapFactory.decodeStream(stream, null, options);
		} finally {
			stream.close();
		}
	}
}
