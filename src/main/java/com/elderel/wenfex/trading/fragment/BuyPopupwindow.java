/*
 * Shows a popup where the user picks a quantity of one project at a fixed price and submits a
 * purchase. The constructor inflates and configures the popup, routes the minus, plus and buy
 * views to onClick, and stores the project id and price. onClick steps the quantity field down
 * (never below 0) or up. For buy, it checks that the quantity is set and non-zero and that a token
 * is stored, then calls loadData; otherwise it sends the user to the login screen. loadData posts
 * the purchase and reports the outcome with toasts.
 */
package com.elderel.wenfex.trading.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.tools.StringUtil;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.user.ui.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyPopupwindow extends PopupWindow implements View.OnClickListener {

	private View conentView;
	private Activity buy_context;

	// 控件
	private TextView text_price;
	private EditText edit_number;
	private ImageView image_jian;
	private ImageView image_jia;
	private Button button_buy;

	/**
	 * buy_projectId and buy_price are fixed at construction and sent unchanged with every purchase
	 * request from this popup.
	 */
	private String buy_projectId, buy_price, userid, token;

	public BuyPopupwindow(final Activity context, String projectId, String price) {
		// 导入布局
		conentView = LayoutInflater.from(context).inflate(
				R.layout.buy_popup_dialog, null);

		buy_context = context;
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the quantity EditText take keyboard input inside the popup;
		// outside-touchable lets a tap elsewhere dismiss it.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// A background must be set for outside touches to dismiss the popup; a transparent one
		// shows nothing.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(android.R.style.Animation_Dialog);
		
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.BuyPopupwindow);
		
		
		text_price = (TextView) conentView.findViewById(R.id.price);
		edit_number = (EditText) conentView.findViewById(R.id.edit_number);
		image_jian = (ImageView) conentView.findViewById(R.id.image_jian);
		image_jia = (ImageView) conentView.findViewById(R.id.image_jia);
		button_buy = (Button) conentView.findViewById(R.id.button_buy);

		// The same price string shown here is the one sent as the price parameter.
		text_price.setText("¥" + price);
		// 减
		image_jian.setOnClickListener(this);
		// 加
		image_jia.setOnClickListener(this);
		// 购买
		button_buy.setOnClickListener(this);

		buy_projectId = projectId;
		buy_price = price;
		userid = SharedPreferencesManager.getUserId();
		token = SharedPreferencesManager.getTOKEN();
	}

	@Override
	public void onClick(View v) {
		// Read once before the switch, so each branch works from the text as it was at the moment
		// of the click.
		String number = edit_number.getText().toString();
		switch (v.getId()) {
		// 减
		case R.id.image_jian:
			if (StringUtil.isNotEmpty(number)) {
				int i = Integer.parseInt(number);
				// Example: "3" becomes "2"; "0" stays "0"; any value at or below zero is reset to
				// "0".
				if (i > 0) {
					i--;
					edit_number.setText(String.valueOf(i));
				} else {
					edit_number.setText("0");
				}
			} else if (StringUtil.isEmpty(number)) {
				edit_number.setText("0");
			}
			break;
		// 加
		case R.id.image_jia:
			// Example: empty text becomes "1"; "4" becomes "5".
			if (StringUtil.isNotEmpty(number)) {
				int i = Integer.parseInt(number);
				i++;
				edit_number.setText(String.valueOf(i));
			} else {
				edit_number.setText("1");
			}
			break;
		case R.id.button_buy:
			if ("0".equals(number) || StringUtil.isEmpty(number)) {
				Toast.makeText(buy_context, "请先选择数量！", Toast.LENGTH_SHORT).show();
			} else {
				// The token is read afresh here rather than taken from the constructor's copy, so
				// a login made after the popup opened is seen.
				if (StringUtil.isNotEmpty(SharedPreferencesManager.getTOKEN())) {
					loadData();
				} else {
					Toast.makeText(buy_context, "请先登录用户！", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(buy_context, LoginActivity.class);
					buy_context.startActivity(intent);
				}

			}
			break;
		default:
			break;
		}
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("userId", SharedPreferencesManager.getUserId());
		params.put("token", SharedPreferencesManager.getTOKEN());
		params.put("projectId", buy_projectId);
		params.put("price", buy_price);
		// num is the field's text at send time, so an edit made after the buy check but before
		// this line is what gets sent.
		params.put("num", edit_number.getText().toString());

		IRequest.post(API.RAISE_BUY, params, new RequestListener() {

			@Override
			public void requestSuccess(String result) {
				Log.d("购买众筹：", result);
				JSONObject json = null;
				try {
					json = new JSONObject(result);
					String success = json.getString("success");
					// Android's org.json getString coerces non-string values, so both a JSON
					// boolean true and the string "true" count as success.
					if ("true".equals(success)) {
						// Receivers registered for the com.elderel.user_logout action are notified
						// only after a successful purchase.
						buy_context.sendBroadcast(new Intent("com.elderel.user_logout"));
						Toast.makeText(buy_context, "购买成功！",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(buy_context, "购买失败！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply that is not JSON or lacks "success" counts as a failure.
					e.printStackTrace();
					Toast.makeText(buy_context, "购买失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void requestError(VolleyError error) {
				// A network or server error shows the same failure text, held on screen longer.
				Toast.makeText(buy_context, "购买失败！", Toast.LENGTH_LONG).show();
			}

		});
	}

}
