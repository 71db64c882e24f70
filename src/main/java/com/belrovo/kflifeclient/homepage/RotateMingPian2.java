/*
 * Lists card images one under another in a LinearLayout inside a ScrollView, each as wide as the
 * layout with its height following the image, then scrolls back to the top. Each init replaces the
 * previous images.
 */
package com.belrovo.kflifeclient.homepage;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.belrovo.kflifeclient.bean.Display_FuWu;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 服务页名片：名片图片依次排列，显示后回到顶部
 */
public class RotateMingPian2 {
	private LinearLayout layout;
	private ScrollView scroll;
	private List<Display_FuWu.DataEntity> cards;
	private Context context;

	public RotateMingPian2(LinearLayout layout, ScrollView scroll, List<Display_FuWu.DataEntity> cards, Context context) {
		this.layout = layout;
		this.scroll = scroll;
		this.cards = cards;
		this.context = context;
	}

	public void init() {
		// Clearing happens before the null check, so a null list leaves the layout empty instead
		// of still showing old cards.
		layout.removeAllViews();
		if (cards == null) {
			return;
		}
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		for (Display_FuWu.DataEntity card : cards) {
			ImageView image = new ImageView(context);
			image.setAdjustViewBounds(true);
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			para.setMargins(20, 10, 20, 10);
			layout.addView(image, para);
			bitmapUtils.display(image, card.getMedia());
		}
		// Scrolls back after a refill so the first card is visible again.
		scroll.smoothScrollTo(0, 0);
	}
}
