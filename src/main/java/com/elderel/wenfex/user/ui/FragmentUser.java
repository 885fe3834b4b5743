/*
 * Shows the user-centre screen: a masked mobile number, available and total balance, bank-card
 * binding state, and rows that open related screens or a top-up popup. Balance and card data come
 * from two POST requests keyed by the stored userId and token. They run when the view is created,
 * again on every onStart and onResume, and again when a broadcast arrives. The card reply is kept
 * in information, which onClick reads to choose the bank screen. Two receivers registered in
 * onCreateView and removed in onDestroyView listen for the same logout action: one blanks the
 * fields and clears information, the other re-runs both requests.
 */
package com.elderel.wenfex.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elderel.wenfex.common.BaseApplication;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.tools.StringUtil;
import com.elderel.wenfex.common.view.RiseNumberUtils;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.user.model.UserInformation;
import com.elderel.wenfex.user.model.UserMoney;

/**
 * 用户中心
 */
public class FragmentUser extends Fragment implements View.OnClickListener {

	/**
	 * Root inflated in onCreateView; initView looks up every child from it, so it must be set
	 * before initView runs.
	 */
	private View view;

	/** 查看列表 */
	private RelativeLayout my_raise, trading_detail, my_verfication,
			update_pad_detail, my_position, money_col, bind_bank;
	private TextView min_money, sum_money, userId, already_tied_card, tied_card;

	/** 充值弹出框 */
	private FillingMoneyPopupWindow mFillingMoneyPopupWindow;

	private RelativeLayout button_login;
	/** 用户及银行卡信息 */
	private UserInformation information;
	/** 登出广播 */
	private LoadDataReceiveBroadCast mLoadDataReceiveBroadCast;
	private LoadMoneyReceiveBroadCast mLoadMoneyReceiveBroadCast;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the framework adds the returned view to
		// container itself.
		view = inflater.inflate(R.layout.fragment_user, container, false);
		initView();
		// initData already calls getAlreadyBinding, so a fresh view sends the card request twice
		// and the money request once, and onStart and onResume send both again.
		initData();
		getAlreadyBinding();
		// 注册广播
		mLoadDataReceiveBroadCast = new LoadDataReceiveBroadCast();
		mLoadMoneyReceiveBroadCast = new LoadMoneyReceiveBroadCast();
		// Both receivers take the same action string, so one logout broadcast reaches both; each
		// registration made here is undone in onDestroyView, which keeps one pair per view.
		getActivity().registerReceiver(mLoadDataReceiveBroadCast,
				new IntentFilter("com.elderel.user_logout"));
		getActivity().registerReceiver(mLoadMoneyReceiveBroadCast,
				new IntentFilter("com.elderel.user_logout"));
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		/** 解注册广播 */
		getActivity().unregisterReceiver(mLoadDataReceiveBroadCast);
		getActivity().unregisterReceiver(mLoadMoneyReceiveBroadCast);
		
	}

	@Override
	public void onStart() {
		super.onStart();
		loadUserMoney();
		getAlreadyBinding();
	}

	private void initView() {
		mFillingMoneyPopupWindow = new FillingMoneyPopupWindow(getActivity());
		// Full-window size, so the popup covers the screen when money_col shows it.
		mFillingMoneyPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mFillingMoneyPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		((TextView) view.findViewById(R.id.title)).setText("用户中心");
		((RelativeLayout) view.findViewById(R.id.head_left_click))
				.setVisibility(View.GONE);
		ImageView right_img = (ImageView) view.findViewById(R.id.right_img);
		right_img.setImageResource(R.drawable.iconfont_shezhi);
		already_tied_card = (TextView) view
				.findViewById(R.id.already_tied_card);
		tied_card = (TextView) view.findViewById(R.id.tied_card);
		button_login = (RelativeLayout) view.findViewById(R.id.button_login);
		button_login.setOnClickListener(this);
		userId = (TextView) view.findViewById(R.id.user_phone);
		min_money = (TextView) view.findViewById(R.id.min_money);
		sum_money = (TextView) view.findViewById(R.id.sum_money);
		my_raise = (RelativeLayout) view.findViewById(R.id.my_raise);
		trading_detail = (RelativeLayout) view
				.findViewById(R.id.trading_detail);
		my_verfication = (RelativeLayout) view
				.findViewById(R.id.my_verfication);
		update_pad_detail = (RelativeLayout) view
				.findViewById(R.id.update_pad_detail);
		bind_bank = (RelativeLayout) view.findViewById(R.id.bind_bank);
		my_position = (RelativeLayout) view.findViewById(R.id.my_position);
		money_col = (RelativeLayout) view.findViewById(R.id.money_col);

		money_col.setOnClickListener(this);
		my_raise.setOnClickListener(this);
		my_position.setOnClickListener(this);
		bind_bank.setOnClickListener(this);
		trading_detail.setOnClickListener(this);
		my_verfication.setOnClickListener(this);
		update_pad_detail.setOnClickListener(this);
		right_img.setOnClickListener(this);

	}

	private void initData() {
		loadUserMoney();
		getAlreadyBinding();
	}

	/** 请求用户账户金额 */
	private void loadUserMoney() {
		// Runs only with a stored token; without one nothing is requested and the labels keep
		// their current text, which the logout receiver sets to zero amounts.
		if (!StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
			String mobile = SharedPreferencesManager.getMOBLIE();
			if (StringUtil.isNotEmpty(mobile)) {
				// Masks the middle four digits, e.g. 13812345678 becomes 138****5678; the number
				// needs at least 11 characters or substring throws.
				userId.setText(mobile.substring(0, 3) + "****"
						+ mobile.substring(7, 11));
			}
			RequestParams rp = new RequestParams();
			rp.put("userId", SharedPreferencesManager.getUserId());
			rp.put("token", SharedPreferencesManager.getTOKEN());
			IRequest.post(API.USER_MONEY, rp, new RequestListener() {
				@Override
				public void requestSuccess(String json) {
					Log.d("LOGIN_SUCCESS", json);
					UserMoney mUserMoney = JSON.parseObject(json,
							UserMoney.class);
					// A null free amount is treated as an unusable reply: the stored money and the
					// labels stay as they were.
					if (mUserMoney.getFree() == null) {
						return;
					}
					// Stored app-wide first; the labels below read it back from BaseApplication.
					BaseApplication.setUserMoney(mUserMoney);
					min_money.setText("¥"
							+ RiseNumberUtils.format("##0.00").format(
									Double.parseDouble(BaseApplication
											.getUserMoney().getFree())));
					// Total is freeze + free + locked, e.g. 100.5 + 20 + 0.25 = 120.75; each must
					// parse as a double, so a null or non-numeric freeze or locked value throws
					// here after min_money has already been updated.
					Double sum = Double.parseDouble(BaseApplication
							.getUserMoney().getFreeze())
							+ Double.parseDouble(BaseApplication
									.getUserMoney().getFree())
							+ Double.parseDouble(BaseApplication
									.getUserMoney().getLocked());
					sum_money.setText("¥"
							+ RiseNumberUtils.format("##0.00").format(sum));

				}

				// Failures are ignored and the last shown amounts remain.
				@Override
				public void requestError(VolleyError e) {
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Branches that set a target fall through to the shared startActivity at the end; branches
		// with nothing to open return instead.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.right_img:
			intent = new Intent(getActivity(), SettingActivity.class);
			break;
		case R.id.button_login:
			if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
				intent = new Intent(getActivity(), LoginActivity.class);
			}else {
				// Already logged in: the header row does nothing.
				return;
			}
			break;
		case R.id.money_col:
			mFillingMoneyPopupWindow.showAtLocation(money_col, Gravity.CENTER,
					0, 0);
			// Returns so the shared startActivity is skipped, because the popup needs no new
			// activity.
			return;
		case R.id.my_raise:
			intent = new Intent(getActivity(), UserRaiseRecordActivity.class);
			break;
		case R.id.my_position:
			if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
				intent = new Intent(getActivity(), LoginActivity.class);
			} else {
				intent = new Intent(getActivity(),
						UserTradingPositionActivity.class);
			}
			break;
		case R.id.trading_detail:
			intent = new Intent(getActivity(), TransactionDetailsActivity.class);
			break;
		case R.id.bind_bank:
			if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
				intent = new Intent(getActivity(), LoginActivity.class);
			} else {
				// information holds the last card reply; when it is null (no reply yet, or cleared
				// by logout) or has no bank account, the user goes to the binding flow, otherwise
				// the card details are passed to AlreadyBindingActivity.
				if (information != null) {
					if (StringUtil.isNotEmpty(information.getBankAccount())) {
						intent = new Intent(getActivity(),
								AlreadyBindingActivity.class);
						// 传银行卡信息
						intent.putExtra("information", information);
					}else {
						intent = new Intent(getActivity(),
								BindingBankHomeActivity.class);
					}
				}else {
					intent = new Intent(getActivity(),
							BindingBankHomeActivity.class);
				}
			}
			break;
		case R.id.update_pad_detail:
			intent = new Intent(getActivity(), UpdatePassWordActivity.class);
			break;
		case R.id.my_verfication:
			intent = new Intent(getActivity(), VerificationCodeActivity.class);
			break;
		default:
			break;
		}
		startActivity(intent);
	}

	/** 获取用户绑定银行卡信息 */
	private void getAlreadyBinding() {
		Log.d("已绑卡信息", "0000");
		// Gated on the stored userId rather than on the token, unlike loadUserMoney.
		if (StringUtil.isNotEmpty(SharedPreferencesManager.getUserId())) {

			RequestParams rp = new RequestParams();
			rp.put("userId", SharedPreferencesManager.getUserId());
			rp.put("token", SharedPreferencesManager.getTOKEN());
			IRequest.post(API.USER_DETAIL, rp, new RequestListener() {

				@Override
				public void requestSuccess(String json) {
					Log.d("已绑卡信息", "received");
					// Replaces information on every reply, but the labels change only when a bank
					// account is present, so an unbound reply leaves their previous text.
					information = JSON.parseObject(json, UserInformation.class);
					if (StringUtil.isNotEmpty(information.getBankAccount())) {
						tied_card.setText("已绑定");
						already_tied_card.setText("( "
								+ information.getBankName() + " )");
					}
				}

				@Override
				public void requestError(VolleyError e) {
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadUserMoney();
		getAlreadyBinding();
	}

	/** 本类私有广播类 */
	public class LoadDataReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets every balance and card label to the logged-out text and drops the cached card
			// info, so bind_bank no longer opens the bound-card screen.
			min_money.setText("¥0.00");
			sum_money.setText("¥0.00");
			userId.setText("点击登陆");
			tied_card.setText("认证绑卡");
			already_tied_card.setText("");
			information = null;
		}

	}

	/** 金额重新刷新 */
	public class LoadMoneyReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-runs both requests; each still applies its own check on the stored token or
			// userId.
			loadUserMoney();
			getAlreadyBinding();
		}

	}

}
