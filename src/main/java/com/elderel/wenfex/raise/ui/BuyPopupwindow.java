/*
 * Shows a popup for buying units of a crowdfunding project, where the user picks a count and the
 * popup checks it against a server limit and the user's balance before posting the purchase.
 * Instantiation inflates the layout, wires every control to onClick and starts three asynchronous
 * requests: MaxBuyNumber, UserMoney and loadRaiseDetails. Their responses arrive in any order and
 * fill the shared fields max and frees and the remaining-count label. Each change to the count
 * field runs mTextWatcher, which clamps the count and recomputes the total; the buy button reads
 * that total back before calling loadData.
 */
package com.elderel.wenfex.raise.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.tools.StringUtil;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.raise.model.RaiseModel;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.user.ui.UserRaiseRecordActivity;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买众筹弹窗
 **/
public class BuyPopupwindow extends PopupWindow implements View.OnClickListener {

    /**
     * Host activity, used for toasts and for starting activities; it is set only in Instantiation,
     * so that must run before any click or request callback.
     */
    private Activity buy_context;
    /**
     * Static instance checked by getInstantiation; no shown code assigns it, so it holds whatever
     * value it is given elsewhere.
     */
    private static BuyPopupwindow mBuyPopupwindow;
    private View conentView;
    private TextView text_price;//卡片价格
    private TextView total_free;//可用余额
    private TextView remaining_number;//剩余众筹数量
    private EditText edit_number;//购买数量
    private TextView number;//数量
    private TextView total_price;//总价格
    private ImageView image_gou;//勾
    private ImageView image_jian;//加减号
    private ImageView image_jia;
    /**
     * buy_price is the unit price string passed to Instantiation; frees is the formatted balance,
     * null until UserMoney succeeds, and the buy button relies on that null.
     */
    private String buy_price, frees;
    private String buy_projectId;//当前的众筹项目ID
    /**
     * Toggled between 0 and 1 by taps on image_gou; buying is refused while it is 1.
     */
    private int gou = 0;
    /**
     * Upper limit from MaxBuyNumber; it stays 0 until that response arrives, so the text watcher
     * clamps any count to 0 before then.
     */
    private int max;//最大购买的数量
    /**
     * Last count parsed by the text watcher; an empty field leaves it at its previous value.
     */
    private int num;
    private Button button_buy;//购买
    private Button one, two, three, four, five, six, seven, eight, nine, zero,back;//数字键盘
    private TextView text_buy_agreement, text_management_agreement;//购买协议  管理协议
    private TextView max_number;//最大购买量

    /**
     * Builds the popup through Instantiation when the static instance is null, otherwise returns
     * that stored instance without rebinding projectId or price.
     */
    public BuyPopupwindow getInstantiation(Activity context, String projectId, String price) {
        if (mBuyPopupwindow == null) {
            return Instantiation(context, projectId, price);
        }
        return mBuyPopupwindow;
    }

    public static BuyPopupwindow getBuyPopupwindow() {
        return mBuyPopupwindow;
    }

    private RaiseModel mRaiseModel;

    /**
     * Binds projectId and price into fields, configures the window, then fires three independent
     * requests; price must parse as a double or the final total line throws.
     */
    private BuyPopupwindow Instantiation(final Activity context, String projectId, String price) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.buy_popup_dialog, null);
        buy_context = context;
        buy_projectId = projectId;
        buy_price = price;
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Together with the non-null background set below, this lets a touch outside the popup
        // dismiss it.
        this.setOutsideTouchable(true);
        this.update();
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(android.R.style.Animation_Dialog);
        // This second call replaces the animation style set just above, so mDetail_style is the
        // one used.
        this.setAnimationStyle(R.style.mDetail_style);
        text_price = (TextView) conentView.findViewById(R.id.price);
        edit_number = (EditText) conentView.findViewById(R.id.edit_number);
        image_jian = (ImageView) conentView.findViewById(R.id.image_jian);
        image_jia = (ImageView) conentView.findViewById(R.id.image_jia);
        button_buy = (Button) conentView.findViewById(R.id.button_buy);
        total_free = (TextView) conentView.findViewById(R.id.total_free);
        remaining_number = (TextView) conentView.findViewById(R.id.remaining_number);
        number = (TextView) conentView.findViewById(R.id.number);
        total_price = (TextView) conentView.findViewById(R.id.total_price);
        image_gou = (ImageView) conentView.findViewById(R.id.image_gou);
        text_buy_agreement = (TextView) conentView.findViewById(R.id.text_buy_agreement);
        text_management_agreement = (TextView) conentView.findViewById(R.id.text_management_agreement);
        max_number = (TextView) conentView.findViewById(R.id.max_number);
        one = (Button) conentView.findViewById(R.id.one);
        two = (Button) conentView.findViewById(R.id.two);
        three = (Button) conentView.findViewById(R.id.three);
        four = (Button) conentView.findViewById(R.id.four);
        five = (Button) conentView.findViewById(R.id.five);
        six = (Button) conentView.findViewById(R.id.six);
        seven = (Button) conentView.findViewById(R.id.seven);
        eight = (Button) conentView.findViewById(R.id.eight);
        nine = (Button) conentView.findViewById(R.id.nine);
        zero = (Button) conentView.findViewById(R.id.zero);
        back = (Button) conentView.findViewById(R.id.back);

        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);
        five.setOnClickListener(this);
        six.setOnClickListener(this);
        seven.setOnClickListener(this);
        eight.setOnClickListener(this);
        nine.setOnClickListener(this);
        zero.setOnClickListener(this);
        back.setOnClickListener(this);
        text_price.setText(price);
        image_gou.setOnClickListener(this);
        image_jian.setOnClickListener(this);
        image_jia.setOnClickListener(this);
        button_buy.setOnClickListener(this);
        text_buy_agreement.setOnClickListener(this);
        text_management_agreement.setOnClickListener(this);

        //获取最大购买量
        MaxBuyNumber();

        // 获取用户资金
        UserMoney();

        // 加载详情
        loadRaiseDetails();

        // Added before the input type change so that every later setText on the count, from
        // buttons or the watcher itself, recomputes the total.
        edit_number.addTextChangedListener(mTextWatcher);

        // With TYPE_NULL the soft keyboard stays hidden, leaving the on-screen digit buttons and
        // plus/minus as the only ways to enter a count.
        edit_number.setInputType(InputType.TYPE_NULL);//取消弹出软键盘

        DecimalFormat df = new DecimalFormat("0.00");
        // The initial total is one unit's price, e.g. price "12.5" shows "12.50", because the
        // field has not been edited yet.
        total_price.setText(df.format(Double.parseDouble(price)));

        return this;
    }


    /**
     * 编辑框事件
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The listener detaches itself because the setText calls below would otherwise
            // re-enter afterTextChanged recursively; it is reattached at the end.
            edit_number.removeTextChangedListener(mTextWatcher);
            if (!StringUtil.isEmpty(s.toString()) && !"".equals(s.toString())) {
                num = Integer.parseInt(s.toString());
            } else {
                // An empty field is reset to "1" while num keeps its previous value, so the clamp
                // below compares that older num against max.
                edit_number.setText("1");
            }
            // Clamps to max, e.g. max 5 and a typed 7 gives "5" and a toast; a count exactly equal
            // to max also passes through here and shows the toast.
            if (num >= max) {
                edit_number.setText(String.valueOf(max));
                Toast.makeText(BuyPopupwindow.this.getContentView().getContext(), "最多只能购买" + max + "张！", Toast.LENGTH_SHORT).show();
            }
            number.setText(edit_number.getText().toString().trim());
            // The total is the unit price times the count now in the field, after any clamping,
            // e.g. 12.5 × 3 = 37.5, shown as "37.50" and later reparsed by the buy check.
            double total_prices = Double.parseDouble(buy_price) * Integer.parseInt(edit_number.getText().toString().trim());
            DecimalFormat df = new DecimalFormat("0.00");
            total_price.setText(df.format(total_prices));
            edit_number.addTextChangedListener(mTextWatcher);
        }
    };

    @Override
    public void onClick(View v) {
        // Read once before the switch; the minus, plus and buy branches act on this snapshot,
        // while the digit branches re-read the field.
        String numbers = edit_number.getText().toString();
        Intent intent;
        switch (v.getId()) {
            case R.id.image_jian:
                if (StringUtil.isNotEmpty(numbers)) {
                    int i = Integer.parseInt(numbers);
                    // Decrements down to 0 and never below, e.g. "1" becomes "0" and "0" stays
                    // "0".
                    if (i > 0) {
                        i--;
                        edit_number.setText(String.valueOf(i));
                    } else {
                        edit_number.setText("0");
                    }
                } else {
                    if (StringUtil.isEmpty(numbers)) {
                        edit_number.setText("0");
                    }
                }
                break;
            case R.id.image_jia:
                if (StringUtil.isNotEmpty(numbers)) {
                    int i = Integer.parseInt(numbers);
                    // Increments with no upper check here; the text watcher clamps the result to
                    // max afterwards.
                    i++;
                    edit_number.setText(String.valueOf(i));
                } else {
                    edit_number.setText("1");
                }
                break;
            case R.id.button_buy:

                // A purchase needs a nonzero count, gou at 0, a loaded balance and enough balance,
                // checked in that order.
                if ("0".equals(numbers) || StringUtil.isEmpty(numbers)) {
                    Toast.makeText(buy_context, "请先选择数量！", Toast.LENGTH_SHORT).show();
                } else if (gou == 1) {
                    Toast.makeText(buy_context, "请同意明星卡购买协议！", Toast.LENGTH_SHORT).show();
                } else if (frees == null) {
                    Toast.makeText(buy_context, "系统繁忙，稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    // Compares the loaded balance with the displayed total, both parsed back from
                    // two-decimal strings, e.g. balance 30.00 and total 37.50 shows the top-up
                    // toast.
                    if (Double.parseDouble(frees) < Double.parseDouble(total_price.getText().toString())) {
                        Toast.makeText(buy_context, "可用余额不足，请及时充值！", Toast.LENGTH_SHORT).show();
                    } else {
                        loadData();
                    }
                }

                break;
            case R.id.image_gou:
                // Switches the image and flips gou between 0 and 1 on every tap.
                if (gou == 0) {
                    image_gou.setImageResource(R.drawable.meis);
                    gou = 1;
                } else {
                    image_gou.setImageResource(R.drawable.gou);
                    gou = 0;
                }
                break;
            case R.id.text_buy_agreement:// 购买协议
                intent = new Intent(buy_context, BuyAgreementActivity.class);
                buy_context.startActivity(intent);
                break;
            case R.id.text_management_agreement:// 管理协议
                Intent intents = new Intent(buy_context, ManagementAgreementActivity.class);
                buy_context.startActivity(intents);
                break;
            case R.id.one://1
                // Appends the digit and round-trips through parseInt so a leading zero drops, e.g.
                // "0" plus "5" gives "05" and then "5"; the same pattern holds for each digit
                // below.
                edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + one.getText().toString())));
                break;
            case R.id.two://2
                edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + two.getText().toString())));
                break;
            case R.id.three://3
                edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + three.getText().toString())));
                break;
            case R.id.four://4
                edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + four.getText().toString())));
                break;
            case R.id.five://5
                edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + five.getText().toString())));
                break;
            case R.id.six://6
                edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + six.getText().toString())));
                break;
            case R.id.seven://7
                edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + seven.getText().toString())));
                break;
            case R.id.eight://8
                edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + eight.getText().toString())));
                break;
            case R.id.nine://9
                edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + nine.getText().toString())));
                break;
            case R.id.zero://0
                edit_number.setText(String.valueOf(Integer.parseInt(edit_number.getText().toString() + zero.getText().toString())));
                break;
            case R.id.back://删除
                String getNumber = edit_number.getText().toString();
                // Removes the last digit, e.g. "12" becomes "1", while a single digit such as "7"
                // becomes "0" instead of an empty field.
                if (getNumber.length() > 1) {
                    edit_number.setText(getNumber.substring(0, getNumber.length() - 1));
                } else {
                    edit_number.setText("0");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 购买
     */
    private void loadData() {
        // Sends the session credentials, project, unit price and the count currently shown; the
        // server decides the outcome, reported through the success field.
        RequestParams params = new RequestParams();
        params.put("userId", SharedPreferencesManager.getUserId());
        params.put("token", SharedPreferencesManager.getTOKEN());
        params.put("projectId", buy_projectId);
        params.put("price", buy_price);
        params.put("num", edit_number.getText().toString());
        IRequest.post(API.RAISE_BUY, params, new RequestListener() {

            @Override
            public void requestSuccess(String response) {
                Log.d("购买众筹：", response);
                try {
                    JSONObject req = new JSONObject(response);
                    String success = req.getString("success");
                    if ("true".equals(success)) {
                        Toast.makeText(buy_context, "购买成功！", Toast.LENGTH_SHORT).show();
                        // Broadcasts this action string after a purchase, then refreshes balance,
                        // limit and remaining count before opening the record screen; those
                        // refreshes finish asynchronously, possibly after the new activity starts.
                        buy_context.sendBroadcast(new Intent("com.elderel.user_logout"));
                        //刷新用户资金
                        UserMoney();
                        //刷新最大购买量
                        MaxBuyNumber();
                        //刷新总数
                        loadRaiseDetails();
                        //跳到我参与的众筹
                        Intent intent = new Intent(buy_context, UserRaiseRecordActivity.class);
                        buy_context.startActivity(intent);
                    } else {
                        // A response whose success is not "true" shows the server's desc text as
                        // the message.
                        Toast.makeText(buy_context, req.getString("desc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response body is treated the same as a network error for the
                    // user.
                    Toast.makeText(buy_context, "系统繁忙，稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void requestError(VolleyError e) {
                Toast.makeText(buy_context, "系统繁忙，稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取用户资金
     */
    public void UserMoney() {
        // On success stores the free balance formatted to two decimals, e.g. 30.5 becomes "30.50",
        // into frees and the balance label; errors only log, leaving frees as it was.
        RequestParams params = new RequestParams();
        params.put("userId", SharedPreferencesManager.getUserId());
        params.put("token", SharedPreferencesManager.getTOKEN());
        IRequest.post(API.USER_MONEY, params, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                Log.d("用户资金:", response);
                try {
                    JSONObject req = new JSONObject(response);
                    double free = Double.parseDouble(req.getString("free"));
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Setting frees is what unblocks the buy button's "system busy" branch.
                    frees = df.format(free);
                    total_free.setText(frees);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError e) {
                Log.d("用户资金:", "错误");
            }
        });

    }

    /**
     * 获取最大购买量
     */
    public void MaxBuyNumber() {
        RequestParams params = new RequestParams();
        params.put("userId", SharedPreferencesManager.getUserId());
        params.put("token", SharedPreferencesManager.getTOKEN());
        params.put("projectId", buy_projectId);

        IRequest.post(API.MAX_BUY_NUMBER, params, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                Log.d("获取最大购买量", response);
                try {
                    JSONObject req = new JSONObject(response);
                    // Sets the limit used by the text watcher's clamp; a failed request or bad
                    // JSON leaves max unchanged, which is 0 if it was never loaded.
                    max = req.getInt("max");
                    max_number.setText(max + "张！");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError e) {
                Log.d("用户资金:", "错误");
            }
        });

    }

    /**
     * 获取众筹项目详情
     */
    private void loadRaiseDetails() {
        RequestParams params = new RequestParams();
        params.put("projectId", buy_projectId);

        IRequest.post(API.RAISE_DETAILS, params, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                mRaiseModel = JSON.parseObject(response, RaiseModel.class);
                // Remaining units are total minus purchased, e.g. 100 − 37 = 63; this local num is
                // separate from the field num used for the count.
                int ftCrowndfundNum = Integer.parseInt(mRaiseModel.getFtCrowndfundNum());//众筹总数
                int purchasedNum = Integer.parseInt(mRaiseModel.getPurchaseNum());//已购总数
                int num = ftCrowndfundNum - purchasedNum;
                remaining_number.setText(String.valueOf(num));
            }

            // Failures are ignored, so the remaining-count label keeps whatever it last showed.
            @Override
            public void requestError(VolleyError e) {

            }
        });
    }
}
