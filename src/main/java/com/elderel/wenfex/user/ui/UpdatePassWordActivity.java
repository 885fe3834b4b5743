/*
 * Lets a logged-in user change their password. onCreate checks for a stored token, initView wires
 * the header and the confirm button, and a tap on that button runs updatePwd. updatePwd validates
 * the inputs locally, then posts the user id, the token and both passwords, each passed through
 * MD5Util.md5, to the reset endpoint. A successful reset chains into loginout, which asks the
 * server to log out and, if it agrees, wipes the stored session values, broadcasts a logout intent
 * and closes this screen.
 */
package com.elderel.wenfex.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elderel.wenfex.common.ActivityManager;
import com.elderel.wenfex.common.BaseActivity;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.tools.MD5Util;
import com.elderel.wenfex.common.tools.StringUtil;
import com.elderel.wenfex.common.utils.ToastManager;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.user.service.LoginService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class UpdatePassWordActivity extends BaseActivity {
	/**
	 * Old password, new password and its confirmation entry. They are read as plain strings only
	 * when the user submits.
	 */
	private EditText old, pwd, new_pwd;
	private Button update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		// With no stored token, the screen closes itself and opens the login screen.
		if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
			ToastManager.show(UpdatePassWordActivity.this, "请先登录");
			ActivityManager.getAppManager().finishActivity();
			StartActivity(LoginActivity.class);
		}
		initView();
	}

	private void initView() {
		RelativeLayout left_click = (RelativeLayout) findViewById
				(R.id.head_left_click);
		left_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityManager.getAppManager().finishActivity();
			}
		});
		old = (EditText) findViewById(R.id.old_pwd);
		pwd = (EditText) findViewById(R.id.pwd);
		new_pwd = (EditText) findViewById(R.id.new_pwd);
		update = (Button) findViewById(R.id.update_ok);

		RelativeLayout mRight = (RelativeLayout) findViewById(R.id.head_right_click);
		mRight.setVisibility(View.GONE);
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("修改密码");
		ImageView mButton_left = (ImageView) findViewById(R.id.button_left);
		mButton_left.setImageResource(R.drawable.back);
		// Sends confirm-button taps to this activity's onClick, which dispatches on the view id.
		update.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_ok:
			updatePwd();
			break;
		}
	}

	private void updatePwd() {
		final String old_pwd = old.getText().toString();
		final String up_new_pwd = pwd.getText().toString();
		final String up_new_pwd_s = new_pwd.getText().toString();
		// Only the new password is checked against the rules. Code 0 passes, and 1, 2 and 3 each
		// show their own message below. Any other code shows nothing and sends nothing.
		int code = LoginService.isPassWord(up_new_pwd);
		if (code == 0) {
			// The checks run in this order: rules, then new equals confirmation, then new differs
			// from old. So a mismatch is reported before the same-as-old case.
			if (up_new_pwd.equals(up_new_pwd_s)) {
				if (old_pwd.equals(up_new_pwd)) {
					ToastManager.show(UpdatePassWordActivity.this, "新密码不能与旧密码相同");
				} else {
					RequestParams rp = new RequestParams();
					rp.put("userId", SharedPreferencesManager.getUserId());
					rp.put("token", SharedPreferencesManager.getTOKEN());
					// Both passwords go through MD5Util.md5, so the typed text is not placed in
					// the request as entered.
					rp.put("oldPwd", MD5Util.md5(old_pwd));
					rp.put("newPwd", MD5Util.md5(up_new_pwd_s));
					IRequest.post(API.RESET_USER_PWD, rp, new RequestListener() {

						@Override
						public void requestSuccess(String json) throws JSONException {
							Log.d("UPDATE_PWD_SUCCESS", json);

							JSONObject jsonObject = new JSONObject(json);
							if (jsonObject.getBoolean("success")) {
								ToastManager.show(UpdatePassWordActivity.this, "修改成功！");
								// After a successful change the session is ended, so the user must
								// sign in again with the new password.
								loginout();
							} else {
								ToastManager.show(UpdatePassWordActivity.this, "修改失败！");
							}
						}

						@Override
						public void requestError(VolleyError e) {
							ToastManager.show(UpdatePassWordActivity.this, "系统繁忙，请稍后重试");
						}
					});
				}
			} else {
				ToastManager.show(UpdatePassWordActivity.this, "两次密码不一致");
			}
		} else if (code == 1) {
			ToastManager.show(UpdatePassWordActivity.this, "密码只能为字母数组组合");
		} else if (code == 2) {
			ToastManager.show(UpdatePassWordActivity.this, "密码长度不正确");
		} else if (code == 3) {
			ToastManager.show(UpdatePassWordActivity.this, "请输入密码");
		}
	}

	/**
	 * Logs out on the server using the current userId and token. The local session is cleared only
	 * when the server reports success.
	 */
	private void loginout() {
		RequestParams rp = new RequestParams();
		rp.put("userId", SharedPreferencesManager.getUserId());
		rp.put("token", SharedPreferencesManager.getTOKEN());
		IRequest.post(API.LOGIN_OUT, rp, new RequestListener() {

			@Override
			public void requestSuccess(String json) throws JSONException {

				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.getBoolean("success")) {
					// Clears the token, user id, name and stored password so the stored session is
					// gone, then announces the logout by broadcast.
					SharedPreferencesManager.setTOKEN("");
					SharedPreferencesManager.setUserId("");
					SharedPreferencesManager.setUserName("");
					SharedPreferencesManager.setPASSWORD("");
					sendBroadcast(new Intent("com.elderel.user_logout"));
					UpdatePassWordActivity.this.finish();
				} else {
					// On a refused or failed logout only a log line is written. The stored session
					// stays, and this screen stays open.
					Log.d("LOGIN_OUT_LOG", "退出失败");
				}
			}

			@Override
			public void requestError(VolleyError e) {
				Log.d("LOGIN_OUT_LOG", "退出失败");
			}
		});
	}
}
