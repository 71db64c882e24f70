/*
 * Draws three rings that spread out from the centre and fade. init() records the start time and
 * starts drawing. While running, each onDraw schedules the next frame 30 ms later. stop() clears
 * the flag, and the last invalidate draws nothing, which removes the rings and ends the frame
 * loop.
 */
package com.belrovo.kflifeclient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 雷达搜索时向外扩散的圆环：init() 开始，stop() 停止
 */
public class CircleWaveView extends View {
	private static final long PERIOD = 2000;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean running;
	private long start;

	public CircleWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#00868B"));
	}

	public void init() {
		running = true;
		start = SystemClock.uptimeMillis();
		invalidate();
	}

	public void stop() {
		running = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!running) {
			return;
		}
		float max = Math.min(getWidth(), getHeight()) / 2f;
		long t = SystemClock.uptimeMillis() - start;
		// 三个相隔1/3周期的圆环
		for (int i = 0; i < 3; i++) {
			// Each ring is one third of a period ahead of the previous one, using long division so
			// 2000 / 3 = 666. For example, at t = 500 ring 1 has f = 1166 / 2000 = 0.583, so its
			// radius is 58% of max and its alpha is 106.
			float f = ((t + i * PERIOD / 3) % PERIOD) / (float) PERIOD;
			paint.setAlpha((int) (255 * (1 - f)));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * f, paint);
		}
		// Redrawing goes on until stop(), because onDraw then returns before scheduling again.
		postInvalidateDelayed(30);
	}
}
