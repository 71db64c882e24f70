// Plain stand-in for the sign-in service: QQ sign-in.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
	/**
	 * Ignores all arguments; Umeng's keeps the app id and key.
	 */
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}
}
