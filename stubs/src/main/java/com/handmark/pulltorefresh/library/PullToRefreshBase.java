// Stand-in for the pull-to-refresh widget library (not available from a registry): a vertical layout of a header label,
// the refreshable view and a footer label. A pull at the end the mode names shows that end's label (pull, then release
// text) and, once released far enough, the refreshing text and calls onRefresh once, until onRefreshComplete hides it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Only two modes here; the library also has DISABLED, BOTH and MANUAL_REFRESH_ONLY.
	 */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView header;
	private final TextView footer;
	private final T refreshableView;
	private final Labels labels = new Labels();
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = label(context);
		footer = label(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return labels;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public final boolean isHeaderShown() {
		return header.getVisibility() == VISIBLE;
	}

	public final boolean isFooterShown() {
		return footer.getVisibility() == VISIBLE;
	}

	public final void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	/** While the user pulls at one end: distance 0..1 (1 = far enough); released = the finger left. */
	protected final void onPull(boolean atEnd, float distance, boolean released) {
		if (refreshing || atEnd != (mode == Mode.PULL_FROM_END)) {
			return;
		}
		TextView shown = atEnd ? footer : header;
		if (released && distance >= 1) {
			startRefresh(atEnd);
		} else if (released || distance <= 0) {
			shown.setVisibility(GONE);
		} else {
			labels.show(shown, distance >= 1 ? labels.release : labels.pull);
		}
	}

	/** Shows the refreshing label at that end and calls onRefresh (no pull needed, e.g. scrolled to the end). */
	protected final void startRefresh(boolean atEnd) {
		if (refreshing || atEnd != (mode == Mode.PULL_FROM_END)) {
			return;
		}
		refreshing = true;
		labels.show(atEnd ? footer : header, labels.refreshing);
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	private static TextView label(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setVisibility(GONE);
		return tv;
	}

	private static class Labels implements ILoadingLayout {
		/**
		 * The default pull and release texts are bare words here; the library's own resources give
		 * fuller prompts.
		 */
		CharSequence lastUpdated, pull = "Pull", refreshing = "Loading…", release = "Release";

		void show(TextView tv, CharSequence text) {
			tv.setText(lastUpdated == null ? text : text + "\n" + lastUpdated);
			tv.setVisibility(VISIBLE);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdated = label;
		}

		public void setPullLabel(CharSequence label) {
			pull = label;
		}

		public void setRefreshingLabel(CharSequence label) {
			refreshing = label;
		}

		public void setReleaseLabel(CharSequence label) {
			release = label;
		}
	}
}
