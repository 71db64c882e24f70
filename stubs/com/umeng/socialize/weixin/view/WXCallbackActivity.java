// Plain stand-in for the share service's WeChat callback screen: an empty Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Handles no WeChat callbacks, unlike Umeng's.
 */
public class WXCallbackActivity extends Activity {
}
