package com.galrirel.haoapp.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A content view above a menu view. Opening the menu slides the content to the right until
 * behindOffset of it is still showing; the menu shows in the space it leaves.
 * Besides toggle, showMenu and showContent, a horizontal drag opens it (from the content's edge in
 * TOUCHMODE_MARGIN, from anywhere on it in TOUCHMODE_FULLSCREEN, never in TOUCHMODE_NONE) and a
 * tap or drag on the content while it is open closes it.
 */
public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	/** attachToActivity: the whole window, title included, slides. */
	public static final int SLIDING_WINDOW = 0;
	/** attachToActivity: only the activity's content slides. */
	public static final int SLIDING_CONTENT = 1;

	private static final int DURATION = 250;

	private final FrameLayout above;
	private final FrameLayout behind;
	private final int touchSlop;
	private final int touchMargin;

	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private boolean menuShowing;

	private ValueAnimator animator;
	private float downX, downY, lastX;
	private boolean dragging;

	/**
	 * behind is added before above, so it is drawn underneath. It stays invisible until the
	 * content moves off zero.
	 */
	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind);
		addView(above);
		behind.setVisibility(INVISIBLE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A 48dp edge strip for TOUCHMODE_MARGIN; at density 2 this is 96px.
		touchMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Puts this menu into the activity: what the activity's window (SLIDING_WINDOW) or content
	 * (SLIDING_CONTENT) shows now becomes the content above the menu.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// A second attach would take this view's own parent as the content, so it is refused.
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu is already attached");
		}
		ViewGroup parent;
		View[] moved;
		if (slideStyle == SLIDING_WINDOW) {
			parent = (ViewGroup) activity.getWindow().getDecorView();
			// The decor view's first child holds the title and content, so the whole window
			// slides.
			moved = new View[] { parent.getChildAt(0) };
		} else {
			parent = (ViewGroup) activity.findViewById(android.R.id.content);
			moved = new View[parent.getChildCount()];
			for (int i = 0; i < moved.length; i++) {
				moved[i] = parent.getChildAt(i);
			}
		}
		// Anything set through setContent before attaching is dropped here.
		above.removeAllViews();
		for (View view : moved) {
			// Each view is removed before it is re-added, because a view may have only one parent.
			parent.removeView(view);
			above.addView(view);
		}
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** LEFT, the one mode: the menu is on the left and the content slides right. */
	public void setMode(int mode) {
		if (mode != LEFT) {
			throw new IllegalArgumentException("SlidingMenu mode must be LEFT");
		}
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	/** How much of the content, in pixels, still shows beside the open menu. */
	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		menuShowing = true;
		slideTo(menuWidth());
	}

	public void showContent() {
		menuShowing = false;
		slideTo(0);
	}

	/**
	 * With width 1080 and behindOffset 200 this gives 880. It is clamped to 0 when the offset is
	 * wider than the view.
	 */
	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void slideTo(float x) {
		// Cancels the running slide so two animators never write the translation at once.
		if (animator != null) {
			animator.cancel();
		}
		// Before the first layout there is nothing to animate. The position is set at once, and
		// onSizeChanged corrects it when the width arrives.
		if (getWidth() == 0) {
			setAboveX(x);
			return;
		}
		animator = ValueAnimator.ofFloat(above.getTranslationX(), x);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setAboveX((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setAboveX(float x) {
		above.setTranslationX(x);
		// The menu is hidden only at exactly 0, so it shows during any part of a slide.
		behind.setVisibility(x == 0 ? INVISIBLE : VISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		// The menu gets only the width the content uncovers, laid out from the left edge.
		behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		above.layout(0, 0, r - l, b - t);
		behind.layout(0, 0, behind.getMeasuredWidth(), b - t);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps an open menu at the new menuWidth after a size change, such as a rotation.
		if (menuShowing) {
			setAboveX(menuWidth());
		}
	}

	private boolean onContent(float x) {
		// Translation does not move getLeft, so it is added here to find where the content is
		// drawn.
		float left = above.getLeft() + above.getTranslationX();
		return x >= left && x < left + above.getWidth();
	}

	/** Whether a horizontal move of dx from the touch-down point starts a drag. */
	private boolean startsDrag(float dx, float dy) {
		// The move must pass the touch slop and be more horizontal than vertical, or vertical
		// scrolling in the content would open the menu.
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		// While open, a drag either way starting on the content counts. While closed, only a
		// rightward drag counts.
		if (menuShowing) {
			return onContent(downX);
		}
		return dx > 0 && (touchModeAbove == TOUCHMODE_FULLSCREEN || touchModeAbove == TOUCHMODE_MARGIN && downX < touchMargin);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// While the menu is open, a touch on the content is the menu's.
			return menuShowing && onContent(downX);
		case MotionEvent.ACTION_MOVE:
			if (startsDrag(ev.getX() - downX, ev.getY() - downY)) {
				dragging = true;
				// Measuring from here keeps the content from jumping by the slop distance on the
				// first drag step.
				lastX = ev.getX();
			}
			return dragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// Accepting the down delivers the rest of the gesture here when no child took it.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && startsDrag(ev.getX() - downX, ev.getY() - downY)) {
				dragging = true;
			}
			if (dragging) {
				float x = above.getTranslationX() + ev.getX() - lastX;
				// Clamped between closed (0) and fully open (menuWidth).
				setAboveX(Math.max(0, Math.min(menuWidth(), x)));
			}
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// Past halfway opens and otherwise closes; with menuWidth 880 the boundary is 440.
				if (above.getTranslationX() > menuWidth() / 2f) {
					showMenu();
				} else {
					showContent();
				}
			} else if (menuShowing && onContent(ev.getX())) {
				showContent();
			}
			return true;
		}
		return true;
	}
}
