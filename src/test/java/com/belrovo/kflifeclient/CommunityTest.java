/*
 * Drives the community screens end to end against the server that AppTestBase talks to. A new user
 * is registered and logged in. choose is the shared path: it starts the city list, opens either
 * the located city or the first row, filters the community list by a keyword until one row is
 * left, and hands the community screen's result back to the city screen. The tests then feed that
 * result to MainActivity or ActivityMyCommunity by hand with receiveResult. They check the stored
 * preferences, the title bar and the lists, waiting with waitFor on list sizes because every reply
 * arrives asynchronously.
 */
package com.belrovo.kflifeclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovo.kflifeclient.homepage.ActivityCollectionCommunityDialog;
import com.belrovo.kflifeclient.homepage.ActivityCommunity;
import com.belrovo.kflifeclient.homepage.ActivitySignInfoNew2;
import com.belrovo.kflifeclient.usercenter.ActivityMyCommunity;
import com.belrovo.kflifeclient.usercenter.ActivityMyCommunityChoiceNew;
import com.belrovo.kflifeclient.usercenter.ActivityMyConuityChoice;
import com.belrovo.kflifeclient.utils.Const;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** J11 choosing a community, J12 my communities, J13 collected communities to a sign. */
public class CommunityTest extends AppTestBase {

	/** A new user, registered at the server and logged in through ActivityLogin; returns the token. */
	static String loginNewUser() throws Exception {
		// Registers a fresh user through newUser(null) and logs it in with the fixed password. The
		// token is read from the preferences the login wrote, so it is null if the login stored
		// none.
		logIn(new Intent(), newUser(null)[0], "123456");
		return MyApplication.sp.getString(Const.TOKEN, null);
	}

	/**
	 * Returns -1 while the list has no adapter yet. This lets waitFor tell a list that has not
	 * loaded apart from a loaded but empty one, which gives 0.
	 */
	static int rows(Activity a, int id) {
		ListView l = (ListView) a.findViewById(id);
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
	}

	/** Opens the city list's row (or the located city) of the picker, then a community found by keyword. */
	static Intent choose(Intent toCityPicker, boolean located, String keyword) {
		// The caller's intent is passed on unchanged, so extras such as COMMUNITY_TYPE reach the
		// picker.
		ActivityMyConuityChoice cities = start(ActivityMyConuityChoice.class, toCityPicker);
		// The city list must hold exactly two rows before anything in it is touched.
		waitFor(() -> rows(cities, R.id.listview_choice_com) == 2);
		TextView locatedCity = (TextView) cities.findViewById(R.id.tv2);
		assertEquals("上海市", locatedCity.getText().toString());
		ListView l = (ListView) cities.findViewById(R.id.listview_choice_com);
		// When located is true, the located-city label is tapped. Otherwise row 0's view is built
		// from the adapter and its rela view is tapped.
		if (located) locatedCity.performClick();
		else l.getAdapter().getView(0, null, l).findViewById(R.id.rela).performClick();
		// The city screen only queues the intent it starts. The community screen is started here
		// by the test, with a copy of that intent.
		Intent toCommunities = shadowOf(cities).getNextStartedActivity();
		ActivityMyCommunityChoiceNew communities = start(ActivityMyCommunityChoiceNew.class, new Intent(toCommunities));
		// At least five communities must load before the keyword is typed, so the later single-row
		// wait shows that the keyword did the narrowing.
		waitFor(() -> rows(communities, R.id.choice_new_listview) >= 5);
		((AutoCompleteTextView) communities.findViewById(R.id.autocomple)).setText(keyword);
		// Typing the keyword filters the list, and the wait ends when exactly one community
		// matches.
		waitFor(() -> rows(communities, R.id.choice_new_listview) == 1);
		ListView found = (ListView) communities.findViewById(R.id.choice_new_listview);
		found.performItemClick(null, 0, 0);
		// Tapping the match sets a result and finishes the community screen; that result is read
		// only once the screen is finishing.
		waitFor(communities::isFinishing);
		// Results are not routed between activities here, so the community screen's code and
		// intent are delivered to the city screen by hand. The city screen must then finish with
		// its own result, which is returned to the caller.
		shadowOf(cities).receiveResult(toCommunities, shadowOf(communities).getResultCode(), shadowOf(communities).getResultIntent());
		assertTrue(cities.isFinishing());
		return shadowOf(cities).getResultIntent();
	}

	@Test
	public void choosingACommunityFromTheTitleBindsItAndMainShowsIt() throws Exception {
		loginNewUser();
		MainActivity m = start(MainActivity.class, new Intent());
		// The title's city view starts the picker with COMMUNITY_TYPE ZHU.
		m.top_city.performClick();
		Intent toPicker = shadowOf(m).getNextStartedActivity();
		assertEquals(ActivityMyCommunity.COMMUNITY_TYPE.ZHU, toPicker.getStringExtra("COMMUNITY_TYPE"));
		Intent result = choose(toPicker, false, "人民");
		assertEquals("人民广场小区", result.getStringExtra("home"));
		// Request code 23 is passed back with the result. The name shows at once, but compound 101
		// is stored only after a server reply, hence the wait.
		shadowOf(m).receiveResult(toPicker, 23, result);
		assertEquals("人民广场小区", m.top_city.getText().toString());
		waitFor(() -> "101".equals(MyApplication.sp.getString(Const.COMPOUND, null)));
		assertEquals("人民广场小区", MyApplication.sp.getString(Const.COMMUNITYNAME, null));
		assertEquals("人民广场小区", ((TextView) m.findViewById(R.id.propertyname)).getText().toString());
		// Once the bound community is stored, the circle tab lists the 邻里, 名片 and 话题 sections.
		m.findViewById(R.id.radio_mao).performClick();
		shadowOf(m.getMainLooper()).idle();
		assertTrue(text(m.findViewById(R.id.content)).contains("邻里|名片|话题"));
	}

	@Test
	public void choosingACommunityOnTheUnboundCircleTabShowsTheCircle() throws Exception {
		loginNewUser();
		MainActivity m = start(MainActivity.class, new Intent());
		m.findViewById(R.id.radio_mao).performClick();
		shadowOf(m.getMainLooper()).idle();
		// With no community bound, the circle tab shows the bind prompt, whose button starts the
		// same picker.
		assertTrue(text(m.findViewById(R.id.content)).contains("还没有绑定小区"));
		m.findViewById(R.id.bind).performClick();
		Intent toPicker = shadowOf(m).getNextStartedActivity();
		shadowOf(m).receiveResult(toPicker, 23, choose(toPicker, false, "人民"));
		shadowOf(m.getMainLooper()).idle();
		assertTrue(text(m.findViewById(R.id.content)).contains("邻里|名片|话题"));
		assertEquals(View.VISIBLE, m.findViewById(R.id.right).getVisibility());
	}

	@Test
	public void myCommunitiesAddsWithItsTypeThroughTheLocatedCityAndUnfollowsByDialog() throws Exception {
		loginNewUser();
		ActivityMyCommunity my = start(ActivityMyCommunity.class, new Intent());
		// A new user has no work communities; waiting for 0 rather than -1 also waits for the
		// adapter to be set.
		waitFor(() -> rows(my, R.id.workListView) == 0);
		my.findViewById(R.id.work).performClick();
		Intent toPicker = shadowOf(my).getNextStartedActivity();
		// This time the located city is used, with the keyword 外滩.
		Intent result = choose(toPicker, true, "外滩");
		shadowOf(my).receiveResult(toPicker, 23, result);
		waitFor(() -> rows(my, R.id.workListView) == 1);
		// Added through the work button, the community lands in the work list only, while zhu
		// stays empty.
		assertEquals(0, rows(my, R.id.zhuListView));
		ListView work = (ListView) my.findViewById(R.id.workListView);
		assertEquals("外滩花园", ((TextView) work.getAdapter().getView(0, null, work).findViewById(R.id.communityName)).getText());
		// Tapping the row opens a confirmation dialog, and its positive button unfollows the
		// community; the row goes once the reply arrives.
		work.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(my, R.id.workListView) == 0);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectedCommunityLeadsToItsSignsAndASign() throws Exception {
		String token = loginNewUser();
		// Follows compound 101 directly through the server API with type other, so the
		// collected-communities dialog starts with exactly one entry.
		post("method", "compound_follow", "type", "other", "compound", "101", "token", token);
		MainActivity m = start(MainActivity.class, new Intent());
		m.findViewById(R.id.radio_mao).performClick();
		shadowOf(m.getMainLooper()).idle();
		m.findViewById(R.id.myCommunity).performClick();
		ActivityCollectionCommunityDialog collected = start(ActivityCollectionCommunityDialog.class, shadowOf(m).getNextStartedActivity());
		waitFor(() -> rows(collected, R.id.mycommunityListView) == 1);
		((ListView) collected.findViewById(R.id.mycommunityListView)).performItemClick(null, 0, 0);
		Intent toCommunity = shadowOf(collected).getNextStartedActivity();
		assertEquals("101", toCommunity.getStringExtra("id"));
		ActivityCommunity community = start(ActivityCommunity.class, toCommunity);
		assertEquals("人民广场小区", ((TextView) community.findViewById(R.id.title)).getText().toString());
		// Community 101 lists two signs; tapping position 1 must open sign 202 with its display
		// name.
		waitFor(() -> rows(community, R.id.communityListView) == 2);
		((ListView) community.findViewById(R.id.communityListView)).performItemClick(null, 1, 1);
		Intent toSign = shadowOf(community).getNextStartedActivity();
		assertEquals(ActivitySignInfoNew2.class.getName(), toSign.getComponent().getClassName());
		assertEquals("202", toSign.getStringExtra("id"));
		assertEquals("人民广场小区2号屏", toSign.getStringExtra("sign"));
	}
}
