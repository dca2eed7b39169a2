/*
 * Lets layouts use the order package's list view under the widget package name; it adds no
 * behaviour of its own.
 */
package com.galrirel.haoapp.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The widget-package name of {@link com.galrirel.haoapp.order.ListViewForScrollView}. */
public class ListViewForScrollView extends com.galrirel.haoapp.order.ListViewForScrollView {

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
