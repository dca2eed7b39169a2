package com.galrirel.haoapp.order;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.lang.reflect.Field;

/**
 * The order tabs' pager. Unlike ViewPager, which keeps at least one page built on each side of
 * the current one, it keeps as few as DEFAULT_OFFSCREEN_PAGES, so a limit of 0 builds the visible
 * page alone.
 */
public class CustomOrderViewPager extends ViewPager {

	/** The smallest offscreen page limit that setOffscreenPageLimit accepts. */
	public static int DEFAULT_OFFSCREEN_PAGES = 1;

	public CustomOrderViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOffscreenPageLimit(int limit) {
		// With DEFAULT_OFFSCREEN_PAGES at 1, limit never falls below what super stored. The branch
		// runs only once the field has been set to 0.
		limit = Math.max(limit, DEFAULT_OFFSCREEN_PAGES);
		super.setOffscreenPageLimit(limit);
		if (limit < getOffscreenPageLimit()) {
			// ViewPager raises a limit below 1 to 1 in its own field, which populate() reads.
			try {
				// Tied to ViewPager's private field name; if the field is not found, this throws
				// IllegalStateException.
				Field field = ViewPager.class.getDeclaredField("mOffscreenPageLimit");
				field.setAccessible(true);
				field.setInt(this, limit);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			// Asks for a new layout so the pager rebuilds its pages under the new limit.
			requestLayout();
		}
	}
}
