/*
 * Signs a user in. onclick checks only that a password was typed, then login posts user_login. On
 * a result with data and code 0, login writes the token, name, phone, password, community name, id
 * and a shop-derived JUDGE flag into MyApplication's shared preferences in one commit. Where the
 * screen goes afterwards depends on the flag extra of the starting intent. The register and
 * forgot-password screens are opened from here with REGISTER_KEY as the request code.
 */
package com.belrovo.kflifeclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrovo.kflifeclient.bean.LoginBean;
import com.belrovo.kflifeclient.db.DBHelper;
import com.belrovo.kflifeclient.utils.ButtonTimeUtil;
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
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends BaseActivity {
	/**
	 * Used as the request code for both child screens, and by ActivityRegister as its result code.
	 */
	public static int REGISTER_KEY = 0;
	@ViewInject(R.id.PhoneNumber)
	EditText PhoneNumber;
	@ViewInject(R.id.PassWord)
	EditText PassWord;
	@ViewInject(R.id.register)
	Button register;
	@ViewInject(R.id.login)
	Button login;

	private DBHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ViewUtils.inject(this);// 注入view和事件
		initView();
	}

	@Override
	public void initView() {
		dbHelper = DBHelper.getInstance(this);
		// Prefills the phone field with the username stored by the last successful login.
		String phone = MyApplication.sp.getString(Const.USERNAME, null);
		if (phone != null) {
			PhoneNumber.setText(phone);
		} 

	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// 登录
		case R.id.login:
			// The phone field is not checked here; only an empty password stops the request.
			if (ButtonTimeUtil.isFastDoubleClick_3000() == false) {
				String PhoneNumbertext = PhoneNumber.getText().toString();
				String PassWordtext = PassWord.getText().toString();

				if (PassWordtext.length() < 1) {
					utils.t("密码不能为空");
					return;
				}

				login(PhoneNumbertext, PassWordtext);

			}
			break;
		// 注册
		case R.id.register:
			Intent intent_register = new Intent();
			intent_register.setClass(ActivityLogin.this,
					ActivityRegister.class);
			startActivityForResult(intent_register, REGISTER_KEY);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.btn_forget_pwd:
			Intent intent_forget = new Intent();
			intent_forget.setClass(ActivityLogin.this,
					ActivityForgetPassword.class);
			// The reset screen shares REGISTER_KEY as its request code, so both child screens come
			// back under the same code.
			startActivityForResult(intent_forget, REGISTER_KEY);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.weixin:
			utils.t("稍后开放，敬请期待");
			break;
		}
	}

	public void login(final String username, final String password) {

		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "user_login");
		para.addBodyParameter("username", username);
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("password", password);
		para.addBodyParameter("format", "json");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						utils.t("登录失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// A null bean means the body did not map to LoginBean; the raw JSON's
						// message, if any, is shown instead.
						LoginBean loginResult = utils.json2Bean(
								responseInfo.result, LoginBean.class);

						// 解析错误
						if (loginResult == null) {
							try {
								JSONObject obj = new JSONObject(
										responseInfo.result);
								if (!obj.isNull("message")) {
									String value = obj.getString("message");
									utils.t(value);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							return;
						}

						// 登陆错误
						if (loginResult.getData() == null) {
							// A parsed result without data counts as failure whatever its code.
							utils.t("登录失败");
							return;
						}

						// A nonzero code with data falls through with nothing shown and nothing
						// stored.
						if (loginResult.getCode() == 0) {
							MyApplication.editor.putString("user_login",
									responseInfo.result);

							MyApplication.editor.putString(Const.TOKEN,
									loginResult.getData().getToken());
							MyApplication.editor.putString(
									Const.IS_EXIST_DISPLAY, loginResult
											.getData().getIs_exist_display());

							MyApplication.editor.putString(Const.NAME,
									loginResult.getData().getName());
							MyApplication.editor.putString(Const.USERNAME,
									username);

							// Records the sign-in with the Umeng analytics agent under the phone
							// number.
							MobclickAgent.onProfileSignIn(username);

							MyApplication.editor.putString(Const.PASSWORD,
									password);
							// 小区名称
							MyApplication.editor
									.putString(
											Const.COMMUNITYNAME,
											loginResult.getData()
													.getCompound_name());
							// 用户Id
							MyApplication.editor.putString(Const.ID,
									loginResult.getData().getId());

							// 是否是商家
							if (loginResult.getData().getShop().equals("1")) {
								// Shop "1" stores JUDGE "0", and any other shop value stores "1";
								// getShop() must not return null here.
								MyApplication.editor.putString(Const.JUDGE,
										"0");

							} else {
								MyApplication.editor.putString(Const.JUDGE,
										"1");

							}

							// commit() writes all the preceding puts at once and synchronously, so
							// the values are stored before the screen is left below.
							MyApplication.editor.commit();

							// With no flag the screen just closes. GuidePage opens MainActivity.
							// MainActivity returns result 2 with credential and token extras.
							// refresh returns result 0, and other just closes. An unknown flag
							// leaves the screen open but still runs the transition.
							String flag = getIntent().getStringExtra("flag");
							if (flag == null) {// 其他地方跳转
								finish();
							} else {
								if (flag.equals("GuidePage")) {// 启动引导页
									Intent intent = new Intent(ActivityLogin.this,
											MainActivity.class);
									startActivity(intent);
								} else if (flag.equals("MainActivity")) {// 主页面跳转
									Intent intent = new Intent();
									intent.putExtra(Const.USERNAME, username);
									intent.putExtra(Const.PASSWORD, password);

									intent.putExtra(Const.TOKEN, loginResult
											.getData().getToken());

									intent.putExtra(Const.COMPOUND, loginResult
											.getData().getToken());

									setResult(2, intent);
									finish();
								} else if (flag.equals("refresh")) {// 刷新页面
									Intent intent = new Intent();
									setResult(0, intent);
									finish();
								} else if (flag.equals("other")) {

									finish();
								}

								overridePendingTransition(R.anim.push_right_in,
										R.anim.push_right_out);
							}
						}

					}
				});

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

}
