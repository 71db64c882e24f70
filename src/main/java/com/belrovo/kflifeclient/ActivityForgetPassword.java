/*
 * Lets a user reset a password by phone. Tapping the code button posts an sms_send request of type
 * forget, keeps the code returned in the response and starts a once-per-second countdown that
 * holds that button disabled. Tapping recovery checks the form against the kept code, then posts
 * user_forget. LocationSmsCode is the state shared between the two steps, so recovery is refused
 * locally until a send has succeeded. A successful reset saves the raw response through DBHelper
 * and closes the screen with a slide-out animation.
 */
package com.belrovo.kflifeclient;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belrovo.kflifeclient.bean.BooleanBean;
import com.belrovo.kflifeclient.bean.SmsCodeBean;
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

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityForgetPassword extends BaseActivity {
	@ViewInject(R.id.PhoneNumber)
	EditText PhoneNumber;
	@ViewInject(R.id.PassWordone)
	EditText PassWordone;
	@ViewInject(R.id.PassWordtwo)
	EditText PassWordtwo;
	@ViewInject(R.id.codeBtn)
	Button codeBtn;

	@ViewInject(R.id.recovery)
	Button recovery;

	@ViewInject(R.id.codeEdit)
	EditText codeEdit;

	private DBHelper dbHelper;
	// 倒计时时间60秒
	private int defaultTime = 60;

	private Random random = new Random();

	// 服务器返回的短信验证码（0：尚未获取）
	private int LocationSmsCode = 0;
	/**
	 * Assigned in GetSmsCode before the timer starts, so it is non-null whenever the handler
	 * receives message 1.
	 */
	private TimerTask task = null;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can change
	 * codeBtn even though the timer ticks on its own thread.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// The post-decrement shows the value before lowering it: the first tick shows 60,
				// and the tick that shows 0 leaves defaultTime at -1, which ends the countdown
				// below, so the button comes back after 61 ticks.
				codeBtn.setText("请稍等" + defaultTime-- + "秒");
				if (defaultTime < 0) {
					task.cancel();
					codeBtn.setText("获取验证码");
					codeBtn.setEnabled(true);
					// Reset so the next successful send counts down from 60 again.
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
		setContentView(R.layout.forget_password);
		ViewUtils.inject(this);// 注入view和事件
		initView();
	}

	@Override
	public void initView() {
		dbHelper = DBHelper.getInstance(this);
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
			// Sends whatever is in the phone field; the number format is only checked when
			// recovery is tapped.
			GetSmsCode(PhoneNumber.getText().toString());
			break;
		// 账号找回
		case R.id.recovery:
			// Validation and the request run only when ButtonTimeUtil.isFastDoubleClick_3000()
			// returns false; each check below shows its message and returns at the first failure.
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

				// 0 means no code has arrived yet, so recovery is refused before any send
				// succeeds; the entry must equal the stored int in decimal, e.g. stored 4821
				// accepts "4821" but not " 4821".
				if (LocationSmsCode == 0 || !String.valueOf(LocationSmsCode).equals(codeEdittext)) {
					utils.t("验证码错误");
					return;
				}

				String PassWordtextone = PassWordone.getText().toString();
				if (PassWordtextone.length() < 1) {
					utils.t("新密码密码不能为空");
					return;
				}

				String PassWordtexttwo = PassWordtwo.getText().toString();
				if (PassWordtexttwo.length() < 1) {
					utils.t("新密码密码不能为空");
					return;
				}

				// Both new-password fields must match exactly; only the first is sent.
				if (!(PassWordtextone.equals(PassWordtexttwo))) {
					utils.t("两次输入的新密码不一致");
					return;
				}

				Recovery(PhoneNumbertext, PassWordtextone);

			}
			break;
		}
	}

	// 找回密码
	public void Recovery(String username, String password) {
		// Posts the phone, the new password and the code as it stands in the field to the
		// user_forget method; the code field is read again here rather than passed in from
		// onclick.
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "user_forget");
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("tel", username);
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
						utils.t("找回密码失败，请检查网络");

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A null bean means the body did not map to BooleanBean; the raw JSON is
						// then searched for a message to show, and a body that is not JSON is only
						// logged.
						BooleanBean Result = utils.json2Bean(
								responseInfo.result, BooleanBean.class);

						// 解析错误
						if (Result == null) {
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

							// 获取数据成功
							if (Result.getCode() == 0 && Result.isData()) {

								// Success needs both code 0 and a true data flag; any other result
								// leaves the screen open with nothing shown. The raw response is
								// stored under the key user_forget, with the database opened just
								// for this write.
								dbHelper.openDB();
								dbHelper.setJson("user_forget",
										responseInfo.result);
								dbHelper.closeDB();

								utils.t("找回密码成功");
								finish();
								overridePendingTransition(R.anim.push_right_in,
										R.anim.push_right_out);

							}

						}

					}
				});
	}

	public void GetSmsCode(String username) {
		RequestParams para = new RequestParams();
		// 验证码接口

		para.addBodyParameter("method", "sms_send");
		para.addBodyParameter("tel", username);
		para.addBodyParameter("type", "forget");
		para.addBodyParameter("v", Const.APIVersion);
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
						// The response carries the code itself in data; on code 0 it is kept in
						// LocationSmsCode for the local check in onclick.
						SmsCodeBean smsbean = utils.json2Bean(
								responseInfo.result, SmsCodeBean.class);
						// 响应中含有验证码，不写入日志
						utils.l("==SmsCodeBean==");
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
								LocationSmsCode = smsbean.getData().getCode();
								Toast.makeText(ActivityForgetPassword.this,
										"发送成功", Toast.LENGTH_LONG).show();
								// The button stays disabled until the handler finishes the
								// countdown, so no second send can be tapped while one is running.
								codeBtn.setEnabled(false);
								task = new TimerTask() {
									@Override
									public void run() {
										Message message = new Message();
										message.what = 1;
										handler.sendMessage(message);
									}
								};
								// A daemon timer fires the task at once and then every 1000 ms;
								// each tick only posts message 1, so the UI change happens on the
								// handler's thread.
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
