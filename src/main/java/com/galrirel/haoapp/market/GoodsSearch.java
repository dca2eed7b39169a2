/*
 * Runs a product search inside one shop and lets the user add or remove the results in a local
 * cart. A query goes out as a POST with goods_name, page and shops_id; pages of JSON rows build up
 * in duitangs and feed SearchAdapter. Each add or remove goes through updateChart, which keeps
 * four things in step: the database rows, the charts count map, the running total_price and the
 * badge count. onResume rebuilds all of this from the database for shops_id, plus a single special
 * item held in Utils.speproduce. Adding a row plays a dot animation toward the cart bar, and the
 * cart buttons open ShoppingCartActivity.
 */
package com.galrirel.haoapp.market;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrirel.haoapp.BaseActivity;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Utils;
import com.galrirel.haoapp.bean.GoodsCategorys;
import com.galrirel.haoapp.db.Produce;
import com.galrirel.haoapp.shoppingcart.ShoppingCartActivity;
import com.galrirel.haoapp.widget.XListView;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.alnovik.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsSearch extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	
	/**
	 * Overlay that createAnimLayout builds over the decor view for each fly-to-cart animation.
	 */
	private ViewGroup anim_mask_layout; //动画层
	private FrameLayout frame_shopcar_bg;
	private LinearLayout shopcar_bg,ll_pda;
	private ImageView buyImg;
	/**
	 * Local cart store holding Produce rows; onResume reads only the rows whose shops_id matches
	 * this screen.
	 */
	private DbUtils db;
	private HttpUtils http;
	private BitmapUtils bitmapUtils;
	private XListView search_listView;
	private FrameLayout mark_frame_cart;
	private SearchAdapter adapter;
	private Button tip_btn;
	private TextView pda, mark_charcar, mark_free, mark_sel,mark_free_right;
	private LinearLayout titlebar_linear_left, titlebar_mid_img, titlebar_linear_right, pda_lin;
	/**
	 * tip_intent is the message shown when there is no network connection.
	 */
	private String url, tip_intent, shops_id, shops_name;
	private EditText goods_search;
	private TextView tip_title = null;
	private ImageView tip_img = null;
	/**
	 * Every row received since the last page-1 load; it is replaced whenever page 1 is requested.
	 */
	private LinkedList<Produce> duitangs;
	/**
	 * Page last requested; onLoadMore raises it before sending and a failed load-more lowers it
	 * again.
	 */
	private int currentPage = 1;
	/**
	 * Current query; loadData refuses to send while it is null or blank after trimming.
	 */
	private String goods_name = "";
	private LinearLayout mark_tip;
	/**
	 * Total quantity of all cart items for this shop, including the special item, shown in the pda
	 * badge.
	 */
	private int count = 0;
	/**
	 * True while no special item is chosen; adding one sets it false and removing one sets it back
	 * to true.
	 */
	boolean special = true;
	/**
	 * When "1", rows show the add, minus and count controls; otherwise all three are hidden.
	 */
	private String is_yingye = "1";
	private Animation operatingAnim;
	/**
	 * Maps goods_id to its quantity as text; getView reads it to draw counts and updateChart keeps
	 * it current.
	 */
	private HashMap<String, String> charts;
	private String server_price;
	/**
	 * freedeliverymaxprice and minprice come from the launching intent, are shown by setFree and
	 * are passed on to the cart screen.
	 */
	String freedeliverymaxprice;
	double minprice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_search);
		
		// These extras are forwarded unchanged when the cart screen is opened from onClick.
		freedeliverymaxprice = getIntent().getStringExtra("freedeliverymaxprice");
		minprice = getIntent().getDoubleExtra("minprice",0);
		shops_id = getIntent().getStringExtra("shops_id");
		server_price = getIntent().getStringExtra("server_price");
		
		http = new HttpUtils();
		// Connect and socket timeouts are 5000 ms each.
		http.configTimeout(5000);
        http.configSoTimeout(5000);
        
		initView();
		
		goods_search = (EditText) findViewById(R.id.goods_search);
		// goods_name is still "" here, so the box starts empty.
		goods_search.setText(goods_name);
		goods_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isSearch = false;
				// Only the keyboard search action is handled; returning false for other actions
				// leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideInputMethod();
					String txt = goods_search.getText().toString().trim();
					// The trimmed text becomes the query, and the search always starts again from
					// page 1.
					sendSearch(txt);
					isSearch = true;
				}
				return isSearch;
			}
			
		});
		goods_search.addTextChangedListener(new EditChangedListener());
		initListView();
		
		mark_tip = (LinearLayout) findViewById(R.id.result_tip);
		search_listView = (XListView) findViewById(R.id.search_listView);
		// Pulling up loads the next page through onLoadMore; pull-to-refresh is off, so the empty
		// onRefresh is never used.
		search_listView.setPullLoadEnable(true);
		search_listView.setPullRefreshEnable(false);
		search_listView.setXListViewListener(this);
		search_listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, false));
		adapter = new SearchAdapter(this);
		search_listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		shopcar_bg = (LinearLayout) findViewById(R.id.shopcar_bg);
		frame_shopcar_bg = (FrameLayout) findViewById(R.id.frame_shopcar_bg);
		frame_shopcar_bg.setOnClickListener(this);
		// Scale animation played on the cart bar when each flying dot lands, run with linear
		// timing.
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.shop_scale);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}
	
	private void initView() {
		
		http = new HttpUtils();
		 http.configTimeout(5000);
	        http.configSoTimeout(5000);
		bitmapUtils = new BitmapUtils(this);
		// Three threads load images, and the same placeholder is used both while loading and on
		// failure.
		bitmapUtils.configThreadPoolSize(3);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_product);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_product);
		db = DbUtils.create(this);
		url = "https://api.market.example/home/goods/searchgoodspublic";
		tip_intent = getString(R.string.tip_intent);
		
		// shops_id is read again from the same intent extra, so it matches the value set in
		// onCreate.
		shops_id = getIntent().getStringExtra("shops_id");
		shops_name = getIntent().getStringExtra("shops_name");
		mark_free_right = (TextView) findViewById(R.id.mark_free_right);
		mark_sel = (TextView) findViewById(R.id.mark_sel);
		mark_sel.setOnClickListener(this);
		mark_charcar = (TextView) findViewById(R.id.mark_charcar);
		mark_free = (TextView) findViewById(R.id.mark_free);
		pda = (TextView) findViewById(R.id.pda);
		shopcar_bg = (LinearLayout) findViewById(R.id.shopcar_bg);
		ll_pda = (LinearLayout) findViewById(R.id.ll_pda);
		titlebar_linear_left = (LinearLayout) findViewById(R.id.titlebar_linear_left);
		titlebar_linear_left.setOnClickListener(this);
		titlebar_linear_right = (LinearLayout) findViewById(R.id.titlebar_linear_right);
		titlebar_linear_right.setOnClickListener(this);
		titlebar_mid_img = (LinearLayout) findViewById(R.id.titlebar_mid_img);
		titlebar_mid_img.setOnClickListener(this);
		pda_lin = (LinearLayout) findViewById(R.id.ll_pda);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.titlebar_linear_left:
				GoodsSearch.this.finish();
				break;
			// The retry button on the tip panel runs the current query again from page 1.
			case R.id.tip_btn:
				loadData(1, 1, true);
				break;
			case R.id.titlebar_mid_img:
				goods_search.setText("");
				break;
			case R.id.titlebar_linear_right:
				hideInputMethod();
				// The text is not trimmed here, but loadData still rejects input that is only
				// spaces.
				goods_name = goods_search.getText().toString();
				loadData(1, 1, true);
				break;
			case R.id.mark_sel:
				// Both cart entry points need at least one item; action_type 2 and the shop and
				// pricing extras go to the cart screen.
				if (count == 0) {
					Toast.makeText(this, "请先选择商品", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent_shop = new Intent(GoodsSearch.this, ShoppingCartActivity.class);
					intent_shop.putExtra("action_type", 2);
					intent_shop.putExtra("shops_id", shops_id);
					intent_shop.putExtra("shops_name", shops_name);
					intent_shop.putExtra("server_price", server_price);
					intent_shop.putExtra("minprice", minprice);
					intent_shop.putExtra("freedeliverymaxprice", freedeliverymaxprice);
					startActivity(intent_shop);
				}
				break;
			case R.id.frame_shopcar_bg:
				if (count == 0) {
					Toast.makeText(this, "请先选择商品", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent_cart = new Intent(GoodsSearch.this, ShoppingCartActivity.class);
					intent_cart.putExtra("action_type", 2);
					intent_cart.putExtra("shops_id", shops_id);
					intent_cart.putExtra("shops_name", shops_name);
					intent_cart.putExtra("server_price", server_price);
					intent_cart.putExtra("minprice", minprice);
					intent_cart.putExtra("freedeliverymaxprice", freedeliverymaxprice);
					startActivity(intent_cart);
				}
				break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The special flag is rebuilt from Utils.speproduce on each resume, so the value held
		// there decides whether another special item may be added.
		if (Utils.speproduce != null) {
			special = false;
		} else {
			special = true;
		}
		// total_price is reset here because getTotalPrice(List) adds to it rather than replacing
		// it.
		total_price = 0;
		charts = new HashMap<String, String>();
		try {
			count = 0;
			// Quantities are summed per shop; for example, rows with counts 2 and 3 give count 5
			// and charts entries "2" and "3".
			List<Produce> mList = db.findAll(Selector.from(Produce.class).where("shops_id", "=", shops_id));
			if (mList != null) {
				for (int i = 0; i < mList.size(); i++) {
					Produce produce = mList.get(i);
					count += produce.getGoods_count();
					charts.put(produce.getGoods_id(), produce.getGoods_count() + "");
				}
			}
			if (Utils.speproduce != null) {
				// The special item counts as 1 in the badge and the count map, and its price is
				// added here, because it is not in mList.
				charts.put(Utils.speproduce.getGoods_id(), "1");
				count += 1;
				total_price += "1".equals(Utils.speproduce.getIs_promote()) ? Utils.speproduce.getPromote_price() : Utils.speproduce.getShop_price();
			}
			adapter.notifyDataSetChanged();
			String price = "0.00";
			if (mList != null) {
				price = getTotalPrice(mList);
			}
			mark_charcar.setText("总价：￥" + price);
			pda.setText(count + "");
			// The badge is hidden when the cart is empty.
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 键盘搜索键触发：按输入内容从第一页开始搜索
	 * @param txt 输入内容
	 * */
	private void sendSearch(String txt) {
		goods_name = txt;
		loadData(1, 1, true);
	}
	
	private void initListView() {
		
		tip_title = (TextView) findViewById(R.id.tip_title);
		tip_img = (ImageView) findViewById(R.id.tip_img);
		tip_btn = (Button) findViewById(R.id.tip_btn);
		tip_btn.setOnClickListener(this);
		
		pda = (TextView) findViewById(R.id.pda);
		mark_frame_cart = (FrameLayout) findViewById(R.id.mark_frame_cart);
	}
	
	// mType: 1 新搜索，2 加载更多
	private void loadData(final int page, final int mType, final boolean first) {
		
		// Nothing is sent when offline or when the query is blank; each case only shows a toast.
		if (!NetUtil.isConnected(this)) {
			Toast.makeText(this, tip_intent, Toast.LENGTH_SHORT).show();
		} else {
			if (goods_name == null || goods_name.trim().length() == 0) {
				Toast.makeText(this, "搜索商品不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// A new search throws away the old rows and resets paging before the request
				// starts.
				if (page == 1) {
					duitangs = new LinkedList<Produce>();
					currentPage = 1;
				}
				// The three values are sent as query-string parameters on a POST.
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("goods_name", goods_name);
				params.addQueryStringParameter("page", page + "");
				params.addQueryStringParameter("shops_id", shops_id);
				http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
					
					@Override
					public void onStart() {
						// The progress dialog opened here is dismissed in both onSuccess and
						// onFailure.
						showProgressDialog();
					}
					
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						disMissDialog();
						String body = responseInfo.result;
						try {
							JSONObject json = new JSONObject(body);
							String code = new String(json.getString("code"));
							String message = new String(json.getString("message"));
							// A code of "0" means success; any other code shows the server's
							// message and leaves the list as it is.
							if ("0".equals(code)) {
								JSONArray dataArray = json.getJSONArray("data");
								int dataLength = dataArray.length();
								if (dataLength > 0) {
									titlebar_linear_right.setVisibility(View.VISIBLE);
									mark_tip.setVisibility(View.GONE);
									search_listView.setVisibility(View.VISIBLE);
									mark_frame_cart.setVisibility(View.VISIBLE);
								} else {
									// An empty result hides the list only for a new search; an
									// empty load-more leaves the shown rows in place.
									if (mType == 1) {
										titlebar_linear_right.setVisibility(View.GONE);
										mark_tip.setVisibility(View.VISIBLE);
										tip_btn.setVisibility(View.GONE);
										tip_img.setVisibility(View.VISIBLE);
										tip_title.setText("抱歉，没有相关的商品结果");
										search_listView.setVisibility(View.INVISIBLE);
										mark_frame_cart.setVisibility(View.GONE);
									}
								}
								if (dataLength > 0) {
									LinkedList<Produce> tempResult = new LinkedList<Produce>();
									// Each parsed row goes both into the running duitangs list and
									// into tempResult, which holds only this page.
									for (int i = 0; i < dataLength; i++) {
										Produce bean = new Produce();
										JSONObject itemJson = dataArray.getJSONObject(i);
										bean.parse(itemJson);
										duitangs.add(bean);
										tempResult.add(bean);
									}
									// A full page of more than nine rows suggests more may follow;
									// for example, 10 rows keep pull-to-load on and 7 rows turn it
									// off.
									if (dataLength > 9) {
										search_listView.setPullLoadEnable(true);
									} else {
										search_listView.setPullLoadEnable(false);
									}
									// A new search replaces the adapter's rows with the whole
									// duitangs list; a load-more appends only this page's rows.
									if (mType == 1) {
										adapter.setList(duitangs);
										adapter.notifyDataSetChanged();
									} else if (mType == 2) {
										adapter.addItemLast(tempResult);
										adapter.notifyDataSetChanged();
									}
								} else {
									search_listView.setPullLoadEnable(false);
									if (mType != 1) {
										showToast("没有更多商品");
									}
								}
							} else {
								showToast(message);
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
						// A failed new search shows the tip panel without its image and hides the
						// list.
						mark_tip.setVisibility(View.VISIBLE);
						tip_img.setVisibility(View.GONE);
						search_listView.setVisibility(View.GONE);
					}
				});
			}
		}
	}
	
	/**
	 * Changes one row's cart quantity: type 0 adds one unit and type 1 removes one. position
	 * indexes adapter.list, and the two views belong to that row.
	 */
	private void updateChart(int type, int position, TextView goods_counts, ImageView goods_mins) {
		
		Produce produce_chart = adapter.list.get(position);
		String is_special = produce_chart.getIs_special();
		try {
			Produce parent = db.findFirst(Selector.from(Produce.class).where("goods_id", "=", produce_chart.getGoods_id()));
			// Special items, and rows whose flag is null, are never written to the database; only
			// the counter view is changed before the shared bookkeeping below.
			if (is_special == null || "1".equals(is_special)) {
				goods_counts.setVisibility(View.VISIBLE);
				goods_counts.setText("1");
			} else {
				// The first add saves the row with count 1 and this shop's id, so onResume's shop
				// filter will find it; the lookup itself matches goods_id only.
				if (parent == null) {
					produce_chart.setShops_id(shops_id);
					produce_chart.setGoods_count(1);
					db.save(produce_chart);
				} else {
					int count = parent.getGoods_count();
					if (type == 0) {
						parent.setGoods_count(count + 1);
						db.update(parent);
					} else if (type == 1) {
						// Removing the last unit deletes the row instead of storing a zero count.
						if (count > 1) {
							parent.setGoods_count(count - 1);
							db.update(parent);
						} else if (count == 1) {
							db.delete(parent);
						}
					}
				}
			}
			// The new count comes from charts, not from the database; for example, a cached "2"
			// becomes 3 on add or 1 on remove, and reaching 0 hides both the count and the minus
			// button.
			String cachedCount = charts.get(produce_chart.getGoods_id());
			if (null == cachedCount || "".equals(cachedCount)) {
				cachedCount = "0";
			}
			int newCount = -1;
			if (type == 0) {
				newCount = Integer.parseInt(cachedCount) + 1;
			} else if (type == 1) {
				newCount = Integer.parseInt(cachedCount) - 1;
			}
			produce_chart.setGoods_count(newCount);
			charts.put(produce_chart.getGoods_id(), newCount + "");
			goods_counts.setText(newCount + "");
			if (newCount == 0) {
				goods_counts.setVisibility(View.GONE);
				goods_mins.setVisibility(View.GONE);
			} else {
				goods_counts.setVisibility(View.VISIBLE);
				goods_mins.setVisibility(View.VISIBLE);
			}
			
			// The promotion price is used when is_promote is "1"; for example, a total of 12.50
			// minus a 3.00 promoted item shows 9.50.
			String is_promote = produce_chart.getIs_promote();
			if (type == 0) {
				if ("1".equals(is_promote)) {
					mark_charcar.setText("总价：￥" + getTotalPrice(0, produce_chart.getPromote_price()));
				} else {
					mark_charcar.setText("总价：￥" + getTotalPrice(0, produce_chart.getShop_price()));
				}
			} else if (type == 1) {
				if ("1".equals(is_promote)) {
					mark_charcar.setText("总价：￥" + getTotalPrice(1, produce_chart.getPromote_price()));
				} else {
					mark_charcar.setText("总价：￥" + getTotalPrice(1, produce_chart.getShop_price()));
				}
			}
			if (type == 0) {
				count++;
			} else if (type == 1) {
				// The badge count is never taken below zero on a remove.
				if (count > 0) {
					count--;
				}
			}
			pda.setText(count + "");
			if (count == 0) {
				pda_lin.setVisibility(View.GONE);
			} else {
				pda_lin.setVisibility(View.VISIBLE);
			}
			setFree(total_price + "");
			// On both paths, message 1 posted 1 ms later makes m_Handler cancel the current toast.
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
	 * Runs on the thread that creates the activity; what 1 calls cancelToast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					cancelToast();
					break;
			}
		}
	};
	
	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onLoadMore() {
		onLoad();
		loadData(++currentPage, 2, false);
	}
	
	private void onLoad() {
		search_listView.stopLoadMore();
	}
	
	/**
	 * Holds its own copy of the rows; setList clears and refills it, and addItemLast appends to
	 * it.
	 */
	class SearchAdapter extends BaseAdapter {
		private Context context;
		
		public SearchAdapter(Context context) {
			this.context = context;
			list = new LinkedList<Produce>();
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
		 * Rows are reused through the ViewHolder tag, so each branch below sets visibility both
		 * ways so that a recycled row does not keep the previous product's state.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.mark_item, null);
				holder = new ViewHolder();
				holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
				holder.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
				holder.goods_count = (TextView) convertView.findViewById(R.id.goods_count);
				holder.goods_min = (ImageView) convertView.findViewById(R.id.goods_min);
				holder.goods_add = (ImageView) convertView.findViewById(R.id.goods_add);
				holder.goods_img = (ImageView) convertView.findViewById(R.id.goods_img);
				holder.soldout_img = (ImageView) convertView.findViewById(R.id.soldout_img);
				holder.goods_sold_replenishment = (TextView) convertView.findViewById(R.id.goods_sold_replenishment);
				holder.goods_sold_number = (TextView) convertView.findViewById(R.id.goods_sold_number);
				holder.goods_add_gray = (ImageView) convertView.findViewById(R.id.goods_add_gray);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Produce produce = list.get(position);
			
			String sales_status = produce.getSales_status();
			// Sales status "2" marks the item sold out: the sold-out image and the gray add button
			// are shown instead of the normal one.
			if (sales_status != null && "2".equals(sales_status)) {
				holder.soldout_img.setVisibility(View.VISIBLE);
				holder.goods_add.setVisibility(View.GONE);
				holder.goods_add_gray.setVisibility(View.VISIBLE);
			} else {
				holder.soldout_img.setVisibility(View.GONE);
				holder.goods_add.setVisibility(View.VISIBLE);
				holder.goods_add_gray.setVisibility(View.GONE);
			}
			String is_replenishment = produce.getIs_replenishment();
			// Items waiting for restock keep the add button visible but disabled.
			if ("1".equals(is_replenishment)) {
				holder.goods_sold_replenishment.setVisibility(View.VISIBLE);
				holder.goods_add.setEnabled(false);
			} else {
				holder.goods_add.setEnabled(true);
				holder.goods_sold_replenishment.setVisibility(View.GONE);
			}
			String is_promote = produce.getIs_promote();
			// The trailing space is the last character, and the promotion image span replaces it.
			String goosname = produce.getGoods_name() + "   " + produce.getSpec() + " ";
			if (is_promote == null) {
				holder.goods_name.setText(goosname);
			} else if ("0".equals(is_promote)) {
				holder.goods_name.setText(goosname);
			} else if ("1".equals(is_promote)) {
				SpannableString ss = new SpannableString(goosname);
				Drawable d = getResources().getDrawable(R.drawable.promotion);
				// The promotion drawable is drawn 30 px narrower and 25 px shorter than its
				// natural size, starting 5 px down.
				d.setBounds(0, 5, d.getIntrinsicWidth() - 30, d.getIntrinsicHeight() - 25);
				VerticalImageSpan span = new VerticalImageSpan(d);
				ss.setSpan(span, goosname.length() - 1, goosname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.goods_name.setText(ss);
			}
			
			holder.goods_sold_number.setText("已售" + produce.getSold_number() + "件");
			ImageLoader.getInstance().displayImage(produce.getThumbs(), holder.goods_img);
			// Prices are shown with two decimals; for example, 5.5 shows as 5.50.
			final DecimalFormat df = new DecimalFormat("###0.00");
			holder.goods_price.setVisibility(View.VISIBLE);
			holder.goods_price.setText("¥" + df.format(produce.getShop_price()));
			if ("1".equals(is_yingye)) {
				holder.goods_add.setVisibility(View.VISIBLE);
				String countText = charts.get(produce.getGoods_id());
				// A count above zero shows the minus button and the number; a missing or zero
				// entry hides both.
				if (countText != null && Integer.parseInt(countText) > 0) {
					holder.goods_min.setVisibility(View.VISIBLE);
					holder.goods_count.setVisibility(View.VISIBLE);
					holder.goods_count.setText(countText + "");
				} else {
					holder.goods_min.setVisibility(View.GONE);
					holder.goods_count.setVisibility(View.GONE);
				}
			} else {
				holder.goods_add.setVisibility(View.GONE);
				holder.goods_min.setVisibility(View.GONE);
				holder.goods_count.setVisibility(View.GONE);
			}
			final ViewHolder itemHolder = holder;
			holder.goods_min.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing the special item clears Utils.speproduce and sets special back to
					// true, so another special item can be chosen.
					String is_special = list.get(position).getIs_special();
					if (is_special != null && "1".equals(is_special)) {
						if (!special) {
							special = true;
							Utils.speproduce = null;
						}
					}
					updateChart(1, position, itemHolder.goods_count, itemHolder.goods_min);
				}
				
			});
			holder.goods_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Produce produces = list.get(position);
					String is_special = produces.getIs_special();
					
					// Only one special item can be held at a time: the first add stores it in
					// Utils.speproduce with count 1, and a second add shows a message and returns.
					if (is_special != null && "1".equals(is_special)) {
						if (special) {
							special = false;
							Utils.speproduce = produces;
							Utils.speproduce.setGoods_count(1);
						} else {
							String mark_one = getString(R.string.mark_one);
							showToast(mark_one);
							return;
						}
						updateChart(0, position, itemHolder.goods_count, itemHolder.goods_min);
						int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
						itemHolder.goods_add.getLocationInWindow(start_location);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
						buyImg = new ImageView(GoodsSearch.this);// buyImg是动画的图片
						buyImg.setImageResource(R.drawable.button_orange);// 设置buyImg的图片
						setAnim(buyImg, start_location);// 开始执行动画
					}
					// Regular items add directly, and each add starts the flying-dot animation
					// from the add button's window position.
					if (is_special != null && !"1".equals(is_special)) {
						updateChart(0, position, itemHolder.goods_count, itemHolder.goods_min);
						int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
						itemHolder.goods_add.getLocationInWindow(start_location);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
						buyImg = new ImageView(GoodsSearch.this);// buyImg是动画的图片
						buyImg.setImageResource(R.drawable.button_orange);// 设置buyImg的图片
						setAnim(buyImg, start_location);// 开始执行动画
					}
				}
			});
			return convertView;
		}
		
		public class ViewHolder {
			public TextView goods_name;
			public TextView goods_price, goods_tprice, goods_count;
			public TextView goods_sold_replenishment;
			public TextView goods_sold_number;
			public ImageView soldout_img;
			public ImageView goods_min, goods_add, goods_img, goods_add_gray;
		}
		
		/**
		 * Copies the given rows into the adapter's own list, so later changes to duitangs do not
		 * affect what is shown.
		 */
		public void setList(LinkedList<Produce> duitangs) {
			list.clear();
			list.addAll(duitangs);
		}
		
		public void addItemLast(List<Produce> datas) {
			list.addAll(datas);
		}
		
		/**
		 * Rows currently shown, in display order; updateChart and the click listeners read them by
		 * position.
		 */
		LinkedList<Produce> list;
	}
	
	/**
	 * 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// Adds a full-size transparent layer to the window's decor view, so the dot can move
		// freely over the whole screen.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}
	
	/**
	 * 将View放到动画层中的起始位置
	 */
	private View addViewToAnimLayout(ViewGroup vg, View view, int[] location) {
		// The view is placed at its start point by using the window coordinates as its left and
		// top margins.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}
	
	/**
	 * 动画核心方法：小球从购买按钮飞向购物车
	 */
	private void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		
		View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
		mark_charcar.getLocationInWindow(end_location);
		ImageView bom_chart = (ImageView) findViewById(R.id.bom_chart);
		int[] bom_chart_location = new int[2];
		bom_chart.getLocationInWindow(bom_chart_location);
		
		// 计算位移
		int x_distance = 0 - start_location[0] + 20 + bom_chart_location[0];
		// The vertical distance runs to the top of the total-price label.
		int y_distance = end_location[1] - start_location[1];
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, x_distance, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);
		
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, y_distance);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);
		
		// Passing false lets each translation keep its own interpolator, so linear X and
		// accelerating Y movement trace a falling curve.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		// The whole flight lasts 200 ms.
		set.setDuration(200);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// When the dot lands it is hidden and the cart bar plays its scale animation.
				v.setVisibility(View.GONE);
				shopcar_bg.startAnimation(operatingAnim);
			}
		});
	}
	
	/**
	 * Running cart total shared by both getTotalPrice overloads; only onResume resets it to zero.
	 */
	double total_price = 0.00;
	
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
		// tag 为 0 时加，否则减
		if (tag == 0) {
			total_price += unit;
		} else {
			total_price -= unit;
		}
		return String.format("%.2f", total_price);
	}
	
	private void setFree(String unit) {
		// minprice is a double, so a value of 20 is shown as "20.0" in this text.
		String temp = minprice + "元起送；" + "满" + freedeliverymaxprice + "元免配送费";
		mark_free.setTextColor(getResources().getColor(R.color.txtcolor));
		mark_free.setText(temp);
		mark_free_right.setVisibility(View.GONE);
		mark_charcar.setTextColor(getResources().getColor(R.color.main_color));
	}
	
	/**
	 * The search and clear buttons are shown only while the box holds text.
	 */
	class EditChangedListener implements TextWatcher {
		@Override
		public void afterTextChanged(Editable arg0) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0) {
				titlebar_linear_right.setVisibility(View.VISIBLE);
				titlebar_mid_img.setVisibility(View.VISIBLE);
			} else {
				titlebar_linear_right.setVisibility(View.GONE);
				titlebar_mid_img.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Lists categories by showing each one's cat_name in a category_item row.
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
		public Object getItem(int arg0) {
			return null;
		}
		
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NumberViewHolder mHolder;
			GoodsCategorys usedCategory = usedCategorys.get(position);
			if (convertView == null) {
				convertView = View.inflate(GoodsSearch.this, R.layout.category_item, null);
				mHolder = new NumberViewHolder();
				mHolder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number_item);
				convertView.setTag(mHolder);
			} else {
				mHolder = (NumberViewHolder) convertView.getTag();
			}
			mHolder.tvNumber.setText(usedCategory.cat_name);
			return convertView;
		}
		
		class NumberViewHolder {
			public TextView tvNumber;
		}
		
	}
	
}
