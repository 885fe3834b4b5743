/*
 * Shows one news item. The title and the formatted publish time come from intent extras and appear
 * in native views. The body is a web page loaded from the news-detail endpoint with id and
 * nodeType as query parameters. The header's left button closes the screen.
 */
package com.elderel.wenfex.trading.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderel.wenfex.common.BaseActivity;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.elderel.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 新闻详情
 */
public class NewsDetailsActivity extends BaseActivity {

	private WebView mWebView;

	/**
	 * The SimpleDateFormat is built without a Locale, which this lint suppression covers, so it
	 * formats with the device's default locale and time zone.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_details);
		String id = getIntent().getStringExtra("id");
		String nodeType = getIntent().getStringExtra("nodeType");
		String newsTitle = getIntent().getStringExtra("title");
		String publishTime = getIntent().getStringExtra("publishTime");

		RelativeLayout head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		head_left_click.setOnClickListener(this);
		findViewById(R.id.head_right_click).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText("新闻详情");

		((TextView) findViewById(R.id.news_title)).setText(newsTitle);
		// publishTime must be a decimal millisecond string, because Long.parseLong throws
		// NumberFormatException on null or any other text. For example, "0" prints as 1970-01-01
		// 08:00 on a UTC+8 device.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		((TextView) findViewById(R.id.news_time)).setText(formatter
				.format(new Date(Long.parseLong(publishTime))));

		mWebView = (WebView) findViewById(R.id.mWebView);
		// Loading the URL here and returning true keeps every followed link inside this WebView
		// instead of handing it to another app.
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// For example, id 7 and nodeType wzgg append ?id=7&nodeType=wzgg; neither value is
		// URL-encoded.
		String url = IRequest.HOST + API.NEWS_DETAILS + "?id=" + id + "&nodeType=" + nodeType;
		Log.d("新闻详情", url);
		mWebView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left_click:
			finish();
			break;
		default:
			break;
		}
	}
}
