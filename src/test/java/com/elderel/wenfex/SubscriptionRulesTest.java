/*
 * Checks the purchase popup on the raise details screen for a newly registered account, whose
 * balance is zero. The account is registered through the SMS and register endpoints, then the
 * server's maximum buyable count for project 1002 is read and used to predict where the keypad
 * clamps. The refusals are checked in the order the popup applies them, each read from the latest
 * toast, and the server's maximum is finally compared with its first value to show that no refused
 * purchase took effect.
 */
package com.elderel.wenfex;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.common.tools.MD5Util;
import com.elderel.wenfex.elderel.R;
import com.elderel.wenfex.raise.ui.RaiseDetailsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the subscription popup. */
public class SubscriptionRulesTest extends JobSupport {
	/**
	 * A new account, so the available balance starts at 0.00 and the last purchase must fail on
	 * balance.
	 */
	private static final String FRESH = "13655550001";

	/** The count is clamped to max and never below 0; a purchase is refused for no count, no tick, then short balance. */
	@Test
	public void clampAndRefusalsInOrder() throws Exception {
		call("/sms/sendCode", "sendTarget", FRESH);
		// Registration needs the code the server issued for this number, so sendCode must come
		// first; the password is sent as its MD5.
		call("/user/register", "userId", FRESH, "password", MD5Util.md5(PASSWORD), "verifyCode", server.lastSmsCode(FRESH));
		login(FRESH, PASSWORD);
		int max = call("/raise/maxBuy", "userId", FRESH, "token", SharedPreferencesManager.getTOKEN(), "projectId", "1002")
				.getIntValue("max");
		RaiseDetailsActivity d = start(RaiseDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RaiseDetailsActivity.class).putExtra("projectId", "1002"));
		// The popup is opened only after the details percent and the dynamic list have loaded.
		waitFor(() -> text(d, R.id.percent).length() > 0
				&& ((ListView) d.findViewById(R.id.list_dynamic)).getAdapter() != null);
		d.findViewById(R.id.foot).performClick();
		waitFor(() -> popup() != null && text(popup().getContentView(), R.id.max_number).length() > 0
				&& text(popup().getContentView(), R.id.total_free).length() > 0
				&& text(popup().getContentView(), R.id.remaining_number).length() > 0);
		View v = popup().getContentView();
		assertEquals("0.00", text(v, R.id.total_free));

		// Pressing nine one more time than max has digits always overshoots; e.g. max 50 has two
		// digits, three presses aim at 999, so the count is clamped to 50 and the toast names 50.
		for (int i = 0; i < String.valueOf(max).length() + 1; i++) {
			v.findViewById(R.id.nine).performClick();
		}
		assertEquals("最多只能购买" + max + "张！", ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(max), text(v, R.id.edit_number));
		assertEquals(String.valueOf(max), text(v, R.id.number));

		// Deleting as many characters as max has digits empties the field; the minus button then
		// leaves 0, the floor.
		for (int i = 0; i < String.valueOf(max).length(); i++) {
			v.findViewById(R.id.back).performClick();
		}
		v.findViewById(R.id.image_jian).performClick();
		assertEquals("0", text(v, R.id.edit_number));
		v.findViewById(R.id.button_buy).performClick();
		assertEquals("请先选择数量！", ShadowToast.getTextOfLatestToast());

		// Plus raises the count to 1; the first tap on the tick clears the agreement, as the
		// refusal that follows asks for it, and the second tap sets it again.
		v.findViewById(R.id.image_jia).performClick();
		v.findViewById(R.id.image_gou).performClick();
		v.findViewById(R.id.button_buy).performClick();
		assertEquals("请同意明星卡购买协议！", ShadowToast.getTextOfLatestToast());

		v.findViewById(R.id.image_gou).performClick();
		v.findViewById(R.id.button_buy).performClick();
		assertEquals("可用余额不足，请及时充值！", ShadowToast.getTextOfLatestToast());
		assertEquals(max, call("/raise/maxBuy", "userId", FRESH, "token", SharedPreferencesManager.getTOKEN(),
				"projectId", "1002").getIntValue("max"));
	}

	/**
	 * May return null until a popup has been recorded, which the wait above allows for.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
