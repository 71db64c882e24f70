/*
 * Searches Baidu Map points of interest near a stored location for the keyword passed in the
 * "title" extra, and lists the matches. onCreate injects the views, sets the title, registers this
 * activity as the PoiSearch listener and starts the search. onGetPoiResult puts the matches into
 * listview through a NearBySearchAdApter. onDestroy releases the searcher.
 */
package com.belrovo.kflifeclient.life;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.utils.Const;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class ActivityNearbySearch extends BaseActivity implements OnGetPoiSearchResultListener {
	private PoiSearch mPoiSearch = null;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.right)
	private TextView right;
	@ViewInject(R.id.back)
	private Button back;
	@ViewInject(R.id.listview)
	private ListView listview;
	private NearBySearchAdApter adapter ;
	private List<PoiInfo> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearbysearch);
		// Injection fills the annotated views and binds the @OnClick back handler, so it has to
		// run before initView uses title.
		ViewUtils.inject(this);
		initView();
		mPoiSearch=PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		// Const.MYLatLng is read once here, so the search is centred wherever it pointed when the
		// screen opened.
		double lng = Const.MYLatLng.longitude;
		double lat = Const.MYLatLng.latitude;
		// The radius is 3 * 1000 = 3000 metres, and results are ordered nearest first.
		mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(
				getIntent().getStringExtra("title")).location(new LatLng(lat, lng))
				.radius(3 * 1000).sortType(PoiSortType.distance_from_near_to_far));
	}

	@Override
	public void initView() {
		title.setText(getIntent().getStringExtra("title"));
		right.setText("");
	}

	@Override
	public void onclick(View v) {

	}

	@OnClick(R.id.back)
	public void backNearBySearch(View view) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the search instance this activity created in onCreate.
		mPoiSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Any error code gives a short not-found message. Otherwise the place's name and address
		// are shown together.
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ActivityNearbySearch.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		} else {
			// 获取Place详情页检索结果
			Toast.makeText(ActivityNearbySearch.this, result.getName() + ": " + result.getAddress(),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A null result or RESULT_NOT_FOUND shows a long message and stops. Other error codes fail
		// the next check and show nothing.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(ActivityNearbySearch.this, "未找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			list=result.getAllPoi();
			// An empty or null list leaves whatever adapter was set before.
			if(list==null||list.size()==0){
				return;
			}else {
				for (PoiInfo p : list) {
				}
				// Each successful search replaces the adapter with one built on the new list.
				adapter=new NearBySearchAdApter(ActivityNearbySearch.this, list);
				listview.setAdapter(adapter);
			}
		}
	}
}
