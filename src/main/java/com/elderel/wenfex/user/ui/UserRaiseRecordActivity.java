/*
 * Shows the logged-in user's crowdfunding records. onCreate either redirects to login or builds
 * the header and calls loadData. loadData shows a loading dialog and posts the user id and token
 * to the raise-record endpoint. The response is first checked for a zero total, then parsed with
 * fastjson into userRaiseRoot. setAdapter binds its data list to rows showing project name, unit
 * price, count, amount and a status label.
 */
package com.elderel.wenfex.user.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elderel.wenfex.common.ActivityManager;
import com.elderel.wenfex.common.BaseActivity;
import com.elderel.wenfex.common.adapter.CommonAdapter;
import com.elderel.wenfex.common.adapter.ViewHolder;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.tools.StringUtil;
import com.elderel.wenfex.common.utils.ToastManager;
import com.elderel.wenfex.common.volley.fragment.LoadingFragment;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.user.model.UserRaise;
import com.elderel.wenfex.user.model.UserRaiseRoot;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的众筹档案
 * 
 */
public class UserRaiseRecordActivity extends BaseActivity {
	private ListView mraise_listview;
	/**
	 * Loading dialog shown by loadData and dismissed on each response path.
	 */
	private LoadingFragment load;
	/**
	 * Parsed response. It stays null until a load returns a non-zero total.
	 */
	private UserRaiseRoot userRaiseRoot;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_raise);
		// The else branch keeps view setup and the request from running when there is no token.
		if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
			ToastManager.show(UserRaiseRecordActivity.this, "请先登录");
			ActivityManager.getAppManager().finishActivity();
			StartActivity(LoginActivity.class);
		} else {
			initView();
			loadData();
		}
	}

	private void initView() {
		RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		left_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityManager.getAppManager().finishActivity();
			}
		});
		mraise_listview = (ListView) findViewById(R.id.mraise_listview);

		RelativeLayout mRight = (RelativeLayout) findViewById(R.id.head_right_click);
		mRight.setVisibility(View.GONE);
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("众筹记录");
		ImageView mButton_left = (ImageView) findViewById(R.id.button_left);
		mButton_left.setImageResource(R.drawable.back);
	}

	private void loadData() {
		load = LoadingFragment.getInitialize();
		load.show(getSupportFragmentManager(), "加载中...");
		RequestParams rp = new RequestParams();
		rp.put("userId", SharedPreferencesManager.getUserId());
		rp.put("token", SharedPreferencesManager.getTOKEN());
		Log.d("RAISE_SUCCESS", SharedPreferencesManager.getUserId());
		IRequest.post(API.USER_RAISE, rp, new RequestListener() {

			@Override
			public void requestSuccess(String json) {
				Log.d("RAISE_SUCCESS", json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getInt throws when "total" is missing or not a number. That is caught below,
                    // and parsing then continues with fastjson.
                    int total = jsonObject.getInt("total");
                    // A zero total ends here with only the dialog dismissed, so the list gets no
                    // adapter and shows no rows.
                    if (total==0){
                        load.dismiss();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
				// Maps the whole response body onto UserRaiseRoot; setAdapter then reads its
				// getData list.
				userRaiseRoot = JSON.parseObject(json, UserRaiseRoot.class);
				load.dismiss();
				setAdapter();
			}

			@Override
			public void requestError(VolleyError e) {
				load.dismiss();
				ToastManager.show(UserRaiseRecordActivity.this, "加载失败");
			}
		});
	}

	private void setAdapter() {
		// Both checks matter: userRaiseRoot is null before any successful load, and getData can be
		// null if the body lacks that field.
		if (userRaiseRoot != null && userRaiseRoot.getData() != null) {
			mraise_listview
					.setAdapter(new CommonAdapter<UserRaise>(
							UserRaiseRecordActivity.this,
							R.layout.item_list_myraise, userRaiseRoot.getData()) {
						@Override
						public void convert(ViewHolder helper, UserRaise item) {
							helper.setText(R.id.text_symbol,
									item.getProjectName());
							helper.setText(R.id.text_price, "¥"
									+ item.getFtDistributePrice());
							helper.setText(R.id.text_count,
									String.valueOf(item.getPurchaseNum()));
							// Row amount is unit price times purchase count. For example, price 25
							// and 4 units show 100.
							helper.setText(R.id.money,String.valueOf(item.getFtDistributePrice()*item.getPurchaseNum()));
							String str = "";
							// Status codes "0" through "6" map to fixed labels. Any other code
							// leaves the label empty.
							if (item.getProjectStatus().equals("0")) {
								str = "未上架";
							} else if (item.getProjectStatus().equals("1")) {
								str = "预热中";
							} else if (item.getProjectStatus().equals("2")) {
								str = "发行中";
							} else if (item.getProjectStatus().equals("3")) {
								str = "发行成功";
							} else if (item.getProjectStatus().equals("4")) {
								str = "发行失败";
							} else if (item.getProjectStatus().equals("5")) {
								str = "已上市";
							} else if (item.getProjectStatus().equals("6")) {
								str = "可交易";
							}
							helper.setText(R.id.button_undo,str);
						}
					});
			// The dialog was already dismissed in requestSuccess. This dismisses it again only
			// when load exists and isHidden reports it as not hidden.
			if (load != null) {
				if (!load.isHidden()) {
					load.dismiss();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// No view ids are handled, so clicks routed here do nothing.
		switch (v.getId()) {

		default:
			break;
		}
	}

}
