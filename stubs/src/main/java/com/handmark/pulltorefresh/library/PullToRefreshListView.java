// Stand-in for the pull-to-refresh widget library (not available from a registry): a ListView that refreshes when
// dragged past its start or end, or when a scroll comes to rest with its last row in view (mode PULL_FROM_END).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private static final float PULL_DP = 60;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		final ListView list = new ListView(context);
		final float pullPx = PULL_DP * context.getResources().getDisplayMetrics().density;
		list.setOnTouchListener(new View.OnTouchListener() {
			private float downY;
			private Boolean atEnd;

			public boolean onTouch(View v, MotionEvent e) {
				switch (e.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					downY = e.getY();
					atEnd = null;
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					float dy = e.getY() - downY;
					if (atEnd == null) {
						// the pull starts at the edge the finger moves away from
						if (dy < 0 && isAtEnd(list)) {
							atEnd = true;
						} else if (dy > 0 && isAtStart(list)) {
							atEnd = false;
						} else {
							break;
						}
					}
					onPull(atEnd, (atEnd ? -dy : dy) / pullPx, e.getActionMasked() == MotionEvent.ACTION_UP);
					break;
				case MotionEvent.ACTION_CANCEL:
					if (atEnd != null) {
						onPull(atEnd, 0, true);
					}
					break;
				}
				return false;
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean scrolled;

			public void onScrollStateChanged(AbsListView view, int state) {
				if (state != SCROLL_STATE_IDLE) {
					scrolled = true;
				} else if (scrolled) {
					scrolled = false;
					// Coming to rest on the last row starts a refresh with no pull. The library
					// refreshes only on a pull and reports the last row through a separate
					// OnLastItemVisibleListener.
					if (isAtEnd(list)) {
						startRefresh(true);
					}
				}
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
		return list;
	}

	private static boolean isAtEnd(ListView list) {
		int count = list.getCount();
		if (count == 0) {
			return true;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		return last != null && list.getLastVisiblePosition() >= count - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	private static boolean isAtStart(ListView list) {
		if (list.getCount() == 0) {
			return true;
		}
		View first = list.getChildAt(0);
		return first != null && list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
	}
}
