/*
 * The header height is the height of the header's TextView, and the footer pull is the footer
 * layout's bottom padding. onTouchEvent grows them as the finger moves. On release it either snaps
 * them back or starts a refresh or load. The refreshing and loading flags block new pulls until
 * the owner calls stopRefresh or stopLoadMore, and the footer hint stays hidden until
 * setPullLoadEnable(true).
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrito.view.ResLoader;

/**
 * ExpandableListView with pull-to-refresh and load-more. Pulling down at the top opens a header;
 * let go beyond readyHeight it asks the listener to refresh and stays open until stopRefresh.
 * Pulling up at the bottom, or tapping the footer, asks for more until stopLoadMore.
 */
public class VelritoXExpandableListView extends ExpandableListView {

	/** The header and footer follow the finger at this fraction of its way. */
	private static final float OFFSET_RADIO = 1.8f;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener listViewListener;

	private TextView headerText;

	private LinearLayout footerLayout;

	private TextView footerText;

	/**
	 * 60 dp in pixels, or 120 px at density 2.0. A pull past it arms refresh or load, and a
	 * refreshing header is held at this height.
	 */
	private int readyHeight;

	/**
	 * -1 means no gesture in progress. A move that arrives without a down takes its own position
	 * as the base, which gives a zero delta.
	 */
	private float lastY = -1;

	private boolean enablePullRefresh;

	private boolean enablePullLoad;

	private boolean refreshing;

	private boolean loading;

	public VelritoXExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readyHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		// The text sits in a container, since a list measures a header of height 0 at its full
		// height while a LinearLayout keeps it at 0.
		LinearLayout headerLayout = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		// Height 0 keeps the header collapsed until a pull sets it.
		headerLayout.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		headerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		// Passing false makes the header unselectable, so it never counts as an item click.
		addHeaderView(headerLayout, null, false);

		footerLayout = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		// A quarter of readyHeight above and below the hint, which is 30 px each at 120 px.
		footerText.setPadding(0, readyHeight / 4, 0, readyHeight / 4);
		footerText.setText(ResLoader.getString(context, "velrito_xlistview_footer_hint_normal"));
		footerText.setVisibility(View.GONE);
		footerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping is a second way to load more. startLoadMore ignores it while loading is
				// disabled or already running.
				startLoadMore();
			}
		});
		footerLayout.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		footerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		addFooterView(footerLayout, null, false);
	}

	public void setXListViewListener(IXListViewListener listViewListener) {
		this.listViewListener = listViewListener;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		if (!enable) {
			// Disabling also collapses a header that is already pulled open.
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		// Resets loading, so enabling or disabling also ends a load in progress and restores the
		// normal hint.
		loading = false;
		footerText.setText(ResLoader.getString(getContext(), "velrito_xlistview_footer_hint_normal"));
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		// refreshing is cleared first so that setHeaderHeight picks the normal hint instead of the
		// loading one.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		// Only the hint returns to normal; the footer keeps its visibility.
		footerText.setText(ResLoader.getString(getContext(), "velrito_xlistview_footer_hint_normal"));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are not affected by the list scrolling under the finger.
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header only grows at the top of the list. A closed header opens only on a
			// downward move, while an open one follows both directions so it can be pushed back. A
			// 36 px move adds 20 px.
			if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				// Keeps the first row in place, so the drag shows as header height rather than as
				// scrolling.
				setSelection(0);
			} else if (enablePullLoad && !loading && getLastVisiblePosition() == getCount() - 1
					&& (getFooterPull() > 0 || deltaY < 0)) {
				// Upward moves have a negative delta, so the delta is subtracted. A -36 px move
				// adds 20 px of bottom padding.
				setFooterPull(getFooterPull() - (int) (deltaY / OFFSET_RADIO));
			}
			break;
		default:
			// Every action other than down and move, including up and cancel, ends the pull here.
			lastY = -1;
			if (!refreshing && getHeaderHeight() > 0) {
				// With readyHeight at 120, a header at 130 starts a refresh and settles at 120,
				// while a header at exactly 120 collapses.
				if (enablePullRefresh && getHeaderHeight() > readyHeight) {
					refreshing = true;
					setHeaderHeight(readyHeight);
					if (listViewListener != null) {
						listViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			if (getFooterPull() > 0) {
				// Read before setFooterPull(0) resets the padding. The footer always springs back,
				// and only a pull beyond readyHeight loads.
				boolean ready = getFooterPull() > readyHeight;
				setFooterPull(0);
				if (ready) {
					startLoadMore();
				}
			}
			break;
		}
		// The list still handles every event, so scrolling and clicks keep working alongside the
		// pull.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Guards both release and tap against a second request until stopLoadMore.
		if (!enablePullLoad || loading) {
			return;
		}
		loading = true;
		footerText.setText(ResLoader.getString(getContext(), "velrito_xlistview_loading"));
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return headerText.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// The constructor gave headerText LinearLayout params, so this cast holds.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
		// Upward drags can push the height below zero, so it is clamped to 0.
		lp.height = Math.max(height, 0);
		headerText.setLayoutParams(lp);
		String hint;
		// A refresh in progress shows the loading hint whatever the height is.
		if (refreshing) {
			hint = "velrito_xlistview_loading";
		} else if (lp.height > readyHeight) {
			hint = "velrito_xlistview_header_hint_ready";
		} else {
			hint = "velrito_xlistview_header_hint_normal";
		}
		headerText.setText(ResLoader.getString(getContext(), hint));
	}

	private int getFooterPull() {
		// The footer pull is kept in the footer's bottom padding instead of in a field of its own.
		return footerLayout.getPaddingBottom();
	}

	private void setFooterPull(int pull) {
		footerLayout.setPadding(0, 0, 0, Math.max(pull, 0));
		// The hint compares the unclamped pull with readyHeight. A negative pull shows the normal
		// hint, just as 0 does.
		footerText.setText(ResLoader.getString(getContext(), pull > readyHeight
				? "velrito_xlistview_footer_hint_ready" : "velrito_xlistview_footer_hint_normal"));
	}

}
