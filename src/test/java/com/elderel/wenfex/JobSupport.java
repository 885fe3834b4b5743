/*
 * Shared base for the Robolectric job tests. It starts one local HTTP and WebSocket server per
 * test class, points the app at it through system properties, and gives subclasses helpers to open
 * screens, follow started activities, wait for answers and call the server directly. Every screen
 * opened through controller is remembered, so destroyScreens can tear it down after each test.
 * Server answers arrive on other threads while Robolectric's main looper moves only when told to,
 * so waitFor alternates looper idling with real sleeps, and the other timing helpers build on it.
 */
package com.elderel.wenfex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.tools.MD5Util;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.trading.ui.FragmentTrading;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server once, points the setting at it and drives screens through Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobSupport {
	/**
	 * The account the server must already know; tests that change passwords use other phones.
	 */
	protected static final String USER = "13800000001";
	protected static final String PASSWORD = "abc123";
	protected static StandInServer server;
	/**
	 * Controllers in the order their screens were opened, for teardown after each test.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@BeforeClass
	public static void startServer() {
		server = StandInServer.start();
		// Set once here, before any test of the class opens a screen.
		System.setProperty("elderel.http.base", server.httpBase());
		System.setProperty("elderel.ws.base", server.wsBase());
	}

	@Before
	public void resetStatics() {
		// FragmentTrading's fields are static and keep their values between tests in one run, so
		// they return to their start values here. Waits such as minPrice differing from "0" depend
		// on this.
		IRequest.gc();
		FragmentTrading.proname = "";
		FragmentTrading.maxPrice = "0";
		FragmentTrading.minPrice = "0";
	}

	@After
	public void destroyScreens() {
		// Clearing the token keeps a login from one test out of the next.
		SharedPreferencesManager.setTOKEN("");
		// Newest first, so screens opened later are torn down before the ones beneath them. A
		// controller already destroyed, for instance by assertStillAfterDestroy, may throw and is
		// skipped.
		for (int i = controllers.size() - 1; i >= 0; i--) {
			try {
				controllers.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type));
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		return controller(type, intent).get();
	}

	protected <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
		// setup runs create, start, resume and visible, so the returned screen is already on
		// display.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		return controller;
	}

	/** Destroys a started screen as the system does once it is left; a minute later the view must not have changed. */
	protected void assertStillAfterDestroy(Activity a, int id) {
		// Only the controller holding this activity is destroyed. It stays in the list, which is
		// why destroyScreens tolerates a failure when it later destroys it again.
		for (ActivityController<?> c : controllers) {
			if (c.get() == a) {
				c.pause().stop().destroy();
			}
		}
		String left = text(a, id);
		// Sixty seconds of looper time is long enough for any one-minute countdown still running
		// to change the text.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(left, text(a, id));
	}

	/** Starts the activity that the given one asked for last, as the system would. */
	protected Activity follow(Activity from) throws Exception {
		// The activity's own starts are checked first, then starts made through the application
		// context.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (next == null) {
			fail("no activity was started");
		}
		// The intent is reused so that its extras reach the new screen. getNextStartedActivity has
		// consumed it, so it cannot be followed twice.
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** Runs the main looper, with short sleeps for the server's answers, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Allows ten seconds of real time in all. Each round advances the looper clock by 20 ms,
		// then sleeps the thread 20 ms so network threads can deliver.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper, as waitFor does, until the given time has passed. */
	protected static void runFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// This rides on waitFor's ten-second limit, so a duration longer than that fails as a
		// timeout.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	protected static void waitForToast(String text) throws Exception {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Whether any shown TextView under root holds the text. */
	protected static boolean shows(View root, String text) {
		// isShown is false if this view or any ancestor is hidden, so a hidden subtree is skipped
		// whole.
		if (!root.isShown()) {
			return false;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Logs the user in at the server and stores the session as LoginActivity does. */
	protected static void login(String user, String password) throws Exception {
		// Bypasses the login screen and stores only userId, token and mobile: the userId from the
		// answer, the mobile from the argument.
		JSONObject answer = call("/user/login", "userId", user, "password", MD5Util.md5(password));
		SharedPreferencesManager.setUserId(answer.getString("userId"));
		SharedPreferencesManager.setTOKEN(answer.getString("token"));
		SharedPreferencesManager.setMOBLIE(user);
	}

	/** Posts a form to the stand-in server, as the app does, and parses the JSON answer. */
	protected static JSONObject call(String path, String... form) throws Exception {
		return JSON.parseObject(post(path, form));
	}

	protected static String post(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		// form holds name and value pairs, and only the values are URL-encoded, so ("userId", "138
		// 1") gives userId=138+1. An odd count throws on the missing value.
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		// This is a plain HttpURLConnection, so RaiseJobTest.refusing also blocks these calls for
		// its path.
		HttpURLConnection connection = (HttpURLConnection) new URL(server.httpBase() + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// A status of 400 or above makes getInputStream throw instead of returning a body.
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
