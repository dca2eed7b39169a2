package com.galrirel.haoapp.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galrirel.haoapp.R;

/**
 * A content view above a menu view. Opening the menu slides the content aside (to the right for
 * a LEFT menu) until behindOffset of it is still showing; the menu shows in the space it leaves.
 * Besides toggle, showMenu and showContent, a horizontal drag opens it (from the content's edge in
 * TOUCHMODE_MARGIN, from anywhere on it in TOUCHMODE_FULLSCREEN, never in TOUCHMODE_NONE) and a
 * tap or drag on the content while it is open closes it.
 */
public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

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

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int behindWidth = -1;
	private Drawable shadowDrawable;
	private int shadowWidth;
	private boolean fadeEnabled = true;
	private float fadeDegree = 0.33f;
	private boolean slidingEnabled = true;
	private boolean menuShowing;

	private ValueAnimator animator;
	private float downX, downY, lastX;
	private boolean dragging;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind);
		addView(above);
		behind.setVisibility(INVISIBLE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		touchMargin = (int) (48 * context.getResources().getDisplayMetrics().density);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
		setMode(a.getInt(R.styleable.SlidingMenu_mode, LEFT));
		int viewAbove = a.getResourceId(R.styleable.SlidingMenu_viewAbove, 0);
		if (viewAbove != 0) {
			setContent(viewAbove);
		}
		int viewBehind = a.getResourceId(R.styleable.SlidingMenu_viewBehind, 0);
		if (viewBehind != 0) {
			setMenu(viewBehind);
		}
		behindOffset = a.getDimensionPixelSize(R.styleable.SlidingMenu_behindOffset, 0);
		behindWidth = a.getDimensionPixelSize(R.styleable.SlidingMenu_behindWidth, -1);
		touchModeAbove = a.getInt(R.styleable.SlidingMenu_touchModeAbove, TOUCHMODE_MARGIN);
		shadowDrawable = a.getDrawable(R.styleable.SlidingMenu_shadowDrawable);
		shadowWidth = a.getDimensionPixelSize(R.styleable.SlidingMenu_shadowWidth, 0);
		fadeEnabled = a.getBoolean(R.styleable.SlidingMenu_fadeEnabled, true);
		fadeDegree = a.getFloat(R.styleable.SlidingMenu_fadeDegree, 0.33f);
		a.recycle();
	}

	/**
	 * Puts this menu into the activity: what the activity's window (SLIDING_WINDOW) or content
	 * (SLIDING_CONTENT) shows now becomes the content above the menu.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu is already attached");
		}
		ViewGroup parent;
		View[] moved;
		if (slideStyle == SLIDING_WINDOW) {
			parent = (ViewGroup) activity.getWindow().getDecorView();
			moved = new View[] { parent.getChildAt(0) };
		} else {
			parent = (ViewGroup) activity.findViewById(android.R.id.content);
			moved = new View[parent.getChildCount()];
			for (int i = 0; i < moved.length; i++) {
				moved[i] = parent.getChildAt(i);
			}
		}
		above.removeAllViews();
		for (View view : moved) {
			parent.removeView(view);
			above.addView(view);
		}
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(int res) {
		setContent(inflate(getContext(), res, null));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getContent() {
		return above.getChildAt(0);
	}

	public void setMenu(int res) {
		setMenu(inflate(getContext(), res, null));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getMenu() {
		return behind.getChildAt(0);
	}

	/** LEFT: the menu is on the left and the content slides right; RIGHT the other way. */
	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT) {
			throw new IllegalArgumentException("SlidingMenu mode must be LEFT or RIGHT");
		}
		this.mode = mode;
		requestLayout();
		if (menuShowing) {
			setAboveX(openX());
		}
	}

	public int getMode() {
		return mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	/** Whether drags open and close the menu; toggle, showMenu and showContent work either way. */
	public void setSlidingEnabled(boolean slidingEnabled) {
		this.slidingEnabled = slidingEnabled;
	}

	public boolean isSlidingEnabled() {
		return slidingEnabled;
	}

	/** How much of the content, in pixels, still shows beside the open menu. */
	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
		behindWidth = -1;
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	/** The menu's width in pixels, in place of a behind offset. */
	public void setBehindWidth(int behindWidth) {
		this.behindWidth = behindWidth;
		requestLayout();
	}

	public void setShadowDrawable(int resId) {
		setShadowDrawable(getResources().getDrawable(resId));
	}

	/** The shadow that the content casts on the menu, beside the content's edge. */
	public void setShadowDrawable(Drawable shadowDrawable) {
		this.shadowDrawable = shadowDrawable;
		invalidate();
	}

	public void setShadowWidth(int shadowWidth) {
		this.shadowWidth = shadowWidth;
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setFadeEnabled(boolean fadeEnabled) {
		this.fadeEnabled = fadeEnabled;
	}

	/** How far (0 to 1) the menu is faded while the content covers it. */
	public void setFadeDegree(float fadeDegree) {
		if (fadeDegree < 0 || fadeDegree > 1) {
			throw new IllegalArgumentException("The fade degree must be between 0 and 1");
		}
		this.fadeDegree = fadeDegree;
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
		slideTo(openX());
	}

	public void showContent() {
		menuShowing = false;
		slideTo(0);
	}

	private int menuWidth() {
		return behindWidth >= 0 ? behindWidth : Math.max(0, getWidth() - behindOffset);
	}

	private float openX() {
		return mode == LEFT ? menuWidth() : -menuWidth();
	}

	private void slideTo(float x) {
		if (animator != null) {
			animator.cancel();
		}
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
		behind.setVisibility(x == 0 ? INVISIBLE : VISIBLE);
		if (fadeEnabled && menuWidth() > 0) {
			behind.setAlpha(1 - fadeDegree * (1 - Math.abs(x) / menuWidth()));
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int menu = behindWidth >= 0 ? behindWidth : Math.max(0, width - behindOffset);
		behind.measure(MeasureSpec.makeMeasureSpec(menu, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		above.layout(0, 0, width, b - t);
		int left = mode == LEFT ? 0 : width - behind.getMeasuredWidth();
		behind.layout(left, 0, left + behind.getMeasuredWidth(), b - t);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (menuShowing) {
			setAboveX(openX());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float x = above.getTranslationX();
		if (shadowDrawable != null && shadowWidth > 0 && x != 0) {
			int edge = (int) (mode == LEFT ? x : x + getWidth());
			if (mode == LEFT) {
				shadowDrawable.setBounds(edge - shadowWidth, 0, edge, getHeight());
			} else {
				shadowDrawable.setBounds(edge, 0, edge + shadowWidth, getHeight());
			}
			shadowDrawable.draw(canvas);
		}
	}

	private boolean onContent(float x) {
		float left = above.getLeft() + above.getTranslationX();
		return x >= left && x < left + above.getWidth();
	}

	/** Whether a horizontal move of dx from the touch-down point starts a drag. */
	private boolean startsDrag(float dx, float dy) {
		if (!slidingEnabled || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		if (menuShowing) {
			return onContent(downX);
		}
		boolean opening = mode == LEFT ? dx > 0 : dx < 0;
		boolean atEdge = mode == LEFT ? downX < touchMargin : downX > getWidth() - touchMargin;
		return opening && (touchModeAbove == TOUCHMODE_FULLSCREEN || touchModeAbove == TOUCHMODE_MARGIN && atEdge);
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
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && startsDrag(ev.getX() - downX, ev.getY() - downY)) {
				dragging = true;
			}
			if (dragging) {
				float x = above.getTranslationX() + ev.getX() - lastX;
				float open = openX();
				setAboveX(Math.max(Math.min(0, open), Math.min(Math.max(0, open), x)));
			}
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				if (Math.abs(above.getTranslationX()) > menuWidth() / 2f) {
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
