/*
 * Receives a request's outcome: the response parsed as T, or the Volley error.
 */
package com.elderel.wenfex.common.volley.volley;

import com.android.volley.VolleyError;

public interface RequestJsonListener<T> {
	public void requestSuccess(T object);
	public void requestError(VolleyError error);
}
