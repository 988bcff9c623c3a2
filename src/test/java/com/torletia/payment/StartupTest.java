/*
 * Checks what MainActivity does on start. A first run goes to registration, and a locked account
 * gets an alert. Disabled GPS sends the user to location settings. Failures of the network, or of
 * reading the phone's id, end with a toast and a closed wait dialog. A network failure is
 * simulated by setting http.proxyPort to 1, and the test sets it back to server's port before the
 * next case.
 */
package com.torletia.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.UserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartupTest extends AppTest {

	@Test
	public void firstRunGoesToRegistration() {
		Robolectric.buildActivity(MainActivity.class).setup();
		RegTabActivity reg = started(RegTabActivity.class);
		assertTrue(texts(reg.getWindow().getDecorView()).contains("找回账户"));
	}

	@Test
	public void anAccountLockedByFamilyShowsTheLockedAlert() {
		signUp("小王", "13800000001");
		String li = userOnAnotherPhone("老李", "13900000002");
		// The family request, its acceptance and the lock are sent straight through HttpUrlUtil in
		// that order, so that this account ends up locked through the family link with the other
		// user.
		HttpUrlUtil.getHttpPostResultForRequestFamilyUrl(AREA + "RequestFamilyServlet", "0", li, UserUtil.uid);
		HttpUrlUtil.getHttpPostResultForAcceptFamilyRequestUrl(AREA + "AcceptFamilyRequestServlet", "0", UserUtil.uid,
				UserUtil.uuid, PASSWORD, li);
		HttpUrlUtil.getHttpPostResultForLockThirdPartyUrl(AREA + "LockServlet", "0", li, "", PASSWORD, UserUtil.uid);
		// Clearing the static login flag makes the next MainActivity log in again, and so meet the
		// lock.
		MainActivity.isLogin = false;
		Robolectric.buildActivity(MainActivity.class).setup();
		alertShows("您的账户已被锁定");
	}

	@Test
	public void gpsOffAsksForItAndTheAppGoesOnOnceItIsOn() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With the GPS provider off, MainActivity must show the toast and start the location
		// settings intent from the application context.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("GPS未开启，请在设置中开启GPS精确模式", toast());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next.getAction());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A pause then resume runs the GPS check again; the check now passes, and the app goes on
		// to registration.
		main.pause().resume();
		started(RegTabActivity.class);
	}

	@Test
	public void aFailedStartSaysSoAndClosesItsWait() {
		System.setProperty("http.proxyPort", "1"); // the data centre can't be reached
		Robolectric.buildActivity(MainActivity.class).setup();
		// The latest dialog is the wait shown while logging in, and it must be closed once the
		// error toast appears.
		Dialog unreachable = ShadowDialog.getLatestDialog();
		waitFor("the network error", () -> "登陆时网络异常!".equals(toast()));
		assertFalse(unreachable.isShowing());

		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// Resetting the toasts stops the first part's toast from satisfying the second wait.
		ShadowToast.reset();
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Reading the id fails without this permission, and the app reports that with the same
		// network error toast.
		shadowOf(phone).setReadPhoneStatePermission(false); // the phone's id can't be read
		Robolectric.buildActivity(MainActivity.class).setup();
		Dialog noDeviceId = ShadowDialog.getLatestDialog();
		waitFor("the error", () -> "登陆时网络异常!".equals(toast()));
		assertFalse(noDeviceId.isShowing());
	}
}
