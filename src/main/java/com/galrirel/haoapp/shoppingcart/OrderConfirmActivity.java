/*
 * Builds the order confirmation screen for one shop's selected cart items and lets the user pick
 * an address, a coupon and a payment method. It then submits the order and starts Alipay or WeChat
 * payment. onCreate reads the shop id, service fee and goods total from the Intent and shows the
 * prices, and onResume loads the delivery address from the local database or from the server. The
 * submit button runs submitOrder, which posts the goods list and, on success, stores the returned
 * order in infos and in the App singleton, deletes the submitted rows from the cart database and
 * calls payMent or wxpay. Alipay results come back through handler and WeChat results through the
 * isPay flag checked in onResume; both paths end in SuccessOrder or OrderDetail.
 */
package com.galrirel.haoapp.shoppingcart;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.galrirel.haoapp.db.Produce;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.model.UserInfo;
import com.galrirel.haoapp.order.ListViewForScrollView;
import com.galrirel.haoapp.order.OrderDetail;
import com.galrirel.haoapp.wxpay.WXPay;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.alnovik.util.PreferenceUtil;
import net.alnovik.util.app.App;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 确认订单页面
 * 接收的参数均为shops_id,小计时也只计算一个店铺商品的价钱
 */
@SuppressLint("DefaultLocale")
public class OrderConfirmActivity extends BaseActivity {

	@ViewInject(R.id.btn_order_confirm_submit)
	private Button mBtn_submit = null; // 提交订单
	@ViewInject(R.id.tv_order_confirm_name)
	private TextView mTv_name = null; // 收货人
	@ViewInject(R.id.titlebar_mid_text)
	private TextView mTv_mid_text = null;
	@ViewInject(R.id.tv_order_confirm_phone)
	private TextView mTv_phone = null; // 收货人电话
	@ViewInject(R.id.tv_order_confirm_address)
	private TextView mTv_address = null; // 收货人地址
	@ViewInject(R.id.rl_order_confirm_address)
	private RelativeLayout mRl_address_content = null;
	
	@ViewInject(R.id.youhui_more)
	private LinearLayout youhui_more = null;
	
	@ViewInject(R.id.tv_verify)
	private TextView tv_verify = null;
	
	@ViewInject(R.id.tv_coupon_code)
	private EditText tv_coupon_code = null;
	
	@ViewInject(R.id.coupon_code)
	private TextView coupon_code = null;
	
	@ViewInject(R.id.coupon_price)
	private TextView coupon_price = null;
	
	@ViewInject(R.id.sel_img_youhui)
	private ImageView sel_img_youhui = null;
	
	@ViewInject(R.id.sel_youhui)
	private RelativeLayout sel_youhui = null;
	
	@ViewInject(R.id.sel_img_weixin)
	private ImageView sel_img_weixin = null;
	
	@ViewInject(R.id.sel_weixin)
	private RelativeLayout sel_weixin = null;
	
	@ViewInject(R.id.sel_img_zhifubao)
	private ImageView sel_img_zhifubao = null;
	
	@ViewInject(R.id.sel_zhifubao)
	private RelativeLayout sel_zhifubao = null;
	

	@ViewInject(R.id.lv_order_confirm)
	private ListViewForScrollView mLv_list = null;
	
	@ViewInject(R.id.ll_shoplist)
	private LinearLayout ll_shoplist = null;
	
	@ViewInject(R.id.ll_shoplist_devider)
	private View ll_shoplist_devider = null;
	
	@ViewInject(R.id.tv_count)
	private TextView tv_count = null;
	
	@ViewInject(R.id.tv_count_img)
	private ImageView tv_count_img = null;
	
	@ViewInject(R.id.youhui_more_img)
	private ImageView youhui_more_img = null;
	
	@ViewInject(R.id.tv_price1)
	private TextView tv_price1 = null;
	
	@ViewInject(R.id.tv_price2)
	private TextView tv_price2 = null;
	
	@ViewInject(R.id.tv_price3)
	private TextView tv_price3 = null;
	
	@ViewInject(R.id.tv_price4)
	private TextView tv_price4 = null;
	
	@ViewInject(R.id.yohui_input)
	private FrameLayout yohui_input = null;
	
	@ViewInject(R.id.rl_address_add_address)
	private LinearLayout rl_address_add_address = null;
	
	@ViewInject(R.id.tv_order_confirm_remarks)
	private EditText order_remarks =null;

	/**
	 * Created in initListViews; it reads this shop's cart rows and later deletes the submitted
	 * ones. Address records go through mDb_utill, which onCreate creates separately.
	 */
	private DbUtils mDbUtil = null;
	/**
	 * Every cart row stored for shops_id, selected or not, as loaded by initListViews.
	 */
	private List<Produce> mListShoppingCartInfo = null;
	/**
	 * Rows from mListShoppingCartInfo marked selected, plus Utils.speproduce when isSpecial is
	 * false. submitOrder sends exactly this list and then deletes it from the cart table.
	 */
	private List<Produce> mListShoppingCartInfoSelected = null;
	/**
	 * List handed to the adapter at creation; it holds the first two selected items, or all of
	 * them when there are two or fewer.
	 */
	private List<Produce> mListShoppingAll =  null;
	/**
	 * Same items as mListShoppingAll; restored through setListPre when the expanded list is
	 * collapsed.
	 */
	private List<Produce> mListShoppingPre = null;
	/**
	 * Selected items from the third one on; empty when two or fewer items are selected.
	 */
	private List<Produce> mListShoppingPost = null;
	private GoodsListListViewAdapter mAdapter = null;
	private DbUtils mDb_utill = null;
	private final String mPageName = "OrderConfirmActivity"; // 友盟统计

	/**
	 * Number of selected items, including the special product, and the base of the "还有N件" count.
	 */
	int size = 0;
	/**
	 * True while the list shows only the first items; each ll_shoplist click flips it.
	 */
	boolean isTouch = true;
	/**
	 * submitOrder sends coupon_code only while this is true and c_price holds a verified amount.
	 */
	boolean isUsedCoupon = false;
	/**
	 * 0 means no method chosen yet, 1 Alipay, 3 WeChat; the value is sent as payment_mode and
	 * picks payMent or wxpay.
	 */
	private int payment_mode = 0; 
	/**
	 * Checked state of the coupon row; sel_youhui clicks flip it and a successful verification
	 * sets it.
	 */
	private boolean coupon = false;
	/**
	 * JSON array text of the goods, built by submitOrder and sent as goodslist.
	 */
	private StringBuffer sb; 
	/**
	 * Order returned by submitorder. Once it is set, a later submit goes straight to payment
	 * instead of creating another order, and the handler and the result dialog read its fields.
	 */
	private OrderSuccessInfo infos;
	private UserInfo userInfo;
	private String shops_id;
	private boolean isSpecial;
	/**
	 * wxpay sets this to false just before opening WeChat; onResume treats false as a failed
	 * payment.
	 */
	private boolean isPay = true;
	/**
	 * Preferences file "address" holding the chosen address_id; created again on each onResume.
	 */
	private PreferenceUtil share;
	/**
	 * Addresses returned by the deliveryaddress request; only the first entry is used.
	 */
	private List<UserBasicInfo> address_info;
	/**
	 * Service fee text from the Intent. Price sums parse it with Double.parseDouble, so it must be
	 * numeric.
	 */
	private String server_price;
	/**
	 * Coupon amount text from verifycoupon; null until a code has been verified.
	 */
	private String c_price;
	/**
	 * Goods total passed in the Intent, 0.00 when absent.
	 */
	private double total_price;
	/**
	 * Pattern "###0.00" always prints two decimals, for example 12.5 becomes "12.50".
	 */
	private DecimalFormat df;
	/**
	 * Message shown when a request fails at the network level.
	 */
	private String tip_intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		ViewUtils.inject(this);

		mDb_utill = DbUtils.create(this);

		// shops_id filters the cart query in initListViews and is sent with the coupon and order
		// requests.
		shops_id = getIntent().getStringExtra("shops_id");
		server_price = getIntent().getStringExtra("server_price");
		// The strings "0.0" and "0" are shown as ¥0.0 without parsing. Any other value is parsed
		// and formatted, so "5" shows ¥5.00.
		if ("0.0".equals(server_price) || "0".equals(server_price))
		{
			tv_price4.setText("¥0.0");
		}
		else
		{
		   DecimalFormat df = new DecimalFormat("###0.00");
		   tv_price4.setText("¥"+df.format(Double.parseDouble(server_price)));
		}
		
		// tv_price2 shows the goods total and tv_price1 the goods total plus the service fee; for
		// example 20.5 and "5" give ¥20.50 and ¥25.50.
		total_price = getIntent().getDoubleExtra("total_price", 0.00);
		df = new DecimalFormat("###0.00");
        tv_price2.setText("¥" + df.format(total_price));
        
        tv_price1.setText("¥"+df.format(total_price+Double.parseDouble(server_price)));
		// With the default true, Utils.speproduce is never added to the order; callers must pass
		// false to include it.
		isSpecial = getIntent().getBooleanExtra("isSpecial", true);

		// Cached user read by initUser, verifyCode, submitOrder, payMent and wxpay.
		userInfo = Store.User.queryMe();
		// The lists must exist before initListViews fills them; initListViews replaces the
		// selected list again.
		mListShoppingCartInfoSelected = new ArrayList<Produce>();
		mListShoppingAll = new ArrayList<Produce>();
		mListShoppingPre = new ArrayList<Produce>();
		mListShoppingPost = new ArrayList<Produce>();

		mTv_mid_text.setText("确认订单");
		initListViews();
		tip_intent = getString(R.string.tip_intent);

	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The preferences are reopened before initUserInfo reads address_id, so an address picked
		// in another screen shows up when this screen resumes.
		share = new PreferenceUtil();
		share.init(this, "address");

		initUserInfo();

		// 友盟
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		
		// A false value here means wxpay opened WeChat and the user came back. The pending dialog
		// is closed and the failure dialog is shown; its resid of 4000 sends the button to
		// OrderDetail.
		if(isPay == false)
		{
			App.getApp().disMissDialog();
			showPayToast(this, "支付失败", 4000);
		}
	}

	// 第一次访问时获取地址，添加地址后再次访问时直接在本地取
	private void initUserInfo() {

		try {
			// Looks up the saved address id in the local UserBasicInfo table; when a record
			// matches, the address panel is filled without a network request.
			String address_id = share.getString("address_id", "");
			UserBasicInfo user_info = mDb_utill.findFirst(Selector.from(UserBasicInfo.class)
					.where("address_id", "=", address_id));
			if(user_info != null)
			{
				mRl_address_content.setVisibility(View.VISIBLE);
				rl_address_add_address.setVisibility(View.GONE);
				mTv_address.setText(user_info.getAddress());
				mTv_name.setText(user_info.getConsignee());
				mTv_phone.setText(user_info.getMobile());
			}
			else 
			{
				// With no local address, a logged-in user gets the address list from the server
				// and anyone else is sent to login.
				UserInfo user = Store.User.queryMe();
				if(user != null)
				{
					initUser();
				}
				else
				{
					Intent intent = new Intent(this,LoginFragment.class);
					startActivity(intent);
				}
			}
			
		} catch (DbException e1) {
			e1.printStackTrace();
		}
	}
	
	private void initUser() {

		RequestParams params = new RequestParams();
		// Both values come from userInfo cached in onCreate, not from the queryMe call just made
		// in initUserInfo.
		params.addQueryStringParameter("tokenid", userInfo.tokenid); // 用户信息
		params.addQueryStringParameter("user_id", userInfo.user_id);
		

		HttpUtils http = new HttpUtils();
		// Five-second connect and socket timeouts; every request in this class uses the same
		// settings.
		http.configTimeout(5000);
		http.configSoTimeout(5000);

		String url = "https://app.shop.example/home/user/deliveryaddress";

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					
					@Override
					public void onStart() {
						showProgressDialog();
						
					}
					@Override
					public void onFailure(HttpException error, String msg) {
	
						disMissDialog();
					}
	
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
	
						// The dialog is closed before parsing, so it closes whatever the response
						// holds.
						disMissDialog();
						JSONObject json = null;
	
						try {
							json = new JSONObject(responseInfo.result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
	
						try {
							String code = json.getString("code");
	
							
	                        //正确的情况
							if ("0".equals(code)) {
	
								try{
									
									// The first address becomes the default. Its id goes to
									// preferences and the record goes to the local table, so the
									// next initUserInfo finds it without a request.
									address_info = JSON.parseArray(json.getString("data"), UserBasicInfo.class);
	                                if(address_info != null && address_info.size()>0)
	                                {
	                                	mRl_address_content.setVisibility(View.VISIBLE);
	                				    rl_address_add_address.setVisibility(View.GONE);
	                                    share.putString("address_id", address_info.get(0).getAddress_id()); // 默认地址id存入偏好设置
	                                    try {
	    									mDb_utill.save(address_info.get(0)); // 保存地址信息到本地
	    								} catch (DbException e) {
	    									e.printStackTrace();
	    								}
	                                    mTv_address.setText(address_info.get(0).getAddress());
	                                    mTv_name.setText(address_info.get(0).getConsignee());
	                                    mTv_phone.setText(address_info.get(0).getMobile());
	                                }
	                                else
	                                {
	                                	mRl_address_content.setVisibility(View.GONE);
                				        rl_address_add_address.setVisibility(View.VISIBLE);
	                                }
									
								}catch(JSONException e)
								{
									e.printStackTrace();
									
								}
								
							} 
							
							else if ("-4".equals(code) || "1002".equals(code) || "1001".equals(code)) {
								String tip_1004 = getString(R.string.tip_1004);
								showToast(tip_1004);
								userInfo.logout(OrderConfirmActivity.this);
								Intent intent = new Intent(OrderConfirmActivity.this,LoginFragment.class);
								startActivity(intent);
								
							}
							else if("1006".equals(code))
							{
								mRl_address_content.setVisibility(View.GONE);
            				    rl_address_add_address.setVisibility(View.VISIBLE);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							
						}
					}
	
				});
	}
	
	@SuppressLint("DefaultLocale")
	private void initListViews() {
		mDbUtil = DbUtils.create(OrderConfirmActivity.this);
		try {
			// Only cart rows of this one shop are read, which is why the screen's totals cover a
			// single shop.
			mListShoppingCartInfo = mDbUtil.findAll(Selector.from(
					Produce.class).where("shops_id", "=", shops_id));
		} catch (DbException e) {
		    e.printStackTrace();
		}
		mListShoppingCartInfoSelected = new ArrayList<Produce>();
		for (Produce produce : mListShoppingCartInfo) {
			if (produce.isSelected()) {
				mListShoppingCartInfoSelected.add(produce);
			}
		}

		// The special product is appended only when the caller passed isSpecial false and
		// Utils.speproduce is set.
		if (Utils.speproduce != null && !isSpecial) {
			mListShoppingCartInfoSelected.add(Utils.speproduce);
		}

		size = mListShoppingCartInfoSelected.size();
		
		Produce produce;
		
		// Example with five selected items: items 0 and 1 go to Pre and All, items 2 to 4 go to
		// Post, and tv_count reads "还有3件". With two or fewer items, all of them go to Pre and All
		// and the expander row and its divider are hidden.
		if (size > 2) {
			for(int i=0;i<size;i++)
			{
				produce = mListShoppingCartInfoSelected.get(i);
				if((i<2))
				{
					mListShoppingPre.add(produce);
					mListShoppingAll.add(produce);
				}
				else
				{
					mListShoppingPost.add(produce);
				}
			}
		} 
		else {
			for(int i=0;i<size;i++)
			{
				produce = mListShoppingCartInfoSelected.get(i);
				mListShoppingPre.add(produce);
				mListShoppingAll.add(produce);
			}
			ll_shoplist.setVisibility(View.GONE);
			ll_shoplist_devider.setVisibility(View.GONE);
		}

		tv_count.setText("还有" + (size-mListShoppingPre.size()) + "件");
		// The adapter starts with mListShoppingAll; the ll_shoplist click later swaps its contents
		// through setList and setListPre.
		mAdapter = new GoodsListListViewAdapter(OrderConfirmActivity.this, mListShoppingAll);
		mLv_list.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	@OnClick({R.id.titlebar_linear_left, R.id.rl_address_add_address,
		R.id.rl_order_confirm_address,R.id.ll_shoplist,R.id.youhui_more,R.id.tv_verify,R.id.sel_youhui,R.id.sel_zhifubao,R.id.sel_weixin,
		R.id.btn_order_confirm_submit })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_linear_left:
			finish();
			break;
		case R.id.rl_address_add_address:
			startActivity(new Intent(OrderConfirmActivity.this,AddAddressActivity.class));
			break;
		case R.id.rl_order_confirm_address:
			startActivity(new Intent(OrderConfirmActivity.this,AddressManageActivity.class));
			break;
		// The first click passes mListShoppingPost to setList and clears the count text. The next
		// click passes mListShoppingPre to setListPre and restores the remaining count, for
		// example "还有3件" for five items.
		case R.id.ll_shoplist:
			if(isTouch)
			{
				tv_count.setText("");
				tv_count_img.setBackgroundResource(R.drawable.order_confirm_up);
				mAdapter.setList(mListShoppingPost);
				isTouch = false;
			}
			else
			{   
				tv_count_img.setBackgroundResource(R.drawable.order_confirm_down);
				tv_count.setText("还有"+(size - mListShoppingPre.size())+"件");
				mAdapter.setListPre(mListShoppingPre);
				isTouch = true;
			}
			
			mAdapter.notifyDataSetChanged();
			break;
		// Shows or hides the coupon input and flips the arrow, using youhui_touch as the collapsed
		// flag.
		case R.id.youhui_more:
			if(youhui_touch)
			{
				yohui_input.setVisibility(View.VISIBLE);
				youhui_more_img.setBackgroundResource(R.drawable.order_confirm_up);
				youhui_touch=false;
			}
			else
			{
				youhui_more_img.setBackgroundResource(R.drawable.order_confirm_down);
				yohui_input.setVisibility(View.GONE);
				youhui_touch=true;
			}
			

			break;
		case R.id.tv_verify:
			// An empty code is rejected here before any request is made.
			String code = tv_coupon_code.getText().toString();
			
			if(code == null || code.length() == 0)
			{
				showToast("请输入优惠码");
			}
			else
			{
			   verifyCode();
			}
			break;
			
		case R.id.sel_youhui:
			// Unchecking restores goods plus service fee and shows a zero coupon. Checking
			// subtracts the coupon and floors the result at zero: goods 20, fee "5" and coupon
			// "30" give -5, shown as ¥0.00. The price labels change only when c_price is set.
			if(coupon)
			{
				coupon = false;
				sel_img_youhui.setBackgroundResource(R.drawable.check_normal);
				if(c_price != null && c_price.length()>0)
				{
					tv_price1.setText("¥"+df.format(total_price+Double.parseDouble(server_price)));
					tv_price3.setText("¥0.0");
				    isUsedCoupon = false;
				}
				
			}
			else
			{
				sel_img_youhui.setBackgroundResource(R.drawable.selectde);
				if(c_price != null && c_price.length()>0)
				{
					double price = total_price+Double.parseDouble(server_price) - Double.parseDouble(c_price);
					if(price < 0)
					{
						price = 0;
					}
					tv_price1.setText("¥"+df.format(price));
					tv_price3.setText("¥"+c_price);
				}
				// The flags are set even without a verified amount; submitOrder still checks
				// c_price before sending the code.
				isUsedCoupon = true;
				coupon = true;
				
			}
			
			break;
			
		case R.id.sel_zhifubao:
			// Alipay and WeChat act like radio buttons; each click sets payment_mode and swaps
			// both check images.
			payment_mode = 1;
			sel_img_zhifubao.setBackgroundResource(R.drawable.selectde);
			sel_img_weixin.setBackgroundResource(R.drawable.check_normal);
			break;
		case R.id.sel_weixin:
			payment_mode = 3;
			sel_img_zhifubao.setBackgroundResource(R.drawable.check_normal);
			sel_img_weixin.setBackgroundResource(R.drawable.selectde);
			break;
		case R.id.btn_order_confirm_submit:
			// 0 means neither payment row has been tapped yet.
			if(payment_mode == 0)
			{
				showToast("请选择支付方式");
			}
			else
			{
				// For WeChat the installed app is checked first; the break leaves the switch
				// without showing the dialog or submitting.
				if(payment_mode == 3)
				{
					IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
					if(!api.isWXAppInstalled())
					{
						showToast("您还没有安装微信哦，请选择其他支付方式");
						break;
					}
				}
				// The progress dialog opens before submitOrder; the later request and result paths
				// close it.
				App.getApp().showProgressDialog("正在支付中", OrderConfirmActivity.this);
				UserInfo user = Store.User.queryMe();
				if(user != null)
				{
					submitOrder();
				}
				else
				{
					App.getApp().disMissDialog();
					Intent intent = new Intent(OrderConfirmActivity.this,LoginFragment.class);
					startActivity(intent);
				}
				
			}
				
			break;

		default:
			break;
		}
	}	
	
	// 优惠码输入框是否处于收起状态
	boolean youhui_touch = true;
	/**
	 * couponCode holds the code echoed back by verifycoupon, which submitOrder sends instead of
	 * the raw input.
	 */
	boolean verify_touch = true;
	
	String couponCode;
	private void verifyCode()
	{   
		
		String url = "https://app.shop.example/home/order/verifycoupon";

		// The request goes out only for a logged-in user; otherwise any cached user is logged out
		// and login opens.
		if(userInfo != null && userInfo.isLogin())
		{
        RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", userInfo.user_id); // 用户信息
		params.addQueryStringParameter("shops_id", shops_id);
		params.addQueryStringParameter("coupon_code",""+tv_coupon_code.getText().toString());
		
		HttpUtils http = new HttpUtils();
		http.configTimeout(5000);
		http.configSoTimeout(5000);

		
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					
					@Override
					public void onStart() {
						App.getApp().showProgressDialog("正在验证中...", OrderConfirmActivity.this);
						
					}
                    
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						
						
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						App.getApp().disMissDialog();
						
						try {

							JSONObject json = new JSONObject(responseInfo.result);

							String code = new String(json.getString("code"));

							// Code "0" stores the coupon amount and code, shows the coupon row
							// checked and recomputes the total floored at zero, as in the
							// sel_youhui case. It also sets coupon and isUsedCoupon, so the next
							// sel_youhui click unchecks it.
							if ("0".equals(code)) {
								
								String data = new String(json.getString("data"));
								JSONObject dataJson = new JSONObject(data);
								c_price = dataJson.getString("coupon_price");
								coupon_price.setText("¥"+c_price);
								
								couponCode = dataJson.getString("coupon_code");
								coupon_code.setText(couponCode);
								
								sel_img_youhui.setVisibility(View.VISIBLE);
								
								sel_youhui.setVisibility(View.VISIBLE);
								sel_img_youhui.setBackgroundResource(R.drawable.selectde);
								if (c_price != null && c_price.length() > 0) {
									double price = total_price
											+ Double
													.parseDouble(server_price)
											- Double.parseDouble(c_price);
									if (price < 0) {
										price = 0;
									}
									tv_price1.setText("¥"
											+ df.format(price));
									tv_price3
											.setText("¥" + c_price);
								}
								isUsedCoupon = true;
								coupon = true;
								App.getApp().showAlertToast(
										OrderConfirmActivity.this,
										null, "验证成功", R.drawable.coupon);
							}
							else
							{
								// Other codes show the server's message.
								String msg = new String(json.getString("message"));
								showToast(msg);
							}

						} catch (Exception e) {
							// Any parse or field error only closes the dialog, with no message.
							App.getApp().disMissDialog();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						App.getApp().disMissDialog();
						App.getApp().showToast(tip_intent);
					}
				});
		}
		else
		{
			if (userInfo != null) {
				userInfo.logout(OrderConfirmActivity.this);
			}
			goLogin();
		}
	}
	
	private void goLogin() {
		Intent intent = new Intent(OrderConfirmActivity.this,LoginFragment.class);
		startActivity(intent);
	}
	
	// 提交订单，成功后发起支付
	private void submitOrder() {

		// Builds the goodslist JSON by string concatenation. Each item uses its promote price when
		// is_promote is "1" and its shop price otherwise, so two items give "[{...},{...}]".
		if (mListShoppingCartInfoSelected != null
				&& mListShoppingCartInfoSelected.size() > 0) {

			sb = new StringBuffer("[");
			
			for (Produce value : mListShoppingCartInfoSelected) {
				String is_promote = value.getIs_promote();
				if ("1".equals(is_promote)) {
					sb.append("{\"goods_id\":\"" + value.getGoods_id() + "\",\"goods_name\":\""
							+ value.getGoods_name() + "\",\"thumbs\":\"" + value.getThumbs() + "\",\"goods_num\":\"" + value.getGoods_count()
							+ "\",\"goods_price\":\"" + value.getPromote_price() + "\",\"spec\":\"" 
							+ value.getSpec() + "\",\"unit\":\"" + value.getUnit() + "\",\"shops_id\":\""
							+ value.getShops_id() + "\"},");

				}
				else
				{
					sb.append("{\"goods_id\":\"" + value.getGoods_id() + "\",\"goods_name\":\""
							+ value.getGoods_name() + "\",\"thumbs\":\"" + value.getThumbs() + "\",\"goods_num\":\"" + value.getGoods_count()
							+ "\",\"goods_price\":\"" + value.getShop_price() + "\",\"spec\":\"" 
							+ value.getSpec() + "\",\"unit\":\"" + value.getUnit() + "\",\"shops_id\":\""
							+ value.getShops_id() + "\"},");
				}
			}
			
			// The loop leaves a trailing comma after the last object; it is removed before the
			// closing bracket.
			sb.deleteCharAt(sb.lastIndexOf(","));
			sb.append("]");

		}

		RequestParams params = new RequestParams();

		// An address must have been stored in preferences, either by initUser or by the address
		// screens.
		String address_id = share.getString("address_id", "");
		if(address_id.isEmpty())
		{
			App.getApp().disMissDialog();
			showToast("请点击上方新建收货地址");
		}
		else
		{
			// A non-null infos means an earlier submit already created the order, for example
			// before a failed payment, so payment starts again for the same order.
			if(infos != null)
			{
				if (payment_mode == 1) {
					payMent();
				}
				else
				{
					wxpay();
				}
			}
			else
			{
				params.addBodyParameter("user_id", userInfo.user_id); // 用户ID
				params.addBodyParameter("address_id", address_id); // 地址ID
				params.addBodyParameter("pay_type", "1"); // 支付类型
				params.addBodyParameter("payment_mode", "" + payment_mode); // 支付方式
																		
				params.addBodyParameter("shops_id", shops_id); // 商品店铺
				params.addBodyParameter("remarks",
						order_remarks.getText().toString().trim());
				
				params.addBodyParameter("server_price", server_price);
				//提交优惠券code
		        if(isUsedCoupon)
		        {
		           if(c_price != null && c_price.length()>0)
		           {
		               params.addBodyParameter("coupon_code", couponCode);
		           }
		        }
		        

				params.addBodyParameter("goodslist", sb.toString());
				params.addBodyParameter("version", "1.1");

				

				HttpUtils http = new HttpUtils();
				http.configTimeout(5000);
				http.configSoTimeout(5000);

				String url = "https://app.shop.example/home/order/submitorder";

				http.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {
							
							@Override
							public void onFailure(HttpException error, String msg) {
			
								App.getApp().disMissDialog();
								showToast(tip_intent);
							}
			
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
			
								
								JSONObject json = null;
			
								try {
									json = new JSONObject(responseInfo.result);
								} catch (JSONException e) {
									e.printStackTrace();
									App.getApp().disMissDialog();
									return;
								}
			
								try {
									String msg = json.getString("message");
									String code = json.getString("code");
			
									
			                        //正确的情况
									if ("0".equals(code)) {
			
										try{
											
											// The special product is taken out of the list so
											// deleteAll works on the rows read from the cart
											// table, and the shared special product is cleared.
											if(Utils.speproduce != null)
											{
												mListShoppingCartInfoSelected.remove(Utils.speproduce);
											}
											
											Utils.speproduce = null;
											
											mDbUtil.deleteAll(mListShoppingCartInfoSelected);
											mListShoppingCartInfoSelected.clear();
											
											// The order is kept in infos and copied into App
											// fields; order_id is parsed with Integer.parseInt, so
											// it must be numeric text.
											infos = JSON.parseObject(json.getString("data"), OrderSuccessInfo.class);
		
											if(infos != null)
											{
							                    App.getApp().base_order_view = null;
												App.getApp().base_infos = infos;
												App.getApp().base_order_id = Integer.parseInt(infos.getOrder_id());
												App.getApp().tag = 0;
												App.getApp().is_orderdetail = true;
												
												if (payment_mode == 1) {
													payMent();
												}
												else
												{
													// isPay is reset before wxpay, which sets it to
													// false again when WeChat is actually launched.
													isPay = true;
													wxpay();
												}
											}
			
										}
										catch (DbException e) {
											e.printStackTrace();
											App.getApp().disMissDialog();
										}
			
									} else if ("-4".equals(code) || "1002".equals(code) || "1001".equals(code)) {
			
										App.getApp().disMissDialog();
										String tip_1004 = getString(R.string.tip_1004);
										showToast(tip_1004);
										userInfo.logout(OrderConfirmActivity.this);
										Intent intent = new Intent(OrderConfirmActivity.this,LoginFragment.class);
										startActivity(intent);
										
									}
			
									else {
										// Any other code closes the dialog and shows the server's
										// message.
										App.getApp().disMissDialog();
										if (msg != null) {
											showToast(msg);
										}
									}
			
								} catch (JSONException e) {
			
									e.printStackTrace();
			
									App.getApp().disMissDialog();
			
								}
							}
			
						});
	       }
		}
	}

	@SuppressLint("DefaultLocale")
	private String getTotalPrice() {

		double total_price = 0.00;
		
		for(Produce produce:mListShoppingCartInfoSelected)
		{
			String is_promote = produce.getIs_promote();
			
			if("1".equals(is_promote))
			{
				total_price+=produce.getPromote_price()*produce.getGoods_count();
			}
			else
			{
				total_price+=produce.getShop_price()*produce.getGoods_count();
			}
		}
		return String.format("%.2f", total_price);
	}
	
	//支付宝支付
	private void payMent() {

		// Reads infos, so this may run only after submitorder has returned an order.
		final String order_sn = infos.getOrder_sn();
		
		String url = "https://app.shop.example/home/alipay/payment";
				
        if(userInfo != null && userInfo.isLogin())
        {
			RequestParams params = new RequestParams();
	
			// The time is in seconds. The TreeMap keeps its keys sorted, so MD5Util.getKey sees
			// order_sn, time and user_id in a fixed order, and the same time value is sent with
			// the sign.
			String timeStamp = String.valueOf(System.currentTimeMillis()/1000);
			TreeMap<String,String> treeMap = new TreeMap<String,String>();
			treeMap.put("order_sn", order_sn);
			treeMap.put("user_id", userInfo.user_id);
			treeMap.put("time", timeStamp);
			String sign = MD5Util.getKey(treeMap);
			params.addBodyParameter("order_sn", order_sn);
			params.addBodyParameter("user_id", userInfo.user_id); // 用户信息
			params.addBodyParameter("sign", sign);
			params.addBodyParameter("time", timeStamp);
			
			HttpUtils http = new HttpUtils();
			http.configTimeout(5000);
			http.configSoTimeout(5000);
	
			
	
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
								
								JSONObject json = new JSONObject(responseInfo.result);
								
								String code = new String(json.getString("code"));
								
								
								// Code "0" passes the server's Alipay fields and handler to
								// AliPayAgent. The progress dialog stays open until handler
								// receives the result.
								if("0".equals(code))
								{
									String data = new String(json.getString("data"));
									JSONObject dataJson = new JSONObject(data);
									
									String out_trade_no = dataJson.getString("out_trade_no");
									String total_fee = dataJson.getString("total_fee");
									String partner = dataJson.getString("partner");
									String notify_url = dataJson.getString("notify_url");
									String order_title = dataJson.getString("order_title");
									String order_desc = dataJson.getString("order_desc");
									AliPayAgent alipay = new AliPayAgent(OrderConfirmActivity.this,out_trade_no,
											total_fee,order_title,order_desc,
											notify_url,partner,handler);
									alipay.pay();
							    }
								else
								{
									// A non-zero code or any parse error closes the dialog and
									// asks the user to retry.
									App.getApp().disMissDialog();
									showToast("提交失败，请重试");
								}
								
							} catch (Exception e) {
								App.getApp().disMissDialog();
								showToast("提交失败，请重试");
							}
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							
							// A network failure shows only the message; the progress dialog is not
							// closed here.
							App.getApp().showToast(tip_intent);
							
						}
					});
        }
        else
        {
        	if (userInfo != null) {
				userInfo.logout(OrderConfirmActivity.this);
			}
			goLogin();
        }
	}
	
	//微信支付
	private void wxpay()
	{
		final String order_sn = infos.getOrder_sn();
		
		String url = "https://app.shop.example/home/wxpay/unifiedorder";
				
        if(userInfo != null && userInfo.isLogin())
        {
			RequestParams params = new RequestParams();
	
			// Signed the same way as payMent: sorted keys, a time in seconds and an MD5 sign.
			String timeStamp = String.valueOf(System.currentTimeMillis()/1000);
			TreeMap<String,String> treeMap = new TreeMap<String,String>();
			treeMap.put("user_id", userInfo.user_id);
			treeMap.put("order_sn", order_sn);
			treeMap.put("time", timeStamp);
			String sign = MD5Util.getKey(treeMap);
			
			params.addBodyParameter("user_id", userInfo.user_id); // 用户信息
			params.addBodyParameter("order_sn", order_sn);
			params.addBodyParameter("sign", sign);
			params.addBodyParameter("time", timeStamp);
			
			HttpUtils http = new HttpUtils();
			http.configTimeout(5000);
			http.configSoTimeout(5000);
	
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
							// The dialog is closed before parsing, because the WeChat result comes
							// back through onResume, not through a callback here.
							App.getApp().disMissDialog();
                           
							try {
								
								JSONObject json = new JSONObject(responseInfo.result);
								
								String code = new String(json.getString("code"));
								
								
								if("0".equals(code))
								{
									String data = new String(json.getString("data"));
									JSONObject dataJson = new JSONObject(data);
									
									// The PayReq is filled from the server's prepay data with the
									// fixed package value "Sign=WXPay"; its timeStamp is taken
									// from the device clock at this moment.
									PayReq req = new PayReq();
									req.appId = dataJson.getString("appid");
									req.partnerId = dataJson.getString("mch_id");
									req.prepayId = dataJson.getString("prepay_id");
									req.packageValue = "Sign=WXPay";
									req.nonceStr = dataJson.getString("nonce_str");
									req.timeStamp = String.valueOf(System.currentTimeMillis()/1000);
									// Set before WeChat opens, so returning to this screen shows
									// the failure dialog unless other code resets the flag.
									isPay = false;
									new WXPay(OrderConfirmActivity.this,handler,req);
								}
								else if("SUCCESS".equals(code))
								{
									App.getApp().showToast("已经支付成功");
								}
								
								
							} catch (Exception e) {
								showToast("提交失败，请重试");
							}
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
	
							App.getApp().showToast(tip_intent);
							App.getApp().disMissDialog();
							
							
						}
					});
        }
        else
        {
        	if (userInfo != null) {
				userInfo.logout(OrderConfirmActivity.this);
			}
			goLogin();
        }
		
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog left open by payMent.
			App.getApp().disMissDialog();
			switch (msg.what) {
			// Message 1 carries the Alipay result string. Status 9000 opens SuccessOrder with
			// fields from infos and exits, 8000 shows a pending toast, and any other status shows
			// the failure dialog.
			case 1: // 支付宝支付结果
				
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
	                Intent intent = new Intent(OrderConfirmActivity.this,SuccessOrder.class);
	                intent.putExtra("shops_name", infos.getShops_name());
	                intent.putExtra("order_sn", infos.getOrder_sn());
	                intent.putExtra("order_id", infos.getOrder_id());
	                intent.putExtra("real_price",infos.getOrder_amount());
	                intent.putExtra("time",infos.getCreatetime());
	                intent.putExtra("payment_mode",infos.getPayment_mode());
	                startActivity(intent);
					
					exit();
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						
						Toast.makeText(OrderConfirmActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
						
					} else {
						showPayToast(OrderConfirmActivity.this, "支付失败", 4000);
						
					}
				}
			break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Shows a fixed 169 by 93 dp centred dialog from the pay_result layout with the given title.
	 * Its button opens SuccessOrder only when resid is 9000; any other value reports the failed
	 * payment and opens OrderDetail with tag 9. Both paths then dismiss the dialog and exit, and
	 * infos must be set.
	 */
	public void showPayToast(Context context, String title, int resid) {

		View view = LayoutInflater.from(context).inflate(R.layout.pay_result,
				null);
		TextView title_tv = (TextView) view.findViewById(R.id.pay_txt);
		final Button pay_btn = (Button) view.findViewById(R.id.pay_btn);
		
		title_tv.setText(title);

		final Dialog down_dialog = new Dialog(context, R.style.MyDialogStyle);
		down_dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Window window = down_dialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = DeviceInfo.dp2px(this, 169);
		layoutParams.height = DeviceInfo.dp2px(this, 93);
		layoutParams.gravity = Gravity.CENTER;
		pay_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(resid == 9000)
				{
					Intent intent = new Intent(OrderConfirmActivity.this,SuccessOrder.class);
	                intent.putExtra("shops_name", infos.getShops_name());
	                intent.putExtra("order_sn", infos.getOrder_sn());
	                intent.putExtra("order_id", infos.getOrder_id());
	                intent.putExtra("real_price",infos.getOrder_amount());
	                intent.putExtra("time",infos.getCreatetime());
	                intent.putExtra("payment_mode",infos.getPayment_mode());
	                startActivity(intent);
				}
				else
				{
					App.getApp().sendFailedPay();
					Intent intent = new Intent(OrderConfirmActivity.this,OrderDetail.class);
	                intent.putExtra("order_id", infos.getOrder_id());
	                intent.putExtra("tag", 9);
	                startActivity(intent);
				}

				
				down_dialog.dismiss();
				exit();
			}
		});
		// The width, height and gravity edited above take effect through this call.
		down_dialog.onWindowAttributesChanged(layoutParams);
		// Touches outside and the back key cannot close the dialog, so only its button closes it.
		down_dialog.setCanceledOnTouchOutside(false);
		down_dialog.setCancelable(false);
		down_dialog.show();
	}
	
	/**
	 * Only calls the default back behaviour.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
