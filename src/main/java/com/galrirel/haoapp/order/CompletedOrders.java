/*
 * Shows the signed-in user's orders that the server reports under status "2" in a pull-to-refresh,
 * pull-to-load-more list. Each row can confirm receipt, cancel or pick a phone number, or open the
 * shop's goods page. loadData(int) posts the page request and merges the reply into the shared
 * orders list behind OrderListAdapter. Row buttons go through displayPromptDialog, which calls
 * changeStatus, and a successful change reloads page 1. All requests share one HttpUtils instance,
 * so initViews must run in onCreateView before any load; onResume is what starts the first one.
 */
package com.galrirel.haoapp.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrirel.haoapp.DeviceInfo;
import com.galrirel.haoapp.MD5Util;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Utils;
import com.galrirel.haoapp.account.LoginFragment;
import com.galrirel.haoapp.bean.MerchantResult;
import com.galrirel.haoapp.bean.OrdersItem;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.market.GoodsList;
import com.galrirel.haoapp.market.PhoneListActivity;
import com.galrirel.haoapp.model.OrdersResult;
import com.galrirel.haoapp.model.UserInfo;
import com.galrirel.haoapp.protocol.ResponseResult;
import com.galrirel.haoapp.widget.MyHorizontalScrollView;
import com.galrirel.haoapp.widget.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.alnovik.util.NetUtil;
import net.alnovik.util.app.App;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class CompletedOrders extends Fragment implements XListView.IXListViewListener {
	/**
	 * List widget from the order_child layout; this fragment is its refresh and load-more
	 * listener.
	 */
	private XListView xlv;
	/**
	 * Page number of the most recent request; onLoadMore increments it and a failed load-more
	 * rolls it back.
	 */
	private int currentPage = 1;
	private OrderListAdapter adapter;
	private HttpUtils http;
	/**
	 * Orders from the most recent successful code "0" reply; on other codes it keeps the previous
	 * value, which still drives the load-more switch.
	 */
	private List<OrdersResult.Order> result;
	/**
	 * Orders currently shown; the first page's reply list becomes this object, and later pages are
	 * appended to it in place.
	 */
	private List<OrdersResult.Order> orders;
	private Activity activity;
	private UserInfo me;
	/**
	 * Screen width in pixels; 480 is only used until onCreateView reads the real width.
	 */
	private int sc_width = 480;
	/**
	 * Left item padding from R.dimen.order_item_left; getView subtracts it twice when sizing the
	 * thumbnail strip.
	 */
	private int paddingleft = 30;
	/**
	 * Side length in pixels of each goods thumbnail.
	 */
	private int img;
	/**
	 * Gap in pixels placed before every thumbnail after the first.
	 */
	private int img_divider;
	private String tip_intent;
	private String msg;
	private String tip_1004;
	private String tip_order_1006;
	private String tip_order_1;
	private String tip_order_nodata;
	private String tip_order_no;
	private String tip_order_login;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.order_child, container, false);
		activity = getActivity();
		// Dimensions are read here because getView needs them to size each row's thumbnail strip.
		paddingleft = (int) getResources().getDimension(R.dimen.order_item_left);
		sc_width = DeviceInfo.getScreenWidth(getActivity());
		img = (int) getResources().getDimension(R.dimen.order_item_img);
		img_divider = (int) getResources().getDimension(
				R.dimen.order_item_img_divider);
		// Setting the flag here means the following onResume reloads page 1.
		Utils.isComBack = true;
		xlv = (XListView) v.findViewById(R.id.lv_list);
		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if(!NetUtil.isConnected(CompletedOrders.this.getActivity())){
					App.getApp().showToast(tip_intent);
					return;
				}
				// One is subtracted from the clicked position before indexing orders, so list
				// position 1 opens orders index 0.
				OrdersResult.Order order = orders.get(arg2 - 1);
				Intent intent = new Intent(activity, OrderDetail.class);
				intent.putExtra("order_id",
						"" + order.order_id);
				// The detail screen receives the order id as a string and a tag extra of 7.
				intent.putExtra("tag", 7);
				activity.startActivity(intent);
			}
		});
		xlv.setPullLoadEnable(true);// 上拉加载的开关
		xlv.setXListViewListener(this);
		initViews();
		inittip();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// While the flag is true, each resume reloads page 1 for a stored user or sends a missing
		// user to login.
		if(Utils.isComBack){
			UserInfo user = Store.User.queryMe();
			if (user != null)
				loadData(1);
			else
				goLogin();
		}
	}

	// 初始化网络请求
	private void initViews() {
		http = new HttpUtils();
		// Both the connect timeout and the socket read timeout are 5000 ms.
		http.configTimeout(5000);
		http.configSoTimeout(5000);

	}

	/**
	 * Cached once so the HTTP callbacks can show messages without further resource lookups.
	 */
	private void inittip(){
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
		// Set before sending so onFailure can roll it back when a later page fails.
		currentPage = page;
		String url = "https://app.neighbor-shop.example/home/order/userorder";
		me = Store.User.queryMe();
		// A user with no stored record, or one who is not logged in, gets a toast, is logged out
		// if a record exists, and is sent to login with no request made.
		if (me == null || !me.isLogin()) {
			App.getApp().showToast(tip_order_login);
			if(me != null)
				me.logout(getActivity());
			goLogin();
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", me.user_id);
		params.addBodyParameter("tokenid", me.tokenid);
		params.addBodyParameter("page", "" + page);
		// Status "2" selects which group of orders the server returns for this list.
		params.addBodyParameter("status", "2");
		params.addBodyParameter("version", "1.1");
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				App.getApp().showProgressDialog(msg, activity);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				App.getApp().disMissDialog();
				// Refresh and load-more indicators are stopped for every reply, whatever its code.
				onLoad();
				if (result == null) {
					result = new ArrayList<OrdersResult.Order>();
				}
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String code = json.getString("code");

					// 获取数据成功
					if ("0".equals(code)) {
						OrdersResult ordersResult = (OrdersResult) parseJson(
								responseInfo.result, OrdersResult.class);
						result = ordersResult.data;
						if (result != null && result.size() > 0) {
							// First page with no adapter yet: the reply list itself becomes orders
							// and a new adapter is attached.
							if (adapter == null && page == 1) {
								orders = result;
								adapter = new OrderListAdapter(orders);
								xlv.setAdapter(adapter);
							} else {
								if (page > 1) {
									// Later pages append to orders, so page 2 with 10 orders after
									// a 10-order page 1 shows 20 rows.
									orders.addAll(result);
									adapter.reset(orders);
								} else {
									// Page 1 with an existing adapter, such as a pull-to-refresh,
									// clears and refills the same list and sets the adapter again.
									orders.clear();
									orders.addAll(result);
									adapter.reset(orders);
									xlv.setAdapter(adapter);
								}
								adapter.notifyDataSetChanged();
							}
						} else {
							// An empty or null page turns load-more off; page 1 also clears the
							// rows already on screen.
							xlv.setPullLoadEnable(false);
							if (page > 1) {
								App.getApp().showToast(tip_order_nodata);
							} else {
								App.getApp().showToast(tip_order_no);
								if (orders != null && adapter != null) {
									orders.clear();
									adapter.notifyDataSetChanged();
								}
							}
						}
					} else if ("-1".equals(code)) { // 数据获取失败
						Log.e("-1", "服务器繁忙,数据获取失败");
						App.getApp().showToast(tip_order_1);
					} else if ("1006".equals(code)) {
						App.getApp().showToast(tip_order_1006);
						if (orders != null && adapter != null) {
							orders.clear();
							adapter.notifyDataSetChanged();
						}
					} else if ("-4".equals(code) || "1001".equals(code)
							|| "1002".equals(code)) { // 请重新登录
						App.getApp().showToast(tip_1004);
						if (me != null){
							me.logout(getActivity());
							}
						goLogin();
					} else {
						Log.e("else", "数据获取失败");
					}
					// Load-more stays on only when the last page held nine or more orders; for
					// example, a 10-order page keeps it on and a 5-order page turns it off.
					if (result != null && result.size() >= 9) {
						xlv.setPullLoadEnable(true);// 上拉加载的开关
					} else {
						xlv.setPullLoadEnable(false);// 上拉加载的开关
					}

				} catch (JSONException e) {
					// A bad body, a missing "code" or a parseJson failure ends here with only a
					// stack trace; the dialog and indicators have already been cleared.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				App.getApp().disMissDialog();
				onLoad();
				if (page > 1) {
					// Undoes the increment made by onLoadMore, so if loading page 3 fails,
					// currentPage goes back to 2 and the next load-more asks for page 3 again.
					currentPage = page - 1;
				}
				App.getApp().showToast(tip_intent);
			}
		});

	}

	/**
	 * Starts LoginFragment through an Intent with a tag extra of 7.
	 */
	private void goLogin() {
		Intent intent = new Intent(getActivity(), LoginFragment.class);
		intent.putExtra("tag", 7);
		startActivity(intent);
	}

	/**
	 * Turns the body into a JSONObject and then into the given class with fastjson; any failure,
	 * in either step, becomes JSONException("parse_data_failed") for the caller's catch.
	 */
	private ResponseResult parseJson(String json,
			Class<? extends ResponseResult> clazz) throws JSONException {
		ResponseResult res = null;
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
		// A refresh always starts from page 1 and replaces the list shown.
		currentPage = 1;
		loadData(1);
	}

	@Override
	public void onLoadMore() {
		// The counter moves before the request; onFailure in loadData restores it if the page
		// cannot be fetched.
		currentPage++;
		loadData(currentPage);
	}

	/**
	 * Called from both loadData callbacks so neither pull indicator keeps spinning after a reply
	 * or failure.
	 */
	private void onLoad() {
		xlv.stopRefresh();
		xlv.stopLoadMore();
		xlv.setRefreshTime("刚刚");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Shows each order as a row with its shop name, goods count, status text, total price and a
	 * horizontal strip of goods thumbnails.
	 */
	class OrderListAdapter extends BaseAdapter {
		private List<OrdersResult.Order> orders;

		public OrderListAdapter(List<OrdersResult.Order> ordersList) {
			this.orders = ordersList;
		}

		/**
		 * Swaps in the list to display; callers then call notifyDataSetChanged or set the adapter
		 * again.
		 */
		public void reset(List<OrdersResult.Order> orders) {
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

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled through OrderHolder, so every per-order field and listener below
			// is set again on each call.
			final OrdersResult.Order order = orders.get(position);
			final OrderHolder holder;
			if (convertView == null) {
				convertView = View.inflate(CompletedOrders.this.getActivity(),
						R.layout.item_order_user_list, null);
				holder = new OrderHolder();
				holder.item_photos = (LinearLayout) convertView
						.findViewById(R.id.item_photos);
				holder.item_counts_view = (LinearLayout) convertView
						.findViewById(R.id.item_counts_view);
				holder.item_scroll = (MyHorizontalScrollView) convertView
						.findViewById(R.id.item_scroll);
				holder.tv_order_status = (TextView) convertView
						.findViewById(R.id.ov_shipping_status);
				holder.item_counts = (TextView) convertView
						.findViewById(R.id.item_counts);
				holder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.tv_sum_price = (TextView) convertView
						.findViewById(R.id.ov_order_sum);
				holder.bt_pay = (TextView) convertView.findViewById(R.id.bt_pay);
				holder.confirm = (TextView) convertView.findViewById(R.id.bt_del);
				convertView.setTag(holder);
			} else {
				holder = (OrderHolder) convertView.getTag();
			}
			holder.confirm.setText("取消订单");
			// The receipt button is shown only for orders with status 1.
			if (order.status == 1) {
				holder.bt_pay.setVisibility(View.VISIBLE);
				holder.bt_pay.setText("确认收货");
			} else {
				holder.bt_pay.setVisibility(View.GONE);
			}
			holder.item_name.setText(order.shops_name);
			int goods_size = order.goodslist.size();
			holder.item_counts.setText(goods_size + "个商品");
			// Measuring with UNSPECIFIED gives the goods-count view its natural width, which is
			// then subtracted from the strip width.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			holder.item_counts_view.measure(w, h);
			int width = holder.item_counts_view.getMeasuredWidth();
			// Strip width is what remains after both side paddings, the count view and 30 more
			// pixels; for example, 1080 - 2*30 - 200 - 30 = 790.
			int scroll_width = sc_width - paddingleft * 2 - width - 30;

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					scroll_width, RelativeLayout.LayoutParams.WRAP_CONTENT);

			holder.item_scroll.setLayoutParams(params);
			// A recycled row still holds the previous order's thumbnails, so they are removed
			// before the new ones are added.
			holder.item_photos.removeAllViews();
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(img, img);
			for (int i = 0; i < goods_size; i++) {
				ImageView imgview = new ImageView(activity);
				OrdersResult.OrderGoods goods = order.goodslist.get(i);
				ImageLoader.getInstance().displayImage(goods.thumbs, imgview);

				if (i > 0) {
					param.leftMargin = img_divider;
				}
				holder.item_photos.addView(imgview, param);
			}
			holder.item_name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Tapping the shop name calls the loadData(Order) overload, which fetches shop
					// details rather than a page of orders.
					loadData(order);
				}
			});

			holder.confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Status 0 asks to cancel the order, which is sent as status 3; any other
					// status opens the phone list for this order's phone.
					if (order.status == 0) {
						displayPromptDialog("您确定要取消订单吗?", order.order_id, position, 3);
					} else {
						Intent intent = new Intent(activity,
								PhoneListActivity.class);
						OrdersResult.Order phoneOrder = orders.get(position);
						intent.putExtra("order_status", false);
						intent.putExtra("mobile", phoneOrder.phone);
						// Started through the host activity with request code 602, so the result
						// goes to the activity rather than to this fragment.
						activity.startActivityForResult(intent, 602);
					}
				}
			});
			holder.bt_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Confirming receipt sends status 2 for this order.
					displayPromptDialog("您要确认收货吗?", order.order_id, position, 2);
				}
			});
			holder.tv_order_status.setText(order.status_desc);
			// The total is formatted with two decimals; for example, 12.5 becomes "总计:12.50元".
			holder.tv_sum_price.setText("总计:" + String.format("%.2f", order.order_amount) + "元");
			return convertView;
		}

		class OrderHolder {
			private MyHorizontalScrollView item_scroll;
			private LinearLayout item_photos;
			public TextView tv_order_status;
			public TextView item_counts;
			public TextView item_name;
			public TextView tv_sum_price;
			private LinearLayout item_counts_view;
			public TextView bt_pay;
			public TextView confirm;
		}
	}

	/**
	 * Shows a centered, modal yes/no dialog; only the confirm choice calls changeStatus with the
	 * given order, status and position.
	 */
	public void displayPromptDialog(String title, final int order_id,
			final int position, final int status) {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		View view = View.inflate(CompletedOrders.this.getActivity(),
				R.layout.dialog_exit, null);

		Button btn_ok = (Button) view.findViewById(R.id.dialog_exit_ok);
		// The view dialog_exit_ok is labeled as the cancel choice and only closes the dialog.
		btn_ok.setText("取消");
		Button btn_cancel = (Button) view.findViewById(R.id.dialog_exit_cancel);
		// The view dialog_exit_cancel is labeled as the confirm choice and triggers the status
		// change.
		btn_cancel.setText("确定");
		TextView tv = (TextView) view.findViewById(R.id.dialog_exit_tv);
		tv.setText(title);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				changeStatus(order_id, status, position);
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
		WMLP.gravity = Gravity.CENTER;
		WMLP.height = (int) getResources().getDimension(R.dimen.dialog_height);
		// Dialog width is the screen width minus 250 pixels; height comes from
		// R.dimen.dialog_height.
		WMLP.width = DeviceInfo.getScreenWidth(getActivity()) - 250;
		dialog.getWindow().setAttributes(WMLP);
		dialog.show();
	}

	private void changeStatus(int order_id, final int status, int position) {
		me = Store.User.queryMe();
		String url = "https://app.neighbor-shop.example/home/order/changeorderstatus";
		if(me == null || !me.isLogin()){
			App.getApp().showToast(tip_order_login);
			if(me != null)
				me.logout(getActivity());
			goLogin();
			return;
		}
		// Time is sent in whole seconds since the epoch and is also part of the signed values.
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000L);
		// A TreeMap keeps its keys in sorted order, so MD5Util.getKey sees the fields in a fixed
		// order no matter the order of the put calls.
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		treeMap.put("user_id", me.user_id);
		treeMap.put("tokenid", me.tokenid);
		treeMap.put("order_id", order_id + "");
		treeMap.put("status", status + "");
		treeMap.put("time", timeStamp);
		String str = MD5Util.getKey(treeMap);

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", me.user_id);
		params.addBodyParameter("tokenid", me.tokenid);
		params.addBodyParameter("order_id", order_id + "");
		params.addBodyParameter("status", status + "");
		// The sign is built from the same five values that are posted next to it.
		params.addBodyParameter("sign", str);
		params.addBodyParameter("time", timeStamp);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				App.getApp().showProgressDialog(msg,activity);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				App.getApp().disMissDialog();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String code = json.getString("code");

					// 获取数据成功
					if ("0".equals(code)) {
						parseJson(responseInfo.result, OrdersItem.class);
						// Status 3 was a cancel and any other status was a receipt confirmation;
						// both then reload page 1.
						if(status == 3){
							App.getApp().showToast("订单取消成功");
						}else{
							App.getApp().showToast("确认收货成功");
						}
						loadData(1);
					} else if ("-1".equals(code)) { // 数据获取失败
					} else if ("1006".equals(code)) {
						App.getApp().showToast(tip_order_1006);
					} else if ("-4".equals(code) || "1001".equals(code)
							|| "1002".equals(code)) { // 请重新登录
						App.getApp().showToast(tip_1004);
						if (me != null){
							me.logout(getActivity());
							}
						goLogin();
					} else {
						Log.e("else", "数据获取失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				App.getApp().disMissDialog();
				App.getApp().showToast(tip_intent);
			}
		});

	}

	/**
	 * Looks up the shop behind an order and, on code "0", opens GoodsList with that shop's
	 * details.
	 */
	private void loadData(OrdersResult.Order order) {
		// 请求参数:user_id shops_id version
		String url = "https://app.neighbor-shop.example/home/shops/getshopsinfo";
		UserInfo user = Store.User.queryMe();
		RequestParams params = new RequestParams();
		if(user != null && user.isLogin()){
			params.addBodyParameter("user_id", user.user_id);
		}else
			 params.addBodyParameter("user_id", "");
		params.addBodyParameter("shops_id", order.shops_id);
		params.addBodyParameter("version", "1.1");
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				App.getApp().showProgressDialog(msg, activity);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				App.getApp().disMissDialog();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String code = json.getString("code");

					// Session-error codes are ignored here, with no logout and no redirect, unlike
					// in the order requests.
					if ("-4".equals(code)
							|| "1001".equals(code) || "1002".equals(code)) {
					} else {
						// 获取数据成功
						if ("0".equals(code)) {
							MerchantResult merchantResult = (MerchantResult) parseJson(
									responseInfo.result, MerchantResult.class);
							MerchantResult.Merchant merchant = merchantResult.data;
							Intent init = new Intent(activity, GoodsList.class);
							init.putExtra("shops_id", merchant.shops_id);
							init.putExtra("shops_name", merchant.shops_name);
							init.putExtra("freedeliverymaxprice", merchant.freedeliverymaxprice);
							// minprice is sent to GoodsList as a double parsed from the merchant's
							// string value.
							init.putExtra("minprice",Double.parseDouble(merchant.minprice));
							init.putExtra("special_goods",merchant.special_goods);
							// Delivery and authentic flags are always passed as "1", and the
							// distance as an empty string.
							init.putExtra("is_delivery", "1");
							init.putExtra("is_authentic", "1");
							init.putExtra("server_price", merchant.server_price);
							init.putExtra("dis", "");
							init.putExtra("is_yingye",merchant.is_yingye);
							startActivity(init);

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed lookup only closes the progress dialog, with no toast.
				App.getApp().disMissDialog();
			}
		});

	}
}
