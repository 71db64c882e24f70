// Plain stand-in for the location device's fix: a position and its city, filled by LocationClient.
package com.baidu.location;

public class BDLocation {
	double latitude, longitude;
	float radius;
	String city;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy of the fix in metres. */
	public float getRadius() {
		return radius;
	}

	public String getCity() {
		return city;
	}
}
