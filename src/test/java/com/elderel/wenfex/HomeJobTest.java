/*
 * Runs one long session on the home screen, opened with the package's launcher intent: tab
 * switching, market polling, the session check, the network watch, the double back press and
 * teardown. A single ActivityController is kept so the test can pause, stop and resume home at
 * chosen moments and observe timers and answers across them. The steps share state, so their order
 * matters: the stale tokens set near the end rely on home's session check running, and then no
 * longer running.
 */
package com.elderel.wenfex;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.ListView;

import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.home.ui.HomeActivity;
import com.elderel.wenfex.user.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher opens on 明星卡, the tabs switch, the session and network are watched. */
public class HomeJobTest extends JobSupport {

	@Test
	public void startSwitchTabsAndWatchSession() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Uses controller rather than start, since the lifecycle is driven by hand below.
		ActivityController<HomeActivity> controller = controller(HomeActivity.class, launch);
		HomeActivity home = controller.get();
		// 用户中心 before the list has answered: login opens over home, which stops while the answer comes
		home.findViewById(R.id.layout_user).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Home is stopped while the list answer is still coming, and the adapter must still arrive
		// while it is stopped.
		controller.pause().stop();
		ListView list = home.findViewById(R.id.raise_list_view);
		waitFor(() -> list.getAdapter() != null);
		controller.start().resume();
		home.findViewById(R.id.layout_raise).performClick();
		waitFor(() -> shows(home.findViewById(R.id.home_fragment), "明星卡E 首发众筹"));
		for (String tab : new String[] { "明星卡", "行情", "交易", "用户中心" }) {
			assertTrue(tab, shows(home.findViewById(android.R.id.content), tab));
		}

		home.findViewById(R.id.layout_market).performClick();
		waitFor(() -> shows(home.findViewById(R.id.home_fragment), "明星卡A"));
		assertFalse(shows(home.findViewById(R.id.home_fragment), "明星卡E 首发众筹"));
		// 行情 polls again after the screen has been left for longer than one poll
		ListView market = home.findViewById(R.id.list_market);
		controller.pause().stop();
		Thread.sleep(6000);
		// The adapter at this moment is kept so the check after resuming can show that a fresh one
		// arrived.
		Object shown = market.getAdapter();
		controller.start().resume();
		waitFor(() -> market.getAdapter() != shown);

		SharedPreferencesManager.setUserId(USER);
		// The server does not know this token, so the running session check must notice it, toast
		// and clear it.
		SharedPreferencesManager.setTOKEN("stale");
		waitForToast("您的登录信息已失效，请重新登录");
		assertEquals("", SharedPreferencesManager.getTOKEN());

		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Activity.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			// Both networks are reported disconnected before the connectivity broadcast.
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitForToast("检测到网络连接断开,请检查网络");
		ShadowToast.reset();
		// With no mobile info at all the watcher must still report the loss; ShadowToast.reset
		// makes this count as a new toast.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitForToast("检测到网络连接断开,请检查网络");

		// The first back press only warns, and the second, right after it, finishes home.
		home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());

		// once home is gone its session check stops
		controller.pause().stop().destroy();
		SharedPreferencesManager.setUserId(USER);
		SharedPreferencesManager.setTOKEN("stale");
		// The looper runs for 1.5 seconds with home destroyed, and the stale token must survive.
		runFor(1500);
		assertEquals("stale", SharedPreferencesManager.getTOKEN());
	}
}
