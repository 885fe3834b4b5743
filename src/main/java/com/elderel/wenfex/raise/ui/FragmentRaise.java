/*
 * Shows the list of crowdfunding projects and opens a project's detail page when a row is tapped.
 * After a one-second delay, onCreateView fetches all product prices into priceList. Whether that
 * succeeds or fails, it then fetches the project list into mRaiseRoot and builds the adapter. Each
 * row is laid out from its projectStatus code, and rows with status "6" look up their live price
 * in priceList. The login entry in the header is shown only while no token is stored; this is
 * checked on creation and again on every resume.
 */
package com.elderel.wenfex.raise.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elderel.wenfex.common.adapter.CommonAdapter;
import com.elderel.wenfex.common.adapter.ViewHolder;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.tools.StringUtil;
import com.elderel.wenfex.common.utils.ImageLoaderUtils;
import com.elderel.wenfex.common.view.NoScrollListView;
import com.elderel.wenfex.common.volley.fragment.LoadingFragment;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.raise.model.PriceModel;
import com.elderel.wenfex.raise.model.RaiseModel;
import com.elderel.wenfex.raise.model.RaiseRoot;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.user.ui.LoginActivity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FragmentRaise extends Fragment implements View.OnClickListener{
	
	/**
	 * Backed by mRaiseRoot.getRows() once setAdapter runs, so a row's position is also its index
	 * into that list.
	 */
	private NoScrollListView raise_list_view;
	private View view;
	private CommonAdapter<RaiseModel> comm;
	/**
	 * Assigned only when the list request succeeds; the item click handler and the adapter both
	 * read its rows.
	 */
	protected RaiseRoot mRaiseRoot;
	/**
	 * Loading dialog shown in onCreateView and dismissed by either outcome of the list request; a
	 * failed price request does not dismiss it, because loadData still runs.
	 */
	private LoadingFragment ld;
	private RelativeLayout head_left_click;
	/**
	 * Stays null unless the price request succeeds; status "6" rows then show no price change.
	 */
	private List<PriceModel> priceList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view must be inflated before initView, which looks up every widget through this
		// field.
		view = inflater.inflate(R.layout.fragment_raise, container, false);
		initView();
		ld = LoadingFragment.getInitialize();
		// The dialog is shown immediately, but the requests start only after the 1000 ms delay
		// below.
		ld.show(getFragmentManager(), "加载中..");
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ProductPrice();
			}
		}, 1000);
		return view;
	}

	private void initView() {
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("明星卡");
		raise_list_view = (NoScrollListView)view.findViewById(R.id.raise_list_view);
		head_left_click = (RelativeLayout) view.findViewById(R.id.head_left_click);
		head_left_click.setOnClickListener(this);
		ImageView button_left=(ImageView)view.findViewById(R.id.button_left);
		button_left.setImageResource(R.drawable.ren_topwhite);
		RelativeLayout head_right_click = (RelativeLayout) view.findViewById(R.id.head_right_click);
		head_right_click.setVisibility(View.GONE);
		raise_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent intent = new Intent(getActivity(), RaiseDetailsActivity.class);
				// Safe to index by position because the adapter is built over this same rows list.
				intent.putExtra("projectId", mRaiseRoot.getRows().get(position).getProjectId());
				startActivity(intent);
			}
		});
		
		// A non-empty stored token means the user is logged in, so the login entry is hidden.
		String token = SharedPreferencesManager.getTOKEN();
		if(StringUtil.isNotEmpty(token)){
			head_left_click.setVisibility(View.GONE);
		}else{
			head_left_click.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 获取所有产品价格
	 */
	public void ProductPrice(){
		// Prices are requested before the list, so priceList is already set (or known to be
		// missing) when rows are first drawn. Both callbacks continue to loadData.
		IRequest.get(API.ALL_PRODUCT_PRICE, new RequestListener() {
			
			@Override
			public void requestSuccess(String json) {
				Log.d("获取所有产品的价格", json);
				priceList = JSON.parseArray(json, PriceModel.class);
				loadData();
			}
			
			@Override
			public void requestError(VolleyError error) {
				Log.d("获取所有产品的价格", "获取所有产品的价格错误");
				loadData();
			}
		});
	}
	private void loadData() {
		// Sent with no request parameters. On error the dialog closes and no adapter is set, so
		// the list stays empty.
		IRequest.post(API.RAISE_LIST, null, new RequestListener() {
			
			@Override
			public void requestSuccess(String result) {
				Log.d("众筹查询列表", result);
				mRaiseRoot = JSON.parseObject(result, RaiseRoot.class);
				setAdapter();
				ld.dismiss();
			}
			
			@Override
			public void requestError(VolleyError error) {
				ld.dismiss();
			}
		});
	}
	public void setAdapter(){
		// Each call builds a fresh adapter over the current rows and replaces any earlier one.
		comm = new CommonAdapter<RaiseModel>(getActivity(), R.layout.item_list_raise, mRaiseRoot.getRows()) {
			
			@Override
			public void convert(ViewHolder helper, RaiseModel item) {
			LinearLayout linear_raise_gains = helper.getView(R.id.linear_raise_gains);
			RelativeLayout relative_raise_content = helper.getView(R.id.relative_raise_content);
			LinearLayout linear_saise_completed = helper.getView(R.id.linear_saise_completed);
			LinearLayout bar_time = helper.getView(R.id.bar_time);
			ProgressBar progress = helper.getView(R.id.progress);
			ImageView image_state = helper.getView(R.id.image_state);
			ImageView image_price = helper.getView(R.id.image_price);
			TextView remain_txt = helper.getView(R.id.remain_txt);
			
			// Two-decimal formatter shared by the percent, price-change and price texts, e.g.
			// 2/3*100 becomes "66.67".
			DecimalFormat df=new DecimalFormat("0.00");
			if(mRaiseRoot.getRows().size()>0||mRaiseRoot!=null){
			// Status "2": the progress bar runs from purchased count to target count. For target
			// 200 and purchased 50, max is 200, progress is 50 and the percent is 50/200*100 =
			// "25.00%".
			if("2".equals(item.getProjectStatus())){
				bar_time.setVisibility(View.VISIBLE);
				relative_raise_content.setVisibility(View.GONE);
				linear_raise_gains.setVisibility(View.GONE);
				linear_saise_completed.setVisibility(View.VISIBLE);
				image_state.setImageResource(R.drawable.labelb);
				String ftCrowndfundNum = item.getFtCrowndfundNum();
				String purchaseNum = item.getPurchaseNum();
				progress.setMax(Integer.parseInt(ftCrowndfundNum));
				progress.setProgress(Integer.parseInt(purchaseNum));
				String num=df.format((Double.parseDouble(purchaseNum))/(Double.parseDouble(ftCrowndfundNum))*100);
				helper.setText(R.id.percent, num+"%");
				remain_txt.setText("剩余天数：");
				SimpleDateFormat formatter;
				formatter = new SimpleDateFormat("yyyy-MM-dd");
				try {
					// The end date arrives as epoch milliseconds in a string. Formatting to
					// yyyy-MM-dd and parsing back moves both dates to local midnight, so the
					// difference divides into whole days: two days apart gives 172800000/86400000
					// = 2, shown as "2天".
					Date d1=formatter.parse(formatter.format(Long.valueOf(item.getFtEndDate().trim())));
					Date d2=formatter.parse(formatter.format(System.currentTimeMillis()));
					 long tem = (d1.getTime()-d2.getTime())/(24*60*60*1000);  
					 helper.setText(R.id.remain_day, tem+"天");
				} catch (ParseException e) {
				}
			}else if("3".equals(item.getProjectStatus())||"5".equals(item.getProjectStatus())){
				bar_time.setVisibility(View.VISIBLE);
				relative_raise_content.setVisibility(View.GONE);
				linear_raise_gains.setVisibility(View.GONE);
				linear_saise_completed.setVisibility(View.VISIBLE);
				image_state.setImageResource(R.drawable.successful);
				String ftCrowndfundNum = item.getFtCrowndfundNum();
				String purchaseNum = item.getPurchaseNum();
				progress.setMax(Integer.parseInt(ftCrowndfundNum));
				progress.setProgress(Integer.parseInt(purchaseNum));
				String num=df.format((Double.parseDouble(purchaseNum))/(Double.parseDouble(ftCrowndfundNum))*100);
				helper.setText(R.id.percent, num+"%");
				remain_txt.setText("剩余天数：");
				SimpleDateFormat formatter;
				formatter = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date d1=formatter.parse(formatter.format(Long.valueOf(item.getFtEndDate().trim())));
					Date d2=formatter.parse(formatter.format(System.currentTimeMillis()));
					 long tem = (d1.getTime()-d2.getTime())/(24*60*60*1000);  
					 helper.setText(R.id.remain_day, tem+"天");
				} catch (ParseException e) {
				}
			}else if("4".equals(item.getProjectStatus())){
				bar_time.setVisibility(View.VISIBLE);
				relative_raise_content.setVisibility(View.GONE);
				linear_raise_gains.setVisibility(View.GONE);
				linear_saise_completed.setVisibility(View.VISIBLE);
				image_state.setImageResource(R.drawable.failure);
				String ftCrowndfundNum = item.getFtCrowndfundNum();
				String purchaseNum = item.getPurchaseNum();
				progress.setMax(Integer.parseInt(ftCrowndfundNum));
				progress.setProgress(Integer.parseInt(purchaseNum));
				progress.setProgressDrawable(view.getResources().getDrawable(R.drawable.progressbar_color_failure));
				String num=df.format((Double.parseDouble(purchaseNum))/(Double.parseDouble(ftCrowndfundNum))*100);
				helper.setText(R.id.percent, num+"%");
				remain_txt.setText("剩余天数：");
				SimpleDateFormat formatter;
				formatter = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date d1=formatter.parse(formatter.format(Long.valueOf(item.getFtEndDate().trim())));
					Date d2=formatter.parse(formatter.format(System.currentTimeMillis()));
					 long tem = (d1.getTime()-d2.getTime())/(24*60*60*1000);  
					 helper.setText(R.id.remain_day, tem+"天");
				} catch (ParseException e) {
				}
			}else if("6".equals(item.getProjectStatus())){
				relative_raise_content.setVisibility(View.VISIBLE);
				linear_raise_gains.setVisibility(View.VISIBLE);
				bar_time.setVisibility(View.GONE);
				image_state.setImageResource(R.drawable.labelr);
				TextView new_price = helper.getView(R.id.new_price);
				TextView new_prevClose = helper.getView(R.id.new_prevClose);
				if(priceList!=null&&priceList.size()>0){
				   for(int i=0;i<priceList.size();i++){
					   if(item.getProductCode().equals(priceList.get(i).getSymbol())){
						   try {
							   double price = Double.parseDouble(priceList.get(i).getPrice());
							   double prevClose = Double.parseDouble(priceList.get(i).getPrevClose());
							   // Example: price 10.5 and prevClose 10 give change "0.50" and
							   // "5.00%", drawn in red with the up icon. A fall is drawn in green
							   // with the drop icon.
							   String nums = df.format(price-prevClose);
							   String num = df.format((price-prevClose)/prevClose*100);
							   new_price.setText(nums);
							   new_prevClose.setText(num+"%");
							   if(price>=prevClose){
								   image_price.setImageResource(R.drawable.up);
								   new_price.setTextColor(Color.parseColor("#ff5252"));
								   new_prevClose.setTextColor(Color.parseColor("#ff5252"));
							   }else{
								   image_price.setImageResource(R.drawable.drop);
								   new_price.setTextColor(Color.parseColor("#4ba755"));
								   new_prevClose.setTextColor(Color.parseColor("#4ba755"));
							   }
						} catch (Exception e) {
							   new_price.setText("0.00");
							   new_prevClose.setText("0.00%");
							   image_price.setImageResource(R.drawable.up);
							   new_price.setTextColor(Color.parseColor("#ff5252"));
							   new_prevClose.setTextColor(Color.parseColor("#ff5252"));
						}
					   }
				   }
				}
			}else if("1".equals(item.getProjectStatus())){
				bar_time.setVisibility(View.VISIBLE);
				linear_raise_gains.setVisibility(View.GONE);
				relative_raise_content.setVisibility(View.GONE);
				linear_saise_completed.setVisibility(View.GONE);
				image_state.setImageResource(R.drawable.labelo);
				remain_txt.setText("距上线：");
				SimpleDateFormat formatter;
				formatter = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date d1=formatter.parse(formatter.format(Long.valueOf(item.getFtStartDate().trim())));
					Date d2=formatter.parse(formatter.format(Long.valueOf(item.getPreheatTime().trim())));
					 long tem = (d1.getTime()-d2.getTime())/(24*60*60*1000);  
					 Date d3=formatter.parse(formatter.format(Long.valueOf(item.getFtStartDate().trim())));
					 Date d4=formatter.parse(formatter.format(System.currentTimeMillis()));
					 long tems = (d3.getTime()-d4.getTime())/(24*60*60*1000);  
					 helper.setText(R.id.remain_day, String.valueOf(tems)+"天");
					 progress.setMax(Integer.parseInt(String.valueOf(tem)));
					 progress.setProgress(Integer.parseInt(String.valueOf(tems)));
				} catch (ParseException e) {
				}
			}
			// Filled for every row whatever its status, including status codes that match no
			// branch above.
			ImageView image_star_photo = helper.getView(R.id.image_star_photo);
			ImageLoaderUtils.loadingImage(getActivity(), image_star_photo, item.getPicPath());
			helper.setText(R.id.name, item.getProjectName());
			helper.setText(R.id.code, "（代码："+item.getProductCode()+"）");
			// The distribute price arrives as a string and is shown with two decimals.
			helper.setText(R.id.price, df.format(Double.parseDouble(item.getFtDistributePrice())));
			helper.setText(R.id.text_content, item.getProjectDesc());
			}
			}
		};
		raise_list_view.setAdapter(comm);
	}
	@Override
	public void onClick(View v) {
		// Only the login entry is handled; it opens LoginActivity.
		switch (v.getId()) {
		case R.id.head_left_click:
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}		
	}
	@Override
	public void onResume() {
		super.onResume();
		String token = SharedPreferencesManager.getTOKEN();
		if(StringUtil.isNotEmpty(token)){
			head_left_click.setVisibility(View.GONE);
		}else{
			head_left_click.setVisibility(View.VISIBLE);
		}
	}
	
}
