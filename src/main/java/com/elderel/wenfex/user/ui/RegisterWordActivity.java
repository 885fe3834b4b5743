/*
 * Shows the registration agreement by reusing ManagementAgreementActivity's screen, changing only
 * the title text and the address its page loads.
 */
package com.elderel.wenfex.user.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.raise.ui.ManagementAgreementActivity;

/**
 * 注册协议: the agreement screen showing the registration agreement page.
 */
public class RegisterWordActivity extends ManagementAgreementActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title)).setText("注册协议");
	}

	@Override
	protected String pageUrl() {
		// AccountJobTest.register checks that the WebView's last loaded URL is exactly this
		// concatenation.
		return IRequest.HOST + API.REGISTER_AGREEMENT;
	}
}
