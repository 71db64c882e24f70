/*
 * Checks the convenience path from the home screen. The hospital button opens ActivityNearbySearch
 * titled with its category, and that screen's list fills from a nearby search around the located
 * point. The count and the first entry's name and distance show that the list is sorted nearest
 * first.
 */
package com.belrovo.kflifeclient;

import static com.belrovo.kflifeclient.HomeFeedTest.next;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import com.belrovo.kflifeclient.life.ActivityConvenience;
import com.belrovo.kflifeclient.life.ActivityNearbySearch;

import org.junit.Test;

/** J21: a convenience category lists the places of that kind near the located position. */
public class ConvenienceTest extends AppTestBase {

	@Test
	public void aCategoryListsNearbyPlacesNearestFirst() {
		MainActivity main = HomeFeedTest.home();
		main.findViewById(R.id.convenience).performClick();
		ActivityConvenience c = start(ActivityConvenience.class, next(main));
		c.findViewById(R.id.yiyuan).performClick();
		Intent search = next(c);
		assertEquals("医院", search.getStringExtra("title"));
		ActivityNearbySearch s = start(ActivityNearbySearch.class, search);
		assertEquals("医院", ((TextView) s.findViewById(R.id.title)).getText().toString());
		final ListView places = (ListView) s.findViewById(R.id.listview);
		waitFor(() -> places.getAdapter() != null);
		// Three results are expected for the 医院 keyword.
		assertEquals(3, places.getAdapter().getCount()); // two hospitals and the pet hospital
		PoiInfo nearest = (PoiInfo) places.getAdapter().getItem(0);
		assertTrue(nearest.name.endsWith("医院"));
		// The first place must lie 250 m from the fixed located point (31.2304, 121.4737), within
		// a 1 m delta.
		assertEquals(250, DistanceUtil.getDistance(new LatLng(31.2304, 121.4737), nearest.location), 1);
	}
}
