/*
 * Shows the chart web page for the symbol passed in the intent, titled with the passed name. The
 * left header button closes the screen through ActivityManager. The right header button records
 * the symbol in FragmentTrading.proname, sends three broadcasts to switch pages elsewhere in the
 * app, and then closes. On destroy, an open WebSocket connection is disconnected.
 */
package com.elderel.wenfex.raise.ui;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderel.wenfex.common.ActivityManager;
import com.elderel.wenfex.common.BaseActivity;
import com.elderel.wenfex.common.autobahn.WebSocketConnection;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.view.NoScrollListView;
import com.elderel.wenfex.common.volley.fragment.LoadingFragment;
import com.elderel.wenfex.raise.model.OHLCEntity;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.trading.ui.FragmentTrading;

import java.text.SimpleDateFormat;
import java.util.List;

public class KChartsActivity extends BaseActivity {

	private String symbol;
	private String name;
	private List<OHLCEntity> ohlcArray;
	private LoadingFragment lf;
	private TimePopWindow mTimePopWindow;
	private TextView popu_but;
	private TextView buy;
	private TextView kill;
	private TextView buy_order;
	private TextView old_order;
	private NoScrollListView list_asks;
	private NoScrollListView list_bids;
	private WebSocketConnection mWebSocketConnection;
	private SimpleDateFormat formatter;

	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_kcharts);
		// The extras must be read before initView, which sets the title from name, and before
		// initWebView, which puts symbol into the URL.
		symbol = getIntent().getStringExtra("symbol");
		name = getIntent().getStringExtra("name");
		RelativeLayout head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		head_left_click.setOnClickListener(this);
		RelativeLayout head_right_click = (RelativeLayout) findViewById(R.id.head_right_click);
		View right_txt = findViewById(R.id.right_txt);
		right_txt.setVisibility(View.GONE);
		head_right_click.setOnClickListener(this);
		// initView assigns mWebView, so it must run before initWebView dereferences it.
		initView();
		initWebView();
	}
	private void initWebView() {
		// The chart URL is the API.KCHART_NEW prefix with the symbol appended directly.
		mWebView.loadUrl(API.KCHART_NEW+symbol);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setSupportZoom(true);        // 支持缩放
		webSettings.setBuiltInZoomControls(true);// 启用内置缩放装置
		webSettings.setDisplayZoomControls(false);// 去除缩放按钮
		webSettings.setUseWideViewPort(true);//设置此属性，适应屏幕，网页包含html标签，支持屏幕
		webSettings.setAppCacheEnabled(true);//是否使用缓存
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//适应内容加载
		
		mWebView.setWebViewClient(new WebViewClient(){
	    	@Override
	    	public void onReceivedSslError(WebView view, SslErrorHandler handler,
	    			SslError error) {
	    		// Cancelling stops the load of any page whose certificate check fails.
	    		handler.cancel();//证书无效时不继续加载
	    	}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Followed links load inside this WebView rather than being handed to another app.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				//这个方法是处理加载错误的
				Log.d("onReceivedError", description+"--加载失败");
			}
	    });
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(name);
		mWebView = (WebView) findViewById(R.id.mWebView);
	}

	@Override
	public void onClick(View v) {
		// Each intent is created for every click, but only the right header button sends them.
		Intent tradingPageIntent = new Intent("com.elderel.trading.change.page");
		Intent homePageIntent = new Intent("com.elderel.home.change.page");
		Intent tradingBuyIntent = new Intent("com.elderel.trading.buy");
		switch (v.getId()) {
		case R.id.head_left_click:
			ActivityManager.getAppManager().finishActivity();
			break;
		case R.id.head_right_click:
			// The static field is set before the broadcasts go out, so receivers can read the
			// chosen symbol.
			FragmentTrading.proname = symbol;
			tradingPageIntent.putExtra("status", 0);
			this.sendBroadcast(tradingPageIntent);
			homePageIntent.putExtra("statuss", 0);
			this.sendBroadcast(homePageIntent);
			tradingBuyIntent.putExtra("statuss", 0);
			this.sendBroadcast(tradingBuyIntent);
			ActivityManager.getAppManager().finishActivity();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disconnects only when a connection exists and is still open.
		if (mWebSocketConnection != null && mWebSocketConnection.isConnected()) {
			mWebSocketConnection.disconnect();
		}
		lf = null;
	}
}
