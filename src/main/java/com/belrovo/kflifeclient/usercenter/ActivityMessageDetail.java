/*
 * Displays one message passed in through intent extras and reports it as read to the API in the
 * background. initView fills the title and content from the "title" and "content" extras, then
 * posts the "id" extra with method app_read. The reply is handled asynchronously and never changes
 * what is on screen.
 */
package com.belrovo.kflifeclient.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.BooleanBean;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ActivityMessageDetail extends BaseActivity{
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.back)
	Button back;
	@ViewInject(R.id.right)
	Button right;
	@ViewInject(R.id.message_title)
	TextView message_title;
	@ViewInject(R.id.message_content)
	TextView message_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);

		ViewUtils.inject(this);

		initView();
	}

	@Override
	public void initView() {
		title.setText("消息详情");
		right.setVisibility(View.GONE);
		Intent it = getIntent();
		message_title.setText(it.getStringExtra("title"));
		message_content.setText(it.getStringExtra("content"));
		// The read mark is sent every time initView runs, so recreating the activity sends it
		// again.
		messageReadMark(it.getStringExtra("id"));
	}
	
	public void messageReadMark(String id) {
		// The request goes out even when no token is stored; the token is passed along as read.
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "app_read");
		para.addBodyParameter("id", id);
		para.addBodyParameter("token", token);
		para.addBodyParameter("format", "json");
		para.addBodyParameter("v", Const.APIVersion);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			// A network failure produces no message; the detail stays displayed.
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A reply that does not parse leads to no action. On code 0 the raw JSON reply is
				// saved in shared preferences under "app_read"; any other code is handed to
				// utils.auto_Login together with this activity.
				BooleanBean Result = utils.json2Bean(responseInfo.result, BooleanBean.class);
				if (Result != null) {
					if (Result.getCode() == 0) {
						MyApplication.editor.putString("app_read", responseInfo.result);
						MyApplication.editor.commit();
					} else {
						utils.auto_Login(Result.getCode(), ActivityMessageDetail.this);
					}
				}
				
			}
		});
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
