/*
 * Lets the user pick one of two images, then continue. Picking either image highlights it, resets
 * the other, shows the third view and records the choice in the static sex field. Tapping the
 * third view adds Business_Fragment2 into the business_fragment container.
 */
package com.belrovo.kflifeclient.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrovo.kflifeclient.R;

public class Business_Fragment1 extends Fragment implements View.OnClickListener {

	private ImageView business_one;
	private ImageView business_two;
	private ImageView business_three;
	/**
	 * Static, so it is shared by all instances and outlives this fragment. It stays null until an
	 * image is picked, then holds "1" or "2".
	 */
	public static String sex;
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(
				R.layout.activity_layout_business_one, container, false);

		business_one = (ImageView) v.findViewById(R.id.business_one);
		business_one.setImageResource(R.drawable.boy2x);
		business_one.setOnClickListener(this);  
		
		business_two = (ImageView) v.findViewById(R.id.business_two);
		business_two.setImageResource(R.drawable.girl2x);
		business_two.setOnClickListener(this);
		
		business_three=(ImageView) v.findViewById(R.id.business_three);
		business_three.setOnClickListener(this);
		initView();
		return v;
	}  
   
	public void initView() {
		
	}

	@Override  
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.business_one:
			business_one.setImageResource(R.drawable.boyhl2x);
			business_two.setImageResource(R.drawable.girl2x);
			// The continue view becomes visible only after a choice, so sex is set before the next
			// fragment opens.
			business_three.setVisibility(View.VISIBLE);
			sex="1";
			break;
		case R.id.business_two:
			business_two.setImageResource(R.drawable.girlhl2x);
			business_one.setImageResource(R.drawable.boy2x);
			business_three.setVisibility(View.VISIBLE);
			sex="2";
			break;
		case R.id.business_three:
			Business_Fragment2 fragment2 = new Business_Fragment2();
			FragmentTransaction transaction = getFragmentManager() .beginTransaction();
			// Uses add, not replace, so this fragment stays underneath. No back-stack entry is
			// made.
			transaction.add(R.id.business_fragment, fragment2).commit();
			break;
		default:
			break;
		}
		
		
	}

}
