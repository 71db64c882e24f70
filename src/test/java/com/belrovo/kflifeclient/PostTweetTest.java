/*
 * Covers posting a neighbourhood tweet in NeighborhoodAddActivity: photos picked in
 * PhotoPickActivity, a topic chosen in NeigborhoodAddTweed, and the upload. It also covers
 * ImagePagerActivity, which can delete a picked photo or save a shown one. Results between screens
 * are passed by hand: the test peeks the for-result request, starts the child with next, drives
 * it, then feeds the child's result code and intent to receiveResult on the parent. Picked photos
 * live in the static NeighborhoodAddActivity.mData, so they outlive one activity instance, which
 * the draft test depends on.
 */
package com.belrovo.kflifeclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.belrovo.kflifeclient.life.neighborhood.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.net.URL;
import java.time.Duration;
import java.util.*;

/** J30 posting a tweet with photos and a topic, J31 the image viewer. */
public class PostTweetTest extends AppTestBase {

	/** Puts two pictures (2000 and 2001 x 1500) in the gallery (Robolectric's media provider), picks both in the picker and hands them back. */
	static void pickTwo(NeighborhoodAddActivity a) throws Exception {
		// Inserting into the media provider returns a URI; querying its DATA column gives the path
		// the provider chose. A real PNG is written there, so the picker and the later decoding
		// find actual pixels.
		ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
		for (int i = 0; i < 2; i++) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + i + ".png");
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			Cursor c = r.query(r.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			c.moveToFirst();
			File f = new File(c.getString(0));
			c.close();
			// The provider only records a path; the directory is created so the file can be
			// written.
			f.getParentFile().mkdirs();
			try (OutputStream o = new FileOutputStream(f)) {
				// Widths 2000 and 2001 keep the two pictures distinct; quality 100 is ignored for
				// PNG, which is lossless.
				Bitmap.createBitmap(2000 + i, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
			}
		}
		a.findViewById(R.id.popPhoto).performClick();
		// Peeking leaves the request in place; its intent is kept so the picker's result can be
		// delivered against it later.
		Intent req = shadowOf(a).peekNextStartedActivityForResult().intent;
		PhotoPickActivity pick = next(a, PhotoPickActivity.class);
		((GridView) pick.findViewById(R.id.photo_grid)).performItemClick(null, 0, 0);
		((GridView) pick.findViewById(R.id.photo_grid)).performItemClick(null, 1, 1);
		// The done button counts picked photos against a limit of 9.
		assertEquals("完成(2/9)", ((TextView) pick.findViewById(R.id.right)).getText().toString());
		pick.findViewById(R.id.right).performClick();
		// The picker's RESULT_OK and result intent go back to the post screen, which fills mData
		// with both photos.
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals(2, NeighborhoodAddActivity.mData.size());
	}

	/**
	 * Pops the next started intent, checks it targets cls, and starts that activity from it.
	 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return start(cls, i);
	}

	@Test
	public void postWithPickedPhotosAndTopicReachesTheFeed() throws Exception {
		String[] u = newUser("101");
		CircleTest.tweet(u[2], "#花园#长椅坏了");
		CircleTest.logIn(u[0]);
		final NeighborhoodAddActivity a = start(NeighborhoodAddActivity.class, new Intent().putExtra("flag", "other"));
		// Posting with no text and no photo only toasts; 200 ms of looper time lets the toast
		// show.
		a.findViewById(R.id.right).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("请输入文字内容或图片", ShadowToast.getTextOfLatestToast());

		pickTwo(a);

		a.findViewById(R.id.popjinghao).performClick();
		Intent topicIntent = shadowOf(a).peekNextStartedActivityForResult().intent;
		NeigborhoodAddTweed t;
		EditText own;
		synchronized (server) { // the server answers the topics after the first letter is typed
			t = next(a, NeigborhoodAddTweed.class);
			own = (EditText) t.findViewById(R.id.edit);
			own.setText("新");
		}
		// The list fills only after the server's topic reply arrives, so its adapter is awaited.
		final ListView topics = (ListView) t.findViewById(R.id.huzhu_add_tweed);
		waitFor(() -> topics.getAdapter() != null);
		own.setText("新话题");
		// Lists the topic from the earlier tweet and the one being typed, the typed one second and
		// wrapped in # marks.
		assertEquals("#花园#|#新话题#|", CircleTest.all((ListView) t.findViewById(R.id.neighobr_add_tweed)));
		// Row 0 of the server's topics is chosen; the screen then holds its result for the parent.
		topics.getAdapter().getView(0, null, topics).findViewById(R.id.linearlayout).performClick();
		shadowOf(a).receiveResult(topicIntent, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		EditText text = (EditText) a.findViewById(R.id.comment);
		assertEquals("#社区活动#", text.getText().toString());
		text.append("花园里的新长椅");
		a.findViewById(R.id.right).performClick();
		// Each poll advances the main looper 100 ms, so delayed steps of the upload and post run,
		// until the post screen finishes.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return a.isFinishing();
		});

		ActivityCommunityCircle c = start(ActivityCommunityCircle.class, new Intent());
		View row = CircleTest.row(CircleTest.feed((ListView) c.findViewById(R.id.jazzlistView), "花园里的新长椅"), "花园里的新长椅");
		// image1 being visible shows the feed row holds a second picture.
		assertEquals(View.VISIBLE, row.findViewById(R.id.image1).getVisibility());
		String url = (String) row.findViewById(R.id.image0).getTag();
		// The first picture's URL, kept in image0's tag, points into the upload bucket.
		assertTrue(url, url.startsWith("http://demo-bucket.img.example/upload/app/"));
		Bitmap put = android.graphics.BitmapFactory.decodeStream(new URL(url).openStream()); // the object the OSS client put
		assertEquals(1000, Math.max(put.getWidth(), put.getHeight())); // 2000 px halved to fit 1280
	}

	@Test
	public void photoDeletedInThePagerAndDraftKeptOnBack() throws Exception {
		CircleTest.logIn(newUser("101")[0]);
		NeighborhoodAddActivity a = start(NeighborhoodAddActivity.class, new Intent());
		pickTwo(a);
		GridView grid = (GridView) a.findViewById(R.id.gridView);
		// Tapping grid cell 0 opens the pager on the first photo, so the title reads 1 of 2.
		grid.getAdapter().getView(0, null, grid).performClick();
		ImagePagerActivity p = next(a, ImagePagerActivity.class);
		TextView title = (TextView) p.findViewById(R.id.title);
		assertEquals("图片详情 1/2", title.getText().toString());
		ViewPager pager = (ViewPager) p.findViewById(R.id.pager);
		// The second page's bitmap is kept to prove the page left after the delete shows the same
		// bitmap.
		final ImageView second = (ImageView) pager.getChildAt(1).findViewById(R.id.image_view);
		waitFor(() -> second.getDrawable() != null);
		Bitmap kept = ((BitmapDrawable) second.getDrawable()).getBitmap();
		// The right button deletes the current, first photo: the title, mData and the pager all
		// shrink to one.
		p.findViewById(R.id.right).performClick();
		assertEquals("图片详情 1/1", title.getText().toString());
		assertEquals(1, NeighborhoodAddActivity.mData.size());
		assertEquals(1, pager.getChildCount()); // the deleted page is gone and the one left shows the second picture
		assertSame(kept, ((BitmapDrawable) ((ImageView) pager.getChildAt(0).findViewById(R.id.image_view)).getDrawable()).getBitmap());

		// Back asks whether to keep the draft; the positive button keeps it and the screen
		// finishes.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		CircleTest.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		a = start(NeighborhoodAddActivity.class, new Intent());
		// The kept photo plus one more grid cell.
		assertEquals(1 + 1, ((GridView) a.findViewById(R.id.gridView)).getAdapter().getCount());
		((EditText) a.findViewById(R.id.comment)).setText("草稿");
		offline(); // the photo's upload fails: the post stops with a message
		a.findViewById(R.id.right).performClick();
		waitFor(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The negative button discards the draft: the next screen has empty text and only the one
		// extra grid cell.
		CircleTest.clickDialog(AlertDialog.BUTTON_NEGATIVE);
		a = start(NeighborhoodAddActivity.class, new Intent());
		assertEquals("", ((EditText) a.findViewById(R.id.comment)).getText().toString());
		assertEquals(1, ((GridView) a.findViewById(R.id.gridView)).getAdapter().getCount());
	}

	@Test
	public void viewerPagesAndSavesAPicture() {
		// pageNum counts from 0, so 1 opens the second of two URLs; with flag "home" the delete
		// button is hidden.
		ImagePagerActivity p = start(ImagePagerActivity.class, new Intent().putExtra("flag", "home").putExtra("pageNum", 1)
				.putStringArrayListExtra("imageUrls", new ArrayList<String>(Arrays.asList("http://img.example/p0.png", "http://img.example/p1.png"))));
		TextView title = (TextView) p.findViewById(R.id.title);
		assertEquals("图片详情 2/2", title.getText().toString());
		assertEquals(View.GONE, p.findViewById(R.id.right).getVisibility());
		ViewPager pager = (ViewPager) p.findViewById(R.id.pager);
		pager.setCurrentItem(0);
		assertEquals("图片详情 1/2", title.getText().toString());
		final View page = pager.getChildAt(0);
		// Saving needs the loaded bitmap, so the wait is for a BitmapDrawable rather than any
		// drawable.
		waitFor(() -> ((android.widget.ImageView) page.findViewById(R.id.image_view)).getDrawable() instanceof BitmapDrawable);
		page.findViewById(R.id.button).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// Exactly one file in the photo folder, the picture just saved.
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "belrovo/photo").list().length);
	}
}
