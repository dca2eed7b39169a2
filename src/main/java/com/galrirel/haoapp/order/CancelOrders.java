/*
 * Shows the signed-in user's refund order list in a pull-to-refresh, load-more list, one page at a
 * time. onResume, onRefresh and onLoadMore all go through loadData(page), which posts the stored
 * user's id, token and page number. Its callback reads the response code and then replaces,
 * appends to or clears the shared orders list behind the adapter. Session error codes log the user
 * out and open the login screen. Tapping a shop name in a row calls loadData(Order), which fetches
 * that shop's details and opens the goods list screen with them as extras.
 */
package com.galrirel.haoapp.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrirel.haoapp.DeviceInfo;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Utils;
import com.galrirel.haoapp.account.LoginFragment;
import com.galrirel.haoapp.bean.MerchantResult;
import com.galrirel.haoapp.bean.MerchantResult.Merchant;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.market.GoodsList;
import com.galrirel.haoapp.model.OrdersResult;
import com.galrirel.haoapp.model.OrdersResult.Order;
import com.galrirel.haoapp.model.OrdersResult.OrderGoods;
import com.galrirel.haoapp.model.UserInfo;
import com.galrirel.haoapp.protocol.ResponseResult;
import com.galrirel.haoapp.widget.MyHorizontalScrollView;
import com.galrirel.haoapp.widget.XListView;
import com.galrirel.haoapp.widget.XListView.IXListViewListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.alnovik.util.app.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <b>取消订单列表</b><br/>
 *
 */
@SuppressLint("ResourceAsColor")
public class CancelOrders extends Fragment implements IXListViewListener{
	/**
	 * The pull list; each finished request stops its refresh and load-more indicators through
	 * onLoad.
	 */
	private XListView xlv;
	private HttpUtils http;
	private Activity activity;
	/**
	 * Once the first page builds the adapter, the adapter holds this same list object, so clear
	 * and addAll here change what the rows show.
	 */
	private List<Order> orders;
	private OrderListAdapter adapter;
	/**
	 * Page last requested; onFailure steps it back for pages above 1 so the next load-more asks
	 * for the same page again.
	 */
	private int currentPage = 1;
	/**
	 * Last page list parsed from the server; after a response its size decides whether load-more
	 * stays enabled.
	 */
	private List<Order> result;
	private UserInfo me;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.order_child, container, false);
		activity = getActivity();
		// Pixel sizes read from resources; getView uses them to size each row's photo strip and
		// images.
		paddingleft = (int) getResources().getDimension(R.dimen.order_item_left);
		img = (int)getResources().getDimension(R.dimen.order_item_img);
		img_divider = (int)getResources().getDimension(R.dimen.order_item_img_divider);
		sc_width = DeviceInfo.getScreenWidth(getActivity());
		// Shared static flag; while it is true, onResume reloads page 1.
		Utils.isCanBack = true;
		xlv = (XListView) v.findViewById(R.id.lv_list);
		xlv.setPullLoadEnable(true);
		xlv.setXListViewListener(this);
		initViews();
		inittip();
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only if a stored user exists; otherwise the login screen opens without a
		// request.
		if(Utils.isCanBack) {
			UserInfo user = Store.User.queryMe();
			if(user != null) {
				loadData(1);
			}else {
				goLogin();
			}
		}
	}
	
	private void initViews() {
		http = new HttpUtils();
		// Connection and socket timeouts are both 5000 ms, so a stalled request reaches onFailure.
		http.configTimeout(5000);
		http.configSoTimeout(5000);
	}
	
	/**
	 * Message strings cached by inittip so the response callbacks can show them without resource
	 * lookups.
	 */
	private String tip_intent, msg, tip_order_no, tip_order_1, tip_order_nodata, tip_order_login, tip_order_1006, tip_1004;
	
	private void inittip() {
		tip_intent = getString(R.string.tip_intent);
		msg = getString(R.string.loading);
		tip_1004 = getString(R.string.tip_1004);
		tip_order_1006 = getString(R.string.tip_order_1006);
		tip_order_1 = getString(R.string.tip_order_1);
		tip_order_nodata = getString(R.string.tip_order_nodata);
		tip_order_no = getString(R.string.tip_order_no);
		tip_order_login = getString(R.string.tip_order_login);
	}
	
	private void loadData(final int page) {
		// Set before sending, so currentPage and the callback's page agree while the request runs.
		currentPage = page;
		me = Store.User.queryMe();

		String url = "https://app.neighborshop.example/home/order/refundorderlist"; 
		// Needs both a stored user and a logged-in state; otherwise it shows a toast, logs out any
		// stored user and opens login.
		if(me!=null && me.isLogin()){
			RequestParams params=new RequestParams();
			params.addQueryStringParameter("user_id", me.user_id);
			params.addQueryStringParameter("tokenid", me.tokenid);
			params.addQueryStringParameter("page", "" + page);
			http.send(HttpMethod.POST, url, params, new RequestCallBack<String>(){

				@Override
				public void onStart() {
					App.getApp().showProgressDialog(msg, activity);
				}
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {

				}
					
				@Override
				public void onSuccess(
						ResponseInfo<String> responseInfo) {
					App.getApp().disMissDialog();
					onLoad();
					if(result==null){
						result = new ArrayList<OrdersResult.Order>();
					}
					try {
						String code = new JSONObject(responseInfo.result).getString("code");
						if("0".equals(code)){
							OrdersResult or = (OrdersResult)parseJson(responseInfo.result, OrdersResult.class);
							// Replaced by this page's data, which may be null or empty.
							result = or.data;
							if( null!=result && result.size()>0){
								// The first page with no adapter yet builds one on the orders list
								// itself.
								if(adapter == null && page == 1) { 
									orders = result;
									adapter = new OrderListAdapter(orders);
									xlv.setAdapter(adapter);
								} else{
									// Later pages append; a page-1 refresh with an existing
									// adapter clears and refills the list, then reattaches the
									// adapter.
									if(page>1){
										orders.addAll(result);
										adapter.reset(orders);
									}else{
										orders.clear();
										orders.addAll(result);
										adapter.reset(orders);
										xlv.setAdapter(adapter);
									}
									adapter.notifyDataSetChanged();
								}
							}else{
								// An empty page turns off load-more; on page 1 it also empties any
								// rows already shown.
								xlv.setPullLoadEnable(false);
								if(page>1){
									App.getApp().showToast(tip_order_nodata);
								}else{
									App.getApp().showToast(tip_order_no);
									if(orders!=null && adapter!=null){
										orders.clear();
										adapter.notifyDataSetChanged();
									}
								}
							}
						}else if("-1".equals(code)){
							Log.e("-1", "服务器繁忙,数据获取失败");
							App.getApp().showToast(tip_order_1);
						}else if("1006".equals(code)){//联网订单列表返回错误码
							App.getApp().showToast(tip_order_1006);
							if(orders!=null && adapter!=null){
								orders.clear();
								adapter.notifyDataSetChanged();
							}
						}else if("-4".equals(code) || "1001".equals(code) || "1002".equals(code)){
							App.getApp().showToast(tip_1004);
							if(me!=null){
								me.logout(getActivity());
							}
							goLogin();
						}else{
							Log.e("else", "数据获取失败");
						}
						// A page of 9 or more orders keeps load-more on, e.g. 10 results enable it
						// and 5 disable it. For codes other than "0", result still holds the
						// previous page's list, so that list decides.
						if ( null !=result &&  result.size() >= 9) {
							xlv.setPullLoadEnable(true);
						} else {
							xlv.setPullLoadEnable(false); 
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException error,
						String msg) {
					App.getApp().disMissDialog();
					onLoad();
					// Example: onLoadMore moved currentPage to 3 and the request failed, so
					// currentPage goes back to 2 and the next load-more requests page 3 again.
					if(page>1){
						currentPage = page - 1;
					}
					App.getApp().showToast(tip_intent);
				}
			});
		} else {
			App.getApp().showToast(tip_order_login);
			if(me!=null){
				me.logout(getActivity());
			}
			goLogin();
		}
	}
	
	private void goLogin(){
		// The login screen starts as an activity with extra tag 8.
		Intent intent = new Intent(getActivity(), LoginFragment.class);
		intent.putExtra("tag", 8);
		startActivity(intent);
	}
	
	/**
	 * Checks the text with org.json, then binds it to clazz with fastjson. Any failure is rethrown
	 * as JSONException "parse_data_failed", so the callers' JSONException handlers catch it.
	 */
	private ResponseResult parseJson(String json, Class<? extends ResponseResult> clazz) throws JSONException {
		ResponseResult res;
		try {
			JSONObject obj = new JSONObject(json);
			res = JSON.parseObject(obj.toString(), clazz);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException("parse_data_failed");
		}
		return res;
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always restarts from page 1.
		currentPage = 1;
		loadData(currentPage);
	}

	@Override
	public void onLoadMore() {
		// The page is increased before the request and stepped back by onFailure if the request
		// fails.
		currentPage++;
		loadData(currentPage);
	}
	/**
	 * Called at the start of every success or failure callback so neither indicator keeps
	 * spinning.
	 */
	private void onLoad() {
		xlv.stopRefresh();
		xlv.stopLoadMore();
		xlv.setRefreshTime("刚刚");
	}
	
	class OrderListAdapter extends BaseAdapter {
		private List<Order> orders;
		public OrderListAdapter(List<Order> list) {
			this.orders = list;
		}
		/**
		 * Only swaps the list reference; the caller must call notifyDataSetChanged for rows to
		 * update.
		 */
		public void reset(List<Order> orders) {
			this.orders = orders;
		}
		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		@SuppressLint("SimpleDateFormat")
		public View getView(int position, View convertView, ViewGroup parent) {
			final Order order = orders.get(position);
			OrderHolder holder;
			// Holder pattern: views are looked up once per inflated row and reused through the
			// tag.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),R.layout.item_order_refund_list, null);
				holder = new OrderHolder();
				holder.item_photos = (LinearLayout) convertView.findViewById(R.id.item_photos);
				holder.item_counts_view = (LinearLayout) convertView.findViewById(R.id.item_counts_view); 
				holder.item_scroll = (MyHorizontalScrollView) convertView.findViewById(R.id.item_scroll);
				holder.tv_order_status = (TextView) convertView.findViewById(R.id.ov_shipping_status);
				holder.item_counts = (TextView) convertView.findViewById(R.id.item_counts);
				holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				holder.tv_sum_price = (TextView) convertView.findViewById(R.id.ov_order_sum);
				holder.bt_real_price = (TextView) convertView.findViewById(R.id.bt_real_price);
				convertView.setTag(holder);
			} else {
				holder = (OrderHolder) convertView.getTag();
			}
			
			holder.item_name.setText(order.shops_name);
			int goods_size = order.goodslist.size();
			holder.item_counts.setText(goods_size + "个商品");
			// Measured with UNSPECIFIED specs to get the item count view's natural width before it
			// is laid out.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			holder.item_counts_view.measure(w, h);
			int width = holder.item_counts_view.getMeasuredWidth();
			
			// The photo strip gets the screen width minus both paddings, the count width and 30
			// px, e.g. 1080 - 60 - 200 - 30 = 790.
			int scroll_width = sc_width - paddingleft * 2 - width - 30;
			 
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scroll_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			holder.item_scroll.setLayoutParams(params);
			// Recycled rows still hold the previous order's images, so these are cleared before
			// adding this order's thumbnails.
			holder.item_photos.removeAllViews();
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(img , img);
 
			// One image view per goods entry, each img by img pixels; from the second image on,
			// the divider sets the left margin.
			for (int i = 0; i < goods_size; i++) {

				ImageView imgview = new ImageView(activity);
				OrderGoods goods = order.goodslist.get(i);
				ImageLoader.getInstance().displayImage(goods.thumbs, imgview);
				if (i > 0) {
					param.leftMargin = img_divider;
				}
				holder.item_photos.addView(imgview, param);
			}
			
			// The listener captures this row's order, so a tap fetches that order's shop.
			holder.item_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					loadData(order);
				}
			});
 
			holder.tv_order_status.setText(order.status_desc);
			
			// Both lines format order_amount to two decimals, e.g. 12.5 shows as 12.50.
			holder.tv_sum_price.setText("实付款:￥" + String.format("%.2f", order.order_amount));
			holder.bt_real_price.setText("应退款:￥"+ String.format("%.2f", order.order_amount));

			return convertView;
		}
		
		class OrderHolder {
			private LinearLayout item_photos;//商品图片
			private LinearLayout item_counts_view;
			private MyHorizontalScrollView item_scroll;
			public TextView tv_order_status;
			public TextView item_counts;
			public TextView item_name;
			public TextView tv_sum_price;  
			public TextView bt_real_price;  
		}
		
	}	
	
	
	/**
	 * Only defers to the base class; no request codes are handled here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Posts the shop id, version "1.1" and the user id, or an empty user id when nobody is logged
	 * in.
	 */
	private void loadData(Order order) {
		String url = "https://app.neighborshop.example/home/shops/getshopsinfo"; 
		UserInfo user = Store.User.queryMe();
		RequestParams params=new RequestParams();
		if( null !=user && user.isLogin() ) {
			params.addBodyParameter("user_id", user.user_id);
		} else {
			params.addBodyParameter("user_id", "");
		}
		params.addBodyParameter("shops_id", order.shops_id);
		params.addBodyParameter("version", "1.1");
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>(){

			@Override
			public void onStart() {
				App.getApp().showProgressDialog(msg, activity);
			}	
			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
			}
				
			@Override
			public void onSuccess(
					ResponseInfo<String> responseInfo) {
				App.getApp().disMissDialog();
				try {
					String code = new JSONObject(responseInfo.result).getString("code");
					// Only code "0" opens the goods list; any other code does nothing more after
					// the dialog closes.
					if("0".equals(code)){
						MerchantResult or = (MerchantResult)parseJson(responseInfo.result, MerchantResult.class);
						Merchant merchant = or.data;
						Intent init = new Intent(activity, GoodsList.class);
						init.putExtra("shops_id", merchant.shops_id);
						init.putExtra("shops_name", merchant.shops_name);
						init.putExtra("freedeliverymaxprice", merchant.freedeliverymaxprice);
						// minprice arrives as a string and is passed on as a double.
						init.putExtra("minprice", Double.parseDouble(merchant.minprice));
						init.putExtra("special_goods", merchant.special_goods);
						// is_delivery and is_authentic are always "1" and dis is empty; the other
						// extras come from the merchant data.
						init.putExtra("is_delivery", "1");
						init.putExtra("is_authentic", "1");
						init.putExtra("server_price", merchant.server_price);
						init.putExtra("dis", "");
						init.putExtra("is_yingye", merchant.is_yingye);
						startActivity(init);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error,
					String msg) {
				// On failure the dialog closes and no message is shown.
				App.getApp().disMissDialog();
			}
		});
			
	}
	
	private int img;
	private int img_divider;
	/**
	 * Defaults that onCreateView replaces with the real screen width and the resource padding.
	 */
	private int sc_width = 480;
	private int paddingleft = 30;
}
