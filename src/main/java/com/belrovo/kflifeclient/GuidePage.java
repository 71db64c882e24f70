/*
 * Runs the first-launch tour: a four-page ViewPager with a row of radio-button dots that follow
 * the current page. The "first" preference decides what happens. A value of -1 or 0 shows the tour
 * and saves 1, while a value of 1 forwards straight to WelcomeActivity. The last page has buttons
 * that lead to login or to the main screen.
 */
package com.belrovo.kflifeclient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class GuidePage extends BaseActivity {

	ViewPager guide;
	RadioGroup num_group;
	LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 means the key was never saved. Any value other than -1, 0 or 1 falls through every
		// branch, so no layout is set and the activity stays open.
		int first=MyApplication.sp.getInt("first", -1);
		if(first==-1){
			setContentView(R.layout.guide_page);
			initView();
			// Saved right away, so the tour appears only once even if the user leaves it without
			// tapping either button.
			MyApplication.editor.putInt("first", 1);
			MyApplication.editor.commit();
		}else if (first==0) {
			setContentView(R.layout.guide_page);
			initView();
			MyApplication.editor.putInt("first", 1);
			MyApplication.editor.commit();
		}else if (first==1) {
			Intent intent_after=new Intent(GuidePage.this, WelcomeActivity.class);
			startActivity(intent_after);
			finish();
		}
	}

	public void initView() {
		guide = (ViewPager) findViewById(R.id.guide);
		num_group = (RadioGroup) findViewById(R.id.num_group);
		inflater = LayoutInflater.from(this);
		LinearLayout pagea = (LinearLayout) inflater.inflate(R.layout.guide_page_a, null);
		LinearLayout pageb = (LinearLayout) inflater.inflate(R.layout.guide_page_b, null);
		LinearLayout pagec = (LinearLayout) inflater.inflate(R.layout.guide_page_c, null);
		LinearLayout paged = (LinearLayout) inflater.inflate(R.layout.guide_page_d, null);
		// Both buttons live on the last page and start the next screen without finishing this one.
		Button guide_login = (Button) paged.findViewById(R.id.guide_login);
		Button guide_after = (Button)paged.findViewById(R.id.guide_after);
		guide_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_login=new Intent(GuidePage.this, ActivityLogin.class);
				intent_login.putExtra("flag", "GuidePage");
				startActivity(intent_login);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		guide_after.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_after=new Intent(GuidePage.this,MainActivity.class);
				startActivity(intent_after);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		List<LinearLayout> listrel = new ArrayList<LinearLayout>();
		listrel.add(pagea);
		listrel.add(pageb);
		listrel.add(pagec);
		listrel.add(paged);
		MpagerAdapter adpa = new MpagerAdapter(listrel);
		guide.setAdapter(adpa);
		// Adds one dot per page, 30x30 px with 20 px side margins. The dots go into a RadioGroup,
		// so checking one unchecks the others.
		for (int i = 0; i < adpa.getCount(); i++) {
			RadioButton aa = new RadioButton(this);
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(30, 30);
			para.setMargins(20, 0, 20, 0);
			aa.setLayoutParams(para);
			aa.setButtonDrawable(R.drawable.num_circle_check);
			num_group.addView(aa);
		}
		((RadioButton) num_group.getChildAt(0)).setChecked(true);
		guide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				((RadioButton) num_group.getChildAt(position)).setChecked(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onclick(View v) {
	}

	/**
	 * Pages each prebuilt view from a fixed list. The view itself serves as the page key, which is
	 * why isViewFromObject compares by identity.
	 */
	public static class MpagerAdapter extends PagerAdapter {
		private List<LinearLayout> viewList;

		public MpagerAdapter(List<LinearLayout> viewList) {
			this.viewList = viewList;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page must be removed here, because instantiateItem adds the same view instance
			// again later and a view can have only one parent.
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout page = viewList.get(position);
			container.addView(page);
			return viewList.get(position);
		}
	}
}
