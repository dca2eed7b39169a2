/*
 * Shows one order fetched from the server and offers the actions its status allows: cancel,
 * confirm receipt, delete, review, buy again or pay. onResume calls loadData when a user is logged
 * in, and the parsed order is kept in detail, which fillData renders and onClick reads to pick an
 * action. Cancel, confirm and delete go through displayPromptDialog to changeStatus or
 * deleteOrder. Buying again goes getGoods, then saveChart, then the shopping cart screen. Payment
 * goes through payMent for Alipay or wxpay for WeChat Pay; results come back through handler and
 * the isPay flag, which onResume checks before deciding whether to reload.
 */
package com.galrirel.haoapp.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galrirel.haoapp.BaseActivity;
import com.galrirel.haoapp.DeviceInfo;
import com.galrirel.haoapp.MD5Util;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Utils;
import com.galrirel.haoapp.account.LoginFragment;
import com.galrirel.haoapp.alipay.AliPayAgent;
import com.galrirel.haoapp.alipay.PayResult;
import com.galrirel.haoapp.bean.MerchantResult;
import com.galrirel.haoapp.db.Produce;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.market.PhoneListActivity;
import com.galrirel.haoapp.model.OrderDetailResult;
import com.galrirel.haoapp.model.OrdersResult;
import com.galrirel.haoapp.model.UserInfo;
import com.galrirel.haoapp.protocol.ResponseResult;
import com.galrirel.haoapp.shoppingcart.ShoppingCartActivity;
import com.galrirel.haoapp.widget.WidgetUtil;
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
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import net.alnovik.util.PreferenceUtil;
import net.alnovik.util.app.App;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetail extends BaseActivity implements OnClickListener {

	/**
	 * Row that expands or collapses the goods list; fillData hides it, together with its divider,
	 * when the order has two items or fewer.
	 */
	private LinearLayout ll_shoplist = null;
	private View ll_shoplist_devider = null;

	private TextView mTv_mid_text = null;

	private final String mPageName = "OrderDetail";

	private TextView tv_order_id;
	private TextView tv_push_time;

	private TextView tv_user_name;
	private TextView tv_user_moblie;
	private TextView tv_user_address;

	private TextView tv_price;
	private TextView tv_server_price;
	private TextView tv_coupon;
	private TextView tv_sum_price;

	private Button btn_cancel;
	private Button btn_up;

	private ListViewForScrollView lv_goods;
	/**
	 * Adapter bound to lv_goods in fillData. It works on the very list object mListShoppingAll, so
	 * its setList and setListPre calls change that list too.
	 */
	private GoodsAdapter mAdapter = null;

	private LinearLayout titlebar_linear_left;

	/**
	 * Push marker from the launching intent, written to the "orderpush" preference file in
	 * onCreate.
	 */
	private String order_push;
	private String tip_intent;
	private String msg;
	private String tip_1004;
	private String tip_order_1006;
	private String tip_order_change_1;
	private String tip_order_login;

	/**
	 * Shared client with 5-second connect and socket timeouts, used by loadData, changeStatus,
	 * deleteOrder and getGoods; the two payment requests build their own.
	 */
	private HttpUtils http;

	/**
	 * Logged-in user read from Store at creation. Null means no login, which makes onResume open
	 * the login screen instead of loading. changeStatus and getGoods read it again before use.
	 */
	private UserInfo me;

	/**
	 * Order from the last successful loadData. It is null until then, and onClick ignores every
	 * tap while it is null.
	 */
	private OrderDetailResult.OrderDetail detail;

	/**
	 * True while the list shows only the first two goods; the ll_shoplist click flips it.
	 */
	boolean isTouch = true;
	/**
	 * Number of goods in the last loaded order; the "还有N件" label shows it minus the two rows that
	 * are always visible.
	 */
	int size = 0;
	private TextView tv_count = null;
	private ImageView tv_count_img = null;
	private TextView tv_payment_mode;

	private List<OrderDetailResult.Goods> mListShoppingAll = null;// 所有商品
	private List<OrderDetailResult.Goods> mListShoppingPre = null;// 前两个
	private List<OrderDetailResult.Goods> mListShoppingPost = null;// 后面的

	/**
	 * Caller's tag extra, -1 when absent. Values 6 to 9 pick which Utils back flag is cleared when
	 * the page is left.
	 */
	private int tag;
	private PreferenceUtil share;

	/**
	 * Maps each ordered goods_id to its ordered quantity as text. fillData fills it and saveChart
	 * reads it when buying again; a later item with the same goods_id replaces the earlier entry.
	 */
	private HashMap<String, String> goodsnum;

	private DbUtils db;

	/**
	 * Order to show, parsed from the intent in onCreate and reused by every reload.
	 */
	private int order_id;

	/**
	 * Payment state read in onResume. 0 reloads the order; 2 is set just before WeChat Pay starts
	 * and stays if no result arrives; 1 is set by handler when any pay result arrives. With 2 and
	 * no handler message, onResume shows 支付失败 and skips the reload, then resets to 0.
	 */
	private int isPay = 0;

	/**
	 * Loads the prompt strings used by the request callbacks. It must run before any request
	 * starts, which holds because onCreate calls it and onResume only runs afterwards.
	 */
	private void inittip() {
		tip_intent = this.getString(R.string.tip_intent);
		msg = this.getString(R.string.loading);
		tip_1004 = this.getString(R.string.tip_1004);
		tip_order_1006 = this.getString(R.string.tip_order_1006);
		tip_order_change_1 = this.getString(R.string.tip_order_change_1);
		tip_order_login = this.getString(R.string.tip_order_login);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetail);

		db = DbUtils.create(this);
		goodsnum = new HashMap<String, String>();

		// The order_id extra must be a decimal integer string; Integer.parseInt throws on null or
		// on other text, so the page cannot open without it.
		order_id = Integer.parseInt(getIntent().getStringExtra("order_id"));
		order_push = getIntent().getStringExtra("order_push");
		share = new PreferenceUtil();
		share.init(this, "orderpush");
		share.putString("orderpush", order_push);

		tag = getIntent().getIntExtra("tag", -1);

		me = Store.User.queryMe();

		http = new HttpUtils();
		http.configTimeout(5000);
		http.configSoTimeout(5000);

		initView();

		ll_shoplist = (LinearLayout) findViewById(R.id.ll_shoplist);
		tv_count_img = (ImageView) findViewById(R.id.tv_count_img);
		tv_count = (TextView) findViewById(R.id.tv_count);
		// Taps on the expand row go to this class's onClick, which tells them apart by view id.
		ll_shoplist.setOnClickListener(this);

		ll_shoplist_devider = findViewById(R.id.ll_shoplist_devider);

		tip_intent = this.getString(R.string.tip_intent);

		inittip();
	}

	/**
	 * Fetches the order, unsigned, with the stored user_id and tokenid, and hands the parsed
	 * result to fillData. Callers must ensure me is non-null, because its fields are read before
	 * the request. Called from onResume, after a status change that succeeds or meets a busy
	 * server, and from the success pay dialog.
	 */
	private void loadData(int order_id) {
		String url = "https://app.shopapp.example/home/order/orderinfo";

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", me.user_id);
		params.addBodyParameter("tokenid", me.tokenid);
		params.addBodyParameter("order_id", order_id + "");
		params.addBodyParameter("version", "1.1");

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						showProgressDialog();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog closes first, so every branch below, including a parse
						// failure, leaves the screen usable.
						disMissDialog();
						try {
							String code = new JSONObject(responseInfo.result)
									.getString("code");
							// Code "0" with data fills the screen. "-1" only logs and "1006" does
							// nothing. "-4", "1001" and "1002" log the user out and open login,
							// and any other code shows a toast.
							if ("0".equals(code)) {
								OrderDetailResult or = (OrderDetailResult) parseJson(
										responseInfo.result,
										OrderDetailResult.class);
								detail = or.data;
								if (detail != null) {
									fillData();
								}
							} else if ("-1".equals(code)) {// 服务器繁忙
								Log.e("-1", "服务器繁忙,数据获取失败");
							} else if ("1006".equals(code)) {

							} else if ("-4".equals(code)
									|| "1001".equals(code)
									|| "1002".equals(code)) {
								showToast(tip_1004);
								me.logout(OrderDetail.this);
								Intent intent = new Intent(OrderDetail.this,
										LoginFragment.class);
								startActivity(intent);
							} else {
								showToast("数据获取失败");
							}
						} catch (JSONException e) {
							// This covers both a body without "code" and a parseJson failure;
							// either is only printed, and the screen stays as before.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure or timeout closes the page, while the other requests
						// here only show a toast.
						disMissDialog();
						showToast(tip_intent);
						finish();
					}
				});
	}

	/**
	 * Parses the body first with org.json, then hands the re-serialized text to fastjson for the
	 * target class. Any exception from either step is rethrown as JSONException, so callers need
	 * only the single catch they already have.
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
	 * Binds the views that fillData fills and routes the two action buttons to onClick.
	 */
	private void initView() {

		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_push_time = (TextView) findViewById(R.id.tv_push_time);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_moblie = (TextView) findViewById(R.id.tv_user_moblie);
		tv_user_address = (TextView) findViewById(R.id.tv_user_address);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_server_price = (TextView) findViewById(R.id.tv_server_price);
		tv_coupon = (TextView) findViewById(R.id.tv_coupon);
		tv_sum_price = (TextView) findViewById(R.id.tv_sum_price);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_up = (Button) findViewById(R.id.btn_up);
		btn_up.setOnClickListener(this);

		lv_goods = (ListViewForScrollView) findViewById(R.id.lv_goods);

		titlebar_linear_left = (LinearLayout) findViewById(R.id.titlebar_linear_left);

		mTv_mid_text = (TextView) findViewById(R.id.titlebar_mid_text);
		mTv_mid_text.setText("订单详情");
		tv_payment_mode = (TextView) findViewById(R.id.payment_mode);
		// Back arrow in the title bar. It uses the same tag switch as onKeyDown, so leaving by
		// either route clears the same Utils flag before finish.
		titlebar_linear_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switch (tag) {
				case 6:
					Utils.isOutBack = false;
					break;
				case 7:
					Utils.isComBack = false;
					break;
				case 8:
					Utils.isCanBack = false;
					break;
				case 9:
					Utils.isAllBack = false;
					break;
				default:
					break;
				}
				finish();
			}
		});

	}

	@SuppressLint("SimpleDateFormat")
	private void fillData() {
		mListShoppingAll = new ArrayList<OrderDetailResult.Goods>();
		mListShoppingPre = new ArrayList<OrderDetailResult.Goods>();
		mListShoppingPost = new ArrayList<OrderDetailResult.Goods>();

		tv_order_id.setText(detail.order_sn + "");

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		// createtime holds seconds while Date takes milliseconds, hence the factor of 1000; for
		// example, 60 becomes 60000 ms.
		tv_push_time.setText(format.format(new Date(
				detail.createtime * 1000)));
		tv_user_name.setText(detail.consignee);
		tv_user_moblie.setText(detail.mobile);
		tv_user_address.setText(detail.address);

		tv_price.setText("￥" + detail.goods_amount);
		tv_server_price.setText("￥" + detail.server_price);
		tv_coupon.setText("￥" + detail.coupon_price);
		tv_sum_price.setText("￥" + detail.order_amount);

		if (this.detail.goodslist != null) {
			OrderDetailResult.Goods produce;
			size = detail.goodslist.size();
			// With more than two goods, the first two go to the shown lists and the rest wait in
			// mListShoppingPost. For five items that is two shown and three hidden, and the label
			// reads "还有3件".
			if (size > 2) {
				for (int i = 0; i < size; i++) {
					produce = detail.goodslist.get(i);
					if (i < 2) {
						mListShoppingPre.add(produce);
						mListShoppingAll.add(produce);
					} else {
						mListShoppingPost.add(produce);
					}
					// Every item, shown or hidden, records its quantity here, so buying again can
					// copy the ordered counts into the cart.
					goodsnum.put(produce.goods_id, produce.goods_num);
				}

			} else {

				for (int i = 0; i < size; i++) {
					produce = detail.goodslist.get(i);
					mListShoppingPre.add(produce);
					mListShoppingAll.add(produce);
					goodsnum.put(produce.goods_id, produce.goods_num);
				}

				// Two items or fewer need no expanding, so the toggle row and divider are hidden;
				// the label would read "还有0件" but is not visible.
				ll_shoplist.setVisibility(View.GONE);
				ll_shoplist_devider.setVisibility(View.GONE);
			}

			tv_count.setText("还有" + (size - mListShoppingPre.size()) + "件");
			mAdapter = new GoodsAdapter(this, mListShoppingAll);
			lv_goods.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			// The list height is recomputed from its rows after the adapter is set.
			WidgetUtil.setListViewHeightBasedOnChildren(lv_goods);
		}

		// 按订单状态和收货状态设置按钮文字
		if (detail.status == 1) {
			// 未收货
			if (detail.shipping_status == 0) {
				// Buttons follow status and shipping_status. Status 1 before shipping offers
				// cancel and confirm receipt; once shipped it offers delete plus review or buy
				// again. Status 2 offers delete and buy again, and status 0 offers cancel and pay.
				// onClick branches on the same fields, so the two must stay in step; any other
				// value keeps the layout's default texts.
				btn_cancel.setText("取消订单");
				btn_up.setText("确认收货");
			} else if (detail.shipping_status == 2) {// 已经收货不能取消
				btn_cancel.setText("删除订单");
				if (detail.comment_status == 0) {
					btn_up.setText("评价");
				} else {
					btn_up.setText("再次购买");
				}
			}
		} else if (detail.status == 2) {
			btn_cancel.setText("删除订单");
			btn_up.setText("再次购买");
		} else if (detail.status == 0) {
			btn_cancel.setText("取消订单");
			if (detail.pay_status == 0) {// 未支付
				btn_up.setText("立即支付");
			} else {
				// Status 0 with payment already recorded hides the pay button.
				btn_up.setVisibility(View.GONE);
			}
		}

		// pay_type 0 shows offline payment whatever payment_mode holds. Otherwise payment_mode 1,
		// 2 and 3 map to the Alipay, card and WeChat labels, and any other value maps to the
		// default label.
		if (detail.pay_type == 0) {
			tv_payment_mode.setText(this.getString(R.string.pay_type_offline));
		} else {
			switch (detail.payment_mode) {
			case 1:
				tv_payment_mode
						.setText(this.getString(R.string.pay_type_alipay));
				break;

			case 2:
				tv_payment_mode.setText(this.getString(R.string.pay_type_visa));
				break;

			case 3:
				tv_payment_mode
						.setText(this.getString(R.string.pay_type_weixin));
				break;

			default:
				tv_payment_mode
						.setText(this.getString(R.string.pay_type_default));
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 捕捉返回事件
			switch (tag) {
			case 6:
				Utils.isOutBack = false;
				break;
			case 7:
				Utils.isComBack = false;
				break;
			case 8:
				Utils.isCanBack = false;
				break;
			case 9:
				Utils.isAllBack = false;
				break;
			default:
				break;
			}
			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		App.getApp().disMissDialog();

		if (isPay == 0) {
			if (me != null) {// 用户已经登录 用户数据读取
				loadData(order_id);
			} else {
				Intent intent = new Intent(OrderDetail.this, LoginFragment.class);
				startActivity(intent);
			}
		}
		if (isPay == 2) {
			App.getApp().disMissDialog();
			showPayToast(OrderDetail.this, "支付失败", 4000);
		}
		// Resetting here makes the next resume reload normally.
		isPay = 0;

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View arg0) {
		if (detail == null) {// 订单详情还未取到
			return;
		}
		switch (arg0.getId()) {
		// Expanding appends the hidden items to the adapter's list, which is mListShoppingAll
		// itself; collapsing clears it and refills it with the first two. For five goods the list
		// goes 2, 5, 2 rows.
		case R.id.ll_shoplist:
			if (isTouch) {
				tv_count.setText("");
				tv_count_img.setBackgroundResource(R.drawable.order_confirm_up);
				mAdapter.setList(mListShoppingPost);
				isTouch = false;
			} else {
				tv_count_img
						.setBackgroundResource(R.drawable.order_confirm_down);
				tv_count.setText("还有" + (size - mListShoppingPre.size()) + "件");
				mAdapter.setListPre(mListShoppingPre);
				isTouch = true;
			}
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_cancel:// 取消订单
			if (detail.status == 1) {
				if (detail.shipping_status == 0) {
					// Before shipping, cancel opens PhoneListActivity with the order's phone and
					// request code 600 instead of showing a prompt.
					Intent intent = new Intent(this, PhoneListActivity.class);
					intent.putExtra("order_status", false);
					intent.putExtra("mobile", detail.phone);
					startActivityForResult(intent, 600);
				} else if (detail.shipping_status == 2) {// 删除订单
					// Type 2 deletes. Type 1 with a status value changes the order status: 3 for
					// cancel here, 2 for confirming receipt below.
					displayPromptDialog("您确定要删除订单吗?", detail.order_id, 2, 0);
				}

			} else if (detail.status == 2) {// 删除订单
				displayPromptDialog("您确定要删除订单吗?", detail.order_id, 2, 0);
			} else if (detail.status == 0) {// 取消订单 改变订单状态的接口
				displayPromptDialog("您确定要取消订单吗?", detail.order_id, 1, 3);
			}
			break;
		case R.id.btn_up:// 确认收货 评价 再次购买
			if (detail.status == 1) {
				if (detail.shipping_status == 0) {// 未收货，改变订单状态
					displayPromptDialog("您要确认收货吗?", detail.order_id, 1, 2);
				} else if (detail.shipping_status == 2) {// 已经收货 评价或者再次购买
					if (detail.comment_status == 0) {// 评价 需要传入order_id，和goodslist下的所有商品图片
						Intent intent = new Intent(this, AddEvaluation.class);
						// The review screen gets each item's thumbnail plus the order id.
						ArrayList<CharSequence> gl = new ArrayList<CharSequence>();
						for (OrderDetailResult.Goods goods : detail.goodslist) {
							gl.add(goods.thumbs);
						}
						intent.putCharSequenceArrayListExtra("goodslist", gl);
						intent.putExtra("order_id", detail.order_id);
						startActivity(intent);
					} else {// 再次购买 获取到商品的goods_ids 然后，上传到获取店铺和商品详细信息的接口，然后跳转到购物车
						// Ids are joined as "12,34," and the last comma is cut, giving "12,34";
						// goodslist needs at least one item for the cut.
						StringBuffer goods_ids = new StringBuffer();
						for (OrderDetailResult.Goods goods : detail.goodslist) {
							goods_ids.append(goods.goods_id).append(",");
						}
						getGoods(goods_ids.substring(0,
								goods_ids.length() - 1));
					}
				}
			} else if (detail.status == 2) {// 再次购买
				StringBuffer goods_ids = new StringBuffer();
				for (OrderDetailResult.Goods goods : detail.goodslist) {
					goods_ids.append(goods.goods_id).append(",");
				}
				getGoods(goods_ids.substring(0, goods_ids.length() - 1));
			} else if (detail.status == 0) {// 立即支付

				// Copies the fields the payment flow needs into an OrdersResult.Order and stores
				// it, with the order id, on the App object. It also clears base_infos and tag
				// before either payment path starts.
				OrdersResult.Order order_view = new OrdersResult.Order();
				order_view.order_sn = detail.order_sn;
				order_view.shops_name = detail.shops_name;
				order_view.payment_mode = detail.payment_mode;
				order_view.createtime = detail.createtime;
				order_view.order_amount = detail.order_amount;

				App.getApp().base_order_view = order_view;
				App.getApp().base_infos = null;
				App.getApp().base_order_id = detail.order_id;
				App.getApp().is_orderdetail = false;
				App.getApp().tag = 0;

				// Only payment_mode 1 uses Alipay. Every other mode falls through to WeChat Pay,
				// which shows a progress dialog that wxpay's callbacks close.
				if (detail.payment_mode == 1) {// 支付宝支付
					payMent();
					return;
				}
				App.getApp().showProgressDialog("正在支付中", this);
				wxpay();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a centered confirm dialog for an order action. The button with id dialog_exit_ok is
	 * labelled 取消 and only closes the dialog; the one with id dialog_exit_cancel is labelled 确定
	 * and runs the action chosen by type. Tapping outside does not close it.
	 */
	public void displayPromptDialog(String title, final int order_id,
			final int type, final int status) {

		final Dialog dialog = new Dialog(this, R.style.MyDialog);

		View view = View.inflate(this, R.layout.dialog_exit, null);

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
				// 1 改变订单状态，2 删除订单
				if (type == 1) {
					changeStatus(order_id, status);
				} else if (type == 2) {
					deleteOrder(order_id);
				}

			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);

		android.view.WindowManager.LayoutParams WMLP = dialog.getWindow()
				.getAttributes();
		WMLP.gravity = Gravity.CENTER;
		WMLP.height = (int) getResources().getDimension(R.dimen.dialog_height);
		// Width is the screen width minus 100 pixels; height comes from the dialog_height
		// dimension.
		WMLP.width = DeviceInfo.getScreenWidth(this) - 100;
		dialog.getWindow().setAttributes(WMLP);
		dialog.show();

	}

	/**
	 * Asks the server to set the order's status, signed with the current time in seconds. me is
	 * read again from Store, so a logout since creation is seen. Without a login it shows a
	 * prompt, logs out and opens login.
	 */
	private void changeStatus(final int order_id, final int status) {
		me = Store.User.queryMe();

		String url = "https://app.shopapp.example/home/order/changeorderstatus";

		if (me != null && me.isLogin()) {
			String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

			// TreeMap keeps keys in ascending order, so the map reaches MD5Util.getKey as
			// order_id, status, time, tokenid, user_id. The body then sends the same values plus
			// the sign.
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
			params.addBodyParameter("sign", str);
			params.addBodyParameter("time", timeStamp);

			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							App.getApp().showProgressDialog(msg,
									OrderDetail.this);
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
								// On success the cancel button reads 删除订单 at once, and the reload
								// then redraws both buttons from the new status.
								if ("0".equals(code)) {
									btn_cancel.setText("删除订单");
									loadData(order_id);

								} else if ("-1".equals(code)) {// 服务器繁忙
									// A busy server also triggers a reload, so the screen shows
									// the status the server actually holds.
									loadData(order_id);
									App.getApp().showToast(tip_order_change_1);
								} else if ("1006".equals(code)) {
									App.getApp().showToast(tip_order_1006);
								} else if ("-4".equals(code)
										|| "1001".equals(code)
										|| "1002".equals(code)) {
									App.getApp().showToast(tip_1004);
									if (me != null) {
										me.logout(OrderDetail.this);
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
				me.logout(OrderDetail.this);
			}
			goLogin();
		}
	}

	/**
	 * Deletes the order. The three fields go in the query string of a POST with no sign, and it
	 * uses me as last stored rather than reading it again. Code 0 closes the page.
	 */
	private void deleteOrder(int order_id) {
		String url = "https://app.shopapp.example/home/order/deleteorder";
		if (me != null && me.isLogin()) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("user_id", me.user_id);
			params.addQueryStringParameter("tokenid", me.tokenid);
			params.addQueryStringParameter("order_id", order_id + "");
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							App.getApp().showProgressDialog(msg,
									OrderDetail.this);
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
									finish();
								} else if ("-1".equals(code)) {// 服务器繁忙
								} else if ("1006".equals(code)) {
									App.getApp().showToast(tip_order_1006);
								} else if ("-4".equals(code)
										|| "1001".equals(code)
										|| "1002".equals(code)) {
									App.getApp().showToast(tip_1004);
									if (me != null) {
										me.logout(OrderDetail.this);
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
		} else {// 用户没有登录
			App.getApp().showToast(tip_order_login);
			if (me != null) {
				me.logout(OrderDetail.this);
			}
			goLogin();
		}
	}

	/**
	 * Login jump used by the status, delete and payment requests, always with tag 9. loadData and
	 * onResume open the login screen without a tag.
	 */
	private void goLogin() {
		Intent intent = new Intent(OrderDetail.this, LoginFragment.class);
		intent.putExtra("tag", 9);
		startActivity(intent);
	}

	/**
	 * Adds goods bought again to the local cart table, using each goods_id's quantity from the
	 * original order. A row for the same shop and goods gets that quantity added, so 2 in the cart
	 * plus 3 ordered gives 5; otherwise a new row is saved.
	 */
	private void saveChart(List<MerchantResult.GoodsDetailList> goodslist) {
		try {
			if (null == goodslist) {
				return;
			}
			Produce pro;
			for (MerchantResult.GoodsDetailList goods : goodslist) {
				pro = new Produce();
				pro.setShops_id(detail.shops_id);
				pro.setGoods_name(goods.goods_name);
				// goodsnum must hold every returned goods_id. A missing one makes parseInt throw,
				// and the outer catch then ends the loop, so the remaining goods are skipped.
				pro.setGoods_count(Integer.parseInt(goodsnum.get(goods.goods_id)));
				pro.setUnit(goods.unit);
				pro.setSpec(goods.spec);
				pro.setShop_price(goods.shop_price);
				pro.setThumbs(goods.thumbs);
				pro.setGoods_id(goods.goods_id);

				List<Produce> list;
				try {
					list = db.findAll(Selector.from(Produce.class)
							.where("shops_id", "=", detail.shops_id).and("goods_id", "=", goods.goods_id));
					if (list != null && list.size() > 0) {
						for (Produce p : list) {
							int count = p.getGoods_count();
							p.setGoods_count(Integer.parseInt(goodsnum
									.get(goods.goods_id))
									+ count);
							db.update(p);
						}
					} else {
						db.save(pro);
					}
				} catch (DbException e) {
					// A database error skips only the current item.
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 支付宝支付 上传参数 order_sn、时间戳 time、用户 user_id 和 sign
	private void payMent() {

		// Requests Alipay order parameters for this order, signed over order_sn, time and user_id
		// in that sorted order. It uses its own client and shows no progress dialog.
		final String order_sn = detail.order_sn;

		final String urlS = "https://app.shopapp.example/home/alipay/payment";
		if (me != null && me.isLogin()) {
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
								// data is parsed before code is checked, so a reply without a data
								// object also lands in the catch and shows the same retry toast.
								String data = new String(ite.getString("data"));
								JSONObject da = new JSONObject(data);
								if ("0".equals(code)) {// 提交订单成功 out_trade_no total_fee
									// partner, notify_url, order_title,
									// order_desc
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

									// The six fields from the reply and handler are handed to
									// AliPayAgent; handler receives the outcome.
									AliPayAgent alipay = new AliPayAgent(
											OrderDetail.this, out_trade_no,
											total_fee, order_title, order_desc,
											notify_url, partner, handler);
									alipay.pay();
								} else {
									showToast("提交失败，请重试");
								}
							} catch (Exception e) {
								showToast("提交失败，请重试");
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							App.getApp().showToast(tip_intent);
						}
					});
		} else {// 用户没有登录
			// Without a login it logs out and opens login without a toast, unlike changeStatus.
			if (me != null) {
				me.logout(OrderDetail.this);
			}
			goLogin();
		}
	}

	/**
	 * 要传user_id order_sn time sign(对user_id、order_sn和时间戳按字典排序后签名)
	 */

	private void wxpay() {
		// Requests a WeChat Pay prepay order, signed like payMent, builds a PayReq from the reply
		// and hands it to WXPay together with handler.
		final String urlS = "https://app.shopapp.example/home/wxpay/unifiedorder";
		if (me != null && me.isLogin()) {
			String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			TreeMap<String, String> treeMap = new TreeMap<String, String>();
			treeMap.put("user_id", me.user_id);
			treeMap.put("order_sn", detail.order_sn);
			treeMap.put("time", timeStamp);

			String str = MD5Util.getKey(treeMap);

			RequestParams param_s = new RequestParams();
			param_s.addBodyParameter("user_id", me.user_id);
			param_s.addBodyParameter("order_sn", detail.order_sn);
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
							App.getApp().disMissDialog();
							try {

								JSONObject ite = new JSONObject(
										responseInfo.result);
								String code = new String(ite.getString("code"));
								if ("0".equals(code)) {
									String data = new String(ite
											.getString("data"));
									JSONObject da = new JSONObject(data);
									PayReq req = new PayReq();
									req.appId = da.getString("appid");
									req.partnerId = da.getString("mch_id");
									req.prepayId = da.getString("prepay_id");
									// packageValue is the fixed "Sign=WXPay", and timeStamp comes
									// from the device clock rather than from the reply.
									req.packageValue = "Sign=WXPay";
									req.nonceStr = da.getString("nonce_str");
									req.timeStamp = String
											.valueOf(System.currentTimeMillis() / 1000);
									// Set before WXPay starts so that, if no result message
									// reaches handler before the page resumes, onResume shows the
									// failure dialog.
									isPay = 2;
									new WXPay(OrderDetail.this, handler, req);
								} else if ("SUCCESS".equals(code)) {
									App.getApp().showToast("已经支付完成");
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
		} else {// 用户没有登录
			if (me != null) {
				me.logout(OrderDetail.this);
			}
			goLogin();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			isPay = 1;
			switch (msg.what) {
			case 1: {// 支付宝支付结果

				PayResult payResult = new PayResult((String) msg.obj);

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					showPayToast(OrderDetail.this, "支付成功", 9000);

				} else {
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						// A pending confirmation shows only a short toast and no dialog.
						Toast.makeText(OrderDetail.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值判断为支付失败
						showPayToast(OrderDetail.this, "支付失败", 4000);
						break;
					}
				}
				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * Asks the shop service for current details of the given goods ids, then fills the cart and
	 * opens ShoppingCartActivity. It sends an empty user_id when no one is logged in, and needs
	 * detail loaded for shops_id.
	 */
	private void getGoods(String goods_ids) {
		final String url = "https://app.shopapp.example/home/shops/getshopsinfo";
		me = Store.User.queryMe();
		RequestParams params = new RequestParams();
		if (me != null && me.isLogin()) {
			params.addBodyParameter("user_id", me.user_id);
		} else {
			params.addBodyParameter("user_id", "");
		}
		params.addBodyParameter("shops_id", detail.shops_id);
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
							String code = new JSONObject(responseInfo.result)
									.getString("code");
							if ("0".equals(code)) {
								MerchantResult or = (MerchantResult) parseJson(
										responseInfo.result,
										MerchantResult.class);
								String is_yingye = or.data.is_yingye;
								if ("0".equals(is_yingye)) {// 0休息中
									App.getApp().showToast("该商铺休息中，不接受再次购买");
								} else {

									// Only goods the shop still returns are saved. If none come
									// back, the off-shelf toast shows; minprice is passed on as a
									// double parsed from the reply's text.
									int size = or.data.goodslist.size();

									if (size > 0) {
										saveChart(or.data.goodslist);
										Intent intent = new Intent(
												OrderDetail.this,
												ShoppingCartActivity.class);
										intent.putExtra("shops_id",
												detail.shops_id);
										intent.putExtra("shops_name",
												detail.shops_name);
										intent.putExtra(
												"freedeliverymaxprice",
												or.data.freedeliverymaxprice);
										intent.putExtra("minprice",
												Double.parseDouble(or.data.minprice));
										intent.putExtra("server_price",
												or.data.server_price);

										intent.putExtra("action_type", 2);
										startActivity(intent);
									} else {
										App.getApp().showToast("商品已下架");
									}
								}
							} else {
								// A non-zero code and a network failure show the same tip_1004
								// toast.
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
	 * Shows a centered 200 by 100 dp dialog titled with the pay result. resid 9000 makes its
	 * button reload the order, and any other value makes it call App.sendFailedPay. Tapping
	 * outside closes the dialog without doing either.
	 */
	public void showPayToast(final Context context,
			String title, final int resid) {
		
		View view;
		TextView title_tv;
		Button pay_btn;
		
		view = LayoutInflater.from(context).inflate(R.layout.pay_result,
				null);
		title_tv = (TextView) view.findViewById(R.id.pay_txt);
		pay_btn = (Button) view.findViewById(R.id.pay_btn);

		title_tv.setText(title);
		final Dialog down_dialog = new Dialog(context,R.style.MyDialogStyle);
		down_dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Window window = down_dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.width = DeviceInfo.dp2px(this, 200.0F);
		wl.height = DeviceInfo.dp2px(this, 100.0F);
		wl.gravity = Gravity.CENTER;

		pay_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resid == 9000) {
					loadData(order_id);
				} else {
					App.getApp().sendFailedPay();
				}
				down_dialog.dismiss();
			}
		});

		// The width, height and gravity set above take effect through onWindowAttributesChanged
		// before show.
		down_dialog.onWindowAttributesChanged(wl);
		down_dialog.setCanceledOnTouchOutside(true);
		down_dialog.show();
	}

	/**
	 * Row adapter for the goods list. It keeps the list it was given rather than a copy, so
	 * changes made through setList and setListPre also change the caller's list.
	 */
	class GoodsAdapter extends BaseAdapter {
		private Context context = null;
		private List<OrderDetailResult.Goods> mList_infos = null;

		public GoodsAdapter(Context context,
				List<OrderDetailResult.Goods> mList_infos) {
			this.context = context;
			this.mList_infos = mList_infos;
		}

		/**
		 * Appends rather than replaces; onClick relies on this to grow the two shown rows into the
		 * full list.
		 */
		public void setList(List<OrderDetailResult.Goods> mList_infos) {
			this.mList_infos.addAll(mList_infos);
		}

		/**
		 * Clears and then refills, so the adapter shows exactly the given items.
		 */
		public void setListPre(List<OrderDetailResult.Goods> mList_infos) {
			this.mList_infos.clear();
			this.mList_infos.addAll(mList_infos);
		}

		@Override
		public int getCount() {
			return mList_infos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mList_infos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder mHolder;
			// Recycled rows reuse the holder stored in their tag, so findViewById runs only once
			// per row view.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_goods_list,
						null);
				mHolder = new ViewHolder();
				mHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_goods_list_name);
				mHolder.tv_spec = (TextView) convertView
						.findViewById(R.id.tv_goods_list_spec);
				mHolder.tv_counts = (TextView) convertView
						.findViewById(R.id.tv_goods_list_count);
				mHolder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_goods_list_price);
				mHolder.tv_img = (ImageView) convertView
						.findViewById(R.id.tv_goods_list_img);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			OrderDetailResult.Goods produce = mList_infos.get(position);

			// Each bind sets all five views, so a reused row keeps nothing from its earlier item.
			ImageLoader.getInstance().displayImage(produce.thumbs,
					mHolder.tv_img);
			mHolder.tv_name.setText(produce.goods_name);
			mHolder.tv_counts.setText("x" + produce.goods_num);
			mHolder.tv_price.setText("￥" + produce.goods_price);
			mHolder.tv_spec.setText(produce.spec);

			return convertView;
		}

		/**
		 * Views of one row, found once when the row is inflated.
		 */
		class ViewHolder {
			public TextView tv_name;
			public TextView tv_counts;
			public ImageView tv_img;
			public TextView tv_spec;
			public TextView tv_price;
		}
	}

}
