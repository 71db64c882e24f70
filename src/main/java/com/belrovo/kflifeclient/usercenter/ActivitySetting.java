/*
 * Settings screen that shows the installed version name and offers an update check. onclick
 * dispatches by view id: back finishes the screen, and setting_update starts utils.update_version.
 * That call shows a dialog only when the server reports a higher version code.
 */
package com.belrovo.kflifeclient.usercenter;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.utils.utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 设置:显示当前版本,检查更新
 */
public class ActivitySetting extends BaseActivity {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.back)
	Button back;
	@ViewInject(R.id.right)
	Button right;
	@ViewInject(R.id.setting_version)
	TextView setting_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void initView() {
		title.setText("设置");
		right.setVisibility(View.GONE);
		// The lookup is for this app's own package. If it throws anyway, the version text stays as
		// the layout set it.
		try {
			setting_version.setText("当前版本:" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.setting_update:
			// The check is asynchronous, and nothing appears when the server has no newer version
			// or the request fails.
			utils.update_version(ActivitySetting.this);
			break;
		default:
			break;
		}
	}
}
