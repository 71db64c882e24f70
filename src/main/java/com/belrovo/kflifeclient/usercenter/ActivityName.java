/*
 * A single-line text editor reused for several profile fields. initView fills the title and input
 * from the launching intent's "title" and "content" extras and keeps "type". The right button
 * returns the typed text under "name", with a result code picked from ActivityMyInfo's MODIFY_KEY
 * constants by type, then closes.
 */
package com.belrovo.kflifeclient.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ActivityName extends BaseActivity {

	@ViewInject(R.id.back)
	private Button		back;
	@ViewInject(R.id.right)
	private Button		right;
	@ViewInject(R.id.name)
	private EditText	name;
	@ViewInject(R.id.title)
	private TextView	title;
	/**
	 * Set from the launching intent's "type" extra; it only selects the result code passed to
	 * setResult.
	 */
	private String		type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name);
		ViewUtils.inject(ActivityName.this);
		initView();
	}

	@Override
	public void initView() {
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		title.setText(intent.getStringExtra("title"));
		right.setText("完成");
		name.setText(getIntent().getStringExtra("content"));
	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.right:
			// ActivityMyInfo picks the view to update by its own request code and reads the text
			// from the "name" extra; the result code set below is not what it checks.
			Intent intent = new Intent(ActivityName.this, com.belrovo.kflifeclient.usercenter.ActivityMyInfo.class);
			intent.putExtra("name", name.getText().toString());
			// If type matches none of these values, setResult is never called, so the caller
			// receives RESULT_CANCELED with null data and no view changes.
			if ("nickname".equals(type)) {
				setResult(com.belrovo.kflifeclient.usercenter.ActivityMyInfo.MODIFY_KEY_NICKNAME, intent);
			}
			if ("sex".equals(type)) {
				setResult(com.belrovo.kflifeclient.usercenter.ActivityMyInfo.MODIFY_KEY_SEX, intent);
			}
			if ("postbox".equals(type)) {
				setResult(com.belrovo.kflifeclient.usercenter.ActivityMyInfo.MODIFY_KEY_MAIL, intent);
			}
			if ("phone".equals(type)) {
				setResult(com.belrovo.kflifeclient.usercenter.ActivityMyInfo.MODIFY_KEY_PHONE, intent);
			}
			if ("city".equals(type)) {
				setResult(com.belrovo.kflifeclient.usercenter.ActivityMyInfo.MODIFY_KEY_CITY, intent);
			}
			finish();
			break;
		// Closing without setResult also returns null data, so the caller updates no field.
		case R.id.back:
			finish();
			break;
		}
	}
}
