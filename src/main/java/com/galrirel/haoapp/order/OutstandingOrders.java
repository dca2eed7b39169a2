/*
 * A fragment that lists the signed-in user's orders fetched with status 1 in a pull-to-refresh
 * list, page by page. From each row the user can open the order detail, open the shop's goods
 * list, cancel the order or pay for it. loadData(int) posts the user, token and page number, turns
 * the reply into OrdersResult through parseJson, and merges it into the orders list that
 * OrderListAdapter shares. onRefresh and onLoadMore move currentPage. Cancelling goes
 * displayPromptDialog, then changeStatus, then a reload of page 1. Paying stores the order on App
 * and goes to payMent or wxpay; their outcome returns through handler and the isPay flag, which
 * onResume reads.
 */
package com.galrirel.haoapp.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galrirel.haoapp.DeviceInfo;
import com.galrirel.haoapp.MD5Util;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Utils;
import com.galrirel.haoapp.account.LoginFragment;
import com.galrirel.haoapp.alipay.AliPayAgent;
import com.galrirel.haoapp.alipay.PayResult;
import com.galrirel.haoapp.bean.MerchantResult;
import com.galrirel.haoapp.bean.OrdersItem;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.market.GoodsList;
import com.galrirel.haoapp.model.OrdersResult;
import com.galrirel.haoapp.model.UserInfo;
import com.galrirel.haoapp.protocol.ResponseResult;
import com.galrirel.haoapp.widget.MyHorizontalScrollView;
import com.galrirel.haoapp.widget.XListView;
import com.galrirel.haoapp.wxpay.WXPay;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.alnovik.util.NetUtil;
import net.alnovik.util.PreferenceUtil;
import net.alnovik.util.app.App;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class OutstandingOrders extends Fragment implements XListView.IXListViewListener {
	/**
	 * Host activity, cached in onCreateView and used for intents, dialogs and toasts in callbacks.
	 */
	private Activity activity;
	/**
	 * List widget; its refresh and load-more gestures call back into onRefresh and onLoadMore.
	 */
	private XListView xlv;
	private OrderListAdapter adapter;
	/**
	 * Shared HTTP client with 5-second timeouts, created in initViews; the payment calls build
	 * their own clients instead.
	 */
	private HttpUtils http;
	/**
	 * Orders shown on screen; after the first page it is the same list object the adapter holds.
	 */
	private List<OrdersResult.Order> orders;
	/**
	 * Page last requested; a failed load-more steps it back by one so the same page is asked for
	 * again.
	 */
	private int currentPage = 1;

	/**
	 * Signed-in user from the latest query; wxpay reads it without querying again.
	 */
	private UserInfo me;
	private String msg,tip_intent,tip_1004;
	private String tip_order_1006,tip_order_change_1,tip_order_1,tip_order_nodata,tip_order_no,tip_order_login;
	/**
	 * Layout measures in pixels; the literals are only defaults until onCreateView reads the
	 * dimension resources and the screen width.
	 */
	private int sc_width = 480, paddingleft = 30, img, img_divider;
	private PreferenceUtil share;
	/**
	 * Orders from the most recent reply, which also decides whether load-more stays enabled.
	 */
	private List<OrdersResult.Order> result;
	/**
	 * Payment flag: 0 idle, 2 set just before WeChat Pay is launched, 1 set when handler receives
	 * any message; onResume reads it and resets it to 0.
	 */
	private int isPay=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.order_child, container, false);
		activity = getActivity();
		paddingleft = (int) getResources().getDimension(
				R.dimen.order_item_left);
		sc_width = DeviceInfo.getScreenWidth(getActivity());
		img = (int) getResources().getDimension(R.dimen.order_item_img);
		img_divider = (int) getResources().getDimension(
				R.dimen.order_item_img_divider);

		// Sets the global flag so the first onResume after view creation loads data.
		Utils.isOutBack = true;
		share = new PreferenceUtil();
		share.init(getActivity(), "orderpush");
		// Clears the stored orderpush marker; onResume reloads when this key reads "1".
		share.putString("orderpush", "0");
		xlv = (XListView) v.findViewById(R.id.lv_list);
		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (!NetUtil.isConnected(getActivity())) {
					App.getApp().showToast(tip_intent);
					return;
				}
				
				// The code treats list position 1 as the first order, so the click position is
				// reduced by one before indexing orders.
				OrdersResult.Order order = orders.get(arg2-1);
				
				Intent intent = new Intent(activity, OrderDetail.class);
				// Tag 6 is passed on unchanged; the login screen and the App payment state get the
				// same value.
				intent.putExtra("tag", 6);
				intent.putExtra("order_id", order.order_id+"");
				activity.startActivity(intent);
			}
		});
		xlv.setPullLoadEnable(true);
		xlv.setXListViewListener(this);
		initViews();
		inittip();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		String orderpush = share.getString("orderpush", "-1");
		// Reloads only when the global flag is set or the orderpush preference reads "1", and only
		// if no payment is in progress (isPay 0).
		if (Utils.isOutBack || "1".equals(orderpush)) {
			if (isPay == 0) {
				// With no stored user, the login screen opens instead of a request that would
				// fail.
				UserInfo user = Store.User.queryMe();
				if (user != null) {
					loadData(1);
				} else {
					goLogin();
				}
			}
		}
		// A value of 2 means WeChat Pay was started and handler never reported back before the
		// fragment resumed, so the failure dialog is shown.
		if(isPay == 2){
			App.getApp().disMissDialog();
			showPayToast(activity, "支付失败", 4000);
		}
		// Reset on every resume so the payment state affects only the first resume after a
		// payment.
		isPay =0;
	}

	private void initViews() {
		http = new HttpUtils();
		// Both connect and socket timeouts are 5000 ms; a slow server reaches onFailure and shows
		// the network tip.
		http.configTimeout(5000);
		http.configSoTimeout(5000);
	}
	
	/**
	 * 字符提示
	 */
	private void inittip() {
		tip_intent = getString(R.string.tip_intent);
		msg = getString(R.string.loading);
		tip_1004 = getString(R.string.tip_1004);
		tip_order_1006 = getString(R.string.tip_order_1006);
		tip_order_change_1 = getString(R.string.tip_order_change_1);
		tip_order_1 = getString(R.string.tip_order_1);
		tip_order_nodata = getString(R.string.tip_order_nodata);
		tip_order_no = getString(R.string.tip_order_no);
		tip_order_login = getString(R.string.tip_order_login);
	}

	/**
	 * Fetches one page of orders and merges it into the list: page 1 replaces the contents, higher
	 * pages append. Without a logged-in user it shows the login tip, logs out any stale user and
	 * opens the login screen.
	 */
	private void loadData(final int page) {
		currentPage = page;
		me = Store.User.queryMe();
		String url = "https://app.shop.example/home/order/userorder";
		if (me != null && me.isLogin()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", me.user_id);
			params.addBodyParameter("tokenid", me.tokenid);
			// Pages are 1-based; onRefresh sends 1 and onLoadMore sends the increment of
			// currentPage.
			params.addBodyParameter("page", page+"");
			params.addBodyParameter("status", "1");
			params.addBodyParameter("version", "1.1");
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							App.getApp().showProgressDialog(msg, activity);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							App.getApp().disMissDialog();
							// Ends the refresh or load-more animation on every reply, whatever the
							// code is.
							onLoad();
							if (result == null) {
								result = new ArrayList<OrdersResult.Order>();
							}
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								String code = json.getString("code");
								if ("0".equals(code)) {
									OrdersResult or = (OrdersResult) parseJson(
											responseInfo.result,
											OrdersResult.class);
									// result is replaced only when the code is "0"; for other
									// codes it keeps the previous reply, and that older value then
									// decides load-more below.
									result = or.data;
									if (result != null && result.size() > 0) {
										// The first non-empty page-1 reply creates the adapter
										// around the same list object, so later changes to orders
										// are what the adapter draws.
										if (adapter == null && page == 1) {
											orders = result;
											adapter = new OrderListAdapter(
													orders);
											xlv.setAdapter(adapter);
										} else {
											// 更新数据
											if (page > 1) {
												// Load-more appends; for example, page 2 with 10
												// orders after a first page of 10 leaves 20 rows.
												orders.addAll(result);
												adapter.reset(orders);
											} else {
												// A refresh clears and refills the existing list in
												// place rather than swapping it, which keeps the
												// adapter's reference valid. Setting the adapter
												// again returns the list to its top.
												orders.clear();
												orders.addAll(result);
												adapter.reset(orders);
												xlv.setAdapter(adapter);
											}
											adapter.notifyDataSetChanged();
										}
									} else {
										// An empty page stops further load-more. On page 1 it also
										// empties any rows already shown and tells the user there
										// are no orders.
										xlv.setPullLoadEnable(false);
										if(page>1){
											App.getApp().showToast(
													tip_order_nodata);
										}else{
											App.getApp().showToast(tip_order_no);
											if (orders != null
													&& adapter != null) {
												orders.clear();
												adapter.notifyDataSetChanged();
											}
										}
									}
								} else if ("-1".equals(code)) {
									Log.e("-1", "服务器繁忙,数据获取失败");
									App.getApp().showToast(tip_order_1);
								} else if ("1006".equals(code)) {
									App.getApp().showToast(
											tip_order_1006);
									if (orders != null && adapter != null) {
										orders.clear();
										adapter.notifyDataSetChanged();
									}
								} else if ("-4".equals(code) || "1001".equals(code)||"1002".equals(code)) {
									App.getApp().showToast(tip_1004);
									if (me != null) {
										me.logout(getActivity());
									}
									goLogin();
								} else {
									Log.e("else", "数据获取失败");
								}
								// Fewer than 9 orders in a reply is taken as the last page. For
								// example, 5 orders disable load-more and 10 keep it enabled.
								if (result == null || result.size() < 9) {
									xlv.setPullLoadEnable(false);
								} else {
									xlv.setPullLoadEnable(true);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							App.getApp().disMissDialog();
							onLoad();
							if (page > 1) {
								// Undoes the increment from onLoadMore. For example, a failed
								// request for page 3 leaves currentPage at 2, so the next pull
								// asks for page 3 again.
								currentPage = page - 1;
							}
							App.getApp().showToast(
									tip_intent);
						}
					});
		} else {
			App.getApp().showToast(tip_order_login);
			if (me != null) {
				me.logout(getActivity());
			}
			goLogin();
		}
	}

	/**
	 * Opens the login activity with tag 6; every authentication failure in this class ends here.
	 */
	private void goLogin() {
		Intent intent = new Intent(getActivity(),
				LoginFragment.class);
		intent.putExtra("tag", 6);
		startActivity(intent);
	}

	/***
	 * 取消订单
	 * 
	 * @param order_id
	 * @param status
	 * @param position
	 */
	private void changeStatus(final int order_id, final int status,
			final int position) {
		// Sends the new status (3 from the cancel dialog) for one order, signed over the request
		// fields. On code "0" it reloads page 1.
		me = Store.User.queryMe();
		String url = "https://app.shop.example/home/order/changeorderstatus";
		if (me != null && me.isLogin()) {
			String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			// TreeMap keeps keys in sorted order, so MD5Util.getKey sees user_id, tokenid,
			// order_id, status and time in key order whatever order they are put in.
			TreeMap<String, String> treeMap = new TreeMap<String, String>();
	        treeMap.put("user_id", me.user_id);
	        treeMap.put("tokenid", me.tokenid);
	        treeMap.put("order_id", order_id+"");
	        treeMap.put("status", status+"");
	        // Unix time in seconds; the same string is signed and sent as the time field, so the
	        // two always match.
	        treeMap.put("time", timeStamp);
	        String str = MD5Util.getKey(treeMap);
	        
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", me.user_id);
			params.addBodyParameter("tokenid", me.tokenid);
			params.addBodyParameter("order_id", order_id + "");
			params.addBodyParameter("status", status + "");
			params.addBodyParameter("sign", str);
			params.addBodyParameter("time", timeStamp);
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							App.getApp().showProgressDialog(msg, activity);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							App.getApp().disMissDialog();
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);
								String code = json.getString("code");
								if ("0".equals(code)) {
									// The parsed item is thrown away. The call still turns a
									// malformed body into a JSONException before the success toast
									// and reload run.
									parseJson(
											responseInfo.result,
											OrdersItem.class);
									App.getApp().showToast("订单取消成功");
									// Reloads from page 1 so the cancelled order drops out of the
									// list.
									loadData(1);
								} else if ("-1".equals(code)) {
									App.getApp().showToast(
											tip_order_change_1);
								} else if ("1006".equals(code)) {
									App.getApp().showToast(
											tip_order_1006);
								} else if ("-4".equals(code) || "1001".equals(code)||"1002".equals(code)) {
									App.getApp().showToast(tip_1004);
									if (me != null) {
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
							App.getApp().showToast(
									tip_intent);
						}
					});
		} else {
			App.getApp().showToast(tip_order_login);
			if (me != null) {
				me.logout(getActivity());
			}
			goLogin();
		}
	}

	/**
	 * Parses twice: org.json checks the text is valid JSON, then fastjson maps it onto the given
	 * ResponseResult subclass. Any failure from either is rethrown as
	 * JSONException("parse_data_failed"), so callers need only one catch.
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

	/**
	 * Adapter that builds one row per order, with a thumbnail strip and cancel and pay buttons. It
	 * holds the list reference it is given and copies nothing.
	 */
	class OrderListAdapter extends BaseAdapter {
		private List<OrdersResult.Order> orders;

		public OrderListAdapter(List<OrdersResult.Order> orders) {
			this.orders = orders;
		}

		/**
		 * Only swaps the reference; the caller still has to call notifyDataSetChanged.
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
			// Items are not exposed through the adapter; the click listener reads orders directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final OrdersResult.Order order = orders.get(position);
			OrderHolder holder = null;
			// Row views are reused through the holder tag. Every field below is therefore set
			// again on each call, and the photo strip is emptied first.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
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
				holder.bt_pay = (TextView) convertView
						.findViewById(R.id.bt_pay);
				holder.confirm = (TextView) convertView
						.findViewById(R.id.bt_del);
				convertView.setTag(holder);
			} else {
				holder = (OrderHolder) convertView.getTag();
			}
			// The pay button and both labels are set again each time because a reused row may
			// carry earlier state.
			holder.bt_pay.setVisibility(View.VISIBLE);
			holder.confirm.setText("取消订单");
			holder.bt_pay.setText("立即支付");
			holder.item_name.setText(order.shops_name);
			int goods_size = order.goodslist.size();
			holder.item_counts.setText(goods_size + "件商品");

			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			// Measures the goods-count block with no size limit to get its natural width, which
			// the scroll area must leave room for.
			holder.item_counts_view.measure(w, h);
			int width = holder.item_counts_view.getMeasuredWidth();
			// The strip gets the screen width minus both side paddings, the count block and a 30
			// px gap. For example, 480 - 2*30 - 100 - 30 = 290 px.
			int scroll_width = sc_width - paddingleft * 2 - width - 30;

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					scroll_width,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			holder.item_scroll.setLayoutParams(params);

			holder.item_photos.removeAllViews();
			// One LayoutParams object of img by img pixels is reused for every thumbnail; from i =
			// 1 on, its leftMargin is set to img_divider.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					img, img);
			for (int i = 0; i < goods_size; i++) {
				ImageView imgview = new ImageView(activity);
				OrdersResult.OrderGoods goods = order.goodslist.get(i);
				// Thumbnails load asynchronously into each new ImageView through the shared
				// ImageLoader instance.
				ImageLoader.getInstance()
						.displayImage(goods.thumbs, imgview);
				if (i > 0) {
					param.leftMargin = img_divider;
				}
				holder.item_photos.addView(imgview, param);
			}
			
			holder.item_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Calls the loadData overload that takes an order, which fetches the shop and
					// opens its goods list rather than reloading orders.
					loadData(order);
				}
			});

			holder.confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Type 1 is passed to the dialog, which ignores it and always sends status 3.
					displayPromptDialog("您确定要取消订单吗?",
							order.order_id, position, 1);
				}
			});
			holder.bt_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Stores the order on the App object before paying, so screens opened after
					// payment can find it.
					App.getApp().base_order_view = order;
					App.getApp().base_infos = null;
					App.getApp().base_order_id = order.order_id;
					App.getApp().tag = 6;
					App.getApp().is_orderdetail = true;
					// payment_mode 1 goes to payMent (commented as Alipay); every other value goes
					// to wxpay. Only the WeChat branch shows a progress dialog, which wxpay's
					// callbacks dismiss.
					if (order.payment_mode == 1) {
						// 支付宝支付
						payMent(order.order_sn);
					} else {// 微信支付
						App.getApp().showProgressDialog("正在支付中", activity);
						wxpay(order.order_sn);
					}
				}
			});

			holder.tv_order_status.setText(order.status_desc);
			// The amount is shown with two decimals, so 12.5 appears as 12.50.
			holder.tv_sum_price.setText("总计:"
					+ String.format("%.2f", order.order_amount) + "元");

			return convertView;
		}

		/**
		 * Holds the row's child views so findViewById runs once per inflated row.
		 */
		class OrderHolder {
			private LinearLayout item_photos;
			private LinearLayout item_counts_view;
			private MyHorizontalScrollView item_scroll;
			public TextView tv_order_status;
			public TextView item_counts;
			public TextView item_name;
			public TextView tv_sum_price;
			public TextView confirm;
			public TextView bt_pay;
		}
	}

	/**
	 * Shows a confirmation dialog for cancelling an order.
	 */
	public void displayPromptDialog(String title, final int order_id,
			final int position, final int type) {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		// 取得弹出的对话框自定义好的界面视图，依照界面上的控件，获取其内部的资源，做相应的处理
		View view = View.inflate(getActivity(),
				R.layout.dialog_exit, null);
		// 取得界面上的元素
		Button btn_ok = (Button) view.findViewById(R.id.dialog_exit_ok);
		// 修改button上的文字
		btn_ok.setText("取消");
		// The view IDs and labels are crossed: the dialog_exit_ok button reads 取消 and only
		// dismisses, while the dialog_exit_cancel button reads 确定 and sends the cancel request.
		Button btn_cancel = (Button) view.findViewById(R.id.dialog_exit_cancel);
		btn_cancel.setText("确定");
		// 修改标题文字
		TextView tv = (TextView) view.findViewById(R.id.dialog_exit_tv);
		tv.setText(title);
		// 界面上元素的监听器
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
				// Status 3 is the value this class sends to cancel an order.
				changeStatus(order_id, 3, position);
			}
		});
		// Touching outside does not close the dialog; it closes only through one of its two
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		// 初始化窗体大小
		WindowManager.LayoutParams WMLP = dialog.getWindow()
				.getAttributes();
		WMLP.gravity = Gravity.CENTER;
		WMLP.height = (int) getResources().getDimension(R.dimen.dialog_height);
		// Width is the screen width less 100 px and height comes from a dimension resource,
		// centred on screen.
		WMLP.width = DeviceInfo.getScreenWidth(getActivity()) - 100;
		dialog.getWindow().setAttributes(WMLP);
		dialog.show();
	}
	
	@Override
	public void onRefresh() {
		currentPage = 1;
		// A pull-down refresh always restarts from page 1.
		loadData(1);
	}

	@Override
	public void onLoadMore() {
		// Increments before loading; a failed load steps the value back.
		currentPage++;
		loadData(currentPage);
	}

	private void onLoad() {
		// Stops both the refresh and load-more indicators, since either gesture could have started
		// the request.
		xlv.stopRefresh();
		xlv.stopLoadMore();
		xlv.setRefreshTime("刚刚");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			int flag = data.getIntExtra("flag", 0);
			// A result carrying flag 2 triggers a reload of page 1; other flags and a null intent
			// are ignored.
			if (flag == 2) {
				loadData(1);
			}
		}
	}
	
	/**
	 * 获取店铺信息并打开商品列表
	 * 
	 * @param order
	 */
	private void loadData(OrdersResult.Order order) {
		// Overload of loadData that fetches one shop's information and opens GoodsList for it.
		String url = "https://app.shop.example/home/shops/getshopsinfo";

		UserInfo user = Store.User.queryMe();
		RequestParams params = new RequestParams();
		if (user != null && user.isLogin()) {
			params.addBodyParameter("user_id", user.user_id);
		} else {
			// An empty user_id is sent when nobody is logged in, so the shop can be fetched
			// anonymously.
			params.addBodyParameter("user_id", "");
		}
		params.addBodyParameter("shops_id", order.shops_id);
		params.addBodyParameter("version", "1.1");
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				App.getApp().disMissDialog();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String code = json.getString("code");
					// Session-expiry codes are accepted here without any action; the progress
					// dialog is already dismissed above.
					if ("-4".equals(code) || "1001".equals(code)
							|| "1002".equals(code)) {

					} else if ("0".equals(code)) {
						MerchantResult or = (MerchantResult) parseJson(
								responseInfo.result, MerchantResult.class);
						MerchantResult.Merchant merchant = or.data;
						Intent init = new Intent(activity, GoodsList.class);
						init.putExtra("shops_id", merchant.shops_id);
						init.putExtra("shops_name", merchant.shops_name);
						init.putExtra("freedeliverymaxprice",
								merchant.freedeliverymaxprice);
						// minprice arrives as a string and is handed on as a double.
						init.putExtra("minprice",
								Double.parseDouble(merchant.minprice));
						init.putExtra("special_goods", merchant.special_goods);
						// Delivery and authentic flags are fixed to "1" and the distance is left
						// empty rather than taken from the reply.
						init.putExtra("is_delivery", "1");
						init.putExtra("is_authentic", "1");
						init.putExtra("server_price", merchant.server_price);// 配送费
						init.putExtra("dis", "");
						init.putExtra("is_yingye", merchant.is_yingye);
						startActivity(init);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				App.getApp().showProgressDialog(msg, activity);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				App.getApp().disMissDialog();
			}
		});
	}
	
	/**
	 * 支付宝
	 * @param order_sn
	 */
	private void payMent(String order_sn) {
		// Asks the server for the Alipay payment fields of an order, signed over user_id, order_sn
		// and time, then starts AliPayAgent with handler as the result callback.
		String urlS = "https://app.shop.example/home/alipay/payment";
		me = Store.User.queryMe();
		if (me!= null && me.isLogin() ) {
			String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			TreeMap<String, String> treeMap = new TreeMap<String, String>();
	        treeMap.put("user_id", me.user_id);
	        treeMap.put("order_sn", order_sn);
	        treeMap.put("time", timeStamp);
	        String str = MD5Util.getKey(treeMap);
	        
			RequestParams param_s = new RequestParams();
			param_s.addBodyParameter("order_sn", order_sn);
			param_s.addBodyParameter("user_id", me.user_id);
			param_s.addBodyParameter("sign", str);
			param_s.addBodyParameter("time", timeStamp);

			// A local HttpUtils with the same 5-second timeouts is used here rather than the
			// shared field.
			HttpUtils http = new HttpUtils();
			http.configTimeout(5000);
			http.configSoTimeout(5000);
			http.send(HttpRequest.HttpMethod.POST, urlS, param_s,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject ite = new JSONObject(
										responseInfo.result);
								String code = new String(ite.getString("code"));
								// data is parsed before code is checked, so a reply without a JSON
								// data field lands in the catch and shows the same retry toast as
								// a non-zero code.
								String data = new String(ite.getString("data"));
								JSONObject da = new JSONObject(data);
								if ("0".equals(code)) {
									String out_trade_no = da.getString("out_trade_no"); 
									String total_fee = da.getString("total_fee");
									String partner = da.getString("partner");
									String notify_url = da.getString("notify_url");
									String order_title = da.getString("order_title");
									String order_desc = da.getString("order_desc");
									AliPayAgent alipay = new AliPayAgent(activity,
											out_trade_no, total_fee, order_title,
											order_desc, notify_url,partner, handler);
									// The payment result is delivered later to handler, not
									// returned here.
									alipay.pay();
								} else {
									App.getApp().showToast("提交失败，请重试");
								}
							} catch (Exception e) {
								App.getApp().showToast("提交失败，请重试");
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							App.getApp().showToast(tip_intent);
						}
					});
		} else {
			if (me != null) {
				me.logout(activity);
			}
			goLogin();
		}
	}
	
	/**
	 * 微信支付
	 * @param order_sn
	 */
	private void wxpay(String order_sn){
		String urlS = "https://app.shop.example/home/wxpay/unifiedorder";
		// Uses the me field as last set by another method, without a fresh query.
		if (me!= null && me.isLogin() ) {
			String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			TreeMap<String, String> treeMap = new TreeMap<String, String>();
	        treeMap.put("user_id", me.user_id);
	        treeMap.put("order_sn", order_sn);
	        treeMap.put("time", timeStamp);
	        String str = MD5Util.getKey(treeMap);
	        
			RequestParams param_s = new RequestParams();
			param_s.addBodyParameter("user_id", me.user_id);
			param_s.addBodyParameter("order_sn", order_sn);
			param_s.addBodyParameter("sign", str);
			param_s.addBodyParameter("time", timeStamp);
			HttpUtils http = new HttpUtils();
			http.configTimeout(5000);
			http.configSoTimeout(5000);
			http.send(HttpRequest.HttpMethod.POST, urlS, param_s,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Dismisses the progress dialog the pay button showed before calling
							// wxpay.
							App.getApp().disMissDialog();
							try {
								JSONObject ite = new JSONObject(
										responseInfo.result);
								String code = new String(ite.getString("code"));
								if("0".equals(code)){
									String data = new String(ite.getString("data"));
									JSONObject da = new JSONObject(data);
									PayReq req = new PayReq();
									req.appId = da.getString("appid");
									req.partnerId = da.getString("mch_id");
									req.prepayId = da.getString("prepay_id");
									// The package value is the fixed string "Sign=WXPay", and the
									// timestamp is taken from the device clock, not from the
									// server reply.
									req.packageValue = "Sign=WXPay";
									req.nonceStr = da.getString("nonce_str");
									req.timeStamp = String.valueOf(System.currentTimeMillis()/1000);
									// Set before launch so that onResume, if handler has not
									// reported first, shows the failure dialog.
									isPay = 2;
									new WXPay(activity, handler, req);
								}else if("SUCCESS".equals(code)){
									App.getApp().showToast("已经支付成功");
								}
							} catch (Exception e) {
								App.getApp().showToast("提交失败，请重试");
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							App.getApp().disMissDialog();
							App.getApp().showToast(tip_intent);
						}
					});
		} else {
			if (me != null) {
				me.logout(activity);
			}
			goLogin();
		}
	}
	
	/**
	 * Receives payment outcomes. Any message first sets isPay to 1, which stops onResume from
	 * reloading or showing the WeChat failure dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isPay = 1;
			switch (msg.what) {
			case 1:
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				App.getApp().is_orderdetail = true;
				// Status "9000" opens the success screen, "8000" shows a short "result being
				// confirmed" toast, and any other value shows the failure dialog.
				if (TextUtils.equals(resultStatus, "9000")) {
					App.getApp().goPaySuccess(activity);
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();
					} else {
						showPayToast(activity, "支付失败", 4000);
					}
				}
				break;
			}
		};
	};
	/**
	 * Shows a small centred result dialog of 169 by 93 dp that cannot be cancelled or dismissed by
	 * touching outside. Its only button routes to the success screen when resid is 9000 and to the
	 * failure screen otherwise. Both callers in this class pass 4000, so the button leads to
	 * goPayFailure.
	 */
	public void showPayToast(final Context context, String title, final int resid) {

		View view = LayoutInflater.from(context).inflate(R.layout.pay_result,
				null);
		TextView title_tv = (TextView) view.findViewById(R.id.pay_txt);
		Button pay_btn = (Button) view.findViewById(R.id.pay_btn);
		title_tv.setText(title);
		final Dialog down_dialog = new Dialog(context, R.style.MyDialogStyle);
		down_dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Window window = down_dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = DeviceInfo.dp2px(activity, 169.0F);
		wl.height = DeviceInfo.dp2px(activity, 93.0F);
		wl.gravity = Gravity.CENTER;
		pay_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resid == 9000) {
					App.getApp().goPaySuccess(activity);
				}else{
					App.getApp().goPayFailure(activity);
				}
				down_dialog.dismiss();
			}
		});

		// Applies the edited size and gravity to the window before the dialog is shown.
		down_dialog.onWindowAttributesChanged(wl);
		down_dialog.setCanceledOnTouchOutside(false);
		down_dialog.setCancelable(false);
		down_dialog.show();
	}
}
