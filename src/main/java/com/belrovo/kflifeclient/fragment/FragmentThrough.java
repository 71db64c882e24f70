/*
 * Hosts the publish screen: the layout holds the publish entry and an empty through_content
 * container, and the FragmentRelease handed over by the owner is added into that container as a
 * child fragment.
 */
package com.belrovo.kflifeclient.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrovo.kflifeclient.R;

/**
 * 发布屏幕信息页:上方是发布入口(点击经 android:onClick 交给 MainActivity,打开 ActivityPublish),
 * 下方放订单列表 FragmentRelease。
 */
@SuppressLint("NewApi")
public class FragmentThrough extends Fragment {
	/**
	 * 订单列表,由 MainActivity 交给本页;发布返回后 MainActivity 刷新它
	 */
	public FragmentRelease fragment_release;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_through, container, false);
		// fragment_release must be assigned before this view is created, because it is added
		// as-is; the child fragment manager ties it to this page's lifecycle.
		getChildFragmentManager().beginTransaction().add(R.id.through_content, fragment_release).commit();
		return v;
	}
}
