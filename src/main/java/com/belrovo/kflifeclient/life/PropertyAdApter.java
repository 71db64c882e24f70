/*
 * Binds property notices to rows of activity_propertymore_item. The sign image is loaded by a
 * BitmapUtils created once per adapter, and the title is set as plain text. The content is parsed
 * as HTML so that its links can be tapped.
 */
package com.belrovo.kflifeclient.life;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.PropertyBean;
import com.belrovo.kflifeclient.utils.MxgsaTagHandler;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 物业通知列表：图标、标题和html内容
 */
public class PropertyAdApter extends BaseAdapter {
	private Context context;
	private List<PropertyBean.Data> list;
	private BitmapUtils bitmapUtils;

	public PropertyAdApter(Context context, List<PropertyBean.Data> list) {
		this.context = context;
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
	}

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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No view holder is kept, so each bind looks up the three views again on the reused row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_propertymore_item, parent, false);
		}
		PropertyBean.Data data = list.get(position);
		bitmapUtils.display((ImageView) convertView.findViewById(R.id.image), data.getSign());
		((TextView) convertView.findViewById(R.id.property_title)).setText(data.getTitle());
		TextView content = (TextView) convertView.findViewById(R.id.property_content);
		// A null content becomes empty text; no image getter is passed, and tags that Html does
		// not handle itself go to MxgsaTagHandler.
		content.setText(Html.fromHtml(data.getContent() == null ? "" : data.getContent(), null, new MxgsaTagHandler(context)));
		// Needed for links in the parsed HTML to respond to taps.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		return convertView;
	}
}
