/*
 * Reuses the balance page and fills its text with the account name and number read from shared
 * preferences; a missing value shows as an empty string.
 */
package com.belrovo.kflifeclient.usercenter;

import android.view.View;

import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.utils.Const;

/**
 * 会员:显示登录时保存的会员账号和编号(页面同余额)
 */
public class ActivityMember extends ActivityYue {

	@Override
	public void initView() {
		title.setText("会员");
		right.setVisibility(View.GONE);
		info_text.setText("会员账号:" + MyApplication.sp.getString(Const.USERNAME, "") + "\n会员编号:"
				+ MyApplication.sp.getString(Const.ID, ""));
	}
}
