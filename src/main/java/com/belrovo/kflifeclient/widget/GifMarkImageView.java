/*
 * ImageView that draws a "GIF" label in the bottom-right corner after the image when showGifFlag
 * was given a gif address. The label is a dark translucent box with white text.
 */
package com.belrovo.kflifeclient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片为gif时在右下角显示 "GIF" 标记
 */
public class GifMarkImageView extends ImageView {
	private boolean gif;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GifMarkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void showGifFlag(String url) {
		// The suffix check ignores case, but an address with anything after ".gif", such as a
		// query string, does not count. Null clears the flag.
		gif = url != null && url.toLowerCase().endsWith(".gif");
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!gif) {
			return;
		}
		// The box is 4 px wider than the text on each side and 6 px taller than the text size. The
		// baseline sits 6 px above the bottom.
		float w = paint.measureText("GIF") + 8;
		float h = paint.getTextSize() + 6;
		paint.setColor(Color.parseColor("#99000000"));
		canvas.drawRect(getWidth() - w, getHeight() - h, getWidth(), getHeight(), paint);
		paint.setColor(Color.WHITE);
		canvas.drawText("GIF", getWidth() - w + 4, getHeight() - 6, paint);
	}
}
