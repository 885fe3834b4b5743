package com.elderel.wenfex.common.volley.volley;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elderel.wenfex.common.volley.fragment.LoadingFragment;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley 请求：一个请求队列，请求以传入的 context 作 tag，cancelAll(tag) 取消。
 * 答复和错误由 Volley 在主线程回调。
 */
public class RequestManager {
	private static RequestQueue mRequestQueue;

	private static synchronized RequestQueue getRequestQueue(Context context) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return mRequestQueue;
	}

	public static void get(String url, Context context, RequestListener listener) {
		send(Request.Method.GET, url, context, null, null, false, listener);
	}

	public static void get(String url, Context context, String loadingTitle, RequestListener listener) {
		send(Request.Method.GET, url, context, null, loadingTitle, true, listener);
	}

	public static <T> void get(String url, Context context, Class<T> clazz, String loadingMsg,
			boolean isShowLoading, RequestJsonListener<T> listener) {
		send(Request.Method.GET, url, context, null, loadingMsg, isShowLoading, jsonListener(clazz, listener));
	}

	public static void post(String url, Context context, RequestParams params, RequestListener listener) {
		send(Request.Method.POST, url, context, params, null, false, listener);
	}

	public static void post(String url, Context context, RequestParams params, String loadingMsg,
			RequestListener listener) {
		send(Request.Method.POST, url, context, params, loadingMsg, true, listener);
	}

	public static <T> void post(String url, Context context, Class<T> clazz, RequestParams params,
			String loadingMsg, boolean isShowLoading, RequestJsonListener<T> listener) {
		send(Request.Method.POST, url, context, params, loadingMsg, isShowLoading, jsonListener(clazz, listener));
	}

	/** 取消 tag 下的所有请求 */
	public static void cancelAll(Object tag) {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	/** 把答复文本用 fastjson 转成 clazz 再交给 RequestJsonListener */
	private static <T> RequestListener jsonListener(final Class<T> clazz, final RequestJsonListener<T> listener) {
		return new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				listener.requestSuccess(JSON.parseObject(result, clazz));
			}

			@Override
			public void requestError(VolleyError error) {
				listener.requestError(error);
			}
		};
	}

	private static void send(int method, String url, Context context, RequestParams params,
			String loadingMsg, boolean isShowLoading, final RequestListener listener) {
		final LoadingFragment loading = isShowLoading ? showLoading(context, loadingMsg) : null;
		final Map<String, String> form = params == null ? null : params.getParams();
		StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (loading != null) {
					loading.dismiss();
				}
				try {
					listener.requestSuccess(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (loading != null) {
					loading.dismiss();
				}
				listener.requestError(error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return form;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				String text;
				try {
					text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new ParseError(e));
				}
				return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		request.setTag(context);
		// 答复都是实时数据，不走缓存（Volley 的缓存只按 URL 区分，POST 参数不同也会合并）
		request.setShouldCache(false);
		getRequestQueue(context).add(request);
	}

	/** context 是 FragmentActivity 时显示加载框 */
	private static LoadingFragment showLoading(Context context, String msg) {
		if (!(context instanceof FragmentActivity)) {
			return null;
		}
		LoadingFragment loading = LoadingFragment.getInitialize();
		loading.setMsg(msg);
		loading.show(((FragmentActivity) context).getSupportFragmentManager(), msg);
		return loading;
	}
}
