/*
 * Shows the signed-in user's orders in a pull-to-refresh list and lets the user act on each one.
 * loadData(int) posts to the order endpoint and fills the shared orders list that OrderListAdapter
 * draws, with onRefresh and onLoadMore driving it page by page. Row buttons lead through
 * displayPromptDialog to changeStatus or deleteOrder, through getGoods and saveChart to copy an
 * order's goods back into the local cart database, or into payMent (Alipay) and wxpay (WeChat
 * Pay). Payment outcomes reach the fragment through handler and the isPay field, which onResume
 * reads to decide whether to reload or report a failed payment.
 */
package com.galrirel.haoapp.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.galrirel.haoapp.bean.MerchantResult.GoodsDetailList;
import com.galrirel.haoapp.bean.MerchantResult.Merchant;
import com.galrirel.haoapp.bean.OrdersItem;
import com.galrirel.haoapp.db.Produce;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.market.GoodsList;
import com.galrirel.haoapp.market.PhoneListActivity;
import com.galrirel.haoapp.model.OrdersResult;
import com.galrirel.haoapp.model.OrdersResult.Order;
import com.galrirel.haoapp.model.OrdersResult.OrderGoods;
import com.galrirel.haoapp.model.UserInfo;
import com.galrirel.haoapp.protocol.ResponseResult;
import com.galrirel.haoapp.shoppingcart.ShoppingCartActivity;
import com.galrirel.haoapp.widget.MyHorizontalScrollView;
import com.galrirel.haoapp.widget.XListView;
import com.galrirel.haoapp.widget.XListView.IXListViewListener;
import com.galrirel.haoapp.wxpay.WXPay;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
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

/**
 * Fragment holding the order list; it is also the list's pull listener, so XListView calls
 * onRefresh and onLoadMore on it.
 */
@SuppressLint("ResourceAsColor")
public class AllOrders extends Fragment implements IXListViewListener  {

	private XListView xlv;

	/**
	 * Last page parsed from the order endpoint; after a reply with a non-zero code it still holds
	 * the previous successful page, and the load-more check at the end of onSuccess reuses that
	 * page.
	 */
	private List<Order> result;
	private OrderListAdapter adapter;

	/**
	 * Page most recently requested; onLoadMore increments it, and a failed request for a later
	 * page rolls it back.
	 */
	private int currentPage = 1;

	/**
	 * List the adapter draws. It starts as the first page's parsed list and is then appended to,
	 * cleared or edited in place, so the row positions passed to changeStatus and deleteOrder
	 * index straight into it.
	 */
	private List<Order> orders;
	private Activity activity;
	private DbUtils db;

	private HttpUtils http;
	/**
	 * 480 and 30 are defaults; onCreateView replaces them with the device width and a dimension
	 * resource before any row is laid out.
	 */
	private int sc_width = 480;
	private int paddingleft = 30;
	private int img;
	private int img_divider;
	private UserInfo me;
	/**
	 * Payment tracking: 0 idle, 1 a result message reached handler, 2 a WeChat payment was
	 * launched and no message has come back yet. onResume reads it and then resets it to 0.
	 */
	private int isPay = 0;
	/**
	 * Preference store named orderpush; a value of "1" under the key orderpush makes onResume
	 * reload.
	 */
	private PreferenceUtil share;

	// tips
	private String tip_order_1, tip_order_1006, tip_order_change_1,
			tip_order_nodata, tip_order_no, tip_order_login, msg, tip_intent,
			tip_1004;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.order_child, container, false);
		activity = this.getActivity();
		db = DbUtils.create(activity);
		paddingleft = (int) getResources().getDimension(R.dimen.order_item_left);
		img = (int) getResources().getDimension(R.dimen.order_item_img);
		img_divider = (int) getResources().getDimension(R.dimen.order_item_img_divider);
		sc_width = DeviceInfo.getScreenWidth(getActivity());
		// With isAllBack set here, the first onResume after creation loads page 1, provided isPay
		// is 0.
		Utils.isAllBack = true;
		share = new PreferenceUtil();
		share.init(getActivity(),"orderpush");
		// Resets the flag to "0" on creation, so only a later write of "1" makes onResume reload
		// because of it.
		share.putString("orderpush", "0");
		xlv = (XListView) v.findViewById(R.id.lv_list);
		xlv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Opening a detail needs both a network connection and a stored user; otherwise a
				// toast or the login screen appears instead.
				if (!NetUtil.isConnected(AllOrders.this.getActivity())) {
					App.getApp().showToast(tip_intent);
				} else {
					UserInfo user = Store.User.queryMe();
					if (user != null) {
						// List positions run one ahead of the orders index, so position 1 opens
						// orders.get(0).
						Order order = orders.get(arg2 - 1);
						Intent intent = new Intent(activity, OrderDetail.class);
						intent.putExtra("order_id", ""+order.order_id);
						intent.putExtra("tag", 9);
						activity.startActivity(intent);
					} else {
						goLogin();
					}
				}
			}
		});
		// Load-more starts enabled; loadData turns it off when a page comes back with fewer than 9
		// orders.
		xlv.setPullLoadEnable(true);
		xlv.setXListViewListener(this);
		initViews();
		inittip();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The default "-1" means a missing key never triggers a reload by itself.
		String orderpush = share.getString("orderpush", "-1");
		if (Utils.isAllBack || "1".equals(orderpush)) {
			// Reloads only while no payment result is pending or just delivered, so coming back
			// from a payment screen does not replace the list.
			if (isPay == 0) {
				UserInfo user = Store.User.queryMe();
				if (user != null) {
					loadData(1);
				} else {
					goLogin();
				}
			}
		}
		if (isPay == 2) { // 未取到微信支付结果
			// A launched WeChat payment that produced no handler message leaves isPay at 2, so the
			// progress dialog opened before wxpay is closed here and the failure dialog is shown.
			App.getApp().disMissDialog();
			showPayToast(activity, "支付失败", 4000);
		}
		// Reset so the next resume is treated as an ordinary one.
		isPay = 0;
	}

	private void initViews() {
		http = new HttpUtils();
		// Connect and socket timeouts of 5000 ms apply to every request sent through this shared
		// client; payMent and wxpay build their own clients with the same values.
		http.configTimeout(5000);
		http.configSoTimeout(5000);
	}

	/**
	 * Caches the toast and dialog strings that the network callbacks show.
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
	 * Requests one page of orders with an empty status parameter and merges it into orders. The
	 * request is sent only when a logged-in user is stored; otherwise any stored user is logged
	 * out and the login screen opens.
	 */
	private void loadData(final int page) {
		currentPage = page;
		me = Store.User.queryMe();
		String url = "https://app.market.example/home/order/userorder";
		if (me != null && me.isLogin()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", me.user_id);
			params.addBodyParameter("tokenid", me.tokenid);
			params.addBodyParameter("page", "" + page);
			params.addBodyParameter("status", "");
			params.addBodyParameter("version", "1.1");
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							// The progress dialog covers the request; onSuccess and onFailure both
							// dismiss it first.
							App.getApp().showProgressDialog(msg,
									activity);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							App.getApp().disMissDialog();
							// onLoad stops both the refresh and load-more indicators, whatever the
							// response holds.
							onLoad();
							if (result == null) {
								result = new ArrayList<Order>();
							}
							try {
								String code = new JSONObject(
										responseInfo.result).getString("code");
								if ("0".equals(code)) {
									OrdersResult or = (OrdersResult) AllOrders.this
											.parseJson(responseInfo.result,
													OrdersResult.class);
									result = or.data;
									if (result != null && result.size() > 0) {
										// First page with no adapter: the parsed list itself
										// becomes orders. A later page appends, so 10 shown plus
										// 10 fetched gives 20 rows. Page 1 with an existing
										// adapter clears and refills the same list and reattaches
										// the adapter.
										if (adapter == null && page == 1) {
											orders = result;
											adapter = new OrderListAdapter(
													orders);
											xlv.setAdapter(adapter);
										} else {
											if (page > 1) {
												orders.addAll(result);
												adapter.reset(orders);
											} else {
												orders.clear();
												orders.addAll(result);
												adapter.reset(orders);
												xlv.setAdapter(adapter);
											}
											adapter.notifyDataSetChanged();
										}
									} else {
										// An empty page ends paging. On a later page it says there
										// is no more data; on page 1 it says there are no orders
										// and empties any list already shown.
										xlv.setPullLoadEnable(false);
										if (page > 1) {
											App.getApp().showToast(
													tip_order_nodata);
										} else {
											App.getApp().showToast(
													tip_order_no);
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
									// Code 1006 shows its message and also empties the shown list.
									App.getApp().showToast(tip_order_1006);
									if (orders != null && adapter != null) {
										orders.clear();
										adapter.notifyDataSetChanged();
									}
								} else if ("-4".equals(code)
										|| "1001".equals(code)
										|| "1002".equals(code)) {
									// Codes -4, 1001 and 1002 are handled as an invalid session:
									// show a toast, log the stored user out, then open login.
									App.getApp().showToast(tip_1004);
									if (me != null) {
										me.logout(getActivity());
									}
									goLogin();
								} else {
									Log.e("else", "数据获取失败");
								}

								// Pull-to-load stays on only when the last parsed page held at
								// least 9 orders: a page of 10 keeps it on, a page of 5 turns it
								// off.
								if (result != null && result.size() >= 9) {
									xlv.setPullLoadEnable(true);
								} else {
									xlv.setPullLoadEnable(false);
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
								// A failed later page rolls currentPage back. If loading page 3
								// fails, currentPage becomes 2, and the next pull increments it
								// and asks for page 3 again.
								currentPage = page - 1;
							}
							App.getApp().showToast(tip_intent);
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
	 * Opens the login screen with tag 9 as an extra.
	 */
	private void goLogin() {
		Intent intent = new Intent(getActivity(), LoginFragment.class);
		intent.putExtra("tag", 9);
		startActivity(intent);
	}

	/**
	 * Asks the server to set an order's status and patches only the row at position from the
	 * reply. displayPromptDialog calls it with 3 to cancel and 2 to confirm receipt.
	 */
	private void changeStatus(final int order_id, final int status, final int position) {
		me = Store.User.queryMe();
		String url = "https://app.market.example/home/order/changeorderstatus";
		if (me != null && me.isLogin()) {
			// Unix time in seconds; the same value is both signed and sent.
			String timeStamp = String.valueOf(System.currentTimeMillis() / 1000L);
			// TreeMap keeps the keys sorted, so MD5Util.getKey receives them in the same order no
			// matter how they were inserted.
			TreeMap<String, String> treeMap = new TreeMap<String, String>();
			treeMap.put("user_id", me.user_id);
			treeMap.put("tokenid", me.tokenid);
			treeMap.put("order_id", "" + order_id);
			treeMap.put("status", "" + status);
			treeMap.put("time", timeStamp);
			String str = MD5Util.getKey(treeMap);
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", me.user_id);
			params.addBodyParameter("tokenid", me.tokenid);
			params.addBodyParameter("order_id", ""+order_id);
			params.addBodyParameter("status", "" + status);
			params.addBodyParameter("sign", str);
			params.addBodyParameter("time", timeStamp);
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							App.getApp().showProgressDialog(msg,
									activity);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							App.getApp().disMissDialog();
							try {
								String code = new JSONObject(
										responseInfo.result).getString("code");
								if ("0".equals(code)) {
									OrdersItem or = (OrdersItem) AllOrders.this
											.parseJson(responseInfo.result,
													OrdersItem.class);
									OrdersItem.Order result = or.data;
									// For a cancel (status 3) the description is forced to the
									// cancelled text instead of the server's status_desc.
									orders.get(position).status = result.status;
									orders.get(position).shipping_status = result.shipping_status; 
									orders.get(position).status_desc = status == 3 ? "已取消" : result.status_desc;
									adapter.reset(orders);
									adapter.notifyDataSetChanged();
								} else if ("-1".equals(code)) {
									// Code -1 reloads page 1 before showing the change-failed
									// message, so the list matches the server again.
									loadData(1);
									App.getApp().showToast(tip_order_change_1);
								} else if ("1006".equals(code)) {
									App.getApp().showToast(tip_order_1006);
								} else if ("-4".equals(code)
										|| "1001".equals(code)
										|| "1002".equals(code)) {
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
							App.getApp().showToast(tip_intent);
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
	 * Deletes an order on the server and, on code 0, removes its row locally. The ids travel as
	 * query-string parameters of a POST.
	 */
	private void deleteOrder(final int order_id, final int position) {
		me = Store.User.queryMe();
		String url = "https://app.market.example/home/order/deleteorder";
		if (me != null && me.isLogin()) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("user_id", me.user_id);
			params.addQueryStringParameter("tokenid", me.tokenid);
			params.addQueryStringParameter("order_id", "" + order_id);
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							App.getApp().showProgressDialog(msg,
									activity);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							App.getApp().disMissDialog();
							try {
								JSONObject ite = new JSONObject(
										responseInfo.result);
								String code = new String(ite.getString("code"));
								if ("0".equals(code)) {
									// position comes from the row that opened the dialog. Removing
									// it shifts later rows down, so deleting index 2 of 5 leaves 4
									// rows.
									orders.remove(position);
									adapter.reset(orders);
									adapter.notifyDataSetChanged();
								} else if ("-1".equals(code)) {

								} else if ("1006".equals(code)) {
									App.getApp().showToast(tip_order_1006);
								} else if ("-4".equals(code)
										|| "1001".equals(code)
										|| "1002".equals(code)) {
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
							App.getApp().showToast(tip_intent);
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
	 * Draws each order as a row with shop name, goods count, thumbnail strip, status, total and
	 * two action buttons whose labels and actions depend on the order's status fields.
	 */
	class OrderListAdapter extends BaseAdapter {

		private List<Order> orders;

		public OrderListAdapter(List<Order> orders) {
			this.orders = orders;
		}

		/**
		 * Points the adapter at a list; loadData and changeStatus pass the fragment's orders, the
		 * same list the adapter was built with.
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

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Order order = orders.get(position);
			OrderHolder holder;
			// Rows are recycled through OrderHolder, so every per-order property below is set
			// again on each call.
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
				holder.bt_pay = (TextView) convertView.findViewById(R.id.bt_pay);
				holder.confirm = (TextView) convertView
						.findViewById(R.id.bt_del);
				convertView.setTag(holder);
			} else {
				holder = (OrderHolder) convertView.getTag();
			}
			// 复用的行可能隐藏过支付按钮
			holder.bt_pay.setVisibility(View.VISIBLE);
			// 按订单状态设置按钮文字
			if (order.status == 1) {
				// Status 1 with shipping_status 0 offers cancel and confirm receipt. With
				// shipping_status 2 it offers delete plus review or buy again, chosen by
				// comment_status. Status 2 offers delete and buy again. Status 0 offers cancel
				// plus pay now, and the pay button is hidden once pay_status is non-zero.
				if (order.shipping_status == 0) {
					holder.confirm.setText("取消订单");
					holder.bt_pay.setText("确认收货");
				} else if (order.shipping_status == 2) {
					holder.confirm.setText("删除订单");
					if (order.comment_status == 0) {
						holder.bt_pay.setText("评价");
					} else {
						holder.bt_pay.setText("再次购买");
					}
				}
			} else if (order.status == 2) {
				holder.confirm.setText("删除订单");
				holder.bt_pay.setText("再次购买");
			} else if (order.status == 0) {
				holder.confirm.setText("取消订单");
				if (order.pay_status == 0) {
					holder.bt_pay.setText("立即支付");
				} else {
					holder.bt_pay.setVisibility(View.GONE);
				}
			}
			// The confirm button follows the same status fields. Cancelling an order with status 1
			// and shipping_status 0 opens PhoneListActivity with the order's phone for a result;
			// the other cases go through a confirmation dialog.
			holder.confirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (order.status == 1) {
						if (order.shipping_status == 0) { // 取消订单
							Intent intent = new Intent(activity,
									PhoneListActivity.class);
							Order phoneOrder = orders.get(position);
							intent.putExtra("order_status", false);
							intent.putExtra("mobile", phoneOrder.phone);
							// Request code 600; onActivityResult in this fragment only passes the
							// result up to the superclass.
							activity.startActivityForResult(intent, 600);
						} else if (order.shipping_status == 2) { // 删除订单 是否弹出提示
							displayPromptDialog("您确定要删除订单吗?", order.order_id,
									position, 2, 0);
						}
					} else if (order.status == 2) {// 删除订单
						displayPromptDialog("您确定要删除订单吗?", order.order_id, position, 2,
								0);
					} else if (order.status == 0) { // 取消订单
						displayPromptDialog("您确定要取消订单吗?", order.order_id, position, 1, 3); // 3取消订单
					}
				}
			});

			// 名称
			holder.item_name.setText(order.shops_name);
			// 商品数量
			int goods_size = order.goodslist.size();
			holder.item_counts.setText(goods_size + "个商品");
			// Measures the goods-count view without constraints so its natural width is known
			// before the scroll strip is sized.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			holder.item_counts_view.measure(w, h);
			int width = holder.item_counts_view.getMeasuredWidth();
			// The thumbnail strip gets the width left over. For a 1080 px screen, 30 px padding
			// and a 150 px count view it is 1080 - 60 - 150 - 30 = 840 px.
			int scroll_width = sc_width - paddingleft * 2 - width - 30;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					scroll_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			holder.item_scroll.setLayoutParams(params);

			// Clears the thumbnails of a recycled row, then adds one img-by-img image per goods
			// item, loaded by ImageLoader.
			holder.item_photos.removeAllViews();
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					img, img);
			param.gravity = Gravity.CENTER_VERTICAL;
			for (int i = 0; i < goods_size; i++) {
				ImageView imgview = new ImageView(activity);
				imgview.setScaleType(ScaleType.FIT_XY);
				OrderGoods goods = order.goodslist.get(i);
				ImageLoader.getInstance().displayImage(goods.thumbs, imgview);
				if (i > 0) {
					param.leftMargin = img_divider;
				}
				holder.item_photos.addView(imgview, param);
			}
			// Tapping the shop name fetches that shop's info and opens its goods list.
			holder.item_name.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					loadData(order);
				}
			});
			// The pay button's action follows the same status rules as its label.
			holder.bt_pay.setOnClickListener(new OnClickListener() {

				@SuppressWarnings("unused")
				@Override
				public void onClick(View arg0) {
					if (order.status == 1) {
						if (order.shipping_status == 0) { // 确认收货
							displayPromptDialog("您要确认收货吗?", order.order_id,
									position, 1, 2); // 2确定到货
						} else if (order.shipping_status == 2) {
							// 评价
							if (order.comment_status == 0) {
								Intent intent = new Intent(activity,
										AddEvaluation.class);
								ArrayList<CharSequence> gl = new ArrayList<CharSequence>();
								for (OrderGoods goods : order.goodslist) {
									gl.add(goods.thumbs);
								}
								intent.putCharSequenceArrayListExtra(
										"goodslist", gl);
								intent.putExtra("order_id", order.order_id);
								startActivity(intent);
							} else { // 再次购买
								// Joins goods ids with commas and drops the trailing one, so ids
								// 12 and 15 become "12,15".
								StringBuffer goods_ids = new StringBuffer();
								for (OrderGoods goods : order.goodslist) {
									goods_ids.append(goods.goods_id).append(",");
								}
								getGoods(order, goods_ids.substring(0,
										goods_ids.length() - 1));
							}
						}
					} else if (order.status == 2) {
						StringBuffer goods_ids = new StringBuffer();
						for (OrderGoods goods : order.goodslist) {
							goods_ids.append(goods.goods_id).append(",");
						}
						getGoods(order, goods_ids.substring(0,
								goods_ids.length() - 1)); // 再次购买
					} else if (order.status == 0) {
						// The order, its id and tag 9 are placed on the App object before either
						// payment path starts.
						App.getApp().base_order_view = order;
						App.getApp().base_infos = null;
						App.getApp().base_order_id = order.order_id;
						App.getApp().tag = 9;
						// payment_mode 1 goes to Alipay. Any other value goes to WeChat Pay behind
						// a progress dialog that wxpay's callbacks or onResume dismiss.
						if (order.payment_mode == 1) {
							payMent(order.order_sn);
						} else {
							App.getApp().showProgressDialog("正在支付中",
									activity);
							wxpay(order.order_sn);
						}
					}
				}
			});
			// 订单状态
			holder.tv_order_status.setText(order.status_desc + "");
			// 总价格
			holder.tv_sum_price.setText("总计:"
					+ String.format("%.2f", order.order_amount) + "元");
			return convertView;
		}

		/**
		 * View cache stored as the row's tag, so a recycled row skips findViewById.
		 */
		class OrderHolder {
			private LinearLayout item_photos;
			private MyHorizontalScrollView item_scroll;
			private LinearLayout item_counts_view;
			public TextView tv_order_status;
			public TextView item_counts;
			public TextView item_name;
			public TextView tv_sum_price;
			public TextView confirm;
			public TextView bt_pay;
		}
	}

	/**
	 * Shows a centred confirmation dialog that a touch outside does not close. The button with id
	 * dialog_exit_ok is labelled cancel and only dismisses. dialog_exit_cancel is labelled confirm
	 * and runs the action: type 1 calls changeStatus with status, and type 2 calls deleteOrder and
	 * ignores status.
	 */
	public void displayPromptDialog(String title, final int order_id, final int position, final int type, final int status) {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		View view = View.inflate(getActivity(), R.layout.dialog_exit, null);
		Button btn_ok = (Button) view.findViewById(R.id.dialog_exit_ok);
		btn_ok.setText("取消");
		Button btn_cancel = (Button) view.findViewById(R.id.dialog_exit_cancel);
		btn_cancel.setText("确定");
		TextView tv = (TextView) view.findViewById(R.id.dialog_exit_tv);
		tv.setText(title);
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (type == 1) {
					changeStatus(order_id, status, position);
				} else if (type == 2) {
					deleteOrder(order_id, position);
				}
			}
		});
		dialog.setCanceledOnTouchOutside(false);

		dialog.setContentView(view);
		WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
		WMLP.gravity = Gravity.CENTER;
		WMLP.height = (int) getResources().getDimension(R.dimen.dialog_height);
		// Dialog width is the screen width minus 100 px; its height comes from a dimension
		// resource.
		WMLP.width = DeviceInfo.getScreenWidth(getActivity()) - 100;
		dialog.getWindow().setAttributes(WMLP);
		dialog.show();
	}

	/**
	 * Pull-down refresh always restarts from page 1.
	 */
	@Override
	public void onRefresh() {
		currentPage = 1;
		loadData(1);
	}

	@Override
	public void onLoadMore() {
		// Advances before loading; loadData's failure path undoes this for pages above 1.
		currentPage++;
		loadData(currentPage);
	}

	private void onLoad() {
		xlv.stopRefresh();
		xlv.stopLoadMore();
		xlv.setRefreshTime("刚刚");
	}

	/**
	 * Parses json with org.json first, then maps it onto clazz with fastjson. Any failure,
	 * including a fastjson mapping error, comes out as JSONException("parse_data_failed"), so the
	 * callers' JSONException handlers catch it.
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Receives payment results on the main thread. Every message sets isPay to 1, which stops the
	 * next onResume from reloading; what 1 carries an Alipay result string.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			isPay = 1;
			switch (msg.what) {
			case 1:

				PayResult payResult = new PayResult((String) msg.obj);
				App.getApp().is_orderdetail = true;
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					App.getApp().goPaySuccess(activity);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Any other result status shows the failure dialog.
					showPayToast(activity, "支付失败", 4000);
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 将订单中的商品存入购物车数据库
	 */
	private void saveChart(Order order_view, List<GoodsDetailList> goodslist) {
		// For each goods item the server returned, builds a cart row whose quantity comes from the
		// matching goods in this order. If the cart already has rows for the same shop and goods
		// id, their counts are raised instead, so a cart count of 2 plus an ordered 3 becomes 5.
		try {
			if (goodslist != null) {
				for (GoodsDetailList goods : goodslist) {
					Produce produce = new Produce();
					produce.setShops_id(order_view.shops_id);
					produce.setGoods_name(goods.goods_name);
					for (Order order : orders) {
						// The quantity is looked up in the shown orders by order id; if the order
						// is no longer listed, setGoods_count is never called for this item.
						if (order.order_id == order_view.order_id) {
							for (OrderGoods ordergoods : order.goodslist) {
								if(ordergoods.goods_id.equals(goods.goods_id)){
									// goods_num is a string; a non-numeric value throws, and the
									// outer catch then abandons the remaining items.
									produce.setGoods_count(Integer.parseInt(ordergoods.goods_num));
								}
							}
							break;
						}
					}
					produce.setUnit(goods.unit);
					produce.setSpec(goods.spec);
					// When special_price is exactly 0 the regular shop_price is stored; otherwise
					// the special price is.
					if (0.00d == goods.special_price) {
						produce.setShop_price(goods.shop_price);
					} else {
						produce.setShop_price(goods.special_price);
					}
					produce.setThumbs(goods.thumbs);
					produce.setGoods_id(goods.goods_id);
					try {
						List<Produce> list = db.findAll(Selector.from(
								Produce.class).where("shops_id", "=",
								order_view.shops_id).and("goods_id", "=",goods.goods_id));
						if (list != null && list.size() > 0) {
							for (Produce pro : list) {
								pro.setGoods_count(pro.getGoods_count() + produce.getGoods_count());
								db.update(pro);
							}
							continue;
						} else {
							db.save(produce);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches shop info for an order's shop and opens GoodsList with it; user_id is sent empty
	 * when nobody is logged in. Session-error codes and other non-zero codes are dropped without a
	 * message.
	 */
	private void loadData(final Order order) {
		String url = "https://app.market.example/home/shops/getshopsinfo";
		UserInfo user = Store.User.queryMe();
		RequestParams params = new RequestParams();
		if (user != null && user.isLogin()) {
			params.addBodyParameter("user_id", user.user_id);
		} else {
			params.addBodyParameter("user_id", "");
		}
		params.addBodyParameter("shops_id", order.shops_id);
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
						try {
							String code = new JSONObject(responseInfo.result)
									.getString("code");
							if ("-4".equals(code) || "1001".equals(code)
									|| "1002".equals(code)) {
							} else {
								if ("0".equals(code)) {
									MerchantResult or = (MerchantResult) AllOrders.this
											.parseJson(responseInfo.result,
													MerchantResult.class);
									Merchant merchant = or.data;
									Intent init = new Intent(activity,
											GoodsList.class);
									init.putExtra("shops_id", merchant.shops_id);
									init.putExtra("shops_name",
											merchant.shops_name);
									init.putExtra("freedeliverymaxprice",
											merchant.freedeliverymaxprice);
									// minprice arrives as a string and is passed on as a double.
									init.putExtra("minprice", Double
											.parseDouble(merchant.minprice));
									init.putExtra("special_goods",
											merchant.special_goods);
									init.putExtra("is_delivery", "1");
									init.putExtra("is_authentic", "1");
									init.putExtra("server_price",
											merchant.server_price);
									init.putExtra("dis", "");
									init.putExtra("is_yingye",
											merchant.is_yingye);
									startActivity(init);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						App.getApp().disMissDialog();
					}
				});
	}

	/**
	 * Asks the server for Alipay order parameters and hands them to AliPayAgent, whose result
	 * comes back through handler. It signs user_id, order_sn and time in the same sorted-map way
	 * as changeStatus.
	 */
	private void payMent(final String order_sn) {// 支付宝支付
		String urlS = "https://app.market.example/home/alipay/payment";
		me = Store.User.queryMe();
		if (me != null && me.isLogin()) {
			String timeStamp = String.valueOf(System.currentTimeMillis() / 1000L);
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
						public void onSuccess(
								final ResponseInfo<String> responseInfo) {
							try {
								JSONObject ite = new JSONObject(
										responseInfo.result);
								String code = new String(ite.getString("code"));
								// data is parsed before code is checked, so a reply without an
								// object in data falls into the catch and shows the same retry
								// toast.
								String data = new String(ite.getString("data"));
								JSONObject da = new JSONObject(data);
								if ("0".equals(code)) {
									String out_trade_no = da
											.getString("out_trade_no");
									String total_fee = da
											.getString("total_fee");
									String partner = da.getString("partner");
									String notify_url = da
											.getString("notify_url");
									String order_title = da
											.getString("order_title");
									String order_desc = da
											.getString("order_desc");
									AliPayAgent alipay = new AliPayAgent(
											activity, out_trade_no, total_fee,
											order_title, order_desc, notify_url,
											partner, handler);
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
	 * Asks the server for a WeChat Pay prepay order and starts payment through WXPay. It uses the
	 * me field as last loaded rather than reading the store again.
	 */
	private void wxpay(final String order_sn){// 微信支付
		String urlS = "https://app.market.example/home/wxpay/unifiedorder";
		if (me != null && me.isLogin()) {
			String timeStamp = String.valueOf(System.currentTimeMillis() / 1000L);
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
						public void onLoading(long total, long current,boolean isUploading) {
						}

						@Override
						public void onSuccess(final ResponseInfo<String> responseInfo) {
							// Dismisses the progress dialog that the pay button opened before
							// calling wxpay.
							App.getApp().disMissDialog();
							try {
								JSONObject ite = new JSONObject(responseInfo.result);
								String code = new String(ite.getString("code"));
								if ("0".equals(code)) {
									String data = new String(ite.getString("data"));
									JSONObject da = new JSONObject(data);
									PayReq req = new PayReq();
									req.appId = da.getString("appid");
									req.partnerId = da.getString("mch_id");
									req.prepayId = da.getString("prepay_id"); // 预支付订单
									// The package value is fixed, and timeStamp is the client's
									// current time in seconds rather than a value from the reply.
									req.packageValue = "Sign=WXPay";
									req.nonceStr = da.getString("nonce_str"); // 随机字符串
									req.timeStamp = String.valueOf(System.currentTimeMillis()/ 1000L);
									// Set before WXPay starts, so coming back to this fragment
									// without a handler message is reported as a failure by
									// onResume.
									isPay = 2;
									new WXPay(activity, handler, req); // 直接支付
								} else if ("SUCCESS".equals(code)) {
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

	// 再次购买
	private void getGoods(final Order order, String goods_ids) {
		// Buy again: fetches the shop together with the order's goods ids and refuses when
		// is_yingye is "0". Otherwise it copies the returned goods into the cart through saveChart
		// and opens ShoppingCartActivity with action_type 2. An empty goods list or any non-zero
		// code only shows a toast.
		String url = "https://app.market.example/home/shops/getshopsinfo";
		me = Store.User.queryMe();
		RequestParams params = new RequestParams();
		if (me != null && me.isLogin()) {
			params.addBodyParameter("user_id", me.user_id);
		} else {
			params.addBodyParameter("user_id", "");
		}
		params.addBodyParameter("shops_id", order.shops_id);
		params.addBodyParameter("goods_ids", goods_ids);
		params.addBodyParameter("version", "1.1");
		http.send(HttpRequest.HttpMethod.POST, url, params,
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
							String code = new JSONObject(responseInfo.result).getString("code");
							if("0".equals(code)){
								MerchantResult or = (MerchantResult) AllOrders.this.parseJson(responseInfo.result,MerchantResult.class);
								String is_yingye = or.data.is_yingye;
								if ("0".equals(is_yingye)) {
									App.getApp().showToast("该商铺休息中，不接受再次购买");
								} else {
									int size = or.data.goodslist.size();
									if (size > 0) {
										saveChart(order, or.data.goodslist);
										Intent intent = new Intent(activity, ShoppingCartActivity.class);
										intent.putExtra("shops_id", order.shops_id);
										intent.putExtra("shops_name",order.shops_name);
										intent.putExtra("freedeliverymaxprice",or.data.freedeliverymaxprice);
										intent.putExtra("minprice",Double.parseDouble(or.data.minprice));
										intent.putExtra("server_price",or.data.server_price);
										intent.putExtra("action_type", 2);
										startActivity(intent);
									} else {
										App.getApp().showToast("商品已下架");
									}
								}
							} else {
								App.getApp().showToast(tip_1004);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						App.getApp().showToast(tip_1004);
					}
				});
	}
		
	/**
	 * Shows a 169 by 93 dp result dialog that only its button can close. The button opens the
	 * success screen when resid is 9000 and the failure screen otherwise; both calls in this class
	 * pass 4000.
	 */
	public void showPayToast(Context context, String title, int resid) {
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
		wl.width = DeviceInfo.dp2px(activity, 169);
		wl.height = DeviceInfo.dp2px(activity, 93);
		wl.gravity = Gravity.CENTER;
		pay_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (resid == 9000) {
					App.getApp().goPaySuccess(activity);
				} else {
					App.getApp().goPayFailure(activity);
				}
				down_dialog.dismiss();
			}
		});
		// Applies the size and centring set above to the dialog's window.
		down_dialog.onWindowAttributesChanged(wl);
		down_dialog.setCanceledOnTouchOutside(false);
		down_dialog.setCancelable(false);
		down_dialog.show();
	}

}
