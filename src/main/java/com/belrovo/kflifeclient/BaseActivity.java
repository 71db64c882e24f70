/*
 * Base class for every screen. onCreate sets three protected fields that subclasses share: a
 * layout inflater, a bitmap loader and an OSS client for uploads. Each subclass then supplies
 * initView and the onclick handler that its layouts call.
 */
package com.belrovo.kflifeclient;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.lidroid.xutils.BitmapUtils;

import java.util.Collections;

/**
 * 所有页面的基类
 */
public abstract class BaseActivity extends Activity {
	protected LayoutInflater BInflater;
	protected BitmapUtils bBitmapUtils;
	// 图片上传
	protected OSS oss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses must call super.onCreate before they touch BInflater, bBitmapUtils or oss,
		// because all three are set only here.
		BInflater = LayoutInflater.from(this);
		bBitmapUtils = new BitmapUtils(this);
		// oss.example is the storage's own domain (<bucket>.oss.example), not one bucket's custom domain
		ClientConfiguration conf = new ClientConfiguration();
		conf.setCustomCnameExcludeList(Collections.singletonList("oss.example"));
		oss = new OSSClient(getApplicationContext(), "http://oss.example",
				new OSSPlainTextAKSKCredentialProvider("demo", "demo"), conf);
	}

	// 初始化控件
	public abstract void initView();

	// 布局中 android:onClick="onclick" 的点击
	public abstract void onclick(View v);
}
