/*
 * Abstract base for the app's activities. On creation it binds IRequest to the activity, locks
 * portrait, drops the title bar, hides the soft keyboard and registers with ActivityManager. Later
 * callbacks record the lifecycle state, forward resume and pause to MobclickAgent, bind IRequest
 * again on each resume, and cancel this activity's requests through RequestManager on destroy.
 */
package com.elderel.wenfex.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestManager;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Set in onCreate to the most recently created activity; both StartActivity helpers launch
     * from it, so they need some activity's onCreate to have run first.
     */
    private static Context mContext;

    private boolean mAllowFullScreen = true;

    private static final int ACTIVITY_RESUME = 0;
    private static final int ACTIVITY_STOP = 1;
    private static final int ACTIVITY_PAUSE = 2;
    private static final int ACTIVITY_DESTROY = 3;
    /**
     * Holds one of the ACTIVITY_* codes for the latest callback; before the first onResume it
     * reads 0, the resume code, because int fields default to 0.
     */
    public int activityState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        IRequest.init(this);
        super.onCreate(savedInstanceState);

        mContext = this;
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (mAllowFullScreen) {
            // Window features must be requested before content is set; since the private flag is
            // only ever true, the title bar is always removed.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 软键盘默认隐藏


        ActivityManager.getAppManager().addActivity(this);

        MobclickAgent.setDebugMode( true );
    }

    public static void StartActivity(Class c){
        Intent i = new Intent(mContext,c);
        mContext.startActivity(i);
    }

    public static void StartActivity(Intent i){
        mContext.startActivity(i);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bound again on every resume so IRequest follows whichever activity has just returned to
        // the foreground.
        IRequest.init(this);
        activityState = ACTIVITY_RESUME;

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityState = ACTIVITY_STOP;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityState = ACTIVITY_PAUSE;

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        activityState = ACTIVITY_DESTROY;
        // Cancels pending requests associated with this activity once it is destroyed.
        RequestManager.cancelAll(this);
    }
}
