package com.galrirel.haoapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrirel.haoapp.R;

/**
 * A ListView with pull to refresh and load more. Its header row (position 0, so the caller's rows
 * start at 1) grows as the list is pulled down from its top; let go past the header's full height,
 * it stays open showing progress and the listener's onRefresh runs until stopRefresh. Its footer
 * row, while load more is enabled, runs onLoadMore when tapped or when a scroll stops at the end
 * of the list, until stopLoadMore. The caller's scroll listener still gets every scroll event.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * The header's states: pull hint, ready to refresh on release, refreshing.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;
	/** The header grows by the finger's travel divided by this. */
	private static final float PULL_RATE = 1.8f;

	private IXListViewListener listener;
	private OnScrollListener scrollListener;

	/** The pulled part of the header row: its height is how far the list is pulled down. */
	private final View header;
	private final View headerContent;
	private final ImageView headerArrow;
	private final View headerProgress;
	private final TextView headerHint;
	private final TextView headerTime;
	/**
	 * Full height from the layout's content; a pull past it makes the header ready.
	 */
	private final int headerHeight;
	private int headerState = STATE_NORMAL;

	private final View footerContent;
	private final View footerProgress;
	private final TextView footerHint;

	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled;
	private boolean refreshing;
	private boolean loading;
	private boolean pulling;
	/**
	 * -1 means no touch position yet; it is reset on up and cancel.
	 */
	private float lastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = inflate(context, R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerHeight = headerContent.getLayoutParams().height;
		// The list measures a row of height 0 as unbounded, so the pulled height is the height of
		// the header inside its row.
		LinearLayout row = new LinearLayout(context);
		row.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Passing false keeps taps on the header from counting as item clicks.
		addHeaderView(row, null, false);

		View footer = inflate(context, R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		// Hidden until setPullLoadEnable(true); the footer row itself stays in the list.
		footerContent.setVisibility(View.GONE);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);

		// Must go to super: the override below only stores the caller's listener, which this list
		// forwards to.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (!enable) {
			// A running load is ended first, so its progress does not stay showing.
			stopLoadMore();
		}
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** Shows when the list was last refreshed, below the header's hint. */
	public void setRefreshTime(String time) {
		headerTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	/** Ends a refresh: the header closes. */
	public void stopRefresh() {
		// With no refresh running it does nothing, so a stray call leaves the header as it is.
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
			setHeaderState(STATE_NORMAL);
		}
	}

	/** Ends a load more: the footer shows its hint again. */
	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerProgress.setVisibility(View.INVISIBLE);
			footerHint.setVisibility(View.VISIBLE);
		}
	}

	private void startLoadMore() {
		// One load at a time: taps and scroll stops during a load are ignored until stopLoadMore.
		if (loading || !pullLoadEnabled) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setVisibility(View.INVISIBLE);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void startRefresh() {
		// State and height are set before onRefresh runs, so a listener that calls stopRefresh at
		// once closes the header again.
		refreshing = true;
		setHeaderState(STATE_REFRESHING);
		setHeaderHeight(headerHeight);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = header.getLayoutParams();
		// An upward drag can ask for a negative height; 0 is the closed header.
		params.height = Math.max(0, height);
		header.setLayoutParams(params);
	}

	private void setHeaderState(int state) {
		// Moves repeat the same state many times; the views change only on a new state.
		if (state == headerState) {
			return;
		}
		headerState = state;
		headerArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		headerArrow.setRotation(state == STATE_READY ? 180 : 0);
		headerProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		headerHint.setText(state == STATE_NORMAL ? R.string.xlistview_header_hint_normal
				: state == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_loading);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move seen without its down here starts with no travel.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int shown = header.getLayoutParams().height;
			// Only at the top with no refresh running; once the header shows, upward moves shrink
			// it instead of scrolling the list.
			if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0 && (shown > 0 || dy > 0)) {
				if (!pulling) {
					pulling = true;
					// Once per pull, on its first move.
					cancelListTouch(ev);
				}
				// A 90px finger travel grows the header by 50px.
				setHeaderHeight((int) (shown + dy / PULL_RATE));
				setHeaderState(header.getLayoutParams().height > headerHeight ? STATE_READY : STATE_NORMAL);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pulling) {
				pulling = false;
				// Released past full height it refreshes; short of it the header closes.
				if (headerState == STATE_READY) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
				cancelListTouch(ev);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** Ends the list's own handling of the touch, so that a pull is no tap or long press on a row. */
	private void cancelListTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The last position is the footer, so this fires when a scroll stops at the end;
		// startLoadMore ignores it while load more is off.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
