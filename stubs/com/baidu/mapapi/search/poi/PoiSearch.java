// Plain stand-in for the map service's place search: searchNearby answers on the main thread from a
// small local list of places per category, laid out around the requested location, keeping those whose
// category or name holds the keyword and that lie within the radius.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
	/** Category, then the places of that category. */
	private static final String[] PLACES = { "银行:人民路银行网点,南京路储蓄所", "政府:区人民政府,区行政服务中心",
			"街道办:人民路街道办事处,外滩街道办事处", "派出所:人民路派出所,外滩派出所", "法院:区人民法院,区法院诉讼服务中心",
			"医院:区中心医院,人民路社区卫生服务中心", "药店:人民大药房,仁心药店", "学校:人民路小学,外滩中学", "美食:老街小吃店,江南面馆",
			"便利店:街角便利店,二十四小时便利店", "咖啡店:街角咖啡店,书香咖啡店", "酒吧:外滩酒吧,老码头酒吧", "KTV:欢唱KTV,星光KTV",
			"沐足:舒心沐足,足道沐足馆", "美容:丽人美容院,雅致美容中心", "美发:时尚美发,剪艺美发沙龙", "装修疏通:安家装修疏通,管道疏通服务部",
			"家电清洗:洁净家电清洗,家电清洗服务站", "解锁开锁:便民解锁开锁,开锁服务部", "搬家:便民搬家,安心搬家公司",
			"洗衣护理:干净洗衣护理,洗衣店", "宠物:宠物医院,宠物用品店", "快递物流:快递服务站,物流代收点", "亲子:亲子乐园,亲子绘本馆",
			"小区:人民小区,外滩花园小区" };
	private static final String[] ROADS = { "人民路", "南京东路", "西藏中路", "福州路" };

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchNearby(final PoiNearbySearchOption option) {
		final List<PoiInfo> found = new ArrayList<PoiInfo>();
		double lat = option.location.latitude, lng = option.location.longitude;
		for (int c = 0; c < PLACES.length; c++) {
			String category = PLACES[c].substring(0, PLACES[c].indexOf(':'));
			String[] names = PLACES[c].substring(category.length() + 1).split(",");
			for (int j = 0; j < names.length; j++) {
				if (option.keyword == null || !category.equals(option.keyword) && !names[j].contains(option.keyword)) {
					continue;
				}
				// Places of a category lie on a spiral: 250 m, 600 m ... out, each in its own direction.
				double bearing = Math.toRadians(c * 37 + j * 120), metres = 250 + 350 * j;
				PoiInfo poi = new PoiInfo();
				poi.name = names[j];
				poi.uid = c + "-" + j;
				poi.address = ROADS[(c + j) % ROADS.length] + (8 + c * 6 + j * 3) + "号";
				poi.city = System.getProperty("location.city", "上海市");
				poi.phoneNum = "021-6" + (3200100 + c * 10 + j);
				poi.location = new LatLng(lat + metres * Math.cos(bearing) / 111320,
						lng + metres * Math.sin(bearing) / (111320 * Math.cos(Math.toRadians(lat))));
				if (DistanceUtil.getDistance(option.location, poi.location) <= option.radius) {
					found.add(poi);
				}
			}
		}
		if (option.sortType == PoiSortType.distance_from_near_to_far) {
			Collections.sort(found, new Comparator<PoiInfo>() {
				@Override
				public int compare(PoiInfo a, PoiInfo b) {
					return Double.compare(DistanceUtil.getDistance(option.location, a.location),
							DistanceUtil.getDistance(option.location, b.location));
				}
			});
		}
		final PoiResult result = new PoiResult();
		result.error = found.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
		result.pois = found;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	/**
	 * Only drops the listener, so a later search still runs but reports to no one; the real
	 * destroy releases the search object, which must not be used again.
	 */
	public void destroy() {
		listener = null;
	}
}
