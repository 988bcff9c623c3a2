/*
 * Writes one entry row and one exit row straight into the app's local SQLite tables. It then
 * checks that the parking records screen lists entries on its first tab and exits after btn2 is
 * pressed. No server is involved, so nothing has to be waited for.
 */
package com.torletia.payment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.torletia.payment.carpark.TingcheTabActivity;
import com.torletia.payment.util.DatabaseHelper;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ParkingRecordsTest extends AppTest {

	@Test
	public void showsEntriesThenExitsFromTheLocalTables() {
		// The database comes from DatabaseHelper.getInstance, the same helper the screen reads
		// through, so both rows exist before the records screen is built.
		SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		ContentValues in = new ContentValues();
		in.put("jtingchetime", "2026-12-12 08:00:00");
		in.put("jtingchechangName", "中心广场停车场");
		in.put("jcarNumber", "粤B12345");
		// Column names carry a j prefix in this table and a c prefix in the next. If a name does
		// not match the schema, insert returns -1 and the screen shows nothing.
		db.insert("jintingchechang", null, in);
		ContentValues out = new ContentValues();
		out.put("ctingchetime", "2026-12-12 10:00:00");
		out.put("ctingchechangName", "中心广场停车场");
		out.put("cmoney", "7.00");
		out.put("ccarNumber", "粤B12345");
		db.insert("chutingchechang", null, out);

		TingcheTabActivity records = Robolectric.setupActivity(TingcheTabActivity.class);
		View body = records.findViewById(R.id.layoutBody);
		List<String> entries = texts(body);
		assertTrue(entries.toString(), entries.contains("2026-12-12 08:00:00"));
		assertTrue(entries.contains("粤B12345"));
		// The fee belongs only to the exit row, so its absence shows that the first tab lists
		// entries alone.
		assertFalse(entries.contains("7.00"));

		// Clicking btn2 refills the same layoutBody, which is why texts(body) is read again.
		records.findViewById(R.id.btn2).performClick();
		List<String> exits = texts(body);
		assertTrue(exits.toString(), exits.contains("2026-12-12 10:00:00"));
		assertTrue(exits.contains("7.00"));
	}
}
