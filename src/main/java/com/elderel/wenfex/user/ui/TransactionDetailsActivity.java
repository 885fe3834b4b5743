/*
 * Lists the logged-in user's trade history and opens TradingDetailActivity for a tapped row.
 * onCreate redirects to login when no token is stored. Otherwise initView binds views and creates
 * the loading dialog, and loadData shows that dialog, posts a page query and, on success, parses
 * the reply with fastjson into mTradesRoot. setAdapter then binds the trades to the list. The
 * dialog is dismissed on a zero total, empty data, a bound list or a network error.
 */
package com.elderel.wenfex.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.elderel.wenfex.user.model.Trades;
import com.elderel.wenfex.user.model.TradesRoot;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史成交
 * */
public class TransactionDetailsActivity extends BaseActivity {

    private ListView randsaction_listview;
    private CommonAdapter<Trades> mCommonAdapter;
    private TradesRoot mTradesRoot;
    /**
     * Page number sent with each request; starts at 1.
     */
    private int page = 1;
    private LoadingFragment load;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);
        // Returning before initView leaves load and the list unset, so nothing later in onCreate
        // may touch them.
        if(StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())){
            ToastManager.show(this,"请先登录");
            ActivityManager.getAppManager().finishActivity();
            StartActivity(LoginActivity.class);
            return;
        }
        initView();
        loadData();
    }

    private void initView() {

        RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        left_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityManager.getAppManager().finishActivity();
            }
        });

        load = LoadingFragment.getInitialize();
        randsaction_listview = (ListView) findViewById(R.id.randsaction_listview);

        RelativeLayout head_right_click = (RelativeLayout) findViewById(R.id.head_right_click);
        head_right_click.setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("历史成交");
        ImageView mImages = (ImageView) findViewById(R.id.button_left);
        mImages.setImageResource(R.drawable.back);
    }


    private void loadData() {
        load.show(getSupportFragmentManager(),"Loading...");
        RequestParams rp = new RequestParams();
        rp.put("userId", SharedPreferencesManager.getUserId());
        rp.put("token", SharedPreferencesManager.getTOKEN());
        // The time range runs from 0 to now in epoch milliseconds, so it covers every trade up to
        // the moment of the request.
        rp.put("start","0");
        rp.put("end",String.valueOf(System.currentTimeMillis()));
        rp.put("page",String.valueOf(page));
        IRequest.post(API.USER_TRADES, rp, new RequestListener() {
            @Override
            public void requestSuccess(String response) throws JSONException {
                Log.d("SUCCESS",response);
                try {
                    JSONObject object = new JSONObject(response);
                    // A total of 0 ends the flow without building an adapter. If the reply lacks
                    // "total" or is not a JSON object, the exception is caught here and parsing
                    // continues below.
                    if(object.getInt("total") == 0){
                        load.dismiss();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // fastjson maps the whole reply onto TradesRoot, whose getData list backs both the
                // adapter and the item clicks.
                mTradesRoot = JSON.parseObject(response,TradesRoot.class);
                setAdapter();
            }

            @Override
            public void requestError(VolleyError volleyError) {
                if(load != null){
                    load.dismiss();
                }
                ToastManager.show(TransactionDetailsActivity.this,"系统繁忙,稍后再试");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }

    }

    private void setAdapter(){
        // Checked again because a nonzero total can still arrive with a null or empty data list.
        if(mTradesRoot.getData() == null || mTradesRoot.getData().size() == 0){
            load.dismiss();
            return;
        }
        //将成交记录绑定到列表
        mCommonAdapter = new CommonAdapter<Trades>(this, R.layout.item_list_transaction_details, mTradesRoot.getData()) {
            @Override
            public void convert(ViewHolder helper, Trades item) {
                // Each row's epoch-millisecond time is split into a yyyy-MM-dd date and an
                // HH:mm:ss time, both in the device's default time zone; the price gets + for BUY
                // and - otherwise.
                Date date = new Date(Long.parseLong(item.getTime().trim()));
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String dateString = formatter.format(date);
                SimpleDateFormat formatters = new SimpleDateFormat("HH:mm:ss");
                String timeString = formatters.format(date);
                helper.setText(R.id.price, item.getSide().equals("BUY")?"+"+item.getPrice():"-"+item.getPrice());
                helper.setText(R.id.date, dateString);
                helper.setText(R.id.time, timeString);
                helper.setText(R.id.name, item.getProductName());
            }
        };
        randsaction_listview.setAdapter(mCommonAdapter);
        randsaction_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes the same list the adapter was built from, so the tapped row and
                // the Trades passed on match.
                Trades trades = mTradesRoot.getData().get(position);
                Intent intent = new Intent(TransactionDetailsActivity.this, TradingDetailActivity.class);
                // The key "trades" is the one TradingDetailActivity reads with
                // getSerializableExtra.
                intent.putExtra("trades", trades);
                BaseActivity.StartActivity(intent);

            }
        });
        // Dismissed only after the list is set, so the dialog covers the binding work.
        load.dismiss();
    }
}
