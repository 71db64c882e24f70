/*
 * Runs the app from its launcher activity against a local ApiServer and records every screen it
 * reaches. Preferences saved by the previous run are committed through MyApplication's editor
 * before the launch intent is built. Each screen is then run for six seconds of looper time, its
 * text is printed and it is drawn to a PNG. The activity it started becomes the next screen. After
 * at most eight screens the preferences are written back to prefs.properties and the server is
 * stopped.
 */
package com.belrovo.kflifeclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.Properties;

import apiserver.ApiServer;

/**
 * The start: does the host's part. Starts the server replacement, points the app at it, launches the
 * manifest's launcher activity, lets the app run, follows each activity it starts, prints each screen's
 * text and writes its screenshot to target/start/. The app's preferences are kept in target/start/ between
 * runs, as a device keeps them. Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void run() throws Exception {
		// Port 0 lets the server pick a free port; useAsProxy then routes the app's requests to
		// it.
		ApiServer server = ApiServer.start(0);
		ApiServer.useAsProxy(server);
		File dir = new File("target/start");
		dir.mkdirs();
		File kept = new File(dir, "prefs.properties");
		Properties prefs = new Properties();
		if (kept.exists()) {
			prefs.load(new FileInputStream(kept));
		}
		for (String key : prefs.stringPropertyNames()) {
			String v = prefs.getProperty(key);
			// Every stored value carries a two-character type prefix. "i:" is parsed as an int,
			// and anything else is stored as a string with its first two characters dropped,
			// matching the "i:"/"s:" writer below.
			if (v.startsWith("i:")) MyApplication.editor.putInt(key, Integer.parseInt(v.substring(2)));
			else MyApplication.editor.putString(key, v.substring(2));
		}
		MyApplication.editor.commit();

		// The run number is the first n with no run<n>-1-GuidePage.png, so a new run never
		// overwrites an earlier one's shots; this relies on the first screen being GuidePage.
		int run = 1;
		while (new File(dir, "run" + run + "-1-GuidePage.png").exists()) run++;
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The loop ends when a screen starts nothing (intent becomes null) or after eight screens,
		// which bounds screens that keep opening one another.
		for (int screen = 1; intent != null && screen <= 8; screen++) {
			Activity activity = (Activity) Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			letRun(6);
			View root = activity.getWindow().getDecorView();
			System.out.println("== run " + run + ", screen " + screen + " " + activity.getClass().getSimpleName() + ": " + AppTestBase.text(root));
			// The bitmap takes the decor view's laid-out size, so it holds the whole window as
			// drawn.
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			FileOutputStream out = new FileOutputStream(new File(dir, "run" + run + "-" + screen + "-" + activity.getClass().getSimpleName() + ".png"));
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			intent = shadowOf(activity).getNextStartedActivity();
		}

		prefs.clear();
		for (Map.Entry<String, ?> e : MyApplication.sp.getAll().entrySet()) {
			// Only Integer values get "i:". Any other type, a boolean say, is written with "s:"
			// and comes back as a string on the next run.
			prefs.setProperty(e.getKey(), (e.getValue() instanceof Integer ? "i:" : "s:") + e.getValue());
		}
		prefs.store(new FileOutputStream(kept), null);
		server.stop();
	}

	/** Lets replies arrive and the app's clock run for the given seconds. */
	private static void letRun(int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10; i++) {
			// Each step advances the looper 100 ms and sleeps 30 ms of real time so replies from
			// the server's thread can arrive; seconds = 6 gives 60 steps.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
		}
	}
}
