/*
 * Checks the other-settings page: each of its four rows starts the screen it names, the version
 * page shows 1.00, and customer service dials only after its confirm dialog is accepted.
 */
package com.torletia.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.torletia.payment.map.NearPark;
import com.torletia.payment.updateapk.Function_Introduce;
import com.torletia.payment.updateapk.KefuActivity;
import com.torletia.payment.updateapk.UpdateActivity;
import com.torletia.payment.updateapk.current_version;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OtherPageTest extends AppTest {

	@Test
	public void rowsOpenTheIntroductionServiceNearbyCarparksAndVersion() {
		UpdateActivity other = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		int[] rows = { R.id.setting_zhanghuyue_layout1, R.id.setting_kefu_layout, R.id.near_park_layout,
				R.id.setting_banben_layout };
		// Rows and screens must stay in the same order, since getNextStartedActivity removes each
		// intent as it reads it.
		Class<?>[] screens = { Function_Introduce.class, KefuActivity.class, NearPark.class, current_version.class };
		for (int i = 0; i < rows.length; i++) {
			click(other, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		}
		current_version version = Robolectric.buildActivity(current_version.class).setup().get();
		assertEquals("1.00", text(version, R.id.current_version_textview2));
	}

	@Test
	public void customerServiceAsksThenDials() {
		KefuActivity service = Robolectric.buildActivity(KefuActivity.class).setup().get();
		click(service, R.id.phone_text);
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle drains the main looper so that the dial intent has been started before it is read.
		idle();
		Intent dial = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}
}
