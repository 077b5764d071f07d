/*
 * Shows a dialog that takes an email address and posts it, on a background task, to the
 * forgotten-password endpoint. The send button runs sendPassReq, which checks connectivity and
 * input, starts the request and shows a spinner. The inline completion listener hides the spinner
 * and then shows a check-your-inbox message, the server's message or a retry text. The dialog
 * closes itself only on success.
 */
package com.org.connectinmate;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.org.connectinmate.common.ApiUrls;
import com.org.connectinmate.common.ConnectionDetector;
import com.org.connectinmate.common.DialogCommon;
import com.org.connectinmate.common.OnThreadCompleted;
import com.org.connectinmate.common.PostGetRequestAsyncThread;
import com.org.connectinmate.common.ProgressDialogCustom;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ForgetPassDialog extends Dialog implements android.view.View.OnClickListener {

	private EditText etEmailField;
	private Button btnSendPass;
	private Button btnCancel;
	/**
	 * Message dialogs and string resources are built from this stored context, which the login
	 * screen supplies as its activity.
	 */
	private Context context;
	/**
	 * Created on the first send and reused on later sends, so repeated taps share one spinner.
	 */
	private ProgressDialogCustom progressDialog;
	
	public ForgetPassDialog(Context context) {
		// The layout has to be set before the findViewById calls below, or they find no views.
		super(context, R.style.dialog_style_simple);
		setContentView(R.layout.dialog_forget_pass);
		this.context=context;
		btnCancel=(Button)findViewById(R.id.btn_pass_cancel);
		btnCancel.setOnClickListener(this);
		btnSendPass=(Button)findViewById(R.id.btn_send_pass);
		btnSendPass.setOnClickListener(this);
		etEmailField=(EditText)findViewById(R.id.edittext_pass_email);
		
	}

	@Override
	public void onClick(View clickedView) {
		// Clicks are matched by identity against the two stored buttons; any other view is
		// ignored.
		if(clickedView==btnCancel){
			cancel();
		}
		else if(clickedView==btnSendPass){
			sendPassReq();
		}
		
	}
	
	@SuppressLint("InlinedApi")
	private void sendPassReq(){
		try {
			if (!ConnectionDetector.checkInternetConnection(getContext())) {
				new DialogCommon(context,"Oops your are not disconnected!")
						.show();
			} else if (etEmailField.getText().toString().equals("")) {
				new DialogCommon( context,"Email is required fields!")
						.show();

			} else {
				if (progressDialog == null)
					progressDialog = new ProgressDialogCustom(context);
				ArrayList<NameValuePair> valuesList = new ArrayList<NameValuePair>();
				valuesList.add(new BasicNameValuePair("email", etEmailField
						.getText().toString().trim()));

				// This listener serves only this request, so it never reads the id 1 passed as the
				// last argument.
				AsyncTask<Void, Void, String> thread = new PostGetRequestAsyncThread(
						new OnThreadCompleted() {
							@Override
							public void onThreadCompleted(String result,
									int resID) {
								// The spinner is dismissed before the result is examined, so it
								// goes away on every outcome, including a null result, which shows
								// nothing else.
								if (progressDialog != null)
									progressDialog.dismiss();
								try {
									if (result != null) {
										JSONObject jsonRes = new JSONObject(
												result);
										// success is compared as the string "1"; a body with no
										// success key throws, and the catch shows the retry text.
										if (jsonRes.getString("success").equals(
														"1")) {
											DialogCommon dialogCommon=	new DialogCommon(context,"Please, check your inbox.");
											dialogCommon.show();
											// Only this dialog closes; the confirmation dialog
											// stays up on its own.
											cancel();
										} else if (jsonRes.has("message")) {

											new DialogCommon(context,jsonRes
															.getString("message"))
													.show();
										}
										else{
											new DialogCommon( context,context.getResources().getString(R.string.try_again))
													.show();
										}
									}
								} catch (Exception e) {
									new DialogCommon(context, context.getResources().getString(R.string.try_again)).show();
								}

							}
						}, valuesList, ApiUrls.getForgetPassApi(), 1);

				// From Honeycomb on, plain execute() runs tasks one at a time, so the thread-pool
				// executor lets this request run alongside others.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					thread.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							(Void[]) null);
				} else {
					thread.execute((Void[]) null);
				}

				if (progressDialog != null)
					progressDialog.show();
			}
		} catch (Exception e) {
		}
		
	}
	
	public void showCommonDialog(){
		show();
	}

}
