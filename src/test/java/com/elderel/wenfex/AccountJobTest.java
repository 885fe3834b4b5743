/*
 * Drives the account screens end to end through Robolectric against the local HTTP server started
 * by JobSupport, then checks each outcome twice: in what the screens and SharedPreferencesManager
 * hold, and in what the server itself answers. Each test types into fields with type, clicks, and
 * waits for toasts or started activities; follow opens the next screen with the intent the
 * previous one sent. accepts and call query the server directly, so a screen that showed success
 * but stored nothing would still fail. Tests that change passwords each use their own phone
 * number, so one test's changes stay out of the others.
 */
package com.elderel.wenfex;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.elderel.wenfex.common.BaseApplication;
import com.elderel.wenfex.common.config.API;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.tools.MD5Util;
import com.elderel.wenfex.common.volley.volley.IRequest;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.home.ui.HomeActivity;
import com.elderel.wenfex.user.ui.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, registration, password reset and change, user centre, settings. */
public class AccountJobTest extends JobSupport {

	/**
	 * Writes the text straight into the TextView found by id; an id that is not a TextView fails
	 * with a ClassCastException.
	 */
	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * True when the server accepts this user and password. The password is MD5-hashed before
	 * sending, and no screen is involved, so this reads server state only.
	 */
	private static boolean accepts(String user, String pwd) throws Exception {
		return call(API.USER_LOGIN, "userId", user, "password", MD5Util.md5(pwd))
				.getBooleanValue("success");
	}

	/** Checks, a refused password, then login stores the session, detail and money. */
	@Test
	public void login() throws Exception {
		// Cleared so the last check proves that this login fetched the balance.
		BaseApplication.setUserMoney(null);
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.username, "1380000000");
		a.findViewById(R.id.login_but).performClick();
		// Ten digits, one short of a phone number, is the first thing refused.
		waitForToast("请输入正确的手机号码");
		type(a, R.id.username, USER);
		a.findViewById(R.id.login_but).performClick();
		waitForToast("请输入密码");
		type(a, R.id.userpwd, "abc999");
		a.findViewById(R.id.login_but).performClick();
		waitForToast("用户名或密码错误");
		// The refused attempt must leave no token behind.
		assertEquals("", SharedPreferencesManager.getTOKEN());

		type(a, R.id.userpwd, PASSWORD);
		a.findViewById(R.id.login_but).performClick();
		// The login screen finishes once the session is stored, so waiting on that keeps the reads
		// below from running too early.
		waitFor(a::isFinishing);
		String token = SharedPreferencesManager.getTOKEN();
		// The stored token must be one the server itself recognises.
		assertTrue(call(API.CHECK_TOKEN, "userId", USER, "token", token).getBooleanValue("success"));
		assertEquals(USER, SharedPreferencesManager.getUserId());
		assertEquals(USER, SharedPreferencesManager.getUserName());
		assertEquals(USER, SharedPreferencesManager.getMOBLIE());
		// No password is kept on the device after login.
		assertEquals("", SharedPreferencesManager.getPASSWORD());
		// Nothing logged under LOGIN_SUCCESS may contain the cetificateNo field of the answer.
		assertTrue(ShadowLog.getLogsForTag("LOGIN_SUCCESS").stream().noneMatch(l -> l.msg.contains("cetificateNo")));
		// The balance held by BaseApplication must equal the free amount the server reports for
		// this token.
		assertEquals(call(API.USER_MONEY, "userId", USER, "token", token).getString("free"),
				BaseApplication.getUserMoney().getFree());
	}

	/** Four steps with an invitation code, the agreement page, and the skip branch. */
	@Test
	public void register() throws Exception {
		String phone = "13600000001";
		Activity one = start(RegisteredActivity_ONE.class);
		type(one, R.id.userid, phone);
		one.findViewById(R.id.reg_but).performClick();
		// Step one starts step two only after its request returns, so the test polls for the
		// started intent before following it.
		waitFor(() -> shadowOf(one).peekNextStartedActivity() != null);
		Activity two = follow(one);
		// The first code is remembered so that the resend below can be detected by a change.
		String first = server.lastSmsCode(phone);
		// Sixty seconds of looper time lets the send button's countdown run out and offer a
		// resend.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取验证码", text(two, R.id.send_code));
		two.findViewById(R.id.send_code).performClick();
		waitFor(() -> !first.equals(server.lastSmsCode(phone)));
		type(two, R.id.smscode, server.lastSmsCode(phone));
		two.findViewById(R.id.reg_but).performClick();
		waitFor(() -> shadowOf(two).peekNextStartedActivity() != null);
		Activity three = follow(two);
		// Step two is destroyed as it would be when left, and its countdown must stop changing
		// send_code.
		assertStillAfterDestroy(two, R.id.send_code);
		type(three, R.id.password, "reg123");
		three.findViewById(R.id.reg_but).performClick();
		// Step three starts step four with no wait, so it is followed at once.
		Activity four = follow(three);

		// The agreement link must load HOST plus REGISTER_AGREEMENT, the address that
		// RegisterWordActivity.pageUrl builds.
		four.findViewById(R.id.register_txt).performClick();
		Activity word = follow(four);
		assertEquals(IRequest.HOST + API.REGISTER_AGREEMENT,
				shadowOf((WebView) word.findViewById(R.id.mWebView)).getLastLoadedUrl());

		// USER is entered as the inviter. After registering, the server must report it as the new
		// account's agentId.
		type(four, R.id.tid, USER);
		four.findViewById(R.id.reg_but).performClick();
		waitFor(() -> shadowOf(four).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(four).peekNextStartedActivity().getComponent().getClassName());
		assertTrue(accepts(phone, "reg123"));
		login(phone, "reg123");
		assertEquals(USER, call(API.USER_DETAIL, "userId", phone, "token", SharedPreferencesManager.getTOKEN())
				.getString("agentId"));

		// For the skip branch, a second phone gets its code by a direct request. Step four is then
		// started with the extras the earlier steps would pass: phone, smscode and pwd.
		String other = "13600000002";
		post(API.SEND_CODE, "userId", other, "sendTarget", other);
		Intent skip = new Intent(RuntimeEnvironment.getApplication(), RegisteredActivity_FOR.class)
				.putExtra("phone", other).putExtra("smscode", server.lastSmsCode(other)).putExtra("pwd", "reg456");
		Activity last = start(RegisteredActivity_FOR.class, skip);
		type(last, R.id.tid, USER);
		// Skipping registers without the inviter even though tid holds USER, so agentId is empty
		// below.
		last.findViewById(R.id.reg_skip).performClick();
		waitFor(() -> accepts(other, "reg456"));
		// The same intent starts a fresh step four to check that the left header button only
		// closes it.
		Activity back = start(RegisteredActivity_FOR.class, skip);
		back.findViewById(R.id.button_left).performClick();
		assertTrue(back.isFinishing());
		login(other, "reg456");
		assertEquals("", call(API.USER_DETAIL, "userId", other, "token", SharedPreferencesManager.getTOKEN())
				.getString("agentId"));
	}

	/** B gets a code, sets a new password; the server takes the new one only. */
	@Test
	public void resetPassword() throws Exception {
		String b = "13900000002";
		Activity reset = start(ResetPassWordActivity.class);
		type(reset, R.id.phone_number, b);
		reset.findViewById(R.id.mSendCode).performClick();
		// Sending the code shows this toast and closes the phone screen, which has already started
		// the code-entry screen.
		waitForToast("验证码已成功发送");
		assertTrue(reset.isFinishing());
		Activity ok = follow(reset);
		type(ok, R.id.code, server.lastSmsCode(b));
		type(ok, R.id.pwd, "qwe456");
		// The confirmation differs in its last two digits, so the form must refuse it and the
		// server must still reject the new password.
		type(ok, R.id.pwds, "qwe465");
		ok.findViewById(R.id.find_pwd_ok).performClick();
		waitForToast("两次密码不一致");
		assertFalse(accepts(b, "qwe456"));
		type(ok, R.id.pwds, "qwe456");
		ok.findViewById(R.id.find_pwd_ok).performClick();
		waitForToast("修改成功");
		assertTrue(ok.isFinishing());
		assertTrue(accepts(b, "qwe456"));
		// The previous password stops working once the new one is set.
		assertFalse(accepts(b, "qwe123"));
		// Once destroyed, the code-entry screen must not keep changing its send_code text.
		assertStillAfterDestroy(ok, R.id.send_code);
	}

	/** Balances, card state, entries, recharge popup, and the logout broadcast. */
	@Test
	public void userCentre() throws Exception {
		login(USER, PASSWORD);
		com.alibaba.fastjson.JSONObject m = call(API.USER_MONEY, "userId", USER, "token", SharedPreferencesManager.getTOKEN());
		// Amounts show as a yen sign with two decimals, and the total adds free, freeze and
		// locked, so 100, 20 and 5 give ¥125.00.
		String free = String.format("¥%.2f", m.getDoubleValue("free"));
		String sum = String.format("¥%.2f", m.getDoubleValue("free") + m.getDoubleValue("freeze") + m.getDoubleValue("locked"));
		HomeActivity home = start(HomeActivity.class);
		home.findViewById(R.id.layout_user).performClick();
		waitFor(() -> text(home, R.id.min_money).equals(free));
		assertEquals(sum, text(home, R.id.sum_money));
		// USER 13800000001 appears with its middle four digits masked.
		assertEquals("138****0001", text(home, R.id.user_phone));
		assertEquals("认证绑卡", text(home, R.id.tied_card));

		android.view.View user = home.findViewById(R.id.min_money);
		// Climbs from the balance view to the child of home_fragment that holds the user page, so
		// the entry ids below are looked up only inside that page.
		while (((android.view.View) user.getParent()).getId() != R.id.home_fragment) {
			user = (android.view.View) user.getParent();
		}
		int[] entries = { R.id.my_raise, R.id.my_position, R.id.right_img, R.id.bind_bank };
		Class<?>[] screens = { UserRaiseRecordActivity.class, UserTradingPositionActivity.class,
				SettingActivity.class, BindingBankHomeActivity.class };
		// Each click must start the screen at the same index. getNextStartedActivity consumes the
		// intent, so each check sees only its own click.
		for (int i = 0; i < entries.length; i++) {
			user.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		home.findViewById(R.id.money_col).performClick();
		// The money column opens a FillingMoneyPopupWindow, found as the application's latest
		// popup.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof FillingMoneyPopupWindow);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		runFor(1000); // the other balance answers of the opening land first
		SharedPreferencesManager.setTOKEN("");
		SharedPreferencesManager.setUserId("");
		// With the session cleared, the logout broadcast must reset both balances to ¥0.00 and
		// replace the phone with the login prompt.
		home.sendBroadcast(new Intent("com.elderel.user_logout"));
		waitFor(() -> text(home, R.id.min_money).equals("¥0.00"));
		assertEquals("¥0.00", text(home, R.id.sum_money));
		assertEquals("点击登陆", text(home, R.id.user_phone));
	}

	/** C changes the password, is logged out, and the server takes the new one. */
	@Test
	public void changePassword() throws Exception {
		String c = "13700000003";
		// Logs C in at the server directly, so UpdatePassWordActivity is the only screen opened.
		login(c, "test123");
		Activity a = start(UpdatePassWordActivity.class);
		type(a, R.id.old_pwd, "test123");
		type(a, R.id.pwd, "test456");
		type(a, R.id.new_pwd, "test456");
		a.findViewById(R.id.update_ok).performClick();
		waitForToast("修改成功！");
		waitFor(a::isFinishing);
		// A successful change ends the session locally and broadcasts the same logout action that
		// the user centre reacts to in userCentre.
		assertEquals("", SharedPreferencesManager.getTOKEN());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.elderel.user_logout".equals(i.getAction())));
		assertTrue(accepts(c, "test456"));
		assertFalse(accepts(c, "test123"));
	}

	/** Version, cache size and clearing, notice switch, about page, logout. */
	@Test
	public void settings() throws Exception {
		login("13700000004", "test123");
		String token = SharedPreferencesManager.getTOKEN();
		// 2048 bytes in the cache directory must show as 2.0KB, that is 2048 / 1024 with one
		// decimal.
		File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.bin");
		Files.write(cache.toPath(), new byte[2048]);
		Activity set = start(SettingActivity.class);
		assertEquals("1.0版本", text(set, R.id.version_code));
		assertEquals("2.0KB", text(set, R.id.mData));
		// Clearing deletes the file and resets the size to 0.0B.
		set.findViewById(R.id.rela_clear).performClick();
		waitForToast("清除成功");
		assertEquals("0.0B", text(set, R.id.mData));
		assertFalse(cache.exists());

		// The notice switch toggles MESSAGE between 1 for off and 0 for on.
		set.findViewById(R.id.mMessage).performClick();
		waitForToast("通知已关闭！");
		assertEquals("1", SharedPreferencesManager.getMESSAGE());
		set.findViewById(R.id.mMessage).performClick();
		waitForToast("通知已开启！");
		assertEquals("0", SharedPreferencesManager.getMESSAGE());

		set.findViewById(R.id.about_but).performClick();
		assertEquals("版本 1.0", text(follow(set), R.id.app_version));

		// Logout must also end the session at the server, so the old token no longer passes
		// CHECK_TOKEN.
		set.findViewById(R.id.exit_but).performClick();
		waitForToast("退出成功");
		assertEquals("", SharedPreferencesManager.getTOKEN());
		assertFalse(call(API.CHECK_TOKEN, "userId", "13700000004", "token", token).getBooleanValue("success"));
	}
}
