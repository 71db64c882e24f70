/*
 * Base for the simple information pages. onCreate inflates activity_info_page, injects the four
 * annotated views and then calls initView. Subclasses override initView to set the title and text.
 * Because inject runs before initView, overrides can use the fields directly. The shared onclick
 * handles only the back button.
 */
package com.belrovo.kflifeclient.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 余额:服务器不提供余额,只说明暂无记录;积分和会员页同样用此页面
 */
public class ActivityYue extends BaseActivity {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.back)
	Button back;
	@ViewInject(R.id.right)
	Button right;
	@ViewInject(R.id.info_text)
	TextView info_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_page);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void initView() {
		title.setText("余额");
		right.setVisibility(View.GONE);
		info_text.setText("暂无余额记录");
	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		// The back button closes the page for this class and for every subclass.
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
