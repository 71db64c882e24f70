/*
 * Covers publishing a screen message from ActivityPublish, its records, nearby messages, and the
 * release tab's orders by status. Tests move between screens with next and handBack from
 * UserCenterTest and read rows through the adapter. release finds the FragmentRelease held by
 * MainActivity's FragmentThrough. pick drags MyPickerView by touch events until it shows the
 * wanted value. The publish test goes offline partway and must restore the shared server before
 * going on.
 */
package com.belrovo.kflifeclient.fragment;

import static com.belrovo.kflifeclient.UserCenterTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.belrovo.kflifeclient.*;
import com.belrovo.kflifeclient.life.ActivityMessageRecord;
import com.belrovo.kflifeclient.release.*;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.widget.MyPickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import apiserver.ApiServer;

/** J40-J42: publishing a screen message, its records and nearby messages, the orders by status. */
public class PublishTest extends AppTestBase {

	static FragmentRelease release(MainActivity m) {
		// Throws AssertionError when MainActivity holds no FragmentThrough, so it must be called
		// after the tab was set up.
		for (Fragment f : m.getFragmentManager().getFragments()) if (f instanceof FragmentThrough) return ((FragmentThrough) f).fragment_release;
		throw new AssertionError("no FragmentThrough");
	}

	/** The row whose view id shows the text. */
	static int pos(ListView l, int id, String text) {
		// The first matching row wins; rows are built through the adapter, so rows off screen are
		// found too.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (text.equals(field(row(l, i), id))) return i;
		throw new AssertionError("no row " + text);
	}

	static View rowOf(ListView l, int id, String text) {
		return l.getAdapter().getView(pos(l, id, text), null, l);
	}

	/** A FragmentRelease page: text (and period) and button of each order. */
	static String orders(ListView l, boolean period) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = row(l, i);
			// Each order reads "text button;", with the start and end dates inserted when period
			// is set; the dates are joined directly, so the end field starts with its own "到" in
			// the expected strings.
			b.append(field(v, R.id.text)).append(period ? " " + field(v, R.id.start_date) + field(v, R.id.end_date) : "").append(' ').append(field(v, R.id.button)).append(';');
		}
		return b.toString();
	}

	/** Drags the picker one item at a time until it shows the value. */
	static void pick(MyPickerView pv, String value) {
		// A fifth of the picker's height is taken as one item; Math.max keeps it at least 1 when
		// the view has no size. For a height of 500, h is 100 and each drag goes from y = 200 up
		// to y = 100, one item.
		float h = Math.max(1, pv.getHeight() / 5f);
		// At most 40 drags; if the value never shows, the assertion below fails with the last
		// value shown.
		for (int i = 0; i < 40 && !value.equals(pv.gettext()); i++) {
			pv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 2 * h, 0));
			pv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, h, 0));
			pv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, h, 0));
		}
		assertEquals(value, pv.gettext());
	}

	/**
	 * ymdh gives year, month, date and hour in picker order; which is the row that opens the start
	 * or end picker.
	 */
	static void pickTime(ActivityStartEndTime t, int which, String... ymdh) {
		click(t, which);
		int[] pickers = {R.id.year_pv, R.id.month_pv, R.id.date_pv, R.id.hour_pv};
		for (int i = 0; i < 4; i++) pick((MyPickerView) t.findViewById(pickers[i]), ymdh[i]);
		click(t, R.id.time_finish);
	}

	@Test
	public void publishSendsTheChosenLabelTargetAndPeriodAndTheListShowsIt() throws Exception {
		login(null, newUser(null)[0], PWD);
		MainActivity m = mainOnTab(R.id.radio_kflife);
		click(m, R.id.publish);
		ActivityPublish p = next(m, ActivityPublish.class);
		settle();
		// A new user has published nothing, so the count shows 0.
		assertEquals("0个", textOf(p, R.id.tv4));

		click(p, R.id.button1);
		ActivityAdd add = next(p, ActivityAdd.class);
		settle();
		ListView topics = (ListView) add.findViewById(R.id.topic_list);
		int topic = pos(topics, android.R.id.text1, "#社区活动#");
		topics.performItemClick(row(topics, topic), topic, topic);
		handBack(p, add);
		EditText input = (EditText) p.findViewById(R.id.input);
		input.append("周六义卖");

		((RadioButton) p.findViewById(R.id.sign)).setChecked(true);
		ViewGroup signs = (ViewGroup) p.findViewById(R.id.sign_LinearLayout);
		((ViewGroup) ((ViewGroup) signs.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		ActivityPublishChoice c = next(p, ActivityPublishChoice.class);
		ListView l = (ListView) c.findViewById(R.id.signListView);
		settle();
		rowOf(l, R.id.communityName, "上海市").performClick();
		settle();
		// A level that fails to load keeps the list and its level: back (failing too) and the rows still work.
		offline();
		rowOf(l, R.id.communityName, "浦东新区").performClick();
		settle();
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
		click(c, R.id.back);
		settle();
		// The shared server is back, so the same rows now load their next level.
		ApiServer.useAsProxy(server);
		for (String name : new String[]{"浦东新区", "陆家嘴苑"}) {
			rowOf(l, R.id.communityName, name).performClick();
			settle();
		}
		settle();
		View sign = rowOf(l, R.id.communityName, "陆家嘴苑入口屏");
		l.performItemClick(sign, 0, 0);
		click(c, R.id.confirm);
		handBack(p, c);
		assertTrue(text(signs).contains("陆家嘴苑入口屏"));

		// Next year keeps the picked dates in the future whatever today's date is.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		click(p, R.id.cycle_date);
		ActivityStartEndTime t = next(p, ActivityStartEndTime.class);
		pickTime(t, R.id.rl_start_select_time, "" + year, "01", "10", "10");
		pickTime(t, R.id.rl_end_select_time, "" + year, "01", "12", "10");
		// The first two pickTime calls only choose times; this button closes the time screen with
		// both.
		click(t, R.id.tielt_time_finish);
		handBack(p, t);
		assertEquals(year + "年1月10日10点", textOf(p, R.id.start_date));

		click(p, R.id.submit);
		Thread.sleep(5); // a finger's second tap comes a few ms later (ButtonTimeUtil lets one in the same ms through)
		p.findViewById(R.id.submit).performClick(); // a quick second tap sends nothing more
		settle();
		assertTrue(p.isFinishing());
		handBack(m, p);
		// The new message lands on the pending page with its period.
		assertEquals("#社区活动#周六义卖 " + year + "-01-10 10:00到" + year + "-01-12 10:00 待审;", orders(release(m).textListView_pending, true));
		click(m, R.id.publish);
		p = next(m, ActivityPublish.class);
		settle();
		// Reopening publish shows the last message and a count of one.
		assertEquals("#社区活动#周六义卖 1个", textOf(p, R.id.tv1) + " " + textOf(p, R.id.tv4));
	}

	@Test
	public void publishRefusesAnEmptyMessageNoTargetAndALongPeriod() throws Exception {
		login(null, newUser(null)[0], PWD);
		ActivityPublish p = start(ActivityPublish.class, new Intent());
		settle();
		click(p, R.id.submit);
		assertEquals("发布内容不可以为空", ShadowToast.getTextOfLatestToast());
		type(p, R.id.input, "出借梯子");
		((EditText) p.findViewById(R.id.input)).onEditorAction(EditorInfo.IME_ACTION_DONE); // the keyboard's action key
		click(p, R.id.submit);
		settle();
		assertEquals("请选择发布的位置", ShadowToast.getTextOfLatestToast());
		click(p, R.id.cycle_date);
		ActivityStartEndTime t = next(p, ActivityStartEndTime.class);
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		// Only the end is picked, and the period that results is over seven days, so submit must
		// be refused with that toast.
		pickTime(t, R.id.rl_end_select_time, "" + year, "01", "12", "10");
		click(t, R.id.tielt_time_finish);
		handBack(p, t);
		click(p, R.id.submit);
		assertEquals("时间间隔不能超过7天，请重新选择时间", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
	}

	@Test
	public void recordShowsEachStatusAndNearNewsTheCommunityMessages() {
		login(null, LI, PWD);
		MainActivity m = mainOnTab(R.id.radio_kflife);
		// LI's home community, 102, is stored under COMPOUND by the time the tab is shown.
		assertEquals("102", MyApplication.sp.getString(Const.COMPOUND, null));
		click(m, R.id.publish);
		ActivityPublish p = next(m, ActivityPublish.class);
		click(p, R.id.jilu);
		ActivityMessageRecord r = next(p, ActivityMessageRecord.class);
		settle();
		ListView l = (ListView) r.findViewById(R.id.jazzlistView);
		// LI has five records; the three checked rows cover the pending, approved and refused
		// states.
		assertEquals(5, l.getAdapter().getCount());
		assertEquals("待审核", field(rowOf(l, R.id.content, "周末二手交换会"), R.id.state));
		View approved = rowOf(l, R.id.content, "快递代收");
		assertEquals("审核成功", field(approved, R.id.state));
		// The remark is hidden for an approved message and shown only for the refused one.
		assertEquals(View.GONE, approved.findViewById(R.id.beizhu).getVisibility());
		View refused = rowOf(l, R.id.content, "低价出售手机");
		assertEquals("审核被拒，可能含有不恰当的内容 含有广告内容", field(refused, R.id.state) + " " + field(refused, R.id.beizhu));
		assertEquals(View.VISIBLE, refused.findViewById(R.id.beizhu).getVisibility());

		click(p, R.id.nearnews);
		ActivityNearNews n = next(p, ActivityNearNews.class);
		settle();
		ListView near = (ListView) n.findViewById(R.id.helpListView);
		assertEquals("大堂快递柜已启用", field(row(near, 0), R.id.media));
	}

	@Test
	public void releaseTabSplitsTheOrdersByStatus() {
		login(null, LI, PWD);
		MainActivity m = mainOnTab(R.id.radio_kflife);
		FragmentRelease f = release(m);
		// The release tab opens on page 2.
		assertEquals(2, f.viewPagerRlease.getCurrentItem());
		assertEquals("车位出租 支付;", orders(f.textListView_tobepaid, false));
		assertEquals("寻找走失的橘猫 上传;", orders(f.textListView_upload, false));
		assertEquals("周末二手交换会 待审;", orders(f.textListView_pending, false));
		assertEquals("快递代收 已审;", orders(f.textListView_overdue, false)); // the refused one (-1) on no page
		f.upload.performClick();
		// upload moves the pager to page 1.
		assertEquals(1, f.viewPagerRlease.getCurrentItem());
	}
}
