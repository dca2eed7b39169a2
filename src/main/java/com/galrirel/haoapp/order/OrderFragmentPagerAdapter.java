package com.galrirel.haoapp.order;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The order tabs' adapter: each page is a fragment that is added the first time it is shown,
 * detached when the pager drops it and attached again when it comes back.
 */
public abstract class OrderFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Subclasses give getItem and getCount; the fragments belong to the manager passed here.
	 */
	public OrderFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}
}
