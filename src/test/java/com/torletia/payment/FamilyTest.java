/*
 * Drives the family screens: searching users by mobile and asking to join, accepting and refusing
 * requests, password-guarded operations on a member, and long lists that scroll. Other users and
 * their requests are made through direct server calls. Entries put into server.replies replace a
 * servlet's answer, giving lists longer than the screen or rows missing fields. rows, touching and
 * scrollDown let the app's threads and main looper run until the adapter and the laid-out rows
 * agree, before a test reads them.
 */
package com.torletia.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torletia.payment.family.FamilyTabActivity;
import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.UserUtil;

import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class FamilyTest extends AppTest {

	private static FamilyTabActivity family(int tab) {
		FamilyTabActivity family = Robolectric.buildActivity(FamilyTabActivity.class).setup().get();
		// Switches to the given tab and runs the main messages the switch queued.
		tab(family, tab);
		return family;
	}

	/** The list once it holds this many rows and the app's threads have settled. */
	private static ListView rows(FamilyTabActivity family, int id, int count) {
		ListView list = (ListView) family.findViewById(id);
		waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		// Settling longer and checking again makes a late refresh that changes the count fail the
		// test.
		Host.settle(300);
		assertEquals(count, list.getAdapter().getCount());
		return list;
	}

	private static void yes() {
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Runs the app's messages until the list holds this many rows, the user touching the screen, which lays the list out, before each. */
	private static void touching(ListView list, int count) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + 10000;;) {
			assertTrue("timed out waiting for " + count + " rows", System.currentTimeMillis() < end);
			// Both flags are read before this pass's touch and task, so the wait ends only when
			// the looper was empty and the count matched at the same moment.
			boolean idle = main.isIdle(), done = list.getAdapter().getCount() == count;
			list.onTouchModeChanged(true);
			if (!idle) {
				main.runOneTask();
			} else if (done) {
				return;
			} else {
				// The looper is empty but the count is not there yet, so the test sleeps 1 ms
				// while the app's threads post their results.
				LockSupport.parkNanos(1000000);
			}
		}
	}

	/** Scrolls the list down by its height, as a finger does: the rows that leave the top are reused for those coming in. */
	private static void scrollDown(ListView list) {
		list.scrollListBy(list.getHeight());
		Host.settle(300);
	}

	/** A server's list of this many people, "uid|alias" and then the fields given, more than the screen shows. */
	private static String people(int count, String fields) {
		// For example, people(2, "") gives "n,1000010|家人0,1000011|家人1".
		StringBuilder list = new StringBuilder("n");
		for (int i = 0; i < count; i++) {
			list.append(",10000" + (10 + i) + "|家人" + i + fields);
		}
		return list.toString();
	}

	@Test
	public void findsAUserByMobileAndAsksToBeFamily() {
		String other = userOnAnotherPhone("老李", "13900000002");
		signUp("小王", "13800000001");
		FamilyTabActivity family = family(1);
		type(family, R.id.etSearchFamilyByMobile, "13700000000");
		click(family, R.id.btnSearchFamilyByMobile);
		// An unknown mobile gives an empty list, not an error.
		rows(family, R.id.lvFamilyUseByMobileList, 0);

		type(family, R.id.etSearchFamilyByMobile, "13900000002");
		click(family, R.id.btnSearchFamilyByMobile);
		ListView found = rows(family, R.id.lvFamilyUseByMobileList, 1);
		assertEquals("[老李, 申请]", texts(found).toString());
		found.getAdapter().getView(0, null, found).findViewById(R.id.btnRequestFamily).performClick();
		yes();
		// Three taps on the same row give three answers: requested, already requested, and, once
		// the other user has accepted, already family.
		waitFor("the request", () -> "申请成功,等待对方处理".equals(toast()));
		found.getAdapter().getView(0, null, found).findViewById(R.id.btnRequestFamily).performClick();
		yes();
		waitFor("the repeat", () -> "已申请过，等待对方处理".equals(toast()));

		// The other user accepts through the server, with this user's uid as the requester.
		HttpUrlUtil.getHttpPostResultForAcceptFamilyRequestUrl(AREA + "AcceptFamilyRequestServlet", "0", other, "",
				PASSWORD, UserUtil.uid);
		found.getAdapter().getView(0, null, found).findViewById(R.id.btnRequestFamily).performClick();
		yes();
		waitFor("the answer", () -> "已是对方家人朋友".equals(toast()));

		type(family, R.id.etSearchFamilyByMobile, "13700000000");
		click(family, R.id.btnSearchFamilyByMobile);
		touching(found, 0);
		// Twelve full people plus an entry with no alias make 13 rows.
		server.replies.put("SearchFamilyByMobileAndIpServlet", people(12, "") + ",1000099");
		click(family, R.id.btnSearchFamilyByMobile);
		// Each full row gives two texts, so rows 0 to 10 fill indexes 0 to 21. 家人11 then takes 22
		// and 23, and the alias-less row gives only its button at 24.
		assertEquals("[家人11, 申请, 申请]", texts(rows(family, R.id.lvFamilyUseByMobileList, 13)).subList(22, 25).toString());
		scrollDown(found);
		// After the scroll, the last shown row must carry the alias for its own position, not that
		// of the row it was reused from.
		assertEquals("[家人" + found.getLastVisiblePosition() + ", 申请]", texts(found.getChildAt(found.getChildCount() - 1)).toString());
	}

	@Test
	public void acceptsOneRequestAndRefusesAnother() {
		signUp("小王", "13800000001");
		String li = userOnAnotherPhone("老李", "13900000002"), zhang = userOnAnotherPhone("老张", "13900000003");
		HttpUrlUtil.getHttpPostResultForRequestFamilyUrl(AREA + "RequestFamilyServlet", "0", li, "1000001");
		HttpUrlUtil.getHttpPostResultForRequestFamilyUrl(AREA + "RequestFamilyServlet", "0", zhang, "1000001");
		FamilyTabActivity family = family(2);
		ListView requests = rows(family, R.id.lvFamilyRequestList, 2);
		// The rows show the later request first.
		assertEquals("[老张, 同意, 老李, 同意]", texts(requests).toString());
		requests.getChildAt(0).findViewById(R.id.btnAcceptFamilyRequest).performClick();
		yes();
		touching(requests, 1);
		rows(family, R.id.lvFamilyRequestList, 1);
		assertEquals("[老李, 同意]", texts(requests.getChildAt(0)).toString());
		// A long press on the remaining request refuses it. Only the accepted user then shows on
		// the my-family tab.
		requests.getChildAt(0).performLongClick();
		yes();
		touching(requests, 0);

		tab(family, 0);
		assertEquals("[老张, 操作]", texts(rows(family, R.id.lvMyFamilyList, 1)).toString());
	}

	@Test
	public void aRequestWithoutItsAliasAcceptsNoOne() {
		signUp("小王", "13800000001");
		String li = userOnAnotherPhone("老李", "13900000002");
		HttpUrlUtil.getHttpPostResultForRequestFamilyUrl(AREA + "RequestFamilyServlet", "0", li, "1000001");
		// The entry "1000099" has no alias, so its row shows only the button, and tapping it opens
		// no dialog.
		server.replies.put("GetFamilyRequestServlet", "n,1000099," + li + "|老李");
		ListView requests = rows(family(2), R.id.lvFamilyRequestList, 2);
		assertEquals("[同意]", texts(requests.getChildAt(1)).toString());
		requests.getChildAt(1).findViewById(R.id.btnAcceptFamilyRequest).performClick();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void runsTheFiveFamilyOperationsWithThePassword() {
		signUp("小王", "13800000001");
		String li = userOnAnotherPhone("老李", "13900000002");
		HttpUrlUtil.getHttpPostResultForRequestFamilyUrl(AREA + "RequestFamilyServlet", "0", li, "1000001");
		HttpUrlUtil.getHttpPostResultForAcceptFamilyRequestUrl(AREA + "AcceptFamilyRequestServlet", "0", "1000001", "",
				PASSWORD, li);
		FamilyTabActivity family = family(0);
		ListView mine = rows(family, R.id.lvMyFamilyList, 1);
		// The arrays are read together by index: button, password, expected alert, and the other
		// user's login reply afterwards. The wrong password fails, the lock makes that login
		// return "1,02", and the unlock restores "0".
		int[] operations = { R.id.btnLock, R.id.btnLock, R.id.btnUnlock, R.id.btnChangeMobile, R.id.btnExcessPayment,
				R.id.btnDeleteFamily };
		String[] passwords = { "654321", PASSWORD, PASSWORD, PASSWORD, PASSWORD, PASSWORD };
		String[] answers = { "密码错误，操作失败", "老李的账户已成功锁定", "老李的账户已可正常使用", "操作成功", "操作成功", "删除成功" };
		String[] logins = { "0", "1,02", "0", "0", "0", "0" };
		for (int i = 0; i < operations.length; i++) {
			mine.getAdapter().getView(0, null, mine).findViewById(R.id.btnOperation).performClick();
			// The operation buttons sit in a popup window, found through the window that holds the
			// button.
			window(operations[i]).findViewById(operations[i]).performClick();
			idle();
			answer(dialog(), passwords[i]);
			// The list is refreshed with its one member after each operation, and it is empty
			// after the final delete.
			touching(mine, i < operations.length - 1 ? 1 : 0);
			alertShows(answers[i]);
			assertEquals(answers[i], ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
			assertEquals(logins[i], HttpUrlUtil.getHttpPostResultForLoginUrl(AREA + "LoginServlet", li, "", "", "",
					"864013900000002", ""));
		}
		rows(family, R.id.lvMyFamilyList, 0);
	}

	@Test
	public void aLongFamilyListScrollsAndAReplyWithoutItsSubcodeFails() {
		signUp("小王", "13800000001");
		// twelve members, the last one's row without its mobile and date
		server.replies.put("GetMyFamilyServlet", people(11, "|13900000000|2026-12-01") + ",1000099|老周");
		FamilyTabActivity family = family(0);
		ListView mine = rows(family, R.id.lvMyFamilyList, 12);
		scrollDown(mine);
		scrollDown(mine);
		// After two scrolls, the last shown row is the twelfth, whose entry has no mobile or date.
		// The row before it is index 10.
		View last = mine.getChildAt(mine.getChildCount() - 1), tenth = mine.getChildAt(mine.getChildCount() - 2);
		assertEquals("[操作]", texts(last).toString());
		assertEquals("[家人10, 操作]", texts(tenth).toString());
		last.findViewById(R.id.btnOperation).performClick(); // opens nothing, else the next tap would close it
		tenth.findViewById(R.id.btnOperation).performClick();
		window(R.id.btnChangeMobile).findViewById(R.id.btnChangeMobile).performClick();
		alertShows("家人朋友昵称: 家人10");

		// The reply "1" without a subcode makes the mobile change fail with the network alert,
		// while the list refreshes to 11 members.
		server.replies.put("ChangeMobileThirdPartyServlet", "1");
		server.replies.put("GetMyFamilyServlet", people(11, "|13900000000|2026-12-01"));
		answer(dialog(), PASSWORD);
		touching(mine, 11);
		alertShows("网络异常，请重新操作");
	}
}
