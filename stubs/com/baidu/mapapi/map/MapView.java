// Plain stand-in for the map renderer's view: an empty FrameLayout that owns a BaiduMap, passes touches
// to the map's touch listener and moves the map's centre when dragged.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map;
	private float downX, downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(context);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Does nothing here; the real view shows or hides its zoom buttons.
	 */
	public void showZoomControls(boolean show) {
	}

	public void showScaleControl(boolean show) {
	}

	/**
	 * Empty here; the real view frees its map resources.
	 */
	public void onDestroy() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (map.touchListener != null) {
			map.touchListener.onTouch(event);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& Math.abs(event.getX() - downX) + Math.abs(event.getY() - downY) > 10) {
			// The point dragged to the centre becomes the new centre.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			Point p = new Point(dm.widthPixels / 2 - (int) (event.getX() - downX),
					dm.heightPixels / 2 - (int) (event.getY() - downY));
			map.setMapStatus(MapStatusUpdateFactory.newLatLng(map.getProjection().fromScreenLocation(p)));
		}
		return true;
	}
}
