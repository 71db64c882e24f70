/*
 * Covers registration through ActivityRegister. askCode types a tel, taps the code button, and
 * waits until the button turns off once the code has arrived. It then reads the code from the
 * screen's LocationSmsCode field by reflection. register runs the full flow from ActivityLogin and
 * hands the result back, so the first test can log in with the new tel.
 */
package com.belrovo.kflifeclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belrovo.kflifeclient.utils.Const;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** J3: register through the login screen with the code sms_send returns; a wrong code, or another tel's, is refused. */
public class RegisterTest extends AppTestBase {
	@Test
	public void theSmsCodeTypedBackCreatesTheAccount() {
		ActivityLogin login = start(ActivityLogin.class, new Intent());
		String tel = register(login, "abc123");
		type(login, R.id.PhoneNumber, tel);
		type(login, R.id.PassWord, "abc123");
		click(login, R.id.login);
		waitFor(login::isFinishing);
		assertEquals(tel, MyApplication.sp.getString(Const.USERNAME, null));
		assertNotNull(MyApplication.sp.getString(Const.TOKEN, null));
	}

	@Test
	public void aWrongCodeIsRefused() {
		ActivityRegister reg = start(ActivityRegister.class, new Intent());
		String tel = newTel();
		type(reg, R.id.PhoneNumber, tel);
		// No code has been requested yet, so any typed code fails.
		type(reg, R.id.codeEdit, "0"); // no code asked for
		type(reg, R.id.PassWord, "abc123");
		click(reg, R.id.register);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		int code = askCode(reg, newTel());
		// code + 1 can never match the code received, so this must be refused.
		type(reg, R.id.codeEdit, "" + (code + 1));
		click(reg, R.id.register);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
		// The right code with a tel other than the one it was sent to is still refused.
		type(reg, R.id.PhoneNumber, tel); // the tel changed after the code came
		type(reg, R.id.codeEdit, "" + code);
		click(reg, R.id.register);
		settle();
		assertFalse(reg.isFinishing());
		// A direct login with the first tel returns code 2, showing no account was made.
		assertTrue(post("method", "user_login", "username", tel, "password", "abc123").contains("\"code\":2"));
	}

	/** From the login screen: 注册, the code typed back, the result handed back; returns the new tel. */
	static String register(ActivityLogin login, String password) {
		click(login, R.id.register);
		Intent i = shadowOf(login).getNextStartedActivity();
		ActivityRegister reg = start(ActivityRegister.class, i);
		String tel = newTel();
		type(reg, R.id.codeEdit, "" + askCode(reg, tel));
		type(reg, R.id.PassWord, password);
		click(reg, R.id.register);
		waitFor(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(tel, shadowOf(reg).getResultIntent().getStringExtra(Const.USERNAME));
		// Delivers the register screen's result to the login screen that started it.
		shadowOf(login).receiveResult(i, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		return tel;
	}

	/** Types the tel, taps 获取验证码 and returns the code the screen received (the user reads it in the SMS). */
	static int askCode(Activity a, String tel) {
		type(a, R.id.PhoneNumber, tel);
		a.findViewById(R.id.codeBtn).performClick();
		waitFor(() -> !a.findViewById(R.id.codeBtn).isEnabled());
		// getField returns the private field's value; it is unboxed to int here, so the field must
		// hold an integer.
		return ReflectionHelpers.getField(a, "LocationSmsCode");
	}
}
