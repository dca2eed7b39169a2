package com.galrirel.haoapp.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The pull list of the shop's goods screens, with a listener type of its own. */
public class SlidingXListView extends XListView {

	/**
	 * Adds nothing to XListView's listener; it only gives the type its own name here.
	 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	public SlidingXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
