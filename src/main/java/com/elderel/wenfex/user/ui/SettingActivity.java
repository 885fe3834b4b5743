/*
 * Settings screen that shows the app version and cache size and routes taps to about, dial-out,
 * change-password, cache clearing, a notification toggle and logout. Every row click lands in
 * onClick because initView registers the activity as listener for each one. The logout button
 * shows only when a token is stored. Logging out posts userId and token; on success it clears both
 * locally, broadcasts a logout intent and closes. The notification switch flips a stored "0"/"1"
 * flag and swaps the icon.
 */
package com.elderel.wenfex.user.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elderel.wenfex.common.ActivityManager;
import com.elderel.wenfex.common.BaseActivity;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.tools.DataCleanManager;
import com.elderel.wenfex.common.tools.StringUtil;
import com.elderel.wenfex.common.utils.ToastManager;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.elderel.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 * */
public class SettingActivity extends BaseActivity {
	private Button exit_but;
	private ImageView mMessage;
	private TextView mData,version_code;
	private RelativeLayout update_pwd,tell_phone,rela_clear,about_but;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		initView();
		// initData writes into version_code and mData, so it must follow initView.
		initData();
	}
	
	private void initView(){
		exit_but = (Button) findViewById(R.id.exit_but);
		mMessage = (ImageView) findViewById(R.id.mMessage);
		mData = (TextView) findViewById(R.id.mData);
		version_code = (TextView) findViewById(R.id.version_code);

		update_pwd = (RelativeLayout) findViewById(R.id.update_pwd);
		tell_phone = (RelativeLayout) findViewById(R.id.tell_phone);
		rela_clear = (RelativeLayout) findViewById(R.id.rela_clear);
		about_but = (RelativeLayout) findViewById(R.id.about_but);

		RelativeLayout head_right_click = (RelativeLayout) findViewById(R.id.head_right_click);
		head_right_click.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("设置");
		ImageView mImages = (ImageView) findViewById(R.id.button_left);
		mImages.setImageResource(R.drawable.back);
		RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		left_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityManager.getAppManager().finishActivity();
			}
		});

		update_pwd.setOnClickListener(this);
		rela_clear.setOnClickListener(this);
		tell_phone.setOnClickListener(this);
		about_but.setOnClickListener(this);
		exit_but.setOnClickListener(this);
		mMessage.setOnClickListener(this);
		//退出登录
		if(StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())){
			exit_but.setVisibility(View.GONE);
		}else{
			exit_but.setVisibility(View.VISIBLE);
		}

	}

	//版本号和缓存大小
	private void initData() {
		// A failure in getPackageInfo also skips the cache-size line, since both sit in one try;
		// the labels then keep their layout text.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			version_code.setText(pi.versionName + "版本");
			mData.setText(DataCleanManager.getTotalCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.exit_but:
				loginout();
				break;
			case R.id.about_but:
				//关于我们
				StartActivity(AboutActivity.class);
				break;
			case R.id.tell_phone:
				//联系我们电话
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4001234567"));
				startActivity(intent);
				break;
			case R.id.update_pwd:
				//密码设置
				StartActivity(UpdatePassWordActivity.class);
				break;
			case R.id.rela_clear:
				//清除缓存
				try {
					// Cache size is re-read after clearing so the label shows what is left; an
					// exception here is caught silently and the toast below still appears.
					DataCleanManager.clearAllCache(this);
					mData.setText(DataCleanManager.getTotalCacheSize(this));
				}catch (Exception e){
				}

				ToastManager.show(this,"清除成功");
				break;
			case R.id.mMessage:
				String status = SharedPreferencesManager.getMESSAGE();
				// A stored "0" means notifications are on: tapping writes "1" and shows the off
				// icon, while "1" goes the other way. Any other stored value leaves everything
				// unchanged.
				if(status.equals("0")){
					SharedPreferencesManager.setMESSAGE("1");
					mMessage.setImageResource(R.drawable.iconfont_kaiguanguan);
					Toast.makeText(this,"通知已关闭！",Toast.LENGTH_SHORT).show();
				}else if(status.equals("1")){
					SharedPreferencesManager.setMESSAGE("0");
					mMessage.setImageResource(R.drawable.iconfont_kaiguankai);
					Toast.makeText(this,"通知已开启！",Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
	//退出登录
	private void loginout() {
		RequestParams rp = new RequestParams();
		rp.put("userId",SharedPreferencesManager.getUserId());
		rp.put("token",SharedPreferencesManager.getTOKEN());
		IRequest.post(API.LOGIN_OUT,rp, new RequestListener() {
			@Override
			public void requestSuccess(String response) throws JSONException {
				JSONObject object = new JSONObject(response);
				if(object.getBoolean("success")){
					// Local session data is cleared only after the server confirms. The broadcast
					// with action "com.elderel.user_logout" reaches any receiver registered for
					// that action.
					SharedPreferencesManager.setTOKEN("");
					SharedPreferencesManager.setUserId("");
					ToastManager.show(SettingActivity.this,"退出成功");
					//发送退出登录广播
					SettingActivity.this.sendBroadcast(new Intent("com.elderel.user_logout"));
					finish();
				}else{
					// A false success flag is reported as not logged in, whatever the server's
					// reason.
					ToastManager.show(SettingActivity.this,"请先登录");
				}
			}

			@Override
			public void requestError(VolleyError volleyError) {
				Log.d("LOGIN_OUT_LOG","退出失败");
				ToastManager.show(SettingActivity.this,"系统繁忙，稍后再试");
			}
		});
	}
}
