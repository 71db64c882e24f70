/*
 * Second step of the guide: tapping the finish button sends the sex chosen in Business_Fragment1
 * through UserUpdate.userInfo under the key "sex" and then closes the host activity.
 */
package com.belrovo.kflifeclient.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.utils.UserUpdate;

/**
 * Business 的第二步:保存 Business_Fragment1 选好的性别,关闭引导(Business 屏蔽了返回键)。
 */
public class Business_Fragment2 extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.business_fragment_two, container, false);
		v.findViewById(R.id.business_finish).setOnClickListener(this);
		return v;
	}

	/**
	 * Business_Fragment1.sex is read only at tap time, so whatever that step last stored is sent;
	 * the activity is then finished instead of moving on to another step.
	 */
	@Override
	public void onClick(View v) {
		UserUpdate.userInfo("sex", Business_Fragment1.sex);
		getActivity().finish();
	}
}
