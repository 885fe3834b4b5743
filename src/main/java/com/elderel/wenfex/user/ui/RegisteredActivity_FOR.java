/*
 * Final registration screen: it takes the phone number, SMS code and password passed in as intent
 * extras and lets the user enter an optional agent id. Both the submit and skip buttons call
 * sendRegister, with the field text or with null, which posts the registration. On success the
 * activities tracked by ActivityManager are finished and the login screen is started; otherwise a
 * toast is shown.
 */
package com.elderel.wenfex.user.ui;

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
import com.elderel.wenfex.common.tools.MD5Util;
import com.elderel.wenfex.common.tools.StringUtil;
import com.elderel.wenfex.common.utils.ToastManager;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.elderel.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredActivity_FOR extends BaseActivity {
	private EditText tid;
	private TextView register_txt;// 注册协议
	private Button  reg_but,reg_skip;
	/**
	 * Filled from intent extras in initView; sendRegister sends them unchanged except that pwd is
	 * hashed with MD5.
	 */
	private String phone,smscode,pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reqistered4);
		initView();
	}

	private void initView() {
		phone = getIntent().getStringExtra("phone");
		smscode = getIntent().getStringExtra("smscode");
		pwd = getIntent().getStringExtra("pwd");
		register_txt = (TextView) findViewById(R.id.register_txt);
		((RelativeLayout) findViewById(R.id.head_right_click))
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText("用户注册");
		ImageView head_left_click = (ImageView) findViewById(R.id.button_left);
		head_left_click.setImageResource(R.drawable.back);
		head_left_click.setOnClickListener(this);
		tid = (EditText) findViewById(R.id.tid);
		reg_but = (Button) findViewById(R.id.reg_but);
		reg_but.setOnClickListener(this);
		reg_skip = (Button) findViewById(R.id.reg_skip);
		reg_skip.setOnClickListener(this);
		register_txt.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_but:
		   sendRegister(tid.getText().toString());
			break;
		case R.id.register_txt:
			StartActivity(RegisterWordActivity.class);
			break;
		case R.id.reg_skip:
			// Skip sends no agent id; an empty field on reg_but has the same effect because
			// sendRegister drops empty values.
			sendRegister(null);
			break;
		case R.id.button_left:
			ActivityManager.getAppManager().finishActivity();
			break;
		default:
			break;
		}
	}
	
	/**注册请求*/
	private void sendRegister(String tid){
		RequestParams rp = new RequestParams();
		rp.put("userId", phone);
		rp.put("password", MD5Util.md5(pwd));
		rp.put("verifyCode", smscode);
		// agentId is added only when non-empty, so a null or blank field registers without one.
		if (StringUtil.isNotEmpty(tid)) {
			rp.put("agentId", tid);
		}
		IRequest.post(API.USER_REGISTER, rp, new RequestListener() {
					
					@Override
					public void requestSuccess(String json) {
						Log.d("REG_CHECK_LOG", json);
						try {
							JSONObject jObj = new JSONObject(json);
							if (jObj.getBoolean("success")) {
								// The registration screens are closed through ActivityManager
								// before the login screen is opened, where the user signs in with
								// the new account.
								ActivityManager.getAppManager().finishAllActivity();
								StartActivity(LoginActivity.class);
							}else {
								ToastManager.show(RegisteredActivity_FOR.this, "注册失败");
							}
							
						} catch (JSONException e) {
							// A reply that is not JSON or lacks success is only logged, and the
							// user sees no message.
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void requestError(VolleyError e) {
						ToastManager.show(RegisteredActivity_FOR.this, "系统繁忙，请稍后重试");
					}
				});
	}

}
