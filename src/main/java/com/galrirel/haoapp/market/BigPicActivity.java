/*
 * Shows a set of shop pictures full screen, one per page, starting at the index passed in, with a
 * title giving the page number out of the total. mImageViews has one slot per picture. A slot
 * holds the inflated page while the pager keeps it and goes back to null once the pager drops it.
 * Each page loads its picture asynchronously through the shared image loader, with a spinning
 * placeholder that stops when loading ends. The loader's memory cache is cleared when the screen
 * closes.
 */
package com.galrirel.haoapp.market;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrirel.haoapp.R;
import com.galrirel.haoapp.widget.ZoomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * JELLY_BEAN is the API level that introduced View.setBackground, which is used here for pictures
 * that fail to load.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class BigPicActivity extends Activity{

	private ViewPager mViewPager;

	private List<View> mImageViews;
	private List<String> pics;
	private DisplayImageOptions options;
	private MyViewPagerAdapter Pagedapter;
	/**
	 * Zero-based index of the picture shown first; the title shows this value plus one.
	 */
	private int shops_no;// 返回开始序列
	private Animation myAlphaAnimation;
	private TextView title;
	private int curindex = 1;// 当前页
	private int count = 0;
	private DisplayMetrics metric;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vp);
		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		shops_no = getIntent().getIntExtra("shops_no", 0);
		pics = getIntent().getStringArrayListExtra("shops_pic");

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_default) // 加载中显示的图片
		.showImageForEmptyUri(R.drawable.pic_default) // 地址失败时显示的图片
		.showImageOnFail(R.drawable.pic_default)// 加载失败时显示的图片
		.cacheInMemory(false) // 关闭内存缓存
		.cacheOnDisc(true) // 开启SD卡缓存
		.considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565)// 设置解码器类型
		.build();
		// The shops_pic extra must be present, because count is taken from its size.
		count = pics.size();
		initTitle();
		mImageViews = new ArrayList<View>();
		// Null placeholders give the list its full size from the start, so getCount reports every
		// picture and the adapter can replace slots by index.
		for (int i = 0; i < count; i++) {
			mImageViews.add(i, null);
		}

		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		Pagedapter = new MyViewPagerAdapter();
		mViewPager.setAdapter(Pagedapter);
		// Called after setAdapter, because the pager can only move to a page that its adapter
		// provides.
		mViewPager.setCurrentItem(shops_no);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 设置当前显示数字
				curindex = position + 1;
				// Position 0 shows "1/count", e.g. "1/5" for five pictures.
				title.setText(curindex + "/" + count);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().clearMemoryCache();
	}

	private void initTitle() {
		title = (TextView) findViewById(R.id.titlebar_mid_text);
		// e.g. shops_no 2 with five pictures gives "3/5"; onPageSelected updates the title on
		// later page changes.
		title.setText((shops_no + 1) + "/" + count);
		LinearLayout title_righ = (LinearLayout) findViewById(R.id.titlebar_linear_right);
		title_righ.setVisibility(View.GONE);

		LinearLayout linear_left = (LinearLayout) findViewById(R.id.titlebar_linear_left);
		linear_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 适配器
	 */
	class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so the key and the view are
			// the same object.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mImageViews.get(position));
			// Removing the entry and then adding null at the same index keeps the list size, and
			// so getCount, unchanged.
			mImageViews.remove(position);
			mImageViews.add(position, null);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// 每次滑动的时候生成的组件都不同
			View convertView = View.inflate(BigPicActivity.this, R.layout.zoom_image, null);
			// 缩放的imageView
			final ZoomImageView zoom_image = (ZoomImageView) convertView.findViewById(R.id.zoom_image);
			final ImageView zoom_loading = (ImageView) convertView.findViewById(R.id.zoom_loading);
			// A new animation is loaded for each page and stored in the shared field, which
			// onLoadingStarted reads when loading begins.
			myAlphaAnimation = AnimationUtils.loadAnimation(BigPicActivity.this, R.anim.loading);// 加载动画
			myAlphaAnimation.setInterpolator(new LinearInterpolator());
			// The loader decodes toward this 600×800 target size instead of the picture's full
			// size.
			ImageSize minImageSize = new ImageSize(600, 800);
			ImageLoader.getInstance().loadImage(pics.get(position), minImageSize, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					zoom_loading.clearAnimation();
					zoom_loading.setVisibility(View.GONE);
					zoom_image.setImageBitmap(loadedImage);
					zoom_image.center(true, true);
				}
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					zoom_loading.setVisibility(View.VISIBLE);
					zoom_loading.setImageResource(R.drawable.jloading);
					zoom_loading.startAnimation(myAlphaAnimation);
				}
					
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
						zoom_loading.clearAnimation();
						// On failure the spinner stops and the default picture becomes the view's
						// background.
						zoom_image.setBackground(getResources().getDrawable(R.drawable.pic_default));
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					zoom_loading.clearAnimation();
				}
			});
			container.addView(convertView, 0);
			// Replaces the slot's null with the new page; destroyItem later uses the same index to
			// find and remove it.
			mImageViews.remove(position);
			mImageViews.add(position, convertView);

			return convertView;
		}

	}

}
