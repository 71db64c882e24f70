// Plain stand-in for the map renderer's projection: the map fills the screen, its centre pixel is the
// map's centre, and each pixel spans 360 / (256 * 2^zoom) degrees of longitude.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.util.DisplayMetrics;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final MapStatus status;
	private final DisplayMetrics screen;

	Projection(MapStatus status, DisplayMetrics screen) {
		this.status = status;
		this.screen = screen;
	}

	public LatLng fromScreenLocation(Point p) {
		LatLng c = status.target;
		double degreesPerPixel = 360 / (256 * Math.pow(2, status.zoom));
		return new LatLng(c.latitude - (p.y - screen.heightPixels / 2) * degreesPerPixel
				* Math.cos(Math.toRadians(c.latitude)), c.longitude + (p.x - screen.widthPixels / 2) * degreesPerPixel);
	}
}
