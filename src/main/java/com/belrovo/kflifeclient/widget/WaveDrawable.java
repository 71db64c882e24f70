/*
 * Drawable of one circle that grows from zero to radius while fading out, repeating every 2
 * seconds after startAnimation. Each animator frame stores the fraction and invalidates, and
 * draw() reads that fraction. setAlpha changes the starting alpha the fade scales down from, not
 * the current frame's alpha.
 */
package com.belrovo.kflifeclient.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

/**
 * 从中心向外扩散并渐隐的圆（定位按钮背景）
 */
public class WaveDrawable extends Drawable {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int radius;
	/**
	 * This is the base alpha; the paint's own alpha is overwritten on every draw.
	 */
	private int alpha;
	private float fraction;
	private ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

	public WaveDrawable(int color, int radius) {
		paint.setColor(color);
		this.radius = radius;
		// The base alpha comes from the alpha byte of the color passed in.
		alpha = paint.getAlpha();
		animator.setDuration(2000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				fraction = (Float) animation.getAnimatedValue();
				invalidateSelf();
			}
		});
	}

	public void setWaveInterpolator(Interpolator interpolator) {
		animator.setInterpolator(interpolator);
	}

	public void startAnimation() {
		animator.start();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// For example, a base alpha of 200 at fraction 0.25 draws with alpha 150 and radius *
		// 0.25, centred in the bounds.
		paint.setAlpha((int) (alpha * (1 - fraction)));
		canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius * fraction, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Translucent because the circle fades and leaves the rest of the bounds uncovered.
		return PixelFormat.TRANSLUCENT;
	}
}
