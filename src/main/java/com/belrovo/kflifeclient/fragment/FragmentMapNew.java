/*
 * Shows a Baidu map, centers it on the device's location fix, and plots nearby housing compounds
 * as numbered markers. The handler calls NewLocateNearby 5000 ms after the view is built and again
 * after each map pan or zoom finishes. NewLocateNearby searches only when the map center has moved
 * more than 1000 m from the last search point. The server reply is cached in preferences, kept in
 * the static ListInfo and drawn as markers. Tapping a marker opens an info window whose click
 * launches ActivityCommunity, while touching the map hides the window and slides away the bottom
 * list panel.
 */
package com.belrovo.kflifeclient.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.belrovo.kflifeclient.MainActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.NearByCommunityBean;
import com.belrovo.kflifeclient.homepage.ActivityCommunity;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.utils;
import com.belrovo.kflifeclient.widget.WaveDrawable;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FragmentMapNew extends Fragment {
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	BitmapDescriptor mCurrentMarker;
	private MapView mMapView;
	public BaiduMap mBaiduMap;
	private FrameLayout centerImage;
	private Button myLocation;
	private LayoutInflater inflater;
	/**
	 * Compounds from the latest successful server search. initView resets it to an empty list, and
	 * each code-0 reply replaces it wholesale; being static, it outlives this fragment instance.
	 */
	public static List<NearByCommunityBean.Data.CompoundData> ListInfo;
	// UI相关
	boolean isFirstLoc = true;// 是否首次定位
	private MyLocationConfiguration.LocationMode mCurrentMode;
	// 定位相关
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private InfoWindow mInfoWindow;
	private ImageView myRadar;

	private DisplayMetrics dm;

	private WaveDrawable waveDrawable;

	/**
	 * Map point of the last search. Starting at (0,0) makes the first distance check compare the
	 * map center against that origin.
	 */
	public LatLng mpoint = new LatLng(0, 0);

	// 周边小区列表
	public ListView nearByListView;
	public LinearLayout bottom_layout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_map, container, false);
		initView(v);
		// This refresh runs once, 5000 ms after the view is created, on the main thread as
		// message 1; onDestroy drops it if the fragment goes first.
		handler.sendEmptyMessageDelayed(1, 5000);
		return v;
	}

	/**
	 * Applies the same distance gate as NewLocateNearby, but finds places through the map SDK's
	 * POI search for the keyword 小区 within 1000 m, first result page. It plots one marker per
	 * result, each carrying only the name in its bundle. Results arrive asynchronously in
	 * onGetPoiResult, and a null or empty result leaves the map cleared.
	 */
	public void LocateNearby(boolean flag) {

		// Screen center taken from the display metrics, so a 1080x1920 display gives (540, 960);
		// the projection converts that pixel to a map coordinate.
		Point p = new Point(dm.widthPixels / 2, dm.heightPixels / 2);
		LatLng point = mBaiduMap.getProjection().fromScreenLocation(p);// 屏幕中心点经纬度
		// Searches when the center is more than 1000 m from mpoint or flag forces it. For example,
		// a 1200 m pan triggers a search, while an 800 m pan does not and leaves mpoint unchanged.
		if (DistanceUtil.getDistance(mpoint, point) > 1000 || flag) {
			mpoint = point;
			mBaiduMap.clear();
			PoiSearch mPoiSearch = PoiSearch.newInstance();
			OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {

				@Override
				public void onGetPoiResult(PoiResult result) {
					if (result == null || result.getAllPoi() == null
							|| result.getAllPoi().size() <= 0) {
						return;
					} else {
						List<PoiInfo> infolist = result.getAllPoi();
						for (int i = 0; i < infolist.size(); i++) {
							LatLng pp = infolist.get(i).location;
							String name = infolist.get(i).name;// 小区名

							LinearLayout rell = (LinearLayout) inflater
									.inflate(
											R.layout.fragment_map_community_icon,
											null);// 气泡图标
							TextView ttp = (TextView) rell.findViewById(R.id.mnum);
							ttp.setText("22");
							BitmapDescriptor bitmapp = BitmapDescriptorFactory
									.fromBitmap(utils.getViewBitmap(rell));
							Bundle bb = new Bundle();
							bb.putString("community", name);
							OverlayOptions optionp = new MarkerOptions()
									.position(pp).icon(bitmapp).extraInfo(bb);
							mBaiduMap.addOverlay(optionp);
						}
					}
				}

				@Override
				public void onGetPoiDetailResult(PoiDetailResult result) {
					utils.l("获取Place详情页检索结果====" + result.toString());
				}
			};
			mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
			PoiNearbySearchOption op = new PoiNearbySearchOption();
			op.location(point);
			op.radius(1000);
			op.keyword("小区");
			op.pageNum(1);
			mPoiSearch.searchNearby(op);// 发起周边搜索
		}
	}

	/**
	 * Server-backed search used by the handler. It applies the 1000 m gate, publishes the new
	 * center through Const.MYLatLng, and clears every overlay before the asynchronous request
	 * starts.
	 */
	public void NewLocateNearby(boolean flag) {

		Point p = new Point(dm.widthPixels / 2, dm.heightPixels / 2);
		LatLng point = mBaiduMap.getProjection().fromScreenLocation(p);// 屏幕中心点经纬度
		
		if (DistanceUtil.getDistance(mpoint, point) > 1000 || flag) {
			
			// mpoint moves before any reply arrives, so after a failed request no new search runs
			// until the center moves another kilometer or a forced call comes.
			mpoint = point;
			Const.MYLatLng = point;
			mBaiduMap.clear();
			searchNearbyCommunity(point);
		}
	}

	// 周边小区请求
	public void searchNearbyCommunity(LatLng point) {

		// Form parameters of the compound_search POST; the coordinates go as decimal strings built
		// by concatenation.
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "compound_search");
		para.addBodyParameter("lng", point.longitude + "");
		para.addBodyParameter("lat", point.latitude + "");
		para.addBodyParameter("radius", "1");
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("format", "json");
		para.addBodyParameter("virtual", "0");
		HttpUtils http = new HttpUtils();
		// The request is asynchronous, and only onSuccess acts, so a failed request leaves the
		// just-cleared map without markers.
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
					public void onFailure(HttpException exception, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						NearByCommunityBean Result = utils
								.json2Bean(
										responseInfo.result,
										NearByCommunityBean.class);
						// A null parse or missing data is ignored. Code 0 is handled as success,
						// and any other code is passed to utils.auto_Login with the activity.
						if (null != Result && null != Result.getData()) {
							int code = Result.getCode();
							if (0 == code) {
								// Keeps the raw JSON reply in preferences under compound_search
								// before the markers are built.
								MyApplication.editor.putString(
										"compound_search",
										responseInfo.result);
								MyApplication.editor.commit();
								List<NearByCommunityBean.Data.CompoundData> listCompoundData = Result
										.getData().getCompound();
								ListInfo = listCompoundData;
								for (int i = 0; i < listCompoundData.size(); i++) {
									int type = 0;
									// Latitude and longitude arrive as strings, and a non-numeric
									// value makes parseDouble throw, stopping the loop with the
									// remaining compounds unplotted.
									LatLng pp = new LatLng(Double.parseDouble(listCompoundData.get(i).getLat()),Double.parseDouble(listCompoundData.get(i).getLng()));
									String name = listCompoundData.get(i).getName();// 小区名

									LinearLayout rell = (LinearLayout) inflater
											.inflate(R.layout.fragment_map_community_icon,
															null);// 气泡图标
									
									ImageView img = (ImageView) rell.findViewById(R.id.img);
									// virtual 1 selects map_community_v and 0 selects
									// map_community_r; any other number keeps the layout's own
									// image.
									type = Integer.parseInt(listCompoundData.get(i).getVirtual());
									if(type==1){

										img.setImageResource(R.drawable.map_community_v);
									}else if(type==0){

										img.setImageResource(R.drawable.map_community_r);
									}
									// The marker icon is a bitmap snapshot of this inflated
									// layout, so the image and text must be set before
									// getViewBitmap renders it.
									TextView ttp = (TextView) rell.findViewById(R.id.mnum);
									ttp.setText(listCompoundData.get(i).getDisplay_num());
									BitmapDescriptor bitmapp = BitmapDescriptorFactory
											.fromBitmap(utils.getViewBitmap(rell));
									// The bundle carries community, id and num, which
									// onMarkerClick reads back for the info window and the
									// ActivityCommunity intent.
									Bundle bb = new Bundle();
									bb.putString("community", name);

									bb.putString("id", listCompoundData.get(i)
											.getId());
									bb.putString("num", listCompoundData.get(i)
											.getDisplay_num());

									OverlayOptions optionp = new MarkerOptions()
											.position(pp).icon(bitmapp)
											.extraInfo(bb);
									mBaiduMap.addOverlay(optionp);
								}
							} else {
								// 判断错误信息
								utils.auto_Login(code, getActivity());
							}
						}
					}
				});

	}

	/**
	 * Sets up the inflater, display metrics and views before the listeners that use them, then
	 * zooms the map to level 15. The location client starts last, so its first fix finds mBaiduMap
	 * already configured.
	 */
	private void initView(View v) {

		myRadar = (ImageView) v.findViewById(R.id.myRadar);

		// Radar pulse drawn as the background of myRadar, started here.
		waveDrawable = new WaveDrawable(Color.parseColor("#00868B"), 60);
		waveDrawable.setWaveInterpolator(new DecelerateInterpolator());
		waveDrawable.startAnimation();
		myRadar.setBackgroundDrawable(waveDrawable);

		bottom_layout = (LinearLayout) v.findViewById(R.id.bottom_layout);

		ListInfo = new ArrayList<NearByCommunityBean.Data.CompoundData>();
		inflater = LayoutInflater.from(getActivity());
		nearByListView = (ListView) v.findViewById(R.id.nearByListView);
		// 地图中心点
		centerImage = (FrameLayout) v.findViewById(R.id.centerImage);
		dm = getResources().getDisplayMetrics();

		// 地图初始化
		mMapView = (MapView) v.findViewById(R.id.bmapView);

		mBaiduMap = mMapView.getMap();
		// 删除百度地图logo
		View child = mMapView.getChildAt(1);
		if (child != null
				&& (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
		// 不显示地图缩放控件（按钮控制栏）
		mMapView.showZoomControls(false);
		// 隐藏比例尺
		mMapView.showScaleControl(false);

		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

			@Override
			public void onTouch(MotionEvent event) {

				// A press closes any open info window. Then, on every touch event while the bottom
				// panel is shown, the slide-out animation plays, and the panel becomes GONE only
				// when that animation ends.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mBaiduMap.hideInfoWindow();
					break;
				}
				if (bottom_layout.isShown()) {

					Animation operatingAnim = AnimationUtils.loadAnimation(
							getActivity(), R.anim.nearby_listview_out);
					LinearInterpolator lin = new LinearInterpolator();
					operatingAnim.setInterpolator(lin);
					bottom_layout.startAnimation(operatingAnim);
					operatingAnim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							bottom_layout.setVisibility(View.GONE);

						}
					});
					// Resets the host's top_mode icon to the list icon, only when the host is
					// MainActivity.
					if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).top_mode
							.setImageResource(R.drawable.btn_list);
				}
			}
		});
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {

				// While the map moves, the center pin plays the center animation.
				Animation operatingAnim = AnimationUtils.loadAnimation(
						getActivity(), R.anim.center);
				LinearInterpolator lin = new LinearInterpolator();
				operatingAnim.setInterpolator(lin);
				centerImage.startAnimation(operatingAnim);
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {

				// Re-shows the pin that a marker click hides, stops its animation, and queues
				// message 1 so a distance-gated search runs at the new center.
				centerImage.setVisibility(View.VISIBLE);
				centerImage.clearAnimation();
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
			}
		});
		mBaiduMap.setMyLocationEnabled(true);
		// Zoom level 15 is set before the first fix, so the later animateMapStatus moves only the
		// center.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		mBaiduMap.setMapStatus(msu);

		// 定位初始化
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Fixes come in bd09ll coordinates with address data, which lets the listener read the
		// city.
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setIsNeedAddress(true);
		// A 120000 ms (two-minute) scan span would repeat fixes, but onReceiveLocation stops the
		// client after the first usable one; startLoction starts it again.
		option.setScanSpan(120000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				centerImage.setVisibility(View.GONE);
				// Builds the info window from the marker's bundle, showing the name and a count
				// text of the form 共N块标牌 built from num.
				LinearLayout rel = (LinearLayout) inflater.inflate(R.layout.fragment_map_community_info_pop, null);
				TextView tt = (TextView) rel.findViewById(R.id.communityName);
				final Bundle b = marker.getExtraInfo();
				tt.setText(b.getString("community"));
				TextView communityNum = (TextView) rel.findViewById(R.id.communityNum);
				communityNum.setText("共"+b.getString("num")+"块标牌");
				
				rel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ActivityCommunity.class);

						intent.putExtra("community", b.getString("community"));
						intent.putExtra("id", b.getString("id"));
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				});
				LatLng ll = marker.getPosition();
				// Anchors the window at the marker with a -100 pixel vertical offset so it sits
				// above the icon; returning true consumes the click.
				mInfoWindow = new InfoWindow(rel, ll, -100);
				mBaiduMap.showInfoWindow(mInfoWindow);
				return true;
			}
		});
	}

	/**
	 * Restarts the client that onReceiveLocation stopped; the next fix updates the location dot
	 * and the saved city.
	 */
	public void startLoction() {
		mLocClient.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-shows the center pin, which marker clicks hide.
		centerImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		@SuppressLint("InflateParams")
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			// Shares the fix app-wide, then draws it as the location dot, using the fix radius as
			// accuracy and a fixed direction of 100.
			MyApplication.mlocation = location;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// The map pans to the fix only while isFirstLoc is true. The pan ends in
			// onMapStatusChangeFinish, which queues a nearby search around the user's position.
			if (isFirstLoc) {
				LatLng ll = new LatLng(location.getLatitude(), location
						.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}

			// Saves the city to preferences, then stops the client, so each start yields one
			// handled fix.
			MyApplication.editor.putString("city", location.getCity());
			MyApplication.editor.commit();
			mLocClient.stop();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	 /**
	  * Dispatcher for searches: message 1 runs the 1000 m gated search, message 2 forces a search
	  * regardless of distance, and other codes do nothing.
	  */
	 Handler handler = new Handler() {
	
	 @Override
	 public void handleMessage(Message msg) {
	 switch (msg.what) {
	 case 1:
	 NewLocateNearby(false);
	 break;
	 case 2:
	 NewLocateNearby(true);
	 break;
	 default:
	 break;
	 }
	 }
	 };

}
