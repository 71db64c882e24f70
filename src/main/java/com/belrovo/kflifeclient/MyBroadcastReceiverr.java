/*
 * Reacts to a broadcast by placing a new FragmentNeighborhood into the content container through
 * static fields of ActivityCommunityCircle.
 */
package com.belrovo.kflifeclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrovo.kflifeclient.life.neighborhood.ActivityCommunityCircle;
import com.belrovo.kflifeclient.life.neighborhood.FragmentNeighborhood;

public class MyBroadcastReceiverr extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Acts only when the "key" extra is "finish" and switchs is "0"; a missing extra or a null
		// switchs ends here with nothing done.
		if (intent.getStringExtra("key")!=null&&ActivityCommunityCircle.switchs!=null) {
			if (intent.getStringExtra("key").equals("finish")&&ActivityCommunityCircle.switchs.equals("0")) {
				FragmentNeighborhood fragment_square=new FragmentNeighborhood();
				ActivityCommunityCircle.f.add(R.id.content, fragment_square).commit();
			}
		}
	}
}
