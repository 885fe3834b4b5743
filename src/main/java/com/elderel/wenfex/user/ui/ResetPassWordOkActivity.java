/*
 * Lets a user who arrived with a phone number in the "phone" extra set a new password using an SMS
 * code. A 60-second TimeCount starts as soon as the screen opens and again after each send. It
 * keeps the send button unclickable and shows the remaining seconds until onFinish re-enables it.
 * sendCode and updatePwd both post to server endpoints keyed by that phone number and report the
 * JSON "success" flag through toasts. A successful update closes the screen.
 */
package com.elderel.wenfex.user.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.elderel.wenfex.common.utils.ToastManager;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.user.service.LoginService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 *
 * */
public class ResetPassWordOkActivity extends BaseActivity {

	private Button find_pwd_ok,send_code;
	//密码
	private EditText pwd,pwds,mSmscode;

	/**
	 * Phone number from the launching intent, used as both userId and sendTarget when sending the
	 * code, and as userId in the update request.
	 */
	private String phone;
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initView();
		// 60000 ms total with a 1000 ms tick; each tick's remaining time is integer-divided by
		// 1000 for the label, e.g. 42500 ms left shows "(42)".
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		time.start();
		send_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Restarting the timer after the request is queued disables the button again for a
				// fresh 60 seconds; the send result arrives later through the listener.
				sendCode();
				time.start();
			}
		});

	}

	private void initView() {

		RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		left_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityManager.getAppManager().finishActivity();
			}
		});
		send_code = (Button) findViewById(R.id.send_code);
		phone = getIntent().getStringExtra("phone");
		pwd = (EditText) findViewById(R.id.pwd);
		pwds = (EditText) findViewById(R.id.pwds);
		mSmscode = (EditText) findViewById(R.id.code);
		find_pwd_ok = (Button) findViewById(R.id.find_pwd_ok);
		RelativeLayout head_right_click = (RelativeLayout) findViewById(R.id.head_right_click);
		head_right_click.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("重置密码");
		ImageView mImages = (ImageView) findViewById(R.id.button_left);
		mImages.setImageResource(R.drawable.back);

		find_pwd_ok.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further onTick or onFinish callbacks from touching send_code after the
		// activity is gone.
		time.cancel();
	}

	//发送验证码
	private void sendCode() {
		RequestParams rp = new RequestParams();
		rp.put("userId",phone);
		rp.put("sendTarget",phone);
		IRequest.post(API.FIND_PASSWORD_SEND_CODE,rp, new RequestListener() {
			@Override
			public void requestSuccess(String response) throws JSONException {
				Log.d("FIND_PASSWORD_LOG",response);
				JSONObject object = new JSONObject(response);
				if(object.getBoolean("success")){
					Log.d("FIND_PASSWORD_LOG","response");
					ToastManager.show(ResetPassWordOkActivity.this,"验证码已成功发送");
				}else{
					ToastManager.show(ResetPassWordOkActivity.this,"获取验证码失败,请稍后再试");
				}
			}

			@Override
			public void requestError(VolleyError volleyError) {
				ToastManager.show(ResetPassWordOkActivity.this,"系统繁忙,请稍后再试");
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.find_pwd_ok:
				updatePwd();
				break;
		}

	}

	//修改密码
	private void updatePwd() {
		// Only code 0 lets the request go out. Codes 1, 2 and 3 map to the toasts for bad
		// characters, wrong length and empty input; any other value shows nothing.
		int code = LoginService.isPassWord(pwd.getText().toString().trim());
		// The mismatch check runs only once the first field passes validation and compares both
		// fields after trimming, so "abc1 " and "abc1" count as equal.
		if(code == 0 && !pwd.getText().toString().trim().equals(pwds.getText().toString().trim())){
			ToastManager.show(this,"两次密码不一致");
		}else if(code == 0){
			RequestParams rp = new RequestParams();
			rp.put("userId",phone);
			rp.put("verifyCode",mSmscode.getText().toString().trim());
			// The password is sent as MD5Util.md5 of the trimmed text rather than as the raw
			// string.
			rp.put("pwd", MD5Util.md5(pwd.getText().toString().trim()));
			IRequest.post(API.FIND_PASSWORD_UPDATE_PWD,rp, new RequestListener() {
				@Override
				public void requestSuccess(String response) throws JSONException {
					Log.d("UPDATE_PWD_LOG",response);
					JSONObject object = new JSONObject(response);
					if(object.getBoolean("success")){
						ToastManager.show(ResetPassWordOkActivity.this,"修改成功");
						// finish() closes only this screen after the server reports success; on
						// failure the fields stay filled for another try.
						finish();
					}else{
						ToastManager.show(ResetPassWordOkActivity.this,"修改失败");
					}
				}


				@Override
				public void requestError(VolleyError volleyError) {
					ToastManager.show(ResetPassWordOkActivity.this,"系统繁忙,请稍后再试");
				}
			});
		}else if(code == 1){
			ToastManager.show(this,"密码只能为字母数组组合");
		}else if(code == 2){
			ToastManager.show(this,"密码长度不正确");
		}else if(code == 3){
			ToastManager.show(this,"请输入密码");
		}

	}
	/**
	 * Drives the resend button label and clickability; it reads send_code, so initView must run
	 * before start().
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
			Log.d("TIME_LOG","重新发送");
			send_code.setText("重新获取验证码");
			send_code.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			Log.d("TIME_LOG","("+millisUntilFinished / 1000+") 秒后可重新发送");
			send_code.setClickable(false);
			send_code.setText("("+millisUntilFinished / 1000+") 秒后可重新发送");

		}
	}


}
