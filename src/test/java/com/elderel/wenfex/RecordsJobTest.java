/*
 * Drives the user-record screens from the profile area and checks what they show against the
 * server's own answers for the same account. Each test logs in, starts a screen, waits for its
 * list to fill, then reads row texts. The three private helpers share one pattern: list() returns
 * a ListView only once its adapter has rows, row() binds a fresh row for a position, and type()
 * writes text straight into a field. Picker screens are chained by hand: the intent the caller
 * started is read from its shadow, the picker is started with that intent, and its result is
 * handed back with receiveResult.
 */
package com.elderel.wenfex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.trading.ui.FragmentTrading;
import com.elderel.wenfex.user.model.UserInformation;
import com.elderel.wenfex.user.ui.AlreadyBindingActivity;
import com.elderel.wenfex.user.ui.BindingBankActivity;
import com.elderel.wenfex.user.ui.BindingBankHomeActivity;
import com.elderel.wenfex.user.ui.BranchActivity;
import com.elderel.wenfex.user.ui.TransactionDetailsActivity;
import com.elderel.wenfex.user.ui.UserAttetionActivity;
import com.elderel.wenfex.user.ui.UserRaiseRecordActivity;
import com.elderel.wenfex.user.ui.UserTradingPositionActivity;
import com.elderel.wenfex.user.ui.VerificationCodeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bank card, crowdfunding records, trade history, positions, commission, attention. */
public class RecordsJobTest extends JobSupport {

	/**
	 * Passing null as the convert view makes the adapter inflate and bind a new row each call, so
	 * rows can be read whether or not the ListView has laid them out.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * The condition needs both an adapter and at least one row, so lists loaded after the screen
	 * opens are not read while still empty; a list that stays empty never meets it.
	 */
	private static ListView list(Activity a, int id) throws Exception {
		ListView list = a.findViewById(id);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/**
	 * Sets the text directly instead of sending key presses; the id must name a TextView or
	 * subclass, or the cast throws.
	 */
	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Pick bank and branch, bind with the SMS code to the reserved phone; the bound card view shows the server's card. */
	@Test
	public void bindBankCard() throws Exception {
		// The reserved phone differs from the login phone, so the SMS code later has to be looked
		// up under the reserved number, not the account.
		String phone = "13700000004", card = "6225880212345678", reserved = "13912345678";
		login(phone, "test123");
		BindingBankHomeActivity home = start(BindingBankHomeActivity.class);
		// This click starts the bank picker for a result; the test starts the picker itself with
		// that same intent so the result can be routed back.
		home.findViewById(R.id.ortherBank).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		BindingBankActivity banks = start(BindingBankActivity.class, pick);
		ListView bankList = banks.findViewById(R.id.bank_list);
		// Exactly five banks are expected, and the click on position 4 picks the last one, whose
		// name the home screen then shows.
		assertEquals(5, bankList.getAdapter().getCount());
		bankList.performItemClick(row(bankList, 4), 4, 4);
		// receiveResult hands the picker's result code and intent to home as its activity result,
		// which the test must do because it started the picker by hand.
		shadowOf(home).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
		assertEquals("招商银行", text(home, R.id.bankName));

		home.findViewById(R.id.breanchName).performClick();
		Intent search = shadowOf(home).getNextStartedActivityForResult().intent;
		BranchActivity branch = start(BranchActivity.class, search);
		type(branch, R.id.bank_name, "深圳");
		// Typing the query starts the branch search; list() then waits until the search has
		// produced rows.
		ListView branches = list(branch, R.id.list_branch);
		assertEquals(1, branches.getAdapter().getCount());
		String token = SharedPreferencesManager.getTOKEN();
		// A bad token makes the next search fail with the busy toast; the saved token is put back
		// before the click so the bind and the later calls run with a valid one.
		SharedPreferencesManager.setTOKEN("stale");
		type(branch, R.id.bank_name, "深圳分");
		waitForToast("系统繁忙，请稍候重试");
		SharedPreferencesManager.setTOKEN(token);
		// The click on row 0 relies on the list still holding a row after the failed search.
		branches.performItemClick(row(branches, 0), 0, 0);
		shadowOf(home).receiveResult(search, shadowOf(branch).getResultCode(), shadowOf(branch).getResultIntent());
		assertEquals("招商银行深圳分行营业部", text(home, R.id.bank_branch));

		// The code is sent to whatever number is in the bank phone field, so it must be filled
		// before send_code is clicked.
		type(home, R.id.bankPhone, reserved);
		home.findViewById(R.id.send_code).performClick();
		waitForToast("验证码已成功发送");
		type(home, R.id.userName, "张四");
		type(home, R.id.cardCode, "110101199001011234");
		type(home, R.id.bankCard, card);
		// The send toast was awaited first, so the server has issued the code that lastSmsCode
		// returns for the reserved number.
		type(home, R.id.smsCode, server.lastSmsCode(reserved));
		home.findViewById(R.id.bindBankButton).performClick();
		waitForToast("操作成功");
		// A successful bind finishes the home screen, which is checked before the after-destroy
		// check on send_code.
		assertTrue(home.isFinishing());
		assertStillAfterDestroy(home, R.id.send_code);

		// The bound-card screen is fed the parsed /user/detail answer under the extra
		// "information", so what it shows is the server's stored card, not the typed fields.
		String detail = post("/user/detail", "userId", phone, "token", SharedPreferencesManager.getTOKEN());
		assertEquals("招商银行", JSON.parseObject(detail).getString("bankName"));
		assertEquals(card, JSON.parseObject(detail).getString("bankAccount"));
		Intent show = new Intent(RuntimeEnvironment.getApplication(), AlreadyBindingActivity.class)
				.putExtra("information", JSON.parseObject(detail, UserInformation.class));
		AlreadyBindingActivity bound = start(AlreadyBindingActivity.class, show);
		assertEquals("招商银行", text(bound, R.id.bank_name));
		assertEquals(card, text(bound, R.id.bank_account));
		assertEquals("张四", text(bound, R.id.client_name));
		assertEquals(reserved, text(bound, R.id.mobile));
	}

	/** The crowdfunding records list name, price, count and status word of each purchase. */
	@Test
	public void crowdfundingRecords() throws Exception {
		login(USER, PASSWORD);
		ListView list = list(start(UserRaiseRecordActivity.class), R.id.mraise_listview);
		// The two purchases checked are the last two rows, so positions are taken from the end: n
		// - 2 and n - 1.
		int n = list.getAdapter().getCount();
		View f = row(list, n - 2);
		assertEquals("明星卡F 众筹", text(f, R.id.text_symbol));
		assertEquals("¥8.0", text(f, R.id.text_price));
		assertEquals("50", text(f, R.id.text_count));
		// The status word is read from button_undo, and it differs between the two purchases.
		assertEquals("发行中", text(f, R.id.button_undo));
		assertEquals("明星卡A 众筹", text(row(list, n - 1), R.id.text_symbol));
		assertEquals("100", text(row(list, n - 1), R.id.text_count));
		assertEquals("可交易", text(row(list, n - 1), R.id.button_undo));
	}

	/** Trade history rows follow the server's trades; a tap opens the trade's details. */
	@Test
	public void tradeHistory() throws Exception {
		login(USER, PASSWORD);
		// The newest trade is the first entry of page 1 of /user/trades, and the first list row
		// must match it, so the screen has to list trades in the server's order.
		JSONObject last = call("/user/trades", "userId", USER, "token", SharedPreferencesManager.getTOKEN(),
				"page", "1").getJSONArray("data").getJSONObject(0);
		// The side picks the sign before the price: BUY gives "+", any other side "-"; e.g. side
		// BUY and price 5.2 give "+5.2".
		boolean buy = "BUY".equals(last.getString("side"));
		long time = last.getLongValue("time");
		TransactionDetailsActivity history = start(TransactionDetailsActivity.class);
		ListView list = list(history, R.id.randsaction_listview);
		View r = row(list, 0);
		assertEquals((buy ? "+" : "-") + last.getString("price"), text(r, R.id.price));
		assertEquals(last.getString("productName"), text(r, R.id.name));
		// Both sides format the same epoch millis in the default time zone; the row shows only the
		// day, the details screen the time to the second.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(time), text(r, R.id.date));
		list.performItemClick(r, 0, 0);
		Activity detail = follow(history);
		assertEquals(buy ? "买入" : "卖出", text(detail, R.id.project_type));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time), text(detail, R.id.time));
	}

	/** Positions show count, value and the action per product state; 进入交易 switches to trading. */
	@Test
	public void positions() throws Exception {
		login(USER, PASSWORD);
		UserTradingPositionActivity screen = start(UserTradingPositionActivity.class);
		ListView list = list(screen, R.id.mTradingPosition);
		int n = list.getAdapter().getCount();
		View halted = row(list, n - 2);
		assertEquals("明星卡C", text(halted, R.id.name));
		assertEquals("10.0", text(halted, R.id.count));
		assertEquals("52.00", text(halted, R.id.market_value));
		assertEquals("停牌", text(halted, R.id.maction));
		assertEquals("退市", text(row(list, n - 1), R.id.maction));
		View first = row(list, 0);
		assertEquals("明星卡A", text(first, R.id.name));
		assertEquals("进入交易", text(first, R.id.maction));
		// Row 0's view is passed back as the convert view, so the adapter rebinds it to position n
		// - 2 and the click reaches the halted row's action; the screen must stay open afterwards.
		list.getAdapter().getView(n - 2, row(list, 0), list).findViewById(R.id.maction).performClick();
		assertFalse(screen.isFinishing());
		// The first row's action sets the chosen symbol, sends the page and buy broadcasts and
		// finishes the screen, so all three are checked after this one click.
		first.findViewById(R.id.maction).performClick();
		assertEquals("SC001", FragmentTrading.proname);
		// Collecting the actions into a list lets a failing containsAll print every action that
		// was sent.
		List<String> sent = new ArrayList<>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			sent.add(i.getAction());
		}
		assertTrue(sent.toString(), sent.containsAll(List.of("com.elderel.trading.change.page",
				"com.elderel.home.change.page", "com.elderel.trading.buy")));
		assertTrue(screen.isFinishing());
	}

	/** Commission figures come from the server; the QR code popup holds a bitmap of the user id. */
	@Test
	public void commission() throws Exception {
		login(USER, PASSWORD);
		VerificationCodeActivity screen = start(VerificationCodeActivity.class);
		// The suffix only appears once the screen has filled inviteNum, so this waits for the
		// figures to load before they are compared.
		waitFor(() -> text(screen, R.id.inviteNum).endsWith("人"));
		// The expected figures are fetched over a range from 0 to the current time.
		JSONObject c = call("/user/commission", "userId", USER, "token", SharedPreferencesManager.getTOKEN(),
				"start", "0", "end", String.valueOf(System.currentTimeMillis()));
		assertEquals(c.getString("inviteNum") + "人", text(screen, R.id.inviteNum));
		assertEquals(c.getString("totalTrade"), text(screen, R.id.totalTrade));
		assertEquals(c.getString("totalCommission"), text(screen, R.id.totalCommission));
		assertEquals(c.getString("commission"), text(screen, R.id.commission));
		screen.findViewById(R.id.qr_code).performClick();
		// The popup is the latest one recorded by the application shadow; the cast to
		// BitmapDrawable throws if the image holds any other drawable type.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(USER, text(popup.getContentView(), R.id.qr_userid));
		ImageView qr = popup.getContentView().findViewById(R.id.qr_image);
		assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
	}

	/** My attention opens with its title and its empty list. */
	@Test
	public void attention() {
		// No login here; the list must have no adapter at all, not an empty one.
		UserAttetionActivity screen = start(UserAttetionActivity.class);
		assertEquals("我的关注", text(screen, R.id.title));
		ListView list = screen.findViewById(R.id.mAttetion_list);
		assertTrue(list.isShown());
		assertNull(list.getAdapter());
	}
}
