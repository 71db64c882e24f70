package com.belrovo.kflifeclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovo.kflifeclient.life.neighborhood.ActivityCommunityCircle;
import com.belrovo.kflifeclient.life.neighborhood.ActivityUserInfo;
import com.belrovo.kflifeclient.life.neighborhood.FragmentBusinessCard;
import com.belrovo.kflifeclient.life.neighborhood.message.MessageChatActivity;
import com.belrovo.kflifeclient.usercenter.ActivityAllMessage;
import com.belrovo.kflifeclient.usercenter.ActivityAtMe;
import com.belrovo.kflifeclient.usercenter.ActivityMessage;
import com.belrovo.kflifeclient.usercenter.ActivityMessageDetail;
import com.belrovo.kflifeclient.usercenter.ActivityNotice;

import org.junit.Test;

/** J32 neighbour cards to a card to the chat, J33 the message centre. */
public class ChatAndMessagesTest extends AppTestBase {

	@Test
	public void cardLeadsToTheUsersCardAndTheChat() {
		String[] b = CircleTest.newUser(), me = CircleTest.newUser();
		CircleTest.api("method", "user_message_send", "token", b[2], "addressee", me[1], "message", "你好邻居");
		CircleTest.logIn(me[0]);
		final String nick = "邻居" + b[0].substring(7);
		final ActivityCommunityCircle c = start(ActivityCommunityCircle.class, new Intent());
		c.findViewById(R.id.business).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView list = null;
		for (android.app.Fragment f : c.getFragmentManager().getFragments())
			if (f instanceof FragmentBusinessCard) list = (ListView) f.getView().findViewById(R.id.jazzlistView);
		final ListView cards = list;
		waitFor(() -> CircleTest.row(cards, nick) != null);
		CircleTest.row(cards, nick).findViewById(R.id.bussiness_card_layout).performClick();
		final ActivityUserInfo u = PostTweetTest.next(c, ActivityUserInfo.class);
		waitFor(() -> ((TextView) u.findViewById(R.id.name)).getText().toString().equals(nick + " "));
		u.findViewById(R.id.message).performClick();
		final MessageChatActivity chat = PostTweetTest.next(u, MessageChatActivity.class);
		assertEquals("与 " + nick + "  的聊天", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		final ListView l = (ListView) chat.findViewById(R.id.listview);
		waitFor(() -> CircleTest.all(l).contains("你好邻居"));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好，我住三楼");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> CircleTest.all(l).contains("你好，我住三楼"));
		MessageChatActivity again = start(MessageChatActivity.class, new Intent().putExtra("id", b[1]).putExtra("name", nick));
		final ListView l2 = (ListView) again.findViewById(R.id.listview);
		waitFor(() -> CircleTest.all(l2).contains("你好，我住三楼"));
	}

	@Test
	public void messageCentreListsChatsMentionsCommentsAndSystemMessages() {
		String[] b = CircleTest.newUser(), me = CircleTest.newUser();
		String mine = CircleTest.tweet(me[2], "谁有梯子");
		CircleTest.api("method", "tweet_comment_add", "token", b[2], "id", mine, "content", "我家有", "at_user", me[1]);
		CircleTest.api("method", "user_message_send", "token", b[2], "addressee", me[1], "message", "梯子在楼下");
		CircleTest.logIn(me[0]);
		final String nick = "邻居" + b[0].substring(7);
		final ActivityAllMessage a = start(ActivityAllMessage.class, new Intent().putExtra("at", 1).putExtra("comment", 1).putExtra("system", 2));
		assertEquals("2", ((TextView) a.findViewById(R.id.messagesystemnum)).getText().toString());
		final ListView chats = (ListView) a.findViewById(R.id.messageListView);
		waitFor(() -> CircleTest.row(chats, nick) != null);
		CircleTest.row(chats, nick).findViewById(R.id.messageLayout).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MessageChatActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(b[1], i.getStringExtra("id"));

		a.findViewById(R.id.messageat).performClick();
		Intent req = shadowOf(a).peekNextStartedActivityForResult().intent;
		ActivityAtMe at = PostTweetTest.next(a, ActivityAtMe.class);
		final ListView ats = (ListView) at.findViewById(R.id.jazzlistView_atme);
		waitFor(() -> CircleTest.all(ats).contains(nick));
		at.finish();
		shadowOf(a).receiveResult(req, shadowOf(at).getResultCode(), null);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.messageatnum).getVisibility());

		a.findViewById(R.id.messagecomment).performClick();
		req = shadowOf(a).peekNextStartedActivityForResult().intent;
		ActivityNotice n = PostTweetTest.next(a, ActivityNotice.class);
		final ListView notes = (ListView) n.findViewById(R.id.jazzlistView_notice);
		waitFor(() -> CircleTest.all(notes).contains(nick));
		n.finish();
		shadowOf(a).receiveResult(req, shadowOf(n).getResultCode(), null);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.messagecommentnum).getVisibility());

		a.findViewById(R.id.messagesystem).performClick();
		final ActivityMessage sys = PostTweetTest.next(a, ActivityMessage.class);
		final ListView list = (ListView) sys.findViewById(R.id.systemListView);
		waitFor(() -> CircleTest.row(list, "欢迎使用") != null);
		assertEquals(View.VISIBLE, CircleTest.row(list, "欢迎使用").findViewById(R.id.system_unread).getVisibility());
		int at2 = 0;
		while (!CircleTest.text(list.getAdapter().getView(at2, null, list)).contains("欢迎使用")) at2++;
		list.performItemClick(null, at2, at2);
		ActivityMessageDetail d = PostTweetTest.next(sys, ActivityMessageDetail.class);
		assertEquals("欢迎加入您的社区，快去关注小区吧。", ((TextView) d.findViewById(R.id.message_content)).getText().toString());
		waitFor(() -> MyApplication.sp.getString("app_read", "").contains("\"code\":0"));
		sys.getMessage();
		waitFor(() -> CircleTest.row(list, "欢迎使用").findViewById(R.id.system_unread).getVisibility() == View.INVISIBLE);
	}
}
