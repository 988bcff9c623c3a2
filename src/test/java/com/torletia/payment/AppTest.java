package com.torletia.payment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.torletia.payment.car.CarTabActivity;
import com.torletia.payment.carpark.EnterOrExitCarparkActivity;
import com.torletia.payment.personalaccount.JARActivity;
import com.torletia.payment.personalaccount.RechargeFragment;
import com.torletia.payment.util.DatabaseHelper;
import com.unionpay.uppay.PayActivity;
import com.torletia.payment.util.GlobalVariableUtil;
import com.torletia.payment.util.HttpUrlUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Runs each test in the app's host with a fresh stand-in server and local database, as a new process would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Host.NoSdkSandbox.class, Host.RealTabHost.class, Host.RealTabSpec.class })
public abstract class AppTest {

	static final String PASSWORD = "123456";
	protected StandInServer server;

	@Before
	public void newProcess() throws Exception {
		// Static fields outlive a test in the same JVM. Clearing the helper's instance makes the
		// app open the database anew.
		Field instance = DatabaseHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// These static flags would otherwise carry the last test's login into the next one.
		MainActivity.isLogin = false;
		GlobalVariableUtil.isGetMyInfo = false;
		server = Host.prepare();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the app's threads and main-thread messages run until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Ten seconds in all. The condition is tested only after each 20 ms settle, never before
		// the first one.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Host.settle(20);
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Runs the main thread's pending messages. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the app starts an activity of this type, and runs it. */
	protected static <T extends Activity> T started(Class<T> type) {
		// The array lets the lambda keep the matching intent. getNextStartedActivity removes what
		// it returns, so other types' intents seen while waiting are dropped.
		Intent[] next = new Intent[1];
		waitFor(type.getSimpleName() + " to start", () -> {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null && intent.getComponent().getClassName().equals(type.getName())) {
				next[0] = intent;
			}
			return next[0] != null;
		});
		// Built from the app's own intent so that its extras reach the activity.
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	protected static List<String> texts(View view) {
		return Host.texts(view);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The dialog on top, once it shows. */
	protected static Dialog dialog() {
		// The latest dialog may be one already dismissed, so this waits until the one on top is
		// showing.
		waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Waits until the dialog on top shows this text. */
	protected static void alertShows(String text) {
		waitFor("the alert " + text, () -> {
			Dialog top = ShadowDialog.getLatestDialog();
			return top != null && top.isShowing() && texts(top.getWindow().getDecorView()).contains(text);
		});
	}

	/** Types into the dialog's field and presses its first button. */
	protected static void answer(Dialog dialog, String text) {
		// The dialog must be an AlertDialog holding an EditText; with none, the null from the
		// search makes this throw.
		firstEditText(dialog.getWindow().getDecorView()).setText(text);
		((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
	}

	// Depth-first in child order; null when no EditText is found.
	private static EditText firstEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Asks for the SMS code on the registration form and reads it from the message the gateway got. */
	protected String smsCode(Activity reg, String mobile) {
		click(reg, R.id.btYanzhengma);
		waitFor("the SMS code", () -> !server.messagesTo(mobile).isEmpty());
		// Takes the first six-digit run of the first message to that mobile. If there is none,
		// group throws because find failed.
		Matcher code = Pattern.compile("(\\d{6})").matcher(server.messagesTo(mobile).get(0));
		code.find();
		return code.group(1);
	}

	/** Adds a car on the my-cars screen, as the user types it. */
	protected static void addCar(String plate) {
		CarTabActivity cars = Robolectric.buildActivity(CarTabActivity.class).setup().get();
		// Runs the main-thread messages due in the screen's first 100 ms before the user types.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		type(cars, R.id.etLicensePlateNumber, plate);
		click(cars, R.id.btnAddCar);
		waitFor("the car to be added", () -> "添加成功!".equals(toast()));
	}

	/** Recharges on the recharge screen with one of its amount buttons; the UnionPay stand-in answers as told. */
	protected static JARActivity recharge(int amountButton, String payResult) {
		RechargeFragment screen = Robolectric.buildActivity(RechargeFragment.class).setup().get();
		click(screen, amountButton);
		click(screen, R.id.btnSearchFamilyByMobile);
		JARActivity jar = started(JARActivity.class);
		// The PayActivity in use reads this static field. It must be set before that activity
		// starts.
		PayActivity.payResult = payResult;
		PayActivity plugin = started(PayActivity.class);
		waitFor("the payment", plugin::isFinishing);
		// Put back to "cancel" so a later payment in the same JVM does not inherit this answer.
		PayActivity.payResult = "cancel";
		// Robolectric does not hand results back by itself, so the plugin's result is passed to
		// JARActivity here.
		shadowOf(jar).receiveResult(plugin.getIntent(), shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		return jar;
	}

	/** The most recently shown window (dialog or popup) that holds this view. */
	protected static View window(int id) {
		// mViews lists the windows in the order they were added, so searching from the end finds
		// the most recent one.
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (int i = roots.size() - 1; i >= 0; i--) {
			View found = roots.get(i).findViewById(id);
			if (found != null) {
				return roots.get(i);
			}
		}
		throw new AssertionError("no window shows " + id);
	}

	static final String AREA = "http://pay1.example:9577/paymentserver/servlet/";

	/** A user registered by another phone's app, whose device id is "8640" and the mobile; returns the user's uid. */
	protected static String userOnAnotherPhone(String alias, String mobile) {
		// The reply's first two characters come before the uid. The device id for 13900000002 is
		// 864013900000002.
		return HttpUrlUtil.getHttpPostResultForUserReg(AREA + "RegServlet", "8640" + mobile, "4600" + mobile, alias,
				PASSWORD, "", mobile, "pay1.example", "pay2.example", "9577", "10.0.0.9", "0").substring(2);
	}

	/** Opens tab i of a tab screen, as the user taps it. */
	protected static void tab(Activity screen, int i) {
		((TabWidget) screen.findViewById(android.R.id.tabs)).getChildTabViewAt(i).performClick();
		// Runs the messages the tap posted, so the tab's content exists before the caller reads
		// it.
		idle();
	}

	/** A new user registers on this phone through the app's screens and lands in the hub. */
	protected EnterOrExitCarparkActivity signUp(String alias, String mobile) {
		// With isLogin cleared, MainActivity goes to registration, and started() then picks that
		// up.
		Robolectric.buildActivity(MainActivity.class).setup();
		RegTabActivity reg = started(RegTabActivity.class);
		type(reg, R.id.etAlias, alias);
		type(reg, R.id.etPwd1, PASSWORD);
		type(reg, R.id.etPwd2, PASSWORD);
		type(reg, R.id.etMobile, mobile);
		type(reg, R.id.etYanzhengma, smsCode(reg, mobile));
		click(reg, R.id.btnReg);
		// After registering, the app starts MainActivity again, and that one opens the hub.
		started(MainActivity.class);
		return started(EnterOrExitCarparkActivity.class);
	}
}
