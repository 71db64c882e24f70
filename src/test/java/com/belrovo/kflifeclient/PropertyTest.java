/*
 * Walks the property screen of the user's home community. After login the home screen stores
 * compound "101" in MyApplication.sp, and the property button opens ActivityProperty. That screen
 * loads the latest notice and the property's phone, and links to web pages and to
 * ActivityPropertyMore's notice list. Each link is checked by the "url" extra of the activity it
 * starts, built from the token read right after login.
 */
package com.belrovo.kflifeclient;

import static com.belrovo.kflifeclient.HomeFeedTest.login;
import static com.belrovo.kflifeclient.HomeFeedTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovo.kflifeclient.life.ActivityProperty;
import com.belrovo.kflifeclient.life.ActivityPropertyMore;
import com.belrovo.kflifeclient.utils.Const;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J20: the property screen of the home community and its notice list. */
public class PropertyTest extends AppTestBase {

	@Test
	public void propertyShowsTheLatestNoticeCallsThePropertyAndOpensItsPages() {
		login("13800000001");
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		final MainActivity main = HomeFeedTest.home();
		next(main); // the ad pop-up
		// The stored compound is awaited because the screen's activity link carries it as
		// compound=101.
		waitFor(() -> "101".equals(MyApplication.sp.getString(Const.COMPOUND, null)));
		main.findViewById(R.id.property).performClick();
		// The notice title, community name and content arrive asynchronously; the title is awaited
		// first.
		final ActivityProperty p = start(ActivityProperty.class, next(main));
		final TextView title = (TextView) p.findViewById(R.id.property_title);
		waitFor(() -> "停水通知".equals(title.getText().toString()));
		assertEquals("人民广场小区", ((TextView) p.findViewById(R.id.textView1)).getText().toString());
		assertTrue(((TextView) p.findViewById(R.id.property_content)).getText().toString().contains("小区停水检修"));

		waitFor(() -> { // a tap before compound_property's reply only says there is no phone yet
			p.findViewById(R.id.contact_property).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		// The dialog shows the phone number that came back from the server.
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("021-63210001", shadowOf(call).getMessage().toString());
		// Confirming starts an ACTION_CALL to a tel: URI with that number; idling runs the click's
		// work first.
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = next(p);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:021-63210001", dial.getDataString());

		// ids[i] and urls[i] pair each button with the web page it opens; only the activity page
		// adds the compound.
		int[] ids = {R.id.right, R.id.repair, R.id.suggest, R.id.activity};
		String[] urls = {Const.HISTORY + "?token=" + token, "http://center.community.example/app/repair.php?token=" + token,
				"http://center.community.example/app/suggest.php?token=" + token,
				"http://center.community.example/app/active.php?token=" + token + "&compound=101"};
		for (int i = 0; i < ids.length; i++) {
			p.findViewById(ids[i]).performClick();
			assertEquals(urls[i], next(p).getStringExtra("url"));
		}

		p.findViewById(R.id.textViewmore).performClick();
		ActivityPropertyMore more = start(ActivityPropertyMore.class, next(p));
		ListView notices = (ListView) more.findViewById(R.id.listview);
		// Two notices, the second titled with the drill notice.
		assertEquals(2, notices.getAdapter().getCount());
		assertEquals("消防演练", ((TextView) notices.getAdapter().getView(1, null, notices).findViewById(R.id.property_title)).getText().toString());
	}
}
