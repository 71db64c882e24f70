/*
 * Shows the user's message hub: three unread counters passed in by the launching intent, and a
 * list of conversations loaded from the server. initView sets the counters and then calls
 * getMessage. getMessage posts a user_message_list request and, when the result code is zero,
 * binds the returned entries to MessageAdapter. Tapping a counter row opens the matching screen,
 * and a result coming back with code 1 or 2 hides the at or comment badge. Each list row opens a
 * chat with that entry's user id and nickname.
 */
package com.belrovo.kflifeclient.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.AllMessageListViewBean;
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

import java.util.List;

/**
 * 消息界面
 * 
 */
public class ActivityAllMessage extends BaseActivity {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.back)
	Button back;
	@ViewInject(R.id.right)
	Button right;

	@ViewInject(R.id.messageat)
	RelativeLayout messageat;
	@ViewInject(R.id.messagecomment)
	RelativeLayout messagecomment;
	@ViewInject(R.id.messagesystem)
	RelativeLayout messagesystem;
	@ViewInject(R.id.messageListView)
	ListView messageListView;
	@ViewInject(R.id.messageatnum)
	Button messageatnum;
	@ViewInject(R.id.messagecommentnum)
	Button messagecommentnum;
	@ViewInject(R.id.messagesystemnum)
	Button messagesystemnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_message);

		ViewUtils.inject(this);
		// Runs after ViewUtils.inject, so the injected views it touches are already set.
		initView();
	}

	@Override
	public void initView() {
		title.setText("消息");
		right.setVisibility(View.GONE);
		Intent intent = getIntent();
		// Each count defaults to 0 when its extra is absent, which hides that badge.
		int at = intent.getIntExtra("at", 0);
		int comment = intent.getIntExtra("comment", 0);
		int system = intent.getIntExtra("system", 0);

		// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
		// when the count is zero.
		if (at == 0) {
			messageatnum.setVisibility(View.INVISIBLE);
		} else {
			messageatnum.setVisibility(View.VISIBLE);
			messageatnum.setText("" + at);
		}

		if (comment == 0) {
			messagecommentnum.setVisibility(View.INVISIBLE);
		} else {
			messagecommentnum.setVisibility(View.VISIBLE);
			messagecommentnum.setText("" + comment);
		}

		if (system == 0) {
			messagesystemnum.setVisibility(View.INVISIBLE);
		} else {
			messagesystemnum.setVisibility(View.VISIBLE);
			messagesystemnum.setText("" + system);
		}
		getMessage();
	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.messageat:
			Intent messageat = new Intent(ActivityAllMessage.this,
					ActivityAtMe.class);
			// Passes request codes 1 and 2, but onActivityResult tests only the result code that
			// the child screen sets.
			startActivityForResult(messageat, 1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.messagecomment:
			Intent messagecomment = new Intent(ActivityAllMessage.this,
					ActivityNotice.class);
			startActivityForResult(messagecomment, 2);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.messagesystem:
			Intent intent_message = new Intent(ActivityAllMessage.this,
					ActivityMessage.class);
			startActivity(intent_message);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks resultCode, not requestCode. A child finishing with code 1 hides the at badge and
		// code 2 hides the comment badge; any other code leaves both as they were.
		if (resultCode == 1) {
			messageatnum.setVisibility(View.INVISIBLE);
		} else if (resultCode == 2) {
			messagecommentnum.setVisibility(View.INVISIBLE);
		}

	}

	public void getMessage() {
		// Reads the token from shared preferences; it is null when no token has been stored.
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "user_message_list");
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("token", token);
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("length", "100");
		para.addBodyParameter("limit", "100");
		para.addBodyParameter("format", "json");
		HttpUtils http = new HttpUtils();
		// The request is asynchronous and only onSuccess acts on the reply. A failed request
		// leaves the list empty or as it was last set.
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

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AllMessageListViewBean Result = utils.json2Bean(
								responseInfo.result, AllMessageListViewBean.class);
						// A null bean is skipped, and the screen does not change.
						if (Result != null) {
							// Only code 0 fills the list, with a new adapter replacing any earlier
							// one. Any other code goes to utils.auto_Login along with this
							// activity.
							if (Result.getCode() == 0) {
								List<AllMessageListViewBean.DataEntity> datas = Result.getData();
								MessageAdapter mada = new MessageAdapter(
										datas);
								messageListView.setAdapter(mada);
							} else{
								utils.auto_Login(Result.getCode(), ActivityAllMessage.this);
							}
								
						}

					}
				});

	}

	/**
	 * Adapter over the entries of one response. It keeps the list it is given, so getCount and
	 * getItem read that list, and row positions double as item ids.
	 */
	class MessageAdapter extends BaseAdapter {

		List<AllMessageListViewBean.DataEntity> datas;

		public MessageAdapter(List<AllMessageListViewBean.DataEntity> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is given. Recycled rows reuse the
			// ViewHolder stored as the view's tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = BInflater.inflate(
						R.layout.activity_all_message_listveiw_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.image = (CircleImageView) convertView
						.findViewById(R.id.image);
				holder.messageLayout = (LinearLayout) convertView.findViewById(R.id.messageLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AllMessageListViewBean.DataEntity data = datas.get(position);
			holder.name.setText(data.getNickname());
			bBitmapUtils.display(holder.image, data.getUseravatar());
				
			// Captured as finals on each bind. The click listener is replaced every bind, so a
			// recycled row opens the chat for its current entry, not the one it first showed.
			final String id = data.getUserid();
			final String name = data.getNickname();
			holder.messageLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent =new Intent();
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					intent.setClass(ActivityAllMessage.this, MessageChatActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});

			return convertView;
		}

		class ViewHolder {
			LinearLayout messageLayout;//总布局
			CircleImageView image;
			TextView name;
		}
	}

}
