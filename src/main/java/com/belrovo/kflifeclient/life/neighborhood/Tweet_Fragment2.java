/*
 * Reuses Tweet_Fragment1's topic list but, on a tap, returns "#topic#" under "name" with result
 * code 29 and finishes the host activity.
 */
package com.belrovo.kflifeclient.life.neighborhood;

import android.content.Intent;

/**
 * 发布屏幕信息时选标签(ActivityAdd):话题列表同 Tweet_Fragment1,选中的 "#话题#" 以 "name"、结果码 29 交回 ActivityPublish
 */
public class Tweet_Fragment2 extends Tweet_Fragment1 {

	@Override
	protected void onTopic(String topic) {
		Intent intent = new Intent();
		intent.putExtra("name", "#" + topic + "#");
		getActivity().setResult(29, intent);
		getActivity().finish();
	}
}
