/*
 * Shows one shop's goods as a paged list fetched by HTTP POST, with a category drop-down and a
 * cart kept in a local database. onCreate builds the views and starts loading page 1. loadData
 * parses each response into Produce rows for MarkAdapter and fills the category list, and
 * onLoadMore asks for the next page. onResume rebuilds the charts map, the item counter and the
 * running total from the database and Utils.speproduce. The plus and minus buttons on each row go
 * through updateChart, which keeps the database, charts, counter and total in step.
 */
package com.galrirel.haoapp.market;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrirel.haoapp.BaseActivity;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Utils;
import com.galrirel.haoapp.bean.GoodsCategorys;
import com.galrirel.haoapp.db.Produce;
import com.galrirel.haoapp.search.SearchActivity;
import com.galrirel.haoapp.shoppingcart.ShoppingCartActivity;
import com.galrirel.haoapp.widget.SlidingXListView;
import com.galrirel.haoapp.widget.SlidingXListView.IXListViewListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.alnovik.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MarketList extends BaseActivity implements IXListViewListener,
		OnClickListener {

	private int currentPage = 1;// 本地页数

	/**
	 * Every item loaded so far, in list order. updateChart indexes MarkAdapter.list, the rows
	 * shown, by adapter position.
	 */
	private LinkedList<Produce> duitangs;
	/**
	 * Categories from the latest response that had any. The list is cleared and refilled only when
	 * a response's category array is non-empty, and it backs the drop-down.
	 */
	private List<GoodsCategorys> LISTCategory2;
	/**
	 * Sent with every request, load-more included. It stays empty until a category is picked from
	 * the drop-down, then keeps that value for all later loads.
	 */
	private String cat_id = "";
	/**
	 * Set to 2 when the drop-down opens; a drop-down item click applies its category only while
	 * this is 2.
	 */
	private int current_index = 0;
	private SlidingXListView mark_listView;

	private PopupWindow pw;
	private ListView pop_listView;
	private MarkAdapter adapter;
	private BitmapUtils bitmapUtils;
	private TextView tv;
	private HttpUtils http;
	private String shops_id;
	private String shops_name;
	private DbUtils db;
	private Button tip_btn;
	private TextView tip_title;
	private LinearLayout lv_chosethr;
	private LinearLayout lv_chosetwo;
	private LinearLayout lv_spinners;
	private LinearLayout mark_tip;
	/**
	 * Cart item total shown in pda. onResume rebuilds it; updateChart adds one or takes one away,
	 * never going below zero.
	 */
	private int count = 0;
	private TextView mark_charcar;
	private String url;
	private ImageView tv_square_o_un;
	private ImageView tv_square_o_se;
	private TextView pda;
	private TextView tv_chosetwo;
	private RelativeLayout mark_shop_cart;
	private RelativeLayout mark_takeout_call;
	/**
	 * True while no special-offer item is held. Adding goods with is_special "1" takes the single
	 * slot and sets this false; the item itself lives in Utils.speproduce, not the database.
	 */
	private boolean special = true;
	private String is_authentic = "1";
	private String dis = null;
	private TextView titlebar_right_text;
	private ImageButton titlebar_right_image;
	private LinearLayout titlebar_linear_right;
	private TextView titlebar_mid_text;
	private LinearLayout titlebar_linear_left;
	private LinearLayout shopcar_bg;
	private Animation operatingAnim;
	private MyCategoryAdapter typeadapter;
	private String tip_intent;
	/**
	 * goods_id mapped to its cart count as a decimal string. onResume creates it anew, and getView
	 * and updateChart read it.
	 */
	private HashMap<String, String> charts;
	@SuppressLint("HandlerLeak")
	private Handler m_Handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				cancelToast();
				break;
			default:
				break;

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first because loadData uses http, url, tip_intent and shops_id set
		// there. loadData only starts an asynchronous request here; its callbacks use mark_tip,
		// mark_listView and adapter, which are assigned in the lines below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_list);
		initView();
		loadData(currentPage, 1, true);
		initListView();
		mark_tip = (LinearLayout) findViewById(R.id.mark_tip);
		mark_listView = (SlidingXListView) findViewById(R.id.mark_listView);
		mark_listView.setPullLoadEnable(true);
		mark_listView.setXListViewListener(this);
		// Image loads through bitmapUtils are paused according to the two flags while the list
		// scrolls.
		mark_listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				true, false));
		adapter = new MarkAdapter(this);
		mark_listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		shopcar_bg = (LinearLayout) findViewById(R.id.shopcar_bg);
		titlebar_linear_left = (LinearLayout) findViewById(R.id.titlebar_linear_left);
		titlebar_linear_left.setVisibility(View.VISIBLE);
		titlebar_linear_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MarketList.this.finish();
			}
		});
		// Read from the intent, which replaces the "1" default with null if the extra is absent.
		// Both are passed on unchanged to MarketDetail.
		is_authentic = getIntent().getStringExtra("is_authentic");
		dis = getIntent().getStringExtra("dis");
		// Played on shopcar_bg each time an add animation ends.
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.shop_scale);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

	}

	private void initView() {
		http = new HttpUtils();
		// 5 s connect and read timeouts; a timeout reaches onFailure like any other HTTP error.
		http.configTimeout(5000);
		http.configSoTimeout(5000);
		db = DbUtils.create(this);
		url = "https://api.shop.example/home/goods/getsupermarkgoods";
		tip_intent = getString(R.string.tip_intent);
		LISTCategory2 = new ArrayList<GoodsCategorys>();
		// shops_id keys the request, the database query in onResume, and the extras passed to the
		// cart, detail and search screens.
		shops_id = getIntent().getStringExtra("shops_id");
		shops_name = getIntent().getStringExtra("shops_name");
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configThreadPoolSize(3);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_product);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_product);

		titlebar_mid_text = (TextView) findViewById(R.id.titlebar_mid_text);
		// A null or empty shop name falls back to a fixed city name in the title.
		if (shops_name != null && !"".equals(shops_name)) {
			titlebar_mid_text.setText(shops_name);
		} else {
			titlebar_mid_text.setText("北京");
		}
		titlebar_linear_right = (LinearLayout) findViewById(R.id.titlebar_linear_right);
		titlebar_linear_right.setVisibility(View.VISIBLE);
		titlebar_linear_right.setOnClickListener(this);
		titlebar_right_image = (ImageButton) findViewById(R.id.titlebar_right_image);
		titlebar_right_image.setVisibility(View.GONE);
		titlebar_right_text = (TextView) findViewById(R.id.titlebar_right_text);
		titlebar_right_text.setVisibility(View.VISIBLE);
		titlebar_right_text.setText(getString(R.string.merchant_detail));

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Retry reloads page 1 as a replacing load, with first set so the first category name is
		// shown again.
		case R.id.tip_btn:
			loadData(1, 1, true);
			break;
		case R.id.titlebar_linear_right:
			// The flag extra defaults to true and is passed through to the detail screen.
			boolean flag = getIntent().getBooleanExtra("flag", true);
			Intent init = new Intent(this, MarketDetail.class);
			init.putExtra("dis", dis);
			init.putExtra("shops_id", shops_id);
			init.putExtra("shops_name", shops_name);
			init.putExtra("is_authentic", is_authentic);
			init.putExtra("flag", flag);
			startActivity(init);
			break;
		case R.id.mark_shop_cart:
			// Checks the in-memory counter kept by onResume and updateChart, not the database.
			if (count == 0) {
				Toast.makeText(this, "您还没有选择商品", Toast.LENGTH_LONG).show();
			} else {
				Intent intent_shop = new Intent(this, ShoppingCartActivity.class);
				intent_shop.putExtra("action_type", 2);
				intent_shop.putExtra("shops_id", shops_id);
				intent_shop.putExtra("shops_name", shops_name);
				startActivity(intent_shop);
			}
			break;
		case R.id.pop_img:
			if (pw != null) {
				pw.dismiss();
				setGone();
			}
			break;
		case R.id.mark_takeout_call:
			Toast.makeText(this, "稍后推出语音下单", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps its own list of shown rows: setList replaces them and addItemLast appends a page.
	 * Positions from getView and updateChart index this list.
	 */
	class MarkAdapter extends BaseAdapter {

		LinkedList<Produce> list;
		private Context context;

		public MarkAdapter(Context context) {
			this.context = context;
			this.list = new LinkedList<Produce>();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.mark_item, null);
				holder = new ViewHolder();
				holder.goods_name = (TextView) convertView
						.findViewById(R.id.goods_name);
				holder.goods_tprice = (TextView) convertView
						.findViewById(R.id.goods_tprice);
				holder.goods_price = (TextView) convertView
						.findViewById(R.id.goods_price);
				holder.goods_count = (TextView) convertView
						.findViewById(R.id.goods_count);
				holder.goods_min = (ImageView) convertView
						.findViewById(R.id.goods_min);
				holder.goods_add = (ImageView) convertView
						.findViewById(R.id.goods_add);
				holder.goods_add_gray = (ImageView) convertView
						.findViewById(R.id.goods_add_gray);
				holder.goods_img = (ImageView) convertView
						.findViewById(R.id.goods_img);
				holder.soldout_img = (ImageView) convertView
						.findViewById(R.id.soldout_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The click listeners below capture position and read list again when clicked, so they
			// act on whatever row sits at that position then.
			final Produce produce = list.get(position);
			String sales_status = produce.getSales_status();
			// Status "2" shows the sold-out mark and swaps the add button for its grey copy, which
			// has no click listener here.
			if (sales_status != null && "2".equals(sales_status)) {
				holder.soldout_img.setVisibility(View.VISIBLE);
				holder.goods_add.setVisibility(View.GONE);
				holder.goods_add_gray.setVisibility(View.VISIBLE);
			} else {
				holder.soldout_img.setVisibility(View.GONE);
				holder.goods_add.setVisibility(View.VISIBLE);
				holder.goods_add_gray.setVisibility(View.GONE);
			}

			final String is_promote = produce.getIs_promote();
			// The trailing space is the character the promotion icon span covers, from length-1 to
			// length, so the icon follows the text without hiding a letter. For example "Milk   1L
			// " has length 10 and the span covers index 9.
			String goosname = produce.getGoods_name() + "   " + produce.getSpec()
					+ " ";
			if (is_promote == null) {
				holder.goods_name.setText(goosname);
			} else if ("0".equals(is_promote)) {
				holder.goods_name.setText(goosname);
			} else if ("1".equals(is_promote)) {
				SpannableString ss = new SpannableString(goosname);
				Drawable d = getResources().getDrawable(R.drawable.promotion);
				// The icon is drawn 15 px narrower and 15 px shorter than its own size.
				d.setBounds(0, 0, d.getIntrinsicWidth() - 15,
						d.getIntrinsicHeight() - 15);
				VerticalImageSpan span = new VerticalImageSpan(d);
				ss.setSpan(span, goosname.length() - 1, goosname.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.goods_name.setText(ss);
			}
			bitmapUtils.display(holder.goods_img, produce.getThumbs());
			holder.goods_tprice.setText("¥" + produce.getTprice());
			// For promoted goods the main price shows promote_price and the second, struck-through
			// price shows tprice.
			if ("1".equals(is_promote)) {
				holder.goods_price.setVisibility(View.VISIBLE);
				holder.goods_tprice.setText("¥" + produce.getPromote_price());
				holder.goods_price.setText("¥" + produce.getTprice());
				holder.goods_price.getPaint()
						.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			} else {
				holder.goods_price.setVisibility(View.GONE);
			}

			// The row shows the minus button and count only when charts holds a count above zero
			// for this goods_id.
			String coun = charts.get(produce.getGoods_id());
			if (coun != null && Integer.parseInt(coun) > 0) {
				holder.goods_min.setVisibility(View.VISIBLE);
				holder.goods_count.setVisibility(View.VISIBLE);
				holder.goods_count.setText(coun + "");
			} else {
				holder.goods_min.setVisibility(View.GONE);
				holder.goods_count.setVisibility(View.GONE);
			}

			// A final copy of the holder so the listeners can update this row's views.
			final ViewHolder holder1 = holder;
			holder.goods_min.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing a special item while the slot is taken frees the slot and clears
					// Utils.speproduce before the count is lowered.
					String is_special = list.get(position).getIs_special();
					if (is_special != null && "1".equals(is_special)
							&& !special) {
						special = true;
						Utils.speproduce = null;
					}
					updateChart(1, position, holder1.goods_count,
							holder1.goods_min);
				}
			});
			holder.goods_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Produce produces = list.get(position);
					String sales_status = produces.getSales_status();
					String is_special = produces.getIs_special();
					// Taps on sold-out goods (status "2") change nothing.
					if (!"2".equals(sales_status)) {
						// Only one special item may be held. When the slot is free it is taken,
						// and the goods are stored in Utils.speproduce with count 1 before the
						// cart update and animation. Otherwise a toast with mark_one is shown.
						if (is_special != null && "1".equals(is_special)) {
							if (special) {
								special = false;
								Utils.speproduce = produces;
								Utils.speproduce.setGoods_count(1);
								updateChart(0, position, holder1.goods_count,
										holder1.goods_min);
								int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在在屏幕的X、Y坐标
								holder1.goods_add
										.getLocationInWindow(start_location);
								// A new dot view is made for every add; setAnim places it in a new
								// overlay layer.
								buyImg = new ImageView(MarketList.this);
								buyImg.setImageResource(R.drawable.button_orange);// 设置buyImg的图片
								setAnim(buyImg, start_location);
							} else {
								String mark_one = getString(R.string.mark_one);
								showToast(mark_one);
							}
						}
						// Ordinary goods need a non-null is_special other than "1"; goods whose
						// is_special is null match neither branch.
						if (is_special != null && !"1".equals(is_special)) {
							updateChart(0, position, holder1.goods_count,
									holder1.goods_min);
							int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在在屏幕的X、Y坐标
							holder1.goods_add
									.getLocationInWindow(start_location);
							buyImg = new ImageView(MarketList.this);
							buyImg.setImageResource(R.drawable.button_orange);// 设置buyImg的图片
							setAnim(buyImg, start_location);// 开始执行动画
						}
					}

				}
			});
			return convertView;

		}

		public class ViewHolder {
			public TextView goods_name;
			public TextView goods_tprice;
			public TextView goods_price;
			public TextView goods_count;
			public ImageView goods_min;
			public ImageView goods_add;
			public ImageView goods_add_gray;
			public ImageView goods_img;
			public ImageView soldout_img;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Copies the elements, so later additions to duitangs reach the adapter only through the
		 * next setList.
		 */
		public void setList(LinkedList<Produce> duitangs) {
			list.clear();
			list.addAll(duitangs);
		}

		public void addItemLast(List<Produce> datas) {
			list.addAll(datas);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static special item so the slot does not carry over once this screen is
		// destroyed.
		Utils.speproduce = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every return to the screen, so changes made elsewhere, such as in the cart,
		// show here. For example, database rows with counts 2 and 3 give count 5, and a held
		// special item makes it 6.
		total_price = 0;
		charts = new HashMap<String, String>();
		try {
			count = 0;
			List<Produce> mList = db.findAll(Selector.from(Produce.class)
					.where("shops_id", "=", shops_id));
			if (mList != null) {
				for (int i = 0; i < mList.size(); i++) {
					Produce produce = mList.get(i);
					count += produce.getGoods_count();
					charts.put(produce.getGoods_id(),
							produce.getGoods_count() + "");
				}
			}
			// The special item adds one to the counter and its own count to charts, and special
			// turns false so a second one is refused.
			if (Utils.speproduce != null) {
				special = false;
				count = count + 1;
				charts.put(Utils.speproduce.getGoods_id(),
						Utils.speproduce.getGoods_count() + "");
			} else {
				special = true;
			}
			// Redraws the rows so they read the fresh charts counts.
			adapter.notifyDataSetChanged();
			String price = "0.00";
			if (mList != null) {
				// The total is summed from the database rows only; the special item held in
				// Utils.speproduce is not part of it.
				price = getTotalPrice(mList);
			}
			mark_charcar.setText("总计 ￥" + price);
			pda.setText(count + "");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化分类listview
	 */
	private void initListView() {
		tv_square_o_se = (ImageView) findViewById(R.id.tv_square_o_se);
		tv_square_o_un = (ImageView) findViewById(R.id.tv_square_o_un);
		lv_spinners = (LinearLayout) findViewById(R.id.lv_spinners);
		lv_chosetwo = (LinearLayout) findViewById(R.id.lv_chosetwo);
		lv_chosethr = (LinearLayout) findViewById(R.id.lv_chosethr);
		mark_takeout_call = (RelativeLayout) findViewById(R.id.mark_takeout_call);
		mark_takeout_call.setOnClickListener(this);
		mark_shop_cart = (RelativeLayout) findViewById(R.id.mark_shop_cart);
		mark_shop_cart.setOnClickListener(this);
		mark_charcar = (TextView) findViewById(R.id.mark_charcar);
		tv = (TextView) findViewById(R.id.tx);
		tip_title = (TextView) findViewById(R.id.tip_title);
		tip_btn = (Button) findViewById(R.id.tip_btn);
		tip_btn.setOnClickListener(this);
		pda = (TextView) findViewById(R.id.pda);
		tv_chosetwo = (TextView) findViewById(R.id.tv_chosetwo);
		// Category drop-down. The window is focusable and closes on outside touches, which on
		// Android needs a background to be set, hence the empty BitmapDrawable.
		View popupView = getLayoutInflater().inflate(
				R.layout.layout_popupwindow, null);
		pop_listView = (ListView) popupView.findViewById(R.id.pop_listView);
		LinearLayout pop_img = (LinearLayout) popupView
				.findViewById(R.id.pop_img);
		pop_img.setOnClickListener(this);
		pw = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		pw.setTouchable(true);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable(this.getResources(),
				(Bitmap) null));

		pop_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With current_index 2 the tapped category becomes cat_id. Every tap then reloads
				// page 1 as a replacing load with first false, so tv_chosetwo keeps the chosen
				// name.
				switch (current_index) {
				case 2:
					GoodsCategorys type = new GoodsCategorys();
					type = LISTCategory2.get(position);
					cat_id = type.getCat_id();
					tv_chosetwo.setText(type.getCat_name());
					tv_square_o_un.setVisibility(View.VISIBLE);
					tv_square_o_se.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				loadData(1, 1, false);
				pw.dismiss();
				setGone();
			}
		});

		// Any way of closing the drop-down restores the closed-arrow icon and hides the dim layer.
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				tv_square_o_un.setVisibility(View.VISIBLE);
				tv_square_o_se.setVisibility(View.GONE);
				pw.dismiss();
				setGone();
			}
		});

		lv_chosetwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drop-down opens only once categories have been loaded; otherwise a toast is
				// shown.
				if (LISTCategory2 != null && LISTCategory2.size() > 0) {
					current_index = 2;
					typeadapter = new MyCategoryAdapter(LISTCategory2);
					pop_listView.setAdapter(typeadapter);
					typeadapter.notifyDataSetChanged();
					pw.showAsDropDown(lv_spinners);
					tv_square_o_un.setVisibility(View.GONE);
					tv_square_o_se.setVisibility(View.VISIBLE);
					setVisibility();
				} else {
					Toast.makeText(MarketList.this, "没有商品类别", Toast.LENGTH_LONG)
							.show();
				}

			}
		});
		// Opens search for this shop with its id and name.
		lv_chosethr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent init = new Intent(MarketList.this, SearchActivity.class);
				init.putExtra("shops_id", shops_id);
				init.putExtra("shops_name", shops_name);
				startActivity(init);
			}
		});
	}

	/**
	 * mType 1 replaces the rows and 2 appends one page; first decides whether the first category
	 * name is written to tv_chosetwo. When offline it only shows a toast, leaving rows and page
	 * unchanged.
	 */
	private void loadData(int page, final int mType, final boolean first) {
		if (!NetUtil.isConnected(this)) {
			Toast.makeText(this, tip_intent, Toast.LENGTH_SHORT).show();
			return;
		}
		// Without this reset, a reload of page 1 would append to the old items and load-more
		// would go on from the old list's page.
		if (page == 1) {
			duitangs = new LinkedList<Produce>();
			currentPage = 1;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cat_id", cat_id);
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("shops_id", shops_id);
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			public void onStart() {
				showProgressDialog();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				disMissDialog();
				String t = responseInfo.result;
				try {
					// The expected reply holds code, message and data, where data has goodslist
					// and category arrays. Code "0" means success; any other code shows message as
					// a toast.
					JSONObject ite = new JSONObject(t);
					String code = new String(ite.getString("code"));
					String getmsg = new String(ite.getString("message"));
					if ("0".equals(code)) {
						LinkedList<Produce> tempResult = new LinkedList<Produce>();
						String data = new String(ite.getString("data"));
						JSONObject da = new JSONObject(data);
						JSONArray object1 = da.getJSONArray("goodslist");
						JSONArray object2 = da.getJSONArray("category");
						int length1 = object1.length();
						int length2 = object2.length();
						// An empty replacing load shows the tip panel with its retry button
						// hidden; an empty append leaves the list as it was.
						if (length1 > 0) {
							mark_tip.setVisibility(View.GONE);
							mark_listView.setVisibility(View.VISIBLE);
						} else {
							if (mType == 1) {
								mark_tip.setVisibility(View.VISIBLE);
								tip_btn.setVisibility(View.GONE);
								tip_title.setText("没有商品信息");
								mark_listView.setVisibility(View.GONE);
							}

						}
						// Each item goes both into duitangs, all rows so far, and into tempResult,
						// this page only.
						for (int i = 0; i < length1; i++) {
							pop_listView.setVisibility(View.VISIBLE);
							final Produce bean = new Produce();
							JSONObject oj = object1.getJSONObject(i);
							bean.parse(oj);
							duitangs.add(bean);
							tempResult.add(bean);
						}
						// Ten or more items means another page may follow, so pull-to-load stays
						// on. Nine or fewer turns it off.
						if (length1 > 9) {
							mark_listView.setPullLoadEnable(true);
						} else {
							mark_listView.setPullLoadEnable(false);
						}
						// A replacing load hands over all of duitangs; an append adds only this
						// page's rows, and only when it has any.
						if (mType == 1) {
							adapter.setList(duitangs);
							adapter.notifyDataSetChanged();
						} else if (mType == 2 && length1 > 0) {
							adapter.addItemLast(tempResult);
							adapter.notifyDataSetChanged();
						}
						// fisrt is a local copy, so only the first category's name is written, and
						// only when first was true.
						if (length2 > 0) {
							LISTCategory2.clear();
							GoodsCategorys bean = new GoodsCategorys();
							boolean fisrt = first;
							for (int i = 0; i < length2; i++) {
								bean = new GoodsCategorys();
								JSONObject oj = object2.getJSONObject(i);
								bean.parse(oj);
								LISTCategory2.add(bean);
								if (fisrt)
									tv_chosetwo.setText(bean.getCat_name());
								fisrt = false;
							}
						}
						if (length1 == 0) {
							if (mType == 1) {
								showToast("没有相关商品");
							} else {
								showToast("没有更多商品");
							}
						}
					} else {
						showToast(getmsg);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				disMissDialog();
				// A failed load-more keeps the rows shown and asks for the same page next time.
				if (mType == 2) {
					currentPage--;
					return;
				}
				// A failed replacing load hides the list and shows the tip panel.
				mark_tip.setVisibility(View.VISIBLE);
				mark_listView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * type 0 adds one unit and type 1 removes one; position indexes adapter.list. Special goods,
	 * or goods with null is_special, are never written to the database. Other goods are saved with
	 * count 1 when absent, or have their stored count raised, lowered, or deleted when it is 1.
	 * Then charts, the row views, the total and the counter follow.
	 */
	private void updateChart(int type, int position, TextView goods_counts,
			ImageView goods_mins) {
		Produce produce_chart = adapter.list.get(position);
		String is_special = produce_chart.getIs_special();
		try {
			// The stored row is found by goods_id alone, not by shop.
			Produce parent = db.findFirst(Selector.from(Produce.class).where(
					"goods_id", "=", produce_chart.getGoods_id()));
			if (is_special == null || "1".equals(is_special)) {
				goods_counts.setVisibility(View.VISIBLE);
				goods_counts.setText("1");
			} else {
				if (parent == null) {
					produce_chart.setShops_id(shops_id);
					produce_chart.setGoods_count(1);
					db.save(produce_chart);
				} else {
					int count = parent.getGoods_count();
					if (type == 0) {
						parent.setGoods_count(count + 1);
						db.update(parent);
					} else if (type == 1 && count > 1) {
						parent.setGoods_count(count - 1);
						db.update(parent);
					} else if (type == 1 && count == 1) {
						db.delete(parent);
					}
				}
			}

			// A missing or empty entry counts as 0. For example, "2" with type 1 gives 1, so the
			// count and minus button stay; from "1" it gives 0 and both are hidden.
			String cc = charts.get(produce_chart.getGoods_id());
			if (cc == null || "".equals(cc))
				cc = "0";
			int cou = -1;
			if (type == 0) {
				cou = Integer.parseInt(cc) + 1;
			} else if (type == 1) {
				cou = Integer.parseInt(cc) - 1;
			}
			// The adapter's own row object is given the new count too.
			produce_chart.setGoods_count(cou);
			charts.put(produce_chart.getGoods_id(), cou + "");
			goods_counts.setText(cou + "");
			if (cou == 0) {
				goods_counts.setVisibility(View.GONE);
				goods_mins.setVisibility(View.GONE);
			} else {
				goods_counts.setVisibility(View.VISIBLE);
				goods_mins.setVisibility(View.VISIBLE);
			}

			// The total moves by one unit price, using promote_price for promoted goods. For
			// example, 12.50 minus one item at 5.00 shows 7.50.
			String is_promote = produce_chart.getIs_promote();
			if (type == 0) {
				if ("1".equals(is_promote)) {
					mark_charcar.setText("总计 ￥"
							+ getTotalPrice(0, produce_chart.getPromote_price()));
				} else {
					mark_charcar.setText("总计 ￥"
							+ getTotalPrice(0, produce_chart.getTprice()));
				}
			} else if (type == 1) {
				if ("1".equals(is_promote)) {
					mark_charcar.setText("总计 ￥"
							+ getTotalPrice(1, produce_chart.getPromote_price()));
				} else {
					mark_charcar.setText("总计 ￥"
							+ getTotalPrice(1, produce_chart.getTprice()));
				}
			}
			// The counter is changed only after the database step succeeded; it never goes below
			// zero.
			if (type == 0) {
				count++;
			} else if (type == 1 && count > 0) {
				count--;
			}
			pda.setText(count + "");
			Message delayMsg = m_Handler.obtainMessage(1);
			m_Handler.sendMessageDelayed(delayMsg, 1);
		} catch (DbException e) {
			e.printStackTrace();
			showToast("添加失败");
			Message delayMsg = m_Handler.obtainMessage(1);
			m_Handler.sendMessageDelayed(delayMsg, 1);
		}
	}

	/**
	 * 隐藏界面透明背景
	 */
	private void setGone() {
		tv.setVisibility(View.GONE);
	}

	/**
	 * 显示界面半透明背景
	 */
	private void setVisibility() {
		tv.setVisibility(View.VISIBLE);
		// The dim layer's background is set to alpha 155 out of 255.
		tv.getBackground().setAlpha(155);
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Stops the footer spinner, then requests the next page as an append. currentPage is
		// raised before the request, and onFailure lowers it again.
		onLoad();
		loadData(++currentPage, 2, false);
	}

	/**
	 * Ends both the load-more and refresh states of the list.
	 */
	private void onLoad() {
		mark_listView.stopLoadMore();
		mark_listView.stopRefresh();
		mark_listView.stopLoadMore();
	}

	private ViewGroup anim_mask_layout;

	/**
	 * 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// Each call adds a new transparent layer filling the window's decor view. Child margins in
		// it then line up with coordinates from getLocationInWindow.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 设置要移动的view在动画层中的位置
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
		// Places the view at the given window coordinates through its left and top margins in the
		// layer.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	private ImageView buyImg;

	/**
	 * 商品添加动画
	 */
	private void setAnim(final View v, int[] start_location) {
		// Worked example: a start of (600, 800), bom_chart at x 40 and mark_charcar at y 1710 give
		// endX = -600 + 20 + 40 = -540 and endY = 1710 - 800 = 910. Linear movement along x and
		// accelerating movement along y give a falling curve lasting 200 ms.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);
		int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
		mark_charcar.getLocationInWindow(end_location);
		ImageView bom_chart = (ImageView) findViewById(R.id.bom_chart);
		int[] bom_chart_location = new int[2];
		bom_chart.getLocationInWindow(bom_chart_location);
		// 计算位移
		int endX = 0 - start_location[0] + 20 + bom_chart_location[0];
		int endY = end_location[1] - start_location[1];
		TranslateAnimation translateAnimationX = new TranslateAnimation(0,
				endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
				0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
		// With false, each child animation keeps its own interpolator instead of sharing the
		// set's.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(200);
		view.startAnimation(set);
		set.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);// 动画开始时显示小球
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the dot, then pulses the cart icon with operatingAnim.
				v.setVisibility(View.GONE);
				shopcar_bg.startAnimation(operatingAnim);
			}
		});

	}

	/**
	 * Running cart total shared by both getTotalPrice overloads; onResume resets it to 0 before
	 * summing the database rows.
	 */
	double total_price = 0;

	@SuppressLint("DefaultLocale")
	private String getTotalPrice(List<Produce> mList) {
		for (Produce produce : mList) {
			String is_promote = produce.getIs_promote();
			if ("1".equals(is_promote)) {
				total_price += produce.getPromote_price()
						* produce.getGoods_count();
			} else {
				total_price += produce.getTprice() * produce.getGoods_count();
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
		// 显示时不低于0，但不修改累计值
		return String.format("%.2f", total_price < 0 ? 0.0 : total_price);
	}

	/**
	 * Holds the same list object as LISTCategory2, so a later refill shows after the next
	 * notifyDataSetChanged.
	 */
	class MyCategoryAdapter extends BaseAdapter {
		private List<GoodsCategorys> usedCategorys;

		public MyCategoryAdapter(List<GoodsCategorys> usedCategorys) {
			this.usedCategorys = usedCategorys;
		}

		@Override
		public int getCount() {
			return usedCategorys.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			NumberViewHolder mHolder = null;
			GoodsCategorys usedCategory = usedCategorys.get(position);
			if (convertView == null) {
				convertView = View.inflate(MarketList.this,
						R.layout.category_item, null);
				mHolder = new NumberViewHolder();
				mHolder.tvNumber = (TextView) convertView
						.findViewById(R.id.tv_number_item);
				convertView.setTag(mHolder);
			} else {
				mHolder = (NumberViewHolder) convertView.getTag();
			}
			// Reads the cat_name field directly into the row's only text view.
			mHolder.tvNumber.setText(usedCategory.cat_name);
			return convertView;
		}

		class NumberViewHolder {
			public TextView tvNumber;
		}

	}

}
