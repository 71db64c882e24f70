/*
 * Hosts three tab buttons, maopao, business and tweet, that swap fragments inside R.id.content,
 * and refreshes the cached profile of the signed-in user on each resume. onCreate builds all three
 * fragments, adds the first and marks its button active. onclick restyles the buttons and calls
 * switchContent, which hides the current fragment and adds or shows the chosen one. initUserInfo
 * posts user_info with the stored token and saves the raw JSON in shared preferences under
 * user_info.
 */
package com.belrovo.kflifeclient.life.neighborhood;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.UserInfoBean;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.utils;
import com.belrovo.kflifeclient.widget.dropdownmenu.DropDownMenu;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ActivityCommunityCircle extends BaseActivity {
	private FragmentNeighborhood fragment_square;
	private FragmentBusinessCard fragment_BusinessCard;
	private Tweet_Fragment1 fragment_tweet;
	@ViewInject(R.id.back)
	Button back;

	private Button mao;
	private Button business;
	private Button tweet;

	@SuppressWarnings("unused")
	private DropDownMenu mMenu;
	final String[] arr1 = { "邻里", "名片", "话题" };
	final String[] strings = { "邻里", "名片", "话题" };

	public static FragmentTransaction f;
	public static String switchs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_circle);
		ViewUtils.inject(this);

		fragment_square = new FragmentNeighborhood();
		fragment_BusinessCard = new FragmentBusinessCard();
		fragment_tweet = new Tweet_Fragment1();

		mao = (Button) findViewById(R.id.maopao);
		business = (Button) findViewById(R.id.business);
		tweet = (Button) findViewById(R.id.tweet);

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		f = getFragmentManager().beginTransaction();
		switchs = "0";
		// mfragment must name the fragment on screen before any switch, because switchContent
		// hides it first.
		mfragment = fragment_square;
		// Only the first fragment is added now; the other two are added when first selected in
		// switchContent.
		ft.add(R.id.content, fragment_square).commit();

		// The first button starts in its selected look: plain drawable and green text.
		mao.setBackgroundResource(R.drawable.mao);
		mao.setTextColor(getResources().getColor(R.color.font_green));

	}

	/**
	 * Fragment currently shown in R.id.content; it is null until onCreate sets it.
	 */
	private Fragment mfragment = null;

	@SuppressLint("NewApi")
	public void switchContent(Fragment to) {
		// Selecting the tab already shown does nothing.
		if (mfragment != to) {
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			// A fragment is added only once and is simply shown on later selections, so its views
			// and state stay alive while hidden.
			if (!to.isAdded()) {

				transaction.hide(mfragment).add(R.id.content, to).commit();
			} else {
				transaction.hide(mfragment).show(to).commit();
			}
			mfragment = to;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so this activity adds no menu items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed with no action; other items go to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);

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
		// Each tab case gives its own button the plain drawable with green text and the other two
		// the _mo drawable with white text, then switches fragment.
		case R.id.maopao:
			mao.setBackgroundResource(R.drawable.mao);
			mao.setTextColor(getResources().getColor(R.color.font_green));
			business.setBackgroundResource(R.drawable.business_mo);
			business.setTextColor(getResources().getColor(R.color.white));
			tweet.setBackgroundResource(R.drawable.tweet_mo);
			tweet.setTextColor(getResources().getColor(R.color.white));
			switchContent(fragment_square);
			break;
		case R.id.business:
			mao.setBackgroundResource(R.drawable.mao_mo);
			mao.setTextColor(getResources().getColor(R.color.white));
			business.setBackgroundResource(R.drawable.business);
			business.setTextColor(getResources().getColor(R.color.font_green));
			tweet.setBackgroundResource(R.drawable.tweet_mo);
			tweet.setTextColor(getResources().getColor(R.color.white));
			switchContent(fragment_BusinessCard);
			break;
		case R.id.tweet:
			mao.setBackgroundResource(R.drawable.mao_mo);
			mao.setTextColor(getResources().getColor(R.color.white));
			business.setBackgroundResource(R.drawable.business_mo);
			business.setTextColor(getResources().getColor(R.color.white));
			tweet.setBackgroundResource(R.drawable.tweet);
			tweet.setTextColor(getResources().getColor(R.color.font_green));
			switchContent(fragment_tweet);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the cached profile is reloaded whenever
		// this screen comes back.
		initUserInfo();
	}

	public void initUserInfo() {
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		// Without a stored token nothing is sent and the cached profile is left as is.
		if (token != null) {

			RequestParams para = new RequestParams();
			para.addBodyParameter("method", "user_info");
			para.addBodyParameter("token", token);
			para.addBodyParameter("format", "json");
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
						public void onFailure(HttpException error,
								String message) {
							utils.t("请检查网络");
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							UserInfoBean Result = utils.json2Bean(responseInfo.result,
									UserInfoBean.class);
							// Skips responses that fail to parse and code-0 responses with no
							// data, while a non-zero code reaches auto_Login even when data is
							// missing. For example, code 0 with data is saved, code 0 without data
							// does nothing, and code 1 goes to auto_Login.
							if (Result != null && (Result.getData() != null || Result.getCode() != 0)) {
								if (Result.getCode() == 0) {
									// Stores the raw response text, not the parsed bean, under
									// "user_info".
									MyApplication.editor.putString("user_info",
											responseInfo.result);
									MyApplication.editor.commit();
								} else {
									utils.auto_Login(Result.getCode(),
											ActivityCommunityCircle.this);
								}
							}

						}
					});

		}
	}

}
