// A small working replacement for the pull-to-refresh / load-more ListView: a plain ListView with
// a header and a footer built in code, pull-down refresh at the top and load-more on the footer.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Told when the user pulls down at the top (refresh) or asks for more rows (load more). */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** A pull of this many pixels at the top of the list starts a refresh when released. */
	private static final int PULL_DISTANCE = 100;

	private IXListViewListener listener;
	private final TextView header;
	private final TextView footer;
	private boolean refreshEnable = true, loadEnable, refreshing, loading;
	private float downY = -1;
	private String refreshTime;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both bars are plain text here, while maxwin's header also has an arrow, a spinner and a
		// time label, and its height follows the finger.
		header = addBar(context, true);
		footer = addBar(context, false);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
		// Unlike maxwin's, this listener is not passed on: a caller's setOnScrollListener replaces
		// it, and then reaching the last row no longer loads more.
		super.setOnScrollListener(this);
	}

	/** The text sits in a wrapping layout, so hiding the text leaves a bar of no height. */
	private TextView addBar(Context context, boolean top) {
		LinearLayout box = new LinearLayout(context);
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, 24, 0, 24);
		box.addView(text, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (top) {
			addHeaderView(box, null, false);
		} else {
			addFooterView(box, null, false);
		}
		return text;
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		footer.setText("查看更多");
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		// The header hides at once here, while maxwin's scrolls back with an animation.
		header.setVisibility(GONE);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	private void showHeader(String state) {
		header.setText(refreshTime == null ? state : state + "\n最近更新：" + refreshTime);
		header.setVisibility(VISIBLE);
	}

	private void startLoadMore() {
		if (!loadEnable || loading || refreshing) {
			return;
		}
		loading = true;
		footer.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	/** A pull starts where the finger goes down, also on a row that takes the DOWN itself. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (pulled(ev)) {
				showHeader("松开刷新");
			} else if (!refreshing) {
				header.setVisibility(GONE);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pulled(ev)) {
				refreshing = true;
				showHeader("正在刷新...");
				if (listener != null) {
					listener.onRefresh();
				}
			}
			downY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean pulled(MotionEvent ev) {
		return refreshEnable && !refreshing && !loading && downY >= 0
				&& getFirstVisiblePosition() == 0 && ev.getY() - downY > PULL_DISTANCE;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a scroll the user made that comes to rest on the last row asks for more.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 2
				&& getLastVisiblePosition() >= getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
