/*
 * Drives RequestManager through IRequest.post as the screens call it, with one Answer per request
 * catching whichever callback fires. Answer implements both the string listener and the typed
 * listener, so one class serves plain, parsed and failing requests, and await waits until any
 * callback has stored a value. Cancelling is checked indirectly: another request is sent after the
 * cancel and awaited, and once it has answered, the cancelled request's Answer must still be
 * empty.
 */
package com.elderel.wenfex;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.common.volley.volley.RequestJsonListener;
import com.elderel.wenfex.common.volley.volley.RequestListener;
import com.elderel.wenfex.common.volley.volley.RequestManager;
import com.elderel.wenfex.common.volley.volley.RequestParams;
import com.elderel.wenfex.user.model.UserMoney;
import com.elderel.wenfex.user.ui.UserAttetionActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** RequestManager, reached through IRequest as the screens call it. */
public class RequestManagerTest extends JobSupport {

	/**
	 * value is volatile so a write made by a callback on another thread is visible to the test
	 * thread's wait condition.
	 */
	static class Answer implements RequestListener, RequestJsonListener<UserMoney> {
		volatile Object value;

		public void requestSuccess(String result) {
			value = result;
		}

		/**
		 * Called for posts that pass UserMoney.class, receiving the already parsed object.
		 */
		public void requestSuccess(UserMoney money) {
			value = money;
		}

		/**
		 * The error is stored as the value too, so each test casts value to what its request is
		 * expected to produce.
		 */
		public void requestError(VolleyError error) {
			value = error;
		}
	}

	/**
	 * Returns on the first callback of any kind; a request that never answers keeps the condition
	 * false.
	 */
	private static Answer await(Answer a) throws Exception {
		waitFor(() -> a.value != null);
		return a;
	}

	/**
	 * Pairs are read as key, value, key, value; an odd count makes the last key's kv[i + 1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static RequestParams form(String... kv) {
		RequestParams rp = new RequestParams();
		for (int i = 0; i < kv.length; i += 2) {
			rp.put(kv[i], kv[i + 1]);
		}
		return rp;
	}

	/** Form posts, null forms, typed answers, error answers and cancelling by tag. */
	@Test
	public void postParseFailAndCancel() throws Exception {
		login(USER, PASSWORD);
		UserAttetionActivity screen = start(UserAttetionActivity.class);
		Answer text = new Answer();
		IRequest.post(API.CHECK_PHONE_NUMBER, form("param", USER), text);
		assertEquals("用户存在", JSON.parseObject((String) await(text).value).getString("info"));

		Answer all = new Answer();
		// A null form is accepted and the price list still comes back.
		IRequest.post(API.ALL_PRODUCT_PRICE, null, all);
		assertTrue(((String) await(all).value).contains("\"SC001\""));

		Answer money = new Answer();
		// The class argument selects the typed overload, so the answer arrives as a UserMoney
		// rather than a string.
		IRequest.post(API.USER_MONEY, UserMoney.class, form("userId", USER, "token", SharedPreferencesManager.getTOKEN()), money);
		String free = call("/user/money", "userId", USER, "token", SharedPreferencesManager.getTOKEN()).getString("free");
		assertEquals(free, ((UserMoney) await(money).value).getFree());

		Answer denied = new Answer();
		IRequest.post(API.USER_MONEY, form("userId", USER, "token", "bad"), denied);
		// A bad token ends in requestError, whose networkResponse carries the 401 status.
		assertEquals(401, ((VolleyError) await(denied).value).networkResponse.statusCode);

		Answer cancelled = new Answer(), later = new Answer();
		IRequest.post(API.ALL_PRODUCT_PRICE, null, cancelled);
		// The sleep lets the first request get under way before cancelAll drops requests tied to
		// the screen; the later request's answer marks when the cancelled one would have answered.
		Thread.sleep(300);
		RequestManager.cancelAll(screen);
		IRequest.post(API.ALL_PRODUCT_PRICE, null, later);
		await(later);
		assertNull(cancelled.value);

		// requests go out under the screen in front, and are dropped when it is destroyed
		ActivityController<UserAttetionActivity> next = controller(UserAttetionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserAttetionActivity.class));
		Answer gone = new Answer();
		IRequest.post(API.ALL_PRODUCT_PRICE, null, gone);
		Thread.sleep(300);
		// Here the request is dropped by destroying the screen in front rather than by an explicit
		// cancelAll, and after's answer again bounds the wait.
		next.pause().stop().destroy();
		Answer after = new Answer();
		IRequest.post(API.ALL_PRODUCT_PRICE, null, after);
		await(after);
		assertNull(gone.value);
	}
}
