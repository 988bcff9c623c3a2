/*
 * Drives the toll station screen through five cases: one station, a choice among several, a
 * scrolled list, a tap before the first GPS fix, and no speech engine. Success is read from what
 * the screen speaks through TextToSpeech: welcome on entry and bye bye on exit. For that reason
 * tolls() first answers the speech data check that the screen starts for a result. Host.gps sets
 * the position before each button press. Searching, entering and leaving run on threads of the
 * screen's nested classes, so the waits poll spoken text, list contents, or the end of those
 * threads.
 */
package com.torletia.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torletia.payment.tollstation.TollStationActivity;
import com.torletia.payment.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

public class TollStationTest extends AppTest {

	/** The toll screen, once the system has answered its text-to-speech check. */
	private static TollStationActivity tolls() {
		TollStationActivity tolls = Robolectric.buildActivity(TollStationActivity.class).setup().get();
		ShadowActivity.IntentForResult check = shadowOf(tolls).getNextStartedActivityForResult();
		// The screen must have started the speech data check as an activity for result. Answering
		// it with CHECK_VOICE_DATA_PASS is what the later spoken() checks rely on.
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		shadowOf(tolls).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		return tolls;
	}

	private static String spoken() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Returns null while no TextToSpeech exists, which the no-station test relies on;
		// otherwise returns the text last spoken.
		return tts == null ? null : shadowOf(tts).getLastSpokenText();
	}

	/** Presses 进站 at 梅林, where two stations' entries are near, and returns the list that shows them. */
	private static ListView twoStationsListed(TollStationActivity tolls) {
		Host.gps(22.570000, 114.050000);
		click(tolls, R.id.btnEnterTollStation);
		ListView list = (ListView) tolls.findViewById(R.id.lvTollStationList);
		waitFor("the list", () -> list.getVisibility() == View.VISIBLE);
		return list;
	}

	@Test
	public void entersTheOneStationHereAndLeavesAtItsExit() {
		signUp("小王", "13800000001");
		// Only one station is near this fix, so entry goes in without a list.
		Host.gps(22.520000, 113.930000);
		TollStationActivity tolls = tolls();
		click(tolls, R.id.btnEnterTollStation);
		waitFor("the greeting", () -> "welcome".equals(spoken()));
		// The entered station is stored in the local carpark table, and reading back its uid and
		// name shows which station was kept. The try-with-resources closes the cursor.
		try (Cursor kept = DatabaseHelper.getInstance(tolls).getReadableDatabase().rawQuery("select uid, name from carpark", null)) {
			assertTrue(kept.moveToFirst());
			assertEquals("T000001", kept.getString(0));
			assertEquals("南山收费站", kept.getString(1));
		}

		// The exit fix is 0.001° from the entry fix on each axis, and the exit is expected to find
		// the same station there.
		Host.gps(22.521000, 113.931000);
		click(tolls, R.id.btnExitTollStation);
		waitFor("the goodbye", () -> "bye bye".equals(spoken()));
	}

	@Test
	public void severalStationsHereAreChosenFromTheList() {
		signUp("小王", "13800000001");
		TollStationActivity tolls = tolls();
		ListView list = twoStationsListed(tolls);
		// There are two rows, each a name and then a button label, so position 1 below is the
		// second station.
		assertEquals("[梅林收费站, 进站, 梅林东收费站, 进站]", texts(list).toString());
		list.getAdapter().getView(1, null, list).findViewById(R.id.btnRequestPayment).performClick();
		waitFor("the greeting", () -> "welcome".equals(spoken()));

		Host.gps(22.571000, 114.051000);
		click(tolls, R.id.btnExitTollStation);
		// Pressing exit refills the same list with exit labels, so the wait compares the whole
		// text rather than only the count.
		waitFor("the exit list", () -> texts(list).toString().equals("[梅林收费站, 出站, 梅林东收费站, 出站]"));
		list.getAdapter().getView(1, null, list).findViewById(R.id.btnRequestPayment).performClick();
		waitFor("the goodbye", () -> "bye bye".equals(spoken()));
	}

	@Test
	public void noStationNearEntersNothing() {
		signUp("小王", "13800000001");
		TollStationActivity tolls = tolls();
		ListView list = twoStationsListed(tolls);
		// The list is first filled at a fix with two stations, then searched again where there are
		// none. A correct answer must therefore empty and hide a list that is already shown.
		Host.gps(22.600000, 114.100000);
		click(tolls, R.id.btnEnterTollStation);
		waitFor("the search's answer: none", () -> list.getAdapter().getCount() == 0);
		// 300 ms more lets any late entry speak, so that the null check on spoken() means nothing
		// was entered.
		Host.settle(300);
		assertNull(spoken());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void aScrolledListEntersTheStationItShows() {
		signUp("小王", "13800000001");
		TollStationActivity tolls = tolls();
		// This fix lists more rows than fit on screen, each named by its lane number counted from
		// 1.
		Host.gps(22.650000, 114.000000);
		click(tolls, R.id.btnEnterTollStation);
		ListView list = (ListView) tolls.findViewById(R.id.lvTollStationList);
		waitFor("the list", () -> list.getChildCount() > 0);
		list.scrollListBy(list.getHeight());
		idle();
		// After scrolling by one list height, the last visible position is 7. The loop then checks
		// that each visible child shows its adapter position plus one; position 5, for example,
		// shows 机场收费站6道.
		assertEquals(7, list.getLastVisiblePosition());
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals("机场收费站" + (list.getFirstVisiblePosition() + i + 1) + "道",
					((TextView) list.getChildAt(i).findViewById(R.id.tvMerchantAlias)).getText().toString());
		}
		// getChildAt counts only laid-out children, so adapter position 5 is reached by
		// subtracting the first visible position.
		list.getChildAt(5 - list.getFirstVisiblePosition()).findViewById(R.id.btnRequestPayment).performClick();
		waitFor("the greeting", () -> "welcome".equals(spoken()));
		// tollStationUid is read by reflection to show that the station of adapter position 5 was
		// entered, not the row at child index 5.
		assertEquals("T000106", ReflectionHelpers.getField(tolls, "tollStationUid"));
	}

	/** The phone has had no GPS fix yet. */
	private static void noFix() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Clearing the last known GPS location leaves the screen with no position when the button
		// is pressed.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
	}

	@Test
	public void aTapBeforeTheFirstFixWaitsForIt() {
		signUp("小王", "13800000001");
		noFix();
		TollStationActivity tolls = tolls();
		click(tolls, R.id.btnEnterTollStation);
		// After 300 ms with no fix nothing has been spoken. The fix given next must still complete
		// the press that was waiting for it.
		Host.settle(300);
		Host.gps(22.520000, 113.930000);
		waitFor("the greeting", () -> "welcome".equals(spoken()));

		noFix();
		TollStationActivity later = tolls();
		click(later, R.id.btnExitTollStation);
		Host.settle(300);
		Host.gps(22.521000, 113.931000);
		waitFor("the goodbye", () -> "bye bye".equals(spoken()));
	}

	/** Waits until the screen's search, entry and exit threads have ended. */
	private static void threadsEnd() {
		// Matches running threads whose class name starts with the screen's class name followed by
		// $, that is, its nested classes. The wait ends when none of them remain.
		waitFor("the toll threads to end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(TollStationActivity.class.getName() + "$")));
	}

	@Test
	public void entersAndLeavesWithNoSpeechEngine() {
		signUp("小王", "13800000001");
		// Uncaught exceptions from any thread are collected here instead of ending the run, so a
		// crash in a toll thread fails the assert below. The list is synchronized because it is
		// written from those threads.
		List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler usual = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// the speech data check is not answered yet
			TollStationActivity tolls = Robolectric.buildActivity(TollStationActivity.class).setup().get();
			Host.gps(22.520000, 113.930000);
			click(tolls, R.id.btnEnterTollStation);
			threadsEnd();
			// then it finds the data missing
			ShadowActivity.IntentForResult check = shadowOf(tolls).getNextStartedActivityForResult();
			shadowOf(tolls).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, new Intent());
			Host.gps(22.521000, 113.931000);
			click(tolls, R.id.btnExitTollStation);
			threadsEnd();
			// No thread may have thrown, either during the entry before the check was answered or
			// during the exit after it failed.
			assertEquals("[]", crashes.toString());
		} finally {
			// The usual handler is restored even when an assert fails, so crashes in later tests
			// are reported as usual.
			Thread.setDefaultUncaughtExceptionHandler(usual);
		}
		// left, and free to enter again
		Host.gps(22.520000, 113.930000);
		// A fresh screen whose check passes can enter the same station again, which shows the
		// earlier exit took effect without speech.
		click(tolls(), R.id.btnEnterTollStation);
		waitFor("the greeting", () -> "welcome".equals(spoken()));
	}
}
