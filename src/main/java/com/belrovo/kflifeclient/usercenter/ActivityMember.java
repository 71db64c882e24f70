package com.belrovo.kflifeclient.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.utils.Const;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 会员:显示登录时保存的会员账号和编号
 */
public class ActivityMember extends BaseActivity {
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
		title.setText("会员");
		right.setVisibility(View.GONE);
		info_text.setText("会员账号:" + MyApplication.sp.getString(Const.USERNAME, "") + "\n会员编号:"
				+ MyApplication.sp.getString(Const.ID, ""));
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
