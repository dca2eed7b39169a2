/*
 * Runs a keyword search over nearby shops and their goods, and keeps a list of past search terms.
 * onCreate joins the shop ids from App's searchlist into searchlist and reads the lalo extra
 * before the views are set up. loadData posts these values with the keyword, and each successful
 * reply replaces two result lists. The goods are grouped under the shops in App's searchlist
 * order, shown in an always-expanded list, and the matching shops go into a flat list. Both lists
 * open the shop's screens on click. Past terms live in SharedPreferences as one comma-terminated
 * string mirrored in longhistory, and onResume turns that string into the visible history rows.
 */
package com.galrirel.haoapp.main.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.fastjson.JSON;
import com.galrirel.haoapp.DeviceInfo;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.bean.GoodsShop;
import com.galrirel.haoapp.bean.MarketsResult;
import com.galrirel.haoapp.bean.MarketsResult.Markets;
import com.galrirel.haoapp.db.Produce;
import com.galrirel.haoapp.market.GoodsList;
import com.galrirel.haoapp.market.MarketDetail;
import com.galrirel.haoapp.widget.ExpandableListViewForScrollView;
import com.galrirel.haoapp.widget.ListViewForScrollView;
import com.galrirel.haoapp.widget.WidgetUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.alnovik.util.NetUtil;
import net.alnovik.util.XLog;
import net.alnovik.util.app.App;

import org.json.JSONObject;

public class SearchListActivity extends Activity implements OnClickListener {

	private EditText search_tv;// 搜索框
	private ImageView search;// 搜索

	private String goods_name;// 关键字
	/**
	 * Comma-joined terms with a trailing comma, newest first, such as "milk,tea,";
	 * saveSearchHistory writes it and initSearchHistory reads it.
	 */
	private String longhistory;// 历史搜索记录
	private SharedPreferences sp;// 缓存

	private ListScrollView other_listView;// 搜索列表listview
	private LinearLayout titlebar_linear_left;// 返回按钮
	private LinearLayout titlebar_del;// 删除按钮

	/**
	 * Rebuilt as a new list on every initSearchHistory call, holding at most eight terms.
	 */
	private ArrayList<SearchAutoData> list;// 记录
	private MyAdapter adapter;

	private View view_t;// 分割线
	private View view_b;// 分割线

	private ListViewForScrollView lv_shops;
	private ExpandableListViewForScrollView lv_goods;
	private View layout_tip;

	/**
	 * Screen width in pixels; ShopAdapter subtracts label and image widths from it to cap the shop
	 * name width.
	 */
	private int s_width;
	/**
	 * Side length in pixels of each star image, read from the star_width dimension.
	 */
	private int width;
	private SearchListActivity.GoodsAdapter goodA;
	private SearchListActivity.ShopAdapter shopA;
	/**
	 * Holds one entry for each shop that has at least one matching good; its indexes match the
	 * expandable groups, which the child click handler relies on.
	 */
	private List<GoodsShop> goodsShops;
	private List<Produce> goodslist;
	/**
	 * The same list object as App's searchlist; its order sets the order of the goods groups.
	 */
	private List<Markets> goodsshopslist;
	/**
	 * Replaced by each successful reply; the shop row click handler indexes it by the row
	 * position, so it must be the list shopA shows.
	 */
	private List<Markets> shopslist;
	/**
	 * Shared display text for distance, overwritten by both adapters while they draw rows and by
	 * the shop click handler before it starts the next screen.
	 */
	private String dis = null;
	/**
	 * Each star row always holds this many images, filled ones first.
	 */
	private int shopLevelMax = 5;

	/**
	 * Comma-joined shop ids sent as shop_ids; it stays null when App has no shops, and loadData
	 * then sends an empty string.
	 */
	private String searchlist;
	private String lalo;

	@ViewInject( R.id.goods_title )
	private LinearLayout goods_title;

	@ViewInject( R.id.shops_title )
	private LinearLayout shops_title;

	/**
	 * A new client is created on every loadData call.
	 */
	private HttpUtils http;

	@ViewInject( R.id.select_history )
	private LinearLayout select_history;

	@ViewInject( R.id.shops_scroll )
	private ScrollView shops_scroll;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_search_list );
		ViewUtils.inject( this );
		sp = getSharedPreferences( "search_history", Context.MODE_PRIVATE );
		longhistory = sp.getString( "search_history", "" );
		goods_name = getIntent().getStringExtra( "goods_name" );

		// This runs before initView and any search, so the shop ids are ready for the first
		// request.
		List<Markets> search_list = App.getApp().searchlist;
		StringBuffer sb = new StringBuffer();
		if ( search_list != null && search_list.size() > 0 ) {
			for ( Markets m : search_list ) {
				sb.append( m.shops_id ).append( "," );
			}
			String shop_ids = sb.toString();
			// The trailing comma is cut. For example, "12,34," becomes "12,34", and "7," becomes
			// "7".
			if ( shop_ids != null && shop_ids.length() > 1 ) {
				searchlist = shop_ids.substring( 0, shop_ids.length() - 1 );
			}
		}

		lalo = getIntent().getStringExtra( "lalo" );

		initTitle();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on each resume makes the rows follow the latest longhistory, including terms
		// saved before another screen opened.
		initSearchHistory();
		// The delete bar and both dividers are made visible only when at least one term exists;
		// with no terms this method leaves their visibility unchanged.
		if ( list != null && list.size() > 0 ) {
			titlebar_del.setVisibility( ViewGroup.VISIBLE );
			view_b.setVisibility( ViewGroup.VISIBLE );
			view_t.setVisibility( ViewGroup.VISIBLE );
		}
		// MyAdapter reads the outer list field, which initSearchHistory has just replaced, so the
		// adapter is attached again to show the new rows.
		other_listView.setAdapter( adapter );
	}

	private void initTitle() {
		titlebar_linear_left = (LinearLayout) findViewById( R.id.titlebar_linear_left );
		titlebar_linear_left.setOnClickListener( this );
		search_tv = (EditText) findViewById( R.id.title_search_et );
		search_tv.setText( goods_name );
		// Only the IME search action is handled. The untrimmed text is saved and searched when it
		// is not empty, and true is returned for that action even when the text is empty, so the
		// key event counts as handled. Other actions return false.
		search_tv.setOnEditorActionListener( new OnEditorActionListener() {

			@Override
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
				boolean isTrue = false;
				if ( actionId == EditorInfo.IME_ACTION_SEARCH ) {
					goods_name = search_tv.getText().toString();
					if ( !TextUtils.isEmpty( goods_name ) ) {
						saveSearchHistory( goods_name );
						loadData();
					}
					isTrue = true;
				}
				return isTrue;
			}
		} );
		search = (ImageView) findViewById( R.id.title_search_iv );
		search.setOnClickListener( this );
	}

	private void initView() {
		sp = getSharedPreferences( "search_history", Context.MODE_PRIVATE );
		longhistory = sp.getString( "search_history", "" );
		view_b = findViewById( R.id.view_b );
		view_t = findViewById( R.id.view_t );
		titlebar_del = (LinearLayout) findViewById( R.id.titlebar_del );
		titlebar_del.setOnClickListener( this );

		other_listView = (ListScrollView) findViewById( R.id.se_listView );
		adapter = new MyAdapter();
		// Tapping a history row puts the term in the box and runs it as a search, which also moves
		// the term to the front of the stored history.
		other_listView.setOnItemClickListener( new OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> arg0, View arg1, int position, long arg3 ) {
				goods_name = list.get( position ).getContent().toString();
				saveSearchHistory( goods_name );
				search_tv.setText( goods_name );
				if ( !TextUtils.isEmpty( goods_name ) ) {
					saveSearchHistory( goods_name );
					loadData();
				}
			}
		} );

		WidgetUtil.setListViewHeightBasedOnChildren( other_listView );

		layout_tip = findViewById( R.id.select_product_tip );
		findViewById( R.id.tip_btn ).setOnClickListener( this );

		lv_shops = (ListViewForScrollView) findViewById( R.id.lv_shops );
		lv_goods = (ExpandableListViewForScrollView) findViewById( R.id.lv_goods );

		s_width = DeviceInfo.getScreenWidth( this );
		width = (int) getResources().getDimension( R.dimen.star_width );

		// The position indexes shopslist, the list shopA shows after reset. The distance is taken
		// as text from the row itself, so the next screen gets the label the user saw. When
		// is_cooperation is "0", MarketDetail opens with a few fields; any other value opens
		// GoodsList with the full shop fields.
		lv_shops.setOnItemClickListener( new OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> arg0, View view, int position, long arg3 ) {
				MarketsResult.Markets markets = shopslist.get( position );
				dis = ( (TextView) view.findViewById( R.id.tv_distance ) ).getText().toString();
				// 判断商店是否是合作模式
				if ( "0".equals( markets.is_cooperation ) ) {
					Intent marketDetailIntent = new Intent( SearchListActivity.this, MarketDetail.class );
					marketDetailIntent.putExtra( "is_authentic", markets.is_authentic );// 是否靠谱商店
					marketDetailIntent.putExtra( "shops_id", markets.shops_id ); // 商店id
					marketDetailIntent.putExtra( "shops_name", markets.shops_name ); // 商店名称
					marketDetailIntent.putExtra( "is_delivery", markets.is_delivery ); // 是否配送
					marketDetailIntent.putExtra( "dis", dis );
					startActivity( marketDetailIntent );
				} else {
					Intent init = new Intent( SearchListActivity.this, GoodsList.class );
					init.putExtra( "shops_id", markets.shops_id );
					init.putExtra( "shops_name", markets.shops_name );
					init.putExtra( "freedeliverymaxprice", markets.freedeliverymaxprice );
					init.putExtra( "minprice", markets.minprice );
					init.putExtra( "special_goods", markets.special_goods );
					init.putExtra( "is_delivery", markets.is_delivery );
					init.putExtra( "is_authentic", markets.is_authentic );
					init.putExtra( "server_price", markets.server_price );
					init.putExtra( "dis", dis );
					init.putExtra( "is_yingye", markets.is_yingye );
					startActivity( init );
				}
			}
		} );

		// The group index picks the shop in goodsShops and the child index picks the good in its
		// goodss list. GoodsList receives the shop fields plus goods_id, categroy_id and
		// comeIn_type "1". Returning false leaves the click to the default handling.
		lv_goods.setOnChildClickListener( new OnChildClickListener() {

			@Override
			public boolean onChildClick( ExpandableListView parent, View v, int groupPosition, int childPosition, long id ) {
				GoodsShop gs = goodsShops.get( groupPosition );
				Produce produce = gs.goodss.get( childPosition );
				Intent init = new Intent( SearchListActivity.this, GoodsList.class );
				init.putExtra( "shops_id", gs.shops_id );
				init.putExtra( "shops_name", gs.shops_name );
				init.putExtra( "freedeliverymaxprice", gs.freedeliverymaxprice );
				init.putExtra( "minprice", gs.minprice );
				init.putExtra( "special_goods", gs.special_goods );
				init.putExtra( "is_delivery", gs.is_delivery );
				init.putExtra( "is_authentic", gs.is_authentic );
				init.putExtra( "server_price", gs.server_price );
				init.putExtra( "dis", gs.distance );
				init.putExtra( "is_yingye", gs.is_yingye );
				init.putExtra( "goods_id", produce.getGoods_id() );
				init.putExtra( "categroy_id", produce.getCat_id() );
				init.putExtra( "comeIn_type", "1" );
				startActivity( init );
				return false;
			}
		} );

		// Returning true marks every group click as handled, so the groups never collapse or
		// expand from a tap; loadData expands them in code.
		lv_goods.setOnGroupClickListener( new OnGroupClickListener() {

			@Override
			public boolean onGroupClick( ExpandableListView arg0, View arg1, int arg2, long arg3 ) {
				return true;
			}
		} );

		// A null indicator removes the expand arrow, since groups cannot be toggled.
		lv_goods.setGroupIndicator( null );

		goodsshopslist = App.getApp().searchlist;
		shopslist = new ArrayList<Markets>();
		goodsShops = new ArrayList<GoodsShop>();

		// The shop adapter starts on an empty list so that getCount works before the first search.
		shopA = new ShopAdapter( shopslist );
		lv_shops.setAdapter( shopA );
	}

	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
		case R.id.titlebar_linear_left:
			finish();
			break;
		// The retry button searches again only when a network is connected; otherwise nothing
		// happens and the tip stays.
		case R.id.tip_btn:
			if ( NetUtil.isConnected( this ) ) {
				loadData();
			}
			break;
		// Unlike the keyboard path, this trims the text and does not save it to the history.
		case R.id.title_search_iv:
			goods_name = search_tv.getText().toString().trim();
			if ( !TextUtils.isEmpty( goods_name ) ) {
				loadData();
			}
			break;
		// Clears the history in memory, in the visible rows and in SharedPreferences, and hides
		// the delete bar and its dividers.
		case R.id.titlebar_del:
			list.clear();
			longhistory = "";
			adapter.notifyDataSetChanged();
			titlebar_del.setVisibility( ViewGroup.GONE );
			view_b.setVisibility( ViewGroup.GONE );
			view_t.setVisibility( ViewGroup.GONE );
			sp.edit().putString( "search_history", "" ).commit();
			break;
		}

	}

	private void loadData() {
		// When no network is connected, no request is sent; the tip shows and the results area
		// hides.
		if ( !NetUtil.isConnected( this ) ) {
			layout_tip.setVisibility( ViewGroup.VISIBLE );
			shops_scroll.setVisibility( ViewGroup.GONE );
		} else {
			App.getApp().showProgressDialog( "正在加载，请稍后...", this );
			String url = "https://app.shop-search.example/home/goods/keywordSearch";
			if ( searchlist == null ) {
				searchlist = "";
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter( "user_axis", lalo );
			params.addBodyParameter( "shop_ids", searchlist );
			params.addBodyParameter( "keyword", goods_name );
			http = new HttpUtils();
			// Both the connect timeout and the socket timeout are 5000 ms.
			http.configTimeout( 5000 );
			http.configSoTimeout( 5000 );
			http.send( HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					String str = getString( R.string.loading );
					App.getApp().showProgressDialog( str, SearchListActivity.this );
				}

				@Override
				public void onLoading( long total, long current, boolean isUploading ) {

				}

				@Override
				public void onSuccess( ResponseInfo<String> responseInfo ) {
					// The progress dialog is dismissed before parsing. A parse error is only
					// printed, so the views then keep their previous state.
					App.getApp().disMissDialog();
					String t = responseInfo.result;
					try {
						JSONObject ite = new JSONObject( t );
						XLog.i( "loadData:" + t );
						String code = new String( ite.getString( "code" ) );
						String getmsg = new String( ite.getString( "message" ) );

						// A code of "0" means success; any other code shows the server's message
						// as a toast and leaves the results unchanged.
						if ( "0".equals( code ) ) {
							if ( goodslist != null ) {
								goodslist.clear();
							}

							// shopslist is the same object shopA holds, so clearing it empties the
							// shown rows before the new list replaces it.
							if ( shopslist != null ) {
								shopslist.clear();
							}

							// The data field holds JSON text, so it is parsed a second time before
							// the two arrays are read.
							String data = new String( ite.getString( "data" ) );
							JSONObject da = new JSONObject( data );
							goodslist = JSON.parseArray( da.getString( "goodslist" ), Produce.class );
							shopslist = JSON.parseArray( da.getString( "shopslist" ), Markets.class );

							int length1 = goodslist.size();
							int length2 = shopslist.size();
							// With both lists empty, only a toast shows; the result and tip views
							// keep their state from before.
							if ( length1 == 0 && length2 == 0 ) {
								App.getApp().showToast( "搜索结果为空" );
							}

							if ( length1 > 0 || length2 > 0 ) {
								layout_tip.setVisibility( ViewGroup.GONE );
								select_history.setVisibility( ViewGroup.GONE );
								shops_scroll.setVisibility( ViewGroup.VISIBLE );
							}

							// For each shop in goodsshopslist, the goods with an equal shops_id
							// are collected, and shops without a match are left out. For example,
							// shops [A,B,C] with goods [g1@B,g2@A,g3@B] give the groups A:[g2] and
							// B:[g1,g3]. Goods whose shop is not in that list are not shown.
							if ( length1 > 0 ) {
								goodsShops = new ArrayList<GoodsShop>();
								for ( int i = 0; i < goodsshopslist.size(); i++ ) {
									Markets m = goodsshopslist.get( i );
									List<Produce> ps = new ArrayList<Produce>();
									for ( int j = 0; j < length1; j++ ) {
										Produce p = goodslist.get( j );
										if ( p.getShops_id().equals( m.shops_id ) ) {
											ps.add( p );
										}
									}
									if ( ps.size() > 0 ) {
										GoodsShop gs = new GoodsShop();
										gs.distance = m.distance;
										gs.shops_id = m.shops_id;
										gs.shops_name = m.shops_name;
										gs.freedeliverymaxprice = m.freedeliverymaxprice;
										gs.minprice = m.minprice;
										gs.is_authentic = m.is_authentic;
										gs.is_delivery = m.is_delivery;
										gs.is_yingye = m.is_yingye;
										gs.server_price = m.server_price;
										gs.goodss = ps;
										goodsShops.add( gs );
									}
								}
								goodA = new GoodsAdapter( goodsShops );
								lv_goods.setAdapter( goodA );
								// Right after setAdapter all groups are collapsed, so the flat
								// count read here equals the group count. Each group is then
								// expanded, because taps cannot open them.
								int groupCount = lv_goods.getCount();
								for ( int i = 0; i < groupCount; i++ ) {
									lv_goods.expandGroup( i );
								}
								goods_title.setVisibility( ViewGroup.VISIBLE );
							} else {
								goods_title.setVisibility( ViewGroup.GONE );
								goodsShops.clear();
								// The adapter is created here if no earlier search made one, so
								// that reset always has a target.
								if ( goodA == null ) {
									goodA = new GoodsAdapter( goodsShops );
								}
								goodA.reset( goodsShops );
							}
							// Both branches hand the new shopslist to shopA, so the adapter and
							// the row click handler index the same list.
							if ( length2 > 0 ) {
								shops_title.setVisibility( ViewGroup.VISIBLE );
								shopA.reset( shopslist );
							} else {
								shops_title.setVisibility( ViewGroup.GONE );
								shopA.reset( shopslist );
							}
							// The keyboard is hidden only after a successful reply.
							InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService( Context.INPUT_METHOD_SERVICE );
							imm.hideSoftInputFromWindow( search_tv.getWindowToken(), 0 );
						} else {
							App.getApp().showToast( getmsg );
						}
					} catch ( Exception e ) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure( HttpException error, String msg ) {
					App.getApp().disMissDialog();
					layout_tip.setVisibility( ViewGroup.VISIBLE );
					shops_scroll.setVisibility( ViewGroup.GONE );
					select_history.setVisibility( ViewGroup.GONE );
				}
			} );
		}
	}

	private void saveSearchHistory( String text ) {
		// An empty term is ignored. Otherwise the term is moved to the front, removing an existing
		// copy first. For example, "tea,milk," with "milk" splits to [tea, milk], drops milk and
		// inserts it at index 0, which gives "milk,tea,".
		if ( text.length() >= 1 ) {
			String[] tmpHistory = longhistory.split( "," );
			List<String> history = new ArrayList<String>( Arrays.asList( tmpHistory ) );
			if ( history.size() > 0 ) {
				for ( int i = 0; i < history.size(); i++ ) {
					if ( text.equals( history.get( i ) ) ) {
						history.remove( i );
						break;
					}

				}
				history.add( 0, text );
			}
			// Every entry is written with a trailing comma. The stored string keeps every distinct
			// term; the cap of eight applies only when the rows are built.
			if ( history.size() > 0 ) {
				StringBuilder sb = new StringBuilder();
				for ( int i = 0; i < history.size(); i++ ) {
					sb.append( history.get( i ) + "," );
				}
				longhistory = sb.toString();
				sp.edit().putString( "search_history", sb.toString() ).commit();
			} else {
				// This is reached when the split gives no entries, such as for a string of only
				// commas, and the history becomes the new term alone.
				longhistory = text + ",";
				sp.edit().putString( "search_history", text + "," ).commit();
			}
		}
	}

	public void initSearchHistory() {
		// split drops trailing empty strings, so "a,b," gives [a, b]. An empty history gives [""],
		// which the check below treats as no entries.
		final String[] hisArrays = longhistory.split( "," );
		list = new ArrayList<SearchAutoData>();
		if ( hisArrays.length == 0 || (hisArrays.length == 1 && "".equals( hisArrays[0] )) ) {
		} else {
			int size = hisArrays.length;
			// Only the first eight terms, which are the newest, become rows.
			if ( size > 8 ) {
				size = 8;
			}
			for ( int i = 0; i < size; i++ ) {
				list.add( new SearchAutoData().setContent( hisArrays[i] ) );
			}
		}
	}

	/**
	 * Reads the outer list field on every call, so a list replaced by initSearchHistory shows once
	 * the adapter is attached again.
	 */
	class MyAdapter extends BaseAdapter {

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns null because the click handler reads the term directly from list by position.
		 */
		@Override
		public Object getItem( int position ) {
			return null;
		}

		@Override
		public long getItemId( int position ) {
			return 0;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			final SearchAutoData data = list.get( position );
			NumberViewHolder mHolder = null;
			if ( convertView == null ) {
				convertView = View.inflate( SearchListActivity.this, R.layout.main_search_item, null );
				mHolder = new NumberViewHolder();
				mHolder.tvNumber = (TextView) convertView.findViewById( R.id.tv_number_item );
				convertView.setTag( mHolder );
			} else {
				mHolder = (NumberViewHolder) convertView.getTag();
			}
			mHolder.tvNumber.setText( data.getContent() );
			return convertView;
		}

		class NumberViewHolder {
			public TextView tvNumber;
		}
	}

	/**
	 * Shows one shop per row, with labels, a highlighted name, stars and a distance label.
	 */
	class ShopAdapter extends BaseAdapter {
		private List<Markets> list;

		public ShopAdapter( List<Markets> list ) {
			this.list = list;
		}

		/**
		 * Swaps the backing list instead of copying it, then redraws the rows.
		 */
		public void reset( List<Markets> list ) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem( int position ) {
			return null;
		}

		@Override
		public long getItemId( int position ) {
			return 0;
		}

		private boolean isAnmi = true;

		public void resetTag( boolean isAnmi ) {
			this.isAnmi = isAnmi;
		}

		/**
		 * A single holder field is reassigned on each getView call and points at the row being
		 * drawn.
		 */
		ViewHolder mHolder = null;

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			Markets markets = list.get( position );
			// A recycled view is reused only when its tag is this holder type; otherwise a new row
			// is inflated.
			if ( convertView != null && convertView.getTag() instanceof ViewHolder ) {
				mHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate( SearchListActivity.this, R.layout.nav_item, null );
				mHolder = new ViewHolder();
				mHolder.tv_stars = (LinearLayout) convertView.findViewById( R.id.tv_stars );
				mHolder.lin_img = (LinearLayout) convertView.findViewById( R.id.lin_img );
				mHolder.tv_line = (LinearLayout) convertView.findViewById( R.id.tv_line );
				mHolder.tv_img = (ImageView) convertView.findViewById( R.id.tv_img );
				mHolder.tv_iscop = (ImageView) convertView.findViewById( R.id.tv_iscop );
				mHolder.tv_mname = (TextView) convertView.findViewById( R.id.tv_mname );
				mHolder.tv_address = (TextView) convertView.findViewById( R.id.tv_address );
				mHolder.tv_isyingye = (TextView) convertView.findViewById( R.id.tv_isyingye );
				mHolder.tv_img1 = (ImageView) convertView.findViewById( R.id.iv_image1 );
				mHolder.tv_img2 = (ImageView) convertView.findViewById( R.id.iv_image2 );
				mHolder.tv_distance = (TextView) convertView.findViewById( R.id.tv_distance );
				convertView.setTag( mHolder );
			}

			// Label "1" marks delivery (is_delivery "1"). Label "2" is added when the start and
			// end times are both non-empty and equal.
			List<String> labels = new ArrayList<String>();
			if ( "1".equals( markets.is_delivery ) ) {
				labels.add( "1" );
			}
			String start_time = markets.manage_starttime;
			String end_time = markets.manage_endtime;
			if ( !(start_time == null || end_time == null) && !"".equals( start_time ) && !"".equals( end_time ) && start_time.equals( end_time ) ) {
				labels.add( "2" );
			}
			// Both icons are hidden first and then shown only for the labels present, because
			// recycled rows keep icons from earlier shops.
			if ( labels != null && labels.size() > 0 ) {
				mHolder.tv_img1.setVisibility( ViewGroup.GONE );
				mHolder.tv_img2.setVisibility( ViewGroup.GONE );
				mHolder.lin_img.setVisibility( ViewGroup.VISIBLE );
				for ( String label : labels ) {
					if ( "1".equals( label ) ) {
						mHolder.tv_img1.setVisibility( ViewGroup.VISIBLE );
					}
					if ( "2".equals( label ) ) {
						mHolder.tv_img2.setVisibility( ViewGroup.VISIBLE );
					}
				}
			} else {
				mHolder.lin_img.setVisibility( ViewGroup.GONE );
			}

			ImageLoader.getInstance().displayImage( markets.thumbs, mHolder.tv_img );
			if ( "1".equals( markets.is_cooperation ) ) {
				mHolder.tv_iscop.setVisibility( ViewGroup.VISIBLE );
			} else {
				mHolder.tv_iscop.setVisibility( ViewGroup.GONE );
			}

			// 高亮
			String name = markets.shops_name.trim();
			int fstart = name.indexOf( goods_name );
			int fend = fstart + goods_name.length();
			SpannableStringBuilder style = new SpannableStringBuilder( name );
			if ( fstart >= 0 ) {
				style.setSpan( new ForegroundColorSpan( Color.RED ), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE );
			}
			mHolder.tv_mname.setText( style );

			// The name's drawn width is compared with the room left after the image and the label
			// icons. When the name is wider, it gets that room as a fixed width. For example,
			// s_width 1080, home 200 and one 60 leave 820, so a name 900 pixels wide is held to
			// 820. With no labels the name keeps wrap_content.
			TextPaint paint = mHolder.tv_mname.getPaint();
			int t_width = (int) paint.measureText( name );
			mHolder.tv_address.setText( markets.address );
			int home = (int) getResources().getDimension( R.dimen.home_img_width );
			int one = (int) getResources().getDimension( R.dimen.home_lable_one );
			int two = (int) getResources().getDimension( R.dimen.home_lable_two );
			mHolder.tv_mname.setLayoutParams( new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
			if ( labels != null ) {
				// 根据标签数量限制店名宽度
				switch ( labels.size() )
				{
				case 1: {
					int res1 = s_width - one - home;
					if ( res1 < t_width ) {
						mHolder.tv_mname.setLayoutParams( new LayoutParams( s_width - one - home, LayoutParams.WRAP_CONTENT ) );
					}
					break;
				}
				case 2: {
					int res2 = s_width - two - home;
					if ( res2 < t_width ) {
						mHolder.tv_mname.setLayoutParams( new LayoutParams( s_width - two - home, LayoutParams.WRAP_CONTENT ) );
					}
					break;
				}
				}
			}

			// Recycled rows still hold the previous shop's stars, so the row is emptied before it
			// is filled again.
			mHolder.tv_stars.removeAllViews();
			// 判断商店是否是营业商店
			if ( "0".equals( markets.is_yingye ) ) { // 非营业商店
				mHolder.tv_stars.setVisibility( ViewGroup.GONE );
				mHolder.tv_isyingye.setVisibility( ViewGroup.VISIBLE );
			} else {
				mHolder.tv_stars.setVisibility( ViewGroup.VISIBLE );
				mHolder.tv_isyingye.setVisibility( ViewGroup.GONE );
				int shopLevel = 0;
				String st = markets.shops_star;
				// Only the integer part of shops_star counts, capped at shopLevelMax. For example,
				// "4.5" gives four star images and one star_no image. Each image after the first
				// gets a 3-pixel left margin.
				if ( st != null && !"".equals( st ) ) {
					shopLevel = Integer.parseInt( markets.shops_star.split( "\\." )[0] );
				}
				if ( shopLevel > shopLevelMax ) {
					shopLevel = shopLevelMax;
				}
				for ( int i = 0; i < shopLevel; i++ ) {
					ImageView img = new ImageView( convertView.getContext() );
					LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams( width, width );
					if ( i != 0 ) {
						llParam.leftMargin = 3;
					}
					img.setLayoutParams( llParam );
					img.setBackgroundResource( R.drawable.star );
					mHolder.tv_stars.addView( img );
				}
				for ( int i = shopLevel; i < shopLevelMax; i++ ) {
					ImageView img = new ImageView( convertView.getContext() );
					LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams( width, width );
					if ( i != 0 ) {
						llParam.leftMargin = 3;
					}
					img.setLayoutParams( llParam );
					img.setBackgroundResource( R.drawable.star_no );
					mHolder.tv_stars.addView( img );
				}
			}

			// distance is a whole number of meters. For example, 50 gives "<100m", 350 gives
			// "350m", 1500 gives "1.5km", and 3000 or more gives ">3.0km". The result also
			// overwrites the shared dis field.
			if ( markets.distance != null ) {
				int distance = Integer.parseInt( markets.distance );
				if ( distance >= 3000 ) { // >3.0km
					dis = ">3.0km";
				} else if ( distance < 100 ) { // <100m
					dis = "<100m";
				} else if ( distance >= 100 && distance < 1000 ) { // distancem
					dis = distance + "m";
				} else if ( distance >= 1000 ) { // distancekm
					double tmp_dis = distance;
					dis = String.format( "%.1f", tmp_dis / 1000 ) + "km";
				}
				mHolder.tv_distance.setText( dis );
			}
			return convertView;
		}

		class ViewHolder {
			public TextView tv_address;
			public TextView tv_distance;
			public LinearLayout tv_line;
			public TextView tv_mname;
			public TextView tv_isyingye;
			public ImageView tv_img;
			public ImageView tv_img1;
			public ImageView tv_img2;
			public LinearLayout tv_stars;
			public LinearLayout lin_img;
			public View devi_line;
			public ImageView tv_iscop;
		}

	}

	// 商店商品适配器
	class GoodsAdapter extends BaseExpandableListAdapter {
		/**
		 * Each group is one shop, and its children are that shop's matching goods in the order of
		 * the reply.
		 */
		List<GoodsShop> gss;

		public GoodsAdapter( List<GoodsShop> gs ) {
			gss = gs;
		}

		@Override
		public int getGroupCount() {
			return gss.size();
		}

		public void reset( List<GoodsShop> gs ) {
			gss = gs;
			notifyDataSetChanged();
		}

		@Override
		public int getChildrenCount( int groupPosition ) {
			return gss.get( groupPosition ).goodss.size();
		}

		@Override
		public Object getGroup( int groupPosition ) {
			return gss.get( groupPosition );
		}

		@Override
		public Produce getChild( int groupPosition, int childPosition ) {
			return gss.get( groupPosition ).goodss.get( childPosition );
		}

		/**
		 * Ids are the positions themselves, and they are reported as stable.
		 */
		@Override
		public long getGroupId( int groupPosition ) {
			return groupPosition;
		}

		@Override
		public long getChildId( int groupPosition, int childPosition ) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent ) {
			GoodsShop gs = gss.get( groupPosition );
			View view = View.inflate( SearchListActivity.this, R.layout.search_group_item, null );

			TextView name = (TextView) view.findViewById( R.id.search_group_name );
			TextView dis_tv = (TextView) view.findViewById( R.id.search_group_dis );
			name.setText( gs.shops_name );

			if ( gs.distance != null ) {
				int distance = Integer.parseInt( gs.distance );
				if ( distance >= 3000 ) { // >3.0km
					dis = ">3.0km";
				} else if ( distance < 100 ) { // <100m
					dis = "<100m";
				} else if ( distance >= 100 && distance < 1000 ) { // distancem
					dis = distance + "m";
				} else if ( distance >= 1000 ) { // distancekm
					double tmp_dis = distance;
					dis = String.format( "%.1f", tmp_dis / 1000 ) + "km";
				}
				dis_tv.setText( dis );
			}

			return view;
		}

		@Override
		public View getChildView( int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent ) {
			Produce produce = getChild( groupPosition, childPosition );
			ViewHolder holder;
			if ( convertView == null ) {
				convertView = View.inflate( SearchListActivity.this, R.layout.search_goods_item, null );
				holder = new ViewHolder();
				holder.goods_name = (TextView) convertView.findViewById( R.id.goods_name );
				holder.goods_sold_number = (TextView) convertView.findViewById( R.id.goods_sold_number );
				holder.goods_price = (TextView) convertView.findViewById( R.id.goods_price );
				holder.goods_img = (ImageView) convertView.findViewById( R.id.goods_img );
				holder.goods_header_devi = convertView.findViewById( R.id.goods_header_devi );
				convertView.setTag( holder );
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The label is the name, three spaces, the spec and a space, and the first match of
			// the keyword in it is painted red.
			String goosname = produce.getGoods_name() + "   " + produce.getSpec() + " ";
			// 高亮
			int fstart = goosname.indexOf( goods_name );
			int fend = fstart + goods_name.length();
			SpannableStringBuilder style = new SpannableStringBuilder( goosname );
			if ( fstart >= 0 ) {
				style.setSpan( new ForegroundColorSpan( Color.RED ), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE );
			}

			holder.goods_name.setText( style );
			holder.goods_sold_number.setText( "已售" + produce.getSold_number() + "件" );
			ImageLoader.getInstance().displayImage( produce.getThumbs(), holder.goods_img );

			// The price has exactly two decimals and no grouping; for example, 12.5 gives "12.50"
			// and 1234.5 gives "1234.50".
			DecimalFormat df = new DecimalFormat( "###0.00" );
			String tprice = df.format( produce.getShop_price() );
			holder.goods_price.setText( "\u00A5" + tprice );

			// The top divider is hidden for the first good in each group and shown for the rest.
			if ( childPosition == 0 ) {
				holder.goods_header_devi.setVisibility( ViewGroup.GONE );
			} else {
				holder.goods_header_devi.setVisibility( ViewGroup.VISIBLE );
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable( int groupPosition, int childPosition ) {
			// Children must be selectable for the child click handler in initView to fire.
			return true;
		}

		class ViewHolder {
			public TextView goods_name;
			public TextView goods_sold_number;
			public TextView goods_price;
			public ImageView goods_img;
			public View goods_header_devi;
		}

	}
}
