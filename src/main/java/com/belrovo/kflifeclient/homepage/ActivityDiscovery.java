/*
 * Switches between two fragments, radar and shake, in the R.id.content container using a radio
 * group. Both fragments are created once in onCreate, and the radar one is added first. mfragment
 * tracks the fragment on screen. switchContent hides the current fragment, then adds the target on
 * first use or shows it after that. Neither fragment is removed, so each keeps its state when the
 * user switches back.
 */
package com.belrovo.kflifeclient.homepage;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/** 
* 摇现/雷达
*/
public class ActivityDiscovery extends BaseActivity{
	/**
	 * Must be non-null before switchContent runs, because its current value is what gets hidden.
	 * onCreate sets it to fragmentRadar.
	 */
	private Fragment mfragment=null;
	
	@ViewInject(R.id.title)TextView title;
	@ViewInject(R.id.back)Button back;
	@ViewInject(R.id.right)Button right;
	@ViewInject(R.id.radio_radar)Button radio_radar;
	@ViewInject(R.id.radio_shake)Button radio_shake;
	@ViewInject(R.id.main_raidogroup)RadioGroup main_raidogroup;
	
	private FragmentRadar fragmentRadar;
	private FragmentShake fragmentShake;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments are made anew below, so none of a previous instance is restored over them;
		// the radio group's restored check then shows the page that was on screen.
		super.onCreate(null);
		setContentView(R.layout.activity_discovery);
		ViewUtils.inject(this);
		
		title.setText("探索");
		right.setVisibility(View.GONE);
		
		// initFragment must run before the transaction below and before any radio change, since
		// both read the fragment fields.
		initFragment();
		initView();
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Keeps mfragment matched with the fragment actually added, so the first switch hides the
		// radar fragment.
		mfragment = fragmentRadar;
		ft.add(R.id.content, fragmentRadar).commit();
	}
	
	/**
	 * 初始化Fragment控件	
	 */
	private void initFragment(){
		fragmentRadar = new FragmentRadar();
		fragmentShake=new FragmentShake();
	}
	
	/**
	 * 切换不同状态的fragment
	 * @param position
	 */
	public void selectItem(int position) {
		switch (position) {
		case 0:
			switchContent(fragmentRadar);
			break;
		case 1:
			switchContent(fragmentShake);
			break;
		// Any position other than 0 or 1 leaves the content as it is.
		default:
			break;
		}
	}
	
	/**
	 * 替换不同状态的fragment
	 * @param to
	 */
	@SuppressLint("NewApi")
	public void switchContent(Fragment to) {
		// Choosing the fragment already shown does nothing, so no empty transaction is committed.
		if (mfragment != to) {
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// For example, the first switch to shake adds it while hiding radar. Switching back
			// only shows radar, which is already added.
			if (!to.isAdded()) {
				transaction.hide(mfragment).add(R.id.content, to).commit();
			} else {
				transaction.hide(mfragment).show(to).commit();
			}
			mfragment = to;
		}
	}

	@Override
	public void initView() {
		// Checked ids other than the two radio buttons fall through the switch and change nothing.
		main_raidogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			@SuppressLint("NewApi")
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_radar:
					selectItem(0);
					break;

				case R.id.radio_shake:
					selectItem(1);
					break;
					
				}
			}
		});
		
	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
}
