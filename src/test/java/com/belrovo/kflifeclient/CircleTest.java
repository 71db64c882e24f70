/*
 * Covers the community circle: its tabs and the neighbourhood pager, the feeds with their likes,
 * comments, replies, deletes and shares, the tweet detail, and topic feeds. Its static helpers
 * also serve other test classes. api and tweet seed data straight on the server, and logIn goes
 * through the app, then stores community 101. feed, at, row, all and child read lists by the text
 * their rows show. Rows are rebuilt through the adapter with no recycled view, so they reflect the
 * adapter's data, not what was drawn.
 */
package com.belrovo.kflifeclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.belrovo.kflifeclient.life.neighborhood.*;
import com.belrovo.kflifeclient.utils.Const;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

/** J26 circle tabs and pager, J27 the feeds, J28 the tweet detail, J29 topics. */
public class CircleTest extends AppTestBase {
	/** Sets up data on the server replacement directly. */
	static JsonObject api(String... kv) {
		// Parses the reply as a JSON object; a reply that is not an object throws.
		return JsonParser.parseString(post(kv)).getAsJsonObject();
	}

	/** Logs in through the app's ActivityLogin; stores the home community as MainActivity's home tab does from user_compound. */
	static void logIn(String tel) {
		logIn(new Intent(), tel, "123456");
		MyApplication.editor.putString(Const.COMPOUND, "101").commit();
	}

	static String tweet(String token, String content) {
		// tweet_add replies with the new tweet's id in data.
		return api("method", "tweet_add", "token", token, "content", content).get("data").getAsString();
	}

	static ListView feed(final ListView l, final String text) {
		// Rebuilds every row on each poll until the text appears or waitFor times out.
		waitFor(() -> all(l).contains(text));
		return l;
	}

	/** The position of the first row showing this text, or -1. */
	static int at(ListView l, String text) {
		// A null adapter gives -1; rows are built afresh, so a match off screen counts too.
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			if (text(l.getAdapter().getView(i, null, l)).contains(text)) return i;
		return -1;
	}

	/** The row showing this text, made by the list's adapter as on scrolling, or null. */
	static View row(ListView l, String text) {
		int i = at(l, text);
		// Builds the row again, so it is a new view, not the one at examined or any on screen.
		return i < 0 ? null : l.getAdapter().getView(i, null, l);
	}

	static String all(ListView l) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) b.append(text(l.getAdapter().getView(i, null, l)));
		return b.toString();
	}

	static View child(View g, String text) {
		ViewGroup v = (ViewGroup) g;
		// Looks only at direct children; a child matches when visible text anywhere in its subtree
		// contains the text.
		for (int i = 0; i < v.getChildCount(); i++) if (text(v.getChildAt(i)).contains(text)) return v.getChildAt(i);
		return null;
	}

	/** Taps the page's first banner (once its reply is in); returns the url the web page screen gets. */
	static String tapBanner(android.app.Activity a, View page) {
		final ViewPager banner = (ViewPager) page.findViewById(R.id.bannerViewPager);
		// Banner pages are added only once its reply arrives.
		waitFor(() -> banner.getChildCount() > 0);
		banner.getChildAt(0).performClick();
		// Consumes the started intent, so later getNextStartedActivity calls see only later
		// starts.
		return shadowOf(a).getNextStartedActivity().getStringExtra("url");
	}

	static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idles so work posted by the dialog's click handler runs before the test goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The screen's fragment of the class, or a page of one of its fragments (the 邻里圈子 tab's pager). */
	static <T> T fragment(android.app.Activity a, Class<T> cls) {
		for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
			if (cls.isInstance(f)) return cls.cast(f);
			// Searches one level down, in each fragment's child manager; the first match wins.
			for (android.app.Fragment page : f.getChildFragmentManager().getFragments()) if (cls.isInstance(page)) return cls.cast(page);
		}
		return null;
	}

	@Test
	public void circleTabsAndPagerShowFeedCardsAndTopics() {
		logIn("13800000001");
		// This user follows 102, a community other than the logged-in user's 101.
		String[] far = newUser("102");
		String near = tweet(far[2], "#拼车(早班)#隔壁小区的冒泡"); // a topic name is no regular expression
		final MainActivity m = start(MainActivity.class, new Intent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		m.findViewById(R.id.circle).performClick();
		final ActivityCommunityCircle c = PostTweetTest.next(m, ActivityCommunityCircle.class);
		feed((ListView) c.findViewById(R.id.jazzlistView), "周六上午在小区花园有义诊");
		// The business tab shows a name from user_info, so the test waits until that is stored.
		waitFor(() -> MyApplication.sp.getString("user_info", "").contains("张阿姨"));
		c.findViewById(R.id.business).performClick();
		waitFor(() -> text(c.findViewById(R.id.content)).contains("张阿姨"));
		c.findViewById(R.id.tweet).performClick();
		waitFor(() -> text(c.findViewById(R.id.content)).contains("#社区活动#"));

		m.findViewById(R.id.radio_mao).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The neighbourhood pager holds four pages.
		assertEquals(4, ((ViewPager) m.findViewById(R.id.viewPagerInfo)).getAdapter().getCount());
		View nearPage = fragment(m, FragmentNeighborhoodNear.class).getView();
		ListView l = (ListView) nearPage.findViewById(R.id.jazzlistView);
		// The near feed shows the other community's post but not the home community's.
		assertFalse(all(feed(l, "隔壁小区的冒泡")).contains("周六上午在小区花园有义诊"));
		row(l, "隔壁小区的冒泡").findViewById(R.id.shareBtn).performClick();
		// The share link ends with the tweet's id.
		assertEquals("http://center.service.example/app/tweet.php?id=" + near, ((BaseShareContent) UMSocialService.lastShare.get(0)).targetUrl);
		assertEquals("http://active.example/tweet1", tapBanner(m, nearPage)); // another host: no token
		m.findViewById(R.id.help).performClick();
		waitFor(() -> text(m.findViewById(R.id.viewPagerInfo)).contains("#社区活动#"));
	}

	@Test
	public void homeFeedLikesCommentsRepliesDeletesSharesAndLeadsOn() {
		final String[] b = newUser("101"), me = newUser("101");
		// Eleven older tweets push the list past its first load.
		for (int i = 0; i < 11; i++) tweet(b[2], "旧闻" + i);
		String bike = tweet(b[2], "#二手+闲置#出售旧自行车![图片](http://img.example/bike.png) ");
		api("method", "tweet_comment_add", "token", b[2], "id", bike, "content", "有人要吗");
		tweet(me[2], "今天天气很好");
		logIn(me[0]);
		final ActivityCommunityCircle c = start(ActivityCommunityCircle.class, new Intent());
		final ListView l = feed((ListView) c.findViewById(R.id.jazzlistView), "出售旧自行车");
		final ViewPager banner = (ViewPager) c.findViewById(R.id.bannerViewPager);
		waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 1);
		assertEquals("http://active.example/tweet1", tapBanner(c, c.getWindow().getDecorView()));
		// The first load holds 11 rows; the refresh below must add more.
		assertEquals(10 + 1, l.getAdapter().getCount());
		fragment(c, FragmentNeighborhood.class).onRefresh();
		waitFor(() -> l.getAdapter().getCount() > 10 + 1);

		// A supplier, so that each check rebuilds the row from current adapter data.
		final Supplier<View> r = () -> row(l, "出售旧自行车");
		// The first tap likes and the second unlikes: the likers line appears, then goes.
		r.get().findViewById(R.id.likeBtn).performClick();
		waitFor(() -> r.get().findViewById(R.id.likeUsersLayout).getVisibility() == View.VISIBLE);
		r.get().findViewById(R.id.likeBtn).performClick();
		waitFor(() -> r.get().findViewById(R.id.likeUsersLayout).getVisibility() == View.GONE);

		View enter = c.findViewById(R.id.commonEnterRoot);
		EditText box = (EditText) enter.findViewById(R.id.comment);
		r.get().findViewById(R.id.commentBtn).performClick();
		box.setText("我要");
		enter.findViewById(R.id.sendText).performClick();
		waitFor(() -> text(r.get()).contains("我要"));
		final String nick = "邻居" + b[0].substring(7);
		// Tapping another user's comment sets a reply target, shown in the hint.
		child(r.get().findViewById(R.id.commentLayout), "有人要吗").performClick();
		assertEquals("回复:" + nick, box.getHint().toString());
		box.setText("还在吗");
		enter.findViewById(R.id.sendText).performClick();
		// The sent reply is prefixed with @ and the nickname.
		waitFor(() -> text(r.get()).contains("@" + nick + " 还在吗"));
		// Tapping one's own comment asks to delete it, confirmed by the dialog.
		child(r.get().findViewById(R.id.commentLayout), "我要").performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> !text(r.get()).contains("我要"));
		// Only me's own tweet is deleted here, again through the dialog.
		row(l, "今天天气很好").findViewById(R.id.deleteButton).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> row(l, "今天天气很好") == null);

		View v = r.get();
		v.findViewById(R.id.shareBtn).performClick();
		assertEquals("http://center.app.example/app/tweet.php?id=" + bike, ((BaseShareContent) UMSocialService.lastShare.get(0)).targetUrl);
		v.findViewById(R.id.image0).performClick();
		// The markdown image link yields exactly one image url.
		assertEquals("[http://img.example/bike.png]", shadowOf(c).getNextStartedActivity().getStringArrayListExtra("imageUrls").toString());
		v.findViewById(R.id.icon).performClick();
		assertEquals(b[1], shadowOf(c).getNextStartedActivity().getStringExtra("id"));
		v.findViewById(R.id.MaopaoItem).performClick();
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals(ActivityNeighborhoodDetail.class.getName() + bike, i.getComponent().getClassName() + i.getStringExtra("id"));
		TextView content = (TextView) v.findViewById(R.id.content);
		Spanned s = (Spanned) content.getText();
		// The span from 0 to the length of "#二手+闲置#" is the topic link; the plus is taken
		// literally.
		for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class))
			if (s.getSpanStart(span) == 0 && s.getSpanEnd(span) == "#二手+闲置#".length()) span.onClick(content);
		assertEquals(Activity_Tweet_All.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		c.findViewById(R.id.floatButton).performClick();
		assertEquals(NeighborhoodAddActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void detailShowsTheBubbleAndLikesCommentsRepliesDeletesShares() {
		final String[] b = newUser("101"), me = newUser("101");
		String key = tweet(b[2], "#寻物启事#丢了一把钥匙![图片](http://img.example/key.png) ");
		api("method", "tweet_comment_add", "token", b[2], "id", key, "content", "在三号楼");
		logIn(me[0]);
		MainActivity m = start(MainActivity.class, new Intent());
		m.findViewById(R.id.radio_mao).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		m.findViewById(R.id.choice).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView feed = feed((ListView) fragment(m, FragmentNeighborhood.class).getView().findViewById(R.id.jazzlistView), "丢了一把钥匙");
		row(feed, "丢了一把钥匙").findViewById(R.id.MaopaoItem).performClick();
		ActivityNeighborhoodDetail d = PostTweetTest.next(m, ActivityNeighborhoodDetail.class);
		final ListView l = (ListView) d.findViewById(R.id.listView);
		feed(l, "在三号楼");
		// The detail shows the tweet body in a WebView as HTML built from the markdown.
		WebView bubble = (WebView) l.findViewById(R.id.comment);
		String photo = "<a href=\"http://img.example/key.png\"><img src=\"http://img.example/key.png\"></a>";
		assertTrue(shadowOf(bubble).getLastLoadDataWithBaseURL().data.contains("<div>#寻物启事#丢了一把钥匙" + photo + " </div>"));
		// Simulates tapping the image link inside the WebView.
		shadowOf(bubble).getWebViewClient().shouldOverrideUrlLoading(bubble, "http://img.example/key.png");
		assertEquals("[http://img.example/key.png]", shadowOf(d).getNextStartedActivity().getStringArrayListExtra("imageUrls").toString());
		l.findViewById(R.id.likeBtn).performClick();
		waitFor(() -> l.findViewById(R.id.likeUsersLayout).getVisibility() == View.VISIBLE && ((CheckBox) l.findViewById(R.id.likeBtn)).isChecked());
		l.findViewById(R.id.commentBtn).performClick();
		EditText box = (EditText) d.findViewById(R.id.commonEnterRoot).findViewById(R.id.comment);
		// With an empty box, sending only shows a toast.
		d.findViewById(R.id.sendText).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		box.setText("我帮你找");
		d.findViewById(R.id.sendText).performClick();
		feed(l, "我帮你找");
		row(l, "在三号楼").performClick();
		// In the detail the reply hint shows the tel, while the sent text below uses the nickname.
		assertEquals("回复:" + b[0], box.getHint().toString());
		box.setText("在门口吗");
		d.findViewById(R.id.sendText).performClick();
		feed(l, "@邻居" + b[0].substring(7) + " 在门口吗");
		box.setText("谢谢"); // no reply tapped this time: a plain comment
		d.findViewById(R.id.sendText).performClick();
		// The earlier reply target is not reused for this send.
		assertFalse(all(feed(l, "谢谢")).contains("@邻居" + b[0].substring(7) + " 谢谢"));
		row(l, "我帮你找").performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> !all(l).contains("我帮你找"));
		l.findViewById(R.id.shareBtn).performClick();
		assertEquals("http://center.tweetshare.example/app/tweet.php?id=" + key, ((BaseShareContent) UMSocialService.lastShare.get(0)).targetUrl);
	}

	@Test
	public void topicTabOpensTheTopicFeed() {
		String[] b = newUser("101");
		StringBuilder seven = new StringBuilder("#邻里跑步(晨练)#明早六点集合");
		// Seven image links fill slots image0 to image6.
		for (int i = 0; i < 7; i++) seven.append("![图片](http://img.example/run" + i + ".png) ");
		tweet(b[2], seven.toString());
		tweet(b[2], "#邻里跑步(晨练)#带上水![图片](http://img.example/water.png) ");
		tweet(b[2], "#二手闲置#出一台洗衣机");
		logIn(b[0]);
		ActivityCommunityCircle c = start(ActivityCommunityCircle.class, new Intent());
		c.findViewById(R.id.tweet).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView topics = feed((ListView) c.findViewById(R.id.topic_list), "#邻里跑步(晨练)#");
		// Clicks the topic row by position; the view argument may be null.
		topics.performItemClick(null, at(topics, "#邻里跑步(晨练)#"), 0);
		Intent i = shadowOf(c).getNextStartedActivity();
		// The topic extra carries the name without the # marks.
		assertEquals("邻里跑步(晨练)", i.getStringExtra("topic"));
		ListView l = feed((ListView) start(Activity_Tweet_All.class, i).findViewById(R.id.jazzlistView), "明早六点集合");
		// Posts of other topics stay out of this feed.
		assertFalse(all(l).contains("出一台洗衣机"));
		// the row that showed seven photos, reused for a post with one, shows none of the seven
		assertEquals(View.GONE, l.getAdapter().getView(at(l, "带上水"), row(l, "明早六点集合"), l).findViewById(R.id.image6).getVisibility());
	}
}
