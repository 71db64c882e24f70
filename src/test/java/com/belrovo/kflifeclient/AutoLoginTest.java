/*
 * Checks what happens when the server refuses the stored token as the user centre opens. With a
 * stored tel and password the app logs in again and stores a new token and id. Without them it
 * opens ActivityLogin flagged "other" and keeps the token.
 */
package com.belrovo.kflifeclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrovo.kflifeclient.utils.Const;

import org.junit.Test;

/** J6: a refused token (the user centre's counts) logs in again with the stored account, or opens the login screen. */
public class AutoLoginTest extends AppTestBase {
	@Test
	public void aRefusedTokenLogsInAgainWithTheStoredAccount() {
		MyApplication.editor.putString(Const.TOKEN, "stale").putString(Const.USERNAME, "13800000001")
				.putString(Const.PASSWORD, "123456").commit();
		userCentre();
		// The token changes only once the new login's reply is stored.
		waitFor(() -> !"stale".equals(MyApplication.sp.getString(Const.TOKEN, null)));
		assertEquals("1001", MyApplication.sp.getString(Const.ID, null));
	}

	@Test
	public void withNoStoredAccountTheLoginScreenOpens() {
		MyApplication.editor.putString(Const.TOKEN, "stale").commit();
		MainActivity m = userCentre();
		waitFor(() -> {
			Intent i = shadowOf(m).getNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(ActivityLogin.class.getName())
					&& "other".equals(i.getStringExtra("flag"));
		});
		// No login ran, so the stale token stays.
		assertEquals("stale", MyApplication.sp.getString(Const.TOKEN, null));
	}

	private static MainActivity userCentre() {
		MainActivity m = start(MainActivity.class, new Intent());
		m.findViewById(R.id.radio_user_center).performClick();
		return m;
	}
}
