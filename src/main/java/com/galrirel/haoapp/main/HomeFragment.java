/*
 * Shows a paged list of nearby shops, with a banner of special goods above it, and lets the user
 * narrow the list by shop type, sort order, status, tag and chain-brand filters. The saved
 * location in the "geocode" preferences (city_name, address, pointloc, citycode) feeds loadData.
 * loadData turns the location, TYPE, sort, the filter arrays and city_value_id into a POST and
 * merges each returned page into midlist, which MyAdapter draws. The category, sort and filter
 * popups are built by initPop and filled by showPop; each choice resets currentPage and reloads
 * page 1. A LocationBroadcast receiver reloads everything when the location changes and serves a
 * map screen through App.getApp().applist and page-number broadcasts.
 */
package com.galrirel.haoapp.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.galrirel.haoapp.DeviceInfo;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.account.LoginFragment;
import com.galrirel.haoapp.baidu.GeoCoderDemo;
import com.galrirel.haoapp.baidu.ShopsMapActivity;
import com.galrirel.haoapp.bean.MarketsResult;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.main.search.SearchListActivity;
import com.galrirel.haoapp.market.GoodsList;
import com.galrirel.haoapp.market.MarketDetail;
import com.galrirel.haoapp.model.SpecialGoods;
import com.galrirel.haoapp.model.UserInfo;
import com.galrirel.haoapp.protocol.ResponseResult;
import com.galrirel.haoapp.widget.MyTextView;
import com.galrirel.haoapp.widget.XListView;
import com.galrirel.haoapp.widget.XListView.IXListViewListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.alnovik.util.NetUtil;
import net.alnovik.util.PreferenceUtil;
import net.alnovik.util.app.App;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ValidFragment", "InflateParams" })
public class HomeFragment extends Fragment implements OnClickListener, IXListViewListener {
  /**数据*/
  private List<MarketsResult.Markets> list;
  // Host activity cached in onCreateView; used for every context-needing call, receiver
  // registration and broadcasts.
  private Activity activitys;
  // Created on the first successful page-1 answer and reused afterwards; it stays null until then,
  // so code that touches it checks for null first.
  public MyAdapter adapter;
  /**位置服务*/
  private LocationBroadcast relocation;
  private HttpUtils http;
  private PreferenceUtil share;
  
  private String citycode;
  private String address;
  private String city;
  // Location sent to the server, held as "longitude,latitude" (see LocationBroadcast) and saved
  // under "pointloc" on every loadData call.
  private String lalo;
  /**布局控件*/
  private View view;
  private View popupView;
  private TextView home_tip;
  private Button home_tip_btn;
  private ImageView home_tip_iv;
  private TextView tv_home_all;
  /**左滑菜单*/
  private LinearLayout home_linear_left;
  /**地图找店*/
  private LinearLayout home_linear_right_map;
  /**搜索*/
  private LinearLayout home_linear_right_search;
  /**筛选*/
  private LinearLayout lv_chosescreen;
  private LinearLayout lv_choseall;
  private LinearLayout lv_capacity;
  /**title*/
  private LinearLayout title_bar;
  private TextView mid_text;
  /**listview*/
  private XListView listview;
  private RelativeLayout layout_hint;
  private LinearLayout screening_chain;
  private LinearLayout screening_addvalue;
  private LinearLayout screening_shop_basic_value;
  private LinearLayout screening_pay;
  private LinearLayout screening_pay_value;
  private LinearLayout screening_add_value;
  private LinearLayout screening_green_basic_value;
  private LinearLayout screening_drug_basic_value;
  private LinearLayout screening_chain_value;
  private LinearLayout screening_basic;
  private LinearLayout pop_screening;
  private ListView pop_listView;
  private CategoryAdapter typeadapter;
  private MyTextView screening_shop_1;
  private MyTextView screening_shop_2;
  private MyTextView screening_shop_3;
  private MyTextView screening_pay_1;
  private MyTextView screening_pay_2;
  private MyTextView screening_basic_1;
  private MyTextView screening_basic_2;
  private MyTextView screening_basic_3;
  private MyTextView screening_basic_4;
  private MyTextView screening_basic_5;
  private MyTextView screening_basic_6;
  private MyTextView screening_basic_7;
  private MyTextView screening_basic_8;
  private MyTextView screening_green_basic_1;
  private MyTextView screening_green_basic_2;
  private MyTextView screening_green_basic_3;
  private MyTextView screening_drug_basic_1;
  private MyTextView screening_add_1;
  private MyTextView screening_add_2;
  private MyTextView screening_add_3;
  // 删选弹窗
  private TextView screening_ok;
  private TextView screening_cancel;
  private PopupWindow pw;
  // Screen size in pixels; s_width bounds shop-name width in MyAdapter and s_height bounds the
  // filter popup height in initPop.
  private int s_width;
  private int s_height;
  // Side length in pixels of each rating star, read from R.dimen.star_width in onCreateView.
  private int width;
  // Overlay view shown semi-transparent behind an open popup (setVisibility()) and hidden again by
  // setGone when the popup closes.
  private TextView tv;
  /**店铺类型*/
  private String[] home_type;
  // Rows for the category popup, each a map with "type_name" and "type_sel" (1 for the selected
  // row); rebuilt by initCategorys.
  private List<HashMap<String, Object>> categorys;
  private HashMap<String, Object> category_bean;
  /**排序*/
  private String[] capacity_type;
  private List<HashMap<String, Object>> capacity;
  private HashMap<String, Object> capacity_bean;
  private ImageView home_square_o_se;
  private ImageView home_square_o_un;
  private ImageView home_square_c_se;
  private ImageView home_square_c_un;
  private ImageView home_square_t_se;
  private ImageView home_square_t_un;
  private TextView tv_capacity;
  
  // CAPA and TYPE are row positions in the capacity and categorys lists; TYPE also goes to the
  // server as shops_type, so the TYPE_* constants below must match the order of R.array.home_type.
  private int CAPA = 0; //排序选择索引位置
  private int TYPE = 0; //店铺类型选择索引位置
  // TYPE_ALL sends an empty shops_type so the server does not filter by type.
  private final int TYPE_ALL = 0;
  private final int TYPE_SHOP = 1;
  private final int TYPE_GREENGROCERY = 2;
  private final int TYPE_CIGATETTE = 3;
  private final int TYPE_DRUG = 4;
  
  /**连锁品牌名称*/
  private String []hcity_name;
  /**连锁品牌id*/
  private int []hcity_key;
  /**选中的连锁品牌id*/
  private int city_value_id;
  /**连锁品牌文本框*/
  private List<TextView> hcity_txt;
  // firsItem is the list position that counts as "at the top"; isfirsItem and notfirsItem are
  // latches so onScroll sends each menu broadcast once per change instead of on every scroll
  // event.
  private int firsItem = 1;
  private boolean isfirsItem = true;
  private boolean notfirsItem = true;
  /**头布局*/
  private HeadHolder head;
  // Upper bound for the drawn star count; a larger shops_star value is clamped to this, and the
  // row always draws this many star images in total.
  private int shopLevelMax = 5;// 店铺星级数
  // Written by MyAdapter.getView for each bound row, so it holds the distance text of the last row
  // drawn; the click handler reads the clicked row's text instead.
  private String dis = null; // 距离
  // A saved pointloc containing this substring is treated like a missing location by the retry
  // button.
  private String invaildLocationTag = "4.9E";// 无效key值
  
  /**筛选条件-门店状态*/
  private String[] shop_status;
  /**筛选条件-加价率*/
  private String[] addvalue;
  /**筛选条件-支付方式*/
  private String[] pay;
  /**筛选条件-基础*/
  private String[] basic_market;
  private String[] basic_green;
  // Saved filter choices: each slot is 0 when unchecked or the server tag id from getTouchValue
  // when checked; the array sizes set in initView match the number of check boxes per group.
  private int[] shop_status_value;
  private int[] addvalue_value;
  private int[] pay_value;
  private int[] basic_market_value;
  private int[] basic_green_value;
  private int basic_drug_value;
  
  /**特价商品*/
  private ArrayList<SpecialGoods> resultlist;
  // Tick counter for the refresh timer; the third tick stops location updates and the timer.
  private int index;
  private Timer timer;
  private TimerTask task;
  // Last page requested; load-more increments it before sending and every failed or empty answer
  // in loadData decrements it so the same page is asked for again.
  private int currentPage = 1;
  // Sent as the Sort parameter: 0 when no sort is chosen, otherwise the sort row position plus 1;
  // a relocation sets it to 1.
  private int sort;
  // Set once the sort popup has been opened; the category and filter buttons then put the sort
  // back to none before opening their own popup.
  private boolean isCapacity;
  public ProgressDialog progressDialog;
  
  private FrameLayout fl_gohead;//返回顶部
   //统计
  
  private final String mPageName = "HomeFragment";
  // Mirrors the back-to-top button's visibility so onScroll calls setVisibility only when the
  // state actually changes.
  private boolean isVisible;
  private String tip_intent;
  private String no_intent;
  private String no_goods;
  // All rows shown by the list across loaded pages; list holds only the latest answer, while
  // midlist is the adapter's data and the source for search and map pages.
  private List<MarketsResult.Markets> midlist;
  // First-run guide overlay; tapping it hides it.
  private FrameLayout guide_home;//引导页
  private LocationClient mLocationClient;
  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		// Inflated without a parent, which is why the class suppresses the InflateParams lint
		// warning.
		view = inflater.inflate(R.layout.layout_content, null); 
		guide_home=(FrameLayout)view.findViewById(R.id.guide_home);
        guide_home.setOnClickListener(this);
		activitys = getActivity();
		s_width = DeviceInfo.getScreenWidth(getActivity());
		s_height = DeviceInfo.getScreenHeight(getActivity());
		no_intent=getString(R.string.mark_tip_intent);
		no_goods=getString(R.string.no_goods);
		share=new PreferenceUtil();
        share.init(activitys, "geocode");
        // The flag is read and immediately set to false, so the guide overlay appears only the
        // first time this preference file has no "first_home" entry.
        boolean first_detail=share.getBool("first_home", true);
        share.putBool("first_home", false);
        if(first_detail){
          guide_home.setVisibility(View.VISIBLE);
        }else{
          guide_home.setVisibility(View.GONE);
        }
        // Location client owned by the App object; refresh starts it and the timer there stops it.
        mLocationClient = App.getApp().mLocationClient;
          
		// initScreenView must run before initchainvalue, which shows or hides the chain-brand rows
		// that initScreenView looks up in the popup layout.
		initView();
		initScreenView();
		initchainvalue();
		
		// Star size in pixels used by MyAdapter for each star image.
		width=(int)getResources().getDimension(R.dimen.star_width);
		http = new HttpUtils();
		// Connect and socket timeouts of 5 * 1000 = 5000 ms for shop-list requests.
		http.configTimeout(5 * 1000);
		http.configSoTimeout(5 * 1000);
		
		tip_intent = getString(R.string.tip_intent);
      
      // Shows the back-to-top button and tells the menu whether the list has left the top; the
      // thresholds differ depending on whether the special-goods banner row exists.
      listview.setOnScrollListener(new OnScrollListener() {		
          @Override
          public void onScrollStateChanged(AbsListView view,
              int scrollState) {
          }
          
          @Override
          public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
              int totalItemCount) {
              // 设置返回顶部按钮可见不可见
              if (head != null) {
                  // With a banner row the button appears once the first visible position passes 4;
                  // without one it waits until position 8 is passed.
                  if (firstVisibleItem > 4) {
                      if (!isVisible) {
                          fl_gohead.setVisibility(View.VISIBLE);
                          isVisible = true;
                      }
                  } else {
                      if (isVisible) {
                          fl_gohead.setVisibility(View.GONE);
                          isVisible = false;
                      }
                  }
                  
              } else {
                  if (firstVisibleItem > 8) {
                      if (!isVisible) {
                          fl_gohead.setVisibility(View.VISIBLE);
                          isVisible = true;
                      }
                  } else {
                      if (isVisible) {
                          fl_gohead.setVisibility(View.GONE);
                          isVisible = false;
                      }
                  }
              }
              
              
              // 通知菜单滚动状态
              if (head != null) {
                  // Back at position firsItem (1) the menu is told isroll=false once; past
                  // position 1 it is told isroll=true once. The two flags flip each other, so each
                  // state is reported once per change, and only when a banner exists.
                  if (firsItem == firstVisibleItem) {
                      if (isfirsItem) {
                          Intent intent = new Intent();
                          intent.setAction("com.haoapp.startmenu");
                          intent.putExtra("isroll", false);
                          activitys.sendBroadcast(intent);
                          isfirsItem = false;
                          notfirsItem = true;
                      }
                  } else {
                      if (firstVisibleItem > 1 && notfirsItem) {
                          Intent intent = new Intent();
                          intent.setAction("com.haoapp.startmenu");
                          intent.putExtra("isroll", true);
                          activitys.sendBroadcast(intent);
                          notfirsItem = false;
                          isfirsItem = true;
                      }
                  }
              }
          }
      });
      
		// 列表项点击进入店铺
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
			    MarketsResult.Markets markets;
			    // Reads the distance from the tapped row's own text view, because the dis field
			    // holds whatever row was bound last.
			    dis = ((TextView) view.findViewById(R.id.tv_distance)).getText().toString();
                // List positions run one ahead of midlist, and two ahead when the special-goods
                // banner takes adapter row 0; for example with a banner, tapping position 2 opens
                // midlist[0].
                if (resultlist != null && resultlist.size() > 0) {
                    markets = midlist.get(position - 2);
                } else {
                    markets = midlist.get(position - 1);
                }
				// A shop whose is_cooperation is "0" opens the detail screen with a few extras;
				// any other value opens the goods list with prices, delivery and opening flags.
				if ("0".equals(markets.is_cooperation)) {
					Intent marketDetailIntent = new Intent(activitys,
							MarketDetail.class);
					marketDetailIntent.putExtra("is_authentic", markets.is_authentic);
					marketDetailIntent.putExtra("shops_id", markets.shops_id);
					marketDetailIntent.putExtra("shops_name", markets.shops_name);
                    marketDetailIntent.putExtra("is_delivery", markets.is_delivery);
                    marketDetailIntent.putExtra("dis", dis);
					startActivity(marketDetailIntent);
				} else {
					Intent init = new Intent(activitys, GoodsList.class);
					init.putExtra("shops_id", markets.shops_id);
					init.putExtra("shops_name", markets.shops_name);
					init.putExtra("freedeliverymaxprice", markets.freedeliverymaxprice);
					init.putExtra("minprice", markets.minprice);
					init.putExtra("special_goods", markets.special_goods);
					init.putExtra("is_delivery", markets.is_delivery);
					init.putExtra("is_authentic", markets.is_authentic);
					init.putExtra("server_price", markets.server_price);
					init.putExtra("dis", dis);
					init.putExtra("is_yingye", markets.is_yingye);
					startActivity(init);

				}
			}
		});
		
		// Restores the last saved city, address and location; with an address and a network the
		// banner and page 1 load at once, otherwise the no-network hint is shown.
		String city_geo = share.getString("city_name",null);
		address = share.getString("address",null);
		if(city_geo!=null){
		     this.city=city_geo;
		}
		// Any exception during this start-up load falls back to the same "定位失败" title and hint as
		// a missing address.
		try {
			lalo = share.getString("pointloc",null);
			if (address != null) {
				mid_text.setText(address);
				if (NetUtil.isConnected(activitys)) {
				    currentPage = 1;
	                loadSecialGoods(lalo);
                    loadData(lalo, 1, 1, true, 0);
				} else {
				    initTip();
				}
			} else {
			    initTip();
				address = "定位失败";
				mid_text.setText(address);
			}
		} catch (Exception e) {
			address = "定位失败";
			mid_text.setText(address);
			initTip();
		}
		
		//数据位置变化广播
		relocation = new LocationBroadcast();
        // relocation carries a new position; onload and onload.pre ask for a map page by number;
        // destory reports which page the map showed when it closed. The receiver is unregistered
        // in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.relocation");
        filter.addAction("android.intent.action.onload");
        filter.addAction("android.intent.action.onload.pre");
        filter.addAction("android.intent.action.destory");
        activitys.registerReceiver(relocation, filter);
        
        // 初始化店铺类型
        home_type = getResources().getStringArray(R.array.home_type);
        // categorys and capacity must exist before any popup or relocation broadcast reads them;
        // both start with row 0 selected.
        initCategorys(0);
        
        // 初始化排序
        capacity_type = getResources().getStringArray(R.array.capacity_type);
        initCapacity(0);
        
		// 开启调试，关闭Activity自动统计时长
		MobclickAgent.setDebugMode(true);
		// Activity-level duration tracking is switched off because this page reports itself with
		// onPageStart and onPageEnd in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(activitys);
		
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Marks the banner holder stopped while the page is paused; onResume clears the flag and
		// calls carousel again with the activity.
		if (head != null) {
			head.isStop = true;
		}
		// 确保在Activity暂停时调用
		MobclickAgent.onPageEnd(mPageName);
		// Each onPageEnd here pairs with the onPageStart in onResume under the same page name.
		MobclickAgent.onPause(activitys);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (head != null) {
			head.isStop = false;
			head.carousel(activitys);
		}
        MobclickAgent.onPageStart(mPageName); //统计页面(仅有Activity的应用中SDK自动调用，不需要单独写)
		MobclickAgent.onResume(activitys);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreateView on the same activity.
		activitys.unregisterReceiver(relocation);
	}
	
	/**
	 * 初始化提示信息
	 */
	private void initTip() {
		// Replaces the list with the hint layout showing the no-network message; the retry button
		// in that layout is home_tip_btn.
		listview.setVisibility(View.GONE);
		layout_hint.setVisibility(View.VISIBLE);
        home_tip.setText(no_intent);
    }
	
	// Looks up the page's own views, wires the click handlers to onClick and sizes the filter
	// value arrays; it must run before any code that reads those fields.
	private void initView() { //对页面中的控件进行初始化或响应
		mid_text = (TextView) view.findViewById(R.id.mid_text);
		tv = (TextView) view.findViewById(R.id.tx); 
        
		home_tip = (TextView) view.findViewById(R.id.home_tip);
		home_tip_btn = (Button) view.findViewById(R.id.home_tip_btn);
		home_tip_btn.setOnClickListener(this);
		tv_home_all = (TextView) view.findViewById(R.id.tv_home_all);
		layout_hint = (RelativeLayout) view.findViewById(R.id.layout_hint);
		
		home_tip_iv = (ImageView) view.findViewById(R.id.home_tip_iv);
		home_linear_left = (LinearLayout) view
				.findViewById(R.id.home_linear_left);
		home_linear_left.setOnClickListener(this);
		home_linear_right_map = (LinearLayout) view.findViewById(R.id.home_linear_right_map);
		home_linear_right_search = (LinearLayout) view.findViewById(R.id.home_linear_right_search);
		home_linear_right_map.setOnClickListener(this);
		home_linear_right_search.setOnClickListener(this);
        //全部分类
		lv_choseall = (LinearLayout) view.findViewById(R.id.lv_choseall);
		lv_choseall.setOnClickListener(this);
		//排序
		lv_capacity = (LinearLayout) view.findViewById(R.id.lv_capacity);
        lv_capacity.setOnClickListener(this);
        tv_capacity = (TextView) view.findViewById(R.id.tv_capacity);
		//筛选
		lv_chosescreen = (LinearLayout) view.findViewById(R.id.lv_chosescreen);
		lv_chosescreen.setOnClickListener(this);
		title_bar = (LinearLayout) view.findViewById(R.id.title_bars);
		title_bar.setOnClickListener(this);

		listview = (XListView) view.findViewById(R.id.listview);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);

		home_square_o_un = (ImageView) view.findViewById(R.id.home_square_o_un);
        home_square_o_se = (ImageView) view.findViewById(R.id.home_square_o_se);
        home_square_c_un = (ImageView) view.findViewById(R.id.home_square_c_un);
        home_square_c_se = (ImageView) view.findViewById(R.id.home_square_c_se);
        home_square_t_un = (ImageView) view.findViewById(R.id.home_square_t_un);
        home_square_t_se = (ImageView) view.findViewById(R.id.home_square_t_se);
		
		shop_status = getResources().getStringArray(R.array.home_screen_shopstatus);
		addvalue = getResources().getStringArray(R.array.home_screen_addvalue);
		pay = getResources().getStringArray(R.array.home_screen_pay);
		basic_market = getResources().getStringArray(R.array.home_screen_basic_market);
		basic_green = getResources().getStringArray(R.array.home_screen_basic_green);
        // Lengths are fixed to the check boxes read by initValue: 3 store-status, 3 mark-up, 2
        // payment, 8 market facility and 3 greengrocery boxes.
        shop_status_value = new int[3];
        addvalue_value =new int[3];
        pay_value = new int[2];
        basic_market_value = new int[8];
        basic_green_value = new int[3];
        fl_gohead = (FrameLayout) view.findViewById(R.id.fl_gohead);
        fl_gohead.setOnClickListener(this);
	}
	
	// Rebuilds the chain-brand grid for the saved citycode; with no code the brand section is
	// emptied and hidden.
	private void initchainvalue() {
		int size;
		// citycode is written by LocationBroadcast as a number string or as "" when the city
		// matched none of its names; only digits reach parseInt because "" takes the else branch.
		citycode=share.getString("citycode","");
        if(citycode!=null&&!"".equals(citycode)){
		    int city_code=Integer.parseInt(citycode);
		    // Holds every brand TextView so a click can reset the others to the unselected
		    // background.
		    hcity_txt=new ArrayList<TextView>();
		    hcity_txt.clear();
			// Each case picks a name array and a key array in the same order, so hcity_key[i] is
			// the brand_id sent for the i-th name.
			switch (city_code) {
            case 131:
                hcity_name = getResources().getStringArray(R.array.home_131);
                hcity_key=new int[]{1,2,3,4,5,6,7,8}; 
                break;
            case 257:
                hcity_name = getResources().getStringArray(R.array.home_257);
                hcity_key=new int[]{12,9,2,15,16};
                break;
            case 289:
                hcity_name = getResources().getStringArray(R.array.home_289);
                hcity_key=new int[]{9,2,10,11,12,13,14};
                break;
            case 332:
                hcity_name = getResources().getStringArray(R.array.home_332);
                hcity_key=new int[]{12,19,2,20};
                break;
            case 340:
                hcity_name = getResources().getStringArray(R.array.home_340);
                hcity_key=new int[]{9,2,15,17,18};
                break;
            default:
            	screening_chain.setVisibility(View.GONE);
                screening_chain_value.setVisibility(View.GONE);
                break;
            }
			
			screening_chain.setVisibility(View.VISIBLE);
            screening_chain_value.setVisibility(View.VISIBLE);
            
			// Old rows are removed first so repeated calls do not stack grids.
			if(screening_chain_value.getChildCount() > 0){
			    screening_chain_value.removeAllViews();
			}
			
			// Cells are laid out four per row: up to 4 keys make one row, 5 to 8 keys make two; a
			// short row is padded with blank, invisible cells, e.g. 5 keys give a second row of
			// one name and three blanks.
			if(hcity_key != null){
				size = hcity_key.length;
				if(size <= 4){
					initChainView(0, size, size); // 填充4个
				}else if(size > 4 && size <= 8){
					initChainView(0, 4, size); // 填充4个
					initChainView(4, 8, size); // 填充4个
				}else if(size > 8 && size <= 12){
					initChainView(0, 4, size);  // 填充4个
					initChainView(4, 8, size);  // 填充4个
					initChainView(9, 12, size);
				}
			}
		}else{
		    screening_chain_value.removeAllViews();
		    screening_chain.setVisibility(View.GONE);
            screening_chain_value.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载服务器数据
	 * @param lalo 经纬度
	 * @param page 请求页数
	 * @param type 1上下拉  
	 * @param isSreen  筛选标记（未使用）
	 * @param map     0 list 1map
	 * */
	private void loadData(final String lalo, final int page, final int type,boolean isSreen,final int map) {
		// Only list loads show the loading dialog; it goes through the handler so the dialog is
		// created on the main thread, and message 3 on success closes it.
		if (map==0) {
		    Message delayMsg = handler.obtainMessage(2);
		    handler.sendMessage(delayMsg);
		}
		// Saving the location here means a later start or retry reuses the last location actually
		// queried.
		share.putString("pointloc", lalo);
		listview.setPullLoadEnable(true);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_axis", lalo);
		if (city == null) {
			city = "";
		}
		params.addQueryStringParameter("city_name", city);
		// TYPE as a string, e.g. 4 becomes "4"; TYPE_ALL is sent as an empty value.
		String shops_type = TYPE + ""; // 店铺类型，可选
		if (TYPE == TYPE_ALL) {
			shops_type = "";
		}
		params.addQueryStringParameter("shops_type", shops_type);
		// 门店状态
		if (shop_status_value[0] != 0) {
			// Slot 0 is the cooperation flag, slot 1 delivery and slot 2 open-now; each checked
			// slot adds its parameter with value "1" and unchecked ones are left out.
			params.addQueryStringParameter("is_cooperation", "1");
		}
		if (shop_status_value[1]  != 0) {
			params.addQueryStringParameter("is_delivery", "1");
		}
		if (shop_status_value[2] != 0) {
            params.addQueryStringParameter("is_yingye", "1");
        }
		
		// 标签，可选多个之间用逗号分割
		StringBuffer sb = new StringBuffer();
		// Builds labelids from every nonzero tag id with a trailing comma, e.g. market ids 4 and 2
		// plus payment 22 give "4,2,22,". The drug id is added only when shops_type is "4" and
		// without a comma.
		for (int market : basic_market_value) { // 基础-市场
			if (market != 0) {
				sb.append(market + ",");
			}
		}
		for (int green : basic_green_value) { // 基础-蔬果
			if (green != 0) {
				sb.append(green + ",");
			}
		}
		for (int add : addvalue_value) { // 加价率
			if (add != 0) {
				sb.append(add + ",");
			}
		}
		for (int pay : pay_value) { // 支付
			if (pay != 0) {
				sb.append(pay + ",");
			}
		}
		if ("4".equals(shops_type) && basic_drug_value != 0) { // 药店
			sb.append(basic_drug_value + "");
		}
		params.addQueryStringParameter("labelids", sb.toString());
		params.addQueryStringParameter("Sort", sort + ""); // 排序方式，当前选中项index+1
		params.addQueryStringParameter("page", page+"");
		// city_value_id is 0 until a brand cell is tapped, and initKey(2) or initSring put it back
		// to 0.
		params.addQueryStringParameter("brand_id", city_value_id + ""); // 品牌

		String url = "https://app.shopapi.example/home/shops/getshopslist";

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is closed and the pull indicators stopped before parsing, so
						// they end even when the answer is an error code.
						if (map==0) {
						    Message delayMsg = handler.obtainMessage(3);
						    handler.sendMessage(delayMsg);
						}
						onLoad();
						if(list == null){
							list = new ArrayList<MarketsResult.Markets>();
						} 
						try {
							// parseJson returns a plain ResponseResult when the text is not valid
							// JSON; casting that to MarketsResult throws ClassCastException, which
							// the catch below handles as a failed page.
							MarketsResult or = (MarketsResult) parseJson(responseInfo.result,MarketsResult.class);
							// list now holds only this answer's rows and may be null when the
							// answer has no data, which falls into the no-data branch below.
							list = or.data;
							String code = or.getCode();
							if ("0".equals(code)) {
								if (list != null && list.size() > 0) {
								    // For a map load the rows are handed to the map screen through
								    // the App object and a markerrefresh broadcast, as well as
								    // merged into the list.
								    if (map==1) {
								        App.getApp().applist=list;
								        activitys.sendBroadcast(new Intent("android.intent.action.markerrefresh"));
                                    }
								    listview.setVisibility(View.VISIBLE);
									 layout_hint.setVisibility(View.GONE);
									 // The first page-1 answer builds the adapter; later pages
									 // append to midlist; any other page-1 answer (pull-down,
									 // filter change, relocation) replaces midlist and scrolls
									 // back to the top.
									 if (adapter == null && page == 1) {
									      midlist = new ArrayList<MarketsResult.Markets>(list); // a copy: list, each answer's own, is cleared when a request fails
	                                      adapter = new MyAdapter(midlist);
	                                      listview.setAdapter(adapter);
	                                      // Ten or more rows means a full page, so load-more stays
	                                      // on; fewer means the last page was reached.
	                                      if (midlist.size() > 9) {
	                                          listview.setPullLoadEnable(true);
	                                      } else {
	                                          listview.setPullLoadEnable(false);
	                                      }
	                                      
                                     } else if (page > 1) { // 上拉加载更多
                                          // The adapter already points at midlist; reset only
                                          // triggers a redraw.
                                          midlist.addAll(list);
                                          adapter.reset(midlist);
                                     
                                     } else if (type == 2 && list.size() == 0) { // 重新刷新没有商户，显示没有商品的提示
                                         listview.setVisibility(View.GONE);
                                         layout_hint.setVisibility(View.VISIBLE);
                                         home_tip_btn.setVisibility(View.GONE);
                                         home_tip_iv.setVisibility(View.GONE);
                                         home_tip.setText(no_goods);    
                                     
                                     } else { // 搜索和重新定位
                                          // Cleared and refilled in place so the adapter keeps the
                                          // same list object.
                                          midlist.clear();
                                          midlist.addAll(list);
                                          adapter.reset(midlist);
                                          listview.setSelection(0);
                                          if (midlist.size() > 9) {
                                              listview.setPullLoadEnable(true);
                                          } else {
                                              listview.setPullLoadEnable(false);
                                          }
                                    }
									 // Moves the list to the first row of the page the map is on,
									 // e.g. currentPage 3 selects position (3 - 1) * 10 + 1 = 21.
									 if (map==1) {
									     listview.setSelection((currentPage-1)*10+1);
                                    }
									 // 更新加载
		                              if (list.size() > 9) {
		                                    // Final load-more switch based on this answer alone,
		                                    // which decides for the append branch as well.
		                                    listview.setPullLoadEnable(true);
		                                } else {
		                                    listview.setPullLoadEnable(false);
		                                }
								} else { // 没有数据
								    // An empty answer ends paging; on page 1 the list is replaced
								    // by the no-goods hint, and the page count is stepped back so
								    // a later load-more asks for this page again.
								    fl_gohead.setVisibility(View.GONE);
									isVisible = false;
									listview.setPullLoadEnable(false);
									if (page == 1) {
	                                      listview.setVisibility(View.GONE);
	                                      layout_hint.setVisibility(View.VISIBLE);
	                                      home_tip_btn.setVisibility(View.GONE);
	                                      home_tip_iv.setVisibility(View.GONE);
	                                      home_tip.setText(no_goods);
									}
									 currentPage = currentPage - 1;
								}
							} else if ("-1".equals(code)) {
							    // On page 1 the whole list is swapped for the no-network hint; on
							    // later pages the rows stay and only a toast appears.
							    if (page==1) {
							        initTip();
                                } else {
                                    App.getApp().showToast(tip_intent);
                                }
							    currentPage = currentPage - 1;
							    
							} else if ("1006".equals(code)) {
							    // Besides the same hint or toast, this code empties the latest
							    // answer and redraws; midlist, which the adapter shows, is a
							    // separate list.
							    currentPage = currentPage - 1;
							    if (page==1) {
							        initTip();
                                } else {
                                    App.getApp().showToast(tip_intent);
                                }
								if (list != null && adapter != null) {
									list.clear();
									adapter.notifyDataSetChanged();
								}
							    
							} else if ("-4".equals(code) || "1001".equals(code) || "1002".equals(code)) {// 清空sp登陆状态
							    // These codes log the stored user out, show a toast and open the
							    // login screen.
							    currentPage = currentPage - 1;
								String tip_1004 = activitys.getString(R.string.tip_1004);
								App.getApp().showToast(tip_1004);
								UserInfo user = Store.User.queryMe();
								user.logout(activitys);
								Intent intent = new Intent(activitys, LoginFragment.class);
			          			startActivity(intent);
							} else {
							    currentPage = currentPage - 1;
							}
						} catch (JSONException | ClassCastException e) {
						    // list is never null here: the check above created it, and a failed
						    // cast leaves the earlier list in place because the reassignment is
						    // never reached.
						    currentPage = currentPage - 1;
                            if (page==1) {
                                list.clear();
                                initTip();
                            } else {
                                App.getApp().showToast(tip_intent);
                            }
                            
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure empties the latest answer, steps the page back and
						// closes the loading dialog directly rather than through the handler.
						if (list != null) {
							list.clear();
						}
						onLoad();
						currentPage = currentPage - 1;
						disMissDialog();
						if (page==1) {
						    initTip();
                        } else {
                            App.getApp().showToast(tip_intent);
                        }
						
					}
				});
	}

	// Parses the text into an org.json object first, then lets fastjson map it onto the given
	// class; any exception on the way yields a ResponseResult built from "parse_data_failed"
	// instead of propagating.
	private ResponseResult parseJson(String json, Class<? extends ResponseResult> clazz)
			throws JSONException {
		ResponseResult res;
		try {
			JSONObject obj = new JSONObject(json);
			res = JSON.parseObject(obj.toString(), clazz);
		} catch (Exception e) {
			e.printStackTrace();
			res = new ResponseResult("parse_data_failed", "");
		}
		return res;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry from the hint layout: a usable saved location (present, without the invalid tag,
		// with a city) reloads the banner and page 1; otherwise a fresh location fix is started
		// with the loading dialog when a network exists.
		case R.id.home_tip_btn:
		    currentPage = 1;
		    String city_geo= share.getString("city_name",null);
            address = share.getString("address",null);
            if(city_geo!=null){
                this.city=city_geo;
            }
            lalo = share.getString("pointloc",null);
            if (lalo != null && !lalo.contains(invaildLocationTag) && city != null) {
                if (address != null) {
                    Message delayMsg = handler.obtainMessage(1);
                    handler.sendMessage(delayMsg);
                }
                currentPage = 1;
                loadSecialGoods(lalo);
                loadData(lalo, 1, 1, true, 0);
            } else { //重新定位
                if (NetUtil.isConnected(activitys)) {
                    Message delayMsg = handler.obtainMessage(2);
                    handler.sendMessage(delayMsg);
                    refresh();
                } else {
                    App.getApp().showToast(tip_intent);
                }
            }
			break;
		// Asks the host to open the side menu by broadcast.
		case R.id.home_linear_left:
			getActivity().sendBroadcast(new Intent("com.haoapp.left"));
			break;
		// Opens the location picker with the current city name.
		case R.id.title_bars:
			// 定位
			Intent intent = new Intent(activitys, GeoCoderDemo.class);
			intent.putExtra("city", city);
			startActivity(intent);
			break;
		// Passes the search screen, through the App object, at most the first 10 shown shops whose
		// is_cooperation is "1"; e.g. if only rows 2 and 7 of those 10 cooperate, the search list
		// has two entries.
		case R.id.home_linear_right_search:
		    // 搜索
		    Intent in=new Intent(activitys,SearchListActivity.class);
		    lalo = share.getString("pointloc",null);
		    List<MarketsResult.Markets> search_list = new ArrayList<MarketsResult.Markets>();
		    if (midlist == null) {
                midlist = new ArrayList<MarketsResult.Markets>();
            }for (int i=0;i<midlist.size() && i < 10;i++) {
                if ("1".equals(midlist.get(i).is_cooperation)) {
                    search_list.add(midlist.get(i));
                }
            }
            App.getApp().searchlist = search_list;
            in.putExtra("lalo", lalo);
            startActivity(in);
		    break;
		case R.id.home_linear_right_map:
		    // 地图找店
		    if (list != null && list.size() > 0) {
		        // The map receives only the latest page's rows plus currentPage; further pages are
		        // requested later through the onload broadcasts.
		        App.getApp().applist=list;
                Intent map_intent = new Intent(activitys, ShopsMapActivity.class);
                map_intent.putExtra("currentPage", currentPage);
                startActivity(map_intent);
            } else {
                App.getApp().showAlertToast(activitys, "提示",
                        "暂无数据，请重新搜索",0);
            }
		    
			break;
		case R.id.lv_choseall:
		    // 全部分类  先将排序都恢复原状
		    if (isCapacity) {
		        // Opening the category popup drops any sort choice, so the sort label and index go
		        // back to their defaults, although no reload happens until a new choice is made.
		        sort = 0;
		        CAPA = 0;
	            initCapacity(CAPA);
	            typeadapter.notifyDataSetChanged();
                tv_capacity.setText(getString(R.string.capacity));
		    }
			// A list-style popup anchored under the category bar; the arrow images swap to the
			// selected state until onDismiss swaps them back.
			initPop(1);
            home_square_o_un.setVisibility(View.GONE);
            home_square_o_se.setVisibility(View.VISIBLE);
            showPop(1);
            // 让popWindow展示在lv_choseall控件的下面
            pw.showAsDropDown(lv_choseall);
			break;
		case R.id.lv_chosescreen:
		    // 先将排序都恢复原状
            if (isCapacity) {
                // The filter popup also drops any sort choice before it opens.
                sort = 0;
                CAPA = 0;
                initCapacity(CAPA);
                typeadapter.notifyDataSetChanged();
                tv_capacity.setText(getString(R.string.capacity));
            }
			// 筛选
			initPop(2);
			// initPop(2) sizes the filter popup for the current TYPE before showPop fills its
			// content.
			home_square_t_un.setVisibility(View.GONE);
            home_square_t_se.setVisibility(View.VISIBLE);
            showPop(2);
            // 让popWindow展示在lv_chosescreen控件的下面
            pw.showAsDropDown(lv_chosescreen);
			break;
		case R.id.lv_capacity:
		    // 排序
            initPop(1);
            home_square_c_un.setVisibility(View.GONE);
            home_square_c_se.setVisibility(View.VISIBLE);
            // The sort popup reuses the list-style popup and is anchored under lv_choseall like
            // the category popup.
            showPop(3);
            // 让popWindow展示在lv_choseall控件的下面
            pw.showAsDropDown(lv_choseall);
            isCapacity = true;
            break;
        case R.id.fl_gohead:
            // Scrolls to position 1 rather than 0, the first row after the one position that
            // precedes the adapter rows.
            listview.smoothScrollToPosition(1);
            break;
        case R.id.guide_home:
            guide_home.setVisibility(View.GONE);
            break;
		}
	}

	// 重新刷新 
	public void refresh() {
	    // Starts the shared location client and polls for a fix: the first tick runs after 1000 ms
	    // and then every 3000 ms, at 1 s, 4 s, 7 s and so on.
	    if (NetUtil.isConnected(getActivity())) {
	        mLocationClient.start();
            index = 0;
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() { // 列表和视图只能在主线程上改
                        @Override
                        public void run() {
                            index++;
                            // A fix only triggers a reload while nothing is shown; the timer and
                            // task are cancelled so no later tick reloads again.
                            BDLocation loc = App.getApp().getLastLocation();
                            if (loc != null && (list == null || list.size() == 0)) {
                                Message delayMsgs = handler.obtainMessage(3);
                                handler.sendMessage(delayMsgs);
                                timer.cancel();
                                task.cancel();
                                String city_geo = share.getString("city_name","");
                                address = share.getString("address","");
                                if(city_geo!=null){
                                	city = city_geo;
                                }
                                lalo = share.getString("pointloc",null);
                                // With a saved address and a network, the filters for the current
                                // type are cleared and page 1 is loaded as a refresh (type 2).
                                if (address != null && !"".equals(address)) {
                                    if (NetUtil.isConnected(activitys)) {
                                        currentPage = 1;
                                        Message delayMsg = handler.obtainMessage(1);
                                        handler.sendMessage(delayMsg);
                                        initSring(TYPE);
                                        currentPage = 1;
                                        loadSecialGoods(lalo);
                                        loadData(lalo,1,2,true,0);
                                    } else {
                                        App.getApp().showToast(tip_intent);
                                    }
                                }
                                currentPage = 1;
                                loadSecialGoods(lalo);
                                loadData(lalo, 1, 1, true, 0);
                            }
                    
                            // The third tick, about 7 s after start, stops the location client,
                            // the timer and the App's dialog whether or not a fix came.
                            if (index == 3) {
                                mLocationClient.stop();
                                timer.cancel();
                                task.cancel();
                                App.getApp().disMissDialog();
                            }
                        }
                    });
                }
            };
            timer.schedule(task,1000, 3000);
        }
	}

	// Rebuilds the shops of one page for the map from midlist, assuming 10 rows per page: the
	// latest page uses the size of the last answer, since it may be short.
	private void refreshMarker(int no_page) {
	    List<MarketsResult.Markets> lists = new ArrayList<MarketsResult.Markets>();
	    int sie = list.size();
	    // E.g. currentPage 3 with 4 rows in the last answer: page 3 copies midlist[20..23], page 2
	    // copies midlist[10..19].
	    if (currentPage == no_page) {
	        for (int m = (no_page-1) * 10;m < (no_page-1) * 10 + sie;m++) {
                lists.add(midlist.get(m));
	        }
        } else {
            for (int m = (no_page-1) * 10;m < no_page * 10;m++) {
                lists.add(midlist.get(m));
            }
        }
	    
	    // Scrolls the list to that page's first row and hands the rows to the map by broadcast.
	    listview.setSelection((no_page-1)*10 + 1);
	    App.getApp().applist=lists;
        activitys.sendBroadcast(new Intent("android.intent.action.markerrefresh"));
    }
	
	/**
	 *listview刷新
	 */
	@Override
	public void onRefresh() {
		if (NetUtil.isConnected(activitys)) {
		    // Pull-down always reloads page 1 with the saved location; offline, the indicators are
		    // stopped so the header does not keep spinning.
		    currentPage = 1;
		    loadData(lalo, 1, 1,true,0);
		} else {
			App.getApp().showToast(getString(R.string.not_net));
			onLoad();
		}
	}

	/**
	 * listview加载更多
	 */
	@Override
	public void onLoadMore() {
		if (NetUtil.isConnected(activitys)) {
		    // The page is advanced before the request; loadData steps it back if the page fails or
		    // comes back empty.
		    currentPage++;
		    loadData(lalo, currentPage, 1, true,0);
		} else {
			App.getApp().showToast(getString(R.string.not_net));
			onLoad();
		}
	}
	
	private void onMapLoadMore() {
        // Fetches the next page for the map without a connectivity check or dialog; loadData
        // publishes the rows to the map when map is 1.
        currentPage++;
        loadData(lalo, currentPage, 1, true,1);
    }

	private void onLoad() {
		// Ends both pull indicators and stamps the header time label.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * 筛选标控件初始化
	 */
	private void initPop(int type) {
	    // Builds a new popup over the shared popupView each time; type 1 is the category or sort
	    // list, any other value the filter grid.
	    initKeyView();
	    // Height available below the bar: screen height minus 82 dp in pixels.
	    int he = s_height - DeviceInfo.dip2px(activitys, 82);
	    if (type == 1) {
	        pw = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
	        pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
	        pw.setAnimationStyle(R.style.popwin_anim_style);
	        // 设置PopupWindow以外可以被点击
            pw.setFocusable(true);
            pw.setOutsideTouchable(true);
            pw.update();
        } else {
            // Check boxes are set from the saved filter arrays, so the grid shows the filters last
            // applied, not unconfirmed taps.
            initKey(1);
            
            int height = getStatusBarHeight();
            // Each shop type shows a different number of filter rows, so the estimate is rows
            // times the row height plus a fixed dp amount, and the popup is capped when that
            // estimate exceeds the space.
            switch (TYPE) {
            // 选择不同的分类，筛选页面的高度是不相同的
            case TYPE_ALL: // 全部分类
                initShopBasic();
                // E.g. a 45 px row height gives 7 * 45 = 315 px plus 200 dp; if that sum is more
                // than he minus the status bar, the popup gets exactly that space, otherwise it
                // wraps its content.
                int cont_1 = (int) getResources().getDimension(R.dimen.home_screen_height) * 7;
                int cont_2 = DeviceInfo.dip2px(activitys, 200);
                if (cont_1 + cont_2 > (he - height)) {  
                    pw = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, (he - height), true);
                } else {
                    pw = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
                }
                setVisibility(View.VISIBLE);
                break;
            case TYPE_SHOP: // 商超
                initShopBasic();
                int cont_3 = (int) getResources().getDimension(R.dimen.home_screen_height) * 7;
                int cont_4 = DeviceInfo.dip2px(activitys, 200);
                if (cont_3 + cont_4 > (he - height)) {  
                    pw = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, (he - height), true);
                } else {
                    pw = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
                }
                setVisibility(View.VISIBLE);
                break;
            case TYPE_GREENGROCERY: // 果蔬店
                initGreenBasic();
                int cont_5 = (int) getResources().getDimension(R.dimen.home_screen_height) * 4;
                int cont_6 = DeviceInfo.dip2px(activitys, 226);
                // Greengrocery and drug estimates are compared with he alone, without subtracting
                // the status bar.
                if (cont_5 + cont_6 > he) {  
                    pw = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, he, true);
                } else {
                    pw = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
                }
                setGreenVisibility();
                break;
            case TYPE_CIGATETTE: // 烟酒
                int cont_7 = (int) getResources().getDimension(R.dimen.home_screen_height) * 3;
                int cont_8 = DeviceInfo.dip2px(activitys, 160);
                // For this type the cap is the screen height minus 300 px rather than he.
                if (cont_7 + cont_8 > he) {  
                    pw = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, (s_height - 300), true);
                } else {
                    pw = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
                }
                setVisibility(View.GONE);
                break;
            case TYPE_DRUG: // 药店
                initDrugBasic();
                int cont_9 = (int) getResources().getDimension(R.dimen.home_screen_height) * 2;
                int cont_10 = DeviceInfo.dip2px(activitys, 100);
                if (cont_9 + cont_10 > he) {
                    pw = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, he, true);
                } else {
                    pw = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
                }
                setDrugVisibility(View.GONE);
                break;
            default:
                break;
            }
        }
	    // Settings shared by both popup kinds; the empty bitmap background lets outside touches
	    // dismiss the window.
	    pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        pw.setAnimationStyle(R.style.popwin_anim_style);
        pw.update();
        screening_ok = (TextView) popupView.findViewById(R.id.screening_ok);
        // Confirm copies the check boxes into the filter arrays and reloads page 1; until then the
        // arrays keep the previous filters.
        screening_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {  //确定
                initValue();
                currentPage = 1;
                loadData(lalo, 1, 1, false,0);
                pw.dismiss();
            }
        });
        screening_cancel = (TextView) popupView.findViewById(R.id.screening_cancel);
        screening_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) { //清空 侧滑条件选择被清空
                // Clear unchecks every box and unselects the brand, but the arrays are only
                // overwritten on confirm.
                initKey(2);
            }
        });
	}

	/**
	 * 店铺类型
	 */
	private void initCategorys(int postion) {
		// Each call makes a new list with type_sel 1 only at postion, e.g. postion 2 marks the
		// third row.
		categorys = new ArrayList<HashMap<String, Object>>();
		categorys.clear();
		for (int i = 0; i < home_type.length; i++) {
		    String type_name = home_type[i];
		    int type_sel = 0;
			if (i == postion) {
			    type_sel = 1;
			}
			category_bean = new HashMap<String, Object>();
			category_bean.put("type_name", type_name);
			category_bean.put("type_sel", type_sel);
			categorys.add(category_bean);
		}
	}

	/** 
	 * 门店排序
	 */
	private void initCapacity(int postion) {
	    // Same layout as initCategorys for the sort options; CategoryAdapter draws both lists.
	    capacity = new ArrayList<HashMap<String, Object>>();
	    capacity.clear();
		for (int i = 0; i < capacity_type.length; i++) {
		    String type_name = capacity_type[i];
		    int type_sel = 0;
			if (i == postion) {
			    type_sel = 1;
			}
			capacity_bean = new HashMap<String, Object>();
			capacity_bean.put("type_name", type_name);
			capacity_bean.put("type_sel", type_sel);
			capacity.add(capacity_bean);
		}
	}

	/**
	 * 选择条件后保存的值 ：1选中，0未选中 门店状态0合作，1配送，2营业
	 */
	private void initValue() {
		// 门店状态
		shop_status_value[1] = screening_shop_1.isTouch;
		// The store-status boxes fill the slots out of order: box 1 to slot 1 (delivery), box 2 to
		// slot 2 (open now), box 3 to slot 0 (cooperation); initKeyView and initKey use the same
		// pairing.
		shop_status_value[2] = screening_shop_2.isTouch;
		shop_status_value[0] = screening_shop_3.isTouch;
		// 加价率
		addvalue_value[0] = getTouchValue(screening_add_1.isTouch,17) ;
		addvalue_value[1] = getTouchValue(screening_add_2.isTouch,20) ;
		addvalue_value[2] = getTouchValue(screening_add_3.isTouch,19) ;
		// 支付方式
		pay_value[0] = getTouchValue(screening_pay_1.isTouch,22) ;
		pay_value[1] = getTouchValue(screening_pay_2.isTouch,23) ;
		// 基础设施-市场
		basic_market_value[0] = getTouchValue(screening_basic_1.isTouch,4) ;
		basic_market_value[1] = getTouchValue(screening_basic_2.isTouch,6) ;
		basic_market_value[2] = getTouchValue(screening_basic_3.isTouch,2) ;
		basic_market_value[3] = getTouchValue(screening_basic_4.isTouch,1) ;
		basic_market_value[4] = getTouchValue(screening_basic_5.isTouch,9) ;
		basic_market_value[5] = getTouchValue(screening_basic_6.isTouch,10) ;
		basic_market_value[6] = getTouchValue(screening_basic_7.isTouch,8) ;
		basic_market_value[7] = getTouchValue(screening_basic_8.isTouch,11) ;
		// 基础设施-果蔬店
		basic_green_value[0] = getTouchValue(screening_green_basic_1.isTouch,27) ;
		basic_green_value[1] = getTouchValue(screening_green_basic_2.isTouch,4) ;
		basic_green_value[2] = getTouchValue(screening_green_basic_3.isTouch,6) ;
		// 基础设施-药店
		basic_drug_value = getTouchValue(screening_drug_basic_1.isTouch,34) ;
	}
	
	// Inflates the popup layout once; every PopupWindow built later reuses this view, so these
	// lookups stay valid for the fragment's life.
	private void initScreenView() {
		// 获取home_popupwindow.xml对应的View
		popupView = activitys.getLayoutInflater().inflate(R.layout.home_popupwindow, null);

		pop_listView = (ListView) popupView.findViewById(R.id.pop_listView);
		pop_screening = (LinearLayout) popupView.findViewById(R.id.pop_screening);
		// 基础设施
		screening_basic = (LinearLayout) popupView.findViewById(R.id.screening_basic);
		// 主分角-超市-店铺
		screening_shop_basic_value = (LinearLayout) popupView.findViewById(R.id.screening_shop_basic_value);
		screening_green_basic_value = (LinearLayout) popupView.findViewById(R.id.screening_green_basic_value);
		screening_drug_basic_value = (LinearLayout) popupView.findViewById(R.id.screening_drug_basic_value);
		// 连锁品牌
		screening_chain = (LinearLayout) popupView.findViewById(R.id.screening_chain);
		screening_chain_value = (LinearLayout) popupView.findViewById(R.id.screening_chain_value);
		// 加价率
		screening_addvalue = (LinearLayout) popupView.findViewById(R.id.screening_addvalue);
		screening_add_value = (LinearLayout) popupView.findViewById(R.id.screening_add_value);
		// 支付方式
		screening_pay = (LinearLayout) popupView.findViewById(R.id.screening_pay);
		screening_pay_value = (LinearLayout) popupView.findViewById(R.id.screening_pay_value);
		// 门店状态
		screening_shop_1 = (MyTextView) popupView.findViewById(R.id.screening_shop_1);
		screening_shop_2 = (MyTextView) popupView.findViewById(R.id.screening_shop_2);
		screening_shop_3 = (MyTextView) popupView.findViewById(R.id.screening_shop_3);
		// 基础设施-市场
		screening_basic_1 = (MyTextView) popupView.findViewById(R.id.screening_basic_1);
		screening_basic_2 = (MyTextView) popupView.findViewById(R.id.screening_basic_2);
		screening_basic_3 = (MyTextView) popupView.findViewById(R.id.screening_basic_3);
		screening_basic_4 = (MyTextView) popupView.findViewById(R.id.screening_basic_4);
		screening_basic_5 = (MyTextView) popupView.findViewById(R.id.screening_basic_5);
		screening_basic_6 = (MyTextView) popupView.findViewById(R.id.screening_basic_6);
		screening_basic_7 = (MyTextView) popupView.findViewById(R.id.screening_basic_7);
		screening_basic_8 = (MyTextView) popupView.findViewById(R.id.screening_basic_8);
		// 基础设施-果蔬
		screening_green_basic_1 = (MyTextView) popupView.findViewById(R.id.screening_green_basic_1);
		screening_green_basic_2 = (MyTextView) popupView.findViewById(R.id.screening_green_basic_2);
		screening_green_basic_3 = (MyTextView) popupView.findViewById(R.id.screening_green_basic_3);
		// 基础设施-药店
		screening_drug_basic_1 = (MyTextView) popupView.findViewById(R.id.screening_drug_basic_1);
		// 加价率
		screening_add_1 = (MyTextView) popupView.findViewById(R.id.screening_add_1);
		screening_add_2 = (MyTextView) popupView.findViewById(R.id.screening_add_2);
		screening_add_3 = (MyTextView) popupView.findViewById(R.id.screening_add_3);
		// 支付方式
		screening_pay_1 = (MyTextView) popupView.findViewById(R.id.screening_pay_1);
		screening_pay_2 = (MyTextView) popupView.findViewById(R.id.screening_pay_2);
	}
	
	/**
	 * 连锁品牌
	 */
	private void initChainView(int start, int end, int size) {
	    // Builds one row of brand cells for indices start up to end - 1; each cell has a left
	    // divider, a bottom divider, and a top divider only when the row starts below index 4.
	    isNull = true;
	    LinearLayout lin = new LinearLayout(activitys);
        lin.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams linpa = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        lin.setLayoutParams(linpa);
        int height = (int) activitys.getResources()
                .getDimension(R.dimen.home_screen_height);
        for (int i=start;i< end; i++) {
            String name = "";
            // Indices at or past size get an empty name, which later makes the cell invisible but
            // keeps its width.
            if (i < size) {
                name = hcity_name[i];
            }
            LinearLayout linll = new LinearLayout(activitys);
            linll.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams linllpa = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            linllpa.weight = 1;
            linll.setLayoutParams(linllpa);
            // 竖线
            View rr = new View(activitys);
            LayoutParams rrpa = new LayoutParams(1, height);
            rr.setLayoutParams(rrpa);
            rr.setBackgroundColor(getResources().getColor(R.color.group_seprator));
            linll.addView(rr);

            LinearLayout linsub = new LinearLayout(activitys);
            linsub.setOrientation(LinearLayout.VERTICAL);
            LayoutParams pasub = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            pasub.gravity = Gravity.CENTER;
            linsub.setLayoutParams(pasub);

            if (start < 4) {
                View dd1 = new View(activitys);
                LayoutParams ddd1 = new LayoutParams(LayoutParams.WRAP_CONTENT, 1);
                dd1.setLayoutParams(ddd1);
                dd1.setBackgroundColor(getResources().getColor(R.color.group_seprator));
                linsub.addView(dd1);
            }
            final TextView skf = new TextView(activitys);
            LayoutParams pa = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            skf.setBackgroundResource(R.drawable.home_screen_back_unsel);
            skf.setText(name);
            skf.setTextSize(14);
            skf.setTextColor(getResources().getColor(R.color.txtcolor));
            skf.setLayoutParams(pa);
            skf.setSingleLine(true);
            skf.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            skf.setGravity(Gravity.CENTER);
            // The view id is the brand's index, which the click handler uses to look up hcity_key.
            skf.setId(i);
            linsub.addView(skf);
            hcity_txt.add(skf);
            skf.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // 选中
                    skf.setBackgroundResource(R.drawable.home_screen_back_sel);
                    // Tapping highlights this cell, stores its brand id, e.g. the third cell with
                    // keys {12,9,2,15,16} sets city_value_id to 2, and resets every other cell's
                    // background.
                    int id = skf.getId();
                    city_value_id = hcity_key[id];
                    // 其余View为白底
                    for (TextView other : hcity_txt) {
                        if (other.getId() != id) {
                            other.setBackgroundResource(R.drawable.home_screen_back_unsel);
                        }
                    }
                }
            });
            View dd2 = new View(activitys);
            LayoutParams ddd2 = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,1);
            dd2.setLayoutParams(ddd2);
            dd2.setBackgroundColor(getResources().getColor(R.color.group_seprator));
            linsub.addView(dd2);

            linll.addView(linsub);

            // Before the first blank cell one extra divider closes the last named cell, and isNull
            // turns false so no second one is added in this row.
            if ("".equals(name)) { // 当为空的时候，view消失
                linll.setVisibility(View.INVISIBLE);
                // 竖线
                if (isNull) {
                    View dd = new View(activitys);
                    LayoutParams dddpa = new LayoutParams(1,height);
                    dd.setLayoutParams(dddpa);
                    dd.setBackgroundColor(getResources().getColor(R.color.group_seprator));
                    lin.addView(dd);
                    isNull = false;
                }
            }
            lin.addView(linll);

            // 竖线
            if ((i + 1) % 4 == 0 && isNull) {
                // After every fourth cell a closing divider is added, but only while no blank cell
                // has appeared in the row.
                View dd = new View(activitys);
                LayoutParams dddpa = new LayoutParams(1, height);
                dd.setLayoutParams(dddpa);
                dd.setBackgroundColor(getResources().getColor(R.color.group_seprator));
                lin.addView(dd);
            }
        }
        screening_chain_value.addView(lin);
	}
	
	// Reset at the start of each initChainView call; it records whether a closing divider has been
	// added for blank cells.
	private boolean isNull = true;
	private void initKeyView() {
		// The store-status labels follow the same crossed order as initValue, so each box shows
		// the name of the slot it fills.
		screening_shop_1.setText(shop_status[1]);
		screening_shop_2.setText(shop_status[2]);
		screening_shop_3.setText(shop_status[0]);
		screening_add_1.setText(addvalue[0]);
		screening_add_2.setText(addvalue[1]);
		screening_add_3.setText(addvalue[2]);
		screening_pay_1.setText(pay[0]);
		screening_pay_2.setText(pay[1]);
	}
	
	/**
	 * 初始化标签的值
	 */
	private void initKey(int type) { 
	    // Type 1 restores every box from the saved arrays (any nonzero value checks it); any other
	    // type unchecks everything, unselects the brands and clears the brand id.
	    if (type == 1) {
    		screening_shop_1.init(getValue(shop_status_value[1])) ;
            screening_shop_2.init(getValue(shop_status_value[2])) ;
            screening_shop_3.init(getValue(shop_status_value[0])) ;
            screening_basic_1.init(getValue(basic_market_value[0])) ;
            screening_basic_2.init(getValue(basic_market_value[1])) ;
            screening_basic_3.init(getValue(basic_market_value[2])) ;
            screening_basic_4.init(getValue(basic_market_value[3])) ;
            screening_basic_5.init(getValue(basic_market_value[4])) ;
            screening_basic_6.init(getValue(basic_market_value[5])) ;
            screening_basic_7.init(getValue(basic_market_value[6])) ;
            screening_basic_8.init(getValue(basic_market_value[7])) ;
            screening_green_basic_1.init(getValue(basic_green_value[0])) ;
            screening_green_basic_2.init(getValue(basic_green_value[1])) ;
            screening_green_basic_3.init(getValue(basic_green_value[2])) ;
            screening_drug_basic_1.init(getValue(basic_drug_value)) ;
            screening_add_1.init(getValue(addvalue_value[0])) ;
            screening_add_2.init(getValue(addvalue_value[1])) ;
            screening_add_3.init(getValue(addvalue_value[2])) ;
            screening_pay_1.init(getValue(pay_value[0])) ;
            screening_pay_2.init(getValue(pay_value[1])) ;
        } else {
            screening_shop_1.init(0);
            screening_shop_2.init(0);
            screening_shop_3.init(0);
            screening_basic_1.init(0);
            screening_basic_2.init(0);
            screening_basic_3.init(0);
            screening_basic_4.init(0);
            screening_basic_5.init(0);
            screening_basic_6.init(0);
            screening_basic_7.init(0);
            screening_basic_8.init(0);
            screening_green_basic_1.init(0);
            screening_green_basic_2.init(0);
            screening_green_basic_3.init(0);
            screening_drug_basic_1.init(0);
            screening_add_1.init(0);
            screening_add_2.init(0);
            screening_add_3.init(0);
            screening_pay_1.init(0);
            screening_pay_2.init(0);
            //连锁品牌
            initBrandview();
            city_value_id = 0;
        }
	}
	
	/**
	 *初始赋值
	 */
	private int getValue(int value){
	    // Turns a stored tag id back into a check state: 0 stays 0, any id becomes 1.
	    return value == 0 ? 0 : 1;
	}
	
	/**
	 * touch标签被选中选中返回的值
	 */
	private int getTouchValue(int value,int key){
		// Only an isTouch of exactly 1 counts as checked and yields the tag id; any other value
		// yields 0.
		return value == 1 ?key : 0 ;
	}

	/**
	 * 主分角-超市-店铺
	 */
	private void initShopBasic() {
		screening_basic_1.setText(basic_market[0]);
		screening_basic_2.setText(basic_market[1]);
		screening_basic_3.setText(basic_market[2]);
		screening_basic_4.setText(basic_market[3]);
		screening_basic_5.setText(basic_market[4]);
		screening_basic_6.setText(basic_market[5]);
		screening_basic_7.setText(basic_market[6]);
		screening_basic_8.setText(basic_market[7]);
	}
	
	/**
     * 主分角-基础-果蔬店
     */
    private void initGreenBasic() {
        screening_green_basic_1.setText(basic_green[0]);
        screening_green_basic_2.setText(basic_green[1]);
        screening_green_basic_3.setText(basic_green[2]);
    }
    
    /**
     * 主分角-基础-药店
     */
    private void initDrugBasic() {
        // The drug section has a single box, labelled here with a fixed string.
        screening_drug_basic_1.setText("中草药");
    }
	
	// Used for the all and supermarket types (VISIBLE) and tobacco (GONE): vis applies to the
	// market facility rows, the green and drug rows are hidden, and mark-up and payment rows are
	// shown; chain rows keep their earlier state.
	private void setVisibility(int vis){
		screening_basic.setVisibility(vis);
		screening_shop_basic_value.setVisibility(vis);
		screening_green_basic_value.setVisibility(View.GONE);
        screening_drug_basic_value.setVisibility(View.GONE);
		screening_addvalue.setVisibility(View.VISIBLE);
		screening_add_value.setVisibility(View.VISIBLE);
		screening_pay.setVisibility(View.VISIBLE);
		screening_pay_value.setVisibility(View.VISIBLE);
	}
	
	private void setDrugVisibility(int vis){
        // Called with GONE, leaving only the facility header and the drug box visible.
        screening_basic.setVisibility(View.VISIBLE);
        screening_shop_basic_value.setVisibility(vis);
        screening_green_basic_value.setVisibility(vis);
        screening_drug_basic_value.setVisibility(View.VISIBLE);
        screening_chain.setVisibility(vis);
        screening_chain_value.setVisibility(vis);
        screening_addvalue.setVisibility(vis);
        screening_add_value.setVisibility(vis);
        screening_pay.setVisibility(vis);
        screening_pay_value.setVisibility(vis);
    }
	
	// Shows only the greengrocery facility rows among the facility groups and hides the chain
	// brands; the mark-up and payment rows keep whatever state they had.
	private void setGreenVisibility(){
        screening_basic.setVisibility(View.VISIBLE);
        screening_shop_basic_value.setVisibility(View.GONE);
        screening_green_basic_value.setVisibility(View.VISIBLE);
        screening_drug_basic_value.setVisibility(View.GONE);
        screening_chain.setVisibility(View.GONE);
        screening_chain_value.setVisibility(View.GONE);
    }
	
	// Fills the popup with the category list (1), the sort list (3) or the filter grid (any other
	// value), wires the selection handling, then dims the page behind it.
	private void showPop(int type) { // 控制listview,整个页面，以及监听popwindow消失的情况
	    if (type == 1) { // 全部分类
	        pop_listView.setVisibility(View.VISIBLE);
	        pop_screening.setVisibility(View.GONE);
	        // A new adapter over the current categorys list, since initCategorys replaces that
	        // list on each call.
	        typeadapter = new CategoryAdapter(categorys);
	        pop_listView.setAdapter(typeadapter);
	        typeadapter.notifyDataSetChanged();
	        pop_listView.setOnItemClickListener(new OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
	                home_square_o_un.setVisibility(View.VISIBLE);
	                home_square_o_se.setVisibility(View.GONE);
	                pw.dismiss();
	                setGone();
	                // Re-picking the current type only closes the popup; a new type clears all
	                // filters, rebuilds the brand grid for it and reloads page 1.
	                if (TYPE != position) {
	                    initKey(2);
	                    initSring(position);
	                    TYPE = position;
	                    initCategorys(TYPE);
	                    typeadapter.notifyDataSetChanged();
	                    currentPage = 1;
	                    loadData(lalo,1,1,false,0);
	                    // The label is stripped of all whitespace before it is shown on the bar.
	                    String name = categorys.get(position).get("type_name").toString().replaceAll("\\s*", "");
	                    tv_home_all.setText(name);
	                }
	            }
	        });
	        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setGone();
                    home_square_o_un.setVisibility(View.VISIBLE);
                    home_square_o_se.setVisibility(View.GONE);
                }
            });
        } else if (type == 3) { // 排序
            pop_listView.setVisibility(View.VISIBLE);
            pop_screening.setVisibility(View.GONE);
            typeadapter = new CategoryAdapter(capacity);
            pop_listView.setAdapter(typeadapter);
            typeadapter.notifyDataSetChanged();
            pop_listView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
                    home_square_c_un.setVisibility(View.VISIBLE);
                    home_square_c_se.setVisibility(View.GONE);
                    pw.dismiss();
                    setGone();
                    // Re-picking the current sort does nothing besides closing the popup.
                    if (CAPA != position) {
                        CAPA = position;
                        initCapacity(CAPA);
                        typeadapter.notifyDataSetChanged();
                        // E.g. the third row sends Sort 3.
                        sort = position + 1; //排序添加1
                        currentPage = 1;
                        loadData(lalo, 1, 1, true, 0);
                        tv_capacity.setText(capacity.get(position).get("type_name").toString());
                    }
                }
            });
            pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setGone();
                    home_square_c_un.setVisibility(View.VISIBLE);
                    home_square_c_se.setVisibility(View.GONE);
                }
            });
        } else { // 筛选
            // The filter grid has no selection handler here; confirm and clear are wired in
            // initPop.
            pop_listView.setVisibility(View.GONE);
            pop_screening.setVisibility(View.VISIBLE);
            pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setGone();
                    home_square_t_un.setVisibility(View.VISIBLE);
                    home_square_t_se.setVisibility(View.GONE);
                }
            });
        }
        // Every popup kind dims the page; each dismiss listener above calls setGone to undo it.
        setVisibility();
    }

	/**
	 * 恢复原状
	 */
	private void setGone() {
		tv.setVisibility(View.GONE);
	}

	/**
	 * 设置背景色为灰色
	 */
	private void setVisibility() {
		tv.setVisibility(View.VISIBLE);
		// Alpha 185 of 255 keeps the overlay partly see-through.
		tv.getBackground().setAlpha(185);
	}

	/** 重置选项值 */
	private void initSring(int postion) {
		// Clears every saved filter value; the check boxes themselves are not touched here.
		for (int i = 0; i < shop_status_value.length; i++) {
			shop_status_value[i] = 0;
		}
		
		for (int i = 0; i < addvalue_value.length; i++) {
			addvalue_value[i] = 0;
		}
		
		for (int i = 0; i < pay_value.length; i++) {
			pay_value[i] = 0;
		}
		
		for (int i = 0; i < basic_market_value.length; i++) {
			basic_market_value[i] = 0;
		}
		
		for (int i = 0; i < basic_green_value.length; i++) {
			basic_green_value[i] = 0;
		}
			
		basic_drug_value = 0;
		// Only the all and supermarket types offer chain brands, so their grid is rebuilt from the
		// saved city code; other types hide the section.
		if (postion == TYPE_ALL || postion == TYPE_SHOP) {
            initchainvalue();
            initBrandview();
        } else {
        	screening_chain.setVisibility(View.GONE);
            screening_chain_value.setVisibility(View.GONE);
        }
		city_value_id = 0;
	}
	
	/**
	 * 连锁品牌颜色重置
	 */
	private void initBrandview() {
        // Null until initchainvalue has run with a city code.
        if (hcity_txt != null) {
            for (TextView skf : hcity_txt) {
                skf.setBackgroundResource(R.drawable.home_screen_back_unsel);
            }
        }
    }
	
	/**
	 * 店铺类别
	 *
	 */
	class CategoryAdapter extends BaseAdapter {
		/**
		 * Rows to draw; shares the list object passed in, so it shows changes made to that same
		 * list.
		 */
		private List<HashMap<String, Object>> categorys;

		CategoryAdapter(List<HashMap<String, Object>> categorys) {
			this.categorys = categorys;
		}
		
		class NumberViewHolder {
			public TextView home_type_name;
			public ImageView home_type_image;
        }

		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(int position, View convertView, ViewGroup parent) {
		    NumberViewHolder mHolder;
			HashMap<String, Object> category_bean  = categorys.get(position);
			// Reuses the recycled row and its holder when there is one.
			if (convertView == null) {
				convertView = View.inflate(activitys,R.layout.home_category_type, null);
				mHolder = new NumberViewHolder();
				mHolder.home_type_name = (TextView) convertView.findViewById(R.id.home_type_name);
				mHolder.home_type_image = (ImageView) convertView.findViewById(R.id.home_type_image);
				convertView.setTag(mHolder);
			} else {
				mHolder = (NumberViewHolder)convertView.getTag(); 
			}
			mHolder.home_type_name.setText(category_bean.get("type_name").toString());
			// type_sel is compared as text, so the Integer 1 stored by initCategorys or
			// initCapacity matches "1".
			if ("1".equals(category_bean.get("type_sel").toString())) {
				mHolder.home_type_image.setBackgroundResource(R.drawable.home_type_sel);
				mHolder.home_type_name.setTextColor(getResources().getColor(R.color.home_category_selected));
			} else {
				// A resource id of 0 clears the background left by a recycled selected row.
				mHolder.home_type_image.setBackgroundResource(0);
				mHolder.home_type_name.setTextColor(getResources().getColor(R.color.home_type_txtcolor));
			}
			return convertView;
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
		public int getCount() {
			return categorys.size();
		}

	}
	
	/** handler 更新主线程 **/
  	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
          // Lets code on timer threads and network callbacks change the title and dialog on the
          // thread that created the fragment: 1 shows the address, 2 opens the loading dialog, 3
          // closes it.
          public void handleMessage(android.os.Message msg) {
              switch (msg.what) {
              case 1: // 显示定位地址
              	mid_text.setText(address);
              	break;
              case 2:
              	String msgs = activitys.getString(R.string.loading);
              	showProgressDialog(msgs, activitys);
              	break;

              case 3:
              	disMissDialog();
              	break;

              default:
              	break;
              }
          };
      };

	/**
	 * 店铺适配器
	 *
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * Holder of the row being bound; reassigned on every getView call.
		 */
		ViewHolder mHolder = null;
		private List<MarketsResult.Markets> list;
		/**
		 * When true, adapter row 0 becomes the special-goods banner whenever special goods exist.
		 */
		private boolean isAnmi = true;

		public MyAdapter(List<MarketsResult.Markets> list) {
			this.list = list;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		class ViewHolder {
            public TextView tv_mname;
            public TextView tv_address;
            public TextView tv_distance;
            public ImageView tv_iscop;
            public ImageView tv_img;
            public ImageView tv_img1;
            public ImageView tv_img2;
            public ImageView tv_img3;
            public LinearLayout tv_line;
            public LinearLayout tv_stars;
            public LinearLayout lin_img; //图片标签布局
            public View devi_line;
            public TextView tv_isyingye;
        }

		/**
		 * Points the adapter at the given list and redraws.
		 */
		public void reset(List<MarketsResult.Markets> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		// 设置标识
		public void resetTag(boolean isAnmi) {
			this.isAnmi = isAnmi;
		}

		@Override
		public int getCount() {
		    // One extra row for the banner when special goods exist, e.g. 12 shops give 13 rows.
		    return resultlist != null && resultlist.size() > 0 ?list.size() + 1 : list.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (position == 0 && isAnmi  && resultlist != null && resultlist.size() > 0) {
				// A new banner holder is built each time row 0 is drawn and stored in head, which
				// also makes onScroll switch to the banner thresholds.
				head = new HeadHolder(activitys, HomeFragment.this, HomeFragment.this.resultlist);
                return head.main; //此行为头布局所滚动的banner
			} else {
				MarketsResult.Markets markets;
				// With a banner, adapter row n shows list item n - 1.
				if (resultlist != null && resultlist.size() > 0) {
					 markets = list.get(position - 1); 
				} else {
					 markets = list.get(position); 
				}
				// The tag check keeps the banner view, which has no ViewHolder tag, from being
				// reused as a shop row.
				if (convertView != null && convertView.getTag() instanceof ViewHolder) {
					mHolder = (ViewHolder)convertView.getTag(); 
				} else {
					convertView = View.inflate(activitys, R.layout.nav_item, null);
					mHolder = new ViewHolder();
					mHolder.tv_stars = (LinearLayout) convertView.findViewById(R.id.tv_stars);
					mHolder.lin_img = (LinearLayout) convertView.findViewById(R.id.lin_img);
					mHolder.tv_line = (LinearLayout) convertView.findViewById(R.id.tv_line);
					mHolder.tv_img = (ImageView) convertView.findViewById(R.id.tv_img);
					mHolder.tv_iscop = (ImageView) convertView.findViewById(R.id.tv_iscop);
					mHolder.tv_mname = (TextView) convertView.findViewById(R.id.tv_mname);
					mHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
					mHolder.tv_isyingye = (TextView) convertView.findViewById(R.id.tv_isyingye);
					mHolder.tv_img1 = (ImageView) convertView.findViewById(R.id.iv_image1);
					mHolder.tv_img2 = (ImageView) convertView.findViewById(R.id.iv_image2);
					mHolder.tv_img3 = (ImageView) convertView.findViewById(R.id.iv_image3);
					mHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
					convertView.setTag(mHolder);
				}
				
				// 显示标签，具体哪些标签，根据规则来显示
				List<String> labels = new ArrayList<String>();
				// Label "1" marks delivery; label "2" marks equal, non-empty opening and closing
				// times, treated as open around the clock.
				if ("1".equals(markets.is_delivery)) { // 配送
				    labels.add("1");
				}
				String start_time = markets.manage_starttime;
				String end_time = markets.manage_endtime;
                if (start_time != null && end_time != null
                        && !"".equals(start_time)&& !"".equals(end_time)
                        && start_time.equals(end_time)) { //24小时营业
                    labels.add("2");
                }
				// All icons are hidden first so a recycled row does not keep icons from another
				// shop.
				if (labels != null && labels.size() > 0) {
				    mHolder.tv_img1.setVisibility(View.GONE);
	                mHolder.tv_img2.setVisibility(View.GONE);
	                mHolder.tv_img3.setVisibility(View.GONE);
	                mHolder.lin_img.setVisibility(View.VISIBLE);
	                for (String label : labels) {
	                    if ("1".equals(label)) {
	                        mHolder.tv_img1.setVisibility(View.VISIBLE);
	                    }
	                    if ("2".equals(label)) {
	                        mHolder.tv_img2.setVisibility(View.VISIBLE);
	                    }
                        if ("3".equals(label)) {
                            mHolder.tv_img3.setVisibility(View.VISIBLE);
                        }
	                }
                } else {
                    mHolder.lin_img.setVisibility(View.GONE);
                }
				
				// Loads the shop thumbnail into the row asynchronously through the shared
				// ImageLoader instance.
				ImageLoader.getInstance().displayImage(markets.thumbs, mHolder.tv_img);
				if ("1".equals(markets.is_cooperation)) { // 合作
					mHolder.tv_iscop.setVisibility(View.VISIBLE);
				} else {
					mHolder.tv_iscop.setVisibility(View.GONE);
				}
				// The name is trimmed and its pixel width measured so it can be narrowed to leave
				// room for the label icons.
				String name = markets.shops_name.trim();
				mHolder.tv_mname.setText(name);
				TextPaint paint = mHolder.tv_mname.getPaint();
				int t_width = (int)paint.measureText(name); // 得到原始文本长度
				
				mHolder.tv_address.setText(markets.address);
				
				// 重新设置名字长度
				int home = (int)HomeFragment.this.getResources().getDimension(R.dimen.home_img_width);
				int one = (int)HomeFragment.this.getResources().getDimension(R.dimen.home_lable_one);
				int two = (int)HomeFragment.this.getResources().getDimension(R.dimen.home_lable_two);
				int three = (int)HomeFragment.this.getResources().getDimension(R.dimen.home_lable_three);
				LinearLayout.LayoutParams mParams;
                int res; // 去除标签图标后的长度
				// Width is reset to wrap content first so a recycled row does not keep an earlier
				// shop's narrowed width.
				mParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				mHolder.tv_mname.setLayoutParams(mParams);
				if (labels != null) {
    	            switch (labels.size()) {
    	            case 1:
    	                // Room left is screen width minus the image column minus the label icons;
    	                // e.g. 1080 - 60 - 300 = 720 px, so a name measuring 800 px is held to
    	                // 720.
    	                res = s_width - one - home;
    	                if (res < t_width) {
    	                    mParams = new LinearLayout.LayoutParams(s_width - one - home,LayoutParams.WRAP_CONTENT);
    	                    mHolder.tv_mname.setLayoutParams(mParams);
    	                }
    	                break;
    	            case 2:
                        res = s_width - two - home;
                        if (res < t_width) {
                            mParams = new LinearLayout.LayoutParams(s_width - two - home,LayoutParams.WRAP_CONTENT);
                            mHolder.tv_mname.setLayoutParams(mParams);
                        }
                        break;
    	            case 3:
    	                res = s_width - three - home;
                        if (res < t_width) {
                            mParams = new LinearLayout.LayoutParams(s_width - three - home,LayoutParams.WRAP_CONTENT);
                            mHolder.tv_mname.setLayoutParams(mParams);
                        }
                        break;
    	            default:
                        break;
    	            }
				}
			

				// Old stars are removed first because rows are recycled.
				mHolder.tv_stars.removeAllViews();
				// Any is_yingye other than "0" shows the rating; "0" hides it and shows the status
				// text instead.
				if (!"0".equals(markets.is_yingye)) {
				    mHolder.tv_stars.setVisibility(View.VISIBLE);
				    mHolder.tv_isyingye.setVisibility(View.GONE);
				    int shopLevel = 0;
                    String st = markets.shops_star;
                    if (st != null && !"".equals(st)) {
                        // Only the integer part counts, e.g. "3.5" gives 3 filled stars and 2
                        // empty ones.
                        shopLevel = Integer.parseInt(markets.shops_star.split("\\.")[0]);
                    }
                    if (shopLevel > shopLevelMax) {
                        shopLevel = shopLevelMax;
                    }
                    //设置星星
                    int i = 0;
                    for (; i < shopLevel; i++) {
                        ImageView img = new ImageView(convertView.getContext());
                        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(width,width);
                        // Every star but the first gets a 3 px left margin.
                        if (i != 0) {
                            llParam.leftMargin = 3;
                        }
                        img.setLayoutParams(llParam);
                        img.setBackgroundResource(R.drawable.star);
                        mHolder.tv_stars.addView(img);
                    }
                    
                    for (i = shopLevel; i < shopLevelMax; i++) {
                        ImageView img = new ImageView(convertView.getContext());
                        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(width,width);
                        if (i != 0) {
                            llParam.leftMargin = 3;
                        }
                        img.setLayoutParams(llParam);
                        img.setBackgroundResource(R.drawable.star_no);
                        mHolder.tv_stars.addView(img);
                    }
				} else {
				    mHolder.tv_stars.setVisibility(View.GONE);
				    mHolder.tv_isyingye.setVisibility(View.VISIBLE);
				}

				
				// 距离
                if (markets.distance != null) {
                    // Distance in metres: 3000 or more shows ">3.0km", under 100 shows "<100m",
                    // 100 to 999 shows metres, e.g. "250m", and 1000 to 2999 shows one decimal of
                    // km, e.g. 2340 shows "2.3km".
                    int distance = Integer.parseInt(markets.distance);
                    if (distance >= 3000) {
                        dis = ">3.0km";
                    } else if (distance < 100) {
                        dis = "<100m";
                    } else if (distance >= 100 && distance < 1000) {
                        dis = distance + "m";
                    } else if (distance >= 1000) {
                        dis = String.format("%.1f",(double) distance / 1000) + "km";
                    }
                    mHolder.tv_distance.setText(dis);
                }
				return convertView;
			}
		}
	}

	// Handles the location and map broadcasts registered in onCreateView; it runs on the main
	// thread, so it can change views directly.
	private class LocationBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            String action = data.getAction();
            if ("android.intent.action.relocation".equals(action)) {
                // Missing coordinates default to 0; only an empty or missing address is rejected.
                double latitude = data.getDoubleExtra("latitude", 0);
                double longitude = data.getDoubleExtra("longitude", 0);
                address = data.getStringExtra("address");
                if (address != null && !"".equals(address)) {
                    city = data.getStringExtra("cityname");
                    // The city name is matched to a numeric code that initchainvalue uses to pick
                    // the brand list; an unmatched city saves "", which hides the brand section.
                    String code = "";
                    if (city.contains("北京")) {
                        code = 131+"";
                    } else if (city.contains("上海")) {
                        code = 289+""; // 上海
                    } else if (city.contains("广州")) {
                        code = 257+"";
                    } else if (city.contains("深圳")) {
                        code = 340+"";
                    } else if (city.contains("天津")) {
                        code = 332+"";
                    }
                    // Stored as longitude first, then latitude, the same form sent as user_axis.
                    lalo = longitude + "," + latitude;
                    share.putString("city_name", city);
                    share.putString("pointloc", lalo);
                    share.putString("address", address);
                    share.putString("citycode", code);
                    
                    mid_text.setText(address);
                    if (NetUtil.isConnected(activitys)) {
                        // A new location resets everything: type all, first sort option, cleared
                        // filters and brand, then the banner and page 1 reload as a refresh (type
                        // 2).
                        TYPE = TYPE_ALL;
                        initCategorys(TYPE);
                        tv_home_all.setText(categorys.get(TYPE).get("type_name").toString());
                        initCapacity(0);
                        if (typeadapter != null) { //未打开过弹窗时为空
                            typeadapter.notifyDataSetChanged();
                        }
                        // Sort 1 matches the first sort row being marked selected above.
                        sort = 1; //排序添加1
                        tv_capacity.setText(capacity.get(0).get("type_name").toString());
                        currentPage = 1;
                        Message delayMsg = handler.obtainMessage(1);
                        handler.sendMessage(delayMsg);
                        initSring(TYPE);
                        currentPage = 1;
                        loadSecialGoods(lalo);
                        loadData(lalo,1,2,true,0);
                    } else {
                        App.getApp().showToast(tip_intent);
                    }
                } else {
                    App.getApp().showToast(tip_intent);
                }
            } else if ("android.intent.action.onload".equals(action)) {
                // A page at or below currentPage is already in midlist and is cut out for the map;
                // a higher number fetches the next page for the map.
                int no_page = data.getIntExtra("no_page", 1);
                if (no_page  <= currentPage) {
                    refreshMarker(no_page);
                } else {
                    onMapLoadMore();
                }
            } else if ("android.intent.action.onload.pre".equals(action)) {
                int no_page = data.getIntExtra("no_page", 1);
                // Going back to a previous page never fetches, because those rows are already
                // loaded.
                if (no_page > 0) {
                    refreshMarker(no_page);
                }
            } else if ("android.intent.action.destory".equals(action)) {
                int no_page = data.getIntExtra("no_page", 1);
                // After the map closes, the list scrolls to the first row of the page the map last
                // showed, e.g. page 2 selects position 11.
                listview.setSelection((no_page-1)*10 + 1);
            }
        }
    }

	/**
	 * 显示等待条
	 * @param msg
	 * @param context
	 */
	public void showProgressDialog(String msg, Context context) {
		// Any dialog still showing is closed first, so at most one is open.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		// Back closes the dialog but a touch outside it does not.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		// show throws BadTokenException when the window is no longer valid; it is logged and
		// ignored.
		try{
			progressDialog.show();
		}catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
	}
	/**
	 * 取消等待条
	 */
	public void disMissDialog(){
	    // Dismiss errors are logged and ignored, so closing a dialog never breaks the caller.
	    try{
	    	if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
	    	} catch(Exception e){
	    		e.printStackTrace();
		    }
	}
	
	private void loadSecialGoods(String lalo) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("axis", lalo);
        String url = "https://app.shopapi.example/home/goods/indexspecialgoods";
        // Uses its own HttpUtils with the same 5000 ms timeouts as the shop list.
        HttpUtils http = new HttpUtils();
        http.configTimeout(5 * 1000);
        http.configSoTimeout(5 * 1000);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String code = json.getString("code");
                            // Only code "0" replaces the banner data; failures and other codes
                            // keep the previous special goods.
                            if ("0".equals(code)) {
                                resultlist = (ArrayList<SpecialGoods>) JSON
                                        .parseArray(json.getString("data"),
                                                SpecialGoods.class);
                                if (adapter != null) adapter.notifyDataSetChanged(); // 特价栏的有无改变列表行数
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
	
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; if it is not found the
        // height counts as 0.
        int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
