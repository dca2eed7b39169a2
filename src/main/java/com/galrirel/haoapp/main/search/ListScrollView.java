package com.galrirel.haoapp.main.search;

import android.content.Context;
import android.util.AttributeSet;

import com.galrirel.haoapp.order.ListViewForScrollView;

/** The search history list: a {@link ListViewForScrollView} under the name the search screens use. */
public class ListScrollView extends ListViewForScrollView {

	/**
	 * Adds nothing; the full-height measuring comes from ListViewForScrollView.
	 */
	public ListScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
