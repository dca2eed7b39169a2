/*
 * Shows one shop's goods that match a keyword and lets the user add them to a cart, with a running
 * item count and total price. loadData posts the keyword, the category and the page number over
 * HTTP. The parsed goods either replace or extend both duitangs and the adapter's own list, and
 * updateChart relies on the two staying in the same order. Ordinary cart items are rows in a local
 * database keyed by goods_id; a single "special" item is held only in Utils.speproduce. onResume
 * rebuilds charts, count and total_price from both sources, and updateChart then adjusts them one
 * step per tap. The last five search keywords are kept in SharedPreferences under search1 to
 * search5.
 */
package com.galrirel.haoapp.search;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrirel.haoapp.BaseActivity;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Utils;
import com.galrirel.haoapp.bean.GoodsCategorys;
import com.galrirel.haoapp.db.Produce;
import com.galrirel.haoapp.market.VerticalImageSpan;
import com.galrirel.haoapp.shoppingcart.ShoppingCartActivity;
import com.galrirel.haoapp.widget.SlidingXListView;
import com.galrirel.haoapp.widget.SlidingXListView.IXListViewListener;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.alnovik.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

//进入 商家使用的模糊搜索界面

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint({ "ResourceAsColor", "DefaultLocale" })
public class SearchResultList extends BaseActivity implements IXListViewListener, OnClickListener
{
	private HttpUtils http;
	private DbUtils db;
	// Every goods item loaded since the last page-1 request, in display order; updateChart looks
	// items up here by adapter position.
	private LinkedList<Produce> duitangs;
	private String url;
	private SlidingXListView search_listView;
	private SearchAdapter adapter;
	// Starts at 1, is incremented by onLoadMore and goes back to 1 with every page-1 load, so a
	// load-more after a new search asks for its second page.
	private int currentPage = 1;
	private EditText et_search;

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private LinearLayout mark_tip;
	private Button tip_btn;
	private TextView tip_title;
	private String tip_intent;
	private ImageView tv_square_o_se, tv_square_o_un;
	private LinearLayout lv_chosetwo;
	private RelativeLayout search_takeout_call;
	private LinearLayout search_shop_cart;
	private TextView search_charcar;
	private TextView pda;
	private TextView tv_chosetwo;
	private TextView tv;
	private ListView pop_listView;
	// An empty string asks the server for all categories; otherwise it holds the id picked from
	// the category popup.
	private String cat_id = "";
	private String goods_name = "";
	// Tells the popup's item click which list it is showing; 2 is the only value set or handled.
	private int current_index = 0;
	private PopupWindow pw;
	private MyCategoryAdapter typeadapter;
	// The category popup entries: a "全部" entry at index 0, then the server's categories. It is
	// filled only while empty, so it keeps the first response's categories.
	private List<GoodsCategorys> LISTCategory2;
	// Maps goods_id to the cart quantity as a decimal string. getView reads it to show counts, and
	// updateChart changes it by one.
	private HashMap<String, String> charts;
	// Total units in the cart across all goods, shown in pda. It is rebuilt in onResume and moved
	// by one in updateChart.
	private int count = 0;
	// The five stored keywords, index 0 being the newest, loaded by initList.
	private String[] txtSearch = new String[5];
	String search1;
	String search2;
	String search3;
	String search4;
	String search5;
	// True while no special item is in the cart. It guards the rule that only one special item can
	// be added.
	boolean special = true;
	// Running cart total. Both getTotalPrice overloads add to it instead of recomputing, so
	// onResume resets it to 0 first.
	double total_price;
	private String is_yingye = "1";// 1-营业 0-未营业
	private String shops_id;
	private String shops_name;
	private TextView titlebar_cancel;
	private LinearLayout shopcar_bg;
	private ImageView buyImg; //要移动的图片
	private Animation operatingAnim;
	private ViewGroup  anim_mask_layout;
	
	
	// Message 1 is posted 1 ms after each cart change and calls cancelToast from the base
	// activity.
	@SuppressLint("HandlerLeak")
	private Handler m_Handler = new Handler()
	{
		public void handleMessage(Message m)
		{
			switch (m.what)
			{
				case 1:
					cancelToast();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_list);
		total_price = 0.00;
		// initView must run before the next lines because it reads the "st" extra into goods_name,
		// which fills the search box.
		initView();
		et_search = (EditText) findViewById(R.id.res_search);
		et_search.setText(goods_name);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					String txt = et_search.getText().toString().trim();
					// The IME search action starts a new search and returns true to consume the
					// key.
					sendSearch(txt);
					return true;
				}
				return false;
			}
		});

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sp.edit();
		initList();

		// The response handlers use search_listView, adapter and the tip views, which are only
		// assigned below and in initListView. This relies on the asynchronous response arriving
		// after onCreate returns.
		loadData(1, 1, true);
		initListView();
		mark_tip = (LinearLayout) findViewById(R.id.result_tip);
		search_listView = (SlidingXListView) findViewById(R.id.search_listView);
		search_listView.setPullLoadEnable(true);
		search_listView.setXListViewListener(this);
		adapter = new SearchAdapter(SearchResultList.this);
		search_listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		shopcar_bg= (LinearLayout)findViewById(R.id.shopcar_bg);
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.shop_scale);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	// Sets up the HTTP client with 5-second connect and read timeouts, the cart database, the
	// endpoint, and the search keyword and shop id and name taken from the intent.
	private void initView()
	{

		http = new HttpUtils();
		http.configTimeout(5000);
		http.configSoTimeout(5000);
		db = DbUtils.create(this);

		url = "https://api.shop.example/home/goods/searchgoodspublic";
		tip_intent = getString(R.string.tip_intent);
		goods_name = getIntent().getStringExtra("st");
		
		shops_id=getIntent().getStringExtra("shops_id"); //从商家跳过来的id
		shops_name=getIntent().getStringExtra("shops_name"); //从商家跳过来的名字
		LISTCategory2 = new ArrayList<GoodsCategorys>();
	}

	// Needs sp to be set. Missing keys become empty strings, so the equals checks in sendSearch
	// never see null.
	private void initList()
	{
		search1 = sp.getString("search1", ""); //获得搜索关键字
		search2 = sp.getString("search2", "");
		search3 = sp.getString("search3", "");
		search4 = sp.getString("search4", "");
		search5 = sp.getString("search5", "");
		txtSearch[0] = search1;
		txtSearch[1] = search2;
		txtSearch[2] = search3;
		txtSearch[3] = search4;
		txtSearch[4] = search5;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tip_btn:
				loadData(1, 1, true);
				break;
			case R.id.titlebar_cancel:
				finish();
				break;
			case R.id.search_takeout_call: //语音下单
				Toast.makeText(this, "稍后推出语音下单", Toast.LENGTH_LONG).show();
				break;
			// With an empty cart it only shows a message. Otherwise it opens the cart screen in
			// mode 2 for this shop. Both paths reload page 1.
			case R.id.search_shop_cart: //去购物车
				if(count==0)
				{
					Toast.makeText(this, "您还没有选择商品", Toast.LENGTH_LONG).show();
					loadData(1, 1, true);
					return;
				}
				Intent intent_shop = new Intent(this, ShoppingCartActivity.class);
				intent_shop.putExtra("action_type", 2);
				intent_shop.putExtra("shops_id", shops_id);
				intent_shop.putExtra("shops_name", shops_name);
				startActivity(intent_shop);
				loadData(1, 1, true);
				break;
			case R.id.pop_img:
				if (pw != null)
				{
					pw.dismiss();
					setGone();
				}
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 获取当前额度特价商标
		if(Utils.speproduce !=null){
			special = false;
		}else
		{	special = true;
		}
		total_price = 0;
		charts = new HashMap<String, String>();
		try
		{
			// 获取购物车中商品信息
			count = 0;
			// Only this shop's cart rows count. Each row's goods_count is added to count and
			// stored in charts so that getView can show per-item quantities.
			List<Produce> mList = db.findAll(Selector.from(Produce.class).where("shops_id", "=", shops_id));
			if(mList!=null)
			{
				for (int i = 0; i < mList.size(); i++)
				{				
					Produce produce = mList.get(i);
					count += produce.getGoods_count();
					charts.put(produce.getGoods_id(), produce.getGoods_count() + "");
				}
			}
			// The special item is tracked only in memory, not in the database, so it is added to
			// the map, count and total separately as quantity 1, at the price updateChart added.
			if(Utils.speproduce !=null)
			{
				charts.put(Utils.speproduce.getGoods_id(), "1");
				count ++;
				total_price += "1".equals(Utils.speproduce.getIs_promote()) ? Utils.speproduce.getPromote_price() : Utils.speproduce.getTprice();
			}
			adapter.notifyDataSetChanged();
			String price = "0.00";
			if(mList!=null)
			{
				price = getTotalPrice(mList);
			}	
			// 设置总价
			search_charcar.setText("总计 ￥" + price);
			pda.setText(count + "");
		} catch (DbException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	// Empty or blank input is ignored. Otherwise it runs a new page-1 search and pushes the
	// keyword to the front of the five-slot history.
	private void sendSearch(String txt)
	{
		initList();
		if (txt != null && !"".equals(txt))
		{
			goods_name = txt;
			loadData(1, 1, true);
			if (txt != null && !"".equals(txt))
			{
				if (!txtSearch[0].equals(txt))
				{
					search2 = txtSearch[0];
					if (!txtSearch[1].equals(txt))
					{
						search3 = txtSearch[1];
						if (!txtSearch[2].equals(txt))
						{
							search4 = txtSearch[2];
							if (!txtSearch[3].equals(txt))
							{
								search5 = txtSearch[3];
							}
						}
					}
				}
				search1 = txt;

				editor.putString("search1", search1);
				editor.putString("search2", search2);
				editor.putString("search3", search3);
				editor.putString("search4", search4);
				editor.putString("search5", search5);

				editor.commit();
			}

		}
	}

	// Finds the footer and tip views and wires their clicks to onClick. It also builds the
	// category popup; outside touches can dismiss it, and the background drawable is set alongside
	// that.
	private void initListView()
	{
		tv_square_o_se = (ImageView) findViewById(R.id.tv_square_o_se);
		tv_square_o_un = (ImageView) findViewById(R.id.tv_square_o_un);
		lv_chosetwo = (LinearLayout) findViewById(R.id.lv_chosetwo);

		search_takeout_call = (RelativeLayout) findViewById(R.id.search_takeout_call);
		search_takeout_call.setOnClickListener(this);
		search_shop_cart = (LinearLayout) findViewById(R.id.search_shop_cart);
		search_shop_cart.setOnClickListener(this);
		search_charcar = (TextView) findViewById(R.id.search_charcar);
		tv = (TextView) findViewById(R.id.tx);
		tip_title = (TextView) findViewById(R.id.tip_title);
		tip_btn = (Button) findViewById(R.id.tip_btn);
		tip_btn.setOnClickListener(this);
		pda = (TextView) findViewById(R.id.pda);
		titlebar_cancel = (TextView) findViewById(R.id.titlebar_cancel);
		titlebar_cancel.setOnClickListener(this);
		tv_chosetwo = (TextView) findViewById(R.id.tv_chosetwo);
		View popupView = getLayoutInflater().inflate(R.layout.layout_popupwindow, null);
		pop_listView = (ListView) popupView.findViewById(R.id.pop_listView);
		LinearLayout pop_img = (LinearLayout) popupView.findViewById(R.id.pop_img);
		pop_img.setOnClickListener(this);
		pw = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		pw.setTouchable(true);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		// 给下拉列表添加监听事件
		pop_listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				switch (current_index)
				{
					case 2:
						GoodsCategorys type = LISTCategory2.get(position);
						cat_id = type.getCat_id();
						// Row 0 is the "全部" entry. Its stored id is replaced by the empty string
						// so that the server returns every category.
						if (position == 0)
						{
							cat_id = "";
						}
						tv_chosetwo.setText(type.getCat_name());
						tv_square_o_un.setVisibility(View.VISIBLE);
						tv_square_o_se.setVisibility(View.GONE);
						break;
				}
				// A category change always restarts at page 1 and replaces the list. Passing false
				// keeps the button label set by the click above.
				loadData(1, 1, false);
				pw.dismiss();
				setGone();
			}
		});

		pw.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				tv_square_o_un.setVisibility(View.VISIBLE);
				tv_square_o_se.setVisibility(View.GONE);
				pw.dismiss();
				setGone();
			}
		});

		lv_chosetwo.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The popup opens only when there is at least one real category besides the "全部"
				// entry.
				if (LISTCategory2 != null && LISTCategory2.size() > 1)
				{
					current_index = 2;
					typeadapter = new MyCategoryAdapter(LISTCategory2);
					pop_listView.setAdapter(typeadapter);
					typeadapter.notifyDataSetChanged();
					pw.showAsDropDown(lv_chosetwo);
					tv_square_o_un.setVisibility(View.GONE);
					tv_square_o_se.setVisibility(View.VISIBLE);
					setVisibility();
				} else
				{
					Toast.makeText(SearchResultList.this, "没有商品类别", Toast.LENGTH_LONG).show();
				}
			}

		});

	}

	// page 1 clears duitangs and resets currentPage before the request. mType 1 replaces the
	// adapter list and mType 2 appends to it. first lets the response set the category button
	// label to the first server category. Without a network connection it only shows a message and
	// sends nothing.
	private void loadData(int page, int mType, final boolean first)
	{
		if (!NetUtil.isConnected(SearchResultList.this))
		{
			Toast.makeText(SearchResultList.this, tip_intent, Toast.LENGTH_SHORT).show();
			return;
		} else
		{
			if (page == 1)
			{
				duitangs = new LinkedList<Produce>();
				currentPage = 1;
			}

			RequestParams params = new RequestParams();
			params.addQueryStringParameter("cat_id", cat_id);
			params.addQueryStringParameter("goods_name", goods_name); //搜索的关键字
			params.addQueryStringParameter("page", page + "");
			params.addQueryStringParameter("shops_id", shops_id);
			http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() //通过网络获得特定的商品数据集和商品类别集
			{
				@Override
				public void onStart()
				{
					showProgressDialog();
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading)
				{
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					disMissDialog();
					String t = responseInfo.result;
					JSONObject ite;
					try
					{
						ite = new JSONObject(t);
						// The response is expected to carry "code", "message" and "data". Only
						// code "0" is parsed; any other code shows the message as a toast.
						String code = new String(ite.getString("code")); 
						String getmsg = new String(ite.getString("message"));

						if ("0".equals(code))
						{
							// getString returns the text of the "data" value whether it is a
							// nested object or a JSON string, and that text is parsed again here.
							String data = new String(ite.getString("data"));
							JSONObject da = new JSONObject(data);
							JSONArray object1 = da.getJSONArray("goodslist");
							JSONArray object2 = da.getJSONArray("category");
							int length1 = object1.length();
							int length2 = object2.length();

							if (length1 > 0)
							{
								mark_tip.setVisibility(View.GONE);
								search_listView.setVisibility(View.VISIBLE);
							} else
							{
								// An empty result hides the list and shows the "no goods" tip only
								// for a fresh search. An empty load-more leaves the current list
								// in place.
								if (mType == 1)
								{
									mark_tip.setVisibility(View.VISIBLE);
									tip_btn.setVisibility(View.GONE);
									tip_title.setText("没有商品信息");
									search_listView.setVisibility(View.INVISIBLE);
								}
							}
							if (length1 > 0)
							{
								LinkedList<Produce> tempResult = new LinkedList<Produce>();
								for (int i = 0; i < length1; i++)
								{
									pop_listView.setVisibility(View.VISIBLE);
									Produce bean = new Produce();
									JSONObject oj = object1.getJSONObject(i);
									bean.parse(oj);								
									// Each item goes into duitangs and into tempResult: mType 1
									// copies the full duitangs and mType 2 appends only
									// tempResult. This way both lists keep the same items in the
									// same order.
									duitangs.add(bean);
									tempResult.add(bean);

								}
								// Ten or more items keep pull-to-load on. Fewer are taken as the
								// last page.
								if (length1 > 9)
								{
									search_listView.setPullLoadEnable(true);
								} else
								{
									search_listView.setPullLoadEnable(false);
								}

								if (mType == 1)
								{
									adapter.setList(duitangs);
									adapter.notifyDataSetChanged();
								} else if (mType == 2)
								{
									adapter.addItemLast(tempResult);
									adapter.notifyDataSetChanged();
								}

								// Categories are filled only while the list is empty, so later
								// pages and searches keep the first set.
								if (length2 > 0 && LISTCategory2.size() == 0)
								{
									LISTCategory2.clear();

									GoodsCategorys bean = new GoodsCategorys();
									bean.setCat_id("3");
									bean.setCat_name("全部");
									LISTCategory2.add(bean);
									boolean isFirst = first;
									for (int i = 0; i < length2; i++)
									{
										GoodsCategorys bean1 = new GoodsCategorys();
										JSONObject oj = object2.getJSONObject(i);
										bean1.parse(oj);
										LISTCategory2.add(bean1);									
										if (isFirst)
										{
											tv_chosetwo.setText(bean1.getCat_name());
											isFirst = false;
										}

									}
								}
							} else
							{
								search_listView.setPullLoadEnable(false);
								if (mType == 1)
								{
									showToast("没有相关商品");
								} else
								{
									showToast("没有更多商品");
								}
							}
						} else
						{
							showToast(getmsg);
						}
					} catch (Exception e)
					{
					}

				}

				@Override
				public void onFailure(HttpException error, String msg)
				{
					disMissDialog();
					// Any request failure shows the tip layout, whose button retries page 1, and
					// hides the list.
					mark_tip.setVisibility(View.VISIBLE);
					search_listView.setVisibility(View.GONE);
				}
			});
		}

	}
	
	
	// type 0 adds one unit and type 1 removes one, for the item at position in duitangs. The
	// database is changed only for ordinary items: it saves a new row with count 1 and this shop's
	// id, increments an existing row, or decrements it, deleting it at 1. An item whose is_special
	// is "1" or null skips the database.
	private void updateChart(final int type, final int position,final TextView goods_counts,final ImageView goods_mins) {
		Produce produce_chart = duitangs.get(position);						
		String is_special = produce_chart.getIs_special();
		try {
			Produce parent = db.findFirst(Selector.from(Produce.class)
					.where("goods_id", "=", produce_chart.getGoods_id()));
			if (is_special != null && !"1".equals(is_special))
			{ 
				// 普通商品	
				if (parent == null)
				{

					// 保存
					produce_chart.setShops_id(shops_id);
					produce_chart.setGoods_count(1);
					db.save(produce_chart);
				} else
				{									
					int count = parent.getGoods_count();
					if (type == 0)
					{
						parent.setGoods_count(count + 1);
						db.update(parent);
					} else if (type == 1 && count > 1)
					{
						parent.setGoods_count(count - 1);
						db.update(parent);
					} else if (type == 1 && count == 1)
					{
						db.delete(parent);
					}
				}									
			} else 
			{						
				//特殊商品
				goods_counts.setVisibility(View.VISIBLE);
				goods_counts.setText("1");
			}
			// 更新商品数
			String cc = charts.get(produce_chart.getGoods_id());
			if (cc == null || "".equals(cc))
			{
				cc = "0";
			}
			int cou = -1;
			if (type == 0)
			{
				cou = Integer.parseInt(cc) + 1;
			} else if (type == 1)
			{
				cou = Integer.parseInt(cc) - 1;
			}
			duitangs.get(position).setGoods_count(cou);
			charts.put(produce_chart.getGoods_id(), cou + "");
			goods_counts.setText(cou + "");
			if (cou == 0)
			{
				goods_counts.setVisibility(View.GONE);
				goods_mins.setVisibility(View.GONE);
			} else
			{
				goods_counts.setVisibility(View.VISIBLE);
				goods_mins.setVisibility(View.VISIBLE);
			}
			// 设置总价
			String is_promote = produce_chart.getIs_promote();
			// The total moves by one unit price: promote_price when is_promote is "1", otherwise
			// tprice. It is then shown with two decimals.
			if (type == 0)
			{				
				if ("1".equals(is_promote))
				{
					search_charcar.setText("总计 ￥"
							+ getTotalPrice(0, produce_chart.getPromote_price()));
				} else
				{
					search_charcar.setText("总计 ￥"
							+ getTotalPrice(0, produce_chart.getTprice()));
				}
			} else if (type == 1)
			{				
				if ("1".equals(is_promote))
				{
					search_charcar.setText("总计 ￥"
							+ getTotalPrice(1, produce_chart.getPromote_price()));
				} else
				{
					search_charcar.setText("总计 ￥"
							+ getTotalPrice(1, produce_chart.getTprice()));
				}
			}
			// Decrements stop at 0, so count never goes negative.
			if (type == 0)
			{
				count++;
			} else if (type == 1 && count > 0)
			{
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

	private void setGone()
	{

		tv.setVisibility(View.GONE);
	}

	// Shows the dim overlay behind the popup at alpha 155 out of 255.
	private void setVisibility()
	{

		tv.setVisibility(View.VISIBLE);
		tv.getBackground().setAlpha(155);
	}

	// Binds goods rows from its own copy of the list; setList copies rather than keeping the
	// caller's list.
	class SearchAdapter extends BaseAdapter
	{
		LinkedList<Produce> list;
		private Context context;

		public SearchAdapter(Context context)
		{
			this.context = context;
			list = new LinkedList<Produce>();
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = View.inflate(context, R.layout.mark_item, null);
				holder = new ViewHolder();

				holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
				holder.goods_sold_number = (TextView) convertView.findViewById(R.id.goods_sold_number);
				holder.goods_sold_replenishment = (TextView) convertView.findViewById(R.id.goods_sold_replenishment);
				holder.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
				holder.goods_count = (TextView) convertView.findViewById(R.id.goods_count);
				holder.goods_min = (ImageView) convertView.findViewById(R.id.goods_min);
				holder.goods_add = (ImageView) convertView.findViewById(R.id.goods_add);
				holder.goods_add_gray = (ImageView) convertView.findViewById(R.id.goods_add_gray);
				holder.goods_img = (ImageView) convertView.findViewById(R.id.goods_img);
				holder.soldout_img = (ImageView) convertView.findViewById(R.id.soldout_img);

				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			Produce produce = list.get(position);
			String sales_status = produce.getSales_status();
			// Sales status "2" marks an item as sold out: the sold-out badge and the grey add
			// button are shown instead of the normal one.
			if (sales_status != null && "2".equals(sales_status))
			{
				// 已售罄
				holder.soldout_img.setVisibility(View.VISIBLE);
				holder.goods_add.setVisibility(View.GONE);
				holder.goods_add_gray.setVisibility(View.VISIBLE);
			} else
			{
				holder.soldout_img.setVisibility(View.GONE);
				holder.goods_add.setVisibility(View.VISIBLE);
				holder.goods_add_gray.setVisibility(View.GONE);
			}

			String is_promote = produce.getIs_promote();
			String goosname = produce.getGoods_name() + "   " + produce.getSpec() + " ";
			if (is_promote == null)
			{
				holder.goods_name.setText(goosname);
			} else if ("0".equals(is_promote))
			{
				holder.goods_name.setText(goosname);
			} else if ("1".equals(is_promote))
			{ 
				// 特价商品
				SpannableString ss = new SpannableString(goosname);
				Drawable d = getResources().getDrawable(R.drawable.promotion);
				// The promotion icon replaces the trailing space of the name, so it sits right
				// after the spec text.
				d.setBounds(0, 5, d.getIntrinsicWidth() - 30, d.getIntrinsicHeight() - 25);
				VerticalImageSpan span = new VerticalImageSpan(d);
				ss.setSpan(span, goosname.length() - 1, goosname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.goods_name.setText(ss);
			}
			holder.goods_sold_number.setText("已售" + produce.getSold_number() + "件");
			ImageLoader.getInstance().displayImage(produce.getThumbs(), holder.goods_img);
			DecimalFormat df = new DecimalFormat("###0.00");
			holder.goods_price.setVisibility(View.VISIBLE);
			// The row shows shop_price, but the cart total uses promote_price or tprice.
			holder.goods_price.setText("¥" + df.format(produce.getShop_price()));
			String is_replenishment = produce.getIs_replenishment();// 是否有补货
			// When is_replenishment is "1", the add button stays visible but disabled.
			if ("1".equals(is_replenishment))
			{
				holder.goods_sold_replenishment.setVisibility(View.VISIBLE);
				holder.goods_add.setEnabled(false);
			} else
			{
				holder.goods_add.setEnabled(true);
				holder.goods_sold_replenishment.setVisibility(View.GONE);
			}

			if ("1".equals(is_yingye))
			{
				holder.goods_add.setVisibility(View.VISIBLE);
				// The minus button and count show only when charts holds a positive quantity for
				// this goods_id.
				String coun = charts.get(produce.getGoods_id());
				if (coun != null && Integer.parseInt(coun) > 0)
				{
					holder.goods_min.setVisibility(View.VISIBLE);
					holder.goods_count.setVisibility(View.VISIBLE);
					holder.goods_count.setText(coun + "");
				} else
				{
					holder.goods_min.setVisibility(View.GONE);
					holder.goods_count.setVisibility(View.GONE);
				}
			} else
			{
				holder.goods_add.setVisibility(View.GONE);
				holder.goods_min.setVisibility(View.GONE);
				holder.goods_count.setVisibility(View.GONE);
			}

			// New listeners are made on every bind, so a recycled row always acts on its current
			// position.
			final ViewHolder holder1 = holder; // 供内部类使用的 final 引用
			holder.goods_min.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					String is_special = list.get(position).getIs_special();
					// Removing the held special item releases the single special slot before
					// updateChart decrements it.
					if(is_special!=null&&"1".equals(is_special)&&!special)
					{
						special=true;
						Utils.speproduce=null;
					}				
					
					updateChart(1, position, holder1.goods_count, holder1.goods_min);
				}
			});
			holder.goods_add.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Produce produces = list.get(position);
					String sales_status = produces.getSales_status();
					String is_special = produces.getIs_special();
														
					// A special item can be added only while no special item is held, and it is
					// stored in Utils.speproduce with quantity 1. An item with a null is_special
					// matches neither branch, so tapping add does nothing.
					if (is_special != null && "1".equals(is_special)) 
					{		
						
						if(special)  //重置商品数量为1
						{
							special = false;
							Utils.speproduce = produces;
							Utils.speproduce.setGoods_count(1);
							updateChart(0, position, holder1.goods_count, holder1.goods_min);
							int[] start_location = new int[2];
							holder1.goods_add.getLocationInWindow(start_location);// 获取点击商品图片的位置
							buyImg = new ImageView(SearchResultList.this);
							buyImg.setImageResource(R.drawable.button_orange);//设置buyImg的图片
							setAnim(buyImg, start_location);// 开始执行动画
						}else
						{
							String mark_one = getString(R.string.mark_one);
							showToast(mark_one);
						}		
					}
					if (is_special != null && !"1".equals(is_special))
					{	
						updateChart(0, position, holder1.goods_count, holder1.goods_min);
						int[] start_location = new int[2];
						holder1.goods_add.getLocationInWindow(start_location);// 获取点击商品图片的位置
						buyImg = new ImageView(SearchResultList.this);
						buyImg.setImageResource(R.drawable.button_orange);//设置buyImg的图片
						setAnim(buyImg, start_location);// 开始执行动画
					}

				}
			});
			return convertView;
		}

		/**
		 * The page-1 path, which replaces every row.
		 */
		public void setList(LinkedList<Produce> duitangs)
		{
			list.clear();
			list.addAll(duitangs);
		}

		/**
		 * The load-more path. It appends only the new page, which the caller also appended to
		 * duitangs.
		 */
		public void addItemLast(List<Produce> datas)
		{
			list.addAll(datas);
		}

		public class ViewHolder
		{
			public TextView goods_name;
			public TextView goods_sold_number;
			public TextView goods_sold_replenishment;
			public TextView goods_tprice;
			public TextView goods_price;
			public TextView goods_count;
			public ImageView goods_min;
			public ImageView goods_add;
			public ImageView goods_add_gray;
			public ImageView goods_img;
			public ImageView soldout_img;

		}
	}

	// Shows each category's cat_name in the popup list.
	class MyCategoryAdapter extends BaseAdapter
	{
		private List<GoodsCategorys> usedCategorys;

		public MyCategoryAdapter(List<GoodsCategorys> usedCategorys)
		{
			super();
			this.usedCategorys = usedCategorys;
		}

		@Override
		public int getCount()
		{
			return usedCategorys.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			NumberViewHolder mHolder;
			GoodsCategorys usedCategory = usedCategorys.get(position);
			if (convertView == null)
			{
				convertView = View.inflate(SearchResultList.this, R.layout.category_item, null);

				mHolder = new NumberViewHolder();
				mHolder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number_item);

				convertView.setTag(mHolder);
			} else
			{
				mHolder = (NumberViewHolder) convertView.getTag();
			}
			mHolder.tvNumber.setText(usedCategory.cat_name);
			return convertView;
		}

		class NumberViewHolder
		{
			public TextView tvNumber;
		}
	}

	@Override
	public void onRefresh()
	{		
	}
	
	@Override
	public void onLoadMore()
	{
		onLoad();
		currentPage++;
		loadData(currentPage, 2, false);
	}

	private void onLoad()
	{
		search_listView.stopLoadMore();
	}

	// -----------------购物车动画效果------------------------------
	/**
	 * 创建动画层
	 */
	private ViewGroup createAnimLayout()
	{
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 设置view在动画层中的位置
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location)
	{
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * 设置动画
	 */
	private void setAnim(final View v, int[] start_location)
	{
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);//把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		int[] end_location = new int[2];// 存储动画结束位置的X、Y坐标
		search_charcar.getLocationInWindow(end_location);// shopCart是那个购物车
		ImageView bom_chart = (ImageView)findViewById(R.id.search_bom_chart);
		int[] bom_chart_location = new int[2];// 存储动画结束位置的X、Y坐标
		bom_chart.getLocationInWindow(bom_chart_location);
		// 计算位移
		int endX = 0 - start_location[0] + 20 + bom_chart_location[0];// 动画位移的X坐标
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);//把X和Y轴的方向位移加到组合动画
		set.setDuration(200);// 动画的执行时间
		view.startAnimation(set);
		set.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationStart(Animation arg0) {
				v.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {				
				// At the end the marker is hidden and the cart background plays its scale
				// animation.
				v.setVisibility(View.GONE);
				shopcar_bg.startAnimation(operatingAnim);
			}				
		});
	}

	// Adds each row's unit price times its quantity to total_price, using promote_price when
	// is_promote is "1" and tprice otherwise. It returns the total to two decimals. Callers must
	// reset total_price first.
	@SuppressLint("DefaultLocale")
	private String getTotalPrice(List<Produce> mList)
	{
		for (Produce produce : mList)
		{					
			String is_promote = produce.getIs_promote();
			if ("1".equals(is_promote))
			{
				total_price += produce.getPromote_price() * produce.getGoods_count();
			} else
			{
				total_price += produce.getTprice() * produce.getGoods_count();
			}
		}
		return String.format("%.2f", total_price);
	}

	// tag 0 adds unit to the running total and any other tag subtracts it. Example: total 12.00
	// with tag 1 and unit 3.5 gives "8.50".
	@SuppressLint("DefaultLocale")
	private String getTotalPrice(int tag, double unit)
	{
		if (tag == 0)
		{
			total_price += unit;
		} else
		{
			total_price -= unit;
		}
		return String.format("%.2f", total_price);
	}
}
