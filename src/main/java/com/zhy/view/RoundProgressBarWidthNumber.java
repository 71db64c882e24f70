/*
 * Draws a circular progress indicator: a full ring in the unreached colour, a clockwise arc from
 * twelve o'clock for the reached fraction, and optionally the percentage in the centre.
 */
package com.zhy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zhy.library.view.R;

/**
 * 圆形进度条，中间显示百分比数字
 */
public class RoundProgressBarWidthNumber extends HorizontalProgressBarWithNumber {
	private int mRadius;

	public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBarWidthNumber);
		mRadius = (int) a.getDimension(R.styleable.RoundProgressBarWidthNumber_radius, dp2px(25));
		a.recycle();
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The stroke straddles the radius, so half the wider stroke is added on each side; radius
		// 25 px with strokes 2 and 4 px gives 54 px before padding.
		int size = mRadius * 2 + Math.max(mReachedProgressBarHeight, mUnReachedProgressBarHeight);
		setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// A max of zero falls back to 0 instead of dividing by it; progress 1 of max 3 gives
		// 0.333, a 120 degree arc and "33%", since the cast truncates.
		float ratio = getMax() > 0 ? getProgress() * 1.0f / getMax() : 0;
		mPaint.setStyle(Paint.Style.STROKE);
		// 底圈
		mPaint.setColor(mUnReachedBarColor);
		mPaint.setStrokeWidth(mUnReachedProgressBarHeight);
		canvas.drawCircle(cx, cy, mRadius, mPaint);
		// 进度弧
		mPaint.setColor(mReachedBarColor);
		mPaint.setStrokeWidth(mReachedProgressBarHeight);
		canvas.drawArc(new RectF(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius), -90, ratio * 360, false, mPaint);
		if (mIfDrawText) {
			String text = (int) (ratio * 100) + "%";
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mTextColor);
			// Ascent is negative, so subtracting half of descent plus ascent lowers the baseline
			// to centre the glyphs on cy.
			canvas.drawText(text, cx - mPaint.measureText(text) / 2, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		}
	}
}
