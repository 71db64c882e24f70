/*
 * Decides where the bind action leads, based on whether a login token is saved. Without a token it
 * opens ActivityLogin with request code 100 and a "flag" extra. With a token it opens
 * ActivityMyConuityChoice with the ZHU community type, under ActivityMyCommunity.REQUESTCODE_zhu.
 * Both paths use the same slide-left transition.
 */
package com.belrovo.kflifeclient.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrovo.kflifeclient.ActivityLogin;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.usercenter.ActivityMyCommunity;
import com.belrovo.kflifeclient.usercenter.ActivityMyConuityChoice;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.utils;

public class FragmentKuaiLai extends Fragment implements View.OnClickListener {


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(
				R.layout.activity_layout_kuailai, container, false);

		initView();
		return v;
	}

	public void initView() {

	}

	@Override  
	public void onClick(View v) {
		
		 // The token is read on every click, so a login finished elsewhere takes effect on the
		 // next tap. A null token means no saved login.
		 String token = MyApplication.sp.getString(Const.TOKEN, null);
		switch (v.getId()) {
		case R.id.bind:

			if (token == null) {
				utils.t("");
				Intent intent_btn_login1 = new Intent();
				intent_btn_login1.putExtra("flag", "MainActivity");
				intent_btn_login1.setClass(getActivity(), ActivityLogin.class);
				// Results come back to this fragment's onActivityResult under code 100, kept apart
				// from the community request code.
				startActivityForResult(intent_btn_login1, 100);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {// 不为空--选择小区
				Intent intent_zhu = new Intent(getActivity(),
						ActivityMyConuityChoice.class);
				intent_zhu.putExtra("COMMUNITY_TYPE",
						ActivityMyCommunity.COMMUNITY_TYPE.ZHU);
				
				startActivityForResult(intent_zhu,
						ActivityMyCommunity.REQUESTCODE_zhu);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

			
			break;

		default:
			break;
		}
		
		
	}

}
