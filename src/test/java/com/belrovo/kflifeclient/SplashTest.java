/*
 * Drives WelcomeActivity against three kinds of server and checks which banner reaches welcome_iv
 * and that the screen then hands over to MainActivity. Each test starts the activity and waits for
 * either the image or a started activity. It then checks the "account" preference and which class
 * the next started activity names. fadesIntoMain is the shared ending: it advances the main
 * looper's clock, then checks the hand-over. The third test points the proxy at a second server
 * and restores the shared one in finally, so later tests talk to the normal seed again.
 */
package com.belrovo.kflifeclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.google.gson.JsonArray;

import org.junit.Test;

import java.time.Duration;

import apiserver.ApiServer;

/** J2: the splash shows a banner (from app_banner, or the built-in one offline), fades in and opens MainActivity. */
public class SplashTest extends AppTestBase {
	@Test
	public void serverBannerThenMain() {
		WelcomeActivity w = start(WelcomeActivity.class, new Intent());
		ImageView iv = (ImageView) w.findViewById(R.id.welcome_iv);
		waitFor(() -> iv.getDrawable() != null);
		assertEquals(2, MyApplication.sp.getInt("account", 0));
		// Only the resource id tells the built-in banner apart: any drawable not created from
		// banner_mo counts as the one the server sent.
		assertNotEquals(R.drawable.banner_mo, shadowOf(iv.getDrawable()).getCreatedFromResId());
		fadesIntoMain(w);
	}

	@Test
	public void unreachableServerShowsTheBuiltInBannerThenMain() throws Exception {
		offline();
		WelcomeActivity w = start(WelcomeActivity.class, new Intent());
		ImageView iv = (ImageView) w.findViewById(R.id.welcome_iv);
		waitFor(() -> iv.getDrawable() != null);
		assertEquals(R.drawable.banner_mo, shadowOf(iv.getDrawable()).getCreatedFromResId());
		fadesIntoMain(w);
	}

	@Test
	public void aReplyWithNoBannersStillLeadsOn() throws Exception {
		ApiServer none = UpdateCheckTest.serverWith(seed -> seed.add("banners", new JsonArray()));
		ApiServer.useAsProxy(none);
		try {
			WelcomeActivity w = start(WelcomeActivity.class, new Intent());
			waitFor(() -> {
				// Each poll advances the main looper by a second, so the splash's delayed steps
				// can run while the condition is rechecked.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return shadowOf(w).peekNextStartedActivity() != null;
			});
			assertEquals(MainActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
			assertEquals(0, MyApplication.sp.getInt("account", 0));
		} finally {
			ApiServer.useAsProxy(server);
			none.stop();
		}
	}

	/**
	 * Three seconds of looper time must cover the fade. After that the next started activity must
	 * be MainActivity and the splash must be finishing, so a call before the image is shown would
	 * fail.
	 */
	private static void fadesIntoMain(WelcomeActivity w) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		assertTrue(w.isFinishing());
	}
}
