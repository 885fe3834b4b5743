/*
 * Displays the user's bound bank card from the Serializable extra named information: bank name,
 * account number, holder name and reserved mobile. The header has only a back button and the title
 * 我的银行卡.
 */
package com.elderel.wenfex.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderel.wenfex.common.ActivityManager;
import com.elderel.wenfex.common.BaseActivity;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.user.model.UserInformation;

/**
 * 我的银行卡(已绑定)
 */
public class AlreadyBindingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before initView, because every view lookup there depends on
		// this layout.
		setContentView(R.layout.activity_already_binding);
		initView();
	}

	/**
	 * Precondition: the starting intent must carry a UserInformation under information, because a
	 * missing extra leaves the local null and the first getter call throws NullPointerException.
	 */
	private void initView() {
		RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		left_click.setOnClickListener(this);
		RelativeLayout mRight = (RelativeLayout) findViewById(R.id.head_right_click);
		mRight.setVisibility(View.GONE);
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("我的银行卡");
		ImageView mButton_left = (ImageView) findViewById(R.id.button_left);
		mButton_left.setImageResource(R.drawable.back);

		// FragmentUser 传来的银行卡信息
		UserInformation information = (UserInformation) getIntent()
				.getSerializableExtra("information");
		((TextView) findViewById(R.id.bank_name)).setText(information.getBankName());
		((TextView) findViewById(R.id.bank_account)).setText(information.getBankAccount());
		((TextView) findViewById(R.id.client_name)).setText(information.getClientName());
		((TextView) findViewById(R.id.mobile)).setText(information.getMobiNo());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left_click:
			// Back is handled through the app's ActivityManager rather than by calling finish()
			// directly.
			ActivityManager.getAppManager().finishActivity();
			break;
		default:
			break;
		}
	}
}
