/*
 * Tests FragmentLife, the home tab of MainActivity, against the server's feed: the community name,
 * banner, coupons, and the recommended, discovery and goods lists, each opening a page or a
 * screen. Helpers log in with password 123456, and next pops the next started intent. home waits
 * until the coupon image iv4 is visible, which marks the feed as loaded. Started intents queue up,
 * so intents a test does not check, such as the ad pop-up, are popped first. Other tests cover no
 * login, unbinding, the ad pop-up, the nearby URL and a home closed before its replies arrive.
 */
package com.belrovo.kflifeclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrovo.kflifeclient.fragment.FragmentLife;
import com.belrovo.kflifeclient.homepage.ActivityScreenAdDiaolg;
import com.belrovo.kflifeclient.life.ActivityCouponMore;
import com.belrovo.kflifeclient.life.ActivityFaXianMore;
import com.belrovo.kflifeclient.life.ActivityRecommandMore;
import com.belrovo.kflifeclient.utils.Const;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** J9, J10, J15, J22: the home feed of FragmentLife in MainActivity. */
public class HomeFeedTest extends AppTestBase {

	/** Logs a user in through the login screen (password 123456). */
	static ActivityLogin login(String tel, Intent intent) {
		// The given intent is passed through so that its flag reaches the login screen.
		return logIn(intent, tel, "123456");
	}

	static void login(String tel) {
		// Flag other makes the login finish without starting another screen.
		login(tel, new Intent().putExtra("flag", "other"));
	}

	static Intent next(Activity a) {
		// Each call removes the intent from the queue, so two calls return two different starts,
		// or null when the queue is empty.
		return shadowOf(a).getNextStartedActivity();
	}

	static MainActivity home() {
		final MainActivity main = start(MainActivity.class, new Intent());
		// iv4 turning visible is taken as the sign that the feed replies have arrived.
		waitFor(() -> main.findViewById(R.id.iv4).getVisibility() == View.VISIBLE);
		return main;
	}

	@Test
	public void homeFeedShowsTheCommunityBannerCouponsAndListsAndOpensTheirPages() {
		login("13800000001");
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		final MainActivity main = home();
		// The stored login has a display, so the home first starts the ad pop-up; popping it keeps
		// it out of the later checks.
		next(main); // the ad pop-up (J15)
		final TextView name = (TextView) main.findViewById(R.id.propertyname);
		waitFor(() -> "人民广场小区".equals(name.getText().toString()));
		assertEquals("人民广场小区", ((TextView) main.findViewById(R.id.textView1)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.namelayout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.bind).getVisibility());

		final ViewPager banner = (ViewPager) main.findViewById(R.id.bannerViewPager);
		waitFor(() -> banner.getAdapter() != null);
		assertEquals(2, ((RadioGroup) main.findViewById(R.id.num_group)).getChildCount());
		// Banner page 0 links to another host, so url and urls are identical and carry no token.
		banner.getChildAt(0).performClick(); // another host's page: no token, to open or to share
		Intent page = next(main);
		assertEquals("http://active.example/index1", page.getStringExtra("url"));
		assertEquals("http://active.example/index1", page.getStringExtra("urls"));
		// Nothing is clicked here; the wait relies on the banner advancing by itself.
		waitFor(() -> banner.getCurrentItem() == 1); // advances by itself every 4 s

		main.findViewById(R.id.iv4).performClick();
		// The coupon URL is Const.COUPON, then the token, then id=501.
		assertEquals(Const.COUPON + "?token=" + token + "&id=501", next(main).getStringExtra("url"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv5).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.iv6).getVisibility());

		final ListView recommend = (ListView) main.findViewById(R.id.coupon_listview);
		waitFor(() -> recommend.getAdapter() != null);
		assertEquals(1, recommend.getAdapter().getCount());
		recommend.getAdapter().getView(0, null, recommend).findViewById(R.id.preffion_layout).performClick();
		assertEquals("http://active.example/r1", next(main).getStringExtra("url"));

		FragmentLife life = (FragmentLife) main.getFragmentManager().findFragmentById(R.id.content);
		ListView found = (ListView) main.findViewById(R.id.profession_listview), goods = (ListView) main.findViewById(R.id.preference_listview);
		// The first pass checks the first load and the second runs after onRefresh; both times
		// each list must keep its own adapter class.
		for (int refresh = 0; refresh < 2; refresh++) { // the discovery and the goods lists each keep their own view
			if (refresh == 1) life.onRefresh();
			settle();
			assertEquals("Recommand1", found.getAdapter().getClass().getSimpleName());
			assertEquals("Preference", goods.getAdapter().getClass().getSimpleName());
		}
		found.getAdapter().getView(0, null, found).findViewById(R.id.preffion_layout).performClick();
		assertEquals("http://article.example/1", next(main).getStringExtra("url"));
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.preffion_layout).performClick(); // the share panel
		assertEquals("快发优选-新鲜草莓500g", ((WeiXinShareContent) UMSocialService.lastShare.get(0)).title);

		// Both ids in opens[i] must start screens[i]. For example, labelEdittex and iv2 both open
		// ActivityCouponMore.
		int[][] opens = {{R.id.labelEdittex, R.id.iv2}, {R.id.password_check, R.id.iv3}, {R.id.life_recommand, R.id.iv1}};
		Class<?>[] screens = {ActivityCouponMore.class, ActivityFaXianMore.class, ActivityRecommandMore.class};
		for (int i = 0; i < 3; i++) for (int id : opens[i]) {
			main.findViewById(id).performClick();
			assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
		}
	}

	/** The home closed before its banner, lists and community name arrive: the replies find no screen, and nothing breaks. */
	@Test
	public void closingTheHomeBeforeItsRepliesArriveBreaksNothing() {
		login("13800000001");
		// The screen is created, never resumed, and destroyed at once; settle then runs its
		// replies against the destroyed screen.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).create();
		c.destroy();
		settle();
	}

	@Test
	public void withoutLoginTheHomeShowsTheBindButtonAndAsksToLogIn() {
		MainActivity main = home();
		assertEquals(View.VISIBLE, main.findViewById(R.id.bind).getVisibility());
		// Without a login, iv1 toasts and starts the login with flag refresh, while labelEdittex
		// starts it with flag other.
		main.findViewById(R.id.iv1).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Intent login = next(main);
		assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
		assertEquals("refresh", login.getStringExtra("flag"));
		main.findViewById(R.id.labelEdittex).performClick();
		assertEquals("other", next(main).getStringExtra("flag"));
	}

	@Test
	public void unbindingTheHomeCommunityShowsTheUnboundState() throws Exception {
		// A new user made with "102"; the unbind dialog later names 南京东路公寓.
		login(newUser("102")[0]);
		final MainActivity main = home();
		final View bind = main.findViewById(R.id.bind);
		waitFor(() -> bind.getVisibility() == View.GONE);
		main.findViewById(R.id.release_bound).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否取消收藏社区：南京东路公寓", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> bind.getVisibility() == View.VISIBLE);
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.findViewById(R.id.namelayout).getVisibility());
		// Unbinding removes the stored compound as well as hiding the name bar.
		assertNull(MyApplication.sp.getString(Const.COMPOUND, null));
	}

	@Test
	public void aLoginWithADisplayOpensTheAdPopUpWhoseTapOpensTheLink() {
		MainActivity main = start(MainActivity.class, new Intent());
		((RadioButton) main.findViewById(R.id.radio_user_center)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.btn_login).performClick();
		Intent asked = next(main);
		ActivityLogin login = login("13800000001", asked);
		assertEquals("1", MyApplication.sp.getString(Const.IS_EXIST_DISPLAY, null));
		// The login's result is delivered to MainActivity by hand; after the idle, MainActivity
		// starts the ad dialog.
		shadowOf(main).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		Intent ad = next(main);
		assertEquals(ActivityScreenAdDiaolg.class.getName(), ad.getComponent().getClassName());
		// A fresh start repeats the pop-up for as long as IS_EXIST_DISPLAY stays "1".
		main = start(MainActivity.class, new Intent()); // and at each start while that login is stored
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ad.getComponent(), next(main).getComponent());

		ActivityScreenAdDiaolg dialog = start(ActivityScreenAdDiaolg.class, ad);
		final ViewPager pager = (ViewPager) dialog.findViewById(R.id.adViewPager);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(1, ((RadioGroup) dialog.findViewById(R.id.num_group)).getChildCount());
		pager.getChildAt(0).performClick();
		assertEquals("http://active.example/popup1", next(dialog).getStringExtra("url"));

		// With "0" stored, the next start queues no activity at all.
		MyApplication.editor.putString(Const.IS_EXIST_DISPLAY, "0").commit();
		main = start(MainActivity.class, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(next(main));
	}

	@Test
	public void nearbyOpensTheShopsPageWithTheTokenAndTheLocatedPosition() {
		login("13800000001");
		MainActivity main = home();
		next(main);
		main.findViewById(R.id.nearby).performClick();
		// The located position is appended as lng, then lat, taken from Const.MYLatLng.
		assertEquals(Const.NEARBY + "?token=" + MyApplication.sp.getString(Const.TOKEN, null) + "&lng=121.4737&lat=31.2304",
				next(main).getStringExtra("url"));
		// With Const.MYLatLng null, the URL ends right after the token.
		Const.MYLatLng = null; // no fix yet (location off)
		main.findViewById(R.id.nearby).performClick();
		assertEquals(Const.NEARBY + "?token=" + MyApplication.sp.getString(Const.TOKEN, null), next(main).getStringExtra("url"));
	}
}
