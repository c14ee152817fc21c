/*
 * Shows a help page in a WebView, choosing one of two help URLs from the stored group flag. Links
 * the page opens stay inside the same view, and JavaScript alerts appear as native dialogs. The
 * back key moves back through the page history when it can; otherwise, like the on-screen back
 * button, it closes the activity with the exit transition.
 */
package com.cydatra.classic.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.AppUtils;
import app.settings.FlagStore;

import com.cydatra.classic.R;
import com.cydatra.classic.xwlib.LogUtil;

public class WebActivity extends AppCompatActivity {

    private static final String logTag = WebActivity.class.getSimpleName();

    WebView webView;

    @Override
    public void onBackPressed() {
        // When there is a previous page, the view goes back one step. Otherwise the activity
        // closes.
        if (webView.copyBackForwardList().getCurrentIndex() > 0 || webView.canGoBack()) {
            webView.goBack();
            webView.clearHistory();
        } else {
            finish();
            AppUtils.applyExitTransition(this);
        }
    }

    /**
     * Sets the layout itself, so onCreate must call this method before it looks up btnBack.
     */
    private void loadHelpPage(Context context) {
    	setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.webView);
 		String urlString = null;

        boolean fourTabs = FlagStore.readUGroup(this);

        if(fourTabs)
        {
            urlString = "https://help.example/help/help_kr_1.html";
        }
        else
        {
            urlString = "https://help.example/help/help_kr_2.html";
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSaveFormData(true);
        webView.setWebViewClient(new HelpWebViewClient());
        webView.setWebChromeClient(new AlertWebChromeClient());
        // A scale of 1, together with wide viewport and overview mode, makes the page open zoomed
        // out to fit the screen width. Zoom by gesture stays available, but the on-screen zoom
        // buttons are hidden.
        webView.setInitialScale(1);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.loadUrl(urlString);
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnBack) {
                closeHelp();
            }
        }
    };

    void closeHelp() {
        finish();
        AppUtils.applyExitTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// This must come before any setContentView call, which is why it runs before loadHelpPage.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	loadHelpPage(this);
    	Button btnBack = (Button) findViewById(R.id.btnBack);
    	btnBack.setOnClickListener(backClickListener);
    }

    class AlertWebChromeClient extends WebChromeClient {
    	@Override
    	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
    		new AlertDialog.Builder(WebActivity.this).setTitle("AlertDialog").setMessage(message)
    				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						result.confirm();
    					}
    				}).setCancelable(false).create().show();
    		return true;
    	}
    }

    class HelpWebViewClient extends WebViewClient {
    	/**
    	 * True from onPageStarted until onPageFinished. Resource loads are logged only outside
    	 * that window, meaning loads that happen after the page has finished.
    	 */
    	boolean loading = false;

    	@Override
    	public void onLoadResource(WebView view, String url) {
            if (!loading) LogUtil.log(logTag, "onLoadResource(finished) : " + url);
    		super.onLoadResource(view, url);
    	}

    	@Override
    	public void onPageFinished(WebView view, String url) {
            LogUtil.log(logTag, "onPageFinished : " + url);
    		loading = false;
    		super.onPageFinished(view, url);
    	}

    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.log(logTag, "onPageStarted : " + url);
    		loading = true;
    		super.onPageStarted(view, url, favicon);
    	}

    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		view.loadUrl(url);
            LogUtil.log(logTag, url);
    		return true;
    	}
    }
}
