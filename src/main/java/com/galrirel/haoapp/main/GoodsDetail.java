/*
 * Shows one product fetched from the server by goods_id and lets the user add it to a cart kept
 * per shop in a local database. onCreate reads the launch extras and sends the detail request; the
 * response callback fills the views and builds produce_chart, the cart row the add button stores.
 * onResume rebuilds count, charts and total_price from the database rows of the current shop plus
 * Utils.speproduce, and update keeps them current after each add, with setFree redrawing the
 * bottom cart bar. is_yingye decides whether the cart bar or a notice is shown and whether adding
 * is allowed.
 */
package com.galrirel.haoapp.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galrirel.haoapp.BaseActivity;
import com.galrirel.haoapp.DeviceInfo;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Utils;
import com.galrirel.haoapp.db.Produce;
import com.galrirel.haoapp.market.GoodsList;
import com.galrirel.haoapp.model.GoodsDetailResult;
import com.galrirel.haoapp.order.ListViewForScrollView;
import com.galrirel.haoapp.protocol.ResponseResult;
import com.galrirel.haoapp.shoppingcart.ShoppingCartActivity;
import com.galrirel.haoapp.widget.WidgetUtil;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import net.alnovik.util.app.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class GoodsDetail extends BaseActivity implements View.OnClickListener{
	private LinearLayout titlebar_linear_left;//返回布局
	private TextView titlebar_mid_text;
	private LinearLayout titlebar_linear_right;
	private ScrollView detail_scroll;
	private ImageView iv_photo;
	private TextView tv_goods_name;
	private TextView tv_goods_price;
	private TextView tv_old_price;
	private TextView tv_sold_number;
	private Button btn_item_shopping_cart_add;
	private LinearLayout bottom_line;
	private FrameLayout bottom_frame;
	private ListViewForScrollView list_photo;
	private GoodsDetailResult.GoodsDetail  detail;
	private String goods_id;
	private String shops_id;
	private String goods_name;
	private String goods_price;
	private String old_price;
	private String shops_name;
	private String sold_number;
	private List<GoodsDetailResult.Image> images;
	private String thumbs;
	private String spec;
	private DbUtils db;
	private TextView mark_free;  //免配送费
	private TextView mark_sel;//去结算
	private TextView mark_charcar;//购物车没选中商品
	private TextView mark_free_right;//商品没选中商品时提示
	private TextView pda;//要显示的选择的商品数量
	private LinearLayout pda_lin;
	private LinearLayout shopcar_bg;
	private LinearLayout bottom_txt;
	
	/**
	 * Maps goods_id to its cart quantity as a string; onResume replaces it with a fresh map each
	 * time the screen resumes.
	 */
	private HashMap<String, String> charts;
	/**
	 * Stays null until the detail response has been parsed, so the add button does nothing before
	 * then.
	 */
	private Produce produce_chart;
	/**
	 * Total units in this shop's cart rows, plus one when a special product exists; drives the
	 * badge and the empty-cart branch of setFree.
	 */
	private int count=0;
	private boolean special=true; // 不存在特价商品时为 true
	/**
	 * Running sum shared by both getTotalPrice overloads, which add to it rather than replace it;
	 * onResume zeroes it before re-summing.
	 */
	double total_price = 0.00; // 合计
	
	private String server_price; // 配送费
	private double minprice; // 起送价
	private String freedeliverymaxprice; // 免费配送额
	private String is_yingye;
	
	private Animation operatingAnim; // 按钮动画
	private ViewGroup anim_mask_layout;//动画层
	private ImageView buyImg;//飞行的图片
	private int isForm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsdetail);
		// A missing or empty extra defaults to "1", so the page is treated as open for ordering.
		is_yingye = getIntent().getStringExtra("is_yingye");
		if (is_yingye == null || "".equals(is_yingye)) {
			is_yingye = "1";
		}
		// getData must run before initTitle, which reads isForm set here; the views it fills in
		// its callback are bound by inintView once onCreate finishes.
		getData();
		initTitle();
		inintView();
		// Played on the cart icon when the flying dot lands.
		operatingAnim = AnimationUtils.loadAnimation(this,R.anim.shop_scale);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);  
	}
	
	private void inintView() {
		detail_scroll = (ScrollView) this.findViewById(R.id.detail_scroll);
		iv_photo = (ImageView) this.findViewById(R.id.iv_photo_head);
		tv_goods_name = (TextView) this.findViewById(R.id.tv_goods_name);
		tv_goods_price = (TextView) this.findViewById(R.id.goods_price);
		tv_old_price = (TextView) this.findViewById(R.id.old_price);
		tv_sold_number = (TextView) this.findViewById(R.id.sold_number);
		btn_item_shopping_cart_add = (Button) this.findViewById(R.id.btn_item_shopping_cart_add);
		btn_item_shopping_cart_add.setOnClickListener(this);
		list_photo = (ListViewForScrollView) this.findViewById(R.id.lv_goods_photo);
		// onResume queries this database, and it runs only after onCreate has created it.
		db = DbUtils.create(this);
		
		mark_free_right = (TextView) findViewById(R.id.mark_free_right);
		mark_sel = (TextView) findViewById(R.id.mark_sel);
		mark_sel.setOnClickListener(this);
		mark_charcar = (TextView) findViewById(R.id.mark_charcar);
		mark_free = (TextView) findViewById(R.id.mark_free);
		pda = (TextView) findViewById(R.id.pda);
		pda_lin = (LinearLayout) findViewById(R.id.pda_line);
		shopcar_bg = (LinearLayout) findViewById(R.id.shopcar_bg);
		shopcar_bg.setOnClickListener(this);
		bottom_txt = (LinearLayout) findViewById(R.id.bottom_txt);
		bottom_line = (LinearLayout) findViewById(R.id.bottom_line);
		bottom_frame = (FrameLayout) findViewById(R.id.bottom_frame);
		
		bottom_txt.setVisibility(View.GONE);
		// When open, the cart bar and its divider show; otherwise only the text notice is visible.
		if ("1".equals(is_yingye)) {
			bottom_txt.setVisibility(View.GONE);
			bottom_line.setVisibility(View.VISIBLE);
			bottom_frame.setVisibility(View.VISIBLE);
		} else {
			bottom_txt.setVisibility(View.VISIBLE);
			bottom_line.setVisibility(View.GONE);
			bottom_frame.setVisibility(View.GONE);
		}
	}
	
	private void getData() {
		// Defaults to 0.00, so with no extra any non-negative total passes the minimum-order
		// check.
		minprice = getIntent().getDoubleExtra("minprice",0.00);
		server_price = getIntent().getStringExtra("server_price");
		goods_id = getIntent().getStringExtra("goods_id");
		shops_id = getIntent().getStringExtra("shops_id");
		shops_name = getIntent().getStringExtra("shops_name");
		freedeliverymaxprice = getIntent().getStringExtra("freedeliverymaxprice");
		// Turning null into "" lets setFree test for an absent limit with a plain string compare
		// before parsing.
		if (freedeliverymaxprice == null) {
			freedeliverymaxprice = "";
		}
		isForm = getIntent().getIntExtra("isForm", 0);
		
		RequestParams params = new RequestParams();
		// goods_id travels as a query parameter although the request method is POST.
		params.addQueryStringParameter("goods_id",goods_id);
		String url = "https://api.shop.example/home/goods/getgoodsinfo";
		HttpUtils http = new HttpUtils();
		// Connection and read timeouts are both five seconds.
		http.configTimeout(5000);
		http.configSoTimeout(5000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String message) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						GoodsDetailResult obj = (GoodsDetailResult) parseJson(responseInfo.result,GoodsDetailResult.class);
						String code = obj.getCode();
						// Only code "0" fills the page. A parse failure yields a plain
						// ResponseResult from parseJson, whose cast fails and is caught below, so
						// nothing is shown.
						if ("0".equals(code)) {
							detail = obj.data;
							if (detail != null) {
								detail_scroll.setVisibility(View.VISIBLE);
								// The shop id from the response replaces the one from the intent,
								// so later cart queries and intents use the server's value.
								shops_id = detail.shops_id;
								goods_name = detail.goods_name;
								// The special price is shown as the current price and shop_price
								// as the struck-through original.
								goods_price = detail.special_price; //现价
								old_price = detail.shop_price; //原价
								sold_number = detail.sold_number;
								thumbs = detail.goods_img;
								spec = detail.spec;
								images = detail.gallery;
								
								produce_chart = new Produce();
								produce_chart.setGoods_id(goods_id);
								produce_chart.setGoods_name(goods_name);
								// Tprice keeps the original price while Shop_price holds the
								// current one, which update adds to the running total.
								produce_chart.setTprice(Double.parseDouble(old_price));
								produce_chart.setShop_price(Double.parseDouble(goods_price));
								produce_chart.setSelected(true);
								produce_chart.setGoods_count(1);
								produce_chart.setShops_id(shops_id);
								produce_chart.setSold_number(sold_number);
								// The cart row stores detail.thumbs, while the header image uses
								// goods_img.
								produce_chart.setThumbs(detail.thumbs);
								produce_chart.setSpec(spec);
								
								getImageView(thumbs,iv_photo);
								tv_goods_name.setText(goods_name);
							    tv_goods_price.setText("￥"+goods_price);
							   
							    String oldpring = "￥"+old_price;
								SpannableString sp = new SpannableString(oldpring);
							    // The strike covers the whole string, currency sign included.
							    sp.setSpan(new StrikethroughSpan(), 0, oldpring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							    tv_old_price.setText(sp);
								tv_sold_number.setText("已售"+sold_number+"件");
								
								// The adapter is attached only for a non-empty gallery, so
								// PhotoAdapter never sees a null list.
								if (images != null && images.size() > 0) {
									list_photo.setAdapter(new PhotoAdapter());
									WidgetUtil.setListViewHeightBasedOnChildren(list_photo);
								}
							}
						}
					} catch (JSONException | ClassCastException e) {
						e.printStackTrace();
					}
				
			}
		});
	}

	@SuppressLint({ "Recycle", "InflateParams" })
	class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One row per gallery image.
			return images.size() > 0 ? images.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			// Rows are addressed only by position, so item and id lookups return placeholders.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null) {
				convertView = View.inflate(GoodsDetail.this,R.layout.item_goods_photo, null);
				mHolder = new ViewHolder();
				mHolder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			getImageView(images.get(position).img_url, mHolder.photo);
			return convertView;
		}
	}
	class ViewHolder {
		ImageView photo;
	}

	/**
	 * The text is first checked as a JSON object with org.json, then mapped onto clazz by
	 * fastjson; any exception on either step yields a ResponseResult whose code is
	 * "parse_data_failed".
	 */
	private ResponseResult parseJson(String result,Class<? extends ResponseResult> clazz) throws JSONException {
		ResponseResult res;
		JSONObject obj;
		try {
			obj = new JSONObject(result);
			res = JSON.parseObject(obj.toString(), clazz);
		} catch (Exception e) {
			e.printStackTrace();
			res = new ResponseResult("parse_data_failed","");
		}
		return res;
	}

	private void initTitle() {
		titlebar_linear_left = (LinearLayout) findViewById(R.id.titlebar_linear_left);
		titlebar_linear_left.setOnClickListener(this);
		titlebar_mid_text = (TextView) findViewById(R.id.titlebar_mid_text);
		titlebar_mid_text.setText("商品详情");
		titlebar_linear_right = (LinearLayout) findViewById(R.id.titlebar_linear_right);
		titlebar_linear_right.setVisibility(View.VISIBLE);
		titlebar_linear_right.setOnClickListener(this);
		// With isForm 1 the right-hand button that opens the shop's product list is hidden.
		if (isForm == 1) {
			titlebar_linear_right.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.titlebar_linear_left:
				finish();
				break;
			// Opens the shop's product list, forwarding the delivery settings and fixing the
			// special, delivery and authentic flags to "1".
			case R.id.titlebar_linear_right:
				Intent init = new Intent(this,GoodsList.class);
				init.putExtra("shops_id", shops_id);
				init.putExtra("shops_name",shops_name);
				init.putExtra("server_price",server_price);
				init.putExtra("freedeliverymaxprice",freedeliverymaxprice);
				init.putExtra("minprice",minprice);
				init.putExtra("special_goods","1");
				init.putExtra("is_delivery", "1"); 
				init.putExtra("is_authentic", "1"); 
				init.putExtra("is_yingye", is_yingye);
				startActivity(init);
				break;
			case R.id.btn_item_shopping_cart_add:
				// 加入购物车
				if ("1".equals(is_yingye)) {
					if (produce_chart == null) { // 商品详情还没到
						break;
					}
					// The row is stored before the animation starts, so the badge and total update
					// even while the dot is flying.
					update(0);
					// The dot starts from the button's window coordinates, which the animation
					// layer uses as margins.
					int[] start_location = new int[2];
					btn_item_shopping_cart_add.getLocationInWindow(start_location);
					buyImg = new ImageView(this);
					buyImg.setImageResource(R.drawable.button_orange);
					setAnim(buyImg, start_location);
				} else {
					App.getApp().showToast("非营业时间不能下单");
				}
				break;
			// Opens the cart directly, with none of the checks done for the cart icon below.
			case R.id.mark_sel:
				Intent intent_shop = new Intent(this,ShoppingCartActivity.class);
				intent_shop.putExtra("action_type", 2);
				intent_shop.putExtra("shops_id", shops_id);
				intent_shop.putExtra("shops_name", shops_name);
				intent_shop.putExtra("minprice",minprice);
				intent_shop.putExtra("server_price",server_price);
				intent_shop.putExtra("freedeliverymaxprice",freedeliverymaxprice);
				startActivity(intent_shop);
				break;
			case R.id.shopcar_bg:
				// The minimum check comes first: with minprice 20 and total 15.5 the toast reads
				// "还差4.5起送", and the difference is printed as a raw double.
				if (total_price < minprice) {
					Toast.makeText(this, "还差" + (minprice - total_price)+ "起送", Toast.LENGTH_SHORT).show();
					return;
				}
				// Reached only when the total already meets minprice, e.g. minprice 0 with an
				// empty cart.
				if (count == 0) {
					Toast.makeText(this, "请先选择商品", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent_cart = new Intent(this,ShoppingCartActivity.class);
				intent_cart.putExtra("action_type", 2);
				intent_cart.putExtra("shops_id", shops_id);
				intent_cart.putExtra("shops_name", shops_name);
				intent_cart.putExtra("minprice",minprice);
				intent_cart.putExtra("server_price",server_price);
				intent_cart.putExtra("freedeliverymaxprice",freedeliverymaxprice);
				startActivity(intent_cart);
				break;
			default: break;
		}

	}

	/**
	 * 
	 * type 0:+  1:-
	 */
	private void update(int type){
		try {
			// The row is matched on goods_id alone, not on shop.
			Produce parent = db.findFirst(Selector.from(Produce.class).where("goods_id", "=",produce_chart.getGoods_id()));
			if (parent == null) {
				produce_chart.setShops_id(shops_id);
				produce_chart.setGoods_count(1);
				db.save(produce_chart);
			} else {
				int count = parent.getGoods_count();
				if (type == 0) {
					parent.setGoods_count(count + 1);
					db.update(parent);
				}
			}
			// A goods_id missing from charts counts as zero before the change is applied.
			String cc = charts.get(produce_chart.getGoods_id());
			if (cc == null || "".equals(cc)) {
				cc = "0";
			}
			// Stays -1 for any type other than 0 or 1.
			int cou = -1;
			if (type == 0) {
				cou = Integer.parseInt(cc) + 1;
			} else if (type == 1) {
				cou = Integer.parseInt(cc) - 1;
			}

			// count rises by one on every call, whatever the type.
			count++;
			pda.setText(count + "");
			if (count == 0) {
				pda_lin.setVisibility(View.GONE);
			} else {
				pda_lin.setVisibility(View.VISIBLE);
			}
			produce_chart.setGoods_count(cou);
			charts.put(produce_chart.getGoods_id(), cou + "");
			// Adds one current price to the running total, e.g. 12.50 plus 3.00 gives "15.50",
			// parsed back to 15.5 so the label shows "总计: ￥15.5".
			total_price = Double.parseDouble(getTotalPrice(0,produce_chart.getShop_price()));
			mark_charcar.setText("总计: ￥" +total_price );
			// The double's string form is handed to setFree, which parses it again.
			setFree(total_price+"");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	//创建动画层
	private ViewGroup createAnimLayout() {
		// Adds a full-window transparent layer to the decor view so the dot can move above all
		// content.
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Positions the view through left and top margins equal to its start coordinates, which match
	 * window coordinates because the layer spans the window.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	private void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);
		final View view = addViewToAnimLayout(anim_mask_layout, v,start_location);
		int[] end_location = new int[2];
		mark_charcar.getLocationInWindow(end_location);
		ImageView bom_chart = (ImageView) findViewById(R.id.bom_chart);
		int[] bom_chart_location = new int[2];
		bom_chart.getLocationInWindow(bom_chart_location);
		// Horizontal travel ends 20 pixels right of the cart icon: starting at x 600 with the icon
		// at x 40 gives endX -540, a move left.
		int endX = 0 - start_location[0] + 20+ bom_chart_location[0];
		// Vertical travel is measured to the total label's top.
		int endY = end_location[1] - start_location[1];
		// Linear horizontal motion combined with accelerating vertical motion gives a curved fall.
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
		// false keeps each child's own interpolator instead of one shared by the set.
		AnimationSet set = new AnimationSet(false);
		// The dot is not held at its end point; onAnimationEnd hides it instead.
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		// Both motions run for 200 milliseconds.
		set.setDuration(200);// 动画的执行时间
		view.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				// The cart icon pulses only after the dot arrives.
				shopcar_bg.startAnimation(operatingAnim); 
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reset first because getTotalPrice adds to the existing total.
		total_price = 0.00;
		charts = new HashMap<String, String>();
		try {
			count=0;
			// Before the detail response arrives, shops_id is still the value from the intent.
			List<Produce> mList = db.findAll(Selector.from(Produce.class).where("shops_id", "=", shops_id));
			if (mList != null) {
				for (int i = 0; i < mList.size(); i++) {
					Produce produce = mList.get(i);
					count += produce.getGoods_count();
					charts.put(produce.getGoods_id(), produce.getGoods_count()+"");
				}
			}
			// A special product adds exactly one to count, whatever its quantity, and its price is
			// not included in the total.
			if (Utils.speproduce != null) {
				special = false;
				count++;
				charts.put(Utils.speproduce.getGoods_id(), Utils.speproduce.getGoods_count()+"");
			} else {
				special = true;
			}
			String price = "0.00";
			if (mList != null) {
				// Left at "0.00" when the query returns no list.
				price = getTotalPrice(mList);
			}
			mark_charcar.setText("总价: ￥"+price);
			pda.setText(count+"");
			if (count == 0) {
				pda_lin.setVisibility(View.GONE);
			} else {
				pda_lin.setVisibility(View.VISIBLE);
			}
			setFree(price);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void setFree(String unit) {
		if (count > 0) {
			// unit is parsed as a double and compared with the minimum order price to choose
			// between the checkout link and the "起送" hint.
			if (Double.parseDouble(unit) >= minprice) {
				mark_sel.setVisibility(View.VISIBLE);
				mark_free_right.setVisibility(View.GONE);
			} else {
				mark_free_right.setVisibility(View.VISIBLE);
				mark_free_right.setText("￥" + minprice+ "起送");
				mark_sel.setVisibility(View.GONE);
			}
			// An empty free-delivery limit (none passed) hides the line.
			mark_free.setVisibility("".equals(freedeliverymaxprice) ? View.GONE : View.VISIBLE);
			// A limit such as "30" is shown as "30.00", while exactly "0" is kept as "0", giving
			// "购物满￥0,免配送费".
			DecimalFormat df = new DecimalFormat("###0.00");
			String free_price = "".equals(freedeliverymaxprice) ? "" : df.format(Double.parseDouble(freedeliverymaxprice));
			if (freedeliverymaxprice!=null&&"0".equals(freedeliverymaxprice)) {
				free_price = "0";
			}
			mark_free.setText("购物满￥" + free_price+ ",免配送费");
			mark_free.setTextColor(getResources().getColor(R.color.main_color));
			mark_charcar.setTextColor(getResources().getColor(R.color.main_color));

		} else {
			// With no units the bar shows the minimum price, hides checkout and free-delivery
			// text, and clears the badge.
			mark_free_right.setVisibility(View.VISIBLE);
			mark_free_right.setText("￥" + minprice + "起送");
			mark_free.setVisibility(View.GONE);
			mark_sel.setVisibility(View.GONE);
			pda.setText("");
			if (count == 0) {
				pda_lin.setVisibility(View.GONE);
			} else {
				pda_lin.setVisibility(View.VISIBLE);
			}
			mark_charcar.setText("购物车是空的");
			mark_charcar.setTextColor(getResources().getColor(R.color.txtcolor));
			mark_free_right.setTextColor(getResources().getColor(R.color.txtcolor));
		}
	}


	/**
	 * Adds to the existing total_price, so the caller must zero it first; promoted rows use their
	 * promote price, e.g. a promoted 2×4.5 row plus a regular 1×3 row gives "12.00".
	 */
	@SuppressLint("DefaultLocale")
	private String getTotalPrice(List<Produce> mList) {
		for (Produce produce : mList) {
			String is_promote = produce.getIs_promote();
			if ("1".equals(is_promote)) {
				total_price += produce.getPromote_price() * produce.getGoods_count();
			} else {
				total_price += produce.getShop_price() * produce.getGoods_count();
			}
		}
		return String.format("%.2f", total_price);
	}

	@SuppressLint("DefaultLocale")
	private String getTotalPrice(int tag, double unit) {
		if (tag == 0) {
			total_price += unit;
		} else {
			total_price -= unit;
		}
		return String.format("%.2f", total_price < 0 ? 0.00 : total_price);
	}
	
	/**
	 * Loads the image asynchronously; on success the view is resized to the screen width with the
	 * bitmap's aspect ratio, e.g. an 800×600 image on a 1080-wide screen becomes 1080×810.
	 */
	public void getImageView(String url,ImageView view) {
		ImageLoader.getInstance().displayImage(url,view, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				// On failure or cancel the view keeps its current size and content.
				if (loadedImage != null) {
					float width = loadedImage.getWidth();
					float height = loadedImage.getHeight();
					float m_width = DeviceInfo.getScreenWidth(GoodsDetail.this);
					int m_height = (int) (m_width * height / width);
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) m_width,m_height);
					param.gravity = Gravity.CENTER_HORIZONTAL;
					view.setLayoutParams(param);
					((ImageView) view).setImageBitmap(loadedImage); // 设置图片
				}
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
	
}
