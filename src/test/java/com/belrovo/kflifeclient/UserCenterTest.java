/*
 * Exercises the user centre screens through their activities and provides helpers that other test
 * classes import statically. Tests log in through ActivityLogin and move between screens with
 * next, which takes the last started intent and starts it. handBack replays the finished
 * activity's result into its caller. They then check views, and through api and me, what the
 * server stored. Accounts come from newUser with password PWD or the seeded LI. Tests that go
 * offline must call useAsProxy(server) again before expecting requests to succeed.
 */
package com.belrovo.kflifeclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.belrovo.kflifeclient.city.CityList;
import com.belrovo.kflifeclient.life.neighborhood.*;
import com.belrovo.kflifeclient.usercenter.*;
import com.belrovo.kflifeclient.utils.Const;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.Arrays;

import apiserver.ApiServer;

/** J34-J39: the user centre, profile, password, wallet, improve and settings; the parts nothing starts. */
public class UserCenterTest extends AppTestBase {
	public static final String PWD = "123456";
	/** Seed user with claimed coupons (unused, used, expired) and orders of every status, home 南京东路公寓 (102). */
	public static final String LI = "13800000002";

	/** Reads what the server replacement serves at a URL. */
	public static byte[] get(String url) throws Exception {
		// Reads one byte at a time until read returns a negative value; a refused or failed
		// request surfaces as the thrown exception, which waitFor callers treat as "not there
		// yet".
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int n; (n = in.read()) >= 0; ) out.write(n);
		return out.toByteArray();
	}

	/** Calls the server replacement directly (test data, server-side checks). */
	public static JSONObject api(String... kv) throws Exception {
		// post sends the alternating key and value strings; the reply must parse as a JSON object
		// or the constructor throws.
		return new JSONObject(post(kv));
	}

	/** Logs in through ActivityLogin (started with in, or with no flag). */
	public static ActivityLogin login(Intent in, String tel, String password) {
		// A null intent becomes an empty one, i.e. a login started without any flag extra.
		return logIn(in == null ? new Intent() : in, tel, password);
	}

	/**
	 * Returns null when nobody is logged in or after logout.
	 */
	public static String token() { return MyApplication.sp.getString(Const.TOKEN, null); }

	/** Waits until no request of the app is on its way and the main looper is idle. */
	/** Starts what from started last, checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// taken once; if nothing was started, i is null and the next line throws.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return start(cls, i);
	}

	/** Hands done's result back to its caller, as the system would. */
	public static void handBack(Activity caller, Activity done) {
		// done's own intent stands as the request; the result code and data are what done set, and
		// settle lets the caller's onActivityResult work finish.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		settle();
	}

	/**
	 * The token is read from preferences at call time, so it always reflects the latest login or
	 * logout.
	 */
	public static JSONObject me() throws Exception { return api("method", "user_info", "token", token()).getJSONObject("data"); }

	/**
	 * Builds a fresh row through the adapter rather than reading the list's on-screen child, so
	 * rows work before layout and beyond the visible area.
	 */
	public static View row(ListView l, int i) { return l.getAdapter().getView(i, null, l); }

	public static boolean shown(Activity a, int id) { return a.findViewById(id).getVisibility() == View.VISIBLE; }

	public static String field(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

	public static String textOf(Activity a, int id) { return field(a.getWindow().getDecorView(), id); }

	public static Intent started(Activity a) { return shadowOf(a).getNextStartedActivity(); }

	/**
	 * radio is a bottom tab's id; settle lets the tab's loading finish before the caller looks at
	 * it.
	 */
	public static MainActivity mainOnTab(int radio) {
		MainActivity m = start(MainActivity.class, new Intent());
		click(m, radio);
		settle();
		return m;
	}

	/**
	 * Opens the editor from the row, types the value, confirms with right and passes the editor's
	 * result back to info; the server copy is checked afterwards through me.
	 */
	static void edit(Activity info, int row, Class<? extends Activity> editor, int field, String value) {
		click(info, row);
		Activity e = next(info, editor);
		type(e, field, value);
		click(e, R.id.right);
		handBack(info, e);
	}

	@Test
	public void userCentreLogsInShowsCountsAndChangesTheAvatar() throws Exception {
		String tel = newUser(null)[0];
		MainActivity m = mainOnTab(R.id.radio_user_center);
		assertTrue(shown(m, R.id.Login));
		assertFalse(shown(m, R.id.myinfo));
		click(m, R.id.btn_login);
		Intent in = started(m);
		assertEquals("MainActivity", in.getStringExtra("flag"));
		handBack(m, login(in, tel, PWD));
		assertTrue(shown(m, R.id.myinfo));
		assertEquals("邻居" + tel.substring(7), textOf(m, R.id.user_name));
		assertEquals("2", textOf(m, R.id.message_num)); // the two unread system messages
		click(m, R.id.message);
		assertEquals(2, started(m).getIntExtra("system", -1));

		click(m, R.id.avatar);
		assertTrue(shown(m, R.id.avatar_photo_camera_layout));
		// The camera option is only tried with mounted storage here, so the capture intent can
		// name a file under external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage
		click(m, R.id.camera);
		Intent camera = started(m);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(m).clearNextStartedActivities(); // the ad dialog that the login opened
		// A cancelled capture must start nothing; only the OK result below leads to a crop.
		shadowOf(m).receiveResult(camera, Activity.RESULT_CANCELED, null); // no photo taken: nothing to crop
		assertNull(started(m));
		shadowOf(m).receiveResult(camera, Activity.RESULT_OK, null);
		// With RESULT_OK and no data, the crop is started on the file the capture was told to
		// write, its EXTRA_OUTPUT uri.
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), started(m).getData());
		click(m, R.id.gallery);
		Intent gallery = started(m);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri photo = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DCIM/p.jpg"));
		shadowOf(m).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
		Intent crop = started(m);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		// A 250x250 bitmap goes back in the "data" extra; the same width is what the avatar must
		// show below.
		shadowOf(m).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		settle();
		// The cropped image is written under external storage as kflifeclient/avatar.png, and
		// these bytes are compared with what the server holds.
		byte[] saved = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "kflifeclient/avatar.png").toPath());
		final ImageView avatar = (ImageView) m.findViewById(R.id.avatar); // the uploaded avatar, loaded from user_info's new url
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 250);
		// The upload can finish after the new avatar is shown, so the bucket url is polled; a
		// failing fetch just means not yet.
		waitFor(() -> {
			try {
				return Arrays.equals(saved, get("http://example-bucket.img.example/111"));
			} catch (Exception e) {
				return false; // not put yet
			}
		});
	}

	@Test
	public void profileFieldsAreEditedSavedAndLoggedOut() throws Exception {
		String tel = newUser(null)[0];
		login(null, tel, PWD);
		MainActivity m = mainOnTab(R.id.radio_user_center);
		click(m, R.id.myinfo);
		ActivityMyInfo info = next(m, ActivityMyInfo.class);
		settle();
		assertEquals(tel, textOf(info, R.id.accountname));
		// Each field has its own editor and input id; nickname and postbox share ActivityName.
		edit(info, R.id.nickname, ActivityName.class, R.id.name, "小王");
		edit(info, R.id.postbox, ActivityName.class, R.id.name, "w@mail.example");
		edit(info, R.id.profession, ActivityProfession.class, R.id.profession_edittext, "教师");
		edit(info, R.id.strong, ActivityStrong.class, R.id.strong_edittext, "跑步");
		edit(info, R.id.personalized, ActivityPersonalized.class, R.id.personalized_edittext, "你好邻居");
		click(info, R.id.sex);
		ActivitySex sex = next(info, ActivitySex.class);
		click(sex, R.id.boy);
		click(sex, R.id.right);
		handBack(info, sex);
		click(info, R.id.city);
		CityList city = next(info, CityList.class);
		settle();
		ListView cities = (ListView) city.findViewById(R.id.city_list);
		// Position 1 of the city list must be 北京, the value the combined assertion below expects.
		cities.performItemClick(null, 1, 1);
		handBack(info, city);
		JSONObject u = me();
		// One joined string compares all seven stored fields at once; picking boy is stored as sex
		// "1".
		assertEquals("小王|w@mail.example|教师|跑步|你好邻居|1|北京", u.getString("name") + "|" + u.getString("email") + "|" + u.getString("profession")
				+ "|" + u.getString("hobby") + "|" + u.getString("signature") + "|" + u.getString("sex") + "|" + u.getString("city"));
		assertEquals("男 北京", textOf(info, R.id.mysex) + " " + textOf(info, R.id.mycity));

		click(info, R.id.member);
		assertTrue(textOf(next(info, ActivityMember.class), R.id.info_text).contains(tel));
		// Logout finishes info and clears the token before the result reaches MainActivity, which
		// then shows the login panel again.
		click(info, R.id.logout);
		assertTrue(info.isFinishing());
		assertNull(token());
		handBack(m, info);
		assertTrue(shown(m, R.id.Login));
		assertFalse(shown(m, R.id.myinfo));
	}

	@Test
	public void editorsRefuseEmptyOrTooLongText() {
		// An empty "content" extra starts each editor blank.
		ActivityProfession p = start(ActivityProfession.class, new Intent().putExtra("content", ""));
		click(p, R.id.right);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// The six characters here are one over the five-character limit that the toast names.
		type(p, R.id.profession_edittext, "软件开发工程");
		click(p, R.id.right);
		assertEquals("内容不能大于五个字", ShadowToast.getTextOfLatestToast());
		ActivityPersonalized g = start(ActivityPersonalized.class, new Intent().putExtra("content", ""));
		click(g, R.id.right);
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		// Neither refusal may finish its editor.
		assertFalse(p.isFinishing() || g.isFinishing());
	}

	@Test
	public void passwordChangeLetsOnlyTheNewPasswordLogIn() throws Exception {
		String tel = newUser(null)[0];
		login(null, tel, PWD);
		String old = token();
		ActivityMyInfo info = start(ActivityMyInfo.class, new Intent());
		click(info, R.id.modify_password);
		ActivityModifyMyInfo mod = next(info, ActivityModifyMyInfo.class);
		// The old password is wrong and the two new ones differ; the mismatch is refused with a
		// toast before any request is sent.
		type(mod, R.id.oldpassword, "12345");
		type(mod, R.id.newpassone, "654321");
		type(mod, R.id.newpasstwo, "654320");
		click(mod, R.id.modify);
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		type(mod, R.id.newpasstwo, "654321");
		// Now the new passwords match, so the request goes out and the server rejects the wrong
		// old password.
		click(mod, R.id.modify);
		settle();
		assertEquals("修改密码失败", ShadowToast.getTextOfLatestToast()); // a wrong old password
		assertFalse(mod.isFinishing());
		type(mod, R.id.oldpassword, PWD);
		click(mod, R.id.modify);
		settle();
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertTrue(mod.isFinishing());
		assertEquals("654321", MyApplication.sp.getString(Const.PASSWORD, null)); // for a later re-login
		assertEquals(0, api("method", "user_info", "token", token()).getInt("code"));
		// After the change the new token still works (code 0) and the old one is refused (code
		// 1001).
		assertEquals(1001, api("method", "user_info", "token", old).getInt("code"));

		// The old password no longer logs in; the server answers it with code 2.
		assertEquals(2, api("method", "user_login", "username", tel, "password", PWD).getInt("code"));
		login(null, tel, "654321"); // finishes only on success
	}

	@Test
	public void walletShowsCouponsByStateAndOpensOne() {
		login(null, LI, PWD);
		MainActivity m = mainOnTab(R.id.radio_user_center);
		click(m, R.id.wallet);
		ActivityMyWallet w = next(m, ActivityMyWallet.class);
		settle();
		// LI's seed holds three claimed coupons, shown as a count with the 张 suffix.
		assertEquals("3张", textOf(w, R.id.myyouhuiquannum));
		click(w, R.id.youhuiquan);
		ActivityCoupon c = next(w, ActivityCoupon.class);
		settle();
		// One list per state, in the order unused, used, expired; each must hold exactly one
		// coupon.
		int[] lists = {R.id.youhuiquanListView, R.id.youhuiquanListView_yong, R.id.youhuiquanListView_guo};
		String[] shown = {"满30减5元 5", "咖啡立减8元 8", "中秋满100减20 20"};
		View first = null;
		for (int i = 0; i < 3; i++) {
			ListView l = (ListView) c.findViewById(lists[i]);
			assertEquals(1, l.getAdapter().getCount());
			View row = row(l, 0);
			assertEquals(shown[i], field(row, R.id.name) + " " + field(row, R.id.money));
			if (first == null) first = row;
		}
		assertTrue(shown(c, R.id.overdue_index));
		// Only the unused coupon's row is clicked, and the page it opens carries the token and
		// that coupon's ticket, 701.
		first.performClick();
		Intent page = started(c);
		assertEquals(Const.WALLET_YOUHUI + "?token=" + token() + "&ticket=701", page.getStringExtra("url"));
		// w was never finished, so its other rows can still be clicked after ActivityCoupon was
		// started.
		click(w, R.id.yue);
		assertEquals("暂无余额记录", textOf(next(w, ActivityYue.class), R.id.info_text));
		click(w, R.id.jifen);
		assertEquals("暂无积分记录", textOf(next(w, ActivityJifen.class), R.id.info_text));
	}

	@Test
	public void improveJoinAndOrderPagesOpenWithTheToken() {
		MainActivity m = mainOnTab(R.id.radio_user_center);
		click(m, R.id.myorder);
		// Without a token, orders sends the guest to ActivityLogin first.
		assertEquals(ActivityLogin.class.getName(), started(m).getComponent().getClassName());
		login(null, "13800000001", PWD);
		// m is not restarted after the login, so it must pick up the token when the click happens.
		click(m, R.id.myorder);
		assertEquals("http://mall.communityapp.example/wap/tmpl/member/order_list.html?token=" + token(),
				next(m, ActivityWebView.class).getIntent().getStringExtra("url"));
		click(m, R.id.join);
		assertEquals("我的参与", started(m).getStringExtra("title"));
		click(m, R.id.improve);
		ActivityImprove im = next(m, ActivityImprove.class);
		click(im, R.id.suggestion);
		assertEquals("http://center.lifeapp.example/app/feedback.php?token=" + token(), started(im).getStringExtra("url"));
	}

	@Test
	public void settingsShowTheVersionAndFindNoNewerOne() {
		MainActivity m = mainOnTab(R.id.radio_user_center);
		click(m, R.id.settings_img);
		ActivitySetting s = next(m, ActivitySetting.class);
		assertEquals("当前版本:2.0.3", textOf(s, R.id.setting_version));
		click(s, R.id.setting_update);
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void businessSavesThePickedSex() throws Exception {
		login(null, newUser(null)[0], PWD);
		start(Business.class, new Intent());
		// recreate rebuilds the last started activity as after a rotation, and the count check
		// shows this does not add a second fragment.
		Business b = (Business) started.get(started.size() - 1).recreate().get(); // turned, say
		assertEquals(1, b.getFragmentManager().getFragments().size());
		click(b, R.id.business_two);
		assertTrue(shown(b, R.id.business_three));
		click(b, R.id.business_three);
		// idle runs the work queued by the click before the next step's view is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		click(b, R.id.business_finish);
		settle();
		assertTrue(b.isFinishing());
		// The option picked here is stored as sex "2".
		assertEquals("2", me().getString("sex"));
	}

	@Test
	public void finishBroadcastAddsAFeedToTheOpenCircle() {
		login(null, "13800000001", PWD);
		ActivityCommunityCircle c = start(ActivityCommunityCircle.class, new Intent());
		// A key other than "finish" is sent first; after both broadcasts, exactly two
		// FragmentNeighborhood fragments must be present.
		new MyBroadcastReceiverr().onReceive(c, new Intent().putExtra("key", "other"));
		new MyBroadcastReceiverr().onReceive(c, new Intent().putExtra("key", "finish"));
		settle();
		int feeds = 0;
		for (Fragment f : c.getFragmentManager().getFragments()) if (f instanceof FragmentNeighborhood) feeds++;
		assertEquals(2, feeds);
	}

	@Test
	public void olderCommunityPickerFollowsTheCheckedCommunity() throws Exception {
		login(null, newUser(null)[0], PWD);
		// COLLECT makes confirm collect the chosen community, which the REQUESTCODE_collect result
		// code and user_compound check below.
		ActivityMyCommunityChoice p = start(ActivityMyCommunityChoice.class, new Intent().putExtra("COMMUNITY_TYPE", ActivityMyCommunity.COMMUNITY_TYPE.COLLECT));
		settle();
		ListView l = (ListView) p.findViewById(R.id.signListView);
		row(l, 0).performClick(); // 上海市
		settle();
		// From here requests fail, and the district click followed by back before any reply must
		// leave the network toast and the list usable.
		offline();
		row(l, 0).performClick(); // 黄浦区
		click(p, R.id.back); // before the reply
		settle();
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
		row(l, 0).performClick(); // 黄浦区 once more
		settle();
		// The shared server is restored before the list is walked again.
		ApiServer.useAsProxy(server);
		click(p, R.id.back); // the districts are still shown: back to the cities
		settle();
		assertEquals("上海市", field(row(l, 0), R.id.communityName));
		row(l, 0).performClick(); // 上海市
		settle();
		row(l, 0).performClick(); // 黄浦区
		settle();
		// Confirming with no community checked is refused with a toast.
		click(p, R.id.confirm);
		assertEquals("请选择一个社区", ShadowToast.getTextOfLatestToast());
		View row = row(l, 2);
		assertEquals("外滩花园", field(row, R.id.communityName));
		// performItemClick checks the row, unlike the earlier row clicks, which moved down a
		// level.
		l.performItemClick(row, 2, 2);
		click(p, R.id.confirm);
		settle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(ActivityMyCommunity.REQUESTCODE_collect, shadowOf(p).getResultCode());
		// The collected community shows up first in user_compound's "other" list as compound 103.
		assertEquals("103", api("method", "user_compound", "token", token()).getJSONObject("data").getJSONArray("other").getJSONObject(0).getString("compound"));
	}
}
