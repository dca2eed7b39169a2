package com.galrirel.haoapp.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.galrirel.haoapp.slidingmenu.lib.SlidingMenu;

/**
 * A support FragmentActivity whose content view lies above a menu view (setBehindContentView) in
 * a {@link SlidingMenu}. Both views are in the activity's window as soon as they are set, so
 * fragments can be added to containers in either from onCreate on. Back closes an open menu.
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {

	private SlidingMenu slidingMenu;
	private boolean actionBarSlides;
	private boolean attached;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The menu exists only from here on, so the setContentView and setBehindContentView calls
		// must come after super.onCreate.
		slidingMenu = new SlidingMenu(this);
	}

	/** Puts the sliding menu into the window, the first time a content or menu view is set. */
	private void attach() {
		// attachToActivity throws on a second call, so the menu is attached only once.
		if (!attached) {
			attached = true;
			slidingMenu.attachToActivity(this, actionBarSlides ? SlidingMenu.SLIDING_WINDOW : SlidingMenu.SLIDING_CONTENT);
		}
	}

	@Override
	public void setContentView(int id) {
		// Inflated without a parent, so the layout root's own layout params are not applied and
		// MATCH_PARENT is used instead.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, LayoutParams params) {
		if (actionBarSlides) {
			// The window's own content view slides with the whole window.
			super.setContentView(v, params);
			// Attaching after super.setContentView moves the window's content, with v already
			// inside it, into the menu.
			attach();
		} else {
			// Attaching first moves the current content children into the menu; setContent then
			// replaces them with v.
			attach();
			slidingMenu.setContent(v);
		}
	}

	@Override
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setBehindContentView(View v) {
		setBehindContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		attach();
		slidingMenu.setMenu(v);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void toggle() {
		slidingMenu.toggle();
	}

	@Override
	public void showContent() {
		slidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		slidingMenu.showMenu();
	}

	/** This activity has one menu, on the side that the menu's mode gives; this shows it. */
	@Override
	public void showSecondaryMenu() {
		slidingMenu.showMenu();
	}

	/**
	 * Whether the window's title slides with the content (true) or stays (false, the default).
	 * It must be called before the first setContentView or setBehindContentView.
	 */
	@Override
	public void setSlidingActionBarEnabled(boolean b) {
		// The slide style is fixed at attach, so a later change could not take effect.
		if (attached) {
			throw new IllegalStateException("setSlidingActionBarEnabled must be called before setContentView");
		}
		actionBarSlides = b;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open menu before it leaves the activity.
		if (slidingMenu.isMenuShowing()) {
			showContent();
		} else {
			super.onBackPressed();
		}
	}
}
