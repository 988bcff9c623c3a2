/*
 * Drives the carpark hub screen that signUp returns, using Robolectric. Each test adds a car,
 * moves the GPS fix with Host.gps, and presses the entry or exit image. It then polls the screen's
 * text with waitFor, because the answers arrive asynchronously. Later checks either build another
 * activity directly or read the next intent the hub started from its shadow. Each test therefore
 * depends on what its own earlier steps stored.
 */
package com.torletia.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.torletia.payment.carpark.EnterOrExitCarparkActivity;
import com.torletia.payment.carpark.TingchechangDetailActivity;
import com.torletia.payment.carpark.TingcheTabActivity;
import com.torletia.payment.family.FamilyTabActivity;
import com.torletia.payment.personalaccount.PersonalAccountTabActivity;
import com.torletia.payment.tollstation.TollStationActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HubTest extends AppTest {

	/**
	 * Every entry or exit test starts from this state: a signed-up user whose hub already shows
	 * the added car as the current car.
	 */
	private EnterOrExitCarparkActivity hubWithACar() {
		EnterOrExitCarparkActivity hub = signUp("小王", "13800000001");
		addCar("粤B12345");
		// The test relies on this press to make the hub pick up the car that was added after
		// sign-up, which is why the wait follows it.
		click(hub, R.id.shuaxin_text2);
		waitFor("the current car", () -> "粤B12345".equals(text(hub, R.id.dangqiannumber_text)));
		return hub;
	}

	@Test
	public void entersThenLeavesTheCarparkHereAndRecordsBoth() {
		EnterOrExitCarparkActivity hub = hubWithACar();
		click(hub, R.id.jin_image);
		waitFor("the entry", () -> "已进场".equals(text(hub, R.id.jinorchu)));
		// No Host.gps call comes before this test, so it uses the base fix. At that fix the entry
		// goes straight in with no list to choose from, unlike the next test.
		assertEquals("中心广场停车场", text(hub, R.id.tingchechang_name_text));
		click(hub, R.id.out_image);
		waitFor("the exit", () -> "已出场，停车费5.00元".equals(text(hub, R.id.jinorchu)));

		// The records screen is built only after the exit, so it reads both stored rows. Its first
		// tab lists entries, and btn2 switches the same layoutBody to exits, hence the second read
		// of texts(body).
		TingcheTabActivity records = Robolectric.setupActivity(TingcheTabActivity.class);
		View body = records.findViewById(R.id.layoutBody);
		List<String> entries = texts(body);
		assertTrue(entries.toString(), entries.contains("粤B12345") && entries.contains("中心广场停车场"));
		records.findViewById(R.id.btn2).performClick();
		assertTrue(texts(body).contains("5.00"));
	}

	@Test
	public void severalNearbyCarparksAreChosenFromTheList() {
		Host.gps(22.533500, 114.055300);
		EnterOrExitCarparkActivity hub = hubWithACar();
		click(hub, R.id.jin_image);
		ListView list = (ListView) hub.findViewById(R.id.listView1);
		waitFor("the list", () -> list.getVisibility() == View.VISIBLE);
		// texts flattens each row into its name and then its button label, so two carparks give
		// four strings. Position 1 below is therefore the second carpark's row.
		assertEquals("[会展中心停车场, 进场, 会展中心东停车场, 进场]", texts(list).toString());
		// A row view for position 1 is built from the adapter and its button is clicked. The click
		// therefore does not depend on the ListView having laid out any children.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btnEnterOrExit).performClick();
		waitFor("the entry", () -> "会展中心东停车场".equals(text(hub, R.id.tingchechang_name_text)));
	}

	@Test
	public void entersACarparkWestOfLongitude100() {
		// A fix far to the west checks that the carpark lookup also works at a longitude below
		// 100.
		Host.gps(29.652491, 91.172112);
		EnterOrExitCarparkActivity hub = hubWithACar();
		click(hub, R.id.jin_image);
		waitFor("the entry", () -> "布达拉宫广场停车场".equals(text(hub, R.id.tingchechang_name_text)));
	}

	@Test
	public void noCarparkNearSaysSo() {
		// No carpark is near this fix, so the hub answers with a toast instead of an entry.
		Host.gps(22.600000, 114.100000);
		EnterOrExitCarparkActivity hub = hubWithACar();
		click(hub, R.id.jin_image);
		waitFor("the answer", () -> "附近没有停车场".equals(toast()));
	}

	@Test
	public void linksOpenMyInfoFamilyAccountAndTollStations() {
		EnterOrExitCarparkActivity hub = signUp("小王", "13800000001");
		// links and screens are parallel arrays: link i must start screens[i], so both arrays need
		// the same order and length.
		int[] links = { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.textView1 };
		Class<?>[] screens = { MyInfoActivity.class, FamilyTabActivity.class, PersonalAccountTabActivity.class,
				TollStationActivity.class };
		for (int i = 0; i < links.length; i++) {
			click(hub, links[i]);
			// getNextStartedActivity removes the intent it returns, so each loop pass sees only
			// the activity its own click started.
			assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void carparkNameOpensItsChargeStandard() {
		EnterOrExitCarparkActivity hub = hubWithACar();
		click(hub, R.id.jin_image);
		waitFor("the entry", () -> "已进场".equals(text(hub, R.id.jinorchu)));
		click(hub, R.id.tingchechang_name_text);
		// The carpark name is asserted at once, but the charge standard arrives later, so only the
		// charge standard is waited for.
		TingchechangDetailActivity detail = started(TingchechangDetailActivity.class);
		assertEquals("中心广场停车场", text(detail, R.id.tingchechang_xiangqing_text));
		waitFor("the charge standard", () -> "每小时5元，不足一小时按一小时计".equals(text(detail, R.id.shoufei_biaozhun_text)));
	}
}
