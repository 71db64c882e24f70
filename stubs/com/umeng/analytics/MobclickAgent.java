// Plain stand-in for the analytics service: records nothing and sends nothing.
package com.umeng.analytics;

public class MobclickAgent {
	/**
	 * Does nothing; the real call records the signed-in account.
	 */
	public static void onProfileSignIn(String userId) {
	}
}
