/*
 * Binds ChatMsgEntity items to chat rows. getItemViewType maps the direction flag to two view
 * types, so the list recycles left and right rows separately. getView inflates the matching layout
 * once per row, caches its four views in a ViewHolder tag, and refills them on every bind.
 */
package com.belrovo.kflifeclient.life.neighborhood.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovo.kflifeclient.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 聊天列表:对方的消息靠左,自己的消息靠右
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private List<ChatMsgEntity> coll;
	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll) {
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 0 for received messages (left layout) and 1 for sent ones (right layout); both
		// values must stay below getViewTypeCount.
		return coll.get(position).getMsgType() ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns; with it, a recycled
		// row always has the layout its type needs.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// The layout is chosen only when a row is inflated; reused rows rely on the view types
			// above to match.
			convertView = mInflater.inflate(entity.getMsgType() ? R.layout.chatting_item_msg_left
					: R.layout.chatting_item_msg_right, parent, false);
			holder = new ViewHolder();
			holder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_sendtime.setText(entity.getDate());
		holder.tv_username.setText(entity.getName());
		holder.tv_chatcontent.setText(entity.getMessage());
		// A null path shows the default avatar, so a recycled row never keeps the previous
		// sender's picture.
		if (entity.getPath() != null) {
			bitmapUtils.display(holder.iv_userhead, entity.getPath());
		} else {
			holder.iv_userhead.setImageResource(R.drawable.avast_tou);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_sendtime;
		TextView tv_username;
		TextView tv_chatcontent;
		ImageView iv_userhead;
	}
}
