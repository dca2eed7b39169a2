/*
 * Declares the operations an activity hosting a SlidingMenu offers: setting the view shown behind
 * the content, reaching the menu itself, and switching between content, main menu and secondary
 * menu.
 */
package com.galrirel.haoapp.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.galrirel.haoapp.slidingmenu.lib.SlidingMenu;

public interface SlidingActivityBase {

	void setBehindContentView(int id);

	void setBehindContentView(View v);

	void setBehindContentView(View v, ViewGroup.LayoutParams params);

	SlidingMenu getSlidingMenu();

	void toggle();

	void showContent();

	void showMenu();

	void showSecondaryMenu();

	void setSlidingActionBarEnabled(boolean b);
}
