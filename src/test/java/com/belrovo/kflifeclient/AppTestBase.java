/*
 * Base for Robolectric tests that run the app against a local API server replacement. The server
 * starts on the first test and is kept for the run. Every screen opened through start is recorded,
 * so the after-test hook can wait for in-flight HTTP work and destroy those screens. Helpers
 * either drive the app's views (type, click, logIn, text) or post setup calls straight to the
 * server (post, newUser). All waiting goes through waitFor, which pumps the main looper while
 * worker threads finish.
 */
package com.belrovo.kflifeclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.belrovo.kflifeclient.utils.ButtonTimeUtil;
import com.belrovo.kflifeclient.utils.Const;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/** Starts the API server replacement once, points the app at it, and helps wait for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static ApiServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			// Port 0 lets the system choose a free port; the null check keeps it to one start per
			// JVM.
			server = ApiServer.start(0);
			ApiServer.useAsProxy(server);
		}
	}

	/**
	 * Controllers of the screens opened by start in the current test; cleared after each test.
	 */
	static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/**
	 * Waits until no request of the app is in flight, so that no reply lands in the next test, then destroys the
	 * started screens: their banner loops stop and post no page turn into the next test's start.
	 */
	@After
	public void endRequests() {
		settle();
		// Re-points the app at the server, undoing any offline() of the test.
		ApiServer.useAsProxy(server);
		for (ActivityController<?> c : started) c.destroy();
		started.clear();
	}

	/** Points the app at a closed port: its requests fail as with no network, until the test ends. */
	public static void offline() throws IOException {
		// Binding port 0 and closing it yields a port nobody listens on, so connections through it
		// are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
	}

	/** Waits until no request of the app is in flight and the main looper is idle. */
	public static void settle() {
		waitFor(() -> {
			for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				// A worker with no frames has started but not run yet, so its coming request shows
				// in no stack.
				if (t.getValue().length == 0 && t.getKey().getName().startsWith("Thread-")) return false; // just started
				// A frame in the HTTP library or in update_version means a request is still
				// running on that thread.
				for (StackTraceElement e : t.getValue())
					if (e.getClassName().startsWith("com.lidroid.xutils.HttpUtils") || e.getMethodName().equals("update_version")) return false;
			}
			return shadowOf(Looper.getMainLooper()).isIdle();
		});
	}

	/** Types into a text field. */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A tap more than 10 s after the last one (ButtonTimeUtil refuses quicker ones). */
	public static void click(Activity a, int id) {
		// Zeroing both last-click times makes the debounce see the previous tap as long past.
		ReflectionHelpers.setStaticField(ButtonTimeUtil.class, "lastClickTime_3000", 0L);
		ReflectionHelpers.setStaticField(ButtonTimeUtil.class, "lastClickTime_10000", 0L);
		a.findViewById(id).performClick();
	}

	/** Logs in through ActivityLogin started with the intent: types tel and password, taps 登录, waits until it closes. */
	public static ActivityLogin logIn(Intent intent, String tel, String password) {
		final ActivityLogin a = start(ActivityLogin.class, intent);
		type(a, R.id.PhoneNumber, tel);
		type(a, R.id.PassWord, password);
		click(a, R.id.login);
		waitFor(() -> a.isFinishing());
		return a;
	}

	static int tels = (int) (System.nanoTime() % 1000000);

	/** A tel no user of this run has. */
	public static String newTel() {
		// Counter 42 gives "13900000042"; callers take substring(7), the last four digits, for
		// nicknames.
		return String.format("139%08d", tels++);
	}

	/**
	 * A fresh user registered at the server replacement (password 123456, named 邻居 + the tel's last four digits),
	 * following the home community unless it is null: {tel, id, token}.
	 */
	public static String[] newUser(String home) {
		String tel = newTel();
		// user_register needs the code from the sms_send reply, so the calls must run in this
		// order.
		String code = JsonParser.parseString(post("method", "sms_send", "tel", tel, "type", "register")).getAsJsonObject().getAsJsonObject("data").get("code").getAsString();
		post("method", "user_register", "tel", tel, "password", "123456", "code", code);
		JsonObject d = JsonParser.parseString(post("method", "user_login", "username", tel, "password", "123456")).getAsJsonObject().getAsJsonObject("data");
		if (home != null) post("method", "compound_follow", "token", d.get("token").getAsString(), "compound", home, "type", "home");
		return new String[] { tel, d.get("id").getAsString(), d.get("token").getAsString() };
	}

	/** Posts one API call straight to the server replacement (test data, server-side checks); returns the reply. */
	public static String post(String... kv) {
		try {
			StringBuilder body = new StringBuilder("format=json&v=" + Const.APIVersion);
			// Keys go in raw and values URL-encoded; an odd argument count makes kv[i + 1] throw,
			// surfacing as a RuntimeException.
			for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL(Const.apiUrl).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			// The \A delimiter matches only at input start, so next() returns the whole body as
			// one token.
			return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until the condition holds (HTTP replies arrive from worker threads). */
	public static void waitFor(Callable<Boolean> condition) {
		// The condition is checked before the deadline, so one already true returns at once.
		long end = System.currentTimeMillis() + 30000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
				// Runs callbacks that worker threads posted to the main thread; the paused looper
				// would not run them otherwise.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setClass makes the intent name cls; a null intent is passed to Robolectric as is.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? null : intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls));
		started.add(c);
		return c.setup().get();
	}

	/** The visible text of a view tree, joined by '|'. */
	public static String text(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// INVISIBLE and GONE both prune the whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		// Empty texts add no segment; EditText and Button count too, being TextViews.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
