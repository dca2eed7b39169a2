/*
 * Sets up a sliding menu screen with the home fragment in front and the user centre fragment
 * behind. It then listens for two broadcasts: one toggles the menu, the other locks or unlocks its
 * swipe. The receiver is registered in onCreate and unregistered in onDestroy, so it lives exactly
 * as long as the activity. An update that the application object has marked as pending is shown
 * once.
 */
package com.galrirel.haoapp.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.galrirel.haoapp.HaoApp;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.slidingmenu.lib.SlidingMenu;
import com.galrirel.haoapp.slidingmenu.lib.app.SlidingFragmentActivity;
import com.galrirel.haoapp.usercenter.UserCenterFragment;
import com.galrirel.haoapp.version.VersionCheck;

import net.alnovik.util.app.App;

/**
 * 主界面：首页在上，用户菜单在后。首页发出 com.haoapp.left 时开关菜单，
 * com.haoapp.startmenu 的 isroll 为 true（列表已滚离顶部）时菜单不再随手势滑出。
 */
public class MainActivity extends SlidingFragmentActivity {

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.haoapp.left".equals(intent.getAction())) {
				toggle();
			} else {
				// Any action other than com.haoapp.left lands here, which the filter limits to
				// com.haoapp.startmenu. A missing isroll extra counts as false and turns
				// full-screen swipes back on.
				boolean isroll = intent.getBooleanExtra("isroll", false);
				getSlidingMenu().setTouchModeAbove(isroll ? SlidingMenu.TOUCHMODE_NONE : SlidingMenu.TOUCHMODE_FULLSCREEN);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new HomeFragment())
				.replace(R.id.menu_frame, new UserCenterFragment()).commit();
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		IntentFilter filter = new IntentFilter("com.haoapp.left");
		filter.addAction("com.haoapp.startmenu");
		registerReceiver(receiver, filter);
		HaoApp app = App.getApp();
		if (app.needUpdate) {
			// The flag is cleared before the dialog is shown, so a later onCreate on any activity
			// instance won't show the update dialog a second time.
			app.needUpdate = false;
			VersionCheck.showUpdateDialog(this, app.versionInfo, app.upgrade_type);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering here matches the registration in onCreate; a receiver left registered
		// would outlive the activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
