/*
 * Shows one shop's goods for a chosen category in a list, fetched by POST and cached per category,
 * and lets the user add or remove items from a cart kept in a local database. load(cat_id) either
 * reuses a cached list or calls loadData, whose callback fills the adapter and posts a handler
 * message that scrolls to goods_id. The row buttons call updateChart, which changes the database
 * record, the in-memory charts map, the cart count and the running total_price, and reports the
 * new total to the host through OnAnmiCartListener. onResume rebuilds charts, count and
 * total_price from the database plus the pending special item in Utils.speproduce, and getView
 * reads charts, so onResume must run before rows bind. Only one special item may be in the cart at
 * a time; the special flag guards this.
 */
package com.galrirel.haoapp.market;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Utils;
import com.galrirel.haoapp.db.Produce;
import com.galrirel.haoapp.shoppingcart.ShoppingCartActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.alnovik.util.XLog;
import net.alnovik.util.app.App;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页商品详细
 *
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MarketFragment extends Fragment implements View.OnClickListener {

	private HttpUtils http;
	private DbUtils db;
	private String url;
	private TextView tip_title;
	private LinearLayout mark_tip;
	private ListView mark_listView;
	private String tip_intent;
	/**
	 * Category key sent with the request and used as the key of lists; the values "is_hot" and
	 * "is_promote" switch the request to a hot or promoted filter instead of a cat_id.
	 */
	public String cat_id = "22";
	private MarkAdapter adapter;
	/**
	 * Full list for the current category; the same instance is stored in lists, so items appended
	 * to it later also show up in the cache.
	 */
	private LinkedList<Produce> duitangs;
	/**
	 * Per-category cache of loaded goods; load() serves a category from here without a new
	 * request.
	 */
	private HashMap<String, LinkedList<Produce>> lists;
	private PopupWindow pw;
	private TextView tv;
	/**
	 * Read from the activity intent; scopes both the goods request and the cart database queries.
	 */
	public String shops_id;
	private String shops_name;
	/**
	 * Total units in the cart, including a pending special item; the cart button refuses to open
	 * while it is 0.
	 */
	private int count = 0;// 购物车数量
	/**
	 * True while no special item is in the cart; set false once one is added, and onResume sets it
	 * from Utils.speproduce.
	 */
	private boolean special = true;
	private String dis = null;
	private String is_authentic = "1";
	private String is_yingye = "1";
	/**
	 * Quantities are stored as strings; the map is recreated in onResume and read by getView and
	 * updateChart.
	 */
	private HashMap<String, String> charts;//<goods_id,num>
	@SuppressLint("HandlerLeak")
	private Handler m_Handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				if (goods_id != null) {
					for (int i = 0; i < duitangs.size(); i++) {
						if (goods_id.equals(duitangs.get(i).getGoods_id())) {
							mark_listView.setSelection(i);
						}
					}
				}
				break;
			}
		}
	};
	/**
	 * Stays null if the host activity does not implement the interface; each use checks for null.
	 */
	OnAnmiCartListener listener;
	/**
	 * Goods to scroll to after a load; when null, the scroll message does nothing.
	 */
	public String goods_id;
	DisplayImageOptions defaultOptions;
	/**
	 * Running cart total; reset and rebuilt in onResume, then adjusted by each add or remove
	 * click.
	 */
	double total_price=0.0;
	String price="0.00";

	
	private Animation operatingAnim;
	public MarketFragment() {
	}
	/**
	 * A host that does not implement OnAnmiCartListener causes a ClassCastException here, which is
	 * caught and printed, leaving listener null.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (OnAnmiCartListener) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// lists must exist before load() is called, and initView reads the activity intent, so
		// both run before the views are looked up.
		View view = inflater.inflate(R.layout.chenyl_market_fragment, null);
		lists = new HashMap<String, LinkedList<Produce>>();
		initView();
		tip_title = (TextView) view.findViewById(R.id.tip_title);
		mark_tip = (LinearLayout) view.findViewById(R.id.mark_tip);
		mark_listView = (ListView) view.findViewById(R.id.mark_listView);
		adapter = new MarkAdapter(getActivity());
		mark_listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// These overwrite the field defaults and become null when the intent lacks the extras.
		is_authentic = getActivity().getIntent().getStringExtra(
				"is_authentic");
		dis = getActivity().getIntent().getStringExtra("dis");
		operatingAnim= AnimationUtils.loadAnimation(getActivity(), R.anim.shop_scale);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		return view;
	}

	/**
	 * Sets up networking with 5000 ms connect and socket timeouts, the cart database, the endpoint
	 * and the shop extras from the intent.
	 */
	private void initView() {
		http = new HttpUtils();
		http.configTimeout(5000);
		http.configSoTimeout(5000);
		db = DbUtils.create(getActivity());
		url = "https://app.shop-host.example/home/goods/getsupermarkgoods";
		tip_intent = getString(R.string.tip_intent);
		shops_id = getActivity().getIntent().getStringExtra("shops_id");
		shops_name = getActivity().getIntent().getStringExtra("shops_name");
		is_yingye = getActivity().getIntent().getStringExtra("is_yingye");

		// The same placeholder covers loading, empty URI and failure; RGB_565 uses 2 bytes per
		// pixel instead of 4, and images are cached on disk only.
		defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_product)
				.showImageForEmptyUri(R.drawable.default_product)
				.showImageOnFail(R.drawable.default_product)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
				.cacheInMemory(false).cacheOnDisc(true).build();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry reloads page 1 of the current cat_id, replacing the shown list.
		case R.id.tip_btn:
			loadData(1, 1, true);
			break;
		case R.id.titlebar_linear_right:
			// The flag extra defaults to true when the intent lacks it, and is forwarded with the
			// shop extras to MarketDetail.
			boolean flag = getActivity().getIntent().getBooleanExtra("flag", true);
			Intent init = new Intent(getActivity(), MarketDetail.class);
			init.putExtra("dis", dis);
			init.putExtra("shops_id", shops_id);
			init.putExtra("shops_name", shops_name);
			init.putExtra("is_authentic", is_authentic);
			init.putExtra("flag", flag);
			startActivity(init);
			break;
		case R.id.mark_shop_cart:
			// count is the cart total built in onResume and updateChart, so an empty cart only
			// shows a toast.
			if(count==0){
				Toast.makeText(getActivity(), "您还没有选择商品", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent_shop = new Intent(getActivity(), ShoppingCartActivity.class);
			intent_shop.putExtra("action_type", 2);
			intent_shop.putExtra("shops_id", shops_id);
			intent_shop.putExtra("shops_name", shops_name);
			startActivity(intent_shop);
			break;
		case R.id.pop_img:
			// Closing the popup also hides tv through setGone.
			if (pw != null) {
				pw.dismiss();
				setGone();
			}
			break;
		case R.id.mark_takeout_call:
			Toast.makeText(getActivity(), "稍后推出语音下单", Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * Switching category: a cached category is shown without a request. For example,
	 * load("is_hot") twice posts once and then reuses lists.get("is_hot").
	 */
	public void load(String cat_id) {
		this.cat_id = cat_id;
		if (!lists.containsKey(cat_id)) {
			loadData(1, 1, true);
		} else {
			duitangs = lists.get(cat_id);
			adapter.setList(duitangs);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * page 1 starts a fresh duitangs list; any other page keeps appending to the current one.
	 * mType 1 replaces the adapter contents, mType 2 appends only this page's items.
	 */
	private void loadData(final int page, final int mType, boolean first) {
		if (page == 1) {
			duitangs = new LinkedList<Produce>();
			duitangs.clear();
		}
		RequestParams params = new RequestParams();
		// Exactly one filter parameter is sent: is_hot, is_promote, or cat_id for any other key.
		if("is_hot".equals(cat_id)){
			params.addBodyParameter("is_hot", "1");//热销
		}else if("is_promote".equals(cat_id)){
			params.addBodyParameter("is_promote", "1");//特价
		}else{
			params.addBodyParameter("cat_id", cat_id);
		}
		params.addBodyParameter("shops_id", shops_id);
		params.addBodyParameter("version", "1.2");
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						getActivity().getString(R.string.loading);
						// The progress dialog stays up until onSuccess or onFailure dismisses it.
						App.getApp().showProgressDialog(
								getString(R.string.loading), getActivity());
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						App.getApp().disMissDialog();
						String t = responseInfo.result;
						JSONObject ite;
						try {
							ite = new JSONObject(t);
							XLog.i("loadData:" + t);
							// The response must hold code, message and data; a missing key throws
							// a JSON exception, caught below after the dialog is already
							// dismissed.
							String code = new String(ite.getString("code"));
							String getmsg = new String(ite.getString("message"));
							// Only code "0" is treated as success; any other code shows the server
							// message and leaves the list unchanged.
							if ("0".equals(code)) {
								LinkedList<Produce> tempResult = new LinkedList<Produce>();
								JSONArray object1 = ite.getJSONArray("data");
								int length1 = object1.length();
								// An empty result on a first load (mType 1) shows the tip with
								// "没有商品信息" and hides the list; on an append it only triggers the
								// toast below.
								if (length1 > 0) {
									mark_tip.setVisibility(View.GONE);
									mark_listView.setVisibility(View.VISIBLE);
								} else {
									if (mType == 1) {
										mark_tip.setVisibility(View.VISIBLE);
										tip_title.setText("没有商品信息");
										mark_listView.setVisibility(View.GONE);
									}
								}
								for (int i = 0; i < length1; i++) {
									Produce bean = new Produce();
									JSONObject oj = object1.getJSONObject(i);
									// Each item goes into duitangs, the whole category list, and
									// into tempResult, this page only, which is what an append
									// hands to the adapter.
									bean.parse(oj);
									duitangs.add(bean);
									tempResult.add(bean);
								}
								// The cache holds the same instance as duitangs, not a copy.
								lists.put(cat_id, duitangs);
								if (mType == 1) {
									adapter.setList(duitangs);
								} else if (mType == 2) {
									if (length1 > 0) {
										adapter.addItemLast(tempResult);
									}
								}
								if (length1 == 0 && mType != 1) {
									App.getApp().showToast("没有更多商品");
								}
								// Posting the scroll instead of calling it here defers
								// setSelection until after this callback returns and the adapter
								// has taken the new data.
								Message Msg = m_Handler.obtainMessage();
								Msg.what = 2;
								m_Handler.sendMessageDelayed(Msg, 2);
							} else {
								App.getApp().showToast(getmsg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						App.getApp().disMissDialog();
						mark_tip.setVisibility(View.VISIBLE);
						mark_listView.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Keeps its own list; setList copies items in, so later changes to the passed list show only
	 * after another setList or addItemLast.
	 */
	class MarkAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private Context context;
		LinkedList<Produce> list;

		public MarkAdapter(Context context) {
			this.context = context;
			list = new LinkedList<Produce>();
		}

		@Override
		public int getCount() {
			return list.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled: a new row caches its child views in a ViewHolder tag, and a
			// reused row reads them back.
			if (convertView == null) {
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
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Produce produce = list.get(position);//商品
			String sales_status = produce.getSales_status();//商品上架状态，2=已售罄
			// Status "2" shows the sold-out image and swaps the add button for its gray version.
			if (sales_status != null && "2".equals(sales_status)) {
				holder.soldout_img.setVisibility(View.VISIBLE);
				holder.goods_add.setVisibility(View.GONE);
				holder.goods_add_gray.setVisibility(View.VISIBLE);
			} else {
				holder.soldout_img.setVisibility(View.GONE);
				holder.goods_add.setVisibility(View.VISIBLE);
				holder.goods_add_gray.setVisibility(View.GONE);
			}
			String is_promote = produce.getIs_promote();//是否促销,0=否，1=是
			
			// The trailing space is the character the promotion icon replaces. For name "Milk" and
			// spec "1L" this gives "Milk   1L ", 10 characters.
			String goosname = produce.getGoods_name()+"   "+produce.getSpec()+" ";//商品名称,规格
			if (is_promote ==null) {
				holder.goods_name.setText(goosname);
			}else if ("0".equals(is_promote)) {
				holder.goods_name.setText(goosname);
			}else if ("1".equals(is_promote)) {
				// The span covers the last character of goosname; in the example above, index 9 to
				// 10, the trailing space.
				SpannableString ss = new SpannableString(goosname+"  ");
				Drawable d = getResources().getDrawable(R.drawable.promotion);
				// Left 0, top 5, right width minus 30, bottom height minus 25, which shrinks the
				// icon to fit the text line.
				d.setBounds(0, 5, d.getIntrinsicWidth()-30, d.getIntrinsicHeight()-25);
				VerticalImageSpan span = new VerticalImageSpan(d);
				ss.setSpan(span, goosname.length()-1, goosname.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.goods_name.setText(ss);
				
			}
				holder.goods_sold_number.setText("已售"+produce.getSold_number() + "件");
		
			ImageLoader.getInstance().displayImage(produce.getThumbs(), holder.goods_img);
			// Always two decimals with at least one integer digit: 3.5 gives "¥3.50", 0.5 gives
			// "¥0.50".
			DecimalFormat df = new DecimalFormat("###0.00");
			holder.goods_price.setVisibility(View.VISIBLE);
			holder.goods_price.setText("¥" + df.format(produce.getShop_price()));

			String is_replenishment = produce.getIs_replenishment();
			// Goods awaiting restock keep the add button visible but disabled.
			if ("1".equals(is_replenishment)) {
				holder.goods_sold_replenishment.setVisibility(View.VISIBLE);
				holder.goods_add.setEnabled(false);
			} else {
				holder.goods_add.setEnabled(true);
				holder.goods_sold_replenishment.setVisibility(View.GONE);
			}
			// When is_yingye is "1", add is shown unless sold out, and minus and count appear only
			// for a positive quantity in charts; otherwise all cart controls are hidden. This
			// overrides the visibility set above.
			if ("1".equals(is_yingye)) {
				holder.goods_add.setVisibility("2".equals(sales_status) ? View.GONE : View.VISIBLE);
				String coun = charts.get(produce.getGoods_id());
				if (coun != null&& Integer.parseInt(coun) > 0) {
					holder.goods_min.setVisibility(View.VISIBLE);
					holder.goods_count.setVisibility(View.VISIBLE);
					holder.goods_count.setText(coun+"");
				} else {
					holder.goods_min.setVisibility(View.GONE);
					holder.goods_count.setVisibility(View.GONE);
				}
			} else {
				holder.goods_add.setVisibility(View.GONE);
				holder.goods_min.setVisibility(View.GONE);
				holder.goods_count.setVisibility(View.GONE);
			}
			
			// Listeners are set on every bind so they capture this row's position and holder.
			// Removing a special item frees the special slot and clears Utils.speproduce before
			// updateChart decrements.
			holder.goods_min.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String is_special = list.get(position).getIs_special();
					if(is_special!=null&&"1".equals(is_special)){
							if(!special){
								special = true;
								Utils.speproduce=null;
							}
					}
					updateChart(1, position,holder.goods_count,holder.goods_min);
				}
			});
			// A special item is accepted only while the slot is free: it becomes Utils.speproduce
			// with count 1, otherwise the mark_one toast is shown. Non-special items always go to
			// updateChart. A null is_special matches neither branch, so the click does nothing.
			holder.goods_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Produce produces = list.get(position);
					String is_special = produces.getIs_special();
					if(is_special!=null&&"1".equals(is_special)){
						if (special) {
							special = false;
							Utils.speproduce = produces;
							Utils.speproduce.setGoods_count(1);
							updateChart(0, position,holder.goods_count,holder.goods_min);

							// The add button's window coordinates are passed to the host through
							// onAnmiCartSelected.
							int[] start_location = new int[2];
							holder.goods_add.getLocationInWindow(start_location);
							if(listener!=null){
								listener.onAnmiCartSelected(start_location);
							}
						} else {
							String mark_one = getActivity().getString(R.string.mark_one);
							App.getApp().showToast(mark_one);
						}
					}
					if(is_special!=null&&!"1".equals(is_special)){
						updateChart(0, position,holder.goods_count,holder.goods_min);

						int[] start_location = new int[2];
						holder.goods_add.getLocationInWindow(start_location);
						if(listener!=null){
							listener.onAnmiCartSelected(start_location);
						}
					}
				}
			});
			
			return convertView;
		}


		public class ViewHolder {
			public TextView goods_name, goods_sold_number,
					goods_sold_replenishment, goods_price, goods_tprice,goods_count;
			public ImageView goods_min, goods_add,goods_add_gray, goods_img,soldout_img;
		}

		/**
		 * Clears first, so the adapter shows exactly the passed items.
		 */
		public void setList(LinkedList<Produce> duitangs) {
			this.list.clear();
			this.list.addAll(duitangs);
			this.notifyDataSetChanged();
		}

		public void addItemLast(List<Produce> datas) {
			this.list.addAll(datas);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * type 0 adds one, type 1 removes one. Non-special goods update the database record by
	 * goods_id: a missing record is saved with count 1; otherwise +1, or -1 with deletion at 1.
	 * Special goods skip the database. Afterwards charts, the row views, the host total and count
	 * are updated.
	 */
	private void updateChart(int type, int position,TextView goods_counts, ImageView goods_mins) {
		Produce produce_chart = adapter.list.get(position);
		String is_special = produce_chart.getIs_special();
		try {
			// The lookup matches goods_id only, not shops_id.
			Produce parent = db.findFirst(Selector.from(Produce.class).where(
					"goods_id", "=", produce_chart.getGoods_id()));//数据库中该goods_id的购物车记录
			// A null is_special takes the else branch, the same path as a special item, so it is
			// not written to the database.
			if(is_special!=null&&!"1".equals(is_special)){
				if (parent == null) {
					produce_chart.setShops_id(shops_id);
					produce_chart.setGoods_count(1);
					db.save(produce_chart);
				} else {
					int count = parent.getGoods_count();//赋值商品数量
					if (type == 0) {
						parent.setGoods_count(count + 1);//购物车商品数量+1
						db.update(parent);
					} else {
						if (type == 1 && count > 1) {
							parent.setGoods_count(count - 1);
							db.update(parent);
						} else if (type == 1 && count == 1) {
							db.delete(parent);
						}
					}
				}
			}else{
				// This "1" is replaced a few lines below by the value computed from charts.
				goods_counts.setVisibility(View.VISIBLE);
				goods_counts.setText("1");
			}
		
			// cou stays -1 only for a type other than 0 or 1.
			int cou = -1;
			String cc = charts.get(produce_chart.getGoods_id()); //列表中该商品的已选数量
			// A missing or empty entry counts as 0, so the first add gives 1.
			if(cc==null||"".equals(cc)){
				cc="0";
			}
			if (type == 0) {
				cou = Integer.parseInt(cc)+1;
			} else if (type == 1) {
				cou = Integer.parseInt(cc)-1;
			}
			// produce_chart is the adapter's own object; for a special item it is the same object
			// as Utils.speproduce, so its count changes too.
			produce_chart.setGoods_count(cou);
			charts.put(produce_chart.getGoods_id(), "" + cou);
			goods_counts.setText(cou+"");
		
			// Reaching 0 hides both the count and the minus button, as getView does for goods not
			// in charts.
			if(cou==0){
				goods_counts.setVisibility(View.GONE);
				goods_mins.setVisibility(View.GONE);
			}else{
				goods_counts.setVisibility(View.VISIBLE);
				goods_mins.setVisibility(View.VISIBLE);
			}
			
			//通知宿主更新总价
			String is_promote = produce_chart.getIs_promote();//是否促销
			if (listener != null) {
				if (type==0) {
					// Promoted goods ("1") use promote_price; all others use shop_price, matching
					// getTotalPrice(List).
					if("1".equals(is_promote)){
						listener.onTotalPrice(0, getTotalPrice(0, produce_chart.getPromote_price()));
					}else{
						listener.onTotalPrice(0, getTotalPrice(0, produce_chart.getShop_price()));
					}
				}else if (type==1){
					if("1".equals(is_promote)){
						listener.onTotalPrice(1, getTotalPrice(1, produce_chart.getPromote_price()));
					}else{
						listener.onTotalPrice(1, getTotalPrice(1, produce_chart.getShop_price()));
					}
				}
			}
			// count never goes below 0 on removal.
			if (type == 0) {
				count++;
			} else if (type == 1 && count > 0) {
				count--;
			}
			Message delayMsg = m_Handler.obtainMessage(1);
			m_Handler.sendMessageDelayed(delayMsg, 1);
		} catch (DbException e) {
			e.printStackTrace();
			Message delayMsg = m_Handler.obtainMessage(1);
			m_Handler.sendMessageDelayed(delayMsg, 1);
		}
	}

	private void setGone() {
		tv.setVisibility(View.GONE);
	}

	@SuppressLint("DefaultLocale")
	/**
	 * 获取购物总价
	 */
	private String getTotalPrice(List<Produce> mList) {
		for (Produce produce : mList) {
			String is_promote = produce.getIs_promote();
			if ("1".equals(is_promote)) {
				total_price+=produce.getPromote_price()*produce.getGoods_count();
			}else{
				total_price+=produce.getShop_price()*produce.getGoods_count();
			}
		}
		return String.format("%.2f", total_price);
	}
	@SuppressLint("DefaultLocale")
	/**
	 * 获取购物总价
	 */
	private String getTotalPrice(int tag,double unit) {
		if(tag==0){
			total_price+=unit;
		}else{
			total_price-=unit;
		}
		return String.format("%.2f", (total_price<0?0:total_price));
	}
	/**
	 * Implemented by the host activity: onTotalPrice gets 0 or 1 for add or remove plus the
	 * formatted total; onAnmiCartSelected gets window coordinates.
	 */
	public interface OnAnmiCartListener{
		void onTotalPrice(int type,String string);
		void onAnmiCartSelected(int[] start_location);
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt from scratch on every resume: totals reset, the shop's database records loaded,
		// the special item added, then database prices summed.
		total_price=0.0;
		charts = new HashMap<String, String>();
		try {
			count=0;
			// Only this shop's records count toward count, charts and the total.
			List<Produce> mList = db.findAll(Selector.from(Produce.class).where("shops_id", "=", shops_id));
			if (mList != null) {
				for (int i = 0; i < mList.size(); i++) {
					Produce produce = mList.get(i);
					count += produce.getGoods_count();
					charts.put(produce.getGoods_id(), produce.getGoods_count()+"");
				}
			}
			// A pending special item counts as one unit and occupies the special slot. Its count
			// and price come from the object, not from the database.
			if(Utils.speproduce!=null){
				special = false;
				count++;
				Produce produce = Utils.speproduce;
				charts.put(produce.getGoods_id(), produce.getGoods_count()+"");
				// The special item adds exactly one unit price, not price times its count.
				total_price += "1".equals(Utils.speproduce.getIs_promote()) ? Utils.speproduce.getPromote_price() : Utils.speproduce.getShop_price();
			}else{
				special = true;
			}
			// The database sum is added on top of any special price already in total_price.
			if(mList!=null){
				price= getTotalPrice(mList);//获取商品价格
			}
			// Rows re-read charts, so their counts match the rebuilt cart.
			adapter.notifyDataSetChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading; later loads of
	 * the same URI are shown without the fade.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
