/*
 * Reacts to connectivity broadcasts. When neither the mobile nor the Wi-Fi network reports
 * connected, it shows a toast. If the shared loading dialog is visible, it also dismisses that
 * dialog and cancels pending requests for the context.
 */
package com.elderel.wenfex.home.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.elderel.wenfex.common.volley.fragment.LoadingFragment;
import com.elderel.wenfex.common.volley.volley.RequestManager;

/**
 * 广播接收者接收网络状态的改变
 * 
 */
public class NetStateReceiver extends BroadcastReceiver {

    public NetStateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  //2g,3g网络
        NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);   //wifi网络
        // A null NetworkInfo means that network type is unavailable and counts as disconnected; if
        // either network is connected, nothing happens.
        if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected())){
          Toast.makeText(context, "检测到网络连接断开,请检查网络", Toast.LENGTH_SHORT).show();
          LoadingFragment initialize = LoadingFragment.getInitialize();
        	 // Exceptions from checking, dismissing or cancelling are caught and only logged, so
        	 // the receiver does not throw.
        	 try {  
  	            // Requests are cancelled only when the dialog is visible; a hidden dialog leaves
  	            // them running.
  	            if (!(initialize.isHidden())) {
  	            	initialize.dismiss();
  	            	RequestManager.cancelAll(context);
  	            }  
  	        } catch (Exception e) {  
  	            Log.d("CANCEL","EXIT_ERROR" );  
  	        } 
        }
    }
}
