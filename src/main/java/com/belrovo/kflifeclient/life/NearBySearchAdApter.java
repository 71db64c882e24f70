/*
 * Adapts a list of map POI search results to two-line rows, with the name on the first line and
 * the address on the second, using the platform's simple_list_item_2 layout.
 */
package com.belrovo.kflifeclient.life;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * 周边检索结果：名称和地址
 */
public class NearBySearchAdApter extends BaseAdapter {
	private Context context;
	private List<PoiInfo> list;

	/**
	 * The list must be non-null; the adapter keeps the caller's list itself, so changes to it show
	 * after notifyDataSetChanged.
	 */
	public NearBySearchAdApter(Context context, List<PoiInfo> list) {
		this.context = context;
		this.list = list;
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
		// Recycled rows are reused as they are; both texts are overwritten on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		PoiInfo poi = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(poi.name);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(poi.address);
		return convertView;
	}
}
