/*
 * Shows a city picker: a row of hot-city buttons followed by an A–Z list of cities loaded from the
 * server, with a side letter bar that jumps to a letter's first city. onCreate loads the hot-city
 * names, sets up the title bar and views, then loadData posts the request. On a "0" reply,
 * filledData turns each City into a SortModel with an index letter, the list is sorted with
 * PinyinComparator, and a SortAdapter is attached. Picking a city, tapping the title bar's left
 * area or pressing back opens GeoCoderDemo with a "city" extra.
 */
package com.galrirel.haoapp.citylist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrirel.haoapp.BaseActivity;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.baidu.GeoCoderDemo;
import com.galrirel.haoapp.bean.City;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.alnovik.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市选择列表
 */
@SuppressLint("DefaultLocale")
public class CitySortList extends BaseActivity implements  View.OnClickListener{
	private CharacterParser characterParser;
	/**
	 * Static, so shared by every instance; shown as the title in initTitle and onResume and sent
	 * as the "city" extra when leaving through the title bar or the back key.
	 */
	public static String city;
	private List<SortModel> SourceDateList;
	private PinyinComparator pinyinComparator;
	private LinearLayout titlebar_linear_left;
	private TextView titlebar_mid_text;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	String[] citys;
	private ListView sortListView;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);
		// Handed to SortAdapter, which reads indexes 0 to 10 for the hot-city buttons, so the
		// array needs at least 11 entries.
		citys=getResources().getStringArray(R.array.citydate);
		initTitle();
		initViews();
	}
	
	private void initTitle(){
		titlebar_linear_left = (LinearLayout) findViewById(R.id.titlebar_linear_left);
		titlebar_linear_left.setVisibility(View.VISIBLE);
		titlebar_linear_left.setOnClickListener(this);
		titlebar_mid_text = (TextView) findViewById(R.id.titlebar_mid_text);
		titlebar_mid_text.setText(city);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Set again on each resume so the title follows the current value of the static city.
		titlebar_mid_text.setText(city);
		
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_linear_left:
			Intent intent = new Intent(CitySortList.this, GeoCoderDemo.class);
	 		intent.putExtra("city", city);
			startActivity(intent);
			
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean b=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(CitySortList.this, GeoCoderDemo.class);
	 		intent.putExtra("city", city);
			startActivity(intent);
			// Returning true marks the back key as handled, so super.onKeyDown is skipped for it
			// and GeoCoderDemo is opened instead.
			b=true;
		}
		else{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	private final String mPageName = "CitySortList";
	private void initViews() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 数据未加载完成时没有adapter
				if (adapter == null) {
					return;
				}
				// getPositionForSection gives an index into the city list, which begins at row 1
				// under the hot-city row, hence the +1; for example a first "B" city at index 4 is
				// row 5. -1 means no city has that letter and the list does not move.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position+1);
				}
			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the hot-city row, whose buttons have their own listener in the adapter;
				// other rows map to adapter index position-1.
				if (position > 0) {
					// This local city shadows the static field, so the field is left unchanged
					// here.
					String city=((SortModel) adapter.getItem(position-1)).getName();
					titlebar_mid_text.setText(city);
					Intent intent = new Intent(CitySortList.this, GeoCoderDemo.class);
			 		intent.putExtra("city", city);
					startActivity(intent);
					
					}
			}
			});
		loadData();
		
	}

	/**
	 * Maps each City to a SortModel holding its name and an index letter: the first character of
	 * characterParser's pinyin, upper-cased, or "#" when it is not A–Z, such as a leading digit.
	 * Output keeps input order; the caller sorts it.
	 */
	@SuppressLint("DefaultLocale")
	private List<SortModel> filledData(List<City> date){
		List<SortModel> mSortList = new ArrayList<SortModel>();
		
		for(int i=0; i<date.size(); i++){
			SortModel sortModel = new SortModel();
			 
			String cityname=date.get(i).getCity_name();
			sortModel.setName(cityname);
			String pinyin = characterParser.getSelling(cityname);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;
		
	}
	/**
	 * Sends the request only when NetUtil reports a connection; otherwise no adapter is ever set,
	 * a case the side bar listener checks for.
	 */
	private void loadData() {
		if (NetUtil.isConnected(this)) {
			String url = "https://app.citylist.example/home/shops/getcitylist";
			
	        // 请求设置超时
			HttpUtils http=new HttpUtils();
			// Connect and socket timeouts are both 10000 ms, that is 10 seconds.
			http.configTimeout(10000);
			http.configSoTimeout(10000);
			http.send(HttpRequest.HttpMethod.POST, url, null,new RequestCallBack<String>() {
				@Override
				public void onStart() {
					showProgressDialog();
				}
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
				@Override
				public void onFailure(HttpException exception, String msg) {
					showToast("网络有点故障，请检查后重试");
					disMissDialog();
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					
					JSONObject jsonObject;
					try {
						// The reply must be an object with code, message and data; getString
						// throws JSONException if any is missing, which is caught below.
						jsonObject = new JSONObject(responseInfo.result);
						String code = jsonObject.getString("code");
						String msg = jsonObject.getString("message");
						String todos = new String(jsonObject.getString("data"));
						if ("0".equals(code)) {
							// Only a success reply's data is a city array.
							List<City> array = JSON.parseArray(todos, City.class);
							// A null or empty array leaves the list without an adapter.
							if (array!=null && array.size()>0) {
								SourceDateList = filledData(array);
								// 根据a-z进行排序源数据
								Collections.sort(SourceDateList, pinyinComparator);
								// 为ListView填充数据
								adapter = new SortAdapter(CitySortList.this, SourceDateList,citys,titlebar_mid_text);
								// The adapter gets the title view so hot-city taps can update it.
								sortListView.setAdapter(adapter);
							}
							
						}else if("-4".equals(code) || "1002".equals(code)){
							showToast(msg);
						}else{
							showToast("获取失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Placed after the try/catch so the dialog opened in onStart closes even when
					// parsing fails.
					disMissDialog();
				}
			});
	
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);  // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}
}
