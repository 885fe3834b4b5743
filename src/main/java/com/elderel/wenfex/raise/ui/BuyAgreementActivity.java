/*
 * Reuses the management agreement screen, changing only its title and the page address, which is
 * the request host followed by the purchase-agreement path.
 */
package com.elderel.wenfex.raise.ui;

import android.os.Bundle;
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
		// super.onCreate runs first because this class sets no layout of its own, so R.id.title
		// exists only after the parent has built its view.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title)).setText("明星卡购买协议");
	}

	@Override
	protected String pageUrl() {
		return IRequest.HOST + API.BUY_AGREEMENT;
	}
}
