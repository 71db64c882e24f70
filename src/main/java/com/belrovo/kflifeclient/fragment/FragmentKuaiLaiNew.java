/*
 * Shows four child fragments in a ViewPager with four tab labels and a cursor image that slides
 * under the selected tab. onCreateView must call initFragment before initView, because the adapter
 * set in initView reads the list. Tapping a label sets the pager page. Each page change, whether
 * from a tap or a swipe, animates the cursor from the previous tab to the new one, using offset
 * and bmpW from initImageView and currIndex.
 */
package com.belrovo.kflifeclient.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.life.neighborhood.FragmentBusinessCard;
import com.belrovo.kflifeclient.life.neighborhood.FragmentNeighborhood;
import com.belrovo.kflifeclient.life.neighborhood.FragmentNeighborhoodNear;
import com.belrovo.kflifeclient.life.neighborhood.Tweet_Fragment1;

import java.util.ArrayList;
import java.util.List;

public class FragmentKuaiLaiNew extends Fragment {


	private Tweet_Fragment1 fragment_tweet;
	private FragmentBusinessCard fragment_BusinessCard;
	private FragmentNeighborhood fragment_square;
	private FragmentNeighborhoodNear fragment_squares;

	private ViewPager viewPagerInfo;
	private ImageView cursor; 
	private TextView play;
	private TextView choice;
	private TextView notice;
	private TextView help;
	/**
	 * bmpW is the cursor bitmap width, offset is the margin that centres the cursor in one tab,
	 * and currIndex is the last selected page, where the next animation starts.
	 */
	int bmpW = 0, offset = 0, currIndex = 0;
	private List<Fragment> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_layout_kuailai_new,container,false);
		
		viewPagerInfo=(ViewPager)v. findViewById(R.id.viewPagerInfo);
		viewPagerInfo.addOnPageChangeListener(new mOnPageChangeListener());
		cursor=(ImageView)v.findViewById(R.id.cursor);
		play = (TextView)v. findViewById(R.id.play);
		choice = (TextView) v.findViewById(R.id.choice);
		notice = (TextView)v. findViewById(R.id.notice);
		help = (TextView)v. findViewById(R.id.help);
		initFragment();
		initView();
		return v;
	}
	public void initView() {
		
		// The tab count of 4 must match the number of labels and the adapter's count.
		initImageView(4, cursor);
		play.setOnClickListener(new mOnClickListener(0, viewPagerInfo));
		choice.setOnClickListener(new mOnClickListener(1, viewPagerInfo));
		notice.setOnClickListener(new mOnClickListener(2, viewPagerInfo));
		help.setOnClickListener(new mOnClickListener(3, viewPagerInfo));
		MyAdapter adapter = new MyAdapter(getChildFragmentManager());
		viewPagerInfo.setAdapter(adapter);
		
	}

	/**
	 * Only acts when given the cursor field. For example, with a screen width of 1080, i = 4 and
	 * bmpW = 60, each tab is 270 wide and offset is (270 - 60) / 2 = 105.
	 */
	public void initImageView(int i, ImageView cur) {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenW = metrics.widthPixels;
		if (cur == cursor) {
			bmpW = BitmapFactory.decodeResource(getResources(),
					R.drawable.bb).getWidth();// 获取图片宽度
			offset = (screenW / i - bmpW) / 2;// 图片偏移量


			Matrix matrix = new Matrix();
			matrix.postTranslate(offset, 0);
			cur.setImageMatrix(matrix);// 设置动画的初始位置
		}

	}

	/**
	 * The order of the list sets the page order, so indexes 0 to 3 match the labels play, choice,
	 * notice and help.
	 */
	public void initFragment() {
		list = new ArrayList<Fragment>();
		fragment_square=new FragmentNeighborhood();
		fragment_squares=new FragmentNeighborhoodNear();
		fragment_BusinessCard=new FragmentBusinessCard();
		fragment_tweet=new Tweet_Fragment1();
		list.add(fragment_squares);
		list.add(fragment_square);
		list.add(fragment_BusinessCard);
		list.add(fragment_tweet);
		
	}

	class MyAdapter extends FragmentStatePagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public int getCount() {
			// Fixed at 4, which must equal list.size(), or getItem would go out of range.
			return 4;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built once in initFragment, rather than new ones per call.
			return list.get(position);
		}
	}

	public class mOnClickListener implements View.OnClickListener {
		private int index = 0;
		private ViewPager viewPager;


		public mOnClickListener(int i, ViewPager pager) {
			index = i;
			viewPager = pager;
		}

		@Override
		public void onClick(View v) {
			// A change of page fires onPageSelected, which moves the cursor, so the click itself
			// does no animating.
			viewPager.setCurrentItem(index);

		}
	}

	public class mOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(final int state) {

		}

		@Override
		public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(final int position) {
			// one is the distance between matching points of neighbouring tabs. With the numbers
			// above, 105 * 2 + 60 = 270, so going from page 1 to page 3 slides from x = 270 to x =
			// 810.
			int one = offset * 2 + bmpW;

			Animation mAnimation = new TranslateAnimation(one * currIndex, one
					* position, 0, 0);
			// currIndex must be updated only after building the animation, since the animation's
			// start point uses the old value.
			currIndex = position;
			// fillAfter keeps the cursor at its end position. Without it, the cursor would snap
			// back to the first tab.
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(300);
			cursor.startAnimation(mAnimation);
		}

	}

}
