/*
 * Hosts four bottom tabs (raise, market, trading, user) as fragments that are added once to a
 * single container and switched by hiding all of them and showing one. Tab clicks and the
 * "com.elderel.home.change.page" broadcast both follow the same sequence: hide all, reset
 * highlights, then show and highlight one tab. That sequence uses parallel arrays of labels, icon
 * views and idle icon ids indexed 0 to 3. A background thread asks the server to validate the
 * stored token about once a second and logs the user out when the token is rejected. Both
 * receivers are registered in onCreate and removed in onDestroy, which also clears the stored
 * credentials.
 */
package com.elderel.wenfex.home.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elderel.wenfex.common.ActivityManager;
import com.elderel.wenfex.common.BaseActivity;
import com.elderel.wenfex.common.BaseApplication;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.tools.StringUtil;
import com.elderel.wenfex.common.utils.ToastManager;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.home.service.NetStateReceiver;
import com.elderel.wenfex.market.ui.FragmentMarket;
import com.elderel.wenfex.raise.ui.FragmentRaise;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.trading.ui.FragmentTrading;
import com.elderel.wenfex.user.ui.FragmentUser;
import com.elderel.wenfex.user.ui.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {
    /**
     * Each tab switch replaces the transaction with a fresh one; the one begun in onCreate is the
     * one initData adds the fragments to.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private FragmentRaise mFragmentRaise;
    private FragmentMarket mFragmentMarket;
    private FragmentTrading mFragmentTrading;
    private FragmentUser mFragmentUser;
    /**
     * Tab label, current icon view and idle icon resource, each indexed 0 raise, 1 market, 2
     * trading, 3 user; resetlaybg and every switch branch depend on that order.
     */
    private TextView[] textViews;
    private ImageView[] imageView;
    private int[] images;
    /**
     * Time of the last Back press that showed the exit toast; because it starts at 0, the first
     * press always falls into the toast branch.
     */
    private long firstTime = 0;
    private LoadDataReceiveBroadCast mLoadDataReceiveBroadCast;
    private NetStateReceiver mNetStateReceiver;
    /**
     * Written on the main thread in onDestroy and read by the polling thread; volatile lets the
     * loop see the change and stop.
     */
    private volatile boolean destroyed; // 销毁后不再监视登录状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The polling thread starts before the views and fragments exist; it reads only stored
        // credentials and posts a request, so it does not need them.
        loadLoginState();//开启监视登录状态的线程
        initView();
        // The arrays must be filled before any click or broadcast indexes them; setimageview and
        // settextview also mark tab 0 as active, matching the raise fragment that initData shows.
        setimageview();
        setimage();
        settextview();
        initData();
        automaticLogin();
        // Broadcasts with this action switch the visible tab; see LoadDataReceiveBroadCast.
        mLoadDataReceiveBroadCast = new LoadDataReceiveBroadCast();// 创建BroadcastReceiver对象
		IntentFilter mFilter_Action_account_info = new IntentFilter("com.elderel.home.change.page");
		registerReceiver(mLoadDataReceiveBroadCast, mFilter_Action_account_info);

		// Connectivity-change broadcasts reach NetStateReceiver from here until onDestroy
		// unregisters it.
		mNetStateReceiver = new NetStateReceiver();
        IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetStateReceiver, mFilter);
    }

    /**
     * Each tab layout sends its clicks to onClick, which tells them apart by view id.
     */
    private void initView() {
        LinearLayout layout_raise = (LinearLayout) findViewById(R.id.layout_raise);
        LinearLayout layout_market = (LinearLayout) findViewById(R.id.layout_market);
        LinearLayout layout_trading = (LinearLayout) findViewById(R.id.layout_trading);
        LinearLayout layout_user = (LinearLayout) findViewById(R.id.layout_user);
        layout_raise.setOnClickListener(this);
        layout_market.setOnClickListener(this);
        layout_trading.setOnClickListener(this);
        layout_user.setOnClickListener(this);
    }

    /**
     * All four fragments are added to one container in a single transaction, then hidden, and the
     * raise fragment is shown in two later transactions. Because they are created once and only
     * hidden or shown, each keeps its state across tab switches.
     */
    private void initData() {
        mFragmentMarket = new FragmentMarket();
        mFragmentRaise = new FragmentRaise();
        mFragmentTrading = new FragmentTrading();
        mFragmentUser = new FragmentUser();

        fragmentTransaction.add(R.id.home_fragment, mFragmentMarket);
        fragmentTransaction.add(R.id.home_fragment, mFragmentRaise);
        fragmentTransaction.add(R.id.home_fragment, mFragmentTrading);
        fragmentTransaction.add(R.id.home_fragment, mFragmentUser);
        // commitAllowingStateLoss commits even after the activity state has been saved, at the
        // cost that this change can be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();

        hide();
        fragmentManager.beginTransaction().show(mFragmentRaise).commitAllowingStateLoss();
    }

    /**
     * Commits its own transaction, so callers hide all four first and then show one in a separate,
     * later transaction.
     */
    public void hide() {
        fragmentManager.beginTransaction().hide(mFragmentRaise).hide(mFragmentMarket).hide(mFragmentTrading).hide(mFragmentUser).commitAllowingStateLoss();
    }

    /**
     * Each click clears every tab first, so for the four known ids exactly one fragment and one
     * highlight remain; an unknown id leaves everything hidden and idle.
     */
    @Override
    public void onClick(View v) {
        hide();
        resetlaybg();
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.layout_raise:
                fragmentTransaction.show(mFragmentRaise);
                textViews[0].setTextColor(getResources().getColor(R.color.head_bottom));
                imageView[0].setImageResource(R.drawable.dottom_crowdblue);
                break;
            case R.id.layout_market:
                fragmentTransaction.show(mFragmentMarket);
                textViews[1].setTextColor(getResources().getColor(R.color.head_bottom));
                imageView[1].setImageResource(R.drawable.dottom_price_b);
                break;
            case R.id.layout_trading:
                fragmentTransaction.show(mFragmentTrading);
                textViews[2].setTextColor(getResources().getColor(R.color.head_bottom));
                imageView[2].setImageResource(R.drawable.dottom_tradingblue);
                // Every switch to trading also sends the "com.elderel.trading.buy.sell" broadcast.
                sendBroadcast(new Intent("com.elderel.trading.buy.sell"));
                break;
            case R.id.layout_user:
				// With no stored token the login screen is launched, but the user tab is still
				// shown and highlighted underneath, as in the logged-in branch.
				if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
					StartActivity(LoginActivity.class);
					fragmentTransaction.show(mFragmentUser);
					textViews[3].setTextColor(getResources().getColor(R.color.head_bottom));
					imageView[3].setImageResource(R.drawable.dottom_ren_b);
				}else{
					fragmentTransaction.show(mFragmentUser);
					textViews[3].setTextColor(getResources().getColor(R.color.head_bottom));
					imageView[3].setImageResource(R.drawable.dottom_ren_b);
				}
                break;
            default:
                break;
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Restores every tab to the idle colour and its idle icon from images; the loop bound of 4
     * matches the array sizes.
     */
    public void resetlaybg() {
        for (int i = 0; i < 4; i++) {
            textViews[i].setTextColor(getResources().getColor(R.color.head_text));
            imageView[i].setImageResource(images[i]);
        }
    }

    public void settextview() {
        textViews = new TextView[4];
        textViews[0] = (TextView) findViewById(R.id.text_raise);
        textViews[1] = (TextView) findViewById(R.id.text_market);
        textViews[2] = (TextView) findViewById(R.id.text_trading);
        textViews[3] = (TextView) findViewById(R.id.text_user);
        textViews[0].setTextColor(getResources().getColor(R.color.head_bottom));
    }

    public void setimageview() {
        imageView = new ImageView[4];
        imageView[0] = (ImageView) findViewById(R.id.image_raise);
        imageView[1] = (ImageView) findViewById(R.id.image_market);
        imageView[2] = (ImageView) findViewById(R.id.image_trading);
        imageView[3] = (ImageView) findViewById(R.id.image_user);
        imageView[0].setImageResource(R.drawable.dottom_crowdblue);
    }

    private void setimage() {
        images = new int[4];
        images[0] = R.drawable.dottom_crowd;
        images[1] = R.drawable.dottom_price_g;
        images[2] = R.drawable.dottom_trading;
        images[3] = R.drawable.dottom_ren_g;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The polling thread exits the next time it tests this flag, after its current sleep.
        destroyed = true;
        // The null checks cover an onCreate that ended before registering, since unregistering a
        // receiver that was never registered throws.
        if (mLoadDataReceiveBroadCast != null) {
			unregisterReceiver(mLoadDataReceiveBroadCast);// 注销广播接收者
		}
		if (mNetStateReceiver != null) {
			unregisterReceiver(mNetStateReceiver);
		}
        //用户信息清空
        SharedPreferencesManager.setUserId("");
        // Together with the user id above, the token is set to empty, so checkLogin and the user
        // tab then treat the user as logged out.
        SharedPreferencesManager.setTOKEN("");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // Double press to exit: a press more than 2000 ms after the last toast shows the
                // toast, records its time and consumes the key; a press within 2000 ms closes
                // every activity. Example: toast at 10000 ms, then a press at 11500 ms gives a gap
                // of 1500 ≤ 2000, so the app exits; a press at 12500 ms instead (gap 2500) only
                // shows the toast again.
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                    return true;
                } else {
                    // After all activities are closed, the key still falls through to
                    // super.onKeyUp.
                    ActivityManager.getAppManager().finishAllActivity();
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //验证token是否有效
    private void checkLogin() {
        // Without a token nothing is sent, so the once-a-second poll makes no request while the
        // user is logged out.
        if (StringUtil.isNotEmpty(SharedPreferencesManager.getTOKEN())) {
            RequestParams rp = new RequestParams();
            rp.put("userId", SharedPreferencesManager.getUserId());
            rp.put("token", SharedPreferencesManager.getTOKEN());
            IRequest.post(API.CHECK_TOKEN, rp, new RequestListener() {
                @Override
                public void requestSuccess(String result) throws JSONException {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    // Only an explicit success of false logs the user out. A missing field makes
                    // getBoolean throw JSONException out of requestSuccess, and network errors are
                    // ignored, so both cases leave the stored login unchanged.
                    if (!success) {
                        ToastManager.show(HomeActivity.this, "您的登录信息已失效，请重新登录");
                        SharedPreferencesManager.setTOKEN("");
                        SharedPreferencesManager.setUserId("");
                        // The credentials are cleared before the logout is announced, so anything
                        // reacting to the broadcast already sees them empty.
                        sendBroadcast(new Intent("com.elderel.user_logout"));
                    }
                }

                @Override
                public void requestError(VolleyError error) {

                }
            });
        }
    }

    //开启线程，每秒监视一次登录的状态
    private void loadLoginState() {
        // Runs checkLogin about once a second until destroyed becomes true; an interrupt only cuts
        // one sleep short and the loop continues.
        new Thread() {
            public void run() {
                while (!destroyed) {
                    checkLogin();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }.start();
    }


    /**
     * Only logs the stored user name and the device id; no login request is made.
     */
    private void automaticLogin() {
        String userName = SharedPreferencesManager.getUserName();
        String deviceid = BaseApplication.DEVICE_ID;
        Log.d("automaticLogin", userName);
        Log.d("automaticLogin", String.valueOf(deviceid));
    }

    /**
     * Switches tabs when a broadcast asks, using the same hide, reset and show order as onClick.
     */
    public class LoadDataReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("LoadDataReceiveBroadCast", "HOME_LoadDataReceiveBroadCast" + getIntent().getIntExtra("status", 0));
            hide();
            resetlaybg();
            fragmentTransaction = fragmentManager.beginTransaction();
            // The "statuss" extra defaults to 0 when absent. Values 0 to 3 all show and highlight
            // trading, and any other value leaves every fragment hidden and every tab idle.
            int status = intent.getIntExtra("statuss", 0);
            switch (status) {
                case 0:
                    fragmentTransaction.show(mFragmentTrading);
                    textViews[2].setTextColor(getResources().getColor(R.color.head_bottom));
                    imageView[2].setImageResource(R.drawable.dottom_tradingblue);
                    break;
                case 1:
                    fragmentTransaction.show(mFragmentTrading);
                    textViews[2].setTextColor(getResources().getColor(R.color.head_bottom));
                    imageView[2].setImageResource(R.drawable.dottom_tradingblue);
                    break;
                case 2:
                    fragmentTransaction.show(mFragmentTrading);
                    textViews[2].setTextColor(getResources().getColor(R.color.head_bottom));
                    imageView[2].setImageResource(R.drawable.dottom_tradingblue);
                    break;
                case 3:
                    fragmentTransaction.show(mFragmentTrading);
                    textViews[2].setTextColor(getResources().getColor(R.color.head_bottom));
                    imageView[2].setImageResource(R.drawable.dottom_tradingblue);
                    break;
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
