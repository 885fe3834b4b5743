/*
 * Starts a password reset. The typed phone number, trimmed, is first checked with the server
 * together with the locally stored user id, and only a "y" status leads to a request that sends a
 * reset code. When that send succeeds, ResetPassWordOkActivity opens with the number as the
 * "phone" extra and this screen finishes; failures show a toast. Unlike the registration screens,
 * the send button is not gated by the number's length and no local format check runs.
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
import com.elderel.wenfex.common.utils.ToastManager;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.elderel.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassWordActivity extends BaseActivity {

	private EditText phone_number;
	private Button mSendCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password_ok);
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
		mSendCode = (Button) findViewById(R.id.mSendCode);
		phone_number = (EditText) findViewById(R.id.phone_number);
		RelativeLayout right_click = (RelativeLayout) findViewById(R.id.head_right_click);
		right_click.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("重置密码");
		ImageView button_left = (ImageView) findViewById(R.id.button_left);
		button_left.setImageResource(R.drawable.back);

		// Taps reach onClick, which routes this button's id to checkPhone.
		mSendCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mSendCode:
			checkPhone();
			break;

		default:
			break;
		}
	}

	private void checkPhone() {
		RequestParams rp = new RequestParams();
		// The user id comes from SharedPreferencesManager, while the number comes from the field
		// with outer spaces trimmed.
		rp.put("name",SharedPreferencesManager.getUserId());
		rp.put("param", phone_number.getText().toString().trim());
		IRequest.post(API.CHECK_PHONE_NUMBER, rp, new RequestListener() {
			@Override
			public void requestSuccess(String json) throws JSONException {
				Log.d("FIND_PASSWORD_LOG", json + "ddddddd");
				// Parse errors are not caught here; requestSuccess declares JSONException and
				// leaves it to its caller.
				JSONObject jo = new JSONObject(json);
				// Status "y", compared ignoring case, continues to sendCode, and anything else is
				// reported as an unknown user.
				if (jo.getString("status").equalsIgnoreCase("y")) {
					sendCode();
				} else {
					ToastManager.show(ResetPassWordActivity.this, "用户不存在");
				}
			}

			@Override
			public void requestError(VolleyError e) {
				ToastManager
						.show(ResetPassWordActivity.this, "系统繁忙,请稍后再试");
			}
		});
	}

	private void sendCode() {
		RequestParams rp = new RequestParams();
		// The field is read and trimmed again, so the number sent is the text present when the
		// check's reply arrived.
		rp.put("userId", phone_number.getText().toString().trim());
		rp.put("sendTarget", phone_number.getText().toString().trim());
		IRequest.post(API.FIND_PASSWORD_SEND_CODE, rp,
				new RequestListener() {
					@Override
					public void requestSuccess(String json) throws JSONException {
						Log.d("FIND_PASSWORD_LOG", json);
						JSONObject jo = new JSONObject(json);
						// When "success" is false, a reply without a "msg" key makes getString
						// throw.
						if (jo.getBoolean("success")) {
							Log.d("FIND_PASSWORD_LOG", "response");
							Intent intent = new Intent(
									ResetPassWordActivity.this,
									ResetPassWordOkActivity.class);
							intent.putExtra("phone", phone_number
									.getText().toString().trim());
							// The framework's startActivity is followed by finish(), so Back from
							// the next screen does not return here.
							startActivity(intent);
							ToastManager.show(ResetPassWordActivity.this,
									"验证码已成功发送");
							finish();
						} else {
							// Shows the server's own message.
							ToastManager.show(ResetPassWordActivity.this,
									jo.getString("msg"));
						}
					}

					@Override
					public void requestError(VolleyError e) {
						ToastManager.show(ResetPassWordActivity.this,
								"系统繁忙,请稍后再试");
					}
				});
	}
}
