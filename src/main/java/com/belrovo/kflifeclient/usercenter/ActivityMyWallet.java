/*
 * Shows the wallet screen. On create it posts a user_wallet request with the stored token and
 * writes the returned coupon count into one text view. The rows open ActivityYue, ActivityCoupon
 * and ActivityJifen. A failed request is ignored, and a reply with a non-zero code is passed to
 * utils.auto_Login.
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
import com.belrovo.kflifeclient.bean.CouponNumBean;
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

public class ActivityMyWallet extends BaseActivity {

	@ViewInject(R.id.back)
	Button		back;
	@ViewInject(R.id.right)
	Button		right;
	@ViewInject(R.id.title)
	TextView	title;

	@ViewInject(R.id.myyouhuiquannum)
	TextView	myyouhuiquannum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywallet);
		ViewUtils.inject(ActivityMyWallet.this);
		initView();
	}

	@Override
	public void initView() {
		// The shared title bar's right button is hidden because this screen has no action for it.
		right.setVisibility(View.GONE);
		title.setText("我的钱包");
		initCouponNum();
	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.yue:
			Intent intent_yue = new Intent(this,ActivityYue.class);
			startActivity(intent_yue);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.youhuiquan:
			Intent intent_youhuiquan = new Intent(this,ActivityCoupon.class);
			startActivity(intent_youhuiquan);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.jifen:
			Intent intent_jifen = new Intent(this,ActivityJifen.class);
			startActivity(intent_jifen);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	public void initCouponNum() {
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "user_wallet");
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

			// On failure the coupon count keeps whatever text the layout gave it.
			@Override
			public void onFailure(HttpException error, String message) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				CouponNumBean Result = utils.json2Bean(response.result, CouponNumBean.class);
				// This uses the same guard as the profile screen: the reply must parse and must
				// carry either data or a non-zero code before anything is shown.
				if (Result != null && (Result.getData() != null || Result.getCode() != 0)) {
					if (Result.getCode() == 0) {
						// The raw reply is cached in preferences under "user_wallet".
						MyApplication.editor.putString("user_wallet", response.result);
						MyApplication.editor.commit();

						// The count gets a 张 suffix, so a coupon value of 3 shows as "3张".
						myyouhuiquannum.setText(Result.getData().getCoupon()+ "张" );
						
					} else {
						utils.auto_Login(Result.getCode(), ActivityMyWallet.this);
					}
				}

			}
		});
	}
}
