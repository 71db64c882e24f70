/*
 * Exercises four paged XListView screens: coupons, articles, recommended items and goods, each
 * checked for refresh, load more and opening an item. rows waits for the first reply and returns
 * the wrapped adapter, so counts leave out the list's header and footer. pull fakes a downward
 * drag from real touch events. refreshAndLoadMore counts that adapter's onChanged calls to prove
 * that a pull and a footer tap each reload the rows exactly once. Login and navigation come from
 * HomeFeedTest. The offline test cuts the network with offline and restores it by pointing
 * ApiServer back at server.
 */
package com.belrovo.kflifeclient;

import static com.belrovo.kflifeclient.HomeFeedTest.login;
import static com.belrovo.kflifeclient.HomeFeedTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belrovo.kflifeclient.life.ActivityCouponMore;
import com.belrovo.kflifeclient.life.ActivityFaXianMore;
import com.belrovo.kflifeclient.life.ActivityPrefessionMore;
import com.belrovo.kflifeclient.life.ActivityRecommandMore;
import com.belrovo.kflifeclient.usercenter.ActivityMyWallet;
import com.belrovo.kflifeclient.utils.Const;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apiserver.ApiServer;
import me.maxwin.view.XListView;

/** J16-J19: the coupon, article, recommended and goods lists with refresh and load more. */
public class MoreListsTest extends AppTestBase {

	/** The list's rows, once there are some (each list opens with an empty adapter until the first reply). */
	static ListAdapter rows(final XListView list) {
		// The casts rely on XListView wrapping its adapter in a HeaderViewListAdapter, since it
		// adds header and footer views; until the first reply the wrapped adapter has no rows.
		waitFor(() -> list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Pulls the list down by 300 px with a finger that goes down on the middle of its first row (or its top, with none). */
	static void pull(XListView list) {
		// The child at index getHeaderViewsCount() is the first visible data row; it is null when
		// the list has no rows yet, and the drag then starts at y 0.
		View row = list.getChildAt(list.getHeaderViewsCount());
		float x = list.getWidth() / 2f, y = row == null ? 0 : row.getTop() + row.getHeight() / 2f;
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			// Events are stamped 0, 50, 100 and 150 ms. Their y offsets are 0, 50, 300 and 300, so
			// the finger travels 300 px in two moves and lifts where the last move ended.
			MotionEvent e = MotionEvent.obtain(0, i * 50, actions[i], x, y + (i == 0 ? 0 : i == 1 ? 50 : 300), 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Refreshes the list by a pull that starts on a row, then taps the footer for more; checks both reload the rows. */
	static void refreshAndLoadMore(XListView list) {
		// A one-element array lets the anonymous observer increment a count the enclosing method
		// can read.
		final int[] changes = {0};
		rows(list).registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		pull(list);
		// Advances the main looper two seconds, so delayed work the pull posted runs before the
		// count is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Waiting for exactly 1 and, later, exactly 2 would time out if a reload notified twice or
		// not at all.
		waitFor(() -> changes[0] == 1);
		// The last position of the wrapping adapter is the footer; its first child is the TextView
		// whose text shows the loading state.
		TextView footer = (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
		footer.performClick();
		// The loading text appears as soon as the footer is tapped, before any reply; it turns
		// back once the load ends.
		assertEquals("正在加载...", footer.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> changes[0] == 2);
		assertEquals("查看更多", footer.getText().toString());
	}

	@Test
	public void couponsListRefreshLoadMoreClaimIntoTheWalletAndOpen() throws Exception {
		login(newUser("101")[0]);
		MainActivity main = HomeFeedTest.home();
		main.findViewById(R.id.labelEdittex).performClick(); // 更多
		ActivityCouponMore a = start(ActivityCouponMore.class, next(main));
		XListView list = (XListView) a.findViewById(R.id.listView);
		ListAdapter coupons = rows(list);
		// Three coupons in the first reply, the first worth 5 in its coupon_money field.
		assertEquals(3, coupons.getCount());
		View first = coupons.getView(0, null, list);
		assertEquals("满30减5元", ((TextView) first.findViewById(R.id.coupon_title)).getText().toString());
		assertEquals("5", ((TextView) first.findViewById(R.id.coupon_money)).getText().toString());
		for (int i = 0; i < 3; i++) { // only the ended coupon cannot be claimed
			View row = coupons.getView(i, null, list);
			String title = ((TextView) row.findViewById(R.id.coupon_title)).getText().toString();
			assertEquals(!title.equals("中秋满100减20"), row.findViewById(R.id.lingqu).isEnabled());
		}

		final Button claim = (Button) first.findViewById(R.id.lingqu);
		claim.performClick();
		waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
		// The same button instance is tapped again, so its enabled state reflects the server's
		// refusal directly.
		claim.performClick(); // again: the server refuses, the button goes off
		waitFor(() -> !claim.isEnabled());

		refreshAndLoadMore(list);
		// Row 0, rebuilt from the refreshed data, now comes back already claimed with its button
		// off.
		assertFalse(coupons.getView(0, null, list).findViewById(R.id.lingqu).isEnabled()); // claimed
		first.findViewById(R.id.layout).performClick();
		// The detail URL is Const.COUPON with the stored token and the coupon's id 501 as query
		// parameters.
		assertEquals(Const.COUPON + "?token=" + MyApplication.sp.getString(Const.TOKEN, null) + "&id=501",
				next(a).getStringExtra("url"));

		ActivityMyWallet wallet = start(ActivityMyWallet.class, new Intent());
		final TextView count = (TextView) wallet.findViewById(R.id.myyouhuiquannum);
		// Polled because the wallet loads its count asynchronously; one claimed coupon shows as
		// one.
		waitFor(() -> "1张".equals(count.getText().toString()));
	}

	@Test
	public void articlesAndRecommendedListsRefreshLoadMoreAndOpen() {
		login("13800000001");
		Class<?>[] screens = {ActivityFaXianMore.class, ActivityRecommandMore.class};
		String[] links = {"http://article.example/1", "http://active.example/r1"};
		for (int i = 0; i < 2; i++) {
			// screens[i] pairs with links[i], the URL that tapping the first row's image opens.
			BaseActivity a = (BaseActivity) start((Class<BaseActivity>) screens[i], new Intent());
			XListView list = (XListView) a.findViewById(R.id.xlistview);
			assertEquals(2, rows(list).getCount());
			refreshAndLoadMore(list);
			rows(list).getView(0, null, list).findViewById(R.id.image).performClick();
			assertEquals(links[i], next(a).getStringExtra("url"));
		}
	}

	/** Each list opened with no network says so, stops a refresh or load more that fails, and fills by a pull once the network is back. */
	@Test
	public void listsOpenedOfflineSaySoAndFillByAPullOnceTheNetworkIsBack() throws Exception {
		login("13800000001");
		Class<?>[] screens = {ActivityCouponMore.class, ActivityFaXianMore.class, ActivityRecommandMore.class, ActivityPrefessionMore.class};
		int[] counts = {3, 2, 2, 2};
		for (int i = 0; i < 4; i++) {
			// The network is cut before each screen opens, so its first load fails and the adapter
			// stays empty.
			offline();
			ShadowToast.reset();
			BaseActivity a = (BaseActivity) start((Class<BaseActivity>) screens[i], new Intent());
			XListView list = (XListView) a.findViewById(i == 0 ? R.id.listView : R.id.xlistview);
			// Two pulls per screen: the first while still offline, the second after useAsProxy
			// restores the network. settle before each one lets the previous request finish first.
			for (int online = 0; online < 2; online++) {
				settle();
				if (online == 1) ApiServer.useAsProxy(server);
				pull(list);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			}
			assertEquals(counts[i], rows(list).getCount());

			offline();
			TextView footer = (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
			footer.performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			settle();
			// A failed load more puts the footer text back, so the user can tap again.
			assertEquals("查看更多", footer.getText().toString());
			// Three toasts since the reset: the offline open, the offline first pull and the
			// offline footer tap; the second pull succeeded.
			assertEquals(3, ShadowToast.shownToastCount());
			assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void goodsListOpensTheSharePanelOrAsksToLogIn() {
		// No one is logged in here, so tapping a goods row opens ActivityLogin instead of sharing.
		ActivityPrefessionMore a = start(ActivityPrefessionMore.class, new Intent());
		XListView list = (XListView) a.findViewById(R.id.xlistview);
		assertEquals(2, rows(list).getCount());
		rows(list).getView(1, null, list).findViewById(R.id.preffion_layout).performClick();
		assertEquals(ActivityLogin.class.getName(), next(a).getComponent().getClassName());

		login("13800000001");
		// Cleared so that the assertions below see only what this tap shares.
		UMSocialService.lastShare = null;
		rows(list).getView(1, null, list).findViewById(R.id.preffion_layout).performClick();
		// Entry 0 is the WeChat content, with the goods' title and link; entry 1 is the circle
		// content.
		WeiXinShareContent weixin = (WeiXinShareContent) UMSocialService.lastShare.get(0);
		assertEquals("快发优选-有机大米5kg", weixin.title);
		assertEquals("http://goods.example/2", weixin.targetUrl);
		assertTrue(UMSocialService.lastShare.get(1) instanceof CircleShareContent);
	}
}
