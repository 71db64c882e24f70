/*
 * A TextView subclass that has only the layout-inflation constructor and adds no behaviour of its
 * own.
 */
package com.belrovo.kflifeclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 冒泡内容文字（含话题链接的富文本）
 */
public class GifSpanTextView extends TextView {

	public GifSpanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
