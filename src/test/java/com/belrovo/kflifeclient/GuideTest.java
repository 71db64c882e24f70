/*
 * On first run, GuidePage shows four pager pages with one indicator each and stores first=1 in the
 * preferences. The last page's buttons start the login with flag GuidePage, or MainActivity. A
 * second start within the same test finds that mark, starts WelcomeActivity and finishes itself.
 */
package com.belrovo.kflifeclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import org.junit.Test;

/** J1: the first-run guide and a later run. */
public class GuideTest extends AppTestBase {
	@Test
	public void firstRunShowsFourPagesAndTheLastPageButtonsLeadOn() {
		GuidePage g = start(GuidePage.class, new Intent());
		ViewPager pager = (ViewPager) g.findViewById(R.id.guide);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, ((RadioGroup) g.findViewById(R.id.num_group)).getChildCount());
		assertEquals(1, MyApplication.sp.getInt("first", -1));
		pager.setCurrentItem(3);
		g.findViewById(R.id.guide_login).performClick();
		Intent login = shadowOf(g).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
		assertEquals("GuidePage", login.getStringExtra("flag"));
		g.findViewById(R.id.guide_after).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterRunGoesToTheSplash() {
		// The first start writes the first-run mark. Finishing it keeps the mark, so the second
		// start takes the later-run branch.
		start(GuidePage.class, new Intent()).finish();
		GuidePage g = start(GuidePage.class, new Intent());
		assertEquals(WelcomeActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		assertTrue(g.isFinishing());
	}
}
