/*
 * Hosts a fresh Tweet_Fragment2 in the R.id.frame container of the publish layout. initView and
 * onclick are empty, so all on-screen behavior comes from that fragment.
 */
package com.belrovo.kflifeclient.release;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.life.neighborhood.Tweet_Fragment2;

public class ActivityAdd extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_add);
		
		Tweet_Fragment2 tf=new Tweet_Fragment2();
		// setContentView runs first so that R.id.frame exists when the platform fragment
		// transaction is committed.
		FragmentTransaction ft=getFragmentManager().beginTransaction();
		ft.add(R.id.frame, tf).commit();
	}

	@Override
	public void initView() {
		
	}

	@Override
	public void onclick(View v) {
		
	}
}
