/*
 * Shows the signed-in user's profile and lets each field be edited on its own screen. On create,
 * initUserInfo posts a user_info request with the stored token and fills the text views from the
 * reply. Tapping a row starts an editor for result, using the matching MODIFY_KEY constant as the
 * request code. onActivityResult copies the returned value into its view, then UpdateUserInfo
 * posts every view's current text as user_update, and its success runs initUserInfo again so the
 * screen shows what the server holds. The text views are the shared state between the load, edit
 * and save steps.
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
import com.belrovo.kflifeclient.bean.UserInfoBean;
import com.belrovo.kflifeclient.city.CityList;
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

public class ActivityMyInfo extends BaseActivity {

	@ViewInject(R.id.mymembernum)
	TextView						mymembernum;

	@ViewInject(R.id.accountname)
	TextView						accountname;
	@ViewInject(R.id.myname)
	TextView						myname;
	@ViewInject(R.id.mysex)
	TextView						mysex;
	@ViewInject(R.id.mycity)
	private TextView				mycity;
	@ViewInject(R.id.myphonenum)
	TextView						myphonenum;
	@ViewInject(R.id.mypostbox)
	TextView						mypostbox;
	@ViewInject(R.id.myprofession_tv)
	TextView						myprofession_tv;
	@ViewInject(R.id.mypersonalized_tv)
	TextView						mypersonalized_tv;
	@ViewInject(R.id.mystrong_tv)
	TextView						mystrong_tv;


	/**
	 * Last city returned by the city picker; only written in onActivityResult, while the value
	 * actually sent comes from the mycity view.
	 */
	private String					cityname;

	/**
	 * Request codes passed to startActivityForResult and matched against requestCode in
	 * onActivityResult; ActivityName also passes these same values to setResult as its result
	 * code.
	 */
	public static int MODIFY_KEY_NAME			= 0x01;
	public static int MODIFY_KEY_NICKNAME		= 0x02;
	public static int MODIFY_KEY_SEX			= 0x03;
	public static int MODIFY_KEY_CITY			= 0x04;
	public static int MODIFY_KEY_PHONE			= 0x05;
	public static int MODIFY_KEY_MAIL			= 0x06;
	public static int MODIFY_KEY_PWD			= 0x07;
	public static int MODIFY_KEY_Profession		= 0x08;
	public static int MODIFY_KEY_Strong			= 0x09;
	public static int MODIFY_KEY_Personalized	= 0x0A;

	@ViewInject(R.id.back)
	Button			back;
	@ViewInject(R.id.right)
	Button			right;
	@ViewInject(R.id.title)
	TextView		title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		// Injection has to follow setContentView because the annotated fields are looked up in the
		// inflated layout; the next lines use right and title, which are filled only by this call.
		ViewUtils.inject(ActivityMyInfo.this);
		right.setVisibility(View.GONE);
		title.setText("我的资料");
		initView();
	}

	@Override
	public void initView() {

		initUserInfo();
	}

	@SuppressWarnings("unused")
	@Override
	public void onclick(View v) {
		// Each editable row sends its current text as "content" so the editor opens prefilled, and
		// its MODIFY_KEY as the request code so onActivityResult can tell which view to update.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.nickname:// 姓名
			Intent intent_name = new Intent();
			intent_name.setClass(ActivityMyInfo.this, ActivityName.class);
			// ActivityName reads "type" to choose which MODIFY_KEY it returns as its result code.
			intent_name.putExtra("type", "nickname");
			intent_name.putExtra("title", "修改昵称");
			intent_name.putExtra("content", myname.getText());
			startActivityForResult(intent_name, MODIFY_KEY_NICKNAME);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.sex:
			Intent intent_sex = new Intent();
			intent_sex.setClass(ActivityMyInfo.this, ActivitySex.class);
			intent_sex.putExtra("type", "sex");
			intent_sex.putExtra("title", "修改性别");
			intent_sex.putExtra("content", mysex.getText());
			startActivityForResult(intent_sex, MODIFY_KEY_SEX);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.city:
			// The city picker is opened without the slide transition used for the other editors.
			Intent intent = new Intent(ActivityMyInfo.this, CityList.class);
			intent.putExtra("type", "city");
			intent.putExtra("title", "修改城市");
			intent.putExtra("content", mycity.getText());
			startActivityForResult(intent, MODIFY_KEY_CITY);
			break;
		case R.id.postbox:
			Intent intent1 = new Intent(ActivityMyInfo.this, ActivityName.class);
			intent1.putExtra("type", "postbox");
			intent1.putExtra("title", "修改邮箱");
			intent1.putExtra("content", mypostbox.getText());
			startActivityForResult(intent1, MODIFY_KEY_MAIL);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.profession:
			Intent intent_modify_profession = new Intent(ActivityMyInfo.this, ActivityProfession.class);
			intent_modify_profession.putExtra("title", "修改资料");
			intent_modify_profession.putExtra("content", myprofession_tv.getText());
			startActivityForResult(intent_modify_profession, MODIFY_KEY_Profession);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.strong:
			Intent intent_modify_strong = new Intent(ActivityMyInfo.this, ActivityStrong.class);
			intent_modify_strong.putExtra("title", "修改资料");
			intent_modify_strong.putExtra("content", mystrong_tv.getText());
			startActivityForResult(intent_modify_strong, MODIFY_KEY_Strong);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.personalized:
			Intent intent_modify_personalized = new Intent(ActivityMyInfo.this, ActivityPersonalized.class);
			intent_modify_personalized.putExtra("title", "修改资料");
			intent_modify_personalized.putExtra("content", mypersonalized_tv.getText());
			startActivityForResult(intent_modify_personalized, MODIFY_KEY_Personalized);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// Started without a result, so coming back from the member screen does not trigger
		// UpdateUserInfo.
		case R.id.member:
			Intent member = new Intent(ActivityMyInfo.this, ActivityMember.class);
			startActivity(member);
			break;
		case R.id.modify_password:
			Intent intent_modify_password = new Intent();
			intent_modify_password.setClass(ActivityMyInfo.this, ActivityModifyMyInfo.class);
			intent_modify_password.putExtra("title", "修改密码");
			startActivityForResult(intent_modify_password, MODIFY_KEY_PWD);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.logout:
			// Logout clears the stored password, token and related keys in one commit, finishes
			// the screen, and then writes "judge" = "1" in a second commit.
			MyApplication.editor.remove(Const.PASSWORD);
			MyApplication.editor.remove(Const.TOKEN);
			MyApplication.editor.remove(Const.COMPOUND);
			MyApplication.editor.remove(Const.COMMUNITYNAME);
			MyApplication.editor.remove(Const.JUDGE);
			MyApplication.editor.commit();
			finish();
			MyApplication.editor.putString("judge", "1").commit();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle;
		// data is null when the editor closes without setting a result, such as the back button in
		// ActivityName; the field updates are then skipped.
		if (data != null) {
			if (requestCode == MODIFY_KEY_SEX) {
				// Each editor returns its value under its own key: "secrecy" for sex, "cityname"
				// for city, "name" for the ActivityName fields, and the field name for the other
				// three.
				String sexname = data.getExtras().getString("secrecy");
				mysex.setText(sexname);
			}
			if (requestCode == MODIFY_KEY_CITY) {
				cityname = data.getExtras().getString("cityname");
				mycity.setText(cityname);
			}
			if (requestCode == MODIFY_KEY_NICKNAME) {
				bundle = data.getExtras();
				myname.setText(bundle.getString("name"));
			}
			if (requestCode == MODIFY_KEY_PHONE) {
				bundle = data.getExtras();
				myphonenum.setText(bundle.getString("name"));
			}
			if (requestCode == MODIFY_KEY_MAIL) {
				bundle = data.getExtras();
				mypostbox.setText(bundle.getString("name"));
			}
			if (requestCode == MODIFY_KEY_Personalized) {
				bundle = data.getExtras();
				mypersonalized_tv.setText(bundle.getString("personalized"));
			}
			if (requestCode == MODIFY_KEY_Strong) {
				bundle = data.getExtras();
				mystrong_tv.setText(bundle.getString("strong"));
			}
			if (requestCode == MODIFY_KEY_Profession) {
				bundle = data.getExtras();
				myprofession_tv.setText(bundle.getString("profession"));
			}
		}
		// Runs on every return from an editor, including a cancel with null data, so each return
		// posts all the fields to the server again.
		UpdateUserInfo();
	}

	// 初始化用户信息
	public void initUserInfo() {
		// Without a stored token no request is made, and the views keep their layout text.
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		if (token != null) {
			RequestParams para = new RequestParams();
			para.addBodyParameter("method", "user_info");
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

				@Override
				public void onFailure(HttpException error, String message) {
					utils.t("请检查网络");
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					UserInfoBean Result = utils.json2Bean(response.result, UserInfoBean.class);
					// A reply is handled if it parsed and either carries data or reports a
					// non-zero code; a code of 0 with no data is ignored.
					if (Result != null && (Result.getData() != null || Result.getCode() != 0)) {
						if (Result.getCode() == 0) {
							// The raw JSON reply is cached in preferences under "user_info" before
							// the views are filled.
							MyApplication.editor.putString("user_info", response.result);
							MyApplication.editor.commit();
							myname.setText(Result.getData().getName());
							mypostbox.setText(Result.getData().getEmail());
							// The server's sex code is mapped to a label: "0" to 保密, "1" to 男, "2"
							// to 女; any other value leaves the view unchanged.
							String sextemp = Result.getData().getSex();
							if (sextemp.equals("0")) {
								mysex.setText("保密");
							} else if (sextemp.equals("1")) {
								mysex.setText("男");
							} else if (sextemp.equals("2")) {
								mysex.setText("女");
							}
							accountname.setText(Result.getData().getUsername());
							myphonenum.setText(Result.getData().getTel());
							mypostbox.setText(Result.getData().getEmail());
							mycity.setText(Result.getData().getCity());
							mypersonalized_tv.setText(Result.getData().getSignature());
							mystrong_tv.setText(Result.getData().getHobby());
							myprofession_tv.setText(Result.getData().getProfession());
						} else {
							// A non-zero code, for example an expired token, is handed to
							// utils.auto_Login with this activity.
							utils.auto_Login(Result.getCode(), ActivityMyInfo.this);
						}
					}
				}
			});
		}
	}

	// 更新用户信息
	public void UpdateUserInfo() {
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		if (token != null) {
			RequestParams para = new RequestParams();
			para.addBodyParameter("method", "user_update");
			para.addBodyParameter("nickname", myname.getText().toString());
			para.addBodyParameter("tel", myphonenum.getText().toString());
			para.addBodyParameter("email", mypostbox.getText().toString());
			para.addBodyParameter("profession", myprofession_tv.getText().toString());
			para.addBodyParameter("signature", mypersonalized_tv.getText().toString());
			para.addBodyParameter("hobby", mystrong_tv.getText().toString());
			para.addBodyParameter("v", Const.APIVersion);
			// This reverses the label mapping from initUserInfo, so 女 is sent as "2"; if the text
			// is none of the three labels, no sex parameter is sent at all.
			String sex_string = mysex.getText().toString();
			if ("男".equals(sex_string)) {
				para.addBodyParameter("sex", "1");
			} else if ("女".equals(sex_string)) {
				para.addBodyParameter("sex", "2");
			} else if ("保密".equals(sex_string)) {
				para.addBodyParameter("sex", "0");
			}
			// For example, "广州市" is sent as "广州". The length check stops an empty city from making
			// substring throw.
			String city_string = mycity.getText().toString();
			// 去掉城市名末尾的"市"
			if (city_string.length() > 0 && "市".equals(city_string.substring(city_string.length() - 1, city_string.length()))) {
				city_string = city_string.substring(0, city_string.length() - 1);
			}
			para.addBodyParameter("city", city_string);
			para.addBodyParameter("token", token);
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
				public void onFailure(HttpException error, String message) {
					utils.t("请检查网络");
				}

				// Any HTTP success reloads the profile, whatever code the reply carries, so the
				// views end up showing the server's copy.
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					// 更新个人信息
					initUserInfo();
				}
			});
		}
	}
}
