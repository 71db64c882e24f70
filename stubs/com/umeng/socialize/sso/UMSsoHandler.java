// Plain stand-in for the sign-in service: a platform's sign-in handler; no sign-in is ever started.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
	/**
	 * Does nothing here, unlike Umeng's, which registers the handler.
	 */
	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
