/*
 * Creates an account by phone. A send request of type register returns a code that is kept in
 * LocationSmsCode and starts a sixty-second countdown on the code button. The register button then
 * checks the phone format, the typed code against that kept value and a nonempty password before
 * posting user_register. On success the raw response goes to shared preferences. The screen
 * finishes with ActivityLogin.REGISTER_KEY as the result code, passing back the server's username
 * and the typed password.
 */
package com.belrovo.kflifeclient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belrovo.kflifeclient.bean.RegisterBean;
import com.belrovo.kflifeclient.bean.SmsCodeBean;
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

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegister extends BaseActivity {
	@ViewInject(R.id.PhoneNumber)
	EditText PhoneNumber;
	@ViewInject(R.id.PassWord)
	EditText PassWord;
	@ViewInject(R.id.register)
	Button register;
	@ViewInject(R.id.codeBtn)
	Button codeBtn;

	@ViewInject(R.id.codeEdit)
	EditText codeEdit;

	// 倒计时时间60秒
	private int defaultTime = 60;

	private Random random = new Random();

	// 服务器返回的短信验证码（0：尚未获取）
	private int LocationSmsCode = 0;
	private TimerTask task = null;
	/**
	 * Built on the main thread with the activity, so tick messages from the timer thread are
	 * handled there, where codeBtn can be changed.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Shows the count before lowering it: 60 first, then 59, down to 0. That last tick
				// drops defaultTime to -1, which cancels the task, restores the label and
				// re-enables the button.
				codeBtn.setText("请稍等" + defaultTime-- + "秒");
				if (defaultTime < 0) {
					task.cancel();
					codeBtn.setText("获取验证码");
					codeBtn.setEnabled(true);
					// Reset so a later send counts down from 60 again.
					defaultTime = 60;
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		ViewUtils.inject(this);// 注入view和事件
		initView();
	}

	@Override
	public void initView() {

	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.codeBtn:
			// The number is sent without a format check; isMobileNO is applied only when register
			// is tapped.
			GetSmsCode(PhoneNumber.getText().toString());
			break;
		// 注册
		case R.id.register:
			// Nothing happens while ButtonTimeUtil.isFastDoubleClick_3000() returns true;
			// otherwise the checks run in order, and the first failure shows its message and
			// returns.
			if (ButtonTimeUtil.isFastDoubleClick_3000() == false) {
				String PhoneNumbertext = PhoneNumber.getText().toString();
				if (!utils.isMobileNO(PhoneNumbertext)) {
					utils.t("请输入正确的手机号码");
					return;
				}
				String codeEdittext = codeEdit.getText().toString();
				if (codeEdittext.length() < 1) {
					utils.t("验证码不能为空");
					return;
				}

				// Rejects when no code has arrived yet (0) or when the text differs from the
				// stored int in decimal, e.g. stored 5307 needs exactly "5307".
				if (LocationSmsCode == 0 || !String.valueOf(LocationSmsCode).equals(codeEdittext)) {
					utils.t("验证码错误");
					return;
				}

				String PassWordtext = PassWord.getText().toString();
				if (PassWordtext.length() < 1) {
					utils.t("密码不能为空");
					return;
				}
				Register(PhoneNumbertext, PassWordtext);
			}
			break;
		}
	}

	/**
	 * 注册
	 */
	public void Register(final String username, String password) {

		// The body carries the typed code again alongside the phone and password, with type user
		// and source Android.
		RequestParams para = new RequestParams();
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("method", "user_register");
		para.addBodyParameter("type", "user");
		para.addBodyParameter("tel", username);
		para.addBodyParameter("source", "Android");
		para.addBodyParameter("password", password);
		para.addBodyParameter("code", codeEdit.getText().toString());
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
						utils.t("注册失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// Null means the body did not map to RegisterBean; then the raw JSON's
						// message field, if present, is shown, and a body that is not JSON is only
						// logged.
						RegisterBean RegisterResult = utils.json2Bean(
								responseInfo.result, RegisterBean.class);
						utils.l("==RegisterResult==" + responseInfo.result);
						// 解析错误
						if (RegisterResult == null) {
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

						// A result without data is reported the same way, through the raw message
						// field.
						if (RegisterResult.getData() == null) {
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

						// Only code 0 finishes the screen; other codes with data leave it open
						// with nothing shown.
						if (RegisterResult.getCode() == 0) {
							MyApplication.editor.putString("user_register",
									responseInfo.result);
							MyApplication.editor.commit();

							utils.t("注册成功");
							Intent intent = new Intent();
							// The username comes from the server's data, not the phone field; the
							// password is read from the field again.
							intent.putExtra(Const.USERNAME, RegisterResult
									.getData().getUsername());
							intent.putExtra(Const.PASSWORD, PassWord.getText()
									.toString());
							// The result code is the current value of ActivityLogin.REGISTER_KEY,
							// 0 as declared.
							setResult(ActivityLogin.REGISTER_KEY, intent);
							finish();
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);

						}

					}
				});

	}

	public void GetSmsCode(String username) {
		RequestParams para = new RequestParams();
		// 验证码接口

		para.addBodyParameter("method", "sms_send");
		para.addBodyParameter("tel", username);
		para.addBodyParameter("type", "register");
		para.addBodyParameter("v", Const.APIVersion);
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
						utils.t("发送失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						SmsCodeBean smsbean = utils.json2Bean(
								responseInfo.result, SmsCodeBean.class);
						// 响应中含有验证码，不写入日志
						utils.l("===sms==");
						if (smsbean == null) {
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
						} else {

							if (smsbean.getCode() == 0) {

								// Kept for the local comparison in onclick; the button is then
								// disabled until the countdown ends.
								LocationSmsCode = smsbean.getData().getCode();
								Toast.makeText(ActivityRegister.this,
										"发送成功", Toast.LENGTH_LONG).show();
								codeBtn.setEnabled(false);
								task = new TimerTask() {
									@Override
									public void run() {
										Message message = new Message();
										message.what = 1;
										handler.sendMessage(message);
									}
								};
								// Timer(true) runs on a daemon thread that fires at once and then
								// every 1000 ms; each run only posts message 1 to the handler.
								Timer timer = new Timer(true);
								timer.schedule(task, 0, 1000);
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
