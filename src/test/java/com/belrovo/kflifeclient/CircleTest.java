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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovo.kflifeclient.life.neighborhood.ActivityCommunityCircle;
import com.belrovo.kflifeclient.life.neighborhood.ActivityNeighborhoodDetail;
import com.belrovo.kflifeclient.life.neighborhood.FragmentNeighborhood;
import com.belrovo.kflifeclient.life.neighborhood.FragmentNeighborhoodNear;
import com.belrovo.kflifeclient.life.neighborhood.Activity_Tweet_All;
import com.belrovo.kflifeclient.life.neighborhood.ImagePagerActivity;
import com.belrovo.kflifeclient.life.neighborhood.NeighborhoodAddActivity;
import com.belrovo.kflifeclient.utils.Const;
import com.google.gson.JsonObject;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** J26 circle tabs and pager, J27 the feeds, J28 the tweet detail, J29 topics. */
public class CircleTest extends AppTestBase {
	static int tels = (int) (System.nanoTime() % 1000000);

	/** Calls the server replacement directly (setting up data, not the app's path). */
	static JsonObject api(String... kv) {
		try {
			StringBuilder b = new StringBuilder("v=1&format=json");
			for (int i = 0; i < kv.length; i += 2) b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL(Const.apiUrl).openConnection();
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) { o.write(b.toString().getBytes("UTF-8")); }
			return new JsonParser().parse(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	/** A fresh user living in the seed community 101; returns {tel, id, token}. */
	static String[] newUser() {
		String tel = String.format("139%08d", tels++);
		api("method", "user_register", "tel", tel, "password", "123456", "type", "user", "source", "Android");
		JsonObject d = api("method", "user_login", "username", tel, "password", "123456").getAsJsonObject("data");
		String token = d.get("token").getAsString();
		api("method", "compound_follow", "token", token, "compound", "101", "type", "home");
		return new String[] { tel, d.get("id").getAsString(), token };
	}

	/** Logs in through the app's own ActivityLogin; COMPOUND is set back to the home community (ActivityLogin stores the token there, mended on branch j7). */
	static void logIn(String tel) {
		final ActivityLogin a = start(ActivityLogin.class, new Intent());
		a.login(tel, "123456");
		waitFor(() -> a.isFinishing());
		MyApplication.editor.putString(Const.COMPOUND, "101").commit();
	}

	static String tweet(String token, String content) {
		return api("method", "tweet_add", "token", token, "content", content).get("data").getAsString();
	}

	static ListView feed(android.app.Activity a, final String text) {
		return feed((ListView) a.findViewById(R.id.jazzlistView), text);
	}

	static ListView feed(final ListView l, final String text) {
		waitFor(() -> all(l).contains(text));
		return l;
	}

	/** The row of the list that shows this text (made by the list's adapter, as on scrolling), or null. */
	static View row(ListView l, String text) {
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			if (text(v).contains(text)) return v;
		}
		return null;
	}

	static View child(ViewGroup g, String text) {
		for (int i = 0; i < g.getChildCount(); i++) if (text(g.getChildAt(i)).contains(text)) return g.getChildAt(i);
		return null;
	}

	static String all(ListView l) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) b.append(text(l.getAdapter().getView(i, null, l)));
		return b.toString();
	}

	static void clickDialog(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void circleTabsAndPagerShowFeedCardsAndTopics() {
		logIn("13800000001");
		final ActivityCommunityCircle c = start(ActivityCommunityCircle.class, new Intent());
		feed(c, "周六上午在小区花园有义诊");
		waitFor(() -> MyApplication.sp.getString("user_info", "").contains("张阿姨"));
		c.findViewById(R.id.business).performClick();
		waitFor(() -> text(c.findViewById(R.id.content)).contains("张阿姨"));
		c.findViewById(R.id.tweet).performClick();
		waitFor(() -> text(c.findViewById(R.id.content)).contains("#社区活动#"));

		String[] far = newUser();
		api("method", "compound_unfollow", "token", far[2], "compound", "101", "type", "home");
		api("method", "compound_follow", "token", far[2], "compound", "102", "type", "home");
		tweet(far[2], "隔壁小区的冒泡");
		final MainActivity m = start(MainActivity.class, new Intent());
		m.findViewById(R.id.radio_mao).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ViewPager p = (ViewPager) m.findViewById(R.id.viewPagerInfo);
		assertEquals(4, p.getAdapter().getCount());
		ListView near = null;
		for (android.app.Fragment f : m.getFragmentManager().getFragments())
			if (f instanceof FragmentNeighborhoodNear) near = (ListView) f.getView().findViewById(R.id.jazzlistView);
		assertFalse(all(feed(near, "隔壁小区的冒泡")).contains("周六上午在小区花园有义诊"));
		m.findViewById(R.id.help).performClick();
		waitFor(() -> text(m.findViewById(R.id.viewPagerInfo)).contains("#社区活动#"));
	}

	@Test
	public void homeFeedLikesCommentsRepliesDeletesSharesAndLeadsOn() {
		final String[] b = newUser(), me = newUser();
		for (int i = 0; i < 11; i++) tweet(b[2], "旧闻" + i);
		String bike = tweet(b[2], "#二手闲置#出售旧自行车![图片](http://img.example/bike.png) ");
		api("method", "tweet_comment_add", "token", b[2], "id", bike, "content", "有人要吗");
		tweet(me[2], "今天天气很好");
		logIn(me[0]);
		final ActivityCommunityCircle c = start(ActivityCommunityCircle.class, new Intent());
		final ListView l = feed(c, "出售旧自行车");
		waitFor(() -> ((ViewPager) c.findViewById(R.id.bannerViewPager)).getAdapter() != null);
		assertEquals(1, ((ViewPager) c.findViewById(R.id.bannerViewPager)).getAdapter().getCount());
		assertEquals(10, l.getAdapter().getCount() - 1);
		((FragmentNeighborhood) c.getFragmentManager().findFragmentById(R.id.content)).onRefresh();
		waitFor(() -> l.getAdapter().getCount() - 1 > 10);

		row(l, "出售旧自行车").findViewById(R.id.likeBtn).performClick();
		waitFor(() -> row(l, "出售旧自行车").findViewById(R.id.likeUsersLayout).getVisibility() == View.VISIBLE);
		row(l, "出售旧自行车").findViewById(R.id.likeBtn).performClick();
		waitFor(() -> row(l, "出售旧自行车").findViewById(R.id.likeUsersLayout).getVisibility() == View.GONE);

		View enter = c.findViewById(R.id.commonEnterRoot);
		row(l, "出售旧自行车").findViewById(R.id.commentBtn).performClick();
		assertEquals(View.VISIBLE, enter.getVisibility());
		((EditText) enter.findViewById(R.id.comment)).setText("我要");
		enter.findViewById(R.id.sendText).performClick();
		waitFor(() -> text(row(l, "出售旧自行车")).contains("我要"));
		child((ViewGroup) row(l, "出售旧自行车").findViewById(R.id.commentLayout), "有人要吗").performClick();
		assertEquals("回复:邻居" + b[0].substring(7), ((EditText) enter.findViewById(R.id.comment)).getHint().toString());
		((EditText) enter.findViewById(R.id.comment)).setText("还在吗");
		enter.findViewById(R.id.sendText).performClick();
		waitFor(() -> text(row(l, "出售旧自行车")).contains("@邻居" + b[0].substring(7) + " 还在吗"));
		child((ViewGroup) row(l, "出售旧自行车").findViewById(R.id.commentLayout), "我要").performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> !text(row(l, "出售旧自行车")).contains("我要"));
		row(l, "今天天气很好").findViewById(R.id.deleteButton).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> row(l, "今天天气很好") == null);
		assertEquals(View.GONE, row(l, "出售旧自行车").findViewById(R.id.deleteButton).getVisibility());

		View r = row(l, "出售旧自行车");
		r.findViewById(R.id.shareBtn).performClick();
		assertTrue(((BaseShareContent) UMSocialService.lastShare.get(0)).targetUrl.contains("tweet.php?id=" + bike));
		r.findViewById(R.id.image0).performClick();
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("[http://img.example/bike.png]", i.getStringArrayListExtra("imageUrls").toString());
		r.findViewById(R.id.icon).performClick();
		assertEquals(b[1], shadowOf(c).getNextStartedActivity().getStringExtra("id"));
		r.findViewById(R.id.MaopaoItem).performClick();
		i = shadowOf(c).getNextStartedActivity();
		assertEquals(ActivityNeighborhoodDetail.class.getName(), i.getComponent().getClassName());
		assertEquals(bike, i.getStringExtra("id"));
		TextView content = (TextView) r.findViewById(R.id.content);
		Spanned s = (Spanned) content.getText();
		for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class))
			if (s.getSpanStart(span) == 0 && s.getSpanEnd(span) == 6) span.onClick(content);
		i = shadowOf(c).getNextStartedActivity();
		assertEquals(Activity_Tweet_All.class.getName(), i.getComponent().getClassName());
		c.findViewById(R.id.floatButton).performClick();
		assertEquals(NeighborhoodAddActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void detailShowsTheBubbleAndLikesCommentsRepliesDeletesShares() {
		final String[] b = newUser(), me = newUser();
		String key = tweet(b[2], "#寻物启事#丢了一把钥匙");
		api("method", "tweet_comment_add", "token", b[2], "id", key, "content", "在三号楼");
		logIn(me[0]);
		final ActivityNeighborhoodDetail d = start(ActivityNeighborhoodDetail.class, new Intent().putExtra("id", key).putExtra("userid", b[1]));
		final ListView l = (ListView) d.findViewById(R.id.listView);
		waitFor(() -> all(l).contains("在三号楼"));
		assertTrue(shadowOf((WebView) l.findViewById(R.id.comment)).getLastLoadDataWithBaseURL().data.contains("<div>#寻物启事#丢了一把钥匙</div>"));
		l.findViewById(R.id.likeBtn).performClick();
		waitFor(() -> l.findViewById(R.id.likeUsersLayout).getVisibility() == View.VISIBLE && ((CheckBox) l.findViewById(R.id.likeBtn)).isChecked());
		l.findViewById(R.id.commentBtn).performClick();
		final EditText box = (EditText) d.findViewById(R.id.commonEnterRoot).findViewById(R.id.comment);
		box.setText("");
		d.findViewById(R.id.sendText).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		box.setText("我帮你找");
		d.findViewById(R.id.sendText).performClick();
		waitFor(() -> all(l).contains("我帮你找"));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		row(l, "在三号楼").performClick();
		assertEquals("回复:" + b[0], box.getHint().toString());
		box.setText("在门口吗");
		d.findViewById(R.id.sendText).performClick();
		waitFor(() -> all(l).contains("@邻居" + b[0].substring(7) + " 在门口吗"));
		row(l, "我帮你找").performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> !all(l).contains("我帮你找"));
		l.findViewById(R.id.shareBtn).performClick();
		assertTrue(((BaseShareContent) UMSocialService.lastShare.get(0)).targetUrl.contains("tweet.php?id=" + key));
	}

	@Test
	public void topicTabOpensTheTopicFeed() {
		String[] b = newUser();
		tweet(b[2], "#邻里跑步#明早六点集合");
		tweet(b[2], "#二手闲置#出一台洗衣机");
		logIn(b[0]);
		final ActivityCommunityCircle c = start(ActivityCommunityCircle.class, new Intent());
		c.findViewById(R.id.tweet).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final ListView topics = (ListView) c.findViewById(R.id.topic_list);
		waitFor(() -> text(topics).contains("#邻里跑步#"));
		int at = 0;
		while (!text(topics.getChildAt(at)).equals("#邻里跑步#|")) at++;
		topics.performItemClick(topics.getChildAt(at), at, at);
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals("邻里跑步", i.getStringExtra("topic"));
		Activity_Tweet_All all = start(Activity_Tweet_All.class, i);
		ListView l = feed(all, "明早六点集合");
		assertFalse(all(l).contains("出一台洗衣机"));
	}
}
