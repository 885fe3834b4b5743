/*
 * Displays the detail screen of one project whose id comes from the "projectId" intent extra.
 * onCreate binds the views, attaches a FragmentDynamic for the same id, then calls loadData, which
 * posts the id and fills the screen from the parsed RaiseModel. The labels, progress and section
 * visibility are chosen by project status, and for status "6" ProductPrice fetches a live price.
 * The stored model is shared with the footer click listener, which opens login, switches to
 * trading by broadcasts, or asks mHandler to show a purchase popup. Each popup shown is pushed
 * onto a stack so the back button can dismiss it before finishing.
 */
package com.elderel.wenfex.raise.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elderel.wenfex.common.ActivityManager;
import com.elderel.wenfex.common.BaseActivity;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.tools.StringUtil;
import com.elderel.wenfex.common.utils.ImageLoaderUtils;
import com.elderel.wenfex.common.volley.fragment.LoadingFragment;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.raise.fragment.FragmentDynamic;
import com.elderel.wenfex.raise.model.RaiseModel;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.trading.ui.FragmentTrading;
import com.elderel.wenfex.user.ui.LoginActivity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class RaiseDetailsActivity extends BaseActivity {

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private ImageView picPath; // 项目图片
	private TextView projectName; // 项目名稱
	private TextView projectDesc; // 项目详情
	private TextView projectCode; // 代碼
	private TextView ftDistributePrice; // 眾籌价格
	private TextView scRevenueSharingRatio; // 收益分成比例
	private TextView distributeNum; // 派股总数
	private TextView percent; // 百分比
	private TextView text_price; // 实时价格
	private TextView text_prevClose; // 实时幅度
	private TextView buy_button;
	private TextView earnings_time; // 预计产生收益时间
	private TextView scRevenueDistributeCycle;// 收益期数统计
	private TextView remain_day; // 预眾籌剩余天数
	private TextView remain_text; // 预眾籌剩余天数
	private ProgressBar progress; // 預眾籌進度
	private RelativeLayout head_left_click; // 返回按钮
	private RelativeLayout foot;
	private ImageView diezhang; // 实时涨跌图标
	private ImageView image_state; // 状态图标
	private WebView mWebView; // 项目详细协议
	private BuyPopupwindow buyPopupwindow;
	private LoadingFragment lf;
	/**
	 * Every purchase popup shown by mHandler is pushed here, and the back button dismisses each of
	 * them and then clears the stack.
	 */
	private Stack<BuyPopupwindow> mPopupWindowArray;
	private String projectId;
	private LinearLayout process;
	private LinearLayout linear_raise_gains;
	private LinearLayout linear_raise_time;
	private LinearLayout linear_xiangqin;
	private TextView[] textViews;
	/**
	 * Null until the details request succeeds. The footer listener checks it before reading the
	 * status, and mHandler and ProductPrice read it only after it has been set.
	 */
	private RaiseModel mRaiseModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raise_details);
		fragmentManager = getSupportFragmentManager();
		// The transaction is begun here and committed once FragmentDynamic has been added, so it
		// is used only once.
		fragmentTransaction = fragmentManager.beginTransaction();
		projectId = getIntent().getStringExtra("projectId");
		mPopupWindowArray = new Stack<BuyPopupwindow>();
		// Views must be bound before loadData runs, because its success callback writes straight
		// into these fields.
		initView();
		FragmentDynamic mFragmentDynamic = new FragmentDynamic();
		Bundle bundle = new Bundle();
		// The fragment receives the same project id as this screen, passed on unchanged even when
		// the extra was absent.
		bundle.putString("projectId", projectId);
		mFragmentDynamic.setArguments(bundle);
		fragmentTransaction.add(R.id.raise_dynamic, mFragmentDynamic);
		fragmentTransaction.commit();
		loadData();
	}

	private void initView() {
		lf = LoadingFragment.getInitialize();
		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText("详细介绍");
		RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.head_right_click);
		mRelativeLayout.setVisibility(View.GONE);
		mWebView = (WebView) findViewById(R.id.mWebView);
		projectName = (TextView) findViewById(R.id.projectName);
		projectDesc = (TextView) findViewById(R.id.projectDesc);
		ftDistributePrice = (TextView) findViewById(R.id.ftDistributePrice);
		remain_day = (TextView) findViewById(R.id.remain_day);
		remain_text = (TextView) findViewById(R.id.remain_text);
		progress = (ProgressBar) findViewById(R.id.progress);
		scRevenueDistributeCycle = (TextView) findViewById(R.id.scRevenueDistributeCycle);
		scRevenueSharingRatio = (TextView) findViewById(R.id.scRevenueSharingRatio);
		earnings_time = (TextView) findViewById(R.id.earnings_time);
		projectCode = (TextView) findViewById(R.id.projectCode);
		picPath = (ImageView) findViewById(R.id.picPath);
		distributeNum = (TextView) findViewById(R.id.distributeNum);
		percent = (TextView) findViewById(R.id.percent);
		text_price = (TextView) findViewById(R.id.price);
		text_prevClose = (TextView) findViewById(R.id.prevClose);
		diezhang = (ImageView) findViewById(R.id.diezhang);
		buy_button = (TextView) findViewById(R.id.buy_button);
		image_state = (ImageView) findViewById(R.id.image_state);
		linear_raise_gains = (LinearLayout) findViewById(R.id.linear_raise_gains);
		linear_raise_time = (LinearLayout) findViewById(R.id.linear_raise_time);
		process = (LinearLayout) findViewById(R.id.process);
		linear_xiangqin = (LinearLayout) findViewById(R.id.linear_xiangqin);
		head_left_click = (RelativeLayout) findViewById(R.id.head_left_click);
		head_left_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tracked popup is dismissed before the stack is cleared, because clearing
				// first would drop the only references to popups still on screen. The popup
				// returned by the static getter is then dismissed too, which covers one not held
				// in the stack.
				if (mPopupWindowArray != null) {
					for (int i = 0; i < mPopupWindowArray.size(); i++) {
						mPopupWindowArray.get(i).dismiss();
					}
					mPopupWindowArray.clear();
				}
				if (BuyPopupwindow.getBuyPopupwindow() != null) {
					BuyPopupwindow.getBuyPopupwindow().dismiss();
				}
				finish();
			}
		});
		foot = (RelativeLayout) findViewById(R.id.foot);
		foot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty stored user id sends the user to login without looking at the project
				// at all.
				if (StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
					Intent intent = new Intent(RaiseDetailsActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else if (mRaiseModel == null) {
					// 详情还没有加载或加载失败：没有可交易或购买的项目
				} else if ("6".equals(mRaiseModel.getProjectStatus())) { // 可交易状态
					// For a tradable project the product code is written to a static field of
					// FragmentTrading, then three broadcasts are sent. The trading-page intent
					// carries its flag under "status", while the other two use "statuss", so their
					// receivers must read those exact keys.
					FragmentTrading.proname = mRaiseModel.getProductCode();
					Intent tradingPageIntent = new Intent();
					tradingPageIntent.setAction("com.elderel.trading.change.page");
					Intent homePageIntent = new Intent();
					homePageIntent.setAction("com.elderel.home.change.page");
					Intent tradingBuyIntent = new Intent();
					tradingBuyIntent.setAction("com.elderel.trading.buy");
					tradingPageIntent.putExtra("status", 0);
					RaiseDetailsActivity.this.sendBroadcast(tradingPageIntent);
					homePageIntent.putExtra("statuss", 0);
					RaiseDetailsActivity.this.sendBroadcast(homePageIntent);
					tradingBuyIntent.putExtra("statuss", 0);
					RaiseDetailsActivity.this.sendBroadcast(tradingBuyIntent);
					ActivityManager.getAppManager().finishActivity();
				} else {
					// Any loaded status other than "6" posts message 272 and dims the window to
					// half opacity. The popup's dismiss listener restores full opacity.
					mHandler.sendEmptyMessage(272); // 显示购买弹窗
					backgroundAlpha(0.5f);// 0.0-1.0

				}
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Created as an activity field, so it binds to the main looper and handleMessage runs on the
	 * UI thread.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 272:
				// Builds the popup from the project id and the distribution price of the loaded
				// model, which relies on mRaiseModel being set. The footer listener checks this
				// before posting.
				buyPopupwindow = new BuyPopupwindow().getInstantiation(
						RaiseDetailsActivity.this, projectId,
						mRaiseModel.getFtDistributePrice());
				// INPUT_METHOD_NEEDED lets the soft keyboard appear over the window while the
				// popup's fields take input.
				buyPopupwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				buyPopupwindow.showAtLocation(foot, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				buyPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						backgroundAlpha(1f);
					}
				});
				mPopupWindowArray.add(buyPopupwindow);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 设置窗口背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// The alpha applies to the whole activity window: 0.5f dims it behind the purchase popup
		// and 1f restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	private void loadData() {
        // The loading dialog stays up until requestSuccess reaches its end or requestError runs.
        lf.show(getSupportFragmentManager(), "加载数据...");
		RequestParams params = new RequestParams();
		params.put("projectId", projectId);
		IRequest.post(API.RAISE_DETAILS, params, new RequestListener() {

			@Override
			public void requestSuccess(String result) {

				Log.d("众筹详情：", result);
				// The model is kept in a field so the footer listener and the popup handler can
				// use it after this callback returns.
				mRaiseModel = JSON.parseObject(result, RaiseModel.class);
				if ("2".equals(mRaiseModel.getProjectStatus())) {

					linear_raise_gains.setVisibility(View.GONE);
					image_state.setImageResource(R.drawable.labelb);

					String numOfCrow = mRaiseModel.getFtCrowndfundNum();
					String purchaseNum = mRaiseModel.getPurchaseNum();
					// The bar uses raw counts: its max is the crowdfunding target and its progress
					// is the purchased amount. The percentage divides the two as doubles, so 250
					// of 1000 gives 0.25 × 100, shown as "25.00%".
					progress.setMax(Integer.parseInt(numOfCrow));
					progress.setProgress(Integer.parseInt(purchaseNum)); // 设置百分比
					DecimalFormat df = new DecimalFormat("0.00");
					String percentText = df.format((Double.parseDouble(purchaseNum) / Double
							.parseDouble(numOfCrow)) * 100);

					percent.setText(percentText + "%");
					remain_text.setText("剩余天数");

					SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
					try {
						// Formatting and re-parsing with "yyyy-MM-dd" truncates both timestamps to
						// local midnight, so the difference is a whole number of days. An end date
						// three days ahead gives 259200000 / 86400000 = 3, shown as "3天", and a
						// past end date gives a negative count. On ParseException, remain_day
						// keeps its previous text.
						Date date = ft.parse(ft.format(Long
								.valueOf(mRaiseModel.getFtEndDate().trim())));
						Date clDate = ft.parse(ft.format(System.currentTimeMillis()));
						long day = ((date.getTime() - clDate.getTime()) / (1000 * 60 * 60 * 24));
						remain_day.setText(day + "天");
					} catch (ParseException e1) {
					}
				} else if ("3".equals(mRaiseModel.getProjectStatus())
						|| "5".equals(mRaiseModel.getProjectStatus())) { // 眾籌成功
					// Uses the same progress and day count as status "2", but hides the footer so
					// no purchase can start.
					image_state.setImageResource(R.drawable.successful);
					linear_raise_gains.setVisibility(View.GONE);
					foot.setVisibility(View.GONE);
					String numOfCrow = mRaiseModel.getFtCrowndfundNum();
					String purchaseNum = mRaiseModel.getPurchaseNum();
					progress.setMax(Integer.parseInt(numOfCrow));
					progress.setProgress(Integer.parseInt(purchaseNum)); // 设置百分比

					DecimalFormat df = new DecimalFormat("0.00");
					String percentText = df.format((Double.parseDouble(purchaseNum) / Double
							.parseDouble(numOfCrow)) * 100);
					percent.setText(percentText + "%");
					remain_text.setText("剩余天数");
					SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
					try {
						Date date = ft.parse(ft.format(Long
								.valueOf(mRaiseModel.getFtEndDate().trim())));
						Date clDate = ft.parse(ft.format(System.currentTimeMillis()));
						long day = ((date.getTime() - clDate.getTime()) / (1000 * 60 * 60 * 24));
						remain_day.setText(day + "天");
					} catch (ParseException e1) {
					}
				} else if ("4".equals(mRaiseModel.getProjectStatus())) { // 眾籌失败
					image_state.setImageResource(R.drawable.failure);
					linear_raise_gains.setVisibility(View.GONE);
					foot.setVisibility(View.GONE);
					String numOfCrow = mRaiseModel.getFtCrowndfundNum();
					String purchaseNum = mRaiseModel.getPurchaseNum();
					progress.setMax(Integer.parseInt(numOfCrow));
					progress.setProgress(Integer.parseInt(purchaseNum)); // 设置百分比
					// Status "4" also swaps the bar's drawable to progressbar_color_failure, on
					// top of the shared progress and day count.
					progress.setProgressDrawable(RaiseDetailsActivity.this
							.getResources()
							.getDrawable(R.drawable.progressbar_color_failure));
					DecimalFormat df = new DecimalFormat("0.00");
					String percentText = df.format((Double.parseDouble(purchaseNum) / Double
							.parseDouble(numOfCrow)) * 100);
					percent.setText(percentText + "%");
					remain_text.setText("剩余天数");
					SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
					try {
						Date date = ft.parse(ft.format(Long
								.valueOf(mRaiseModel.getFtEndDate().trim())));
						Date clDate = ft.parse(ft.format(System.currentTimeMillis()));
						long day = ((date.getTime() - clDate.getTime()) / (1000 * 60 * 60 * 24));
						remain_day.setText(day + "天");
					} catch (ParseException e1) {
					}
				} else if ("6".equals(mRaiseModel.getProjectStatus())) { // 可交易状态
					// Tradable projects hide the progress, time row and detail images. The footer
					// text becomes "进入交易", which matches the footer listener's status "6" branch.
					progress.setVisibility(View.GONE);
					linear_raise_time.setVisibility(View.GONE);
					linear_xiangqin.setVisibility(View.GONE);// 详情图片
					buy_button.setText("进入交易");
					image_state.setImageResource(R.drawable.labelr);
					ProductPrice();// 实时价格和涨幅
				} else if ("1".equals(mRaiseModel.getProjectStatus())) { // 预眾籌状态
					// Before launch the footer, gains and process rows are hidden, and the
					// progress bar counts days rather than shares.
					foot.setVisibility(View.GONE);
					linear_raise_gains.setVisibility(View.GONE);
					process.setVisibility(View.GONE);
					image_state.setImageResource(R.drawable.labelo);
					remain_text.setText("距上线");
					SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
					try {
						Date date = ft.parse(ft.format(Long
								.valueOf(mRaiseModel.getFtStartDate().trim())));
						Date clDate = ft.parse(ft.format(Long
								.valueOf(mRaiseModel.getPreheatTime().trim())));

						// max is the number of days from the preheat time to the start date, and
						// day is the number of days from today to the start date. Preheat ten days
						// before start, viewed four days before start, gives max 10 and progress
						// 4, so the bar empties as launch approaches.
						long max = ((date.getTime() - clDate.getTime()) / (1000 * 60 * 60 * 24));

						Date datese = ft.parse(ft.format(Long
								.valueOf(mRaiseModel.getFtStartDate().trim())));
						Date clDate1 = ft.parse(ft.format(System.currentTimeMillis()));
						long day = ((datese.getTime() - clDate1.getTime()) / (1000 * 60 * 60 * 24));
						remain_day.setText(day + "天");

						progress.setMax(Integer.parseInt(String.valueOf(max)));
						progress.setProgress(Integer.parseInt(String
								.valueOf(day)));
					} catch (ParseException e1) {
					}
				}
				// The fields below are filled for every status, including a status that matches
				// none of the branches above.
				DecimalFormat df = new DecimalFormat("0.00");
				double scRevenueSharingRationum = Double
						.parseDouble(mRaiseModel.getScRevenueSharingRatio());

				distributeNum // 总派股金额
						.setText(mRaiseModel.getDistributeNum());
				projectCode.setText(mRaiseModel.getProductCode());
				projectName.setText(mRaiseModel.getProjectName());
				projectDesc.setText(mRaiseModel.getProjectDesc());
				ftDistributePrice
						.setText(df.format(Double.parseDouble(mRaiseModel
								.getFtDistributePrice())));
				// The cycle arrives as numeric text and the cast truncates it, so "12.0" is shown
				// as "12期".
				scRevenueDistributeCycle
						.setText((int) Double.parseDouble(mRaiseModel
								.getScRevenueDistributeCycle())
								+ "期");
				// The ratio arrives as a fraction, so 0.15 is shown as "15.00%".
				scRevenueSharingRatio.setText(df
						.format(100 * scRevenueSharingRationum)
						+ "%");
				ImageLoaderUtils.loadingImage(RaiseDetailsActivity.this, picPath,
						mRaiseModel.getPicPath());

				// The renewal start and end values are epoch-millisecond strings, shown here as
				// yyyy/MM/dd.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
				Date date = new Date(Long.parseLong(mRaiseModel
						.getScRenewStartDate()));
				String startTime = formatter.format(date);

				SimpleDateFormat formatters = new SimpleDateFormat("yyyy/MM/dd");
				Date dates = new Date(Long.parseLong(mRaiseModel
						.getScRenewEndDate()));
				String endTime = formatters.format(dates);

				earnings_time.setText(startTime + "起始日 - " + endTime + "截止日");
				// The description page loads only when the model carries a non-empty project id,
				// and the URL uses the model's id rather than the intent extra.
				if (StringUtil.isNotEmpty(mRaiseModel.getProjectId())) {

					Log.d("WEBVIEW", IRequest.HOST + API.PROJECT_DESC + "?projectId="+ mRaiseModel.getProjectId());
					mWebView.setWebViewClient(new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							view.loadUrl(url);
							return true;
						};
					});
					
					mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
					mWebView.getSettings().setSupportZoom(true);
					mWebView.getSettings().setBuiltInZoomControls(true);
					mWebView.getSettings().setUseWideViewPort(true);
		            WebSettings mWebSettings = mWebView.getSettings();
		            // Pinch zoom stays enabled through the built-in controls, while the on-screen
		            // zoom buttons are hidden.
		            mWebSettings.setDisplayZoomControls(false);
		            mWebSettings.setUseWideViewPort(true);
		            mWebSettings.setJavaScriptEnabled(true);
		            mWebSettings.setSupportMultipleWindows(true);  
		            mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		            WindowManager wm = (WindowManager) RaiseDetailsActivity.this.getApplication().getSystemService(Context.WINDOW_SERVICE);
		            int width = wm.getDefaultDisplay().getWidth();
		            // The initial scale is a percentage derived from the screen width: a
		            // 1080-pixel display gives 1080 / 8 − 3 = 132.
		            mWebView.setInitialScale(width / 8 - 3);
		            mWebSettings.setUseWideViewPort(true);
		            mWebSettings.setLoadWithOverviewMode(true);
					mWebView.loadUrl(IRequest.HOST + API.PROJECT_DESC
							+ "?projectId="
							+ mRaiseModel.getProjectId());
				}

				lf.dismiss();
			}

			@Override
			public void requestError(VolleyError exception) {
				// On failure the loading dialog is dismissed and its reference is dropped, so the
				// views keep their layout defaults.
				if (lf != null) {
					lf.dismiss();
					lf = null;
				}
			}
		});
	}

	/**
	 * 获取实时价格和涨幅
	 */

	public void ProductPrice() {

		// Called only from the status "6" branch after mRaiseModel has been set. The product code
		// is sent as the symbol query parameter.
		IRequest.get(API.PRODUCT_PRICE
				+ "?symbol=" + mRaiseModel.getProductCode(), new RequestListener() {

			@Override
			public void requestSuccess(String result) {

				Log.d("获取某个产品的价格:", result);
				JSONObject priceJson;
				try {
					priceJson = new JSONObject(result);
					double px = Double.parseDouble(priceJson.getString("price"));// 实时价格

					double preClose = Double.parseDouble(priceJson.getString("prevClose"));// 昨收价
					DecimalFormat df = new DecimalFormat("0.00");
					// text_price shows the change, not the price: a price of 10.50 against a
					// previous close of 10.00 gives "0.50" and "5.00%".
					String change = df.format(px - preClose);
					String changePercent = df.format((px - preClose) / preClose * 100); //百分比
					text_price.setText(change);
					text_prevClose.setText(changePercent + "%");
					// An unchanged price counts as rising. The chosen color is applied alike to
					// the change, the percentage and the distribution price.
					if (px >= preClose) {
						diezhang.setImageResource(R.drawable.up);
						text_price.setTextColor(Color.parseColor("#ff5252"));
						text_prevClose.setTextColor(Color.parseColor("#ff5252"));
						ftDistributePrice.setTextColor(Color.parseColor("#ff5252"));
					} else {
						diezhang.setImageResource(R.drawable.drop);
						text_price.setTextColor(Color.parseColor("#4ba755"));
						text_prevClose.setTextColor(Color.parseColor("#4ba755"));
						ftDistributePrice.setTextColor(Color.parseColor("#4ba755"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void requestError(VolleyError exception) {

				// Errors are only logged, so the price views keep whatever they showed before.
				Log.d("获取某个产品的价格:", "错误");
			}
		});
	}

}
