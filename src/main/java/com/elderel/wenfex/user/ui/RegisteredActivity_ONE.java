/*
 * First registration step: the user types a mobile number, and the submit button only reacts once
 * the field holds at least 11 characters. A tap runs a local format check and then asks the server
 * whether the number is free. Only a free number triggers a second request that sends an SMS code,
 * and only a successful send opens RegisteredActivity_TWO with the number as the "phone" extra.
 * Each request reads the number from the field again instead of from a saved copy.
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

import com.android.volley.VolleyError;
import com.elderel.wenfex.common.ActivityManager;
import com.elderel.wenfex.common.BaseActivity;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.utils.ToastManager;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.user.service.LoginService;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用户注册第一步
 * 功能:验证手机号
 * */
public class RegisteredActivity_ONE extends BaseActivity {

	private EditText userid;// 用户名
	private Button reg_but;// 注册按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reqistered1);
		initView();
	}

	/**
	 * The header's left area calls ActivityManager's finishActivity, and its right area is hidden
	 * on this screen.
	 */
	private void initView() {
		RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		left_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityManager.getAppManager().finishActivity();
			}
		});
		RelativeLayout right_click = (RelativeLayout) findViewById(R.id.head_right_click);
		right_click.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("用户注册");
		ImageView button_left = (ImageView) findViewById(R.id.button_left);
		button_left.setImageResource(R.drawable.back);

		userid = (EditText) findViewById(R.id.userid);
		reg_but = (Button) findViewById(R.id.reg_but);
		// Clicks come back to this activity's onClick, which picks the action by view id.
		reg_but.setOnClickListener(this);

		userid.addTextChangedListener(new TextWatcher() {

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
				// The button is gated by length alone: 10 characters leave it grey and
				// unclickable, and 11 or more turn it blue. The number's content is checked only
				// on tap.
				if (s.length() < 11) {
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
			checkPhoneNumber();
			break;

		default:
			break;
		}
	}

	private void checkPhoneNumber() {
		// LoginService.isMobileNO decides the format; a rejected number sends nothing and shows
		// the wrong-number toast.
		if (LoginService.isMobileNO(userid.getText().toString())) {
			RequestParams rp = new RequestParams();
			rp.put("param", userid.getText().toString());
			IRequest.post(API.CHECK_PHONE_EXIST, rp, new RequestListener() {

				@Override
				public void requestError(VolleyError e) {
				}

				@Override
				public void requestSuccess(String json) {
					try {
						JSONObject jo = new JSONObject(json);
						// Status "y", compared ignoring case, moves on to sending the code, and
						// any other status is reported as an already registered number. A reply
						// without "status" throws into the catch and shows nothing.
						if (jo.getString("status").equalsIgnoreCase("y")) {
							sendSMSCode();
						} else {
							ToastManager.show(RegisteredActivity_ONE.this,
									"手机号码已注册");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			ToastManager.show(RegisteredActivity_ONE.this, "请输入正确的手机号码");
		}
	}

	private void sendSMSCode() {
		// The format is checked again because the field is read anew; text edited since the first
		// check is what gets validated and sent.
		if (LoginService.isMobileNO(userid.getText().toString())) {
			RequestParams rp = new RequestParams();
			// The same number is sent as both userId and sendTarget.
			rp.put("userId", userid.getText().toString());
			rp.put("sendTarget", userid.getText().toString());
			IRequest.post(API.SEND_CODE, rp, new RequestListener() {

				@Override
				public void requestError(VolleyError e) {
				}

				@Override
				public void requestSuccess(String json) {
					try {
						JSONObject jo = new JSONObject(json);
						if (jo.getBoolean("success")) {
							Intent intent = new Intent(RegisteredActivity_ONE.this,
									RegisteredActivity_TWO.class);
							// The field is read when the reply arrives, so the extra holds its
							// text at that moment.
							intent.putExtra("phone", userid.getText()
									.toString());
							StartActivity(intent);
						} else {
							ToastManager.show(RegisteredActivity_ONE.this,
									"短信获取失败,请稍后重试");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			ToastManager.show(RegisteredActivity_ONE.this, "请输入正确的手机号码");
		}
	}

}
