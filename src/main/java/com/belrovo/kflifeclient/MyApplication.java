/*
 * Application entry point that exposes itself, the shared preferences and their single editor
 * through static fields, so any class can read settings once onCreate has run. It also initialises
 * the global ImageLoader.
 */
package com.belrovo.kflifeclient;

import android.app.Application;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：全局配置、定位结果和图片加载器
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	// 全局配置
	public static SharedPreferences sp;
	public static SharedPreferences.Editor editor;
	// 最近一次定位结果
	public static BDLocation mlocation;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		sp = getSharedPreferences("kflife", MODE_PRIVATE);
		editor = sp.edit();
		// ImageLoader.getInstance() 在各页面直接使用，这里初始化一次
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Returns null until onCreate has run, because instance is set nowhere else.
	 */
	public static MyApplication getinstance() {
		return instance;
	}
}
