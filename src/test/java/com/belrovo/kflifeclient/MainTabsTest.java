/*
 * Switches MainActivity's four bottom tabs and checks, for each, the visible fragment in
 * R.id.content and the title. tab does the click, the idle and the lookup. The back key sends the
 * app to the home screen without finishing it, and a recreated activity shows exactly one page in
 * content. With a logged-in user whose community is stored, the circle tab shows
 * FragmentKuaiLaiNew instead of FragmentKuaiLai.
 */
package com.belrovo.kflifeclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belrovo.kflifeclient.fragment.FragmentKuaiLai;
import com.belrovo.kflifeclient.fragment.FragmentKuaiLaiNew;
import com.belrovo.kflifeclient.fragment.FragmentLife;
import com.belrovo.kflifeclient.fragment.FragmentThrough;
import com.belrovo.kflifeclient.fragment.FragmentUserCenter;
import com.belrovo.kflifeclient.utils.Const;

import org.junit.Test;

/** J8: the four tabs, the 邻里圈子 tab with and without a bound community, and the back key. */
public class MainTabsTest extends AppTestBase {
	@Test
	public void eachTabShowsItsFragmentAndTitleAndBackGoesHome() {
		MainActivity m = start(MainActivity.class, new Intent());
		tab(m, R.id.radio_kflife, FragmentThrough.class, "发布屏幕信息");
		tab(m, R.id.radio_user_center, FragmentUserCenter.class, "");
		tab(m, R.id.radio_mao, FragmentKuaiLai.class, "邻里圈子");
		tab(m, R.id.radio_homepage, FragmentLife.class, "快抢");
		// Back, pressed on the home tab, starts the launcher's home intent and leaves MainActivity
		// open.
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(m).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(m.isFinishing());

		// Recreated (as on a rotation), the screen shows one page, with no page of the old screen under it.
		m = (MainActivity) started.get(started.size() - 1).recreate().get();
		int shown = 0;
		// Counts the fragments in content that are not hidden; exactly one may remain after the
		// recreate.
		for (Fragment f : m.getFragmentManager().getFragments()) if (f.getId() == R.id.content && !f.isHidden()) shown++;
		assertEquals(1, shown);
	}

	@Test
	public void withABoundCommunityTheCircleTabShowsTheNewPager() {
		waitFor(LoginTest.logIn("13800000001", "123456", null)::isFinishing);
		MainActivity m = start(MainActivity.class, new Intent());
		assertEquals("人民广场小区", ((TextView) m.findViewById(R.id.top_city)).getText().toString());
		// Waits until compound 101 is stored before the circle tab is switched to.
		waitFor(() -> "101".equals(MyApplication.sp.getString(Const.COMPOUND, null)));
		tab(m, R.id.radio_mao, FragmentKuaiLaiNew.class, "邻里圈子");
	}

	private static void tab(MainActivity m, int radio, Class<?> fragment, String title) {
		m.findViewById(radio).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment shown = null;
		// The last non-hidden fragment in content is kept. If there is none, shown stays null and
		// getClass throws.
		for (Fragment f : m.getFragmentManager().getFragments()) if (f.getId() == R.id.content && !f.isHidden()) shown = f;
		assertEquals(fragment, shown.getClass());
		assertEquals(title, ((TextView) m.findViewById(R.id.top_title)).getText().toString());
	}
}
