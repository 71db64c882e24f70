/*
 * Shows one of three URL lists (news, active or coupon) from a JSON result passed in the launching
 * Intent as numbered rows, and opens the tapped row in ActivityWebView with the saved token
 * appended. initView reads the "title", "type" and "result" extras, parses result into OrderBean,
 * picks the list named by type, and binds it to both OrderAdapter and an item-click listener. Each
 * click reads the token again from MyApplication.sp, so a login made after the screen opened is
 * used without reloading; with no token the click opens ActivityLogin instead. The back button
 * finishes the screen through onclick.
 */
package com.belrovo.kflifeclient.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovo.kflifeclient.ActivityLogin;
import com.belrovo.kflifeclient.ActivityWebView;
import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.OrderBean;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ActivitySignInfoOrder extends BaseActivity{

	@ViewInject(R.id.back)
	Button back;
	@ViewInject(R.id.right)
	Button right;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.OrderListView)
	private ListView OrderListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ViewUtils.inject, which looks up the @ViewInject fields in
		// it; initView then relies on those fields being filled.
		setContentView(R.layout.activity_sign_info_order);
		ViewUtils.inject(this);
		initView();
	}
	@Override
	public void initView() {
		right.setVisibility(View.INVISIBLE);
		Intent intent = getIntent();
		// name is final because the click listeners below capture it as the web view title, and
		// OrderAdapter uses it as the row label prefix.
		final String name = intent.getStringExtra("title");
		title.setText(name);
		String type = intent.getStringExtra("type");
		String result = intent.getStringExtra("result");
		//判断是优惠卷优惠信息活动
		OrderBean order = utils.json2Bean(result, OrderBean.class);
		// The three branches differ only in which OrderBean list they read; a type matching none
		// of them leaves the ListView with no adapter and no rows.
		if(type.equals("news")){
			final ArrayList<String> ns = order.getData().getNews();
			OrderAdapter oda = new OrderAdapter(ns, name);
			OrderListView.setAdapter(oda);
			OrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The token is read at click time with a null default, so a missing key counts
					// as not logged in and the click goes to ActivityLogin with flag "other".
					String token = MyApplication.sp.getString(Const.TOKEN, null);
					if (token == null) {
						utils.t("请先登录");
						Intent intent_btn_login = new Intent();
						intent_btn_login.putExtra("flag", "other");
						intent_btn_login.setClass(ActivitySignInfoOrder.this, ActivityLogin.class);
						startActivity(intent_btn_login);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						Intent intent_lingqu = new Intent(ActivitySignInfoOrder.this, ActivityWebView.class);
						intent_lingqu.putExtra("title",name);
						// The entry and the token are joined with no separator, so each entry has
						// to end exactly where the token value belongs; ns.get(position) matches
						// the tapped row because the adapter shows this same list in the same
						// order.
						intent_lingqu.putExtra("url",ns.get(position)+token);
						startActivity(intent_lingqu);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});
		}else if(type.equals("active")){
			final ArrayList<String> as = order.getData().getActive();
			OrderAdapter oda = new OrderAdapter(as,name);
			OrderListView.setAdapter(oda);
			OrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String token = MyApplication.sp.getString(Const.TOKEN, null);
					if (token == null) {
						utils.t("请先登录");
						Intent intent_btn_login = new Intent();
						intent_btn_login.putExtra("flag", "other");
						intent_btn_login.setClass(ActivitySignInfoOrder.this, ActivityLogin.class);
						startActivity(intent_btn_login);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						Intent intent_lingqu = new Intent(ActivitySignInfoOrder.this, ActivityWebView.class);
						intent_lingqu.putExtra("title",name);
						// Same joining as the news branch, over the active list.
						intent_lingqu.putExtra("url",as.get(position)+token);
						startActivity(intent_lingqu);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});
		}else if(type.equals("coupon")){
			final ArrayList<String> cs = order.getData().getCoupon();
			OrderAdapter oda = new OrderAdapter(cs,name);
			OrderListView.setAdapter(oda);
			OrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String token = MyApplication.sp.getString(Const.TOKEN, null);
					if (token == null) {
						utils.t("请先登录");
						Intent intent_btn_login = new Intent();
						intent_btn_login.putExtra("flag", "other");
						intent_btn_login.setClass(ActivitySignInfoOrder.this, ActivityLogin.class);
						startActivity(intent_btn_login);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						Intent intent_lingqu = new Intent(ActivitySignInfoOrder.this, ActivityWebView.class);
						intent_lingqu.putExtra("title",name);
						// Same joining as the news branch, over the coupon list.
						intent_lingqu.putExtra("url",cs.get(position)+token);
						startActivity(intent_lingqu);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});
		}
	}
	@Override
	public void onclick(View v) {
		// Only the back button id is handled; the right button is hidden in initView, and other
		// ids do nothing.
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		}
	}	
	/**
	 * Shows only a numbered label for each URL entry, never the URL itself; getItemId returns the
	 * position.
	 */
	class OrderAdapter extends BaseAdapter {
		List<String> list;
		private LayoutInflater inflater;
		String name;
		public OrderAdapter(List<String> list,String name) {
			this.list = list;
			inflater = LayoutInflater.from(ActivitySignInfoOrder.this);
			this.name = name;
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
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the view tag, so the findViewById lookups run
			// only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.activity_mycommunity_mycollection_listview_item, null);
				holder.communityName = (TextView) convertView
						.findViewById(R.id.communityName);
				holder.img = (ImageView) convertView
						.findViewById(R.id.img);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Numbering is 1-based: position 0 shows number 1, position 4 shows number 5.
			holder.communityName.setText(name+"编号："+(position+1));
			// The shared item layout has a checkbox; it is set checked and hidden on every bind,
			// so recycled rows all look the same.
			holder.checkbox.setChecked(true);
			holder.checkbox.setVisibility(View.INVISIBLE);
			
			return convertView;
		}

		class ViewHolder {
			TextView communityName;
			ImageView img;
			CheckBox checkbox;
		}
	}
}
