/*
 * Shows the user center. On every resume it checks for a stored token and either shows the login
 * panel or shows the user panel and starts four POST requests to Const.apiUrl. One request fetches
 * the profile, caches the raw reply under "user_info" and fills the name and avatar. The other
 * three count unread items for each message kind into separate fields and sum them into the badge.
 * Replies arrive independently, so the badge is recomputed after each one, and a non-zero reply
 * code is passed to utils.auto_Login together with the activity.
 */
package com.belrovo.kflifeclient.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.UserInfoBean;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心。未登录时显示登录按钮，登录后显示头像、昵称和未读消息数。
 * 布局中的点击通过 android:onClick 交给 MainActivity 的 onclick、gallery、camera。
 */
@SuppressLint("NewApi")
public class FragmentUserCenter extends Fragment {
	/**
	 * 用户信息面板
	 */
	@ViewInject(R.id.myinfo)
	public View myinfo;
	/**
	 * 登录面板
	 */
	@ViewInject(R.id.Login)
	public View Login;
	/**
	 * 更换头像的面板(相册、拍照、取消)
	 */
	@ViewInject(R.id.avatar_photo_camera_layout)
	public View avatar_photo_camera_layout;
	@ViewInject(R.id.avatar)
	ImageView avatar;
	@ViewInject(R.id.user_name)
	TextView user_name;
	@ViewInject(R.id.message_num)
	TextView message_num;

	/**
	 * 未读的@我、评论、系统消息数
	 */
	public int message_at_num;
	/**
	 * These counters keep their values across resumes until a new reply for the same kind
	 * overwrites them, so a failed or rejected request leaves the old count in the sum.
	 */
	public int message_comment_num;
	public int message_system_num;

	/**
	 * Created once per view creation and reused for every avatar load on this page.
	 */
	private BitmapUtils bitmapUtils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_user_center, container, false);
		ViewUtils.inject(this, v);
		bitmapUtils = new BitmapUtils(getActivity());
		return v;
	}

	/**
	 * Runs on every return to this page, so the panels, the profile and the counts refresh each
	 * time; the presence of a stored token is the only login test.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (MyApplication.sp.getString(Const.TOKEN, null) == null) {
			myinfo.setVisibility(View.GONE);
			Login.setVisibility(View.VISIBLE);
		} else {
			myinfo.setVisibility(View.VISIBLE);
			Login.setVisibility(View.GONE);
			initUserInfo();
			initMessageCount();
		}
	}

	// 加载用户的昵称和头像
	public void initUserInfo() {
		String token = MyApplication.sp.getString(Const.TOKEN, null);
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
				// The reply is ignored when parsing fails or data is missing, even if the code is
				// non-zero; only a parsed reply with data reaches the code check.
				if (Result != null && Result.getData() != null) {
					if (Result.getCode() == 0) {
						// The whole raw JSON string is cached, not just the fields shown here, and
						// it is committed before the views are filled.
						MyApplication.editor.putString("user_info", response.result);
						MyApplication.editor.commit();
						// Falls back to username only when name is null; an empty name is still
						// shown as empty text.
						if (Result.getData().getName() != null) {
							user_name.setText(Result.getData().getName());
						} else {
							user_name.setText(Result.getData().getUsername());
						}
						bitmapUtils.display(avatar, Result.getData().getAvatar());
					} else {
						utils.auto_Login(Result.getCode(), getActivity());
					}
				}
			}
		});
	}

	// 未读消息数:@我的、评论我的、系统消息
	public void initMessageCount() {
		// The three requests run concurrently and each writes only its own counter; the index 0, 1
		// or 2 selects which field countUnread updates.
		countUnread("tweet_at_me", 0);
		countUnread("tweet_notice", 1);
		countUnread("app_message", 2);
	}

	private void countUnread(String method, final int which) {
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", method);
		para.addBodyParameter("token", token);
		// The same limit of 100 is sent with every list request, so each count covers only the
		// items returned in that one reply.
		para.addBodyParameter("limit", "100");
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

			// Failures are silent here, and the previous count for that kind still contributes to
			// the badge.
			@Override
			public void onFailure(HttpException error, String message) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject obj = new JSONObject(response.result);
					// A non-zero code hands off to auto_Login and returns before any counter
					// changes; a missing code throws JSONException, which is caught below.
					if (obj.getInt("code") != 0) {
						utils.auto_Login(obj.getInt("code"), getActivity());
						return;
					}
					// A missing data or list key throws JSONException, which the catch swallows,
					// leaving all counters as they were.
					JSONArray list = obj.getJSONObject("data").getJSONArray("list");
					int num = 0;
					for (int i = 0; i < list.length(); i++) {
						// optString turns a numeric 1 into "1" as well, so both forms count as
						// unread; any other value, including a missing key, counts as read.
						if ("1".equals(list.getJSONObject(i).optString("unread"))) {
							num++;
						}
					}
					if (which == 0) {
						message_at_num = num;
					} else if (which == 1) {
						message_comment_num = num;
					} else {
						message_system_num = num;
					}
					// Example: at-me 2, comments 0 and system 3 give a badge of "5"; when all
					// three are 0 the badge is hidden, though its text is still set to "0".
					int all = message_at_num + message_comment_num + message_system_num;
					message_num.setVisibility(all == 0 ? View.GONE : View.VISIBLE);
					message_num.setText("" + all);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
