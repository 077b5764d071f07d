/*
 * Dialog that shows a web page under a title bar, with a back control that cancels it. loadPage
 * opens a URL by GET and loadPostUrl posts URL-encoded form data. Each sets the title, shows a
 * spinner that the page-finished callback hides, installs its own WebViewClient and then shows the
 * dialog. After a post, reaching a fixed success page closes the dialog and shows a message;
 * dismissing that message reports success to the CloseWebViewActivity listener. A fixed error page
 * closes the dialog with an error message only.
 */
package com.org.connectinmate.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.org.connectinmate.R;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class WebviewDialog extends Dialog implements View.OnClickListener {
	private WebView webView;
	private TextView tvTitle;
	private TextView tvBack;
	private ProgressBar progressBarLoading;
	/**
	 * Called only after the success message from loadPostUrl is dismissed; while null, no one is
	 * told.
	 */
	private CloseWebViewActivity closeWebViewActivity;
	/**
	 * Kept so the WebViewClient in loadPostUrl can build its DialogCommon result messages.
	 */
	private Context context;
	public interface CloseWebViewActivity{
		void iswebviewResponseSuccess(boolean status);
	}
	public WebviewDialog(Context context) {
		super(context, R.style.dialog_style_animation);
		this.context = context;
		// The layout must be set before setScreenViews, whose findViewById lookups would otherwise
		// find no views.
		setContentView(R.layout.layout_webview_poup_activity);
		setCanceledOnTouchOutside(true);
		setScreenViews();
		try {
			// ADJUST_RESIZE shrinks the window when the soft keyboard opens, so form fields in the
			// page can stay visible above it.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} catch (Exception e) {
		}
	}

	/**
	 * Function to set view on screen load
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setScreenViews() {
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setVisibility(View.VISIBLE);

		tvBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);

		progressBarLoading = (ProgressBar) findViewById(R.id.progressbar_buy_loading);
		webView = (WebView) findViewById(R.id.webview_fragmnet);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Fully transparent, so the dialog's own background shows until the page paints.
		webView.setBackgroundColor(Color.parseColor("#00000000"));
		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);

		// This logging client stays in place only until loadPage or loadPostUrl installs its own.
		setupClient();
	}

	private void setupClient() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressBarLoading != null)
					progressBarLoading.setVisibility(View.GONE);
				Log.e("webview", "finished " + url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.e("webview", "started " + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.e("webview", "error " + failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean status;
				// non-http(s) schemes are swallowed
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					Log.e("sh", "");
					status=true;
				} else {
					// The default returns false, so http and https links load inside this WebView.
					status = super.shouldOverrideUrlLoading(view, url);
				}
				return status;
			}
		});
	}

	public void loadPage(String title, String fileName) {
		tvTitle.setText(title);

		try {
			// The spinner stays visible until onPageFinished hides it, so a page that never
			// finishes keeps it showing.
			if (progressBarLoading != null)
				progressBarLoading.setVisibility(View.VISIBLE);
			webView.loadUrl(fileName);
			// This client replaces the one from setupClient, so pages loaded from here on are not
			// logged; non-http(s) links are still swallowed.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					if (progressBarLoading != null)
						progressBarLoading.setVisibility(View.GONE);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return !url.startsWith("http:") && !url.startsWith("https:");
				}
			});
		} catch (Exception e) {

		}
		// Runs even when loading threw, so the dialog still opens.
		show();

	}

	@Override
	public void onClick(View v) {
		if (v == tvBack) {
			try {
				// cancel() also dismisses the dialog and fires any cancel listener set on it.
				cancel();
			} catch (Exception e) {
			}

		}

	}

	public void setCloseActivityListener(CloseWebViewActivity closeWebViewActivity) {
		this.closeWebViewActivity = closeWebViewActivity;
	}

	/**
	 * A null postData, or a null key or value in it, throws inside the try, so nothing is posted,
	 * yet the dialog still opens with its spinner visible.
	 */
	public void loadPostUrl(String url, Map<String, String> postData, String title) {
		try {
			tvTitle.setText(title);
			if (progressBarLoading != null)
				progressBarLoading.setVisibility(View.VISIBLE);
			// The body is form data, e.g. "amount=10&id=5", each name and value URL-encoded.
			StringBuilder body = new StringBuilder();
			// Example: an entry "a b" with value "x&y" becomes "a+b=x%26y"; a separator is added
			// only before the second and later entries.
			for (Map.Entry<String, String> entry : postData.entrySet()) {
				body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			// postUrl takes the body as form-encoded bytes, hence the UTF-8 conversion.
			webView.postUrl(url, EncodingUtils.getBytes(body.toString(), "UTF-8"));
			// Replaces the setupClient client, as in loadPage, and swallows non-http(s) links too.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return !url.startsWith("http:") && !url.startsWith("https:");
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// The URL must match exactly, so the same page with a query string does not
					// count. The dialog is cancelled before the message opens, and the listener
					// hears true only when that message is dismissed.
					if(url.equals("https://shop.example/payments/success.php")) {
						cancel();
						DialogCommon dialogCommon = new DialogCommon(context, "Your order has been sent, please check your email for a confirmation message.  Contact us at shop.example support if you have any questions.");
						dialogCommon.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								if(closeWebViewActivity != null)
									closeWebViewActivity.iswebviewResponseSuccess(true);
							}
						});
						dialogCommon.show();
					}else if(url.equals("https://shop.example/payments/error.php")){
						// The error page closes the dialog and shows a message but never calls the
						// listener.
						cancel();
						DialogCommon dialogCommon = new DialogCommon(context, "Sorry we are not able to send your order at the moment");
						dialogCommon.show();
					}
					Log.e("loadpost finish :", url);
					// Runs for every finished page, including the two result pages after cancel.
					if (progressBarLoading != null)
						progressBarLoading.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
		}

		show();
	}
}
