/*
 * Covers registration and account retrieval: signing up with the SMS code, the form's refusals,
 * the agreement link, and moving an account made on another phone onto this one. The move is
 * tested both from the registration tab and from the changed-phone screen. Each retrieval first
 * tries a wrong password, then PASSWORD, and must end by starting MainActivity and then the
 * carpark hub.
 */
package com.torletia.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.ListView;

import com.torletia.payment.util.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RegisterTest extends AppTest {

	@Test
	public void registersWithTheSmsCodeAndLogsIn() {
		// With every server answer delayed by 300 ms, sign-up must still finish, because the query
		// below reads the stored user.
		server.answerDelay = 300; // a slow mobile network
		signUp("小王", "13800000001");
		Cursor user = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.query("user", new String[] { "uid", "alias", "mobile" }, null, null, null, null, null);
		// moveToFirst fails if the user table is empty, that is, if sign-up stored nothing
		// locally.
		assertTrue(user.moveToFirst());
		assertEquals("1000001", user.getString(0));
		assertEquals("小王", user.getString(1));
		assertEquals("13800000001", user.getString(2));
	}

	@Test
	public void refusesAnEmptyAliasAndAWrongCode() {
		// Every field except the alias gets a valid value, including a real SMS code, so the only
		// possible refusal is the empty alias.
		RegTabActivity reg = registrationScreen();
		type(reg, R.id.etPwd1, PASSWORD);
		type(reg, R.id.etPwd2, PASSWORD);
		type(reg, R.id.etMobile, "13800000001");
		type(reg, R.id.etYanzhengma, smsCode(reg, "13800000001"));
		click(reg, R.id.btnReg);
		assertEquals("昵称不能为空", toast());

		type(reg, R.id.etAlias, "小王");
		// The alias is now set and only the code is replaced, so this refusal can come from the
		// code alone.
		type(reg, R.id.etYanzhengma, "000000");
		click(reg, R.id.btnReg);
		assertEquals("验证码错误", toast());
	}

	@Test
	public void agreementLinkShowsTheAgreement() {
		click(registrationScreen(), R.id.user_xieyi);
		welcome agreement = started(welcome.class);
		assertTrue(texts(agreement.getWindow().getDecorView()).get(0).startsWith("用户协议"));
	}

	@Test
	public void retrievesMyAccountOntoThisPhoneByMobile() {
		userOnAnotherPhone("老李", "13900000002");
		RegTabActivity reg = registrationScreen();
		// Tab index 1 is the one holding the search-by-mobile form.
		tab(reg, 1);
		type(reg, R.id.etSearchMyselfByMobile, "13900000002");
		click(reg, R.id.btnSearchMyselfByMobile);
		ListView list = (ListView) reg.findViewById(R.id.lvMyselfList);
		waitFor("the account", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertTrue(texts(list).contains("老李"));
		// A row view is taken from the adapter for each attempt. The account stays listed after
		// the wrong password, so position 0 is still valid for the second try.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnRetrieveMyself).performClick();
		answer(dialog(), "654321");
		alertShows("密码错误，操作失败");
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnRetrieveMyself).performClick();
		answer(dialog(), PASSWORD);
		alertShows("操作成功");
		((android.app.AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		// MainActivity is started only after the success alert is confirmed, and the hub is
		// started after it.
		started(MainActivity.class);
		started(com.torletia.payment.carpark.EnterOrExitCarparkActivity.class);
	}

	@Test
	public void changedPhoneMovesMyAccountWithThePassword() {
		userOnAnotherPhone("老李", "13900000002");
		// The findMyself link opens the changed-phone screen, which carries its own copy of the
		// search form and list.
		click(registrationScreen(), R.id.findMyself);
		newChangeMobileFragment change = started(newChangeMobileFragment.class);
		type(change, R.id.etSearchMyselfByMobile, "13900000002");
		click(change, R.id.btnSearchMyselfByMobile);
		ListView list = (ListView) change.findViewById(R.id.lvMyselfList);
		waitFor("the account", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnRetrieveMyself).performClick();
		answer(dialog(), "654321");
		alertShows("密码错误，操作失败");

		list.getAdapter().getView(0, null, list).findViewById(R.id.btnRetrieveMyself).performClick();
		answer(dialog(), PASSWORD);
		waitFor("the move", () -> "找回成功".equals(toast()));
		started(MainActivity.class);
		started(com.torletia.payment.carpark.EnterOrExitCarparkActivity.class);
	}

	/**
	 * On a first run MainActivity goes to registration, so the registration screen is taken from
	 * the intent that MainActivity fired.
	 */
	private RegTabActivity registrationScreen() {
		Robolectric.buildActivity(MainActivity.class).setup();
		return started(RegTabActivity.class);
	}
}
