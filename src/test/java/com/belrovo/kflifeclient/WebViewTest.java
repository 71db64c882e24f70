/*
 * Checks ActivityWebView against the extras it is started with: title, url, pre and name. The
 * first test loads NEARBY and sends a tel: link through the page's WebViewClient. That link must
 * raise a confirm dialog whose positive button starts a call. The test then presses more twice. As
 * a guest it must open ActivityLogin with flag "other" and share nothing. With a token set it must
 * share name to four targets. UMSocialService.lastShare is static, so it is cleared before the
 * checks that read it.
 */
package com.belrovo.kflifeclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrovo.kflifeclient.utils.Const;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J25: the web page screen loads its url, asks before a call, shares when pre=preference, and sends a guest to login. */
public class WebViewTest extends AppTestBase {
	@Test
	public void loadsTheUrlAsksBeforeCallingAndShares() {
		ActivityWebView w = start(ActivityWebView.class, new Intent().putExtra("title", "附近")
				.putExtra("url", Const.NEARBY).putExtra("pre", "preference").putExtra("name", "新鲜草莓"));
		WebView web = (WebView) w.findViewById(R.id.webview);
		assertEquals(Const.NEARBY, shadowOf(web).getLastLoadedUrl());
		assertEquals("附近", ((TextView) w.findViewById(R.id.title)).getText().toString());

		// The client is called directly with a tel: link, and no activity may start until the
		// dialog is confirmed.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:021-12345678");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("021-12345678", shadowOf(d).getMessage().toString());
		assertNull(shadowOf(w).getNextStartedActivity());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's click posts the call to the main looper, so it has to be idled before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021-12345678", call.getDataString());

		View more = w.findViewById(R.id.more);
		assertEquals(View.VISIBLE, more.getVisibility());
		UMSocialService.lastShare = null;
		more.performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(w).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
		assertEquals("other", login.getStringExtra("flag"));
		assertNull(UMSocialService.lastShare);

		// Any token value makes more share instead of asking to log in.
		MyApplication.editor.putString(Const.TOKEN, "t").commit();
		more.performClick();
		String titles = "";
		// Only BaseShareContent entries are collected, in order, as class name and title, so the
		// four targets and their order are checked in one string.
		for (Object o : UMSocialService.lastShare) if (o instanceof BaseShareContent) titles += o.getClass().getSimpleName() + " " + ((BaseShareContent) o).title + "|";
		assertEquals("QQShareContent 新鲜草莓|QZoneShareContent 新鲜草莓|WeiXinShareContent 新鲜草莓|CircleShareContent 新鲜草莓|", titles);
	}

	@Test
	public void withoutPreTheShareButtonIsHidden() {
		ActivityWebView w = start(ActivityWebView.class, new Intent().putExtra("url", Const.COUPON));
		// Without a pre extra the share button is gone, not just invisible.
		assertEquals(View.GONE, w.findViewById(R.id.more).getVisibility());
	}
}
