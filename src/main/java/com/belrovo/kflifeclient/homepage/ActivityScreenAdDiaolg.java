/*
 * Shows a pop-up ad screen that the user must close with the cancel button or the back key. It
 * posts an app_popup request without a token and caches a code-0 reply raw under "app_popup". It
 * builds one ImageView per ad, loads the ad image into it and opens ActivityWebView with the ad's
 * link on tap. The images become ViewPager pages through adViewPagerAdapter. One radio dot per
 * page is added to num_group, and a page-change listener keeps the checked dot in step with the
 * visible page.
 */
package com.belrovo.kflifeclient.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrovo.kflifeclient.ActivityWebView;
import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.ScreenAdBean;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zhy.view.HorizontalProgressBarWithNumber;

import java.util.ArrayList;
import java.util.List;

/*
 * 首页展示广告(需要用户手动退出)
 */
public class ActivityScreenAdDiaolg extends BaseActivity {
	@ViewInject(R.id.adViewPager) ViewPager adViewPager;
	@ViewInject(R.id.num_group) RadioGroup num_group;
	@ViewInject(R.id.mprogressbar) HorizontalProgressBarWithNumber mprogressbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_ad_dialog);
		// Injection must come before initView, because the annotated fields are null until inject
		// fills them.
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void initView() {
		initAD();
	}

	/**
	 * 首页广告
	 */
	public void initAD(){		
			RequestParams para = new RequestParams();
			para.addBodyParameter("method", "app_popup");
			para.addBodyParameter("format", "json");
			para.addBodyParameter("v", Const.APIVersion);
			
			// No token is sent, so this request does not depend on the user being logged in.
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							ScreenAdBean Result = utils.json2Bean(responseInfo.result, ScreenAdBean.class);
							// On a parse failure or missing data with code 0, no pages or dots are
							// built, and the dialog stays empty until closed.
							if(Result == null || Result.getCode() == 0 && Result.getData() == null){
								return;
							}
							if(Result.getCode() == 0){
								MyApplication.editor.putString("app_popup", responseInfo.result);
								MyApplication.editor.commit();
								ArrayList<ScreenAdBean.Data> datalist = Result.getData();
								List<ImageView> imgList = new ArrayList<ImageView>();
								if(datalist!=null){
									for (int i = 0; i < datalist.size(); i++) {
										ImageView imga = new ImageView(ActivityScreenAdDiaolg.this);
										BitmapUtils bitmapUtils = new BitmapUtils(ActivityScreenAdDiaolg.this);
										bitmapUtils.display(imga, datalist.get(i).getImage());
										// A final local copy is taken on each pass, so each
										// listener keeps its own link. For example, tapping the
										// second image opens datalist.get(1)'s link.
										final String url = datalist.get(i).getLink();
										//首页广告(点击广告直接跳转至广告H5界面)
										imga.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intentn = new Intent(ActivityScreenAdDiaolg.this, ActivityWebView.class);
												// The web view always gets the fixed title "广告",
												// whatever the ad.
												intentn.putExtra("title", "广告");
												intentn.putExtra("url", url);
												ActivityScreenAdDiaolg.this.startActivity(intentn);
												overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
											}
										});
										imgList.add(imga);
									}
								}

								// With an empty data list the adapter has 0 pages, and the loop
								// below adds no dots.
								adViewPagerAdapter adpa = new adViewPagerAdapter(imgList);
								adViewPager.setAdapter(adpa);
								
								//rediobutton初始化(和图片数量对应)
								for (int i = 0; i < adpa.getCount(); i++) {
									RadioButton radioButton = new RadioButton(ActivityScreenAdDiaolg.this);
									// LayoutParams sizes are in pixels: each dot is 30 by 30 with
									// 20 on each side.
									LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(30, 30);
									para.setMargins(20, 0, 20, 0);
									radioButton.setLayoutParams(para);
									radioButton.setButtonDrawable(R.drawable.num_circle_check);
									num_group.addView(radioButton);
								}
								// Guards the zero-page case. Otherwise it checks the first dot to
								// match page 0, which the pager shows first.
								if (num_group.getChildAt(0) != null) {
									((RadioButton) num_group.getChildAt(0)).setChecked(true);
								}
								
								// 根据page设置圆点状态
								adViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
											@Override
											public void onPageSelected(int position) {
												((RadioButton) num_group.getChildAt(position)).setChecked(true);
											}

											@Override
											public void onPageScrolled(
													int arg0, float arg1,int arg2) {}

											@Override
											public void onPageScrollStateChanged(int arg0) {}
										});
							
							}else{
								utils.auto_Login( Result.getCode(), ActivityScreenAdDiaolg.this);
							}
						}
					});
	}
	
	// 首页广告轮播自定义adapter
	class adViewPagerAdapter extends PagerAdapter {
		/**
		 * Holds the ImageView pages themselves, and each page is reused rather than rebuilt when
		 * it scrolls back in.
		 */
		List<ImageView> imgList;

		public adViewPagerAdapter(List<ImageView> imgList) {
			this.imgList = imgList;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView, so identity is enough to match a view to
			// its key.
			return view == object;
		}

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view from the pager; the same ImageView is added again by
			// instantiateItem later.
			container.removeView(imgList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// The default returns POSITION_UNCHANGED, so notifyDataSetChanged does not remove or
			// reorder existing pages.
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = imgList.get(position);
			container.addView(view);
			// Returns the ImageView itself as the key, which is what isViewFromObject compares
			// against.
			return imgList.get(position);
		}
	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same back-key handling as cancel: back finishes with the right-slide animation, and
		// other keys go to the superclass.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);			
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
