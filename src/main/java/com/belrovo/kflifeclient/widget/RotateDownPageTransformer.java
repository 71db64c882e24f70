/*
 * Tilts each ViewPager page about its bottom-center point by up to 8 degrees in proportion to its
 * swipe offset, resetting pages more than one page away to upright.
 */
package com.belrovo.kflifeclient.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * 3D 向下翻页动画
 * 
 */
public class RotateDownPageTransformer implements ViewPager.PageTransformer {
	private final static float ROT_MAX = 8.0f;
	private float mRot;

	public void transformPage(View view, float position) {
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			ViewHelper.setRotation(view, 0);
		} else if (position <= 1) {// [-1,1]
			if (position < 0) { // [-1,0)
				// Linear in offset: position -0.5 gives -4 degrees, -1 the full -8.
				mRot = ROT_MAX * position;
				ViewHelper.setPivotX(view, view.getMeasuredWidth()*0.5f);
				ViewHelper.setPivotY(view,view.getMeasuredHeight());
				ViewHelper.setRotation(view, mRot);
			} else { // [0,1]
				mRot = ROT_MAX * position;
				ViewHelper.setPivotX(view, view.getMeasuredWidth()*0.5f);
				ViewHelper.setPivotY(view,view.getMeasuredHeight());
				ViewHelper.setRotation(view, mRot);
			}
		} else { // (1,+Infinity]
			// Far pages are set upright rather than left tilted.
			ViewHelper.setRotation(view, 0);
		}
	}

}
