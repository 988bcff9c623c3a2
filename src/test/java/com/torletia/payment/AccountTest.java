/*
 * Drives the personal-account screens against the test server. A user signs up through the app and
 * recharges through the payment screen, whose result the helper sets. The test then checks the
 * balance the screen shows, the local recharge rows and the balance the server itself reports.
 * Each check polls with waitFor, because the app does its network and database work on its own
 * threads.
 */
package com.torletia.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.TabWidget;

import com.torletia.payment.personalaccount.PersonalAccountTabActivity;
import com.torletia.payment.personalaccount.RechargeFragment;
import com.torletia.payment.personalaccount.WithdrawFragment;
import com.torletia.payment.util.DatabaseHelper;
import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.UserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AccountTest extends AppTest {

	private static String balanceOnServer() {
		// Queries the server directly with the signed-up user's ids, so the check does not rest on
		// the screen. The tests compare its "7000" with the screen's "70.00", so it reports the
		// amount in hundredths.
		return HttpUrlUtil.getHttpPostResultForGetPersonalAccountInfoUrl(AREA + "GetPersonalAccountInfoServlet", "0",
				UserUtil.uid, UserUtil.uuid);
	}

	/** Local recharge rows with this status; -1 when the app's thread closed the shared database mid-read. */
	static int rechargesWithStatus(String status) {
		// Opened per poll and closed by try-with-resources; the status is bound as a query
		// parameter.
		try (Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select * from recharge where status = ?", new String[] { status })) {
			return c.getCount();
		} catch (IllegalStateException closedByTheApp) {
			return -1;
		}
	}

	@Test
	public void aPaidRechargeRaisesTheBalanceAndAWithdrawalLowersIt() {
		signUp("小王", "13800000001");
		recharge(R.id.recharge_100, "success");
		// The 100 button is announced as "10000", the same hundredths the balance query uses.
		waitFor("the chosen amount to be announced", () -> server.rechargesAnnounced.contains("10000"));
		// Items 1 and 2 of the dialog's visible texts are its message and the button's label.
		assertEquals("[支付成功！, 确定]", texts(dialog().getWindow().getDecorView()).subList(1, 3).toString());

		ActivityController<PersonalAccountTabActivity> account = Robolectric.buildActivity(PersonalAccountTabActivity.class)
				.setup();
		// One row with status "0" marks the paid recharge here; the cancelled one in the next test
		// is status "1".
		waitFor("the recharge to be settled", () -> rechargesWithStatus("0") == 1);
		// The test relies on pause and resume to make the screen read the balance again.
		account.pause().resume();
		waitFor("the balance", () -> "100.00".equals(text(account.get(), R.id.tvBalance)));

		WithdrawFragment withdraw = Robolectric.buildActivity(WithdrawFragment.class).setup().get();
		// 100.00 minus 30.00 leaves 70.00, which the server reports as "7000" and the screen as
		// "70.00".
		type(withdraw, R.id.etSearchFamilyByMobile, "30.00");
		click(withdraw, R.id.btnSearchFamilyByMobile);
		waitFor("the withdrawal", () -> "7000".equals(balanceOnServer()));
		account.pause().resume();
		waitFor("the balance", () -> "70.00".equals(text(account.get(), R.id.tvBalance)));
	}

	@Test
	public void anUnpaidRechargeAddsNothing() {
		signUp("小王", "13800000001");
		// With "cancel" as the payment result, the dialog shows the cancel message and nothing is
		// credited.
		recharge(R.id.recharge_50, "cancel");
		assertEquals("用户取消了支付", texts(dialog().getWindow().getDecorView()).get(1));
		PersonalAccountTabActivity account = Robolectric.buildActivity(PersonalAccountTabActivity.class).setup().get();
		tab(account, 2);
		waitFor("the recharge to be settled", () -> rechargesWithStatus("1") == 1);
		waitFor("the balance", () -> "0.00".equals(text(account, R.id.tvBalance)));
		// The server also holds a zero balance, so the cancelled recharge never reached it.
		assertEquals("0", balanceOnServer());
	}

	@Test
	public void theRechargeRecordsTabSaysSoWhenNeitherServerAnswers() {
		signUp("小王", "13800000001");
		// With the server stopped before the screen opens, the records tab shows the network alert
		// and the balance view stays empty.
		server.stop();
		PersonalAccountTabActivity account = Robolectric.buildActivity(PersonalAccountTabActivity.class).setup().get();
		tab(account, 2);
		alertShows("网络异常，请重新操作");
		assertEquals("", text(account, R.id.tvBalance));
	}

	@Test
	public void anAmountMustBeChosenFirst() {
		RechargeFragment recharge = Robolectric.buildActivity(RechargeFragment.class).setup().get();
		// No sign-up is needed, because pressing pay with no amount chosen only shows a toast.
		click(recharge, R.id.btnSearchFamilyByMobile);
		assertEquals("请选择充值金额", toast());
		click(recharge, R.id.recharge_200);
		assertEquals("200", text(recharge, R.id.money_text));
		// Choosing an amount gives its button the selected background, while the others keep the
		// plain one.
		assertEquals(R.drawable.btn_can_select_selected_bg,
				shadowOf(recharge.findViewById(R.id.recharge_200).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.btn_my_info_btn_bg,
				shadowOf(recharge.findViewById(R.id.recharge_50).getBackground()).getCreatedFromResId());
	}

	@Test
	public void theRechargeAndWithdrawTabsOpenTheirScreens() {
		signUp("小王", "13800000001"); // the screen's server addresses are set once, from the login's
		PersonalAccountTabActivity account = Robolectric.buildActivity(PersonalAccountTabActivity.class).setup().get();
		TabWidget tabs = (TabWidget) account.findViewById(android.R.id.tabs);
		// Tabs 1 and 3 start their own activities instead of showing content in place.
		tabs.getChildTabViewAt(1).performClick();
		assertEquals(RechargeFragment.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		tabs.getChildTabViewAt(3).performClick();
		assertEquals(WithdrawFragment.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
	}
}
