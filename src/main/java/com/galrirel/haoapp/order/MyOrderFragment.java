/*
 * Shows the user's orders across four tabs: a pager holds four order-list fragments, and a row of
 * four clickable labels with a sliding cursor underneath picks among them. onCreate builds the
 * fragments in tab order, wires up the pager, labels and cursor, then selects tab 0. In the shown
 * code every tab change goes through current(), which keeps selectedIndex and index in step,
 * slides the cursor, recolours the labels and moves the pager. Page analytics start in onResume
 * and end in onPause under one page name.
 */
package com.galrirel.haoapp.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrirel.haoapp.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class MyOrderFragment extends FragmentActivity implements OnClickListener {

	private CustomOrderViewPager pager;

	private LinearLayout line_txt1, line_txt2, line_txt3, line_txt4;// 点击布局
	private LinearLayout titlebar_linear_left;// 左上角返回按钮
	private View line;// 游标
	private List<Fragment> lists;// fragment集合
	private AllOrders all;// 所有订单
	private OutstandingOrders out;// 未付款
	private CompletedOrders completed;// 已付款
	private CancelOrders can;// 交易取消

	private TextView txt1, txt2, txt3, txt4;
	
	private int sel_colors,unsel_colors;

	private int screenW = 0;// 屏幕宽
	private int width = 0;// 游标宽度
	private TextView []txt=new TextView[4];// 显示的文本
	/**
	 * Tab the cursor currently sits over; initAnim reads it as the animation start and only then
	 * overwrites it.
	 */
	private int  index;// current

	private final String mPageName = "MyOrderFragment";
	int selectedIndex=0;

	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_myorder);
		
		TextView titlie = (TextView)findViewById(R.id.titlebar_mid_text);
		titlie.setText(getString(R.string.order));
		titlebar_linear_left = (LinearLayout) findViewById(R.id.titlebar_linear_left);
		titlebar_linear_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyOrderFragment.this.finish();
			}
		});

		// List order sets pager positions 0 to 3 and must match txt[0..3] and the cases in
		// onClick.
		lists = new ArrayList<Fragment>();
		all = new AllOrders();
		out = new OutstandingOrders();
		completed = new CompletedOrders();
		can = new CancelOrders();
		
		lists.add(all);
		lists.add(out);
		lists.add(completed);
		lists.add(can);
		

		MyPageAdapter adapter = new MyPageAdapter(
				getSupportFragmentManager(), lists);

		pager = (CustomOrderViewPager) findViewById(R.id.pageroder);
		// The static field is written on the class, so it applies to every CustomOrderViewPager
		// instance, and it is set before setOffscreenPageLimit(0) is called.
		CustomOrderViewPager.DEFAULT_OFFSCREEN_PAGES = 0;
		pager.setOffscreenPageLimit(0);
		pager.setAdapter(adapter);

		txt1 = (TextView) findViewById(R.id.txt1);
		txt[0]=txt1;
		txt1.setText("全部");
		txt2 = (TextView) findViewById(R.id.txt2);
		txt[1]=txt2;
		txt2.setText("待付款");
		txt3 = (TextView) findViewById(R.id.txt3);
		txt[2]=txt3;
		txt3.setText("待收货");
		txt4 = (TextView) findViewById(R.id.txt4);
		txt[3]=txt4;
		txt4.setText("退款单");

		line_txt1 = (LinearLayout) findViewById(R.id.line_txt1);
		line_txt1.setOnClickListener(this);
		line_txt2 = (LinearLayout) findViewById(R.id.line_txt2);
		line_txt2.setOnClickListener(this);
		line_txt3 = (LinearLayout) findViewById(R.id.line_txt3);
		line_txt3.setOnClickListener(this);
		line_txt4 = (LinearLayout) findViewById(R.id.line_txt4);
		line_txt4.setOnClickListener(this);
		// 选择颜色
		sel_colors = getResources().getColor(R.color.main_color);
		// 没选择颜色
		unsel_colors = getResources().getColor(R.color.nav_txbg);
		txt1.setTextColor(sel_colors);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenW = dm.widthPixels;

		// Cursor width is a quarter of the screen in pixels, using integer division: 1080 px gives
		// 270, and 1081 px also gives 270.
		width = screenW / 4;

		line = findViewById(R.id.line);

		// Height 10 is in raw pixels, not dp.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width , 10);
		
		line.setLayoutParams(params);
		
		// index is still 0, so this first call animates from 0 to 0, which leaves the cursor under
		// the first tab and the pager on page 0.
		current(selectedIndex);

	}
	

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.line_txt1:
			current(0);
			break;
		case R.id.line_txt2:
			current(1);
			break;
		case R.id.line_txt3:
			current(2);
			break;
		case R.id.line_txt4:
			current(3);
			break;
		default:
			break;
		}
	}

	private void current(int seldex) {
		selectedIndex=seldex;
		initAnim(seldex);
		currentButton(seldex);
		pager.setCurrentItem(seldex);
	}

	private void currentButton(int currnentindex) {
		// The fixed bound 4 relies on txt holding exactly the four labels filled in onCreate.
		for (int i = 0; i < 4; i++) {
			if (i == currnentindex) {
				txt[i].setTextColor(sel_colors);
			} else {
				txt[i].setTextColor(unsel_colors);
			}
		}
	}

	private void initAnim(int selectedIndex) {
		// Moves from the old tab's offset to the new one. With width 270, going from tab 1 to tab
		// 3 slides from x 270 to x 810.
		TranslateAnimation animation = new TranslateAnimation(index* width,
				selectedIndex * width, 0, 0);

		index = selectedIndex;

		// The view's laid-out position stays at the first tab, so fill-after keeps the cursor
		// drawn at the end offset that the next animation starts from.
		animation.setFillAfter(true);
		animation.setDuration(300);
		line.startAnimation(animation);
	}

	/**
	 * Serves the same fragment instances built in onCreate rather than creating new ones.
	 */
	public class MyPageAdapter extends OrderFragmentPagerAdapter {
		private List<Fragment> pages = new ArrayList<Fragment>();

		public MyPageAdapter(FragmentManager fm, List<Fragment> pages) {
			super(fm);
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return pages.get(arg0);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 页面统计
		 */
		MobclickAgent.onPageStart(mPageName);
		// onPageStart here and onPageEnd in onPause use the same mPageName, so each visit is
		// recorded as a start/end pair.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * 页面统计
		 */
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
