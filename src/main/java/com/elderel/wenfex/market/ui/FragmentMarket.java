/*
 * Shows the market list and keeps it fresh by polling. onCreateView fetches once, then starts a
 * thread that waits 1 s and fetches every 5 s while LOAD_DATA is true. Each successful response is
 * parsed into mMarketRoot, and setAdapter binds its list, drawing change and percent in green or
 * red. Clicking a row opens KChartsActivity with that row's symbol and name. onPause, onStop and
 * onDestroy clear the flag; onResume sets it again and restarts the thread if the old one has
 * exited.
 */
package com.elderel.wenfex.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elderel.wenfex.common.adapter.CommonAdapter;
import com.elderel.wenfex.common.adapter.ViewHolder;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.market.model.MarketModel;
import com.elderel.wenfex.market.model.MarketRoot;
import com.elderel.wenfex.raise.ui.KChartsActivity;
import com.elderel.wenfex.elderel.R;

import java.text.DecimalFormat;

/**
 * 行情
 *
 */
public class FragmentMarket extends Fragment {

    //声明控件
    private ListView list_market;
    /**
     * Replaced whole by each successful poll; row clicks index into it by position, which matches
     * the rows shown because setAdapter wraps this same list.
     */
    protected MarketRoot mMarketRoot;
    private CommonAdapter<MarketModel> comm;

    /**
     * Cleared in onPause, onStop and onDestroy. onResume sets it back and, once the loop has read
     * false and exited, starts polling again.
     */
    private boolean LOAD_DATA = true;
    /**
     * onResume checks isAlive on this thread so that a second loop is not started while the
     * previous one is still sleeping.
     */
    private Thread mLoadThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market, container, false);
        /*头部控件*/
        TextView title = (TextView) view.findViewById(R.id.title);//标题
        title.setText("行情");

        RelativeLayout head_left_click = (RelativeLayout) view.findViewById(R.id.head_left_click);// 左侧图片背景
        head_left_click.setVisibility(View.GONE);

        RelativeLayout head_right_click = (RelativeLayout) view.findViewById(R.id.head_right_click);// 右侧图片背景
        head_right_click.setVisibility(View.GONE);

        // 加载数据
        loadData();
        list_market = (ListView) view.findViewById(R.id.list_market);
        // Together with the call above this gives two fetches near startup: one at once and one
        // from the thread about 1 s later.
        whileLoadData();
        list_market.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(getActivity(), KChartsActivity.class);
                intent.putExtra("symbol", mMarketRoot.getData().get(position).getSymbol());
                intent.putExtra("name", mMarketRoot.getData().get(position).getName());
                getActivity().startActivity(intent);
            }

        });
        return view;
    }

    private void loadData() {
        IRequest.get(API.MARKET_LIST, new RequestListener() {

            @Override
            public void requestSuccess(String result) {
                Log.e("martket_data", result);
                // The whole MarketRoot is swapped, so rows missing from a new response vanish from
                // the list and a fresh adapter is built for it.
                mMarketRoot = JSON.parseObject(result, MarketRoot.class);
                setAdapter();
            }

            @Override
            public void requestError(VolleyError error) {

            }
        });
    }

    public void setAdapter() {
        comm = new CommonAdapter<MarketModel>(getActivity(), R.layout.market_item_layout, mMarketRoot.getData()) {

            @Override
            public void convert(ViewHolder helper, MarketModel item) {
                helper.setText(R.id.name, item.getName());
                helper.setText(R.id.code, item.getSymbol());
                DecimalFormat dfs = new DecimalFormat("0.00");
                // The change is close minus previous close; for close 10.5 and prevClose 10 this
                // formats to "0.50", shown below as "+0.50".
                String format = dfs.format((item.getClose() - item.getPrevClose()));

                // Only a strictly positive change gets a "+"; a zero change prints "0.00" and a
                // negative one keeps its own minus sign.
                helper.setText(R.id.as_price, item.getClose() - item.getPrevClose() > 0 ? "+" + format : format);

                helper.setText(R.id.price, "¥" + dfs.format(item.getClose()));

                // 计算涨跌幅
                double percent = Math.abs(item.getClose() - item.getPrevClose()) / item.getPrevClose() * 100;
                DecimalFormat df = new DecimalFormat("0.0");
                // The percent is unsigned: 10.5 against 10 gives 0.5 / 10 * 100 = 5.0, shown as
                // "5.0%"; direction is carried only by the color and by the sign on as_price. A
                // zero change stays green.
                String fall_price = df.format(percent);


                helper.setText(R.id.fall_price, fall_price + "%");
                String color = "#4ba755";
                if ((item.getClose() - item.getPrevClose()) < 0) {
                    color = "#ff5252";
                }
                helper.setTextColor(R.id.as_price, color);
                helper.setTextColor(R.id.price, color);
                helper.setTextColor(R.id.fall_price, color);

            }

        };

        list_market.setAdapter(comm);
    }

    private void whileLoadData() {
        mLoadThread = new Thread() {

            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    // The flag is read only before each fetch, so once it is cleared the thread
                    // may still be inside its 5 s sleep and exits only at the next check.
                    while (LOAD_DATA) {
                        loadData();
                        Thread.sleep(5000);
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        mLoadThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOAD_DATA = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        LOAD_DATA = true;
        // If onResume comes during that sleep, the old thread is still alive, reads LOAD_DATA as
        // true again and keeps polling, so no second thread is started.
        if (!mLoadThread.isAlive()) {
            whileLoadData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LOAD_DATA = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        LOAD_DATA = false;
    }

}
