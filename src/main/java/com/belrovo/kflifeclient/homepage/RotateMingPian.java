/*
 * Builds a card carousel. init turns each card into a page holding one image loaded by BitmapUtils
 * and adds a matching radio dot. It sets the pages on the ViewPager through
 * GuidePage.MpagerAdapter and keeps the checked dot in step with the selected page. With more than
 * one page, it starts a Handler loop that advances every 3 seconds, and the loop ends on its own
 * once the pager leaves the window.
 */
package com.belrovo.kflifeclient.homepage;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrovo.kflifeclient.GuidePage;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.DisplayCurrentBean;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 名片轮播：每张名片一页，下方圆点指示，3秒自动翻页
 */
public class RotateMingPian {
	private ViewPager pager;
	private List<DisplayCurrentBean.CardData> cards;
	private RadioGroup group;
	private Context context;
	private Handler handler = new Handler();

	public RotateMingPian(ViewPager pager, List<DisplayCurrentBean.CardData> cards, RadioGroup group, Context context) {
		this.pager = pager;
		this.cards = cards;
		this.group = group;
		this.context = context;
	}

	public void init() {
		// A null card list leaves the pager and the dots untouched; an empty list still clears the
		// dots and sets an empty adapter, then stops before any dot is checked.
		if (cards == null) {
			return;
		}
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		List<LinearLayout> pages = new ArrayList<LinearLayout>();
		group.removeAllViews();
		for (DisplayCurrentBean.CardData card : cards) {
			LinearLayout page = new LinearLayout(context);
			ImageView image = new ImageView(context);
			page.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			bitmapUtils.display(image, card.getMedia());
			pages.add(page);
			RadioButton dot = new RadioButton(context);
			// Sizes here are in pixels: each dot is 30 by 30, with 20 on its left and its right.
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(30, 30);
			para.setMargins(20, 0, 20, 0);
			dot.setLayoutParams(para);
			dot.setButtonDrawable(R.drawable.num_circle_check);
			group.addView(dot);
		}
		pager.setAdapter(new GuidePage.MpagerAdapter(pages));
		if (pages.isEmpty()) {
			return;
		}
		((RadioButton) group.getChildAt(0)).setChecked(true);
		// Dots are added in card order, so group child i always matches page i.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((RadioButton) group.getChildAt(position)).setChecked(true);
			}
		});
		// A single page never rotates.
		if (pages.size() > 1) {
			handler.postDelayed(rotate, 3000);
		}
	}

	// 翻到下一页，页面离开窗口后停止
	private Runnable rotate = new Runnable() {
		@Override
		public void run() {
			if (!pager.isAttachedToWindow() || pager.getAdapter() == null) {
				return;
			}
			// The modulo wraps back to the first page: with 3 pages, from page 2 it goes to (2 +
			// 1) % 3 = 0.
			pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount());
			handler.postDelayed(this, 3000);
		}
	};
}
