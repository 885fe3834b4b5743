/*
 * Shows the user's referral and commission figures, plus their user id and a QR code image.
 * onCreate checks for a token, then initView binds the four statistic text views, the header, and
 * a full-screen QrCodePopupwindow opened by tapping the QR image. commission then posts the user
 * id, token and a time range to the commission endpoint and writes the four returned values into
 * the text views.
 */
package com.elderel.wenfex.user.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elderel.wenfex.common.ActivityManager;
import com.elderel.wenfex.common.BaseActivity;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.tools.StringUtil;
import com.elderel.wenfex.common.utils.ToastManager;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.elderel.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广返佣
 * 
 */
public class VerificationCodeActivity extends BaseActivity {
	/**
	 * Built once in initView, sized MATCH_PARENT in both directions, and reused for every tap on
	 * the QR image.
	 */
	private QrCodePopupwindow qrCodePopupwindow;
	private TextView userid,text_inviteNum,text_totalTrade,text_totalCommission,text_commission;
	private ImageView qr_code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification_code);
		// Without a token, the screen closes and opens the login screen.
		if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
			ToastManager.show(VerificationCodeActivity.this, "请先登录");
			ActivityManager.getAppManager().finishActivity();
			StartActivity(LoginActivity.class);
		}
		initView();
		commission();
	}

	private void initView() {
		text_inviteNum=(TextView)findViewById(R.id.inviteNum);
		text_totalTrade=(TextView)findViewById(R.id.totalTrade);
		text_totalCommission=(TextView)findViewById(R.id.totalCommission);
		text_commission=(TextView)findViewById(R.id.commission);
		qrCodePopupwindow = new QrCodePopupwindow(VerificationCodeActivity.this);
		qrCodePopupwindow.setWidth(LayoutParams.MATCH_PARENT);
		qrCodePopupwindow.setHeight(LayoutParams.MATCH_PARENT);
		RelativeLayout left_click = (RelativeLayout) findViewById
				(R.id.head_left_click);
		left_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityManager.getAppManager().finishActivity();
			}
		});
		userid=(TextView)findViewById(R.id.userid);

		RelativeLayout mRight = (RelativeLayout) findViewById(R.id.head_right_click);
		mRight.setVisibility(View.GONE);
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("推广返佣");
		ImageView mButton_left = (ImageView) findViewById(R.id.button_left);
		mButton_left.setImageResource(R.drawable.back);
		userid.setText(SharedPreferencesManager.getUserId());
		qr_code = (ImageView) findViewById(R.id.qr_code);
		qr_code.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Anchored to the QR image view but placed at the bottom centre of the window,
				// with no offset.
				qrCodePopupwindow.showAtLocation(qr_code,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}



	public void commission() {
		RequestParams params = new RequestParams();
		params.put("userId", SharedPreferencesManager.getUserId());
		params.put("token", SharedPreferencesManager.getTOKEN());
		// The range runs from 0 to the current time in milliseconds, so the figures cover
		// everything up to the moment of the request.
		params.put("start", "0");
		params.put("end", String.valueOf(System.currentTimeMillis()));
		IRequest.post(API.USER_COMMISSION, params, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				Log.d("个人返佣", json);
				try {
					JSONObject parame = new JSONObject(json);
					// All four getString calls run before any setText. So one missing key throws
					// before any view changes, leaving all four with their current text and
					// showing the load-failure toast.
					String inviteNum = parame.getString("inviteNum");
					String totalTrade = parame.getString("totalTrade");
					String totalCommission = parame.getString("totalCommission");
					String commission = parame.getString("commission");
					// The invite count gets a 人 suffix; for example, "3" shows as "3人".
					text_inviteNum.setText(inviteNum+"人");
					text_totalTrade.setText(totalTrade);
					text_totalCommission.setText(totalCommission);
					text_commission.setText(commission);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastManager.show(VerificationCodeActivity.this, "加载失败");
				}
			}

			@Override
			public void requestError(VolleyError e) {
				// Request errors are only logged, and the views keep their current text.
				Log.d("个人返佣", "错误");
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}
