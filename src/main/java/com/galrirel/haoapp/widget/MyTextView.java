package com.galrirel.haoapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galrirel.haoapp.R;

/**
 * A filter tag of the home screen's popup: each tap turns it on or off. isTouch is 1 while it is
 * on, 0 while it is off.
 */
public class MyTextView extends TextView {

	public int isTouch;

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every tag starts off.
		init(0);
		// A click listener the caller sets later replaces this one, and the tag then stops
		// toggling.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				init(isTouch == 1 ? 0 : 1);
			}
		});
	}

	/** Sets the tag on (1) or off (0), with its look. */
	public void init(int state) {
		isTouch = state;
		setSelected(state == 1);
		setBackgroundResource(state == 1 ? R.drawable.home_screen_back_sel : R.drawable.home_screen_back_unsel);
	}
}
