/*
 * Hosts a map fragment plus a header button that toggles a bottom panel listing nearby communities
 * from the fragment's data. Showing the panel builds a fresh adapter over map.ListInfo and
 * attaches a row click handler that opens ActivityCommunity with that community's name and id,
 * then slides the panel in. Hiding slides it out and sets it GONE once the animation ends. The
 * header icon swaps between the list and map images to mirror which view the next tap will bring.
 */
package com.belrovo.kflifeclient.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.NearByCommunityBean;
import com.belrovo.kflifeclient.fragment.FragmentMapNew;
import com.belrovo.kflifeclient.homepage.ActivityCommunity;

import java.util.List;

public class ActivityMap extends BaseActivity {
	private Button right;
	private ImageView map_iv;
	private TextView title;
	private FragmentMapNew map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
		map = new FragmentMapNew();
		// commit only schedules the add, so the fragment's views may not exist yet when initView
		// runs; they are first touched later, from the click listener.
		getFragmentManager().beginTransaction().add(R.id.ac_map, map).commit();

		initView();
	}

	@Override
	public void initView() {
		right = (Button) findViewById(R.id.right);
		right.setVisibility(View.GONE);
		map_iv = (ImageView) findViewById(R.id.map_iv);
		map_iv.setVisibility(View.VISIBLE);
		map_iv.setImageResource(R.drawable.btn_list);
		map_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The panel's state is read from whether the list view is currently shown, so no
				// separate flag has to be kept in sync.
				if (map.nearByListView.isShown()) {
					map_iv.setImageResource(R.drawable.btn_list);
					final Animation operatingAnim = AnimationUtils.loadAnimation(ActivityMap.this, R.anim.nearby_listview_out);
					LinearInterpolator lin = new LinearInterpolator();
					operatingAnim.setInterpolator(lin);
					map.bottom_layout.startAnimation(operatingAnim);
					// GONE is applied in onAnimationEnd so the panel stays visible while it slides
					// out; hiding it earlier would cut the animation off.
					operatingAnim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							map.bottom_layout.setVisibility(View.GONE);
						}
					});
				} else {
					map_iv.setImageResource(R.drawable.btn_map);
					map.bottom_layout.setVisibility(View.VISIBLE);
					// A new adapter is made on every open, so the rows reflect whatever ListInfo
					// holds at that moment.
					NearbyListViewAdapter nada = new NearbyListViewAdapter(map.ListInfo);
					map.nearByListView.setAdapter(nada);
					map.nearByListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
							Intent it = new Intent(ActivityMap.this, ActivityCommunity.class);
							// The clicked row position indexes the same list the adapter was built
							// on, so row and community line up.
							it.putExtra("community", map.ListInfo.get(index).getName());
							it.putExtra("id", map.ListInfo.get(index).getId());
							startActivity(it);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});
					map.bottom_layout.setVisibility(View.VISIBLE);
					final Animation operatingAnim = AnimationUtils.loadAnimation(ActivityMap.this, R.anim.nearby_listview_in);
					LinearInterpolator lin = new LinearInterpolator();
					operatingAnim.setInterpolator(lin);
					map.bottom_layout.startAnimation(operatingAnim);
				}
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText("地图");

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

	/* 附近社区listview适配器 */
	public class NearbyListViewAdapter extends BaseAdapter {
		private List<NearByCommunityBean.Data.CompoundData> ListInfo;

		public NearbyListViewAdapter(List<NearByCommunityBean.Data.CompoundData> ListInfo) {
			super();
			this.ListInfo = ListInfo;
		}

		@Override
		public int getCount() {
			return ListInfo.size();
		}

		@Override
		public Object getItem(int location) {
			return ListInfo.get(location);
		}

		@Override
		public long getItemId(int location) {
			// The row position doubles as the item id.
			return location;
		}

		@Override
		public View getView(int location, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row inflates the item layout and caches its child views in
			// a ViewHolder tag, while a reused row takes them back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityMap.this).inflate(R.layout.fragment_map_nearby_listview_item, null);
				holder = new ViewHolder();
				holder.communityPic = (ImageView) convertView.findViewById(R.id.communityPic);
				holder.communityName = (TextView) convertView.findViewById(R.id.communityName);
				holder.communityNum = (TextView) convertView.findViewById(R.id.communityNum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// getVirtual must hold a decimal integer, or parseInt throws NumberFormatException.
			// The value 0 picks the real-community icon and 1 the virtual one; any other value
			// leaves the icon untouched.
			int type = Integer.parseInt(ListInfo.get(location).getVirtual());
			if (type == 0) {
				holder.communityPic.setImageResource(R.drawable.map_community_r);
			} else if (type == 1) {
				holder.communityPic.setImageResource(R.drawable.map_community_v);
			}

			// For a display_num of 12 this reads 共12块标牌.
			holder.communityNum.setText("共" + ListInfo.get(location).getDisplay_num() + "块标牌");
			holder.communityName.setText(ListInfo.get(location).getName());
			return convertView;
		}

		public class ViewHolder {
			public TextView communityName;
			public TextView communityNum;
			public ImageView communityPic;
		}
	}
}
