// Plain stand-in for the share service: the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only four of the library's many platforms.
	 */
	SINA, TENCENT, QQ, QZONE
}
