/*
 * Shows a PDF whose file path arrives in the "pdf" extra, with a progress dialog until loading
 * completes, under a header with Back and Next. Next forwards the letter-related extras it
 * received to ActivitySelectedItems and waits for a result. When that screen returns RESULT_OK for
 * request code 1, this screen reports RESULT_OK to its own caller and closes. Back, or a missing
 * "pdf" extra, closes it without setting a result.
 */
package com.org.connectinmate.sendletter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.org.connectinmate.R;
import com.org.connectinmate.common.ProgressDialogCustom;

import java.io.File;

public class ActivityPDFView extends Activity implements View.OnClickListener,OnLoadCompleteListener {

	private TextView tvNext;
	private TextView tvBack;
	private PDFView pdfView ;
	private ProgressDialogCustom progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf_view);
		// Must run before checkPdfFile, because pdfView is only assigned in setScreenView.
		setScreenView();
		checkPdfFile();
	}

	/**
	 * Loads the PDF passed in the intent, or closes the screen if none was given.
	 */
	private void checkPdfFile() {
		// Any exception is caught and ignored, so the screen stays open with no PDF loaded.
		try {
			if(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("pdf")){
				if(progressDialog==null)progressDialog = new ProgressDialogCustom(this);
				File file = new File(getIntent().getExtras().getString("pdf"));

				// onLoad(this) routes completion to loadComplete, which dismisses the dialog shown
				// on the next line.
				pdfView.fromFile(file).defaultPage(1).onLoad(this).load();
				progressDialog.show();
			}else finish();
		}catch(Exception e){}
	}

	/**
	 * Initialize views of the screen
	 */
	private void setScreenView(){

		((TextView) findViewById(R.id.textView_title_header)).setText("Letter");

		tvBack = (TextView) findViewById(R.id.textView_back_header);
		tvBack.setOnClickListener(this);

		tvNext = (TextView) findViewById(R.id.textView_next_header);
		tvNext.setOnClickListener(this);
		tvNext.setText(getResources().getString(R.string.next));
		tvNext.setVisibility(View.VISIBLE);

		pdfView = (PDFView) findViewById(R.id.pdfView);
	}

	@Override
	public void finish() {
		super.finish();
		// Zero resource ids turn off the exit animation, matching the no-animation flag used when
		// opening the next screen.
		try{overridePendingTransition(0, 0);} catch (Exception e) {}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the startActivityForResult call in onClick.
		if(requestCode==1&&resultCode==RESULT_OK){
			Intent returnIntent = new Intent();
			setResult(RESULT_OK,returnIntent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		if(v==tvBack)
			finish();

		else if(v==tvNext){
			Intent intent = new Intent(this, ActivitySelectedItems.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// Each extra is copied only if present, so keys missing from the incoming intent stay
			// missing in the forwarded one.
			if(getIntent().getExtras()!=null){
				if(getIntent().getExtras().containsKey("letter"))
					intent.putExtra("letter",getIntent().getExtras().getString("letter"));
				if(getIntent().getExtras().containsKey("uris"))
					intent.putStringArrayListExtra("uris", getIntent().getExtras().getStringArrayList("uris"));
				if(getIntent().getExtras().containsKey("urls"))
					intent.putStringArrayListExtra("urls", getIntent().getExtras().getStringArrayList("urls"));
				if(getIntent().getExtras().containsKey("money"))
					intent.putExtra("money",getIntent().getExtras().getString("money"));
				if(getIntent().getExtras().containsKey("contact_info"))
					intent.putExtra("contact_info",getIntent().getExtras().getString("contact_info"));
				if(getIntent().getExtras().containsKey("pdf"))
					intent.putExtra("pdf",getIntent().getExtras().getString("pdf"));
				if(getIntent().getExtras().containsKey("letter_mail"))
					intent.putExtra("letter_mail",getIntent().getExtras().getString("letter_mail"));
			}
			startActivityForResult(intent,1);
		}
	}

	@Override
	public void loadComplete(int nbPages) {
		if(progressDialog!=null)progressDialog.dismiss();

	}
}
