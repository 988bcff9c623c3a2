package com.torletia.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.torletia.payment.util.HttpUrlUtil;
import com.torletia.payment.util.UserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
		HttpUrlUtil.getHttpPostResultForRequestFamilyUrl(AREA + "RequestFamilyServlet", "0", li, UserUtil.uid);
		HttpUrlUtil.getHttpPostResultForAcceptFamilyRequestUrl(AREA + "AcceptFamilyRequestServlet", "0", UserUtil.uid,
				UserUtil.uuid, PASSWORD, li);
		HttpUrlUtil.getHttpPostResultForLockThirdPartyUrl(AREA + "LockServlet", "0", li, "", PASSWORD, UserUtil.uid);
		MainActivity.isLogin = false;
		Robolectric.buildActivity(MainActivity.class).setup();
		alertShows("您的账户已被锁定");
	}

	@Test
	public void gpsOffAsksForIt() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("GPS未开启，请在设置中开启GPS精确模式", toast());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next.getAction());
	}
}
