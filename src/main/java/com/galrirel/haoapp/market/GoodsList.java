/*
 * Shows one shop's goods: a category list on the left picks what a MarketFragment (and, for
 * special goods, a SpecialgoodsFragment) shows in the shared R.id.right container, while a bottom
 * bar shows the cart's item count and total price. onCreate reads Intent extras in initData,
 * builds the HTTP, database and bitmap helpers and fetches the notice in initdHttp, then initView
 * creates the fragments and fetches the categories. The fragments are added afterwards only on a
 * fresh create. onResume rebuilds count and total_price from the local Produce table for this
 * shops_id, and the fragment reports later cart changes through onTotalPrice and
 * onAnmiCartSelected. Both network calls POST shops_id and act only when the JSON "code" is "0".
 */
package com.galrirel.haoapp.market;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galrirel.haoapp.BaseActivity;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Utils;
import com.galrirel.haoapp.bean.CategoryInfo;
import com.galrirel.haoapp.db.Produce;
import com.galrirel.haoapp.shoppingcart.DialogUtil;
import com.galrirel.haoapp.shoppingcart.ShoppingCartActivity;
import com.lidroid.xutils.BitmapUtils;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.alnovik.util.NetUtil;
import net.alnovik.util.app.App;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class GoodsList extends BaseActivity implements View.OnClickListener,
		MarketFragment.OnAnmiCartListener {

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("topstack", 0);
		super.onSaveInstanceState(savedInstanceState);
	}
	@ViewInject(R.id.titlebar_right_text)             private TextView titlebar_right_text;
	@ViewInject(R.id.titlebar_linear_left)            private LinearLayout titlebar_linear_left;
	@ViewInject(R.id.titlebar_linear_right)           private LinearLayout titlebar_linear_right;
	@ViewInject(R.id.bottom_txt)                      private LinearLayout bottom_txt;
	@ViewInject(R.id.bottom_line)                     private LinearLayout bottom_line;
	@ViewInject(R.id.pda_lin)                         private LinearLayout pda_lin;
	@ViewInject(R.id.bottom_frame)                    private FrameLayout bottom_frame;
	
	@ViewInject(R.id.titlebar_right_image)            private ImageButton titlebar_right_image;
	@ViewInject(R.id.mark_free)                       private TextView mark_free;
	@ViewInject(R.id.mark_charcar)                    private TextView mark_charcar;
	@ViewInject(R.id.pda)                             private TextView pda;
	@ViewInject(R.id.titlebar_mid_text)               private TextView titlebar_mid_text;
	@ViewInject(R.id.message_content)                 private TextView message_content;
	@ViewInject(R.id.btn_txt)                         private TextView btn_txt;
	@ViewInject(R.id.mark_free_right)                 private TextView mark_free_right;
	
	@ViewInject(R.id.mark_sel)                        private TextView mark_sel;
	@ViewInject(R.id.shopcar_bg)                      private LinearLayout shopcar_bg;
	@ViewInject(R.id.goods_types)                     private ListView listView;
	@ViewInject(R.id.messages)                        private RelativeLayout messages;
	
	@ViewInject(R.id.line_no_connect)                 private LinearLayout line_no_connect;
	@ViewInject(R.id.ll_goods_search)                 private LinearLayout ll_goods_search;
	@ViewInject(R.id.btn_load)                        private Button btn_load;
	@ViewInject(R.id.bottom_content)                  private FrameLayout bottom_content;
	@ViewInject(R.id.content_list)                    private LinearLayout contents;
	
	/**
	 * Set from Intent extras in initData: freedeliverymaxprice becomes "" when missing, and
	 * is_yingye becomes "1" when null or empty.
	 */
	private String freedeliverymaxprice;
	private String shops_name;
	private String shops_id;
	private String server_price;
	/**
	 * Category to preselect and load when comeIn_type is not "0"; goods_id is handed to
	 * right_fragment along with it.
	 */
	private String categroy_id;
	private String goods_id;
	private String special_goods;
	private String is_yingye;
	private String cat_id;
	private String dis=null;
	private SpecialgoodsFragment special_fragment;
	private MarketFragment right_fragment;
	private LinkedList<Produce> duitangs = new LinkedList<Produce>();
	private CategoryInfo.Category goodds;
	/**
	 * Backing list of the category adapter (the same instance is passed in, not a copy), so a list
	 * click position indexes it directly. With special_goods "1", initData puts the special entry
	 * at index 0, and loadCategorys appends the rest.
	 */
	private List<CategoryInfo.Category> categroylist;
	private List<CategoryInfo.Attribute> attributelist;
	private CategoryInfo categroyInfolist;
	private MyCategoryAdapter typeadapter;
	private String url;
	private DbUtils db;
	/**
	 * Number of cart items for this shop: recomputed in onResume and moved by one per onTotalPrice
	 * call. A value of 0 blocks both cart buttons.
	 */
	private int count = 0;
	private String is_authentic = "1";
	private Animation operatingAnim;
	private ImageView buyImg;
	private BitmapUtils bitmapUtils;
	private FragmentManager fragmentManager;
	/**
	 * Begun in initView and committed once in onCreate. A FragmentTransaction can be committed
	 * only once, so later show/hide changes each begin a new one.
	 */
	private FragmentTransaction transaction;
	private HttpUtils http;
	private String content;
	/**
	 * Read as a double with default 0.0; it is forwarded to the cart and search screens and
	 * appears in the setFree text.
	 */
	double minprice;
	/**
	 * "0" means a normal entry that selects the first category; any other value opens on
	 * categroy_id, with goods_id passed to the fragment.
	 */
	private String comeIn_type = "0";
	class Goods {
		String No;
		String Name;

	}

	/**
	 * When offline only a toast is shown. Otherwise, on code "0" the notice bar shows data.Title
	 * and keeps data.Content for showSaveDialog. An empty Title hides the bar. Network failures
	 * and any parse exception leave the bar as it was.
	 */
	private void loadNotice() {

		if (!NetUtil.isConnected(this)) {

			String tip_intent = getString(R.string.tip_intent);
			Toast.makeText(this, tip_intent, Toast.LENGTH_SHORT).show();
		} else {
			
			url = "https://app.market.example/home/shops/notice";
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("shops_id", shops_id);
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {

				}

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					try {
						JSONObject json = new JSONObject(arg0.result);
						String code = json.getString("code");
						if ("0".equals(code)) {
							String data = json.getString("data");
							JSONObject da = new JSONObject(data);
							String Title = da.getString("Title");
							// org.json's getString throws when the key is absent, so a reply
							// without "Title" lands in the empty catch rather than hiding the bar.
							if (Title == null || "".equals(Title)) {
								messages.setVisibility(View.GONE);
							} else {
								
							
								message_content.setText(Title);
								
								content = da.getString("Content");
								
								messages.setVisibility(View.VISIBLE);
								
							}
						}
					} catch (Exception e) {
					}
				}

			});
		}
	}
	
	

	/**
	 * Fetches this shop's categories (version "1.1") with a progress dialog shown from onStart,
	 * and dismissed on both success and failure. When offline, noIntent gets the not-connected
	 * message, which keeps the retry button available.
	 */
	private void loadCategorys() {
		if (!NetUtil.isConnected(this)) {

			noIntent("设备未联网");
		} else {
			
			url = "https://app.market.example/home/goods/categorylist";
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("shops_id", shops_id);
			params.addQueryStringParameter("version", "1.1");
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					App.getApp().disMissDialog();
					// An empty message shows the network tip and keeps the retry button.
					noIntent("");
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {

				}

				@Override
				public void onStart() {
					
					App.getApp().showProgressDialog(getString(R.string.loading),GoodsList.this);
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					
					App.getApp().disMissDialog();
					try {
						JSONObject json = new JSONObject(arg0.result);
						String code = json.getString("code");
						if ("0".equals(code)) {
								// A successful reply shows the content views and hides the error
								// panel, undoing an earlier noIntent shown before a retry.
								messages.setVisibility(View.VISIBLE);
								contents.setVisibility(View.VISIBLE);
								bottom_content.setVisibility(View.VISIBLE);
								line_no_connect.setVisibility(View.GONE);
								// fastjson maps "data" onto CategoryInfo. Attributes whose field
								// is "is_promote" or "is_hot" become pseudo-categories whose
								// cat_id is the field name, placed before the server categories.
								// Example: special_goods "1", attributes [is_hot], categories [A,
								// B] gives [special "0", is_hot, A, B].
								categroyInfolist = JSON.parseObject(json.getString("data"), CategoryInfo.class);
								attributelist = categroyInfolist.attributeList;
								if(attributelist !=null&&attributelist.size()>0)
								{
									for (int i = 0; i < attributelist.size(); i++) {
										if ("is_promote".equals(attributelist.get(i).attribute_field)) {
											CategoryInfo.Category cate_special = new CategoryInfo.Category();
											cate_special.cat_id = attributelist.get(i).attribute_field;
											cate_special.cat_name = attributelist.get(i).attribute_name;
											categroylist.add(cate_special);
										}
										if ("is_hot".equals(attributelist.get(i).attribute_field)) {
											CategoryInfo.Category cate_hot = new CategoryInfo.Category();
											cate_hot.cat_id = attributelist.get(i).attribute_field;
											cate_hot.cat_name = attributelist.get(i).attribute_name;
											categroylist.add(cate_hot);
										}
									}
									
								}
								List<CategoryInfo.Category> categroyResult = categroyInfolist.categoryList;
								if (categroyResult != null && categroyResult.size() > 0) {
									categroylist.addAll(categroyResult);
								}
								if (categroylist.size() > 0) {
									
									// Normal entry loads the first category, unless special goods
									// are on. In that case index 0 is the special entry, which
									// special_fragment already shows. The adapter's highlight
									// stays at its default 0.
									if ("0".equals(comeIn_type)) {
										if (!"1".equals(special_goods)) {
											right_fragment.load(categroylist.get(0).cat_id);
										}
										typeadapter = new MyCategoryAdapter(categroylist);
										listView.setAdapter(typeadapter);
										
									} else {
										
										// Deep-link entry: loads categroy_id and moves the
										// highlight to the row whose cat_id matches. With no
										// match, the highlight stays on row 0.
										right_fragment.load(categroy_id);
										typeadapter = new MyCategoryAdapter(categroylist);
										listView.setAdapter(typeadapter);
										for (int i = 0; i < categroylist.size(); i++) {
											if (categroy_id.equals(categroylist.get(i).cat_id)) {
												typeadapter.setSelitem(i);
												typeadapter.notifyDataSetChanged();
											}
										}

									}
								} else {
									if (!"1".equals(special_goods)) {
										noIntent("暂无上架商品");
									}
								}
						}
					} catch (Exception e) {
					}
				}

			});
		}
	}

	/**
	 * Swaps the content for the error panel. An empty message or the not-connected message shows
	 * the network tip and leaves btn_load as it is. Any other message is shown as given and hides
	 * btn_load, so no retry is offered. Nothing here makes btn_load visible again.
	 */
	private void noIntent(String message) {
		messages.setVisibility(View.GONE);
		contents.setVisibility(View.GONE);
		bottom_content.setVisibility(View.GONE);
		line_no_connect.setVisibility(View.VISIBLE);
		String tip_intent = getString(R.string.tip_intent);
		if ("".equals(message) || "设备未联网".equals(message)) {
			btn_txt.setText(tip_intent);
		} else {
			btn_txt.setText(message);
			btn_load.setVisibility(View.GONE);
		}
	}

	/**
	 * getItem returns null and getItemId returns 0, which is why the click listener reads
	 * categroylist by position instead of using these methods. selitem, default 0, is the one
	 * highlighted row.
	 */
	class MyCategoryAdapter extends BaseAdapter {
		List<CategoryInfo.Category> usedCategorys;
		private int selitem = 0;

		public MyCategoryAdapter(List<CategoryInfo.Category> usedCategorys) {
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

		public void setSelitem(int selitem) {
			this.selitem = selitem;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled through the holder stored as the view's tag. Both colour branches
			// below must set text and background, or a reused row would keep its old highlight.
			NumberViewHolder mHolder;
			CategoryInfo.Category usedCategory = usedCategorys.get(position);
			if (convertView == null) {
				convertView = View.inflate(GoodsList.this, R.layout.goods_category_item, null);
				mHolder = new NumberViewHolder();
				mHolder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number_item);
				convertView.setTag(mHolder);
			} else {
				mHolder = (NumberViewHolder) convertView.getTag();
			}
			mHolder.tvNumber.setText(usedCategory.cat_name);
			if (selitem == position) {
				mHolder.tvNumber.setTextColor(getResources().getColor(R.color.white));
				mHolder.tvNumber.setBackgroundResource(R.drawable.goods_types);

			} else {
				mHolder.tvNumber.setTextColor(getResources().getColor(R.color.goods_txt));
				mHolder.tvNumber.setBackgroundColor(getResources().getColor(R.color.white));
			}
			return convertView;
		}

		class NumberViewHolder {
			public TextView tvNumber;
		}

	}

	@Override
	@OnClick({ R.id.titlebar_linear_left, R.id.titlebar_linear_right, R.id.mark_sel, R.id.shopcar_bg,
		R.id.ll_goods_search,R.id.btn_load })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_linear_left:
			finish();
			break;
		case R.id.titlebar_linear_right:
			// Forwards the "flag" extra this screen received (default true) on to the shop detail
			// screen.
			boolean flag=getIntent().getBooleanExtra("flag", true);
		
			Intent init = new Intent(this, MarketDetail.class);
			init.putExtra("dis", dis);
			init.putExtra("shops_id", shops_id);
			init.putExtra("shops_name", shops_name);
			init.putExtra("is_authentic", is_authentic);
			init.putExtra("flag", flag);
			startActivity(init);

			break;
		case R.id.mark_sel:
			// With an empty cart only a toast is shown. mark_sel and shopcar_bg otherwise open the
			// same cart screen, with action_type 2 and the same extras.
			if (count == 0) {
				Toast.makeText(this, "请先选择商品", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent_shop = new Intent(this, ShoppingCartActivity.class);
			intent_shop.putExtra("action_type", 2);
			intent_shop.putExtra("shops_id", shops_id);
			intent_shop.putExtra("shops_name", shops_name);
			intent_shop.putExtra("minprice", minprice);
			intent_shop.putExtra("freedeliverymaxprice", freedeliverymaxprice);
			intent_shop.putExtra("server_price", server_price);
			startActivity(intent_shop);
			break;
		case R.id.shopcar_bg:

			if (count == 0) {
				Toast.makeText(this, "请先选择商品", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, ShoppingCartActivity.class);
			intent.putExtra("action_type", 2);
			intent.putExtra("shops_id", shops_id);
			intent.putExtra("shops_name", shops_name);
			intent.putExtra("minprice", minprice);
			intent.putExtra("freedeliverymaxprice", freedeliverymaxprice);
			intent.putExtra("server_price", server_price);
			startActivity(intent);
			break;
		case R.id.ll_goods_search:
			Intent intent_search = new Intent(this, GoodsSearch.class);
			intent_search.putExtra("shops_id", shops_id);
			intent_search.putExtra("shops_name", shops_name);
			intent_search.putExtra("freedeliverymaxprice", freedeliverymaxprice);
			intent_search.putExtra("minprice", minprice);
			intent_search.putExtra("server_price", server_price);
			startActivity(intent_search);
			break;
		// Retry reruns both fetches. loadCategorys restores the content views itself on success.
		case R.id.btn_load:
			
			loadNotice();
			loadCategorys();
			break;
		default:
			break;
		}
	}

	private ViewGroup anim_mask_layout;// 动画层

	/**
	 * Adds a full-screen transparent LinearLayout, with id Integer.MAX_VALUE, on top of the
	 * window's decor view, so the flying dot can move across every other view. Each setAnim call
	 * creates a new one.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Places the view at a window position through margins. Example: location {120, 800} gives
	 * leftMargin 120 and topMargin 800.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * Flies a dot from the tapped item toward the cart. X moves linearly and Y accelerates, which
	 * traces a curve. endX = bom_chart x + 20 − start x, and endY = mark_charcar y − start y.
	 * Example: start {300, 900}, bom_chart x 40, mark_charcar y 1700 gives endX −240 and endY 800.
	 */
	private void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
		mark_charcar.getLocationInWindow(end_location);

		ImageView bom_chart = (ImageView) findViewById(R.id.bom_chart);
		int[] bom_chart_location = new int[2];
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

		// AnimationSet(false) lets each child keep its own interpolator. setDuration on the set
		// applies 200 ms to both children.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(200);// 动画的执行时间
		// The listener is attached after startAnimation. The callbacks fire only as later frames
		// are drawn, so it still receives start and end.
		view.startAnimation(set);
		// 动画结束后隐藏小球,并播放购物车的缩放动画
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
				// Hides the dot once it lands, then plays the shop_scale bounce on the cart
				// background.
				v.setVisibility(View.GONE);
				shopcar_bg.startAnimation(operatingAnim);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared static special product so a later screen does not count it in its
		// cart.
		Utils.speproduce = null;
	}

	private final String mPageName = "GoodsList";

	/**
	 * Rebuilds the bottom bar from storage on each return to the screen. total_price, charts and
	 * count are reset first, because the later code only adds to them. charts maps goods_id to
	 * that row's count as a string.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this);
		total_price = 0;
		charts = new HashMap<String, String>();
		try {
			count = 0;			
			List<Produce> mList= db.findAll(Selector.from(Produce.class).where("shops_id","=",shops_id));
			
			if (mList != null) {
				for (int i = 0; i < mList.size(); i++) {
				    Produce produce = mList.get(i);
					count += produce.getGoods_count();
					charts.put(produce.getGoods_id(), produce.getGoods_count() + "");
				}
				
			}
			
			if (Utils.speproduce != null) {

				// duitangs is never filled in this class, so this loop finds nothing.
				for (int i = 0; i < duitangs.size(); i++) {
					Produce produce = duitangs.get(i);
					if (produce.getGoods_id().equals(Utils.speproduce.getGoods_id())) {

					}
				}
				// The special product counts as one item and adds one unit price before
				// getTotalPrice adds the stored rows. Example: a special product at shop price
				// 5.0, not promoted, plus one row of 2 × 3.5 gives count 3 and "12.00".
				count += 1;
				charts.put(Utils.speproduce.getGoods_id(), Utils.speproduce.getGoods_count()
						+ "");
				total_price += "1".equals(Utils.speproduce.getIs_promote()) ? Utils.speproduce.getPromote_price() : Utils.speproduce.getShop_price();
			}
			// With no stored rows (null list) the label shows "0.00".
			String price = "0.00";
			if (mList != null) {
				price = getTotalPrice(mList);
			}
			mark_charcar.setText("总价：￥" + price);
			pda.setText(count + "");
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

	/**
	 * Running cart total shared by onResume, both getTotalPrice overloads and onTotalPrice.
	 */
	private HashMap<String, String> charts;
	double total_price = 0;

	/**
	 * Adds to the current total_price instead of starting from zero, so callers reset it first, as
	 * onResume does. Each row uses promote_price when is_promote is "1", or shop_price otherwise,
	 * times goods_count. The result is formatted to two decimals.
	 */
	@SuppressLint("DefaultLocale") 
	private String getTotalPrice(List<Produce> mList) {
		for (Produce produce : mList) {
				String is_promote = produce.getIs_promote();
				if("1".equals(is_promote)){
					total_price += produce.getPromote_price() * produce.getGoods_count();
				}else{
					total_price += produce.getShop_price() * produce.getGoods_count();
				}

		}
		return String.format("%.2f", total_price);
	}

	/**
	 * Tag 0 adds unit and any other tag subtracts it. Only the returned text is clamped at zero:
	 * from 3.0 with tag 1 and unit 5.0, total_price becomes −2.0 and "0.00" is returned.
	 */
	@SuppressLint("DefaultLocale") 
	private String getTotalPrice(int tag, double unit) {
		if (tag == 0) {
			total_price += unit;
		} else {
			total_price -= unit;
		}
		return String.format("%.2f", total_price < 0 ? 0.0 : total_price);
	}

	/**
	 * The text is built from minprice and freedeliverymaxprice. Example: minprice 20.0 and
	 * freedeliverymaxprice "50" give "20.0元起送；满50元免配送费", since a double is concatenated with its
	 * ".0".
	 */
	private void setFree(String unit) {
		String temp=minprice+"元起送；满"+freedeliverymaxprice+"元免配送费";
		mark_free.setTextColor(getResources().getColor(R.color.txtcolor));
		mark_free.setText(temp);
		mark_free_right.setVisibility(View.GONE);
		mark_charcar.setTextColor(getResources().getColor(R.color.main_color));

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chenyl_goods_list);
		ViewUtils.inject(this);
		// Order matters here. inject must come before any view access, and initdHttp must create
		// http and db before initView calls loadCategorys and before onResume queries the
		// database.
		initData();
		initdHttp();
		initView();
		// Fragments are added only on a fresh create. After a restore the FragmentManager
		// re-creates the old instances, and those take the place of the ones initView created.
		if (savedInstanceState == null) {
			
			if ("0".equals(comeIn_type)) {
				if ("1".equals(special_goods)) {
					// Both fragments share R.id.right. right_fragment stays hidden under the
					// highlighted special entry until a list click shows it.
					transaction.add(R.id.right, special_fragment, "special").add(R.id.right, right_fragment, "right").hide(right_fragment).commit();
				} else {
					transaction.add(R.id.right, right_fragment, "right").commit();
				}
			} else {
				transaction.add(R.id.right, right_fragment, "right").commit();
				// These fields are set after commit(). The commit only runs later on the main
				// thread, so they are in place before the fragment attaches.
				right_fragment.cat_id=categroy_id;
				right_fragment.shops_id=shops_id;
				right_fragment.goods_id=goods_id;
				
			}

		} else {
			// After a restore, the references point to the re-created fragments. The loadCategorys
			// callback from initView reads right_fragment only when it runs, so it reaches the
			// restored instance.
			right_fragment = (MarketFragment) fragmentManager.findFragmentByTag("right");
			if (fragmentManager.findFragmentByTag("special") != null) {
				special_fragment = (SpecialgoodsFragment) fragmentManager.findFragmentByTag("special");
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		categroylist = new ArrayList<CategoryInfo.Category>();
		freedeliverymaxprice = getIntent().getStringExtra("freedeliverymaxprice");
		if (freedeliverymaxprice == null) {
			freedeliverymaxprice = "";
		}
		special_goods = getIntent().getStringExtra("special_goods");
		// The special entry uses cat_id "0", which the list click uses to switch to
		// special_fragment.
		if ("1".equals(special_goods)) {
			goodds = new CategoryInfo.Category();
			goodds.cat_id = "0";
			goodds.cat_name = "特卖商品";
			categroylist.add(goodds);
		}
		minprice=getIntent().getDoubleExtra("minprice", 0.0);
		is_authentic = getIntent().getStringExtra("is_authentic");
		dis=getIntent().getStringExtra("dis");
		comeIn_type = getIntent().getStringExtra("comeIn_type");
		if (comeIn_type == null) {
			comeIn_type = "0";
		}
		categroy_id = getIntent().getStringExtra("categroy_id");
		goods_id = getIntent().getStringExtra("goods_id");

		shops_id = getIntent().getStringExtra("shops_id");
		shops_name = getIntent().getStringExtra("shops_name");
		server_price = getIntent().getStringExtra("server_price");
		is_yingye = getIntent().getStringExtra("is_yingye");
		if (is_yingye == null || "".equals(is_yingye)) {
			is_yingye = "1";
		}

	}

	/**
	 * Both connect and socket timeouts are 5000 ms. The bitmap loader uses three threads and shows
	 * default_product while loading and when loading fails.
	 */
	private void initdHttp() {
		db = DbUtils.create(this);
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configThreadPoolSize(3);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_product); // 默认背景图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_product);
		http = new HttpUtils();
		http.configTimeout(5000);
		http.configSoTimeout(5000);
		loadNotice();
	}

	/**
	 * Creates fresh fragment instances and begins the transaction that onCreate fills and commits.
	 * It also starts the category fetch, so http must already exist.
	 */
	private void initView() {
		fragmentManager = getFragmentManager();
		transaction = fragmentManager.beginTransaction();
		special_fragment = new SpecialgoodsFragment();
		right_fragment = new MarketFragment();
		if (shops_name != null && !"".equals(shops_name)) {
			titlebar_mid_text.setText(shops_name);
		} else {
			titlebar_mid_text.setText("北京");
		}
		titlebar_linear_left.setVisibility(View.VISIBLE);
		titlebar_linear_right.setVisibility(View.VISIBLE);
		titlebar_right_image.setVisibility(View.GONE);
		titlebar_right_text.setVisibility(View.VISIBLE);
		titlebar_right_text.setText(getString(R.string.merchant_detail));
		// The cart bounce played when the flying dot lands. It is loaded once and reused for each
		// add.
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.shop_scale);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		loadCategorys();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The position indexes categroylist, which the adapter shares. Fragments are
				// swapped only when special goods are on, with cat_id "0" showing
				// special_fragment. right_fragment.load runs for every click, including the
				// special entry.
				String cat_id = categroylist.get(arg2).cat_id;
				if ("1".equals(special_goods)) {
					if ("0".equals(cat_id)) {
						getFragmentManager().beginTransaction().hide(right_fragment).show(special_fragment).commit();
					} else {
						getFragmentManager().beginTransaction().hide(special_fragment).show(right_fragment).commit();
					}
				}
				right_fragment.cat_id = cat_id;
				right_fragment.load(cat_id);

				typeadapter.setSelitem(arg2);
				typeadapter.notifyDataSetChanged();
			}
		});
		// When is_yingye is not "1", search is disabled and bottom_txt takes the place of the cart
		// bar.
		if("1".equals(is_yingye)){
			
		}else{
			ll_goods_search.setEnabled(false);
		}
		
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

	/**
	 * The fragment passes the tapped item's window coordinates, and a new dot ImageView is created
	 * for each add.
	 */
	@Override
	public void onAnmiCartSelected(int[] start_location) {
		buyImg = new ImageView(this);
		buyImg.setImageResource(R.drawable.button_orange);
		setAnim(buyImg, start_location);
	}

	/**
	 * Tag 0 adds one item and any other tag removes one. unit is the new total as text: "12.50"
	 * sets total_price to 12.5 and the label to "总价：￥12.50". A non-numeric unit makes parseDouble
	 * throw NumberFormatException.
	 */
	@Override
	public void onTotalPrice(int tag, String unit) {
		if (tag == 0) {
			count += 1;
		} else {
			count -= 1;
		}
		pda.setText(count + "");
		if (count == 0) {
			pda_lin.setVisibility(View.GONE);
		} else {
			pda_lin.setVisibility(View.VISIBLE);
		}
		total_price = Double.parseDouble(unit);
		mark_charcar.setText("总价：" + "￥" + unit);
		setFree(unit);
	}

	/**
	 * Shows the notice Content saved by loadNotice after ToDBC, or an empty text when no content
	 * has arrived. Tapping outside or the close icon dismisses the dialog.
	 */
	private void showSaveDialog() {
		final Dialog dialog = new Dialog(GoodsList.this, R.style.MyDialog);
		View view = View.inflate(this, R.layout.dialog_messages, null);
		ImageView dialog_close = (ImageView) view.findViewById(R.id.dialog_close);
		dialog_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		TextView txt = (TextView) view.findViewById(R.id.tv_alert_content);
		txt.setText(content == null ? "" : ToDBC(content));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		DialogUtil.setDialogConfig(dialog, getWindow(), 0.8f, 1.0f);
		dialog.show();
	}

	/**
	 * Maps the ideographic space (12288) to an ASCII space, and full-width ASCII forms
	 * (65281–65374) to ASCII by subtracting 65248. Example: 65313 becomes 65, 'A'. Every other
	 * char is left unchanged.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	public void goDialog(View v) {
		showSaveDialog();
	}
	/**
	 * Shrinks the notice bar from its current height to 0 over 500 ms, writing the same
	 * LayoutParams on every frame, then sets it GONE when the animation ends.
	 */
	public void goClose(View v) {
		final ViewGroup.LayoutParams lp = messages.getLayoutParams();
		int originalHeight = messages.getHeight();
		ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0)
				.setDuration(500);
		animator.start();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				lp.height = (Integer) valueAnimator.getAnimatedValue();
				messages.setLayoutParams(lp);
			}
		});
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			@Override
			public void onAnimationEnd(Animator arg0) {
				
				messages.setVisibility(View.GONE);
				
			}
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
	}

	@SuppressLint("HandlerLeak") private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};
}
