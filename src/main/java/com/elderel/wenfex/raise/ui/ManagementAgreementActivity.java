/*
 * Shows an agreement web page whose address comes from pageUrl(), which subclasses override to
 * show their own agreement. The page is scaled from the screen width and fitted to the view, and
 * followed links stay inside the WebView. The header's left button simply finishes the activity.
 */
package com.elderel.wenfex.raise.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.elderel.wenfex.common.BaseActivity;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.elderel.R;

public class ManagementAgreementActivity extends BaseActivity{
	
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_management_agreement);
		RelativeLayout head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		head_left_click.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView)findViewById(R.id.mWebView);
		Log.d("WEBVIEW", pageUrl());
		mWebView.setWebViewClient(new WebViewClient() {

			// Keeps navigation inside this WebView instead of handing links to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		WindowManager wm = (WindowManager) this.getApplication().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Initial scale is a percentage from the screen width, e.g. 1080 px gives 1080/8 - 3 =
		// 132.
		int minScale = width / 8 - 3; // 此处3是一个微调值
		mWebView.setInitialScale(minScale);
		settings.setUseWideViewPort(true);
		// Together with the wide viewport, this zooms the page out to fit the screen width.
		settings.setLoadWithOverviewMode(true);
		mWebView.loadUrl(pageUrl());
	}

	/** 显示的协议页；购买协议和注册协议各给自己的页 */
	protected String pageUrl() {
		// Host and path are joined with no separator added.
		return IRequest.HOST+API.MANAGEMENT_AGREEMENT;
	}

	@Override
	public void onClick(View v) {
	}
}
