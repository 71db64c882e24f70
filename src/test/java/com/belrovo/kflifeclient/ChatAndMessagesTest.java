/*
 * Drives the neighbour-card tab, the user card, the chat screen and the message centre. Each test
 * registers two fresh users in community 101, has the neighbour b act through direct API calls,
 * then logs in as me through the app. It follows the screens by the intents they start. Rows and
 * counts are waited for, since every screen loads over HTTP.
 */
package com.belrovo.kflifeclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.*;

import com.belrovo.kflifeclient.life.neighborhood.*;
import com.belrovo.kflifeclient.life.neighborhood.message.MessageChatActivity;
import com.belrovo.kflifeclient.fragment.FragmentUserCenter;
import com.belrovo.kflifeclient.usercenter.*;
import com.belrovo.kflifeclient.utils.Const;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** J32 neighbour cards to a card to the chat, J33 the message centre. */
public class ChatAndMessagesTest extends AppTestBase {

	@Test
	public void circleTabCardLeadsToTheUsersCardAndTheChatAsTheLoggedInUser() {
		String[] b = newUser("101"), me = newUser("101");
		// Gives b's card the 男 icon, which the reuse check below expects to vanish.
		CircleTest.api("method", "user_update", "token", b[2], "sex", "1");
		CircleTest.api("method", "user_message_send", "token", b[2], "addressee", me[1], "message", "你好邻居");
		// The cache holds b's info, yet the chat's own rows must still show me's name, as the side
		// check below asserts.
		MyApplication.editor.putString("user_info", post("method", "user_info", "token", b[2])).commit(); // left by the previous user
		CircleTest.logIn(me[0]);
		// Nicknames are 邻居 plus the tel's last four digits, as newUser registers them.
		final String nick = "邻居" + b[0].substring(7);
		MainActivity m = start(MainActivity.class, new Intent());
		m.findViewById(R.id.radio_mao).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		m.findViewById(R.id.notice).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		FragmentBusinessCard page = CircleTest.fragment(m, FragmentBusinessCard.class);
		ListView cards = CircleTest.feed((ListView) page.getView().findViewById(R.id.jazzlistView), nick);
		// Renders me's card into the view of b's card, as a scrolling list recycles rows.
		View reused = cards.getAdapter().getView(CircleTest.at(cards, "邻居" + me[0].substring(7)), CircleTest.row(cards, nick), cards);
		assertNull(((ImageView) reused.findViewById(R.id.sex)).getDrawable()); // 保密: no icon left from the 男 row
		CircleTest.row(cards, nick).findViewById(R.id.bussiness_card_layout).performClick();
		final ActivityUserInfo u = PostTweetTest.next(m, ActivityUserInfo.class);
		// The name shows with a trailing space.
		waitFor(() -> ((TextView) u.findViewById(R.id.name)).getText().toString().equals(nick + " "));
		u.findViewById(R.id.message).performClick();
		MessageChatActivity chat = PostTweetTest.next(u, MessageChatActivity.class);
		assertEquals("与 " + nick + "  的聊天", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		ListView l = CircleTest.feed((ListView) chat.findViewById(R.id.listview), "你好邻居");
		EditText field = (EditText) chat.findViewById(R.id.et_sendmessage);
		field.setText("你好，我住三楼");
		chat.findViewById(R.id.btn_send).performClick();
		// Appended after the send tap but before its reply arrives.
		field.append("，有空来坐"); // typed before the reply: the row shows what was sent, the field keeps the rest
		CircleTest.feed(l, "你好，我住三楼");
		assertEquals("，有空来坐", field.getText().toString());
		assertFalse(CircleTest.all(l).contains("有空来坐"));
		// Row 0 is b's incoming message and row 1 the one just sent.
		assertEquals("0 " + nick + "|1 邻居" + me[0].substring(7), side(l, 0) + "|" + side(l, 1)); // 0: the neighbour's side, 1: mine

		MyApplication.editor.remove(Const.COMPOUND).commit(); // no bound compound: a pull sends nothing and stops
		SwipeRefreshLayout pull = (SwipeRefreshLayout) page.getView().findViewById(R.id.swipeRefreshLayout);
		pull.setRefreshing(true);
		// Called directly, since a test cannot drag; the spinner must stop even though no request
		// goes out.
		page.onRefresh();
		assertFalse(pull.isRefreshing());
	}

	/** The row's side (0 incoming, 1 own) and the name it shows. */
	static String side(ListView l, int row) {
		// A null convertView makes the adapter build a fresh row.
		return l.getAdapter().getItemViewType(row) + " " + ((TextView) l.getAdapter().getView(row, null, l).findViewById(R.id.tv_username)).getText();
	}

	@Test
	public void messageCentreListsChatsMentionsCommentsAndSystemMessages() throws Exception {
		String[] b = newUser("101"), me = newUser("101");
		String mine = CircleTest.tweet(me[2], "谁有梯子");
		CircleTest.api("method", "tweet_comment_add", "token", b[2], "id", mine, "content", "我家有", "at_user", me[1]);
		CircleTest.api("method", "user_message_send", "token", b[2], "addressee", me[1], "message", "梯子在楼下");
		CircleTest.logIn(me[0]);
		String nick = "邻居" + b[0].substring(7);
		MainActivity m = start(MainActivity.class, new Intent());
		m.findViewById(R.id.radio_user_center).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final FragmentUserCenter uc = CircleTest.fragment(m, FragmentUserCenter.class);
		// The one comment with at_user counts once as @ and once as comment; two system messages
		// are expected.
		waitFor(() -> uc.message_at_num + uc.message_comment_num + uc.message_system_num == 1 + 1 + 2);
		m.findViewById(R.id.message).performClick();
		ActivityAllMessage a = PostTweetTest.next(m, ActivityAllMessage.class);
		assertEquals("1", ((TextView) a.findViewById(R.id.messageatnum)).getText().toString());
		CircleTest.row(CircleTest.feed((ListView) a.findViewById(R.id.messageListView), nick), nick).findViewById(R.id.messageLayout).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		// Class and extra are joined so that one assertion checks both: the chat opens for b's id.
		assertEquals(MessageChatActivity.class.getName() + b[1], i.getComponent().getClassName() + i.getStringExtra("id"));

		// @me and comments list the neighbour's notes, the newer one read, and stop refreshing without a network; the badge goes on return
		String read = CircleTest.tweet(me[2], "借个梯子");
		CircleTest.api("method", "tweet_comment_add", "token", b[2], "id", read, "content", "好的", "at_user", me[1]);
		CircleTest.api("method", "tweet_search", "token", me[2], "tweet", read);
		// Each entry holds the centre's button, the opened screen's list, the centre's badge and
		// the screen's refresh layout.
		int[][] entries = { { R.id.messageat, R.id.jazzlistView_atme, R.id.messageatnum, R.id.swipeRefreshLayout_atme },
				{ R.id.messagecomment, R.id.jazzlistView_notice, R.id.messagecommentnum, R.id.swipeRefreshLayout_notice } };
		for (int[] e : entries) {
			a.findViewById(e[0]).performClick();
			// peek keeps the request for receiveResult later; getNextStartedActivity then consumes
			// the same intent to start the screen.
			Intent req = shadowOf(a).peekNextStartedActivityForResult().intent;
			Activity o = start(Class.forName(req.getComponent().getClassName()).asSubclass(Activity.class), shadowOf(a).getNextStartedActivity());
			ListView notes = CircleTest.feed((ListView) o.findViewById(e[1]), "借个梯子");
			// Row 1 is the older, unread note; row 0 the newer, read one.
			View unread = notes.getAdapter().getView(1, null, notes);
			assertEquals(View.VISIBLE, unread.findViewById(R.id.iv).getVisibility());
			// Passing the unread row as convertView checks that the adapter hides the marker
			// instead of keeping it.
			assertEquals(View.GONE, notes.getAdapter().getView(0, unread, notes).findViewById(R.id.iv).getVisibility()); // the row reused
			offline();
			SwipeRefreshLayout pull = (SwipeRefreshLayout) o.findViewById(e[3]);
			pull.setRefreshing(true);
			((SwipeRefreshLayout.OnRefreshListener) o).onRefresh();
			settle();
			assertFalse(pull.isRefreshing());
			assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
			// Restored before the next entry needs the server.
			ApiServer.useAsProxy(server);
			o.finish();
			// Delivers the screen's result to the centre under the original request, as returning
			// from it would.
			shadowOf(a).receiveResult(req, shadowOf(o).getResultCode(), null);
			assertEquals(View.INVISIBLE, a.findViewById(e[2]).getVisibility());
		}

		a.findViewById(R.id.messagesystem).performClick();
		ActivityMessage sys = PostTweetTest.next(a, ActivityMessage.class);
		final ListView list = CircleTest.feed((ListView) sys.findViewById(R.id.systemListView), "欢迎使用");
		assertEquals(View.VISIBLE, CircleTest.row(list, "欢迎使用").findViewById(R.id.system_unread).getVisibility());
		list.performItemClick(null, CircleTest.at(list, "欢迎使用"), 0);
		ActivityMessageDetail d = PostTweetTest.next(sys, ActivityMessageDetail.class);
		assertEquals("欢迎加入您的社区，快去关注小区吧。", ((TextView) d.findViewById(R.id.message_content)).getText().toString());
		// The detail screen stores the reply of its read call under app_read; waiting for code 0
		// there means the server took it.
		waitFor(() -> MyApplication.sp.getString("app_read", "").contains("\"code\":0"));
		// Reloads the list so the read state comes from the server.
		sys.getMessage();
		waitFor(() -> CircleTest.row(list, "欢迎使用").findViewById(R.id.system_unread).getVisibility() == View.INVISIBLE);
	}
}
