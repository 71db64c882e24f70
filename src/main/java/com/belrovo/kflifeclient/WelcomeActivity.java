/*
 * Shows the launch splash image, fades it in and then opens MainActivity. The "account" preference
 * holds how many banners the last successful fetch returned. When it is non-zero, a random cached
 * banner is shown right away from a disk cache under external storage. Every path then calls
 * initBanner, which fetches the guide banners, picks one at random and starts the fade.
 */
package com.belrovo.kflifeclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.belrovo.kflifeclient.bean.ScreenAdBean;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.cache.FileNameGenerator;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Random;

public class WelcomeActivity extends Activity {

	private ImageView welcome_iv;
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		welcome_iv = (ImageView) findViewById(R.id.welcome_iv);
		int before=MyApplication.sp.getInt("account", 0);
		// 0 means no banner count has been saved yet, so there is no cached image to pick from.
		if(before==0){
			initBanner();
		}else{
			Random random = new Random();
			// Picks an index from 0 to count-1; with 3 saved banners, the folder is one of
			// /huancun0 to /huancun2.
			int shu = random.nextInt(MyApplication.sp.getInt("account", 1));
			final String  s = "/huancun"+shu ;
			String path = Environment.getExternalStorageDirectory()+s;
			bitmapUtils = new BitmapUtils(this,path);
			// Returns the same name for every key, so each folder holds a single cached file named
			// like the folder.
			bitmapUtils.configDiskCacheFileNameGenerator(new FileNameGenerator() {
				@Override
				public String generate(String key) {
					return s;
				}
			});
			File bitmapFileFromDiskCache = bitmapUtils.getBitmapFileFromDiskCache(path);
			if (bitmapFileFromDiskCache!=null) {
				bitmapUtils.display(welcome_iv, path+"/"+s);
				initBanner();
			}else {
				initBanner();
			}
		}
	}

	public void init() {
		// Fades from 10% to full opacity over 3000 ms. fillAfter keeps the image fully visible
		// until the next screen opens.
		AlphaAnimation aa = new AlphaAnimation(0.1f,1.0f);
		aa.setDuration(3000);
		aa.setFillAfter(true);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				Intent intent_after=new Intent(WelcomeActivity.this,MainActivity.class);
				startActivity(intent_after);
				// Finishing means back from the main screen does not return to the splash.
				finish();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		welcome_iv.startAnimation(aa);
	}
	public void initBanner() {
		RequestParams para = new RequestParams();
		// Asks the API for the "guide" banner list in JSON.
		para.addBodyParameter("method", "app_banner");
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("type", "guide");
		para.addBodyParameter("format", "json");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// If the request fails, the bundled default banner is shown and the fade still
				// runs, so launch never stalls.
				welcome_iv.setImageResource(R.drawable.banner_mo);
				init();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final ScreenAdBean Result = utils.json2Bean(responseInfo.result, ScreenAdBean.class);
				// A null result, null data or an empty list skips the banner step and only runs
				// the fade, as does a non-zero code.
				if (Result != null&&Result.getData()!=null&&Result.getData().size()>0) {
					if (Result.getCode() == 0) {
						// The count is kept for the next launch.
						MyApplication.editor.putInt("account", Result.getData().size()).commit();
						Random random = new Random();
						final int shu = random.nextInt(Result.getData().size());
						final String  s = "/huancun"+shu ;
						String path = Environment.getExternalStorageDirectory()+s;
						bitmapUtils = new BitmapUtils(WelcomeActivity.this,path);
						bitmapUtils.configDiskCacheFileNameGenerator(new FileNameGenerator() {
							@Override
							public String generate(String key) {
								return s;
							}
						});
						File bitmapFileFromDiskCache = bitmapUtils.getBitmapFileFromDiskCache(path);
						// Loads the chosen banner from the network only when no cached file
						// exists; otherwise it shows the cached one.
						if (bitmapFileFromDiskCache==null) {
							bitmapUtils.display(welcome_iv, Result.getData().get(shu).getImage());
						}else {
							bitmapUtils.display(welcome_iv, path+"/"+s);
						}
						init();
					} else {
						init();
					}
				} else {
					init();
				}
			}
		});
	}
}
