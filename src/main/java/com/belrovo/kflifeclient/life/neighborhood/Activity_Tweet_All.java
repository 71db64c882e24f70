/*
 * Shows every post of one topic: the "topic" extra is written to the static
 * FragmentNeightDeil.topic, and a new FragmentNeightDeil is added to tweet_all_content. Only the
 * back button acts.
 */
package com.belrovo.kflifeclient.life.neighborhood;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 一个话题的全部冒泡:把 "topic" 交给 FragmentNeightDeil 并显示它
 */
public class Activity_Tweet_All extends BaseActivity {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.back)
	Button back;
	@ViewInject(R.id.right)
	Button right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tweet_all);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void initView() {
		title.setText("话题");
		right.setVisibility(View.GONE);
		// The static field is written before the transaction, so it is already set when the new
		// fragment starts; a missing extra stores null.
		FragmentNeightDeil.topic = getIntent().getStringExtra("topic");
		getFragmentManager().beginTransaction().add(R.id.tweet_all_content, new FragmentNeightDeil()).commit();
	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
