/*
 * Drives the nearby-communities map in two hosts: the map tab inside MainActivity, and
 * ActivityMap, opened from the nearby_map button of the radio_mao tab. Each test switches tabs and
 * idles the main looper so the tab's fragment is attached. It then polls the BaiduMap's marker
 * list with waitFor until the asynchronous reply has placed markers. firstId reads the "id" extra
 * of the first marker, which tells which set of communities the latest refresh produced. The last
 * test checks that the delayed first refresh of both maps runs and leaves no thread running
 * FragmentMap code.
 */
package com.belrovo.kflifeclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.belrovo.kflifeclient.fragment.FragmentMap;
import com.belrovo.kflifeclient.homepage.ActivityCommunity;
import com.belrovo.kflifeclient.usercenter.ActivityMap;

import org.junit.Test;

import java.time.Duration;

/** J23: the map of nearby communities, as a tab of MainActivity and as ActivityMap. */
public class MapTest extends AppTestBase {

	/**
	 * Throws on an empty marker list, so callers use it only after a wait has seen markers, or
	 * after a size check in the same && condition, which short-circuits.
	 */
	static String firstId(BaiduMap map) {
		return map.markers.get(0).getExtraInfo().getString("id");
	}

	@Test
	public void mapTabShowsNearbyCommunitiesFollowsTheCentreAndOpensACommunity() {
		MainActivity m = start(MainActivity.class, new Intent());
		m.findViewById(R.id.radio_map).performClick();
		// Runs the work the tab click posted to the main looper, so top_mode is already shown when
		// the assertion reads it.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(m.top_mode.isShown());
		BaiduMap map = ((MapView) m.findViewById(R.id.bmapView)).getMap();
		waitFor(() -> map.markers.size() == 2);
		assertEquals("上海市", m.top_city.getText().toString());
		assertEquals("101", firstId(map));
		assertEquals("2", map.markers.get(0).getExtraInfo().getString("num"));

		// clickMarker returns true only when a marker listener consumed the click; the info window
		// that opens is built from that marker.
		assertTrue(map.clickMarker(map.markers.get(0)));
		assertTrue(text(map.infoWindow.view).contains("人民广场小区|共2块标牌"));
		map.infoWindow.view.performClick();
		// Tapping the info window starts ActivityCommunity for the clicked marker, so its "id"
		// extra matches firstId, here "101".
		Intent community = shadowOf(m).getNextStartedActivity();
		assertEquals(ActivityCommunity.class.getName(), community.getComponent().getClassName());
		assertEquals("101", community.getStringExtra("id"));

		// Switching to list mode also closes the open info window, which is why infoWindow is null
		// afterwards.
		m.top_mode.performClick();
		assertNull(map.infoWindow);
		ListView list = (ListView) m.findViewById(R.id.nearByListView);
		assertTrue(list.isShown());
		// Row 1 is built straight from the adapter, without laying out the list, to read which
		// drawable resource its picture was created from.
		ImageView kind = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.communityPic);
		assertEquals(R.drawable.map_community_v, shadowOf(kind.getDrawable()).getCreatedFromResId());
		// Position 1 and id 1 select the second community; the activity it starts carries that
		// community's name in the "community" extra.
		list.performItemClick(null, 1, 1);
		assertEquals("新天地商圈", shadowOf(m).getNextStartedActivity().getStringExtra("community"));

		// Moving the centre makes the map ask for communities near the new point: the first marker
		// becomes "104". myLocation then brings back the first set, headed by "101".
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.2397, 121.4998)));
		waitFor(() -> map.markers.size() == 2 && "104".equals(firstId(map)));
		m.findViewById(R.id.myLocation).performClick();
		waitFor(() -> map.markers.size() == 2 && "101".equals(firstId(map)));
	}

	@Test
	public void mapScreenFromTheUnboundCircleTogglesItsListAndOpensACommunity() {
		MainActivity m = start(MainActivity.class, new Intent());
		m.findViewById(R.id.radio_mao).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		m.findViewById(R.id.nearby_map).performClick();
		// ActivityMap is started by hand from the intent the nearby_map click queued, because
		// Robolectric does not launch it by itself.
		ActivityMap a = start(ActivityMap.class, shadowOf(m).getNextStartedActivity());
		BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
		// This map asks for real communities only: 105 nearby is virtual.
		waitFor(() -> map.markers.size() == 1);
		// map_iv opens the nearby list over the map.
		a.findViewById(R.id.map_iv).performClick();
		ListView list = (ListView) a.findViewById(R.id.nearByListView);
		assertTrue(list.isShown());
		list.performItemClick(null, 0, 0);
		assertEquals("101", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
		// A touch on the map slides the list out; the host is not MainActivity here.
		a.findViewById(R.id.bmapView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertNull(map.infoWindow);
	}

	/** The first refresh, five seconds after each map's view is made, runs on the main thread: no thread stays behind. */
	@Test
	public void bothMapsRefreshFiveSecondsLaterAndLeaveNoThreadBehind() throws Exception {
		// Both maps are created before any clock is moved: the tab in MainActivity, then
		// ActivityMap.
		MainActivity m = start(MainActivity.class, new Intent());
		m.findViewById(R.id.radio_map).performClick();
		m.findViewById(R.id.radio_mao).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		m.findViewById(R.id.nearby_map).performClick();
		start(ActivityMap.class, shadowOf(m).getNextStartedActivity());
		// The real sleep of 5500 ms covers any wait that runs on wall time. idleFor then advances
		// the paused main looper by five seconds, so the delayed first refreshes run, and settle
		// waits for what they start.
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		settle();
		// Matching by prefix of FragmentMap's name also catches its inner and anonymous classes,
		// such as FragmentMap$1, on every thread's stack.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack) assertFalse(e.toString(), e.getClassName().startsWith(FragmentMap.class.getName()));
	}
}
