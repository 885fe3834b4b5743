/*
 * Receives a request's raw response string, where parsing may throw JSONException, or the Volley
 * error on failure.
 */
package com.elderel.wenfex.common.volley.volley;

import com.android.volley.VolleyError;

import org.json.JSONException;

public interface RequestListener {
	public void requestSuccess(String result) throws JSONException;

	public void requestError(VolleyError error);
}
