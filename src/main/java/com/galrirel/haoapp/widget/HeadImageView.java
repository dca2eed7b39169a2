package com.galrirel.haoapp.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.galrirel.roundedimageview.RoundAngleImageView;

/** The user's round head image: a {@link RoundAngleImageView} whose corners make a circle. */
public class HeadImageView extends RoundAngleImageView {

	public HeadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Half the shorter side makes the corners meet in a circle; 120 by 100 gives 50.
		roundWidth = roundHeight = Math.min(w, h) / 2f;
	}
}
