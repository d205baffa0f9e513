/*
 * A ListView with a zero-height text header that grows as the user drags down from the top. Touch
 * handling records where a drag starts, sizes and labels the header while the finger moves, and on
 * release either starts a refresh through the listener or collapses the header. During a refresh,
 * further pulls are ignored until onRefreshComplete clears the flag.
 */
package com.welnoria.shuidianke.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that refreshes when pulled down at its top: the header shows the pull, releasing it
 * far enough calls the listener's onRefresh, and onRefreshComplete hides the header again.
 */
public class RTPullListView extends ListView {
	/** How far, in pixels, the list must be pulled before releasing refreshes it. */
	private static final int PULL_DISTANCE = 120;
	private final TextView header;
	private OnRefreshListener refreshListener;
	private boolean refreshing;
	/**
	 * -1 means no pull is being tracked. A gesture counts only when it starts with the first row
	 * in view.
	 */
	private float startY = -1;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setHeight(0);
		// Added as not selectable, so taps on it are not list clicks; it still counts as position
		// 0 in getCount.
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setHeight(0);
	}

	/** Scrolls to the last row. */
	public void setSelectionfoot() {
		// getCount includes the header, so an empty list scrolls to position 0.
		setSelection(getCount() - 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0 && !refreshing) {
				// Dragging 150 px down gives a 75 px header labelled for release, since 150
				// reaches PULL_DISTANCE. At 100 px the header is 50 px and still asks for more.
				int pulled = (int) Math.max(0, event.getY() - startY);
				header.setHeight(pulled / 2);
				header.setText(pulled >= PULL_DISTANCE ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			if (startY >= 0 && !refreshing) {
				if (event.getY() - startY >= PULL_DISTANCE && refreshListener != null) {
					// The header keeps its height, and this flag blocks new pulls until
					// onRefreshComplete.
					refreshing = true;
					header.setText("正在刷新...");
					refreshListener.onRefresh();
				} else {
					header.setHeight(0);
				}
			}
			startY = -1;
			break;
		}
		// The event is always passed on, so the list keeps scrolling during a pull.
		return super.onTouchEvent(event);
	}
}
