/*
 * Shows a list of cities from the base_city request and, alongside it, a single location fix whose
 * city name appears in tv2. Tapping a city row opens ActivityMyCommunityChoiceNew with that city's
 * id, while tapping tv2 opens it with the fix's coordinates; both pass COMMUNITY_TYPE through and
 * use request code 10. list and listId are filled in the same order, so a row position finds its
 * id in listId. When the child reports judge "1", this screen forwards judge and home with result
 * 23 and closes; back and key presses also return 23, without extras.
 */
package com.belrovo.kflifeclient.usercenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.CityAndDistrictBean;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyConuityChoice extends BaseActivity {
	/**
	 * Created in initLoc and stopped by the listener after the first fix.
	 */
	private LocationClient mLocClient;
	private ListView listView;
	/**
	 * City names shown in the list; listId holds the matching ids at the same indexes.
	 */
	private List<String> list;
	private List<String> listId;

	private TextView tv2;
	private Button right;
	private TextView title;

	private String community_type;

	/**
	 * Registered with the location client in initLoc.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_community);

		// Must run before initLoc: the location listener writes to tv2, which is only looked up in
		// initView.
		initView();// 视图资源

		initLoc();// 定位
	}

	public void initLoc() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// The lng and lat later passed to the next screen are in this bd09ll coordinate type.
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setIsNeedAddress(true);
		// Asks for a fix every 120000 ms, that is every 2 minutes, but the listener stops the
		// client after the first one.
		option.setScanSpan(120000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void initView() {
		listView = (ListView) findViewById(R.id.listview_choice_com);
		tv2 = (TextView) findViewById(R.id.tv2);

		right = (Button) findViewById(R.id.right);
		title = (TextView) findViewById(R.id.title);

		right.setVisibility(View.INVISIBLE);
		title.setText("选择城市");

		list = new ArrayList<String>();
		listId = new ArrayList<String>();

		// Kept so it can be passed on to the compound search screen.
		community_type = getIntent().getStringExtra("COMMUNITY_TYPE");

		getCityList();
	}

	/**
	 * Loads all cities with one base_city request; failures are ignored and leave the list empty.
	 */
	public void getCityList() {
		String token = MyApplication.sp.getString(Const.TOKEN, null);

		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "base_city");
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
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 返回数据
						CityAndDistrictBean Result = utils.json2Bean(
								responseInfo.result, CityAndDistrictBean.class);
						// Appends without clearing, which holds because this runs once, from
						// initView.
						if (Result != null && Result.getData() != null) {
							for (int i = 0; i < Result.getData().size(); i++) {
								list.add(Result.getData().get(i).getName());
								listId.add(Result.getData().get(i).getId());
							}
							// A fresh adapter is set on the list view once the names are in place.
							Adapter adapter = new Adapter(
									ActivityMyConuityChoice.this, list);
							listView.setAdapter(adapter);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a child reply with judge "1" is forwarded; any other reply leaves this screen open.
		if (data.getStringExtra("judge") != null
				&& data.getStringExtra("judge").equals("1")) {
			Intent in = new Intent();
			in.putExtra("judge", "1");
			in.putExtra("home", data.getStringExtra("home"));
			// Passes the followed compound's name on in home with result 23.
			setResult(23, in);
			finish();
		}
	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent in = new Intent();
			setResult(23, in);
			finish();
			break;
		}
	}

	/**
	 * Draws city names and opens the compound search for the tapped row.
	 */
	class Adapter extends BaseAdapter {
		private Context context;
		private List<String> list;

		public Adapter(Context context, List<String> list) {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_choice_community_item, null);
				holder = new Holder();
				holder.choice_connuity_tv = (TextView) convertView
						.findViewById(R.id.choice_connuity_tv);
				holder.rela = (RelativeLayout) convertView
						.findViewById(R.id.rela);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.choice_connuity_tv.setText(list.get(position));

			// The listener is set on every getView call, so a recycled row always opens the city
			// at its current position.
			holder.rela.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(ActivityMyConuityChoice.this,
							ActivityMyCommunityChoiceNew.class);
					// Same index in listId as the name shown from list.
					in.putExtra("id", listId.get(position));
					in.putExtra("COMMUNITY_TYPE", community_type);
					startActivityForResult(in, 10);
				}
			});
			return convertView;
		}
	}

	class Holder {
		TextView choice_connuity_tv;
		RelativeLayout rela;
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@SuppressLint("InflateParams")
		@Override
		public void onReceiveLocation(final BDLocation location) {

			// Shows the city of the fix; tv2 stays without a click listener until the first fix
			// arrives.
			tv2.setText(location.getCity());

			tv2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(ActivityMyConuityChoice.this,
							ActivityMyCommunityChoiceNew.class);
					// This path sends lng/lat instead of a city id.
					in.putExtra("lng", location.getLongitude() + "");
					in.putExtra("COMMUNITY_TYPE", community_type);
					in.putExtra("lat", location.getLatitude() + "");
					startActivityForResult(in, 10);
				}
			});

			// Stopping here keeps only the first fix, so tv2 and its coordinates never change
			// afterwards.
			mLocClient.stop();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets result 23 before any key reaches the default handling, so if Back closes the screen
		// the caller receives 23.
		Intent in = new Intent();
		setResult(23, in);
		
		return super.onKeyDown(keyCode, event);
	}
}
