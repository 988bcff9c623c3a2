package com.torletia.payment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import standin.StandInServer;

/**
 * The app's host: Robolectric plays the phone. The start command runs {@link #run()}: it starts the
 * stand-in server, launches the manifest's launcher activity, then each activity the app asks for,
 * printing each screen's visible texts and saving a picture of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Host.NoSdkSandbox.class, Host.RealTabHost.class, Host.RealTabSpec.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {

	static final String DEVICE_ID = "864000000000001";
	static final String SUBSCRIBER_ID = "460000000000001";
	/** Where the phone is: at the first seeded car park. */
	static final double LATITUDE = 22.543096, LONGITUDE = 114.057865;

	/** This host runs no SDK sandbox, so no activity it starts is a sandbox activity. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// False for every intent, so each started activity is treated as an ordinary one.
			return false;
		}
	}

	/** Tabs work as on a phone: the real TabHost and TabSpec, not Robolectric's simplified ones. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * Does the phone's part: starts the stand-in server and points the proxy setting at it, grants the
	 * manifest's permissions, gives the phone a device id and a GPS fix.
	 */
	static StandInServer prepare() throws Exception {
		StandInServer server = new StandInServer(0);
		// These standard properties send every plain-HTTP URLConnection through the server, so the
		// app's host names need no lookup.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Application app = RuntimeEnvironment.getApplication();
		// Grants every permission the manifest requests, so no permission prompt blocks a screen.
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId(DEVICE_ID);
		shadowOf(phone).setSubscriberId(SUBSCRIBER_ID);
		gps(LATITUDE, LONGITUDE);
		// The stand-in's first answer in a new JVM can be slow: one request
		// through the proxy, with no limit, makes it ready before the app's first request.
		new URL("http://reg.example:9600/service/servlet/GetUserRegUrl")
				.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port())))
				.getInputStream().readAllBytes();
		return server;
	}

	/** Turns GPS on with a fix at this point. */
	static void gps(double latitude, double longitude) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(10);
		// A current timestamp keeps the fix from reading as stale.
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
	}

	/** Lets the app's threads and main-thread messages run for a while. */
	static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Advances the main looper's clock by 20 ms, running what falls due. The sleep gives
			// the app's background threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interruption is turned into a failure.
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void run() throws Exception {
		StandInServer server = prepare();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// At most 20 screens; the loop stops when a screen starts no activity.
		for (int screen = 1; intent != null && screen <= 20; screen++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			settle(3000);
			show(screen, activity);
			// Takes the oldest started intent not yet taken; any others stay queued for later
			// rounds.
			intent = shadowOf(app).getNextStartedActivity();
		}
		server.stop();
	}

	static void show(int screen, Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		System.out.println("==== screen " + screen + ": " + name);
		View decor = activity.getWindow().getDecorView();
		for (String text : texts(decor)) {
			System.out.println("  " + text);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  [dialog] " + texts(dialog.getWindow().getDecorView()));
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		// createBitmap throws if the decor has not been laid out to a nonzero size.
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream(new File(dir, screen + "-" + name + ".png"))) {
			// PNG ignores the quality value.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The texts a user sees under a view, list rows included. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Hidden and gone views are skipped together with everything under them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		// A list's children are only the rows laid out, so every row is built from the adapter. A
		// spinner shows only its selected item, so it is walked as a plain ViewGroup.
		if (view instanceof AdapterView && !(view instanceof AbsSpinner)) {
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// A null convertView builds a new row for each position.
				collect(adapter.getView(i, null, list), out);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
