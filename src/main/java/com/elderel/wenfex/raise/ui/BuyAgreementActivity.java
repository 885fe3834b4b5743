package com.elderel.wenfex.raise.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.elderel.R;

/**
 * 明星卡购买协议: the management agreement screen showing the purchase agreement page.
 */
public class BuyAgreementActivity extends ManagementAgreementActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title)).setText("明星卡购买协议");
		((WebView) findViewById(R.id.mWebView)).loadUrl(IRequest.HOST + API.BUY_AGREEMENT);
	}
}
