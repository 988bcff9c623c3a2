/*
 * Opens the nearby carparks map and inspects the BaiduMap of its map view. It reads the markers
 * list, the marker click listener and the info window to see which carparks were placed and what a
 * tap shows.
 */
package com.torletia.payment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.torletia.payment.map.NearPark;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class NearParkTest extends AppTest {

	private static BaiduMap map() {
		NearPark near = Robolectric.buildActivity(NearPark.class).setup().get();
		return ((MapView) near.findViewById(R.id.bmapView)).getMap();
	}

	@Test
	public void marksTheCarparksNearTheFixAndATapShowsTheName() {
		BaiduMap map = map();
		// Three carparks are near the base fix. Marker order follows the search answer, so indexes
		// 0 and 2 are the first and third carpark.
		waitFor("the markers", () -> map.markers.size() == 3);
		assertEquals("中心广场停车场", map.markers.get(0).getTitle());
		assertEquals(22.543096, map.markers.get(0).getPosition().latitude, 1e-9);
		map.onMarkerClickListener.onMarkerClick(map.markers.get(2));
		assertEquals("会展中心东停车场", ((TextView) map.infoWindow.view).getText().toString());
	}

	@Test
	public void noCarparkNearLeavesTheMapEmpty() {
		Host.gps(23.500000, 113.000000);
		NearPark near = Robolectric.buildActivity(NearPark.class).setup().get();
		// An empty marker list would also hold before any answer arrives. The test therefore first
		// waits for the stored answer to be [], then lets 300 ms pass so that no late marker is
		// missed.
		waitFor("the search's answer: none", () -> "[]".equals(ReflectionHelpers.getField(near, "carparksJson")));
		Host.settle(300);
		assertEquals(0, ((MapView) near.findViewById(R.id.bmapView)).getMap().markers.size());
	}
}
