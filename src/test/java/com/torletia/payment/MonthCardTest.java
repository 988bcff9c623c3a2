/*
 * Walks the month-card screens in order: the card list for the chosen car, one card's details, and
 * the renewal form, where a month count is typed and paid with the transaction password. Each
 * screen is reached through started, from the intent the previous screen fired. Lists and toasts
 * are polled with waitFor because the card data arrives asynchronously. The last two tests switch
 * the car spinner to a second car whose answer holds no cards, or a card without its type, and
 * check that the list ends empty.
 */
package com.torletia.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import com.torletia.payment.monthcarprepaid.MonthCarData;
import com.torletia.payment.monthcarprepaid.MonthCarList;
import com.torletia.payment.monthcarprepaid.MonthCarPaid;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MonthCardTest extends AppTest {

	@Test
	public void listsMyCarsCardsAndRenewsOneWithThePassword() {
		signUp("小王", "13800000001");
		addCar("粤B12345");
		MonthCarList list = Robolectric.buildActivity(MonthCarList.class).setup().get();
		ListView cards = (ListView) list.findViewById(R.id.car_park_list);
		// The first car gets three rows back, and texts yields each row's card type then carpark
		// name, six strings in all.
		waitFor("the cards", () -> cards.getAdapter().getCount() == 3);
		assertEquals("[月卡, 中心广场停车场, 年卡, 会展中心停车场, 月卡, 会展中心东停车场]", texts(cards).toString());

		// performItemClick with a null view is enough to fire the list's item listener for row 0.
		cards.performItemClick(null, 0, 0);
		MonthCarData card = started(MonthCarData.class);
		assertEquals("[月卡用户, 粤B12345, 小车, 中心广场停车场, 2026-11-01, 2026-12-31, 续费]",
				texts(card.findViewById(android.R.id.content)).toString());

		click(card, R.id.car_paid);
		MonthCarPaid renew = started(MonthCarPaid.class);
		waitFor("the fee rules", () -> "150.0".equals(text(renew, R.id.tv_money)));
		assertEquals("个月(最多缴纳12月)", text(renew, R.id.tv_max));
		type(renew, R.id.et_month, "2");
		// The total is the monthly fee times the typed months: 150.0 × 2 = 300.00, shown with two
		// decimals.
		assertEquals("300.00", text(renew, R.id.tv_money_sum));

		click(renew, R.id.payment);
		// A wrong password is tried first. The form stays usable afterwards, so the same payment
		// button is pressed again with PASSWORD.
		answer(dialog(), "654321");
		waitFor("the refusal", () -> "交易密码错误".equals(toast()));
		click(renew, R.id.payment);
		answer(dialog(), PASSWORD);
		waitFor("the renewal", () -> "续费成功，有效期至2027-02-28".equals(toast()));
	}

	@Test
	public void aCarWithoutCardsAndACarparkWithoutPhoneRenewalSaySo() {
		signUp("小王", "13800000001");
		addCar("粤B12345");
		addCar("粤B54321");
		MonthCarList list = Robolectric.buildActivity(MonthCarList.class).setup().get();
		ListView cards = (ListView) list.findViewById(R.id.car_park_list);
		waitFor("the cards", () -> cards.getAdapter().getCount() == 3);

		// Row 2, the third carpark, is one whose renewal form refuses phone renewal and keeps the
		// payment button hidden.
		cards.performItemClick(null, 2, 2);
		click(started(MonthCarData.class), R.id.car_paid);
		MonthCarPaid renew = started(MonthCarPaid.class);
		waitFor("the answer", () -> "当前停车场暂不支持手机续费！".equals(toast()));
		assertTrue(renew.findViewById(R.id.payment).getVisibility() != android.view.View.VISIBLE);

		((Spinner) list.findViewById(R.id.car_number_spinner)).setSelection(1);
		// The spinner selection above asks for the second car's cards, and the answer for that car
		// replaces the three rows.
		waitFor("the answer", () -> "没有获取到月卡信息".equals(toast()));
		assertEquals(0, cards.getAdapter().getCount());
	}

	@Test
	public void aCardSentWithoutItsTypeEmptiesTheListAndSaysSo() {
		signUp("小王", "13800000001");
		addCar("粤B12345");
		addCar("粤B67890");
		MonthCarList list = Robolectric.buildActivity(MonthCarList.class).setup().get();
		ListView cards = (ListView) list.findViewById(R.id.car_park_list);
		waitFor("the cards", () -> cards.getChildCount() == 3);

		((Spinner) list.findViewById(R.id.car_number_spinner)).setSelection(1);
		waitFor("the answer", () -> "没有获取到月卡信息，请与管理处或示例停车客服联系".equals(toast()));
		// idle drains the main looper so the list's layout catches up before getChildCount is
		// read. getChildCount counts laid-out rows, unlike the adapter count used in the other
		// tests.
		idle();
		assertEquals(0, cards.getChildCount());
	}
}
