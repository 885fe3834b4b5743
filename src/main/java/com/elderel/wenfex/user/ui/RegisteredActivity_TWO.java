/*
 * Second registration step: verifies the SMS code sent for the number passed in the "phone" extra.
 * A 60-second TimeCount starts as the screen opens and drives the resend button, locking it behind
 * a seconds counter and unlocking it when time runs out. The confirm button only reacts after 6
 * characters. A tap posts the phone and code to the server, and a successful check opens
 * RegisteredActivity_THREE with both values. The timer is cancelled in onDestroy.
 */
package com.elderel.wenfex.user.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.elderel.wenfex.common.utils.ToastManager;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.elderel.R;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用户注册第二步
 * 功能:短信验证码验证
 * */
public class RegisteredActivity_TWO extends BaseActivity {
	private EditText mSmscode;//短信
	private Button reg_but;// 注册按钮
	private String phone;
	private TimeCount time;
	private Button send_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reqistered2);
		initView();
		// 60000 ms in 1000 ms steps gives about sixty onTick calls and then one onFinish.
		time = new TimeCount(60000, 1000);
		time.start();
		// The resend button sends the code to the phone again, as step one did, and restarts the
		// countdown. onTick keeps it unclickable while counting, so a resend is possible only after
		// onFinish.
		send_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RequestParams rp = new RequestParams();
				rp.put("userId", phone);
				rp.put("sendTarget", phone);
				IRequest.post(API.SEND_CODE, rp, new RequestListener() {

					@Override
					public void requestError(VolleyError e) {
						ToastManager.show(RegisteredActivity_TWO.this, "系统繁忙，请稍后重试");
					}

					@Override
					public void requestSuccess(String json) throws JSONException {
						if (!new JSONObject(json).getBoolean("success")) {
							ToastManager.show(RegisteredActivity_TWO.this, "短信获取失败,请稍后重试");
						}
					}
				});
				// The countdown restarts as soon as the request is posted, without waiting for the
				// reply, so the button is locked again even when sending fails.
				time.start();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the countdown keeps onTick and onFinish from touching this screen's views after
		// it is destroyed.
		time.cancel();
	}

	private void initView() {
		// send_code is looked up here, before onCreate attaches its listener and starts the timer
		// whose callbacks use it.
		send_code = (Button) findViewById(R.id.send_code);
		RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		left_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityManager.getAppManager().finishActivity();
			}
		});
		// phone is null if the extra is missing, and both the resend and the code check send it as
		// is.
		phone = getIntent().getStringExtra("phone");
		RelativeLayout right_click = (RelativeLayout) findViewById(R.id.head_right_click);
		right_click.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("用户注册");
		ImageView button_left = (ImageView) findViewById(R.id.button_left);
		button_left.setImageResource(R.drawable.back);

		mSmscode = (EditText) findViewById(R.id.smscode);
		reg_but = (Button) findViewById(R.id.reg_but);
		reg_but.setOnClickListener(this);

		mSmscode.addTextChangedListener(new TextWatcher() {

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
				// The same gate as the other steps: under 6 characters grey and unclickable, 6 or
				// more blue.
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
			checkSMSCODE();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the phone from step one with the typed code. A network error shows a busy message.
	 */
	private void checkSMSCODE() {
		RequestParams rp = new RequestParams();
		rp.put("userId", phone);
		rp.put("verifyCode", mSmscode.getText().toString());
		rp.put("isUpdate", "0");
		IRequest.post(API.CHECK_CODE, rp, new RequestListener() {

			@Override
			public void requestError(VolleyError e) {
				ToastManager.show(RegisteredActivity_TWO.this, "系统繁忙，请稍后重试");
			}

			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					// A false "success" shows the wrong-code toast, and a reply without that key
					// throws into the catch and shows nothing.
					if (jo.getBoolean("success")) {
						Intent intent = new Intent(RegisteredActivity_TWO.this,
								RegisteredActivity_THREE.class);
						intent.putExtra("phone", phone);
						// The code is read from the field when the reply arrives and carried on to
						// step three.
						intent.putExtra("smscode", mSmscode.getText().toString());
						StartActivity(intent);
					} else {
						ToastManager.show(RegisteredActivity_TWO.this, "验证输入错误");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			send_code.setTextColor(Color.parseColor("#ffffff"));
			send_code.setBackgroundColor(Color.parseColor("#2c9bf2"));
			Log.d("TIME_LOG", "重新发送");
			send_code.setText("重新获取验证码");
			send_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division of the remaining milliseconds, so 59400 ms left shows 59 seconds.
			Log.d("TIME_LOG", millisUntilFinished / 1000 + "秒后可重新发送");
			// The locked state and the grey colours set here are undone only by onFinish.
			send_code.setClickable(false);
			send_code.setText(millisUntilFinished / 1000 + "秒后可重新发送");
			send_code.setTextColor(Color.parseColor("#444444"));
			send_code.setBackgroundColor(Color.parseColor("#d2d2d2"));
		}
	}
}
