/*
 * Checks MainActivity's update prompt against a server whose seed version is raised to 204 and
 * "2.0.4". serverWith builds that server from an edited copy of the seed file. The test proxies to
 * it only while MainActivity starts and the dialog appears, and switches back to the shared server
 * in finally before any assertion. The dialog's positive button must start a view intent on the
 * download page. A later update_version call against the shared seed must leave that same dialog
 * as the latest.
 */
package com.belrovo.kflifeclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.belrovo.kflifeclient.utils.utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import apiserver.ApiServer;

/** J7: MainActivity's start offers a newer version (a second server whose seed says 204), and not the same one (203). */
public class UpdateCheckTest extends AppTestBase {
	@Test
	public void aNewerVersionIsOfferedAndTheSameIsNot() throws Exception {
		ApiServer newer = serverWith(seed -> {
			seed.getAsJsonObject("version").addProperty("version_code", 204);
			seed.getAsJsonObject("version").addProperty("version_name", "2.0.4");
		});
		ApiServer.useAsProxy(newer);
		MainActivity m;
		AlertDialog d;
		try {
			m = start(MainActivity.class, new Intent());
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			d = ShadowAlertDialog.getLatestAlertDialog();
		} finally {
			ApiServer.useAsProxy(server);
			newer.stop();
		}
		assertEquals("发现新版本 2.0.4", shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://center.example/app/download.php", view.getDataString());

		utils.update_version(m);
		settle();
		// assertSame proves no new dialog was built, so the shared server's version is not offered
		// as newer.
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** A second server (not the shared one) started from a changed copy of the seed; a test proxies to it for a while. */
	static ApiServer serverWith(Consumer<JsonObject> change) throws Exception {
		// The seed file is read afresh each time, and the change is applied to this copy only, so
		// the file on disk stays as it was.
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/apiserver/seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		change.accept(seed);
		Path file = Files.createTempFile("seed", ".json");
		Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
		// The seed path is passed through a system property. The property is cleared and the temp
		// file deleted right after start returns, so the edited seed affects only this one server.
		System.setProperty("apiserver.seed", file.toString());
		try {
			return ApiServer.start(0);
		} finally {
			System.clearProperty("apiserver.seed");
			Files.delete(file);
		}
	}
}
