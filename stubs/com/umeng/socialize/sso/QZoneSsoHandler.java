// Plain stand-in for the sign-in service: QZone sign-in.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	/**
	 * Ignores all arguments; Umeng's keeps the app id and key.
	 */
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}
}
