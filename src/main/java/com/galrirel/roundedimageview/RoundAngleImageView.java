/*
 * Clips the image's drawing to a rounded rectangle the size of the view. The clip path is rebuilt
 * on each draw, so it follows size changes. Both radii come from XML attributes and default to
 * 5dp.
 */
package com.galrirel.roundedimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galrirel.haoapp.R;

/** An ImageView whose corners are rounded with the radii roundWidth (x) and roundHeight (y). */
public class RoundAngleImageView extends ImageView {

	protected float roundWidth;
	protected float roundHeight;
	private final Path clip = new Path();
	private final RectF bounds = new RectF();

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
		// density turns the 5dp default into pixels, e.g. 5 × 2.0 = 10px on a density-2 screen.
		float dp = context.getResources().getDisplayMetrics().density;
		roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, 5 * dp);
		roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, 5 * dp);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bounds.set(0, 0, getWidth(), getHeight());
		clip.reset();
		clip.addRoundRect(bounds, roundWidth, roundHeight, Path.Direction.CW);
		// Saving before the clip and restoring to that count afterwards keeps the rounded clip
		// from applying to anything drawn on the canvas later.
		int save = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
