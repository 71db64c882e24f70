/*
 * Vertical wheel picker that draws seven rows around the selected item and wraps around at both
 * ends. Dragging shifts the rows by mMoveLen. Each time that offset passes half a row, the
 * selection moves one item and the offset is pulled back by a row. Lifting the finger snaps the
 * offset to zero and reports the centre text to the listener. setData copies the list, so later
 * changes to the caller's list are not seen.
 */
package com.belrovo.kflifeclient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下滑动的文字选择器，循环滚动，选中项在中间
 */
public class MyPickerView extends View {
	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private float mMoveLen;
	private float mLastY;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener mSelectListener;

	public MyPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.parseColor("#333333"));
	}

	public interface onSelectListener {
		void onSelect(String text);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	// 设置数据，默认选中中间一项
	public void setData(List<String> datas) {
		mDataList = new ArrayList<String>(datas);
		// The selection starts at the middle item: size 5 selects index 2, and size 4 also selects
		// index 2.
		mCurrentSelected = mDataList.size() / 2;
		invalidate();
	}

	// 当前选中的文字
	public String gettext() {
		return mDataList.isEmpty() ? "" : mDataList.get(mCurrentSelected);
	}

	private float itemHeight() {
		// A row is one fifth of the view height. The minimum of 1 keeps the while loops in
		// onTouchEvent from running forever when the height is zero.
		return Math.max(1, getHeight() / 5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = mDataList.size();
		if (size == 0) {
			return;
		}
		float h = itemHeight();
		// Seven rows are drawn, two more than fit, so that rows sliding in during a drag are
		// already painted.
		for (int i = -3; i <= 3; i++) {
			float y = getHeight() / 2f + i * h + mMoveLen;
			// 离中间越远字越小越淡
			float scale = Math.max(0f, 1 - Math.abs(y - getHeight() / 2f) / (getHeight() / 2f));
			mPaint.setTextSize(h * (0.35f + 0.25f * scale));
			mPaint.setAlpha((int) (80 + 175 * scale));
			// The double modulo wraps negative indexes: with selection 0, i = -2 and size 5, the
			// result is (-2 + 5) % 5 = 3.
			String text = mDataList.get(((mCurrentSelected + i) % size + size) % size);
			// Subtracting half of descent plus ascent centres the text vertically on y.
			canvas.drawText(text, getWidth() / 2f, y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int size = mDataList.size();
		if (size == 0) {
			return true;
		}
		float h = itemHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastY;
			mLastY = event.getY();
			// 滑过半项即切换选中项
			while (mMoveLen > h / 2) {
				mMoveLen -= h;
				mCurrentSelected = (mCurrentSelected - 1 + size) % size;
			}
			while (mMoveLen < -h / 2) {
				mMoveLen += h;
				mCurrentSelected = (mCurrentSelected + 1) % size;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The offset snaps to zero with no animation. The listener fires on every release or
			// cancel, even without any movement.
			mMoveLen = 0;
			invalidate();
			if (mSelectListener != null) {
				mSelectListener.onSelect(gettext());
			}
			break;
		}
		// Returning true keeps every later event of the gesture coming to this view.
		return true;
	}
}
