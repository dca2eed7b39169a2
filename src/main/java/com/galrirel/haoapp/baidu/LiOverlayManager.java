/*
 * Supplies a list of map overlay options to the Baidu OverlayManager and handles taps on the shop
 * markers drawn from it. The caller fills the list through setData and must give each marker a
 * z-index equal to the position of its shop in the infos list, because onMarkerClick looks the
 * shop up by that value. A tap opens an info window: a plain text bubble for the user's own
 * position entry, or a card with name, delivery scope and a five-star row whose own tap opens a
 * shop screen. Tapping the same marker again closes the window.
 */
package com.galrirel.haoapp.baidu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.bean.MarketsResult;
import com.galrirel.haoapp.market.GoodsList;
import com.galrirel.haoapp.market.MarketDetail;

import java.util.ArrayList;
import java.util.List;

public class LiOverlayManager extends OverlayManager {
	private List<MarketsResult.Markets> infos;
	// 自定义的图层
	private List<OverlayOptions> optionsList = new ArrayList<OverlayOptions>();
	/**
	 * Upper bound on stars drawn: higher ratings are clamped to it, and the grey loop pads the row
	 * to exactly this many stars.
	 */
	private int shopLevelMax = 5;
	private InfoWindow mInfoWindow;
	/**
	 * Side length in pixels of each square star image.
	 */
	private int width;
	Activity activity;
	BaiduMap mBaiduMap;

	/**
	 * 通过一个BaiduMap 对象构造
	 *
	 * @param baiduMap
	 */
	public LiOverlayManager(BaiduMap baiduMap, Activity activity,
			List<MarketsResult.Markets> infos,int width) {
		super(baiduMap);
		mBaiduMap = baiduMap;
		this.activity = activity;
		this.infos = infos;
		this.width = width;
	}

	/**
	 * Returns whatever list setData last stored, or the empty list created with the object if
	 * setData was never called.
	 */
	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return optionsList;
	}

	/**
	 * z-index of the marker whose window this class last opened, or -1 when none; a second tap on
	 * the same marker compares against it to close the window.
	 */
	int last_index = -1;

	@Override
	public boolean onMarkerClick(final Marker marker) {
		// The z-index doubles as the index into infos, so a marker without a matching entry makes
		// get throw.
		final int index = marker.getZIndex();
		final MarketsResult.Markets info = infos.get(index);
		if (index == last_index) {
			mBaiduMap.hideInfoWindow();
			last_index = -1;
		} else {
			last_index = index;
			// The entry whose name is this fixed "current location" text gets a simple white text
			// bubble instead of a shop card, and tapping that bubble only hides it.
			if ("您当前所在位置".equals(info.shops_name)) {
				TextView location = new TextView(activity);
				location.setBackgroundResource(R.drawable.location_tips);
				location.setPadding(30, 20, 30, 50);
				location.setText(info.shops_name);
				location.setTextColor(Color.parseColor("#FFFFFF"));
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						mBaiduMap.hideInfoWindow();
					}
				};
				LatLng ll = marker.getPosition();
				mInfoWindow = new InfoWindow(
						BitmapDescriptorFactory.fromView(location), ll, -47,
						listener);
				mBaiduMap.showInfoWindow(mInfoWindow);
			} else {
				if (info == null) {
					return false;
				}
				View convertView = View.inflate(activity,
						R.layout.item_map, null);
				ViewHolder mHolder = new ViewHolder();
				mHolder.tv_stars = (LinearLayout) convertView
						.findViewById(R.id.tv_stars);
				mHolder.tv_mname = (TextView) convertView
						.findViewById(R.id.tv_mname);
				mHolder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);

				String name = info.shops_name.trim();
				mHolder.tv_mname.setText(name);

				// 配送范围中的半角/全角逗号统一换成顿号
				String deliveryscope = info.deliveryscope;
				// Both comma forms become the enumeration comma, e.g. "东区,西区，南区" becomes
				// "东区、西区、南区".
				if (deliveryscope.contains(",") || deliveryscope.contains("，")) {
					deliveryscope = deliveryscope.replace(",", "、").replace("，", "、");
				}
				mHolder.tv_address.setText(deliveryscope);

				// Only the integer part of the rating counts: "4.8" splits at the dot to "4",
				// giving four red stars and one grey; a null or empty rating gives five grey
				// stars, and a non-numeric prefix makes parseInt throw.
				int shopLevel = 0;
				if (info.shops_star != null && !"".equals(info.shops_star))
					shopLevel = Integer.parseInt(info.shops_star.split("\\.")[0]);
				if (shopLevel > shopLevelMax)
					shopLevel = shopLevelMax;
				for (int i = 0; i < shopLevel; i++) {
					ImageView img = new ImageView(convertView
							.getContext());
					LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(width, width);
					// Every star but the first gets a 3 px left gap, so the row has no leading
					// margin.
					if (i != 0) {
						llParam.leftMargin = 3;
					}
					img.setLayoutParams(llParam);
					img.setBackgroundResource(R.drawable.map_star_red);
					mHolder.tv_stars.addView(img);
				}
				// The index continues from shopLevel, so the gap rule and the total of
				// shopLevelMax stars hold across both loops.
				for (int i = shopLevel; i < shopLevelMax; i++) {
					ImageView img = new ImageView(convertView
							.getContext());
					LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(width, width);
					if (i != 0) {
						llParam.leftMargin = 3;
					}
					img.setLayoutParams(llParam);
					img.setBackgroundResource(R.drawable.map_star_grey);
					mHolder.tv_stars.addView(img);
				}
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
						Intent jumpIntent=null;
						// Shops whose is_cooperation is "0" open the detail screen; all others
						// open the goods list with pricing and delivery extras, and is_authentic
						// forced to "1".
						if ("0".equals(info.is_cooperation)) {
							jumpIntent = new Intent(
									activity,
									MarketDetail.class);
							jumpIntent.putExtra("is_authentic",
									info.is_authentic);
							jumpIntent.putExtra("shops_id", info.shops_id);
							jumpIntent
									.putExtra("shops_name", info.shops_name);
							jumpIntent.putExtra("is_delivery", info.is_delivery);
						} else {
							jumpIntent = new Intent(activity,
									GoodsList.class);
							jumpIntent.putExtra("shops_id", info.shops_id);
							jumpIntent
									.putExtra("shops_name", info.shops_name);
							jumpIntent.putExtra("freedeliverymaxprice",
									info.freedeliverymaxprice);
							jumpIntent.putExtra("minprice",
									info.minprice);
							jumpIntent.putExtra("special_goods",
									info.special_goods);
							jumpIntent
							.putExtra("is_delivery", info.is_delivery);
							jumpIntent.putExtra("is_authentic", "1");
							jumpIntent.putExtra("server_price",
									info.server_price);
							jumpIntent.putExtra("is_yingye", info.is_yingye);
						}
						// last_index keeps this marker's index here, so after returning, the next
						// tap on the same marker takes the close branch and only a further tap
						// reopens the card.
						mBaiduMap.hideInfoWindow();
						activity.startActivity(jumpIntent);
					}
				};
				LatLng ll = marker.getPosition();
				mInfoWindow = new InfoWindow(
						BitmapDescriptorFactory.fromView(convertView), ll, -47,
						listener);
				mBaiduMap.showInfoWindow(mInfoWindow);
				return false;
			}
		}
		return false;

	}

	/**
	 * Stores the caller's list itself rather than a copy, so later edits by the caller show up in
	 * getOverlayOptions.
	 */
	public void setData(List<OverlayOptions> optionsList) {
		this.optionsList = optionsList;
	}

	/**
	 * Holds the views of one inflated item_map card while it is filled in; a new holder and card
	 * are made on every tap.
	 */
	class ViewHolder {
		public TextView tv_mname, tv_address;
		public LinearLayout tv_stars;
		public LinearLayout tv_line;
	}
}
