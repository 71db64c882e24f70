/*
 * Logs in through ActivityLogin with each flag, checks what is stored in MyApplication.sp, and
 * checks how the screen exits. GuidePage starts MainActivity; MainActivity finishes with LOGIN_KEY
 * and the token; refresh finishes with code 0; other and no flag finish with no next screen. A
 * wrong password shows the server's message and stores no token. An empty password is refused
 * before any request is sent. logIn is the helper other tests reuse.
 */
package com.belrovo.kflifeclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrovo.kflifeclient.utils.Const;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J4: log in, the stored preferences, the exit of each flag, and the refused cases. */
public class LoginTest extends AppTestBase {
	@Test
	public void loginStoresTheUserAndEachFlagLeadsOn() {
		ActivityLogin g = logIn("13800000001", "123456", "GuidePage");
		// MainActivity is started only after the reply, so the test peeks, which waits without
		// consuming the intent.
		waitFor(() -> shadowOf(g).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		// The token must be 32 characters long, within a delta of 2.
		assertEquals(32, token.length(), 2);
		assertEquals("1001", MyApplication.sp.getString(Const.ID, null));
		assertEquals("张阿姨", MyApplication.sp.getString(Const.NAME, null));
		assertEquals("人民广场小区", MyApplication.sp.getString(Const.COMMUNITYNAME, null));
		assertEquals("1", MyApplication.sp.getString(Const.JUDGE, null));
		assertEquals("1", MyApplication.sp.getString(Const.IS_EXIST_DISPLAY, null));
		assertEquals("123456", MyApplication.sp.getString(Const.PASSWORD, null));
		// Login alone leaves the compound unset; MainTabsTest waits for MainActivity to store it.
		assertNull(MyApplication.sp.getString(Const.COMPOUND, null));

		ActivityLogin m = logIn("13800000001", "123456", "MainActivity");
		waitFor(m::isFinishing);
		assertEquals(MainActivity.LOGIN_KEY, shadowOf(m).getResultCode());
		assertEquals(MyApplication.sp.getString(Const.TOKEN, null), shadowOf(m).getResultIntent().getStringExtra(Const.TOKEN));
		ActivityLogin r = logIn("13800000001", "123456", "refresh");
		waitFor(r::isFinishing);
		assertEquals(0, shadowOf(r).getResultCode());
		for (String flag : new String[]{"other", null}) {
			ActivityLogin o = logIn("13800000001", "123456", flag);
			waitFor(o::isFinishing);
			assertNull(shadowOf(o).getNextStartedActivity());
		}
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndAnEmptyOneIsRefused() {
		ActivityLogin a = logIn("13800000001", "654321", null);
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(MyApplication.sp.getString(Const.TOKEN, null));
		// The empty password is refused at once, with no wait, and the earlier screen stays open.
		logIn("13800000001", "", null);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	/** Opens the login screen with the flag, types tel and password and taps 登录. */
	static ActivityLogin logIn(String tel, String password, String flag) {
		// flag may be null, and the loop above shows that null behaves like other.
		ActivityLogin a = start(ActivityLogin.class, new Intent().putExtra("flag", flag));
		type(a, R.id.PhoneNumber, tel);
		type(a, R.id.PassWord, password);
		click(a, R.id.login);
		return a;
	}
}
