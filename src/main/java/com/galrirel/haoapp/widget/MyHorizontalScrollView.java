package com.galrirel.haoapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;

/**
 * The horizontal strip of goods photos in an order row. It scrolls sideways, and a tap on it
 * counts as a tap on the list row that holds it.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	private final int touchSlop;
	private float downX, downY;
	private boolean moved;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Any movement past the slop on either axis marks the gesture as a scroll until the
			// next down.
			if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
				moved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Fires only on UP, so a cancelled gesture never clicks the row.
			if (!moved) {
				clickRow();
			}
			break;
		}
		// All events still go to the HorizontalScrollView, so scrolling is unchanged.
		return super.onTouchEvent(ev);
	}

	/** Performs the item click of the list row this view sits in. */
	private void clickRow() {
		View row = this;
		ViewParent parent = getParent();
		// Walks up to the list's direct child, which is the view getPositionForView and
		// performItemClick expect.
		while (parent instanceof View && !(parent instanceof AbsListView)) {
			row = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AbsListView) {
			AbsListView list = (AbsListView) parent;
			int position = list.getPositionForView(row);
			// Outside a list, or in a row no longer in the list, nothing happens.
			if (position != AbsListView.INVALID_POSITION) {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		}
	}
}
