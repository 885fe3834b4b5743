/*
 * Shows the user's open orders in a list and lets the user cancel one after confirming. getData
 * posts the stored user id and token and turns the returned JSON array into DealModel rows, and
 * setAdapter binds those rows to the list. Tapping a row gives its undo button a listener.
 * Pressing that button fills the shared params field with the row's symbol and order id, and the
 * confirm dialog then passes params to cancellations. A successful cancel calls getData again. A
 * broadcast receiver, registered with the view and unregistered in onDestroyView, also reloads the
 * list on demand.
 */
package com.elderel.wenfex.trading.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elderel.wenfex.common.adapter.CommonAdapter;
import com.elderel.wenfex.common.adapter.ViewHolder;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.trading.model.DealModel;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentNoDeal extends Fragment {


  private ListView list_clinch_deal;
  /**
   * Replaced with a new list on each successful fetch in getData and then handed to a new adapter;
   * it stays null until the first fetch succeeds.
   */
  protected List<DealModel> mDealRoot;
  private CommonAdapter<DealModel> comm;
  /**
   * Shared by the undo click and the dialog's confirm button: it is filled when an undo button is
   * pressed and read by cancellations. It is never cleared, so it keeps the last order chosen.
   */
  private RequestParams params = null;
  private LoadDataReceiveBroadCast mLoadDataReceiveBroadCast;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater
        .inflate(R.layout.fragment_no_deal, container, false);
    list_clinch_deal = (ListView) view.findViewById(R.id.list_clinch_deal);
    // A row's undo button gets its listener only inside this row-click handler, so the row must be
    // tapped before its undo button responds. The symbol and order id come from the row's own text
    // views, which setAdapter fills.
    list_clinch_deal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final TextView button_undo = (TextView) view.findViewById(R.id.button_undo);
        final TextView text_symbol = (TextView) view.findViewById(R.id.text_symbol);
        final TextView text_orderId = (TextView) view.findViewById(R.id.text_orderId);
        button_undo.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
             params = new RequestParams();
            params.put("userId", SharedPreferencesManager.getUserId());
            params.put("token", SharedPreferencesManager.getTOKEN());
            params.put("symbol", text_symbol.getText().toString());
            params.put("orderId", text_orderId.getText().toString());
            showCancelAlert();
          }
        });
      }
    });
    mLoadDataReceiveBroadCast = new LoadDataReceiveBroadCast();
    // Registered here and unregistered in onDestroyView, so the receiver is tied to the view's
    // lifetime; any broadcast with this action reloads the list.
    getActivity().registerReceiver(mLoadDataReceiveBroadCast,new IntentFilter("com.elderel.trading.nodeal.data"));
    return view;
  }

  @Override public void onDestroyView() {
    if (mLoadDataReceiveBroadCast != null) {
      getActivity().unregisterReceiver(mLoadDataReceiveBroadCast);
    }
    super.onDestroyView();
  }

  /**
   * 对话框
   */
  private void showCancelAlert() {
    // show() runs before setContentView so that the custom layout set next is not replaced when
    // the dialog builds its own content. Both buttons close the dialog with cancel().
    final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
    dlg.show();
    Window window = dlg.getWindow();
    // 设置窗口的内容页面,dialog_shrew_exit.xml文件中定义view内容
    window.setContentView(R.layout.dialog_shrew_exit);
    TextView ok = (TextView) window.findViewById(R.id.btn_ok);
    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // params is null only until the first undo press; with no order chosen, confirm just
        // closes the dialog.
        if (params != null){
          cancellations();
        }
        dlg.cancel();
      }
    });
    TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dlg.cancel();
      }
    });
  }

  /**
   * Expects the response to be a JSON array and maps each element to a DealModel with fastjson. A
   * parse error partway through skips setAdapter, so the list view keeps its previous adapter. An
   * empty array yields an empty list.
   */
  public void getData() {
    final RequestParams params = new RequestParams();
    params.put("userId", SharedPreferencesManager.getUserId());
    params.put("token", SharedPreferencesManager.getTOKEN());
    IRequest.post(API.NO_DEAL, params, new RequestListener() {
      @Override public void requestSuccess(String json) {
        Log.d("未成交订单:", json);
        mDealRoot = new ArrayList<DealModel>();
        try {
          JSONArray arr = new JSONArray(json);
          for (int i = 0; i < arr.length(); i++) {
            DealModel mDealModel =
                JSON.parseObject(arr.getJSONObject(i).toString(), DealModel.class);
            mDealRoot.add(mDealModel);
          }
          setAdapter();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      @Override public void requestError(VolleyError e) {
        Log.d("未成交订单 ", "错误");
      }
    });
  }

  /**
   * Only a msg field exactly equal to "Success" counts as success and triggers a refresh. Any
   * other msg, or a network error, shows the failure toast. A response without msg throws and only
   * prints the stack trace.
   */
  private void cancellations() {
    IRequest.post(API.CANCELLATIONS, params, new RequestListener() {
      @Override public void requestSuccess(String json) {
        Log.d("撤单:", json);
        try {
          String msg = new JSONObject(json).getString("msg");
          if ("Success".equals(msg)) {
            Toast.makeText(getActivity(), "撤单成功！", Toast.LENGTH_SHORT).show();
            getData();
          } else {
            Toast.makeText(getActivity(), "撤单失败！", Toast.LENGTH_SHORT).show();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      @Override public void requestError(VolleyError e) {
        Log.d("撤单:", "错误");
        Toast.makeText(getActivity(), "撤单失败！", Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Builds a new adapter over mDealRoot on every call, so it must run after mDealRoot has been
   * set.
   */
  public void setAdapter() {
    comm = new CommonAdapter<DealModel>(getActivity(), R.layout.item_list_clinch_deal, mDealRoot) {
      @Override
      public void convert(ViewHolder helper, DealModel item) {
        ImageView imgae_side = helper.getView(R.id.imgae_side);
        if ("BUY".equals(item.getSide())) {
          imgae_side.setImageResource(R.drawable.buy);
        } else {
          imgae_side.setImageResource(R.drawable.sell);
        }
        // time holds epoch milliseconds as text, formatted in the device time zone. A non-numeric
        // value throws NumberFormatException while the row is being bound.
        Date date = new Date(Long.parseLong(item.getTime().trim()));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(date);
        helper.setText(R.id.text_time, dateString);
        // The price shows exactly two decimals: "1234.5" gives "1234.50", and "0.125" rounds
        // half-even to "0.12".
        DecimalFormat df = new DecimalFormat("0.00");
        double price = Double.parseDouble(item.getPrice());
        helper.setText(R.id.text_price,df.format(price));
        helper.setText(R.id.text_symbol, item.getSymbol());
        helper.setText(R.id.origQty, String.valueOf(item.getOrigQty()));
        // The order id written here is what the row-click handler later reads back for the cancel
        // request.
        helper.setText(R.id.text_orderId, String.valueOf(item.getOrderId()));
        helper.setText(R.id.executedQty, String.valueOf(item.getExecutedQty()));
      }
    };
    list_clinch_deal.setAdapter(comm);
  }
  /**
   * 定义广播接收器
   */
  public class LoadDataReceiveBroadCast extends BroadcastReceiver {
    /**
     * Runs for each matching broadcast, and each one triggers a full reload.
     */
    @Override public void onReceive(Context context, Intent intent) {
      getData();
    }
  }
}
