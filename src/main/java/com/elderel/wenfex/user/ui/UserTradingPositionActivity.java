/*
 * Lists the user's trading positions and lets them jump into trading for active products. initView
 * builds the header and immediately calls loadData, which shows a loading dialog and posts the
 * stored user id and token to the trading-position endpoint. The response body is parsed as a JSON
 * array of TradingPositionModel and bound row by row. Each row shows total quantity, price, market
 * value and an action label chosen from the item's active and off-market flags. Tapping the action
 * on an active row sets the product to trade and sends three broadcasts before closing.
 */
package com.elderel.wenfex.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.elderel.wenfex.common.utils.ToastManager;
import com.elderel.wenfex.common.volley.fragment.LoadingFragment;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.trading.ui.FragmentTrading;
import com.elderel.wenfex.user.model.TradingPositionModel;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;

/**
 * 交易持仓
 */
public class UserTradingPositionActivity extends BaseActivity {
    private ListView mTradingPosition;
    private LoadingFragment load;
    /**
     * Parsed positions. This stays null until a response parses as an array.
     */
    private List<TradingPositionModel> mTradingPositionModelArray = null;
    /**
     * The three intents are built once and reused by every row's click. Each putExtra call
     * therefore overwrites the same key instead of adding a new one.
     */
    private Intent tradingPageIntent = new Intent("com.elderel.trading.change.page");
    private Intent homePageIntent = new Intent("com.elderel.home.change.page");
    private Intent tradingBuyIntent = new Intent("com.elderel.trading.buy");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trading_position_layout);
        // No token check is done here; loadData posts whatever user id and token are stored.
        initView();
    }

    private void initView() {
        mTradingPosition = (ListView) findViewById(R.id.mTradingPosition);


        RelativeLayout mRight = (RelativeLayout) findViewById(R.id.head_right_click);
        mRight.setVisibility(View.GONE);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("交易持仓");

        RelativeLayout left_click = (RelativeLayout) findViewById(R.id.head_left_click);
        left_click.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityManager.getAppManager().finishActivity();
            }
        });

        loadData();
    }

    private void loadData() {
        load = LoadingFragment.getInitialize();
        load.show(getSupportFragmentManager(), "加载中...");

        RequestParams rp = new RequestParams();
        rp.put("userId", SharedPreferencesManager.getUserId());
        rp.put("token", SharedPreferencesManager.getTOKEN());
        IRequest.post(API.TRADING_POSITION, rp, new RequestListener() {

            @Override
            public void requestSuccess(String json) throws JSONException {
                Log.d("TRDING_POSITION_DATA", json);
                // Dismissed before parsing, so the dialog closes even when nothing gets bound.
                load.dismiss();

                // Expects the body itself to be a JSON array. A null result leaves the list
                // without an adapter.
                mTradingPositionModelArray = JSON.parseArray(json, TradingPositionModel.class);
                if (mTradingPositionModelArray != null) {
                    mTradingPosition.setAdapter(new CommonAdapter<TradingPositionModel>(UserTradingPositionActivity.this, R.layout.item_trading_position_layout, mTradingPositionModelArray) {
                        @Override
                        public void convert(ViewHolder helper, final TradingPositionModel item) {
                            helper.setText(R.id.name, item.getProductName());
                            // Total quantity is free plus freeze plus locked. For example, 5 + 2 +
                            // 3 shows 10.
                            helper.setText(R.id.count, (item.getFree() + item.getFreeze() + item.getLocked()) + "");
                            helper.setText(R.id.market_price, item.getPrice() + "");

                            BigDecimal bigDecimal = new BigDecimal((item.getFree() + item.getFreeze() + item.getLocked()));
                            // Market value is that total times the price, computed in BigDecimal
                            // and formatted to two decimals. For example, 10 × 1.5 gives "15.00".
                            BigDecimal multiply = bigDecimal.multiply(new BigDecimal(item.getPrice()));
                            String mMarket_value = new DecimalFormat("0.00").format(multiply.doubleValue());
                            helper.setText(R.id.market_value, mMarket_value);
                            // Clears any listener set earlier on this action view. If the same
                            // view is bound again for an inactive item, it is then not left
                            // clickable.
                            helper.getView(R.id.maction).setOnClickListener(null);

                            if (item.isActive()) {
                                helper.setTextColor(R.id.maction,"#2c9bf2");
                                helper.setText(R.id.maction, "进入交易");
                                helper.getView(R.id.maction).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // FragmentTrading.proname is a static field, so the chosen
                                        // product symbol stays set for the trading screen that the
                                        // following broadcasts switch to.
                                        FragmentTrading.proname = item.getProductSymbol();
                                        tradingPageIntent.putExtra("status", 0);
                                        sendBroadcast(tradingPageIntent);

                                        homePageIntent.putExtra("statuss", 0);
                                        sendBroadcast(homePageIntent);

                                        tradingBuyIntent.putExtra("statuss", 0);
                                        sendBroadcast(tradingBuyIntent);
                                        ActivityManager.getAppManager().finishActivity();
                                    }
                                });
                            } else if (!item.isActive() && item.isOffMarket()) {
                                helper.setTextColor(R.id.maction,"#000000");
                                helper.setText(R.id.maction, "退市");
                            } else {
                                helper.setTextColor(R.id.maction,"#000000");
                                helper.setText(R.id.maction, "停牌");
                            }
                        }
                    });
                }

            }

            @Override
            public void requestError(VolleyError e) {
                load.dismiss();
                ToastManager.show(UserTradingPositionActivity.this, "加载失败");
            }
        });
    }


    /**
     * Left empty; the header back button and the row actions have their own listeners.
     */
    @Override
    public void onClick(View v) {
    }
}
