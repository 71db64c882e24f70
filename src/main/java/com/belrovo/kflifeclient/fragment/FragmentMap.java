/*
 * Shows a Baidu map centred on the user's position and pins the nearby communities returned by the
 * app's API. initView wires the map listeners and starts a LocationClient. The location listener
 * stores the fix, centres the map, writes the city to preferences and stops the client. When the
 * map stops moving, the handler runs NewLocateNearby, which turns the screen centre into a LatLng,
 * skips the call if that point is within 1000 m of the last search unless forced, and then posts
 * compound_search. A successful reply draws one marker per community. Tapping a marker opens an
 * info window that leads to ActivityCommunity.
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
import com.belrovo.kflifeclient.bean.NearByCommunityBean.Data.CompoundData;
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

/*         附近界面地图
 */
@SuppressLint("NewApi") public class FragmentMap extends Fragment{
	/**
	 * Display size in pixels; half its width and height gives the screen point that is turned into
	 * the search centre.
	 */
	private DisplayMetrics dm;
	public ListView nearByListView;
	public LinearLayout bottom_layout;
	private FrameLayout centerImage;
	private LayoutInflater inflater;

	private MapView mMapView;
	public BaiduMap mBaiduMap;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	
	private Button myLocation;
	private ImageView myRadar;
	
	boolean isFirstLoc = true; // 是否首次定位
	private LocationClient mLocClient; //百度地图
	/**
	 * Registered with mLocClient in initView; it is an inner class, so it reaches the map and the
	 * host activity directly.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private WaveDrawable waveDrawable;
	
	private InfoWindow mInfoWindow;
	/**
	 * Static, so other classes see the communities from the latest successful search. initView
	 * resets it to an empty list, and each successful reply replaces it with the reply's own list.
	 */
	public static List<CompoundData> ListInfo;
	
	// 1：地图移动后按距离刷新小区，2：强制刷新
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is built with no looper argument, so it binds to the looper of the
			// thread that creates the fragment, and both refresh paths run there.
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
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_map,container,false);
		initView(v);
	    // First refresh runs 5 seconds after the view is created, on the main thread as message 1.
	    // It is not forced, so it still passes through the 1000 m gate.
	    handler.sendEmptyMessageDelayed(1, 5000);
		return v;
	}
	/**
	 * Centre of the last search. It starts at (0,0), so the first unforced check measures from
	 * there; a real position is thousands of kilometres away, so that check passes the 1000 m
	 * gate.
	 */
	public LatLng mpoint=new LatLng(0,  0);
	public void LocateNearby(boolean flag)
	{
		
		Point p = new Point(dm.widthPixels / 2, dm.heightPixels / 2);
		LatLng point = mBaiduMap.getProjection().fromScreenLocation(p);
		double lenth = DistanceUtil.getDistance(mpoint, point);
		if (lenth<=1000&&!flag) {
			return;
		}
		mpoint=point;
		
		mBaiduMap.clear();
		PoiSearch mPoiSearch = PoiSearch.newInstance();  
		OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {  
		  
		    @Override  
		    public void onGetPoiDetailResult(PoiDetailResult result) {  
		    	utils.l("获取Place详情页检索结果====" + result.toString());  
		    } 
		    
		    @Override  
		    public void onGetPoiResult(PoiResult result) {  
		        if (result == null || result.getAllPoi() == null || result.getAllPoi().size() <= 0) {  
		            return;  
		        }  
		        List<PoiInfo> infolist = result.getAllPoi();  
		        for (int i = 0; i < infolist.size(); i++) {
		        	LatLng pp=infolist.get(i).location;
		        	String name=infolist.get(i).name;
		        	
		        	 LinearLayout rell=(LinearLayout) inflater.inflate(R.layout.fragment_map_community_icon, null);
		              TextView ttp=(TextView) rell.findViewById(R.id.mnum);
			           ttp.setText("22");
		         
			           BitmapDescriptor bitmapp=BitmapDescriptorFactory.fromBitmap(utils.getViewBitmap(rell));
			         
			           Bundle bb=new Bundle();
			           bb.putString("community", name);
			           OverlayOptions optionp=new MarkerOptions().position(pp).icon(bitmapp).extraInfo(bb);
			            
			           mBaiduMap.addOverlay(optionp);
				     }
		    }  
		};  
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);  
		
		PoiNearbySearchOption op = new PoiNearbySearchOption();  
		op.location(point);  
		op.radius(1000);  
		op.keyword("小区");  
		op.pageNum(1);  
		mPoiSearch.searchNearby(op);
	}
	/**
	 * Example: if a drag moves the centre 800 m from mpoint, message 1 returns here and nothing is
	 * fetched; at 1200 m the search runs and that centre becomes the new mpoint. Passing true
	 * skips the distance check.
	 */
	public void NewLocateNearby(boolean flag) {
		Point p = new Point(dm.widthPixels / 2, dm.heightPixels / 2);
		LatLng point = mBaiduMap.getProjection().fromScreenLocation(p);
		double lenth = DistanceUtil.getDistance(mpoint, point);
		if (lenth<=1000&&!flag)
		{
			return;
		}
		
		mpoint = point;
		Const.MYLatLng=point;  // 至全局
		// Old markers and any open info window are cleared before the request, so the map stays
		// empty until the reply arrives, or stays empty if the request fails.
		mBaiduMap.clear();
		searchNearbyCommunity(point);

	}
	
	/**
	 * Posts a form request with the centre's longitude and latitude, and draws the reply as
	 * markers. The failure callback is empty, so a network error leaves the map cleared.
	 */
	public void searchNearbyCommunity(LatLng point){
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "compound_search");
		para.addBodyParameter("lng", point.longitude+"");
		para.addBodyParameter("lat", point.latitude+"");
		para.addBodyParameter("radius", "1");
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("format", "json");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onFailure(HttpException exception, String error) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A body that cannot be parsed, or one with no data section, ends the callback
				// without any change.
				NearByCommunityBean Result=utils.json2Bean(responseInfo.result, NearByCommunityBean.class);
				if (Result==null|| Result.getData()==null) {
					return;
				}
				
				// Code 0 means success. The raw JSON is then cached in shared preferences under
				// "compound_search" before it is drawn.
				if (Result.getCode() == 0) {
					MyApplication.editor.putString("compound_search", responseInfo.result);
					MyApplication.editor.commit();
					
					    List<CompoundData> listCompoundData = Result.getData().getCompound();
					    // ListInfo points to the same list that is drawn, not to a copy.
					    ListInfo = listCompoundData;
					    for (int i = 0; i < listCompoundData.size(); i++) {
					    	// Latitude and longitude arrive as strings. A value that is not
					    	// numeric throws NumberFormatException here and stops the loop.
					    	LatLng pp=new LatLng(Double.parseDouble(listCompoundData.get(i).getLat()), Double.parseDouble(listCompoundData.get(i).getLng()));
					    	String name=listCompoundData.get(i).getName();
					    	
					    	 LinearLayout rell=(LinearLayout) inflater.inflate(R.layout.fragment_map_community_icon, null);
					    	 ImageView img = (ImageView) rell.findViewById(R.id.img);
					    	 // Only 1 and 0 pick an icon. Any other value keeps the image from the
					    	 // layout, and a non-numeric value throws.
					    	 int type = Integer.parseInt(listCompoundData.get(i).getVirtual());
					    	//  1:虚拟小区 ，0:正式/真实小区 
					    	 if(type == 1){
					    		 img.setImageResource(R.drawable.map_community_v);					    		 
					    	 }else if(type == 0){
					    		 img.setImageResource(R.drawable.map_community_r);
					    	 }
				              TextView ttp = (TextView) rell.findViewById(R.id.mnum);
					           ttp.setText(listCompoundData.get(i).getDisplay_num());
					            
					           // Markers take bitmap icons, so the inflated icon layout, with its
					           // count text, is rendered to a bitmap.
					           BitmapDescriptor bitmapp=BitmapDescriptorFactory.fromBitmap(utils.getViewBitmap(rell));
					           
					           // The marker click listener reads these three keys back to fill the
					           // info window and to build the ActivityCommunity intent.
					           Bundle bb=new Bundle();
					           bb.putString("community", name);  // 传title/id/num
					           bb.putString("id", listCompoundData.get(i).getId());
					           bb.putString("num", listCompoundData.get(i).getDisplay_num());
					           OverlayOptions optionp=new MarkerOptions().position(pp).icon(bitmapp).extraInfo(bb);
					           
					           mBaiduMap.addOverlay(optionp);
					     }
					
				} else {
					utils.auto_Login(Result.getCode(), getActivity());
				}
				
			}
			
		});
		
	}
	
	/**
	 * dm and inflater must be set here before any refresh runs. The first refresh is delayed in
	 * onCreateView, and later refreshes come from map movement.
	 */
	private void initView(View v){
		myRadar=(ImageView) v.findViewById(R.id.myRadar);
		waveDrawable = new WaveDrawable(Color.parseColor("#00868B"),60);
        waveDrawable.setWaveInterpolator(new DecelerateInterpolator());
        waveDrawable.startAnimation();
        myRadar.setBackgroundDrawable(waveDrawable);
        bottom_layout=(LinearLayout) v.findViewById(R.id.bottom_layout);
        // Each newly created view starts with an empty shared list until its first successful
        // search.
        ListInfo = new ArrayList<CompoundData>();
        inflater=LayoutInflater.from(getActivity());
        nearByListView=(ListView) v.findViewById(R.id.nearByListView);
        centerImage=(FrameLayout) v.findViewById(R.id.centerImage);
        
        //地图 
        dm=getResources().getDisplayMetrics();
		mMapView=(MapView)v.findViewById(R.id.bmapView);
		
		mBaiduMap = mMapView.getMap();
		// 屏蔽百度地图的logo
		View child = mMapView.getChildAt(1);
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)){
		    child.setVisibility(View.INVISIBLE);
		}
		
		mMapView.showZoomControls(false);  //不显示缩放控件和比例尺
		mMapView.showScaleControl(false);
		//单击地图 事件监听
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			
			@Override
			public void onTouch(MotionEvent event) {
				// Only a touch-down hides the info window. The bottom-list check below runs for
				// every touch event.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mBaiduMap.hideInfoWindow();
					break;
				default:
					break;
				}	
				// While the bottom list is showing, a touch starts its slide-out animation. The
				// list becomes GONE only when the animation ends, and the host's mode button
				// switches back to the list icon.
				if (bottom_layout.isShown())
				{
					Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.nearby_listview_out);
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
			        MainActivity mainActivity=(MainActivity) getActivity();
			        mainActivity.top_mode.setImageResource(R.drawable.btn_list);
				}
				
			}
		});
		//地图状态改变事件监听
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener()  
		{  
		    //地图状态改变开始时的操作  
		    @Override  
		    public void onMapStatusChangeStart(MapStatus paramMapStatus)  
		    {  
		    	// The centre pin animates while the map moves; the finish callback clears that
		    	// animation and shows the pin again.
		    	Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.center);
				LinearInterpolator lin = new LinearInterpolator();
		        operatingAnim.setInterpolator(lin);
		        centerImage.startAnimation(operatingAnim);
		    }  
		    //地图状态改变结束时的操作（最重要）  
		    @Override  
		    public void onMapStatusChangeFinish(MapStatus paramMapStatus)  
		    {  
		        //如果发生了放大、改变位置、缩小 就刷新覆盖物(marker)  
	    		centerImage.setVisibility(View.VISIBLE);
	    		centerImage.clearAnimation();
	    		// Refreshes through message 1, so it is not forced and small pans under 1000 m
	    		// fetch nothing.
	    		handler.sendEmptyMessage(1);
		    }  
		  
		    @Override  
		    public void onMapStatusChange(MapStatus paramMapStatus)  
		    {  
		    }  
		});  
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true); 
		
		 // The zoom is set before the first fix arrives; the first fix later moves the centre
		 // without changing the zoom.
		 MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
	      mBaiduMap.setMapStatus(msu);
		//设置定位客户端
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll is the coordinate system the Baidu map uses, so a fix can be placed on it without
		// conversion.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		final int timeMillis=2*60*1000;  // 2分钟
		// onReceiveLocation stops the client after it handles a fix, so this two-minute interval
		// does not bring repeated reports; startLoction has to restart the client.
		option.setScanSpan(timeMillis);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		//地图图片覆盖物单击事件监听
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(final Marker marker) {

				// The centre pin is hidden while the info window is open; onResume and the next
				// map-move finish show it again.
				centerImage.setVisibility(View.GONE);
				
				LinearLayout rel=(LinearLayout) inflater.inflate(R.layout.fragment_map_community_info_pop, null);
             	 TextView tt=(TextView) rel.findViewById(R.id.communityName);
             	 
             	 // Only markers built by searchNearbyCommunity carry the id and num keys; a marker
             	 // without them shows null in the window text.
             	 final Bundle b = marker.getExtraInfo();
             	 tt.setText(b.getString("community"));
             	 
             	 TextView communityNum=(TextView) rel.findViewById(R.id.communityNum);
             	 // Shows the text "共", then the display count, then "块标牌".
             	 communityNum.setText("共"+(b.getString("num"))+"块标牌");

                 rel.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         Intent intent = new Intent(getActivity(), ActivityCommunity.class);
                         intent.putExtra("community", b.getString("community"));
                         intent.putExtra("id", b.getString("id"));
                         startActivity(intent);
                         getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                     }
                 });

                 LatLng ll = marker.getPosition();
                 // The -100 y offset lifts the window above the marker's anchor point.
                 mInfoWindow = new InfoWindow(rel, ll, -100);
                 mBaiduMap.showInfoWindow(mInfoWindow);

                 // Returning true marks the click as handled by this listener.
                 return true;  

			}
		});	
	}
	
	/**
	 * Restarts the client that the location listener stopped, so a new fix is requested.
	 */
	public void startLoction() {
		mLocClient.start();
	}
	
    @Override  
    public void onDestroy() {  
    	// A pending refresh (the first one comes 5 seconds after the view) must not run on the
    	// destroyed map. The map view is destroyed first. The location client is stopped only if
    	// it was created.
    	handler.removeCallbacksAndMessages(null);
    	mMapView.onDestroy();
    	if (mLocClient != null)
    	{
    		mLocClient.stop();
    	}
		super.onDestroy();
    }  
    @Override  
    public void onResume() {  
    	super.onResume();
    	// Shows the centre pin again in case a marker click hid it before the fragment was paused.
    	centerImage.setVisibility(View.VISIBLE);
    }  
    @Override  
    public void onPause() {  
    	super.onPause();
    }
	public class MyLocationListenner implements BDLocationListener {
		@SuppressLint("InflateParams")
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Guards against a null fix, and against a view that was never created.
			if (location == null || mMapView == null)
				return;
			
			// Stores the latest fix in a static application field for other screens to read.
			MyApplication.mlocation=location;
			    // 设置定位数据
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 方向，顺时针0-360
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				// When isFirstLoc is true, the map pans to the fix and keeps the current zoom.
				if (isFirstLoc) {
					LatLng ll = new LatLng(location.getLatitude(),
							location.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				}
				// The city from this fix is saved to shared preferences and shown in the host's
				// top bar. setIsNeedAddress(true) is the option that makes getCity return a value.
				MyApplication.editor.putString("city", location.getCity());

				MyApplication.editor.commit();

				// The cast requires the host to be MainActivity; any other host throws
				// ClassCastException here.
				MainActivity mainActivity=(MainActivity) getActivity();
	    		mainActivity.top_city.setText(location.getCity());
				// Each fix ends location updates until startLoction runs again.
				mLocClient.stop();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
