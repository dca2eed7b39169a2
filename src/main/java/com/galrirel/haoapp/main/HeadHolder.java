/*
 * Builds the home screen header: a ViewPager of special-offer goods cards, a row of dot indicators
 * under it, and a banner that opens the first shop's special goods list. The constructor builds
 * the image options, then init inflates the layout, makes one page and one dot per SpecialGoods
 * and attaches the adapter. carousel then starts a background thread that moves the pager forward
 * every three seconds until isStop is set. With three or more items the adapter reports
 * Integer.MAX_VALUE pages and maps each position back with modulo, so swiping and auto-advance do
 * not hit an end.
 */
package com.galrirel.haoapp.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrirel.haoapp.DeviceInfo;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.market.GoodsList;
import com.galrirel.haoapp.model.SpecialGoods;
import com.galrirel.roundedimageview.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class HeadHolder {
	private LinearLayout view_vp;
	// 定义ViewPager对象
	private ViewPager viewPager;
	// 定义一个ArrayList来存放View
	private ArrayList<View> pageViews;
	// 底部小点图片
	private ImageView[] imageViews;
	// 放置小点的ViewGroup
	private ViewGroup group;
	// 获取一个Layout参数，设置为布局
	private LinearLayout.LayoutParams param;
	// 小点图片
	private ImageView imageView;

	/**
	 * Root view of the header, read by callers to place it in their layout; it is set once init
	 * has run inside the constructor.
	 */
	public View main;
	/**
	 * Placeholder bitmap from the default_special drawable; its aspect ratio gives m_height, and
	 * it is shown while a page image loads or after a load fails.
	 */
	private Bitmap bitmap;
	private RelativeLayout rl_special;

	private ArrayList<SpecialGoods> resultlist;
	/**
	 * Read by the carousel thread before each sleep; setting it true stops the loop, though a
	 * sleep already in progress still posts one more advance.
	 */
	public boolean isStop = false;
	private DisplayImageOptions defaultOptions;
	/**
	 * Pixel height of a page image scaled to the pager width, using the placeholder's aspect
	 * ratio.
	 */
	private int m_height;

	/**
	 * resultlist is kept by reference and read later by the banner, the click handlers and the
	 * adapter. The options are built before init because the image loads started in init use them;
	 * images are cached on disk, not in memory.
	 */
	HeadHolder(Activity context, HomeFragment frament,
			ArrayList<SpecialGoods> resultlist) {
		this.resultlist = resultlist;
		defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_special)
				.showImageForEmptyUri(R.drawable.default_special)
				.showImageOnFail(R.drawable.default_special)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(false).cacheInMemory(false)
				.cacheOnDisc(true).build();

		init(context, frament);
		carousel(context);

	}

	private void init(final Activity context, HomeFragment frament) {
		main = View.inflate(context, R.layout.headholder, null);

		rl_special = (RelativeLayout) main.findViewById(R.id.rl_special);

		rl_special.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					Intent init = new Intent(context, GoodsList.class);
					// get(0) throws on an empty list, so the banner needs at least one item when
					// tapped; it always opens the first item's shop.
					init.putExtra("shops_id", resultlist.get(0).shops_id);
					init.putExtra("special_goods", "1");
					init.putExtra("shops_name", resultlist.get(0).shops_name);
					init.putExtra("freedeliverymaxprice",
							resultlist.get(0).freedeliverymaxprice);
					init.putExtra("server_price", resultlist.get(0).server_price);
					init.putExtra("minprice", resultlist.get(0).minprice);
					init.putExtra("is_yingye", resultlist.get(0).is_yingye);
					context.startActivity(init);
			}
		});

		view_vp = (LinearLayout) main.findViewById(R.id.view_vp);
		group = (ViewGroup) main.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) main.findViewById(R.id.guidePages);
		pageViews = new ArrayList<View>();

		Drawable da = context.getResources().getDrawable(R.drawable.default_special);
		// The cast requires default_special to decode as a BitmapDrawable.
		bitmap = ((BitmapDrawable) da).getBitmap();
		final float width = bitmap.getWidth();
		final float height = bitmap.getHeight();
		// Example: on a 720 px screen where 14 dp is 28 px, m_width is 692; a 600×300 placeholder
		// then gives m_height 692×300/600 = 346.
		final float m_width = DeviceInfo.getScreenWidth(context)
				- DeviceInfo.dip2px(context, 14);

		m_height = (int) (m_width * height / width);
		param = new LinearLayout.LayoutParams((int) m_width, m_height);
		param.gravity = Gravity.CENTER_HORIZONTAL;
		param.topMargin = DeviceInfo.dip2px(context, 8);

		for (int i = 0; i < resultlist.size(); i++) {
			final SpecialGoods goods = resultlist.get(i);

			View item = View.inflate(context, R.layout.item_headholder, null);
			Button remove = (Button) item.findViewById(R.id.bt_remove);

			RoundAngleImageView iv_photo = (RoundAngleImageView) item
					.findViewById(R.id.iv_photo);
			// Each load first shows the placeholder at the placeholder size. On success the view
			// is resized to the loaded image's own aspect ratio. Every callback also sets view_vp
			// to the image height plus 70 dp.
			ImageLoader.getInstance().displayImage(goods.goods_img, iv_photo,
					defaultOptions, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							view.setLayoutParams(param);
							((ImageView) view).setImageBitmap(bitmap);
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT, m_height + DeviceInfo.dip2px(context, 70));
							view_vp.setLayoutParams(params);

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							view.setLayoutParams(param);
							((ImageView) view).setImageBitmap(bitmap);
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT, m_height + DeviceInfo.dip2px(context, 70));
							view_vp.setLayoutParams(params);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							 // A null bitmap leaves the placeholder size and image set by
							 // onLoadingStarted in place.
							 if(loadedImage!=null){
							        final float width = loadedImage.getWidth();
									final float height = loadedImage.getHeight();
									final float m_width = DeviceInfo.getScreenWidth(context)
											- DeviceInfo.dip2px(context, 14);
									int o_height = (int) (m_width * height / width);
									LinearLayout.LayoutParams o_param = new LinearLayout.LayoutParams((int) m_width, o_height);
									o_param.gravity = Gravity.CENTER_HORIZONTAL;
									o_param.topMargin = DeviceInfo.dip2px(context, 8);
									view.setLayoutParams(o_param);
									// The special_hot badge is drawn over the top-left corner of
									// the loaded image, and a fresh badge bitmap is decoded for
									// each completed load.
									Bitmap bit= toConformBitmap(loadedImage,getBitmap(context));
								    ((ImageView) view).setImageBitmap(bit);
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT, DeviceInfo.dip2px(context, 70)+o_height);
									view_vp.setLayoutParams(params);
							 }
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});

			TextView goods_name = (TextView) item.findViewById(R.id.goods_name);
			goods_name.setText(goods.goods_name);
			TextView sold_number = (TextView) item
					.findViewById(R.id.sold_number);
			sold_number.setText("已售" + goods.sold_number);
			TextView shop_price = (TextView) item.findViewById(R.id.shop_price);
			shop_price.setText("￥" + goods.special_price);

			TextView old_price = (TextView) item.findViewById(R.id.old_price);

			String oldpring = "￥" + goods.shop_price;

			// The strikethrough covers the whole string, currency sign included, marking the price
			// before the special offer.
			SpannableString sp = new SpannableString(oldpring);
			sp.setSpan(new StrikethroughSpan(), 0, oldpring.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			old_price.setText(sp);
			// The button and the photo below open the same GoodsDetail screen with the same
			// extras; is_delivery and is_authentic are sent as the fixed string "1".
			remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, GoodsDetail.class);
					intent.putExtra("shops_id", goods.shops_id);
					intent.putExtra("goods_id", goods.goods_id);
					intent.putExtra("shops_name", goods.shops_name);
					intent.putExtra("server_price", goods.server_price);
					intent.putExtra("freedeliverymaxprice",
							goods.freedeliverymaxprice);
					intent.putExtra("minprice", goods.minprice);
					intent.putExtra("is_delivery", "1");
					intent.putExtra("is_authentic", "1");
					intent.putExtra("is_yingye", goods.is_yingye);
					context.startActivity(intent);

				}
			});
			iv_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, GoodsDetail.class);
					intent.putExtra("shops_id", goods.shops_id);
					intent.putExtra("goods_id", goods.goods_id);
					intent.putExtra("shops_name", goods.shops_name);
					intent.putExtra("server_price", goods.server_price);
					intent.putExtra("freedeliverymaxprice",
							goods.freedeliverymaxprice);
					intent.putExtra("minprice", goods.minprice);
					intent.putExtra("is_delivery", "1");
					intent.putExtra("is_authentic", "1");
					intent.putExtra("is_yingye", goods.is_yingye);
					context.startActivity(intent);

				}
			});

			pageViews.add(item);
		}

		// 存放小点的数组
		imageViews = new ImageView[pageViews.size()];
		// 定义小点
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(context);
			// Dot size and margins are raw pixels, not dp, so the dots look smaller on denser
			// screens.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(18, 18);
			params.leftMargin = 20;
			imageView.setLayoutParams(params);
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;
			// 默认第0个小点为选中状态
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {

				imageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}
			// Dots are added in page order, so imageViews[i] matches pageViews.get(i) and the dot
			// for page i is found by the same index.
			group.addView(imageViews[i]);
		}
		viewPager.setOffscreenPageLimit(1);// viewpager预加载的页面数
		// 设置适配器并且将多个View添加到ViewPager
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Starts near the middle of the pager's range (huge with 3 or more items) so the user can
		// swipe either way; subtracting the remainder aligns the start with page 0.
		int position = viewPager.getAdapter().getCount() / 2;// 选取中间点
		// Example: with 5 items, MAX_VALUE/2 is 1073741823, whose remainder by 5 is 3, giving
		// 1073741820, which maps to item 0; with 2 items the count is 2, so 1 becomes 0.
		position -= position % pageViews.size();
		viewPager.setCurrentItem(position); // 默认在中间，使用户看不到边界

	}

	/**
	 * Only starts when there is more than one item. Each tick posts the page change to the UI
	 * thread with runOnUiThread, because ViewPager must only be changed on that thread.
	 */
	public void carousel(final Activity context) {

		if (resultlist.size() > 1) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (!isStop) {
						SystemClock.sleep(3000);
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								int position = viewPager.getCurrentItem();
								viewPager.setCurrentItem(position + 1);
							}
						});
					}

				}
			}).start();
		}

	}

	/**
	 * 通过位图获得bitmap
	 */
	public static Bitmap getBitmap(Activity context) {

		// Decodes special_hot at half its width and height (inSampleSize 2), so a 200×100 source
		// gives 100×50; the first, bounds-only pass returns no bitmap.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(),
				R.drawable.special_hot, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 2;
		return BitmapFactory.decodeResource(context.getResources(),
				R.drawable.special_hot, opts);

	}

	/**
	 * Returns a new RGB_565 bitmap the size of background, with foreground drawn at its top-left
	 * and clipped to those bounds; a null background returns null, and the result has no alpha
	 * channel.
	 */
	public static Bitmap toConformBitmap(Bitmap background, Bitmap foreground) {
		if (background == null) {
			return null;
		}

		int bgWidth = background.getWidth();
		int bgHeight = background.getHeight();
		// create the new blank bitmap 创建一个新的和SRC长度宽度一样的位图
		Bitmap newbmp = Bitmap.createBitmap(bgWidth, bgHeight,
				Bitmap.Config.RGB_565);
		Canvas cv = new Canvas(newbmp);
		Paint paint = new Paint();
		// 在 0，0坐标开始画入bg
		cv.drawBitmap(background, 0, 0, paint);
		// 在 0，0坐标开始画入fg ，可以从任意位置画入
		cv.drawBitmap(foreground, 0, 0, paint);
		// 保存
		cv.save(Canvas.ALL_SAVE_FLAG);
		// 恢复
		cv.restore();

		return newbmp;
	}

	// 定义的一个充当引导视图的适配器
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Fewer than three items gives a finite pager with one page per item; three or more
			// gives Integer.MAX_VALUE virtual pages, which instantiateItem and destroyItem fold
			// back with modulo.
			return resultlist.size() < 3 ? resultlist.size()
					: Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {

			return super.getItemPosition(object);

		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// With four or more items a page's view is removed when it leaves the pager; with
			// three or fewer the view stays attached and is detached again in instantiateItem.
			position %= pageViews.size();
			if (pageViews.size() > 3) {
				((ViewPager) container).removeView(pageViews.get(position));// 删除页卡
			}
		}

		@Override
		public Object instantiateItem(View container, int position) { // 这个方法用来实例化页卡
			position %= pageViews.size();
			// A View can have only one parent, so a view still attached from an earlier position
			// is detached before it is added again.
			ViewGroup p = (ViewGroup) pageViews.get(position).getParent();
			if (p != null) {
				p.removeViewInLayout(pageViews.get(position));
			}
			((ViewPager) container).addView(pageViews.get(position));// 添加页卡
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state, and restoreState ignores
			// whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	// 指引页面更改事件监听器
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Focuses the dot of the selected item and resets every other dot. Example with 3 items
		 * and position 7: position becomes 1, dot 1 is focused, and dots 0 and 2 are reset.
		 */
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < imageViews.length; i++) {
				// Maps the virtual position back to a real index; position is already reduced after
				// the first pass.
				position %= pageViews.size();

				imageViews[position]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				// 不是当前选中的page，其小圆点设置为未选中的状态
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}
}
