/*
 * Static front end to RequestManager: each get or post overload prefixes the relative url with
 * HOST and passes along the context saved by init. Requests made before init, or after gc, pass a
 * null context. Overloads differ in raw-string versus typed JSON callbacks and in
 * loading-indicator options.
 */
package com.elderel.wenfex.common.volley.volley;

import android.content.Context;

public class IRequest {
	/**
	 * The base address comes from the elderel.http.base system property, with a built-in default
	 * when that is unset; url arguments are appended by plain concatenation, so one of the two
	 * parts must supply the separator.
	 */
	public static final String HOST = System.getProperty("elderel.http.base", "http://203.0.113.10");
	/**
	 * Static, so one context serves every caller until init replaces it or gc clears it.
	 */
	private static Context mContext;

	public static synchronized void init(Context context){
		mContext = context;
	}

	public static void gc(){
		mContext = null;
	}

	/**
	 * The raw-string overloads call RequestManager overloads that take no show-loading flag; any
	 * title or message is passed through unchanged.
	 */
	public static void get(String url, RequestListener listener){
		RequestManager.get(HOST + url, mContext, listener);
	}

	public static void get(String url, String loadingTitle, RequestListener listener){
		RequestManager.get(HOST + url, mContext, loadingTitle, listener);
	}

	/**
	 * Without a loading message, the typed overloads pass null and false, so no loading indicator
	 * is requested.
	 */
	public static <T> void get(String url, Class<T> clazz, final RequestJsonListener<T> listener){
		RequestManager.get(HOST + url, mContext, clazz, null, false, listener);
	}

	/**
	 * Supplying a loading message turns the indicator on; the five-argument form below lets the
	 * caller choose the flag explicitly.
	 */
	public static <T> void get(String url, Class<T> clazz, String loadingMsg, final RequestJsonListener<T> listener){
		RequestManager.get(HOST + url, mContext, clazz, loadingMsg, true, listener);
	}

	public static <T> void get(String url, Class<T> clazz, String loadingMsg, boolean isShowLoading, final RequestJsonListener<T> listener){
		RequestManager.get(HOST + url, mContext, clazz, loadingMsg, isShowLoading, listener);
	}

	public static void post(String url, RequestParams args, RequestListener listener){
		RequestManager.post(HOST + url, mContext, args, listener);
	}

	/**
	 * Same rule for typed posts: no message means null and false, a message means true, and the
	 * last overload passes the caller's flag.
	 */
	public static <T> void post(String url, Class<T> clazz, RequestParams args, final RequestJsonListener<T> listener){
		RequestManager.post(HOST + url, mContext, clazz, args, null, false, listener);
	}

	public static void post(String url, RequestParams args, String loadingMsg, RequestListener listener){
		RequestManager.post(HOST + url, mContext, args, loadingMsg, listener);
	}

	public static <T> void post(String url, Class<T> clazz, RequestParams args, String loadingMsg, final RequestJsonListener<T> listener){
		RequestManager.post(HOST + url, mContext, clazz, args, loadingMsg, true, listener);
	}


	public static <T> void post(String url, Class<T> clazz, RequestParams args, String loadingMsg, boolean isShowLoading, final RequestJsonListener<T> listener){
		RequestManager.post(HOST + url, mContext, clazz, args, loadingMsg, isShowLoading, listener);
	}


}
