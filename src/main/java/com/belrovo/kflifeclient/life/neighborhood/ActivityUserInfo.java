/*
 * Shows another user's card, whose id arrives in the intent extra "id", and lets the viewer open a
 * chat with that user. initView hides the right button, sets the title, reads the id and calls
 * getUserInfo. getUserInfo posts user_info with the stored token and that uid, and a code-0
 * response fills the name, sex icon, avatar, profession, signature and hobby. The message button
 * passes the id and the name text shown at tap time to MessageChatActivity.
 */
package com.belrovo.kflifeclient.life.neighborhood;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.CardUserInfoBean;
import com.belrovo.kflifeclient.life.neighborhood.message.MessageChatActivity;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.utils;
import com.belrovo.kflifeclient.widget.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 用户名片信息
 */
public class ActivityUserInfo extends BaseActivity {

	@ViewInject(R.id.back)
	Button back;
	@ViewInject(R.id.message)
	ImageButton message;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.right)
	Button right;

	@ViewInject(R.id.avast)
	CircleImageView avast;
	@ViewInject(R.id.name)
	TextView name;
	@ViewInject(R.id.sex)
	ImageView sex;
	@ViewInject(R.id.occupation)
	TextView occupation;
	@ViewInject(R.id.state)
	TextView state;
	@ViewInject(R.id.be_good_at)
	TextView be_good_at;
	/**
	 * User id of the card shown. initView replaces it with the intent extra, which is null when
	 * that extra is absent.
	 */
	String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		ViewUtils.inject(this);
		// initView must follow ViewUtils.inject, since it uses the injected views.
		initView();
	}

	@Override
	public void initView() {
		right.setVisibility(View.GONE);
		title.setText("名片");
		id = getIntent().getStringExtra("id");
		getUserInfo();
		message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", id);
				// Sends the name as it is shown when tapped, including the trailing space added
				// for a real name; before the response arrives it is the layout's own text.
				intent.putExtra("name", name.getText());
				intent.setClass(ActivityUserInfo.this, MessageChatActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});
	}

	public void getUserInfo() {
		// The request is sent even if no token is stored.
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "user_info");
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("token", token);
		para.addBodyParameter("uid", id);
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

					// A network failure is silent, and the card keeps its layout defaults.
					@Override
					public void onFailure(HttpException error, String message) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CardUserInfoBean Result = utils.json2Bean(responseInfo.result,
								CardUserInfoBean.class);
						if (Result != null) {
							if (Result.getCode() == 0) {
								String nametext = Result.getData().getName();

								if (nametext != null) {
									// A real name gets a trailing space; without one, the username
									// is shown as is.
									name.setText(nametext + " ");
								} else {
									name.setText(Result.getData().getUsername());
								}
								// Sex "0" clears the name's compound drawables; "1" and "2" put
								// the boy or girl icon on the sex view, and any other value leaves
								// both unchanged.
								if (Result.getData().getSex().equals("0")) {
									name.setCompoundDrawables(null, null, null, null);
								} else if (Result.getData().getSex().equals("1")) {
									Drawable drawable = getResources().getDrawable(R.drawable.boy_card);
									drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
									sex.setImageDrawable(drawable);
								} else if (Result.getData().getSex().equals("2")) {
									Drawable drawable = getResources().getDrawable(R.drawable.girl_card);
									drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
									sex.setImageDrawable(drawable);
								}
								Object ipath = Result.getData().getAvatar();

								// The avatar is loaded only when present; otherwise the circle
								// view keeps what it had.
								if (ipath != null) {
									bBitmapUtils.display(avast, ipath.toString());
								}
								Object occtext = Result.getData().getProfession();
								Object statetext = Result.getData().getSignature();
								Object begoodattext = Result.getData().getHobby();
								// A missing hobby or profession shows as empty text, while a
								// missing signature shows a fixed placeholder line.
								if (begoodattext != null) {
									be_good_at.setText(begoodattext.toString());
								} else {
									be_good_at.setText("");
								}
								if (occtext != null) {
									occupation.setText(occtext.toString());
								} else {
									occupation.setText("");
								}
								if (statetext != null) {
									state.setText(statetext.toString());
								} else {
									state.setText("这个人比较懒什么都没有填写!");
								}

							} else {
								// A non-zero code goes to auto_Login and leaves the card unfilled.
								utils.auto_Login(Result.getCode(), ActivityUserInfo.this);
							}
						}

					}
				});
	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		// Back closes the card without the slide animation used by the other screens.
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

}
