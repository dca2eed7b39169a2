/*
 * Shows a pager of guide pages, each one built by the adapter with its position as an argument.
 */
package com.galrirel.haoapp.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.galrirel.haoapp.R;

/** 首次启动的引导页：四页 GuideFragment（参数 index 0..3），末页的进入按钮打开主界面。 */
public class GuideActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewPager pager = (ViewPager) findViewById(R.id.viewPager_guide);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				GuideFragment fragment = new GuideFragment();
				Bundle args = new Bundle();
				// Passing the position as a fragment argument lets the system recreate the
				// fragment with the same page. The values run 0..3, as getCount allows.
				args.putInt("index", position);
				fragment.setArguments(args);
				return fragment;
			}

			@Override
			public int getCount() {
				return 4;
			}
		});
	}
}
