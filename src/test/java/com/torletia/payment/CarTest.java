/*
 * Drives the my-cars screen through adding, choosing as current, deleting and granting cars. It
 * checks toasts, alerts and list rows against what the test server then stores. Cars and bind
 * requests from other users are made by calling the server directly through HttpUrlUtil, so only
 * the signed-up user acts through the screens. answerNext overrides the server's reply to one
 * servlet so that the next attempt takes its failure path. The retries that follow it succeed.
 */
package com.torletia.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.torletia.payment.car.CarTabActivity;
import com.torletia.payment.util.Constants;
import com.torletia.payment.util.HttpUrlUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CarTest extends AppTest {

	private static CarTabActivity cars() {
		CarTabActivity cars = Robolectric.buildActivity(CarTabActivity.class).setup().get();
		// Runs the main-thread messages queued by setup before the test types into the screen.
		idle();
		return cars;
	}

	private static void add(CarTabActivity cars, String plate) {
		type(cars, R.id.etLicensePlateNumber, plate);
		click(cars, R.id.btnAddCar);
	}

	private static ListView list(CarTabActivity cars, int id, int rows) {
		ListView list = (ListView) cars.findViewById(id);
		// Waits until the adapter holds exactly this many rows; a count that stays different times
		// out after 10 seconds.
		waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	@Test
	public void addsCarsByThePlateRulesUpToFive() {
		signUp("小王", "13800000001");
		CarTabActivity cars = cars();
		add(cars, "");
		assertEquals("车牌号不能为空", toast());
		// The plate with four characters after the letter is refused locally, while the
		// five-character plates below are accepted.
		add(cars, "粤B1234");
		assertEquals("车牌号不正确", toast());
		// "0" means the user has no cars, so neither refused plate reached the server. 1000001 is
		// the uid these tests expect the signed-up user to get.
		assertEquals("0", HttpUrlUtil.getHttpPostResultForGetMyCarUrl(AREA + "GetMyCarServlet", "0", "1000001", ""));
		// With the reply "1,93", the add fails with a toast and leaves no dialog showing.
		server.answerNext("AddCarServlet", "1,93");
		add(cars, "粤B00001");
		waitFor("the failure", () -> "添加失败!".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		add(cars, "粤B00001");
		waitFor("the car", () -> "添加成功!".equals(toast()));
		// Adding the same plate a second time brings up the already-added alert instead of a
		// toast.
		add(cars, "粤B00001");
		alertShows("该车辆已添加");
		// Plates 2 to 5 bring the user to five cars. Each one is confirmed on the server before
		// the next is added, so the sixth meets the full-quota alert.
		for (int i = 2; i <= 5; i++) {
			add(cars, "粤B0000" + i);
			String added = "粤B0000" + i;
			waitFor(added, () -> HttpUrlUtil.getHttpPostResultForGetMyCarUrl(AREA + "GetMyCarServlet", "0", "1000001", "")
					.contains(added));
		}
		add(cars, "粤B00006");
		alertShows("车辆名额已满");
	}

	@Test
	public void anotherUsersCarNeedsTheOwnersConsent() {
		String owner = userOnAnotherPhone("老李", "13900000002");
		// The car is registered on the server to the other phone's user, so adding its plate here
		// must go through that owner.
		HttpUrlUtil.getHttpPostResultForAddCarUrl(AREA + "AddCarServlet", "0", "1", owner, "", "", "粤B99999", "0",
				"pay1.example", "pay2.example", "9577");
		signUp("小王", "13800000001");
		add(cars(), "粤B99999");
		alertShows("请联系车主“老李”授权");
		// Bind requests are read from a second service. The owner's list holds the requester's
		// alias followed by "|".
		assertTrue(HttpUrlUtil.getHttpPostResultForGetBindRequestInfoUrl(
				"http://203.0.113.10:9600/carsjzx/servlet/GetBindRequestInfoServlet", "0", owner).contains("小王|"));
	}

	@Test
	public void theTappedCarBecomesCurrentAndADeleteNeedsThePassword() {
		Constants.DANGQIANCAR = ""; // as in a new process
		signUp("小王", "13800000001");
		addCar("粤B00001");
		addCar("粤B00002");
		CarTabActivity cars = cars();
		tab(cars, 1);
		ListView mine = list(cars, R.id.lvMyCarList, 2);
		assertEquals("粤B00001", text(cars, R.id.dangqiancar));
		// The reply "n" makes the first set-current tap fail.
		server.answerNext("SetCurrentCarServlet", "n");
		// The retry loop below taps again until the rows change. performClick returns true when a
		// listener handles the tap, so the negated click is false and waitFor keeps polling after
		// each tap.
		mine.getChildAt(1).findViewById(R.id.btnOperation).performClick();
		// the user taps again until the choice goes through
		waitFor("the new order", () -> texts(mine).toString().equals("[粤B00002, 设为当前, 粤B00001, 设为当前]")
				|| !mine.getChildAt(1).findViewById(R.id.btnOperation).performClick());
		// The tapped car is now held in Constants.DANGQIANCAR and shown first.
		assertEquals("粤B00002", Constants.DANGQIANCAR);

		tab(cars, 2);
		ListView deletable = list(cars, R.id.lvFamilyRequestList, 2);
		// "1,00" fails the first delete even with the right password. A wrong password then fails
		// too, and the third try succeeds. The server keeps only 粤B00001, so row 0 of the delete
		// tab held 粤B00002.
		server.answerNext("DeleteCarServlet", "1,00");
		deletable.getChildAt(0).findViewById(R.id.btnAcceptFamilyRequest).performClick();
		answer(dialog(), PASSWORD);
		alertShows("删除失败");
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Takes a fresh row from the adapter rather than the shown child, so the tap goes through
		// the listener bound for the current data.
		deletable.getAdapter().getView(0, null, deletable).findViewById(R.id.btnAcceptFamilyRequest).performClick();
		answer(dialog(), "654321");
		alertShows("删除失败");
		deletable.getAdapter().getView(0, null, deletable).findViewById(R.id.btnAcceptFamilyRequest).performClick();
		answer(dialog(), PASSWORD);
		alertShows("删除成功");
		assertEquals("n,粤B00001|0", HttpUrlUtil.getHttpPostResultForGetMyCarUrl(AREA + "GetMyCarServlet", "0", "1000001", ""));
	}

	@Test
	public void theOwnerGrantsTheTappedBindRequestAndItsRequesterGetsTheCar() {
		signUp("小王", "13800000001");
		addCar("粤B00001");
		addCar("粤B00002");
		String first = userOnAnotherPhone("老李", "13900000002");
		String second = userOnAnotherPhone("老张", "13900000003");
		HttpUrlUtil.getHttpPostResultForAddCarUrl(AREA + "AddCarServlet", "0", "1", first, "", "", "粤B00001", "0",
				"pay1.example", "pay2.example", "9577");
		HttpUrlUtil.getHttpPostResultForAddCarUrl(AREA + "AddCarServlet", "0", "1", second, "", "", "粤B00002", "0",
				"pay1.example", "pay2.example", "9577");
		CarTabActivity cars = cars();
		tab(cars, 3);
		ListView requests = list(cars, R.id.lvBindRequestList, 2);
		// Each request row shows the plate, the requester's alias and both buttons, in the order
		// the requests were made.
		assertEquals("[粤B00001, 老李, 授权, 删除, 粤B00002, 老张, 授权, 删除]", texts(requests).toString());
		requests.getChildAt(0).findViewById(R.id.btnAcceptBindRequest).performClick();
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Granting removes the request from the list, 2 rows down to 1.
		waitFor("the grant", () -> requests.getAdapter().getCount() == 1);
		// The requester of the granted row now has the car, while the other requester has none.
		assertEquals("n,粤B00001|0", HttpUrlUtil.getHttpPostResultForGetMyCarUrl(AREA + "GetMyCarServlet", "0", first, ""));
		assertEquals("0", HttpUrlUtil.getHttpPostResultForGetMyCarUrl(AREA + "GetMyCarServlet", "0", second, ""));
	}

	@Test
	public void theDeleteListFillsAgainAfterTheLastCarWentAndANewOneCame() {
		signUp("小王", "13800000001");
		addCar("粤B00001");
		// Keeps the controller so the same screen can be paused and resumed after a new car is
		// added.
		ActivityController<CarTabActivity> screen = Robolectric.buildActivity(CarTabActivity.class).setup();
		CarTabActivity cars = screen.get();
		idle();
		tab(cars, 2);
		ListView deletable = list(cars, R.id.lvFamilyRequestList, 1);
		deletable.getChildAt(0).findViewById(R.id.btnAcceptFamilyRequest).performClick();
		answer(dialog(), PASSWORD);
		alertShows("删除成功");
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deleting the only car empties the delete list. After a new car and a pause and resume,
		// the list shows that car again.
		list(cars, R.id.lvFamilyRequestList, 0);
		addCar("粤B00002");
		screen.pause().resume();
		assertEquals("[粤B00002, 删除]", texts(list(cars, R.id.lvFamilyRequestList, 1)).toString());
	}

	@Test
	public void aBindRequestScrolledIntoViewShowsAndGrantsItsOwnRequester() {
		signUp("小王", "13800000001");
		addCar("粤B00001");
		String last = null;
		// Twelve users, 老10 to 老21, each request the same car; the last uid belongs to 老21.
		for (int i = 10; i < 22; i++) {
			last = userOnAnotherPhone("老" + i, "139000000" + i);
			HttpUrlUtil.getHttpPostResultForAddCarUrl(AREA + "AddCarServlet", "0", "1", last, "", "", "粤B00001", "0",
					"pay1.example", "pay2.example", "9577");
		}
		CarTabActivity cars = cars();
		tab(cars, 3);
		ListView requests = list(cars, R.id.lvBindRequestList, 12);
		// the user scrolls down to the last row, so the rows that left the screen are reused
		while (requests.getLastVisiblePosition() < 11) {
			// Scrolling moves rows that leave the screen down to the ones that come in. The last
			// shown row must then show and grant its own requester, leaving 11 requests.
			requests.scrollListBy(60);
		}
		View row = requests.getChildAt(requests.getChildCount() - 1);
		assertEquals("[粤B00001, 老21, 授权, 删除]", texts(row).toString());
		row.findViewById(R.id.btnAcceptBindRequest).performClick();
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the grant", () -> requests.getAdapter().getCount() == 11);
		assertEquals("n,粤B00001|0", HttpUrlUtil.getHttpPostResultForGetMyCarUrl(AREA + "GetMyCarServlet", "0", last, ""));
	}
}
