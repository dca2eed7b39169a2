/*
 * Lets the user pick a place, either by searching within a city or by taking the device's current
 * location, then broadcasts its latitude, longitude, address and city on the relocation action and
 * closes. Typing asks the map SDK for dropdown suggestions, and the search key runs a city POI
 * search whose handler picks one POI and passes it through setGo to sendSearch. sendSearch also
 * keeps a five-slot history in default preferences, each entry being address, longitude, latitude
 * and city joined by commas. confirm polls the application's last location on a timer until
 * setLoaction finds one or three ticks pass.
 */
package com.galrirel.haoapp.baidu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.galrirel.haoapp.ActivityManager;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.citylist.CitySortList;
import com.galrirel.haoapp.order.ListViewForScrollView;
import com.galrirel.haoapp.widget.WidgetUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.alnovik.util.NetUtil;
import net.alnovik.util.PreferenceUtil;
import net.alnovik.util.app.App;

/**
 * 城市内地点搜索及当前定位选择页面，结果以广播发回上一页
 */
public class GeoCoderDemo extends Activity implements
		OnGetPoiSearchResultListener, OnGetSuggestionResultListener {
	/**
	 * Filled from either the located fix or the chosen POI before being put into the broadcast.
	 */
	private double latitude = 0;// 纬度
	private double longitude = 0;// 经度
	private String address;// 搜索的地址
	private String city;// 城市
	private String loc_intent, tip_intent;// 提示文字
	private LocationClient mLocationClient;
	/**
	 * Counts timer ticks in confirm; the third tick ends the locate attempt.
	 */
	int index = 0;
	Timer timer;// 定时器
	TimerTask task;
	/**
	 * Read on the third tick; while true, the timeout posts message 2 so the toast is shown from
	 * the main thread.
	 */
	private boolean isDestroy = true;// 定位超时时是否发送提示
	private PoiSearch mPoiSearch = null;// bussiness搜索实例
	private SuggestionSearch mSuggestionSearch = null;// 检索实例
	/**
	 * Keys from the latest suggestion result; onGetSuggestionResult replaces this reference rather
	 * than refilling it.
	 */
	private List<String> suggestions;// 搜索关键词
	private AutoCompleteTextView keyWorldsView = null;// 搜索框
	private MyDownAdapter sugAdapter = null;// 列表适配器

	private TextView titlebar_mid_text, titlebar_del;
	private ImageView titlebar_mid_img;
	private ActivityManager am;
	private SharedPreferences sp;
	private View geo_div;
	private Editor editor;
	/**
	 * Non-blank history entries in slot order, read directly by MyAdapter.
	 */
	private List<String> list;
	private ListViewForScrollView other_listView;
	private MyAdapter adapter;
	private View view_bdb;
	private View view_b;
	private LinearLayout titlebar_linear_left;// 返回
	private String search1, search2, search3, search4, search5;
	/**
	 * Snapshot of the slots as loaded by initList, so sendSearch compares and shifts against the
	 * stored order while search2 to search5 are being overwritten.
	 */
	private String[] txtSearch = new String[5];
	private final String mPageName = "GeoCoderDemo";
	/**
	 * Separate preference file for the current coordinates and city code; history lives in sp
	 * instead.
	 */
	private PreferenceUtil share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geocoder);

		share = new PreferenceUtil();
		share.init(this, "geocode");
		tip_intent = getString(R.string.tip_intent);
		loc_intent = getString(R.string.loc_intent);
		// The location client is shared through the application object; starting it here lets a
		// fix arrive before the user asks for one.
		mLocationClient = App.getApp().mLocationClient;

		titlebar_mid_text = (TextView) findViewById(R.id.titlebar_mid_text);
		titlebar_mid_img = (ImageView) findViewById(R.id.titlebar_mid_img);
		titlebar_mid_img.setVisibility(View.VISIBLE);

		titlebar_mid_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GeoCoderDemo.this,
						CitySortList.class);
				// The current city is handed to the city list through its static field, and this
				// page finishes so the city list replaces it.
				CitySortList.city = city;
				startActivity(intent);
				finish();
			}
		});

		App.getApp().disMissDialog();
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sp.edit();
		titlebar_linear_left = (LinearLayout) findViewById(R.id.titlebar_linear_left);
		titlebar_linear_left.setVisibility(View.VISIBLE);
		titlebar_linear_left.setOnClickListener(new OnClickListener() {// 返回

					@Override
					public void onClick(View arg0) {
						geofinish();
					}
				});

		// 定位初始化
		mLocationClient.start();
		// 搜索框回车监听
		keyWorldsView = (AutoCompleteTextView) findViewById(R.id.geocodekey);
		keyWorldsView.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean b = false;
				// Only the search action runs the POI search and hides the keyboard; other actions
				// return false and keep default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String txt = keyWorldsView.getText().toString().trim();
					searchButtonProcess(txt);
					closeInput(keyWorldsView);
					b = true;
				}
				return b;
			}
		});
		// 初始化检索模块
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		suggestions = new ArrayList<String>();

		keyWorldsView.addTextChangedListener(new TextWatcher() {// 监听输入框事件
					public void onTextChanged(CharSequence cs, int arg1,
							int arg2, int arg3) {
						// Empty text sends no request. city is set in onResume, which runs before
						// the user can type, so requests are scoped to the city shown in the
						// title.
						if (cs.length() > 0) {
							mSuggestionSearch
									.requestSuggestion((new SuggestionSearchOption())
											.keyword(cs.toString()).city(city));

						}
					}

					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
					}

					public void afterTextChanged(Editable arg0) {
					}
				});
		view_bdb = findViewById(R.id.view_bdb);
		view_b = findViewById(R.id.view_bb);
		geo_div = findViewById(R.id.geo_div);
		titlebar_del = (TextView) findViewById(R.id.bar_del);
		list = new ArrayList<String>();
		initList();
		other_listView = (ListViewForScrollView) findViewById(R.id.geo_listView);
		adapter = new MyAdapter();

		// The clear button, dividers and frame appear only when at least one history entry exists.
		if (list != null && list.size() > 0) {
			titlebar_del.setVisibility(View.VISIBLE);
			view_b.setVisibility(View.VISIBLE);
			view_bdb.setVisibility(View.VISIBLE);
			geo_div.setVisibility(View.VISIBLE);
		}
		other_listView.setAdapter(adapter);
		other_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Each entry is a full comma-joined record, so a tap replays it through sendSearch
				// without a new search.
				String text = list.get(position).toString().trim();
				sendSearch(text);
			}
		});
		// Sized once from the initial rows; the clear button changes the rows without sizing
		// again.
		WidgetUtil.setListViewHeightBasedOnChildren(other_listView);
		titlebar_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Slots are overwritten with a single space rather than removed; setList trims
				// values, so these are skipped on reload.
				editor.putString("search_geo_1", " ");
				editor.putString("search_geo_2", " ");
				editor.putString("search_geo_3", " ");
				editor.putString("search_geo_4", " ");
				editor.putString("search_geo_5", " ");
				editor.commit();
				list.clear();
				// Reloading also refreshes txtSearch, so the next sendSearch shifts blanks instead
				// of the cleared entries.
				initList();
				adapter.notifyDataSetChanged();
				titlebar_del.setVisibility(View.GONE);
				view_b.setVisibility(View.GONE);
				view_bdb.setVisibility(View.GONE);
			}
		});

		am = ActivityManager.getActivityManager(this);
	}

	/**
	 * Reads the five slots into both the search fields and txtSearch and appends the non-blank
	 * ones to list; callers clear list first when reloading.
	 */
	private void initList() {
		search1 = sp.getString("search_geo_1", "");
		search2 = sp.getString("search_geo_2", "");
		search3 = sp.getString("search_geo_3", "");
		search4 = sp.getString("search_geo_4", "");
		search5 = sp.getString("search_geo_5", "");

		txtSearch[0] = search1;
		txtSearch[1] = search2;
		txtSearch[2] = search3;
		txtSearch[3] = search4;
		txtSearch[4] = search5;

		setList(search1);
		setList(search2);
		setList(search3);
		setList(search4);
		setList(search5);
	}

	private void setList(String searchtext) {
		// Missing keys default to empty and cleared slots hold a space; both trim to empty and are
		// left out.
		if (!"".equals(searchtext.trim())) {
			list.add(searchtext);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler m_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Toasts are shown here on the main thread, since the timer task that sends these
			// messages runs on the timer's own thread.
			switch (msg.what) {
			case 1:
				Toast toast1 = Toast.makeText(GeoCoderDemo.this, loc_intent,
						Toast.LENGTH_SHORT);
				// Centred and raised by 50 pixels.
				toast1.setGravity(Gravity.CENTER, 0, -50);
				toast1.show();
				break;
			case 2:
				App.getApp().showToast(loc_intent);
				break;
			default:
				break;
			}
		};
	};

	public void confirm(View v) {
		// Without a connection only tip_intent is shown and no timer starts.
		if (NetUtil.isConnected(this)) {
			mLocationClient.start();
			isDestroy = true;
			App.getApp().showProgressDialog("定位中...", this);
			// Resetting index and creating a new Timer each call keeps an earlier attempt's count
			// from carrying over.
			index = 0;
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					index++;
					setLoaction();
					if (index == 3) {
						mLocationClient.stop();
						timer.cancel();
						task.cancel();
						App.getApp().disMissDialog();
						if (isDestroy) {
							Message delayMsg = m_Handler.obtainMessage(2);
							m_Handler.sendMessage(delayMsg);
						}
					}
				}
			};
			// First tick after one second, then every two seconds, so the third tick and the
			// timeout come about five seconds after the tap.
			timer.schedule(task, 1000, 2000);
		} else {
			App.getApp().showToast(tip_intent);
		}
	}

	// 设置本地位置信息
	private void setLoaction() {
		// A null last location leaves everything unchanged so the next tick tries again.
		BDLocation loc = App.getApp().getLastLocation();
		if (loc != null) {
			latitude = loc.getLatitude();
			longitude = loc.getLongitude();
			// Longitude comes first: longitude 116.4 and latitude 39.9 give "116.4,39.9".
			String lalo = String.valueOf(longitude) + "," + latitude;
			share.putString("current_LatLng", lalo);// 当前经纬度

			// Stopping the client and the timer first ends the polling before the page closes.
			mLocationClient.stop();
			timer.cancel();
			task.cancel();
			// The address falls back from street to district to city while the value so far is
			// null or empty.
			address = loc.getStreet();
			if (address == null || "".equals(address)) {
				address = loc.getDistrict();
			}
			if (address == null || "".equals(address)) {
				address = loc.getCity();
			}
			city = loc.getCity();
			Intent intent = new Intent("android.intent.action.relocation");
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			intent.putExtra("address", address);
			share.putString("citycode", loc.getCityCode());
			intent.putExtra("cityname", city);
			sendBroadcast(intent);
			App.getApp().disMissDialog();
			geofinish();
		}
	}

	private void geofinish() {
		// Clears the static city handed to CitySortList and asks am to remove that class before
		// finishing; the back paths, setLoaction and sendSearch all end here.
		CitySortList.city = null;
		am.removeCalssActivity(CitySortList.class);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		// The city is re-read from the launching intent on every resume, falling back to a fixed
		// default name when absent or empty, then shown in the title.
		city = getIntent().getStringExtra("city");
		if (city == null || "".equals(city)) {
			city = "北京";
		}
		titlebar_mid_text.setText(city);
	}

	@Override
	protected void onDestroy() {
		// Releases the search instances created in onCreate.
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 响应检索按钮
	 * 
	 * @param txt
	 */
	private void searchButtonProcess(String txt) {
		// This dialog is dismissed first thing in onGetPoiResult.
		App.getApp().showProgressDialog("定位中...", this);
		// The raw query is kept for name matching in onGetPoiResult and as the label setGo
		// records.
		address = txt;
		// Poi搜素
		mPoiSearch.searchInCity((new PoiCitySearchOption()).city(city)
				.keyword(txt).pageNum(0).pageCapacity(20));

	}

	/** 发消息给上一页 */
	private void sendSearch(String txt) {
		// Shifting stops at the first slot whose address field matches the new one, so that
		// duplicate is overwritten. With slots A,B,C,D,E, picking C gives C,A,B,D,E; picking a new
		// F gives F,A,B,C,D and drops E.
		if (txt != null && !"".equals(txt)) {
			String[] str = txt.split(",");
			String[] str0 = txtSearch[0].split(",");
			if (!str0[0].equals(str[0])) {
				search2 = txtSearch[0];

				String[] str1 = txtSearch[1].split(",");
				if (!str1[0].equals(str[0])) {
					search3 = txtSearch[1];

					String[] str2 = txtSearch[2].split(",");
					if (!str2[0].equals(str[0])) {
						search4 = txtSearch[2];

						String[] str3 = txtSearch[3].split(",");
						if (!str3[0].equals(str[0])) {
							search5 = txtSearch[3];
						}
					}
				}
			}

			// The new entry always takes slot one; slots after a match keep their loaded values.
			search1 = txt;
			editor.putString("search_geo_1", search1);
			editor.putString("search_geo_2", search2);
			editor.putString("search_geo_3", search3);
			editor.putString("search_geo_4", search4);
			editor.putString("search_geo_5", search5);
			editor.commit();
		}

		// Field order matters here: index 1 is longitude and index 2 is latitude, matching the
		// string built in setGo, which keeps commas out of the address.
		String[] str = txt.split(",");
		// Carries the same keys as setLoaction's broadcast, but no city code is stored.
		Intent intent = new Intent("android.intent.action.relocation");
		intent.putExtra("latitude", Double.parseDouble(str[2]));
		intent.putExtra("longitude", Double.parseDouble(str[1]));
		intent.putExtra("address", str[0]);
		intent.putExtra("cityname", str[3]);
		sendBroadcast(intent);
		App.getApp().disMissDialog();
		geofinish();
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// Dismissed before any outcome is handled, so no path leaves the dialog up.
		App.getApp().disMissDialog();
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			App.getApp().showToast("没有搜索结果");
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// The query is split on hyphens. One part takes the first POI. For "X-Y", the first
			// name holding both X and Y wins, otherwise the first holding X.
			String[] adr = address.split("-");
			for (PoiInfo poi : result.getAllPoi()) {
				String name = poi.name;
				if (adr.length == 1) {
					setGo(poi);
					return;
				} else if (adr.length > 1 && name.contains(adr[0])
						&& name.contains(adr[1])) {
					setGo(poi);
					return;
				} else if (name.contains(adr[0])) {
					setGo(poi);
					return;
				}
			}
			// Reached only when no name contains the first part; an empty list sends nothing and
			// the page stays open.
			if (result.getAllPoi().size() > 0) {
				setGo(result.getAllPoi().get(0));
			}
			return;
		}
		// Errors other than not found show loc_intent.
		App.getApp().showToast(loc_intent);
	}

	private void setGo(PoiInfo poi) {
		latitude = poi.location.latitude;
		longitude = poi.location.longitude;
		// Builds the record sendSearch parses and stores: query "A,B" at longitude 116.4, latitude
		// 39.9 in city C becomes "A，B,116.4,39.9,C".
		sendSearch(address.replace(",", "，") + "," + longitude + "," + latitude + "," + city);
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			App.getApp().showToast("抱歉，未找到结果");
		} else {
			App.getApp().showToast(
					"成功，查看详情页面");
		}
		// Clears the outer list only; the dropdown adapter keeps its own reference.
		suggestions.clear();
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// A null result or list leaves the current suggestions showing.
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
		suggestions = new ArrayList<String>();
		for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
			if (info.key != null)
				suggestions.add(info.key);
		}
		// The adapter is created once. Later results fill a new suggestions list and hand it
		// over, so the filter's worker thread never sees a list being refilled.
		if (sugAdapter == null) {
			sugAdapter = new MyDownAdapter(suggestions);
			keyWorldsView.setAdapter(sugAdapter);
		}
		sugAdapter.reset(suggestions);

	}

	/**
	 * Dropdown adapter for the search box, holding its own list reference that reset and
	 * publishResults replace.
	 */
	class MyDownAdapter extends BaseAdapter implements Filterable {
		private List<String> suggestions;

		public MyDownAdapter(List<String> contents) {
			suggestions = contents;
		}

		public void reset(List<String> contents) {
			suggestions = contents;
			this.notifyDataSetChanged();
		}

		public int getCount() {
			return suggestions.size();
		}

		/**
		 * No item object is provided; picking a row is handled by the click listener set in
		 * getView.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			String data = suggestions.get(position);
			NumberViewHolder mHolder = null;
			if (convertView == null) {
				convertView = View.inflate(GeoCoderDemo.this,
						R.layout.number_item, null);
				mHolder = new NumberViewHolder();
				mHolder.tvNumber = (TextView) convertView
						.findViewById(R.id.tv_number_item);
				convertView.setTag(mHolder);
			} else {
				mHolder = (NumberViewHolder) convertView.getTag();

			}
			mHolder.tvNumber.setText(data);
			// Putting the suggestion into the box fires the text watcher again, requesting
			// suggestions for it, and the dropdown is then closed.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					keyWorldsView
							.setText(suggestions.get(position).toString());
					keyWorldsView.clearListSelection();
					keyWorldsView.dismissDropDown();
				}
			});
			return convertView;
		}

		class NumberViewHolder {
			public TextView tvNumber;
		}

		@Override
		public Filter getFilter() {
			if (mFilter == null) {
				mFilter = new ArrayFilter();
			}
			return mFilter;
		}

		private ArrayFilter mFilter;

		private class ArrayFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				if (suggestions == null) {
					suggestions = new ArrayList<String>(suggestions);
				}
				if (prefix == null || prefix.length() == 0) {
					List<String> list = suggestions;
					results.values = list;
					results.count = list.size();
				} else {
					List<String> unfilteredValues = suggestions;
					int count = unfilteredValues.size();
					List<String> newValues = new ArrayList<String>(count);
					for (int i = 0; i < count; i++) {
						String pc = unfilteredValues.get(i);
						if (pc != null) {
							newValues.add(pc);
						}
					}
					results.values = newValues;
					results.count = newValues.size();
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The filter result replaces this adapter's list reference, cutting it loose from
				// the outer suggestions field. After that, reset must be called for new suggestions to
				// appear.
				suggestions = (List<String>) results.values;
				// An empty result invalidates the dropdown rather than just redrawing it.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}
	}

	/**
	 * 关闭输入法
	 * 
	 * @param view
	 *            EditText
	 */
	public void closeInput(View view) {
		// Hides the soft keyboard attached to the given view's window.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Reads the outer list directly, so clearing and reloading it show up through
	 * notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {

		public MyAdapter() {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String data = list.get(position);
			NumberViewHolder mHolder = null;
			if (convertView == null) {
				convertView = View.inflate(GeoCoderDemo.this,
						R.layout.number_item, null);
				mHolder = new NumberViewHolder();
				mHolder.tvNumber = (TextView) convertView
						.findViewById(R.id.tv_number_item);
				convertView.setTag(mHolder);
			} else {
				mHolder = (NumberViewHolder) convertView.getTag();

			}
			// Only the address field is shown: "A，B,116.4,39.9,C" displays "A，B".
			mHolder.tvNumber.setText(data.split(",")[0]);
			return convertView;
		}

		class NumberViewHolder {
			public TextView tvNumber;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs geofinish instead of the default finish and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			geofinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
