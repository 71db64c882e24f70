/*
 * Covers a sign's screens, opened with the sign name and id 201 from sign201. On
 * ActivitySignInfoNew2 each tab loads only when its title is tapped; tab taps it, waits until the
 * tab's view has data, and returns that view. Interacting needs a login, and the tests check both
 * cases. ActivitySignInfo, the older screen, shows the sign's notices and pictures and opens
 * ActivitySignInfoOrder with its order list.
 */
package com.belrovo.kflifeclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovo.kflifeclient.homepage.ActivitySignInfo;
import com.belrovo.kflifeclient.homepage.ActivitySignInfoNew2;
import com.belrovo.kflifeclient.homepage.ActivitySignInfoOrder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J14: a sign's six tabs, and the older sign screen with its order list. */
public class SignTest extends AppTestBase {

	static Intent sign201() {
		return new Intent().putExtra("sign", "人民广场小区1号屏").putExtra("id", "201");
	}

	/** Taps a tab title and lets its request answer and its page lay out. */
	static View tab(Activity a, int tab, int viewId) {
		a.findViewById(tab).performClick();
		waitFor(() -> {
			View v = a.findViewById(viewId);
			// A ListView is ready once it has an adapter; any other view is cast to ViewGroup and
			// ready once it has children.
			return v instanceof ListView ? ((ListView) v).getAdapter() != null : v != null && ((ViewGroup) v).getChildCount() > 0;
		});
		// 100 ms of looper time lets the loaded page lay out before it is returned.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return a.findViewById(viewId);
	}

	@Test
	public void eachTabOfASignLoadsWhenOpened() throws Exception {
		CommunityTest.loginNewUser();
		ActivitySignInfoNew2 s = start(ActivitySignInfoNew2.class, sign201());
		assertEquals("人民广场小区1号屏", ((TextView) s.findViewById(R.id.title)).getText().toString());
		ViewGroup tags = (ViewGroup) s.findViewById(R.id.all_tags);
		waitFor(() -> tags.getChildCount() == 1);
		// One tag row with three interaction buttons; tapping the second sends an interaction.
		assertEquals(3, ((ViewGroup) tags.getChildAt(0)).getChildCount());
		((ViewGroup) tags.getChildAt(0)).getChildAt(1).performClick();
		waitFor(() -> "发送互动成功".equals(ShadowToast.getTextOfLatestToast()));

		assertTrue(text(tab(s, R.id.linli, R.id.helpListView)).contains("欢迎来到人民广场小区"));
		assertTrue(text(tab(s, R.id.gonggao, R.id.noticeListView)).contains("停水通知|"));
		assertEquals(2, ((ViewGroup) tab(s, R.id.fuwu, R.id.fuwu_layout)).getChildCount());
		assertTrue(((ListView) tab(s, R.id.youxuan, R.id.xlistview)).getAdapter().getCount() >= 2);

		ViewGroup ads = (ViewGroup) tab(s, R.id.tuiguang, R.id.tuiguang_layout);
		// Both ads must be shown with their buttons enabled; the second ad's button1 stays off.
		waitFor(() -> ads.getChildCount() == 2 && ads.getChildAt(0).findViewById(R.id.button1).isEnabled()
				&& ads.getChildAt(1).findViewById(R.id.button3).isEnabled());
		assertFalse(ads.getChildAt(1).findViewById(R.id.button1).isEnabled());
		tab(s, R.id.gonggao, R.id.noticeListView);
		tab(s, R.id.tuiguang, R.id.tuiguang_layout);
		settle();
		assertEquals(2, ads.getChildCount()); // a second visit doesn't repeat them
		ads.getChildAt(0).findViewById(R.id.button1).performClick();
		Intent web = shadowOf(s).getNextStartedActivity();
		assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
		// The first ad's button opens the coupon page for id 501.
		assertEquals("http://center.example/app/coupon.php?id=501", web.getStringExtra("url"));
	}

	@Test
	public void interactingWithoutLoginOpensTheLogin() {
		ActivitySignInfoNew2 s = start(ActivitySignInfoNew2.class, sign201());
		ViewGroup tags = (ViewGroup) s.findViewById(R.id.all_tags);
		waitFor(() -> tags.getChildCount() == 1);
		((ViewGroup) tags.getChildAt(0)).getChildAt(0).performClick();
		assertEquals(ActivityLogin.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void olderSignScreenShowsTheSignAndItsOrderList() throws Exception {
		String token = CommunityTest.loginNewUser();
		ActivitySignInfo s = start(ActivitySignInfo.class, new Intent().putExtra("sign", "标牌").putExtra("id", "201"));
		TextView news = (TextView) s.findViewById(R.id.news_button);
		// The news counter reads "1" once the sign's data has loaded.
		waitFor(() -> "1".equals(news.getText().toString()));
		assertEquals("人民广场小区1号屏", ((TextView) s.findViewById(R.id.title)).getText().toString());
		assertEquals(2, ((ListView) s.findViewById(R.id.noticeListView)).getAdapter().getCount());
		assertEquals(2, ((android.support.v4.view.ViewPager) s.findViewById(R.id.picViewPager)).getAdapter().getCount());
		ViewGroup tags = (ViewGroup) s.findViewById(R.id.all_tags);
		waitFor(() -> tags.getChildCount() == 3);
		// Tapped until an activity starts, because a tap before its data arrives starts nothing.
		waitFor(() -> {
			s.findViewById(R.id.news).performClick();
			return shadowOf(s).peekNextStartedActivity() != null;
		});
		Intent toOrder = shadowOf(s).getNextStartedActivity();
		assertEquals("news", toOrder.getStringExtra("type"));
		ActivitySignInfoOrder order = start(ActivitySignInfoOrder.class, toOrder);
		ListView l = (ListView) order.findViewById(R.id.OrderListView);
		assertEquals(1, l.getAdapter().getCount());
		l.performItemClick(null, 0, 0);
		// The news URL has the token appended directly, without a parameter name.
		assertEquals("http://news.example/301" + token, shadowOf(order).getNextStartedActivity().getStringExtra("url"));
	}
}
