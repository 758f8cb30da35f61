/*
 * Shows a login page in an embedded WebView and reports the outcome to a callback. init must run
 * first: it stores the activity, size and callback, and installs clients that keep navigation
 * inside the view, cancel pages with certificate errors and host popup windows. open sizes the
 * view, shows a loading dialog and loads the page. When a navigation to a URL containing "gundam:"
 * starts, its key=value pairs become a JSON string, the view closes and the callback receives that
 * string.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class TorlenorWebLogin extends TorlenorWebView {
	/**
	 * Receives the login JSON; init must set it before any page is opened.
	 */
	LoginCallBack loginCallBack ;

	/**
	 * Called once per result URL, with a JSON object serialized as text.
	 */
	public interface LoginCallBack
	{
		public void onLogin(String result) ;
	}
	
	public TorlenorWebLogin(Context context) {
    	super(context);

    }


    @SuppressLint("SetJavaScriptEnabled")
	public void init(Activity context,int width, int height,LoginCallBack callBack)
	{
        activity = context;
        this.width = width;
        this.height = height;
        this.loginCallBack = callBack;
    	// JavaScript and script-opened windows are needed for the page's popups, which
    	// onCreateWindow below serves.
    	getSettings().setJavaScriptEnabled(true);
    	getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    	
    	setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same view, so navigation stays inside it and reaches
                // onPageStarted.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
            	Log.e("XXX", "XXXERROR"+description);
	       		// The loading dialog from open is dismissed on failure as well as on finish, so it
	       		// does not stay on screen.
	       		if(progressBar!=null && progressBar.isShowing())
	            {
	        		progressBar.dismiss();
	        	}
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	// login result comes back as "gundam:key=value&key=value"
            	if(url.contains("gundam:"))
            	{
            		JSONObject result = new JSONObject();
            		try {
						// uid and token default to empty strings, so the callback gets both keys
						// even when the URL lacks them.
						result.put("uid", "");
	            		result.put("token", "");
	            		
	            		String content = url.substring(url.indexOf("gundam:")+"gundam:".length(),url.length());
	            		String[] parameters = content.split("&");
	            		for(int i=0;i<parameters.length;i++)
	            		{
	            			// Pairs are split on '=' without URL-decoding. A pair with no '=' is
	            			// ignored, and a value that itself contains '=' keeps only its first
	            			// part. For example, "gundam:ret=0&uid=42&token=ab" yields uid 42,
	            			// token ab, ret 0 and state success.
	            			String[] keyvalue= parameters[i].split("=");
	            			if(keyvalue.length>=2)
	            			{
	            				result.put(keyvalue[0], keyvalue[1]);
	            				// state is added only when a ret pair is present: "0" means
	            				// success, and any other value means failed.
	            				if(keyvalue[0].equalsIgnoreCase("ret"))
	            				{
	            					if(keyvalue[1].equalsIgnoreCase("0"))
	            					{
	            						result.put("state", "success");
	            					}
	            					else
	            					{
	            						result.put("state", "failed");
	            					}

	            				}
	            			}
	            		}
					} catch (JSONException e) {
						e.printStackTrace();
					}

            		// Closes the view before handing over the result; the callback runs even if
            		// parsing stopped early on an exception.
            		TorlenorWebLogin.this.close() ;
            		TorlenorWebLogin.this.loginCallBack.onLogin(result.toString()) ;
            	}
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
	       		if(progressBar!=null && progressBar.isShowing())
	            {
	        		progressBar.dismiss();
	        	}
            }
        
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            	Log.e("XXX", "XXXERROR"+error.toString());
                // Any certificate error cancels the load, so that page is never shown.
                handler.cancel();
            } 
        });
         
        setWebChromeClient(new WebChromeClient() {  
    		  
    		public boolean onCreateWindow(WebView view, boolean dialog, final boolean userGesture, Message resultMsg) {  
    			// Each popup gets its own WebView with the same script settings and in-view link
    			// handling, and is handed back through the WebViewTransport carried in resultMsg.
    			final WebView newWebView = new WebView(activity);  
    			newWebView.getSettings().setJavaScriptEnabled(true);  
    			newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);  
    			newWebView.getSettings().setSupportMultipleWindows(true);  
    			newWebView.setWebViewClient(new WebViewClient() {  
    				@Override  
    				public boolean shouldOverrideUrlLoading(WebView view, String url) {  
    					newWebView.loadUrl(url);  
    					return true;  
    				}
    				
    	            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    	            	Log.e("XXX", "XXXERROR"+error.toString());
    	                handler.cancel();
    	            } 
    			});
    			// Without a transport message there is nothing to attach the new view to, so the
    			// popup is declined.
    			if (resultMsg == null || resultMsg.obj == null) {  
    				return false;  
    			}  
    			WebViewTransport transport = (WebViewTransport) resultMsg.obj;  
    			transport.setWebView(newWebView);  
    			resultMsg.sendToTarget();  
    			return true;  
    		}  
    		  
    		public void onCloseWindow(WebView window) 
    		{  
    			super.onCloseWindow(window);  
    		}  
    	});
	}    

    public void open(String url,int accountType)
    {
        // The gravity passed to the constructor is replaced by top-left, with zero margins, which
        // places the view at the container's corner.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,height,Gravity.CENTER_HORIZONTAL);
        params.gravity = Gravity.LEFT|Gravity.TOP;
        params.setMargins(0, 0 ,0,0);
        this.setLayoutParams(params);
    	Random r = new Random();
    	// A random value from 1 to 100000 is added to the query, so repeated loads use different
    	// URLs.
    	int ran = r.nextInt(100000)+1 ;
    	// Dismissed by onPageFinished or onReceivedError.
    	progressBar = ProgressDialog.show(activity, "", "Loading...");  

        // Appends with '?', so the given url must not already carry a query string. accountType is
        // sent as the deviceid parameter.
        url += "?deviceid="+accountType+"&random="+ran ;

    	this.loadUrl(url);
    	
    	this.setVisibility(View.VISIBLE);
    }

    // 把快速登录结果交给lua
    public void reloadFastGame(final String json)
    {
    	// nativeFastLogin runs on the GL thread rather than on the caller's thread;
    	// AppActivity.mInstance must already exist.
    	AppActivity.mInstance.runOnGLThread(new Runnable() {
    		@Override
    		public void run() {
    			AppActivity.nativeFastLogin(json);
    		}
    	});
    }

   

}
