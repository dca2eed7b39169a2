package com.galrirel.haoapp.usercenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView whose content follows the finger by half the distance when pulled past its top or
 * bottom, and springs back when let go.
 */
public class ReboundScrollView extends ScrollView {

	private float lastY;
	private boolean dragging;

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Turns off the platform edge glow, so only this pull effect shows past the ends.
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View content = getChildAt(0);
		if (content != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				dragging = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// A move can arrive without a down, for example when a child took the down. In
				// that case it starts from here rather than from a stale lastY.
				if (!dragging) {
					lastY = ev.getY();
					dragging = true;
				}
				float dy = ev.getY() - lastY;
				lastY = ev.getY();
				boolean atTop = getScrollY() == 0;
				// With content 1500 tall in an 800-tall view, this is true from scroll 700. It is
				// also always true when the content is shorter than the view.
				boolean atBottom = getScrollY() >= content.getHeight() - getHeight();
				float shift = content.getTranslationY();
				if ((atTop && (dy > 0 || shift > 0)) || (atBottom && (dy < 0 || shift < 0))) {
					// Half the finger distance: a 100px pull moves the content 50px.
					float next = shift + dy / 2;
					// Crossing back over the rest position stops there.
					content.setTranslationY(shift * next < 0 ? 0 : next);
					// Consumed, so the ScrollView does not scroll during the pull.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				if (content.getTranslationY() != 0) {
					content.animate().translationY(0).setDuration(300).start();
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
