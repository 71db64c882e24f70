/*
 * Covers the forgotten-password screen. askCode, from RegisterTest, gets a code from the server
 * for a tel. The screen compares the two new passwords locally, and the server decides whether the
 * code fits the tel. The first test ends by logging in with the new password; the second shows
 * that a code sent to one tel cannot reset another tel's password.
 */
package com.belrovo.kflifeclient;

import static com.belrovo.kflifeclient.RegisterTest.askCode;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrovo.kflifeclient.db.DBHelper;
import com.belrovo.kflifeclient.utils.Const;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J5: a forgotten password is set anew with the code sms_send(type=forget) returns, cached, and logs in; the server checks the code. */
public class ForgetPasswordTest extends AppTestBase {
	@Test
	public void theNewPasswordIsSetCachedAndLogsIn() {
		ActivityLogin login = start(ActivityLogin.class, new Intent());
		String tel = RegisterTest.register(login, "old123");
		click(login, R.id.btn_forget_pwd);
		ActivityForgetPassword f = start(ActivityForgetPassword.class, shadowOf(login).getNextStartedActivity());
		type(f, R.id.codeEdit, "" + askCode(f, tel));
		type(f, R.id.PassWordone, "new456");
		type(f, R.id.PassWordtwo, "new789");
		click(f, R.id.recovery);
		// The mismatch is caught on the screen, before any request is made.
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		type(f, R.id.PassWordtwo, "new456");
		click(f, R.id.recovery);
		waitFor(f::isFinishing);
		assertEquals("找回密码成功", ShadowToast.getTextOfLatestToast());
		DBHelper db = DBHelper.getInstance(f);
		db.openDB();
		// The reset reply is cached in DBHelper under user_forget. openDB must come before
		// getJson, and closeDB after it.
		assertTrue(db.getJson("user_forget").contains("\"code\":0"));
		db.closeDB();

		ActivityLogin again = LoginTest.logIn(tel, "new456", null);
		waitFor(again::isFinishing);
		assertEquals("new456", MyApplication.sp.getString(Const.PASSWORD, null));
	}

	@Test
	public void onlyTheCodeSentToTheTelResetsItsPassword() {
		String mine = newUser(null)[0], other = newUser(null)[0];
		ActivityForgetPassword f = start(ActivityForgetPassword.class, new Intent());
		type(f, R.id.PhoneNumber, other);
		type(f, R.id.PassWordone, "new456");
		type(f, R.id.PassWordtwo, "new456");
		// Neither "0" nor the tel itself is accepted as a code.
		for (String typed : new String[] { "0", other }) { // no code asked for; the tel typed into the code field
			type(f, R.id.codeEdit, typed);
			click(f, R.id.recovery);
			assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		}
		type(f, R.id.codeEdit, "" + askCode(f, mine));
		// Changing the tel after the code has come makes the server refuse. The screen stays open,
		// and the other user still logs in with 123456.
		type(f, R.id.PhoneNumber, other); // the tel changed after the code came
		click(f, R.id.recovery);
		settle();
		assertFalse(f.isFinishing());
		assertTrue(post("method", "user_login", "username", other, "password", "123456").contains("\"code\":0"));
	}
}
