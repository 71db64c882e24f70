/*
 * Shows the system message list. Every resume posts an app_message request with the saved token,
 * refills the list of JSON objects from data.list and refreshes the adapter. The adapter and the
 * click handler both read that same list by position, so the list contents and
 * notifyDataSetChanged must always change together. Tapping a row opens ActivityMessageDetail with
 * that row's title, content and id. A response with a nonzero code goes to utils.auto_Login and
 * leaves the rows already shown in place.
 */
package com.belrovo.kflifeclient.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表(app_message),点击进入 ActivityMessageDetail
 */
public class ActivityMessage extends BaseActivity {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.back)
	Button back;
	@ViewInject(R.id.right)
	Button right;
	@ViewInject(R.id.systemListView)
	ListView systemListView;

	/**
	 * The HTTP callback replaces the contents of this list, and the adapter and the item click
	 * handler index into it.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private MessageAdapter adapter = new MessageAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void initView() {
		title.setText("系统消息");
		right.setVisibility(View.GONE);
		systemListView.setAdapter(adapter);
		systemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter maps positions one to one onto list, so the clicked position picks
				// the same object the row displays.
				JSONObject data = list.get(position);
				Intent intent = new Intent(ActivityMessage.this, ActivityMessageDetail.class);
				intent.putExtra("title", data.optString("title"));
				intent.putExtra("content", data.optString("content"));
				intent.putExtra("id", data.optString("id"));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从详情返回时重新加载,已读标记随之更新
		getMessage();
	}

	/**
	 * Asks for at most 100 messages. If no token was ever saved, the token is null and the request
	 * is still sent.
	 */
	public void getMessage() {
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "app_message");
		para.addBodyParameter("token", token);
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

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure only shows a toast, and the previous rows stay on screen.
				utils.t("请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject obj = new JSONObject(response.result);
					// Any nonzero code returns before the list is touched. auto_Login acts only on
					// 1001, so any other code leaves the screen unchanged with no message.
					if (obj.getInt("code") != 0) {
						utils.auto_Login(obj.getInt("code"), ActivityMessage.this);
						return;
					}
					JSONArray array = obj.getJSONObject("data").getJSONArray("list");
					// The list is cleared only after parsing has reached the list array, so a
					// response without data.list keeps the old rows.
					list.clear();
					for (int i = 0; i < array.length(); i++) {
						list.add(array.getJSONObject(i));
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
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

	class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, because the JSON rows are not keyed here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Recycled rows keep their Holder in the view tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = BInflater.inflate(R.layout.activity_message_item, parent, false);
				holder = new Holder();
				holder.system_title = (TextView) convertView.findViewById(R.id.system_title);
				holder.system_time = (TextView) convertView.findViewById(R.id.system_time);
				holder.system_unread = (TextView) convertView.findViewById(R.id.system_unread);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			JSONObject data = list.get(position);
			holder.system_title.setText(data.optString("title"));
			// The server time is in seconds and is multiplied by 1000 for the formatter; for
			// example 1433133000 becomes 1433133000000 ms. A missing time gives 0.
			holder.system_time.setText(utils.getYearDateHourMinSS(data.optLong("time") * 1000));
			// Only the exact string "1" shows the unread marker. INVISIBLE rather than GONE keeps
			// the row's layout the same size either way.
			holder.system_unread.setVisibility("1".equals(data.optString("unread")) ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}

	class Holder {
		TextView system_title;
		TextView system_time;
		TextView system_unread;
	}
}
