/*
 * Lets the user pick the start and end of a play period, each as a year, month, day and hour, and
 * returns them to the caller. onCreate reads the eight values from the launching intent, with
 * months 0-based, and shows them as two label pairs. It also fills four pickers with lists placed
 * around the current time. Tapping the start or end row sets timeFlag and shows the picker panel,
 * and the panel's finish button copies the picker texts into that pair. Either finish button puts
 * all eight values into a result intent with result code ActivityPublish.REQUESTCODE_Time and
 * closes the screen.
 */
package com.belrovo.kflifeclient.release;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.widget.MyPickerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @描述 选择播放周期的开始和结束时间界面
 */
public class ActivityStartEndTime extends BaseActivity {

	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.back)
	Button back;
	@ViewInject(R.id.right)
	Button right;

	private MyPickerView year_pv;
	private MyPickerView month_pv;
	private MyPickerView date_pv;
	private MyPickerView hour_pv;
	private LinearLayout my_time_picker;

	private TextView tv_start_a, tv_start_b, tv_end_a, tv_end_b;
	private List<String> years;
	private List<String> months;
	private List<String> dates;
	private List<String> hours;
	// 0,默认状态 ;1,开始；2，结束
	private int timeFlag = 0;

	/**
	 * Start and end values travel in and out through intent extras. Months are 0-based like
	 * Calendar.MONTH, so the labels add 1 and the picker read subtracts 1.
	 */
	private int startYear;
	private int startMonth;
	private int startDay;
	private int startHour;
	private int endYear;
	private int endMonth;
	private int endDay;
	private int endHour;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_end_time);

		// Fills the @ViewInject fields. title and right stay null until this runs, so it must come
		// before their setText calls.
		ViewUtils.inject(this);

		title.setText("播放周期");
		right.setText("完成");

		year_pv = (MyPickerView) findViewById(R.id.year_pv);
		month_pv = (MyPickerView) findViewById(R.id.month_pv);
		date_pv = (MyPickerView) findViewById(R.id.date_pv);
		hour_pv = (MyPickerView) findViewById(R.id.hour_pv);
		my_time_picker = (LinearLayout) findViewById(R.id.my_time_picker);

		tv_start_a = (TextView) findViewById(R.id.tv_start_a);
		tv_start_b = (TextView) findViewById(R.id.tv_start_b);
		tv_end_a = (TextView) findViewById(R.id.tv_end_a);
		tv_end_b = (TextView) findViewById(R.id.tv_end_b);

		Intent intent = getIntent();
		if (intent != null) {

			// A missing extra yields 0, so the labels would read "0-1-0" and "0点".
			startYear = intent.getIntExtra("startYear", 0);
			startMonth = intent.getIntExtra("startMonth", 0);
			startDay = intent.getIntExtra("startDay", 0);
			startHour = intent.getIntExtra("startHour", 0);

			endYear = intent.getIntExtra("endYear", 0);
			endMonth = intent.getIntExtra("endMonth", 0);
			endDay = intent.getIntExtra("endDay", 0);
			endHour = intent.getIntExtra("endHour", 0);

			tv_start_a.setText(startYear + "-" + (startMonth + 1) + "-"
					+ startDay);
			tv_start_b.setText(startHour + "点");
			tv_end_a.setText(endYear + "-" + (endMonth + 1) + "-" + endDay);
			tv_end_b.setText(endHour + "点");
		}

		years = new ArrayList<String>();
		months = new ArrayList<String>();
		dates = new ArrayList<String>();
		hours = new ArrayList<String>();

		Calendar cal_year = Calendar.getInstance();
		Calendar cal_month = Calendar.getInstance();
		Calendar cal_hour = Calendar.getInstance();
		Calendar cal_day = Calendar.getInstance();
		// Each Calendar starts one step before the first entry because the loops add before they
		// read. Years run from now-14 to now+14, which is 29 entries. Months run from now-5 to
		// now+6 as 1-based two-digit text, so with the current month June the list is 01 to 12.
		cal_year.add(Calendar.YEAR, -15);
		cal_month.add(Calendar.MONTH, -6);
		// Hours cover the current hour of day from -11 to +12 and wrap past midnight. With the
		// hour at 15, the list runs 04 to 23, then 00 to 03.
		cal_hour.add(Calendar.HOUR_OF_DAY, -12);

		for (int i = 0; i < 29; i++) {
			cal_year.add(Calendar.YEAR, 1);
			years.add(cal_year.get(Calendar.YEAR) + "");
		}
		for (int i = 0; i < 12; i++) {
			cal_month.add(Calendar.MONTH, 1);
			int month = cal_month.get(Calendar.MONTH) + 1;
			months.add(month < 10 ? "0" + month : "" + month);
		}
		for (int i = 0; i < 24; i++) {
			cal_hour.add(Calendar.HOUR, 1);
			int hour = cal_hour.get(Calendar.HOUR_OF_DAY);
			hours.add(hour < 10 ? "0" + hour : "" + hour);
		}

		year_pv.setData(years);
		month_pv.setData(months);
		hour_pv.setData(hours);

		// Gets the day count of the month and year the pickers show now, parsed from their
		// zero-padded text ("06" parses to 6).
		int currentDays = getDaysByYearMonth(Integer.parseInt(year_pv
				.gettext()), Integer.parseInt(month_pv.gettext()));

		// Half the month length, plus one for 31-day months. 28 and 29 give 14, 30 gives 15 and 31
		// gives 16, and the date list is rotated around this value.
		int banCurrentDays = currentDays / 2;
		if (currentDays == 31)
			banCurrentDays++;
		// Today's day, or the shown month's last day when that month is shorter, so the list holds
		// only days of the shown month.
		int currday = Math.min(cal_day.get(Calendar.DAY_OF_MONTH), currentDays);
		dates.clear();

		// Both branches rotate the days so today lands at index banCurrentDays. For a 30-day month
		// with today 10, the list is 25–30, 01–09, 10–24, putting 10 at index 15. With today 20 it
		// is 05–20, 21–30, 01–04, putting 20 at index 15. The second branch takes only days past
		// banCurrentDays, so its list starts at day 1 or later.
		if (currday <= banCurrentDays) {
			for (int i = currday + banCurrentDays; i < (currentDays + 1); i++)
				dates.add((i < 10) ? "0" + i : "" + i);
			for (int i = 1; i < currday; i++)
				dates.add((i < 10) ? "0" + i : "" + i);
			for (int i = currday; i < (currday + banCurrentDays); i++)
				dates.add((i < 10) ? "0" + i : "" + i);
		} else {
			for (int i = currday - banCurrentDays; i < (currday + 1); i++)
				dates.add((i < 10) ? "0" + i : "" + i);
			for (int i = currday + 1; i < (currentDays + 1); i++)
				dates.add((i < 10) ? "0" + i : "" + i);
			for (int i = 1; i < (currday - banCurrentDays); i++)
				dates.add((i < 10) ? "0" + i : "" + i);
		}

		date_pv.setData(dates);

		// Changing the month rebuilds the days from banCurrentDays+1 to the month end, then 1 to
		// banCurrentDays. For 30 days that is 16–30 then 01–15, so day 01 sits at index 15.
		month_pv.setOnSelectListener(new MyPickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				int currentDays = getDaysByYearMonth(Integer
						.parseInt(year_pv.gettext()), Integer
						.parseInt(month_pv.gettext()));

				dates.clear();
				int banCurrentDays = currentDays / 2;
				if (currentDays == 31)
					banCurrentDays++;
				for (int i = banCurrentDays + 1; i < (currentDays + 1); i++)
					dates.add((i < 10) ? "0" + i : "" + i);
				for (int i = 1; i < (banCurrentDays + 1); i++)
					dates.add((i < 10) ? "0" + i : "" + i);

				date_pv.setData(dates);

			}
		});

		// Does the same rebuild as the month listener, because February's length depends on the
		// year.
		year_pv.setOnSelectListener(new MyPickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				int currentDays = getDaysByYearMonth(Integer
						.parseInt(year_pv.gettext()), Integer
						.parseInt(month_pv.gettext()));

				dates.clear();
				int banCurrentDays = currentDays / 2;
				if (currentDays == 31)
					banCurrentDays++;
				for (int i = banCurrentDays + 1; i < (currentDays + 1); i++)
					dates.add((i < 10) ? "0" + i : "" + i);
				for (int i = 1; i < (banCurrentDays + 1); i++)
					dates.add((i < 10) ? "0" + i : "" + i);

				date_pv.setData(dates);
			}
		});

	}

	/**
	 * Returns the day count of a month given 1-based, so (year, 4) gives 30. Setting DATE to 1
	 * stops a current day such as 31 from spilling into the next month. roll(DATE, -1) then wraps
	 * from day 1 to the last day and leaves the month and year unchanged.
	 */
	public static int getDaysByYearMonth(int year, int month) {

		Calendar a = Calendar.getInstance();
		a.set(Calendar.YEAR, year);
		a.set(Calendar.MONTH, month - 1);
		a.set(Calendar.DATE, 1);
		a.roll(Calendar.DATE, -1);
		int maxDate = a.get(Calendar.DATE);
		return maxDate;
	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right:
			// Sends back the stored fields, not the pickers' current texts, so a pick counts only
			// after the panel's own finish button copied it. The caller receives
			// ActivityPublish.REQUESTCODE_Time as the resultCode.
			Intent intenta = new Intent();
			intenta.putExtra("startYear", startYear);
			intenta.putExtra("startMonth", startMonth);
			intenta.putExtra("startDay", startDay);
			intenta.putExtra("startHour", startHour);

			intenta.putExtra("endYear", endYear);
			intenta.putExtra("endMonth", endMonth);
			intenta.putExtra("endDay", endDay);
			intenta.putExtra("endHour", endHour);
			setResult(ActivityPublish.REQUESTCODE_Time, intenta);
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Handles the time screen's own buttons. Its finish branch returns the same eight extras as
	 * onclick.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.time_back:
			finish();
			break;
		case R.id.tielt_time_finish:
			Intent intenta = new Intent();
			intenta.putExtra("startYear", startYear);
			intenta.putExtra("startMonth", startMonth);
			intenta.putExtra("startDay", startDay);
			intenta.putExtra("startHour", startHour);

			intenta.putExtra("endYear", endYear);
			intenta.putExtra("endMonth", endMonth);
			intenta.putExtra("endDay", endDay);
			intenta.putExtra("endHour", endHour);
			setResult(ActivityPublish.REQUESTCODE_Time, intenta);
			finish();
			break;
		case R.id.rl_start_select_time:
			// timeFlag tells the shared picker panel which pair to write on finish: 1 for start, 2
			// for end.
			timeFlag = 1;
			my_time_picker.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_end_select_time:
			timeFlag = 2;
			my_time_picker.setVisibility(View.VISIBLE);
			break;
		case R.id.time_cancel:
			my_time_picker.setVisibility(View.GONE);
			// Resetting to 0 means a later finish without choosing a row writes neither pair.
			timeFlag = 0;
			break;
		case R.id.time_finish:
			my_time_picker.setVisibility(View.GONE);
			if (timeFlag == 1) {
				// Picker texts are zero-padded, such as "03", and parseInt drops the padding. The
				// month is shifted to 0-based to match the intent format.
				startYear = Integer.parseInt(year_pv.gettext());
				startMonth = Integer.parseInt(month_pv.gettext()) - 1;
				startDay = Integer.parseInt(date_pv.gettext());
				startHour = Integer.parseInt(hour_pv.gettext());
				tv_start_a.setText(startYear + "-" + (startMonth + 1) + "-"
						+ startDay);
				tv_start_b.setText(startHour + "点");

			} else if (timeFlag == 2) {
				endYear = Integer.parseInt(year_pv.gettext());
				endMonth = Integer.parseInt(month_pv.gettext()) - 1;
				endDay = Integer.parseInt(date_pv.gettext());
				endHour = Integer.parseInt(hour_pv.gettext());
				tv_end_a.setText(endYear + "-" + (endMonth + 1) + "-" + endDay);
				tv_end_b.setText(endHour + "点");

			}

			break;
		default:
			break;
		}
	}

	/**
	 * Left empty, because onCreate does all setup itself.
	 */
	@Override
	public void initView() {

	}
}
