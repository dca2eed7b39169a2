package com.galrirel.haoapp.market;

import android.content.Context;
import android.util.AttributeSet;

import com.galrirel.haoapp.order.ListViewForScrollView;

/** The phone list: a {@link ListViewForScrollView} under the name the market screens use. */
public class ListViewNoScrollView extends ListViewForScrollView {

	/**
	 * Adds nothing; the full-height measuring comes from ListViewForScrollView.
	 */
	public ListViewNoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
