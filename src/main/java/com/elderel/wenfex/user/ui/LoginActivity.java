/*
 * Logs a user in with a mobile number and password, then fills local storage with the session,
 * profile and balance before closing. login validates the inputs, shows a loading dialog and posts
 * the number, the MD5 of the password and the device id. On success it stores the token, device
 * id, userId and user name and blanks the saved password. The requests then chain: loadUserInfo
 * saves the profile fields and, on success or failure, calls loadUserMoney, which stores the
 * balance in BaseApplication, dismisses the dialog and finishes the activity.
 */
package com.elderel.wenfex.user.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elderel.wenfex.common.ActivityManager;
import com.elderel.wenfex.common.BaseActivity;
import com.elderel.wenfex.common.BaseApplication;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.tools.MD5Util;
import com.elderel.wenfex.common.tools.StringUtil;
import com.elderel.wenfex.common.utils.ToastManager;
import com.elderel.wenfex.common.volley.fragment.LoadingFragment;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.user.model.LoginSuccess;
import com.elderel.wenfex.user.model.UserDetail;
import com.elderel.wenfex.user.model.UserMoney;
import com.elderel.wenfex.user.service.LoginService;

/**
 * 登陆界面
 * 
 */
public class LoginActivity extends BaseActivity {
	private RelativeLayout head_left_click;
	private EditText username, userpwd;
	private TextView find_pwd, text_register;
	private Button login_but;

	// 加载对话框
	private LoadingFragment mLoadingFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {

		RelativeLayout left_click;
		left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		left_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityManager.getAppManager().finishActivity();
			}
		});
		find_pwd = (TextView) findViewById(R.id.find_pwd);
		text_register = (TextView) findViewById(R.id.text_register);
		text_register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		username = (EditText) findViewById(R.id.username);
		userpwd = (EditText) findViewById(R.id.userpwd);
		login_but = (Button) findViewById(R.id.login_but);

		((TextView) findViewById(R.id.title)).setText("用户登录");
		head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		// Same view as left_click above; this call replaces the earlier anonymous listener, so
		// taps are handled by the head_left_click case of onClick.
		head_left_click.setOnClickListener(this);
		login_but.setOnClickListener(this);
		text_register.setOnClickListener(this);
		find_pwd.setOnClickListener(this);
		// Prefills the last user name and the stored password; because a login through this screen
		// saves the password as empty, the password field comes up blank after one.
		if (StringUtil.isNotEmpty(SharedPreferencesManager.getUserName())) {
			Log.d("User_STATUS", "notEmpty");
			username.setText(SharedPreferencesManager.getUserName());
			userpwd.setText(SharedPreferencesManager.getPASSWORD());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left_click:
			ActivityManager.getAppManager().finishActivity();
			break;
		case R.id.login_but:
			login();
			break;
		case R.id.find_pwd:
			StartActivity(ResetPassWordActivity.class);
			break;
		case R.id.text_register:
			startActivity(new Intent(this, RegisteredActivity_ONE.class));
			break;
		default:
			break;
		}
	}

	/** 登录 */
	public void login() {
		// Checks run in order: mobile format first, then the password code, where 0 and 1 pass, 2
		// and 3 show the length and empty-password messages, and any other code shows nothing.
		if (LoginService.isMobileNO(username.getText().toString())) {
			int code = LoginService.isPassWord(userpwd.getText().toString());
			if (code == 0 || code == 1) {
				mLoadingFragment = LoadingFragment.getInitialize();
				mLoadingFragment.setMsg("加载中...");
				mLoadingFragment.show(getSupportFragmentManager(), "加载中...");
				RequestParams rp = new RequestParams();
				rp.put("userId", username.getText().toString());
				// The password is sent as its MD5 hash rather than as typed.
				rp.put("password", MD5Util.md5(userpwd.getText().toString()));
				rp.put("deviceId", BaseApplication.DEVICE_ID);
				Log.d("LOGIN_SUCCESS", username.getText().toString() + "--"
						+ SharedPreferencesManager.getUserName());
				IRequest.post(API.USER_LOGIN, rp, new RequestListener() {

					@Override
					public void requestSuccess(String json) {
						// 响应中含有token，不写入日志
						Log.d("LOGIN_SUCCESS", "response received");
						LoginSuccess loginSuccess = JSON.parseObject(json,
								LoginSuccess.class);
						// On success only the session keys are saved here; the loading dialog
						// stays up until loadUserMoney dismisses it at the end of the chain.
						if (loginSuccess.getSuccess()) {
							SharedPreferencesManager.setTOKEN(loginSuccess
									.getToken());
							SharedPreferencesManager
									.setDeviceId(BaseApplication.DEVICE_ID);
							SharedPreferencesManager.setUserId(loginSuccess
									.getUserId());
							SharedPreferencesManager.setUserName(username
									.getText().toString());
							// Blanked so that the prefill in initView leaves the password field
							// empty next time.
							SharedPreferencesManager.setPASSWORD("");
							// 获取用户详细信息
							loadUserInfo();
						} else {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
							// Rejected login: the dialog is dismissed and the server message
							// shown, and the screen stays open for another try.
							mLoadingFragment.dismiss();
							ToastManager.show(LoginActivity.this,
									loginSuccess.getMsg());
						}
					}

					@Override
					public void requestError(VolleyError e) {
						// Network failure: the dialog is closed and a generic busy message shown,
						// with nothing stored.
						mLoadingFragment.dismiss();
						ToastManager.show(LoginActivity.this, "系统繁忙，请稍后重试");
					}
				});

			} else if (code == 2) {
				ToastManager.show(this, "密码长度不正确");
			} else if (code == 3) {
				ToastManager.show(this, "请输入密码");
			}
		} else {
			ToastManager.show(this, "请输入正确的手机号码");
		}
	}

	/** 获取用户信息 */
	private void loadUserInfo() {
		RequestParams rp = new RequestParams();
		rp.put("userId", SharedPreferencesManager.getUserId());
		rp.put("token", SharedPreferencesManager.getTOKEN());
		IRequest.post(API.USER_DETAIL, rp, new RequestListener() {

			@Override
			public void requestSuccess(String json) {
				Log.d("LOGIN_SUCCESS", "user detail received");
				// Copies each profile field into SharedPreferencesManager, including the mobile
				// number that FragmentUser masks for display.
				UserDetail user = JSON.parseObject(json, UserDetail.class);
				// 存储信息到本地
				SharedPreferencesManager.setBankNo(user.getBankNo());
				SharedPreferencesManager.setCetificateNo(user.getCetificateNo());
				SharedPreferencesManager.setCITY(user.getCity());
				SharedPreferencesManager.setCreateTime(user.getCreateTime());
				SharedPreferencesManager.setDESC(user.getDesc());
				SharedPreferencesManager.setEMAIL(user.getEmail());
				SharedPreferencesManager.setLoginInfo(user.getLoginInfo());
				SharedPreferencesManager.setLoginIp(user.getLoginIp());
				SharedPreferencesManager.setLoginTime(user.getLoginTime());
				SharedPreferencesManager.setMOBLIE(user.getMobile());
				SharedPreferencesManager.setSEX(user.getSex());
				loadUserMoney();
			}

			@Override
			public void requestError(VolleyError e) {
				// A failed profile request does not stop the login: the balance is still fetched
				// and the screen still closes.
				loadUserMoney();
			}
		});
	}

	/** 获取用户账户 */
	private void loadUserMoney() {
		RequestParams rp = new RequestParams();
		rp.put("userId", SharedPreferencesManager.getUserId());
		rp.put("token", SharedPreferencesManager.getTOKEN());
		IRequest.post(API.USER_MONEY, rp, new RequestListener() {

			@Override
			public void requestSuccess(String json) {
				Log.d("LOGIN_SUCCESS", json);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				// mLoadingFragment is set by login, which always runs before this chain reaches
				// here.
				mLoadingFragment.dismiss();
				UserMoney mUserMoney = JSON.parseObject(json, UserMoney.class);
				// 存储信息到BaseApplication
				BaseApplication.setUserMoney(mUserMoney);

				// Closes this activity through ActivityManager once the balance is stored.
				ActivityManager.getAppManager().finishActivity(LoginActivity.this);
			}

			@Override
			public void requestError(VolleyError e) {
				// The balance is not stored, but the token saved earlier keeps the session, and
				// the screen still closes.
				ToastManager.show(LoginActivity.this, "获取金额失败");
				ActivityManager.getAppManager().finishActivity(LoginActivity.this);
			}
		});
	}

	@Override
	protected void onDestroy() {
		Log.d("LOGIN_ACTIVITY_EXIT", "界面退出");
		super.onDestroy();
	}
}
