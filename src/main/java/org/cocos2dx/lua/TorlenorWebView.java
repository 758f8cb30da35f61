/*
 * WebView that covers the screen to submit form data by POST and collapses when closed. init
 * stores the activity and the full width and height and enables JavaScript. openWeb lays the view
 * out at that size and posts. close dismisses any progress dialog, shrinks the view to zero and
 * loads a blank page. init must run first, or openWeb lays the view out at 0 by 0.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class TorlenorWebView extends WebView {
	ProgressDialog progressBar = null;
	Activity activity = null;
	int width = 0;
	int height = 0;

	public TorlenorWebView(Context context) {
		super(context);
	}

	public void close()
	{
		if(progressBar!=null && progressBar.isShowing())
		{
			progressBar.dismiss();
		}

		// A zero-size layout hides the view without removing it from its parent, so a later
		// openWeb can reuse it.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0,0,Gravity.CENTER_HORIZONTAL);
		params.gravity = Gravity.LEFT|Gravity.TOP;
		params.setMargins(0, 0 ,width,height);
		this.setLayoutParams(params);
		this.loadUrl("about:blank");
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void init(Activity context, int width, int height) {
		activity = context;
		this.width = width;
		this.height = height;
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
	}

	// 全屏打开网页, 把 data 以 POST 提交给 url
	public void openWeb(String url, String data) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER_HORIZONTAL);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		this.setLayoutParams(params);
		this.postUrl(url, data.getBytes());
		this.setVisibility(View.VISIBLE);
	}
}
