/*
 * Shows the details of the product named by the static FragmentTrading.proname in two parts: a
 * server page loaded into a WebView, and earnings figures fetched as JSON into text views and an
 * image. onCreateView finds the views, configures and loads the web page, then requests the
 * earnings. A receiver registered in initView and unregistered in onDestroyView repeats both loads
 * whenever its broadcast arrives.
 */
package com.elderel.wenfex.trading.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.utils.ImageLoaderUtils;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.trading.ui.FragmentTrading;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 产品介绍
 */
public class FragmentProductDetails extends Fragment {


    private WebView mWebView;
    private ScrollView mScrollView;
    private LoadDataReceiveBroadCast mLoadDataReceiveBroadCast;
    private ImageView productPic;
    private TextView renewEndDate;
    private TextView circulateNum;
    private TextView sharingRatio;
    private TextView scRevenue;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_product_introduce, container, false);
        // initView must run first, because it assigns mWebView and the views that initWebView and
        // getData's callback write to; it also registers the receiver.
        initView(view);
        initWebView();
        getData();
        return view;
    }

    private void initView(View view) {
        mWebView = (WebView) view.findViewById(R.id.mWebView);
        mScrollView = (ScrollView) view.findViewById(R.id.mScrollView);
        // Scrolls the container to y = 20 pixels when the view is created.
        mScrollView.smoothScrollTo(0, 20);

         productPic= (ImageView)view. findViewById(R.id.productPic);
         renewEndDate= (TextView)view. findViewById(R.id.renewEndDate);
         circulateNum= (TextView)view. findViewById(R.id.circulateNum);
         sharingRatio= (TextView)view. findViewById(R.id.sharingRatio);
         scRevenue= (TextView)view. findViewById(R.id.scRevenue);

        mLoadDataReceiveBroadCast = new LoadDataReceiveBroadCast();
        // Any broadcast with this action reloads both the earnings and the web page.
        getActivity().registerReceiver(mLoadDataReceiveBroadCast, new IntentFilter("com.elderel.trading.buy"));
    }

    private void initWebView() {
        Log.d("详情webview",IRequest.HOST+API.PRODUCT_DETAILS_WEBVIEW+"?symbol="+FragmentTrading.proname);
        // The page is chosen by appending proname as the symbol query parameter; for example, a
        // proname of ABC gives HOST + PRODUCT_DETAILS_WEBVIEW + "?symbol=ABC".
        mWebView.loadUrl(IRequest.HOST+API.PRODUCT_DETAILS_WEBVIEW+"?symbol="+FragmentTrading.proname);
        android.webkit.WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //设置支持多窗口
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDisplayZoomControls(false);
        // A wide viewport with overview mode scales the page to the screen width, and the
        // SINGLE_COLUMN layout fits the content into that width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
                // Cancelling the handler stops the load on a certificate error, so the page is not
                // shown.
                handler.cancel();
            }
            // Loading the link in this same WebView and returning true keeps navigation inside the
            // fragment instead of handing it to another app.
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d("onReceivedError", description + "--加载失败");
            }
        });
    }

    /**
     * Requests earnings for proname and fills the views from a JSON object. A missing or
     * non-numeric field throws, and views set after the failing step are left unchanged.
     */
    public void getData() {
        final RequestParams params = new RequestParams();
        params.put("productCode",FragmentTrading.proname);
        IRequest.post(API.PRODUCT_EARNINGS, params, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.d("获取产品收益信息", json);
                try {
                    JSONObject object=new JSONObject(json);
                    // renewEndDate is epoch milliseconds, shown as yyyy/MM/dd in the device time
                    // zone.
                    Date date = new Date(Long.parseLong(object.getString("renewEndDate")));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                    String dateString = formatter.format(date);
                    DecimalFormat df = new DecimalFormat("0.00");
                    // sharingRatio is a fraction turned into a percentage with two decimals:
                    // 0.1234 becomes "12.34", which is shown as "12.34%".
                    String zhanbi= df.format(Double.parseDouble(object.getString("sharingRatio")) * 100);
                    renewEndDate.setText(dateString);
                    // circulateNum is parsed as a double and cast to int, which drops the
                    // fraction, so "1500.9" shows as 1500.
                    circulateNum.setText(String.valueOf((int) Double.parseDouble(object.getString("circulateNum"))));
                    sharingRatio.setText(zhanbi+"%");
                    // The same scRevenue value appears twice: once plainly and once inside
                    // parentheses followed by a suffix.
                    scRevenue.setText(object.getString("scRevenue")+"("+object.getString("scRevenue")+"/张)");
                    // ImageLoaderUtils loads the image from the URL in productPic.
                    ImageLoaderUtils.loadingImage(getActivity(),productPic,object.getString("productPic"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void requestError(VolleyError e) {
                Log.d("未成交订单 ", "错误");
            }
        });
    }



    @Override
    public void onDestroyView() {
        if (mLoadDataReceiveBroadCast != null) {
            getActivity().unregisterReceiver(mLoadDataReceiveBroadCast);
        }
        super.onDestroyView();
    }
    /**
     * 定义广播接收器
     */
    public class LoadDataReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getData();
            // Both calls read proname at call time, so a broadcast sent after it changes shows the
            // new product.
            initWebView();
        }
    }

}
