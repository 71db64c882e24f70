/*
 * Reuses the balance page's layout, view injection and back handling, and changes only the title
 * and message text to those for points.
 */
package com.belrovo.kflifeclient.usercenter;

import android.view.View;

/**
 * 积分:服务器不提供积分,只说明暂无记录(页面同余额)
 */
public class ActivityJifen extends ActivityYue {

	@Override
	public void initView() {
		title.setText("积分");
		right.setVisibility(View.GONE);
		info_text.setText("暂无积分记录");
	}
}
