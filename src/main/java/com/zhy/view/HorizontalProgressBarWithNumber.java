/*
 * Horizontal progress bar drawn by hand as a reached line, then the percentage text, then an
 * unreached line filling the rest. Colors, bar heights, text size, text color, offset and text
 * visibility come from styled attributes, with pixel defaults converted from dp or sp. The text
 * color defaults to the reached color. onMeasure sets the height to the tallest of the two bars
 * and the text, plus vertical padding. onDraw works in a canvas shifted to the left padding and
 * the vertical centre.
 */
package com.zhy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.zhy.library.view.R;

/**
 * 水平进度条，已完成部分后面显示百分比数字
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected int mReachedBarColor;
	protected int mUnReachedBarColor;
	protected int mReachedProgressBarHeight;
	protected int mUnReachedProgressBarHeight;
	protected int mTextSize;
	protected int mTextColor;
	protected int mTextOffset;
	// 文字是否可见（0 visible，1 invisible）
	protected boolean mIfDrawText;

	public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBarWithNumber);
		mReachedBarColor = a.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_reached_color, 0xFF00868B);
		mUnReachedBarColor = a.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_color, 0xFFD3D6DA);
		mReachedProgressBarHeight = (int) a.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_reached_bar_height, dp2px(2));
		mUnReachedProgressBarHeight = (int) a.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_bar_height, dp2px(2));
		mTextSize = (int) a.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_text_size, sp2px(10));
		mTextColor = a.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_text_color, mReachedBarColor);
		mTextOffset = (int) a.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_text_offset, dp2px(10));
		// Only an attribute value of 0, which is also the default, shows the text; any other value
		// hides it.
		mIfDrawText = a.getInt(R.styleable.HorizontalProgressBarWithNumber_progress_text_visibility, 0) == 0;
		a.recycle();
		// The text size is set here once because onMeasure reads the text height from this paint.
		mPaint.setTextSize(mTextSize);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = Math.max(Math.max(mReachedProgressBarHeight, mUnReachedProgressBarHeight),
				mIfDrawText ? (int) (mPaint.descent() - mPaint.ascent()) : 0) + getPaddingTop() + getPaddingBottom();
		// The width is taken as offered. resolveSize fits the wanted height to the parent's limit.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(getPaddingLeft(), getHeight() / 2f);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// A max of zero draws 0% instead of dividing by zero.
		float ratio = getMax() > 0 ? getProgress() * 1.0f / getMax() : 0;
		// The percentage is truncated, so 0.999 shows 99%.
		String text = (int) (ratio * 100) + "%";
		float textWidth = mIfDrawText ? mPaint.measureText(text) : 0;
		// The reached line stops early so that the text still fits. For example, with width 300,
		// ratio 1 and text width 30, it ends at 270.
		float reachedEnd = Math.min(width * ratio, width - textWidth);
		// 已完成部分
		if (reachedEnd > 0) {
			mPaint.setColor(mReachedBarColor);
			mPaint.setStrokeWidth(mReachedProgressBarHeight);
			canvas.drawLine(0, 0, reachedEnd, 0, mPaint);
		}
		float textEnd = reachedEnd;
		if (mIfDrawText) {
			mPaint.setColor(mTextColor);
			// The text starts half the offset after the reached end and is centred vertically on
			// the line.
			canvas.drawText(text, reachedEnd + mTextOffset / 2f, -(mPaint.descent() + mPaint.ascent()) / 2, mPaint);
			// The unreached line starts a full offset after the text's left edge. For example,
			// reachedEnd 120, offset 20 and text width 30 give 170, leaving a 10 px gap after the
			// text at 130 to 160.
			textEnd = reachedEnd + mTextOffset + textWidth;
		}
		// 未完成部分
		if (textEnd < width) {
			mPaint.setColor(mUnReachedBarColor);
			mPaint.setStrokeWidth(mUnReachedProgressBarHeight);
			canvas.drawLine(textEnd, 0, width, 0, mPaint);
		}
		canvas.restore();
	}

	protected int dp2px(int dp) {
		// The converted size is truncated to whole pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	protected int sp2px(int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
	}
}
