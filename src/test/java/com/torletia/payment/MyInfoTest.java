/*
 * Exercises the personal info screen. It covers the name and balance, the rows that open other
 * screens, sharing one text to WeChat, Moments, QQ and SMS, and the version check that offers a
 * download. The WeChat and QQ classes used here keep lists of what was sent, so the assertions
 * read those lists. The update tests make server publish version 1.05 with a given payload before
 * sign-up. The check that runs when the screen opens then finds that version.
 */
package com.torletia.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torletia.payment.car.CarTabActivity;
import com.torletia.payment.carpark.EnterOrExitCarparkActivity;
import com.torletia.payment.carpark.TingcheTabActivity;
import com.torletia.payment.monthcarprepaid.MonthCarList;
import com.torletia.payment.personalaccount.RechargeFragment;
import com.torletia.payment.updateapk.UpdateActivity;

import java.io.File;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MyInfoTest extends AppTest {

	/**
	 * The exact text each share target must carry. The WeChat session and timeline checks compare
	 * against it in full, while the QQ check only looks at its start.
	 */
	private static final String SHARED = "下载注册宜路通立减20元停车费，首次免50立减30，实时到账！下载地址：http://www.parkpay.example/appdownload.jsp?jobnumber=000";

	private static MyInfoActivity myInfo() {
		return Robolectric.buildActivity(MyInfoActivity.class).setup().get();
	}

	@Test
	public void showsMyNameAndBalanceAndSettlesAPaidRecharge() {
		EnterOrExitCarparkActivity hub = signUp("小王", "13800000001");
		// An entry and an exit come first so that the account owes the parking fee, which then
		// shows as a balance of -5.00元.
		click(hub, R.id.jin_image);
		waitFor("the entry", () -> "已进场".equals(text(hub, R.id.jinorchu)));
		click(hub, R.id.out_image);
		waitFor("the exit", () -> text(hub, R.id.jinorchu).startsWith("已出场"));

		ActivityController<MyInfoActivity> screen = Robolectric.buildActivity(MyInfoActivity.class).setup();
		MyInfoActivity me = screen.get();
		assertEquals("小王", text(me, R.id.name_text));
		waitFor("the balance", () -> "-5.00元".equals(text(me, R.id.zhanghu_yue_text)));

		// Recharging 50 from -5.00 must end at 45.00, since -5.00 + 50 = 45.00.
		recharge(R.id.recharge_50, "success");
		// Each pause and resume runs the screen's resume path again. The test relies on the first
		// to settle the paid recharge, and waits for exactly one recharge with status 0.
		screen.pause().resume();
		waitFor("the recharge to be settled", () -> AccountTest.rechargesWithStatus("0") == 1);
		// The second pass through resume reloads the balance after the recharge has settled.
		screen.pause().resume();
		waitFor("the new balance", () -> "45.00".equals(text(me, R.id.zhanghu_yue_text)));
	}

	@Test
	public void rowsOpenWhatTheyName() {
		signUp("小王", "13800000001");
		MyInfoActivity me = myInfo();
		int[] rows = { R.id.setting_mycar_layout, R.id.setting_chongzhi_layout, R.id.setting_yueka_layout,
				R.id.tingchejilu_layout, R.id.setting_qita_layout };
		Class<?>[] screens = { CarTabActivity.class, RechargeFragment.class, MonthCarList.class,
				TingcheTabActivity.class, UpdateActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(me, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void sharesTheTextToWeChatMomentsQqAndSms() {
		signUp("小王", "13800000001");
		// Only entries added after this count are read, so earlier sends in the shared list do not
		// shift the indexes used below.
		int sent = WXAPIFactory.sent.size();
		int[] targets = { R.id.weixin_imageview, R.id.pengyouquan, R.id.qq_imageview, R.id.sns_imageview };
		for (int target : targets) {
			// Each target gets its own screen and share popup; window(target) finds the popup
			// window that holds that target's button.
			MyInfoActivity me = myInfo();
			click(me, R.id.setting_sharetofriend);
			window(target).findViewById(target).performClick();
		}
		// Sends are stored in the order of the targets array, so the session share comes first and
		// the timeline share second.
		SendMessageToWX.Req session = WXAPIFactory.sent.get(sent), timeline = WXAPIFactory.sent.get(sent + 1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, session.scene);
		assertEquals(SHARED, session.message.mediaObject.text);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
		assertEquals(SHARED, timeline.message.description);
		assertTrue(ShareSDK.getPlatform(QQ.NAME).shared.get(0).text.startsWith("下载注册宜路通"));
		// The SMS share is started as a SENDTO intent through the application context, so it is
		// read from the application's shadow rather than the activity's.
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(SHARED, sms.getStringExtra("sms_body"));
	}

	@Test
	public void aNewerVersionIsOfferedAndAPackageNotSignedLikeTheAppIsDeleted() {
		// The payload is not a package signed like the app, so after the download the file must be
		// gone and no install screen may be started.
		server.publish("1.05", "not a signed package".getBytes());
		signUp("小王", "13800000001");
		MyInfoActivity me = myInfo();
		alertShows("有新版本更新，是否现在更新？");
		assertEquals("有新版本", text(me, R.id.gengxin_text));
		((android.app.AlertDialog) dialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// Where the download is expected to land. The file must not exist once the progress bar
		// has closed.
		File apk = new File(me.getExternalFilesDir(null), "yilutong-android.apk");
		waitFor("the download", () -> !MyInfoActivity.pBar.isShowing());
		assertFalse(apk.exists());
		assertNull(shadowOf(me).getNextStartedActivity());
	}

	@Test
	public void aDownloadThatFailsClosesItsProgressBar() {
		server.publish("1.05", new byte[0]); // the site gives no length
		signUp("小王", "13800000001");
		// Both passes must end with the static pBar hidden. The port is changed only after the
		// offer appears, so the version check itself still reaches the server.
		for (String proxyPort : new String[] { System.getProperty("http.proxyPort"), "1" }) { // then it can't be reached
			myInfo();
			alertShows("有新版本更新，是否现在更新？");
			System.setProperty("http.proxyPort", proxyPort);
			((android.app.AlertDialog) dialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor("the failed download", () -> !MyInfoActivity.pBar.isShowing());
		}
	}

	@Test
	public void theSameVersionShowsTheAppsOwn() {
		signUp("小王", "13800000001");
		MyInfoActivity me = myInfo();
		// With no newer version published, the version text becomes visible only once the check
		// answers, and the update text stays empty.
		waitFor("the version", () -> me.findViewById(R.id.banben_text).getVisibility() == View.VISIBLE);
		assertEquals("1.00", text(me, R.id.banben_text));
		assertEquals("", text(me, R.id.gengxin_text));
	}
}
