/*
 * Shows the subscription records of one project. onCreateView reads projectId from the fragment
 * arguments and posts it to API.BUY_RECORD. On success the response is parsed into mBuyRecordRoot
 * and setAdapter binds its rows, showing a masked user id, the purchase count and the purchase
 * time. Errors are only logged.
 */
package com.elderel.wenfex.raise.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elderel.wenfex.common.adapter.CommonAdapter;
import com.elderel.wenfex.common.adapter.ViewHolder;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.view.NoScrollListView;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.raise.model.BuyRecordModel;
import com.elderel.wenfex.raise.model.BuyRecordRoot;
import com.elderel.wenfex.elderel.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentDynamic extends Fragment{

	private View view ;
	
	protected BuyRecordRoot mBuyRecordRoot;
	 private NoScrollListView list_dynamic;
	 private CommonAdapter<BuyRecordModel> comm;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_dynamic, container, false);
		 list_dynamic = (NoScrollListView) view.findViewById(R.id.list_dynamic);
		 
		 // The fragment must be created with arguments that hold projectId; with no arguments
		 // Bundle, getArguments returns null and this line throws.
		 String projectId = this.getArguments().getString("projectId");
		 BuyRecord(projectId);
	        
		return view;
	}
	
	
	/** 认购记录
	 * @param projectId 项目ID
	 */
	public void BuyRecord(String projectId) {
		RequestParams params = new RequestParams();
		params.put("projectId", projectId);
		IRequest.post(API.BUY_RECORD, params,
				new RequestListener() {

					@Override
					public void requestSuccess(String result) {
						Log.d("认购记录:", result);
						
						mBuyRecordRoot = JSON.parseObject(result, BuyRecordRoot.class);
						setAdapter();
					}

					@Override
					public void requestError(VolleyError error) {
						Log.d("认购记录", "错误");
					}

				});
	}
	
	
	public void setAdapter(){
		
		comm = new CommonAdapter<BuyRecordModel>(getActivity(), R.layout.item_list_buy_record,
				mBuyRecordRoot.getRows()) {

			@Override
			public void convert(ViewHolder helper, BuyRecordModel item) {
				// Masking keeps the first two characters and everything from index 6 on, putting
				// four asterisks in place of characters 2 to 5: "abcdefghij" becomes "ab****ghij".
				// Ids shorter than six characters throw StringIndexOutOfBoundsException.
				String mobile = item.getUserId();
				// 账号脱敏
				String maskNumber = mobile.substring(0, 2) + "****" + mobile.substring(6, mobile.length());
				helper.setText(R.id.userid, "用户："+maskNumber);
				helper.setText(R.id.buy_number,"认购："+item.getPurchaseNum()+"张");
				
				// The purchase date is taken as epoch milliseconds by the Date constructor below.
				Long time = Long.valueOf(item.getPurchaseDate());
				Date time_new = new Date(time );
				// Formatting uses the device's default time zone, so the same record can show
				// different clock times on different devices.
				SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String new_time = format.format(time_new);
				helper.setText(R.id.time, new_time);
			}

		};
		list_dynamic.setAdapter(comm);
		
	}
	
}
