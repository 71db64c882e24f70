/*
 * Inherits all behavior unchanged from the Umeng WeChat callback activity.
 */
package com.belrovo.kflifeclient.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
	
}
