package com.galrirel.haoapp.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that fits the view, is zoomed with two fingers (1x to 4x of the fit) and moved with
 * one; center puts it back in the middle.
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Stays 1 until fit runs with both a size and a drawable.
	 */
	private float fitScale = 1f;
	private float lastX, lastY;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float current = currentScale();
				// At fitScale 0.5, scale 1.8 and factor 1.25 the target is 2, the 4x cap, not
				// 2.25.
				float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, current * detector.getScaleFactor()));
				matrix.postScale(target / current, target / current, detector.getFocusX(), detector.getFocusY());
				// Zooming about the fingers can open gaps at the edges.
				center(true, true);
				return true;
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	/** Scales the picture to fit the view. */
	private void fit() {
		Drawable d = getDrawable();
		// Without a width or an intrinsic size the matrix keeps its last value.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// A 1000x500 picture in a 500x500 view gets 0.5 and is then centred vertically.
		fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(fitScale, fitScale);
		center(true, true);
	}

	private float currentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Only uniform scales and moves go into the matrix, so the x scale is the zoom.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Moves the picture so that, on each axis asked for, it is centred where it is smaller than the
	 * view and leaves no gap at an edge where it is larger.
	 */
	public void center(boolean horizontal, boolean vertical) {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		if (horizontal) {
			dx = offset(rect.left, rect.right, getWidth());
		}
		if (vertical) {
			dy = offset(rect.top, rect.bottom, getHeight());
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	private static float offset(float start, float end, int size) {
		float length = end - start;
		if (length < size) {
			// Smaller than the view: a 300 wide picture at 40 in a 500 view moves by 100 - 40 =
			// 60.
			return (size - length) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				center(true, true);
			}
			lastX = event.getX();
			lastY = event.getY();
		}
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			// When one of two fingers lifts, the drag goes on from the other one without a jump.
			lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
			lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
		}
		// While zoomed in (1% above fit for float error) the parent may not take the drag away.
		getParent().requestDisallowInterceptTouchEvent(currentScale() > fitScale * 1.01f);
		return true;
	}
}
