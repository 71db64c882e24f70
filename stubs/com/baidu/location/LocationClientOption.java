// Plain stand-in for the location service's options; only the scan span changes what the stand-in does.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String type) {
	}

	public void setIsNeedAddress(boolean need) {
	}

	/** Milliseconds between fixes while started; under 1000 gives a single fix per start. */
	public void setScanSpan(int millis) {
		scanSpan = millis;
	}
}
