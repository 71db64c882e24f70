/*
 * Hosts one Business_Fragment1 in the business_fragment container and keeps the back key from
 * going to the base handling.
 */
package com.belrovo.kflifeclient;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.belrovo.kflifeclient.fragment.Business_Fragment1;

public class Business extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_business);
		// A recreated screen (after a rotation, say) gets its fragments back from the saved state.
		if (savedInstanceState == null) {
			initView();
		}
	}
	@Override
	public void initView() {
		Business_Fragment1 fragment1=new Business_Fragment1();
		getFragmentManager().beginTransaction().add(R.id.business_fragment, fragment1).commit();
	}
	
	@Override
	public void onclick(View v) {
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so the base class never handles the back key here.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
