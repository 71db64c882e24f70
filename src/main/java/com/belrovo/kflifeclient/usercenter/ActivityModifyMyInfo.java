/*
 * Edits one profile field or the password, in a mode chosen by the "title" extra: the
 * change-password title shows the three password fields and hides the single content field. The
 * modify button validates the input and passes a key/value pair to modifyInfo. That method posts
 * either user_update, with the field name from the "para" extra, or user_repassword, with the old
 * and new passwords, along with the stored token. Success either returns a result code to the
 * caller or stores the new token and password.
 */
package com.belrovo.kflifeclient.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.BooleanBean;
import com.belrovo.kflifeclient.bean.StringBean;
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

public class ActivityModifyMyInfo extends BaseActivity {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.back)
	Button back;
	@ViewInject(R.id.right)
	Button right;
	@ViewInject(R.id.content)
	EditText content;
	@ViewInject(R.id.oldpassword)
	EditText oldpassword;
	@ViewInject(R.id.newpassone)
	EditText newpassone;
	@ViewInject(R.id.newpasstwo)
	EditText newpasstwo;
	@ViewInject(R.id.modify)
	Button modify;
	/**
	 * Set once in initView and read again by the click handler and the network callback to pick
	 * the mode. The "title" extra must be present, since equals is called on it.
	 */
	String infoTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_my_info);

		ViewUtils.inject(this);

		initView();
	}

	@Override
	public void initView() {
		right.setVisibility(View.GONE);
		Intent it = getIntent();
		infoTitle = it.getStringExtra("title");
		title.setText(infoTitle);
		if (infoTitle.equals("修改密码")) {
			content.setVisibility(View.GONE);
			oldpassword.setVisibility(View.VISIBLE);
			newpassone.setVisibility(View.VISIBLE);
			newpasstwo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.modify:
			// In field mode the text is sent under the name given by the "para" extra, so the
			// caller decides which field changes.
			if (!infoTitle.equals("修改密码")) {
				String text = content.getText().toString();
				if (text == null) {
					utils.t("修改内容不能为空");
					break;
				} else if (text.length() == 0) {
					utils.t("修改内容不能为空");
					break;
				} else {
					Intent it = getIntent();
					String para = it.getStringExtra("para");
					modifyInfo(para, text);
					}
				} else {
					// Checks run in order and stop at the first failure: empty old password, empty
					// first new password, empty confirmation, then mismatch. For example, "abc"
					// and "abd" pass the emptiness checks and stop at the mismatch message.
					String oldtext = oldpassword.getText().toString();
					String newpassoneext = newpassone.getText().toString();
					String newpasstwotext = newpasstwo.getText().toString();
					if (oldtext == null) {
						utils.t("旧密码不能为空");
						break;
					} else if (oldtext.length() == 0) {
						utils.t("旧密码不能为空");
						break;
					} else if(newpassoneext == null){
						utils.t("新密码不能为空");
						break;
					}else if(newpassoneext.length() == 0){
						utils.t("新密码不能为空");
						break;
					}else if(newpasstwotext == null){
						utils.t("新密码不能为空");
						break;
					}else if(newpasstwotext.length() == 0){
						utils.t("新密码不能为空");
						break;
					}else if(!newpassoneext.equals(newpasstwotext)){
						utils.t("两次输入的新密码不一致");
						break;
					}else{
						modifyInfo(oldtext, newpassoneext);
					}
				}
			break;
		default:
			break;
		}
	}

	public void modifyInfo(String key, String value) {
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		// Without a stored token nothing is sent and no message is shown.
		if (token != null) {
			RequestParams para = new RequestParams();
			if (!infoTitle.equals("修改密码")) {
				para.addBodyParameter("method", "user_update");
				// Here key is a field name, whereas in password mode it carries the old password
				// and value the new one.
				para.addBodyParameter(key, value);
			}else{
				para.addBodyParameter("method", "user_repassword");
				para.addBodyParameter("old", key);
				para.addBodyParameter("new", value);
			}
			para.addBodyParameter("token", token);
			para.addBodyParameter("v", Const.APIVersion);
			para.addBodyParameter("format", "json");
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para, new RequestCallBack<String>() {

				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					utils.t("请检查网络");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (!infoTitle.equals("修改密码")) {
						BooleanBean Result = utils.json2Bean(responseInfo.result, BooleanBean.class);
						if (Result != null) {
							if (Result.getCode() == 0) {
								// The screen closes only when the code is 0 and data is true,
								// reporting ActivityMyInfo.MODIFY_KEY_PWD to the caller; any other
								// reply leaves it open without a message.
								if (Result.isData()) {
									setResult(ActivityMyInfo.MODIFY_KEY_PWD);
									finish();
								}
							}
						}
					}else{
						StringBean Result = utils.json2Bean(responseInfo.result, StringBean.class);
						if (Result != null) {
							// A reply with code 0 but null data falls through with no action. On
							// code 0 the returned data replaces the stored token and the new
							// password is saved, so later requests use the new token. A non-zero
							// code shows a failure message and is passed to utils.auto_Login.
							if (Result.getData() != null || Result.getCode() != 0) {
								if (Result.getCode() == 0) {
									MyApplication.editor.putString(Const.TOKEN, Result.getData());
									MyApplication.editor.putString(Const.PASSWORD, value);
									MyApplication.editor.commit();
									utils.t("修改密码成功");
									finish();
								}else{
									utils.t("修改密码失败");
									utils.auto_Login(Result.getCode(), ActivityModifyMyInfo.this);
								}
							}
						}
					}
				}
			});
		}
	}

}
