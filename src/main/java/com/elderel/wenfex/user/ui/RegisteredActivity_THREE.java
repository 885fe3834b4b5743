/*
 * Third registration step: collects the login password and forwards it to RegisteredActivity_FOR,
 * together with the phone and SMS code received from RegisteredActivity_TWO. The button becomes
 * clickable once at least 6 characters are typed. A tap lets LoginService.isPassWord grade the
 * text; only result 0 moves on, while 1, 2 and 3 each show their own toast.
 */
package com.elderel.wenfex.user.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderel.wenfex.common.ActivityManager;
import com.elderel.wenfex.common.BaseActivity;
import com.elderel.wenfex.common.utils.ToastManager;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.user.service.LoginService;

/*
 * 用户注册第三步
 * 功能:输入登陆密码
 * */
public class RegisteredActivity_THREE extends BaseActivity {
	private EditText password;
	private Button reg_but;// 注册按钮
	private String phone;
	private String smscode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reqistered3);
		initView();
	}

	private void initView() {
		RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		left_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityManager.getAppManager().finishActivity();
			}
		});
		// Both extras are kept as they arrived, null if absent, and are passed on unchanged in
		// checkPwd.
		phone = getIntent().getStringExtra("phone");
		smscode = getIntent().getStringExtra("smscode");
		RelativeLayout right_click = (RelativeLayout) findViewById(R.id.head_right_click);
		right_click.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("用户注册");
		ImageView button_left = (ImageView) findViewById(R.id.button_left);
		button_left.setImageResource(R.drawable.back);

		password = (EditText) findViewById(R.id.password);
		reg_but = (Button) findViewById(R.id.reg_but);
		// Taps reach onClick, which routes this button's id to checkPwd.
		reg_but.setOnClickListener(this);

		password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Five characters keep the button grey and unclickable, and six or more make it
				// blue; the full password rule is applied only on tap.
				if (s.length() < 6) {
					reg_but.setClickable(false);
					reg_but.setBackgroundColor(Color.parseColor("#999999"));
				} else {
					reg_but.setClickable(true);
					reg_but.setBackgroundColor(Color.parseColor("#50abf2"));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_but:
			checkPwd();
			break;

		default:
			break;
		}
	}

	private void checkPwd() {
		// A result outside 0 to 3 matches no branch, so the tap then does nothing.
		int code = LoginService.isPassWord(password.getText().toString());
		if (code == 0) {
			Intent intent = new Intent(RegisteredActivity_THREE.this,
					RegisteredActivity_FOR.class);
			intent.putExtra("phone", phone);
			intent.putExtra("smscode", smscode);
			// The password is read from the field at tap time and passed on as the "pwd" extra.
			intent.putExtra("pwd", password.getText().toString());
			StartActivity(intent);
		} else if (code == 1) {
			ToastManager.show(RegisteredActivity_THREE.this, "密码只能为字母数组组合");
		} else if (code == 2) {
			ToastManager.show(RegisteredActivity_THREE.this, "密码长度不正确");
		} else if (code == 3) {
			ToastManager.show(RegisteredActivity_THREE.this, "请输入密码");
		}
	}
}
