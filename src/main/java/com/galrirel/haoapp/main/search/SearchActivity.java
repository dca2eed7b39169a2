/*
 * Lets the user start a product search by typing a term or tapping a recent one, and keeps a list
 * of recent terms. The history is stored in the "search_history" preferences as one comma-joined
 * string. onCreate reads that string into longhistory, onResume splits it into the list that
 * MyAdapter shows, and saveSearchHistory writes an updated string back. Starting a search passes
 * the term, the lalo extra and the shop ids from the app-wide searchlist to SearchListActivity,
 * then closes this screen. The delete button empties the shown list, longhistory and the stored
 * string together.
 */
package com.galrirel.haoapp.main.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrirel.haoapp.R;
import com.galrirel.haoapp.bean.MarketsResult;
import com.galrirel.haoapp.widget.WidgetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.alnovik.util.app.App;

public class SearchActivity extends Activity implements View.OnClickListener {
	private EditText search_tv;
	private ImageView search;
	private ArrayList<SearchAutoData> list;// 存储搜索的数据
	private MyAdapter adapter;
	private LinearLayout titlebar_linear_left;
	private String lalo;
	private ListScrollView other_listView;

	private LinearLayout titlebar_del;
	private SharedPreferences sp;
	/**
	 * Comma-joined history read once in onCreate; saveSearchHistory builds on this value, and the
	 * delete button resets it to an empty string.
	 */
	private String longhistory;
	private View view_b;
	private View view_t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list1);
		sp = this.getSharedPreferences("search_history", Context.MODE_PRIVATE);
		longhistory = sp.getString("search_history", "");
		view_b = findViewById(R.id.view_b);
		view_t = findViewById(R.id.view_t);
		titlebar_del = (LinearLayout) findViewById(R.id.titlebar_del);
		titlebar_del.setOnClickListener(this);
		initTitle();
		lalo = getIntent().getStringExtra("lalo");
		other_listView = (ListScrollView) findViewById(R.id.se_listView);
		adapter = new MyAdapter();
		other_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				String text = list.get(position).getContent().toString();
				sendSearch(text);
				saveSearchHistory(text);
			}
		});
		WidgetUtil.setListViewHeightBasedOnChildren(other_listView);
	}

	private void initTitle() {
		titlebar_linear_left = (LinearLayout) findViewById(R.id.titlebar_linear_left);
		titlebar_linear_left.setOnClickListener(this);
		search_tv = (EditText) findViewById(R.id.title_search_et);
		// Publishes this EditText on the app object so other code can reach the search box, until
		// onDestroy.
		App.getApp().search = search_tv;
		search_tv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean bn = false;
				// Only the keyboard's search action is handled and consumed; other actions return
				// false so their default handling runs. Input that trims to "" makes both calls
				// below do nothing.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String text = search_tv.getText().toString().trim();
					sendSearch(text);
					saveSearchHistory(text);
					bn = true;
					App.getApp().hideInputMethod();
				}
				return bn;
			}
		});

		search = (ImageView) findViewById(R.id.title_search_iv);
		search.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared reference only if it still points at this screen's box, so a newer
		// SearchActivity that registered its own box keeps it.
		if (App.getApp().search == search_tv) {
			App.getApp().search = null;
		}
	}

	/***
	 * 加载搜索历史并显示
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onResume() {
		super.onResume();
		initSearchHistory();

		// These views are only ever shown here, when there is history; with none they keep the
		// visibility from the layout or from an earlier clear.
		if (list != null && list.size() > 0) {
			titlebar_del.setVisibility(View.VISIBLE);
			view_b.setVisibility(View.VISIBLE);
			view_t.setVisibility(View.VISIBLE);
		}

		other_listView.setAdapter(adapter);
	}

	private void sendSearch(String txt) {
		if (txt != null && txt.length() > 0) {// 当文本不为空

			List<MarketsResult.Markets> search_list = App.getApp().searchlist;
			// Shop ids are joined with a trailing comma, e.g. ids 5 and 9 give "5,9,"; with no
			// searchlist the extra is an empty string.
			StringBuffer sb = new StringBuffer();
			if (search_list != null && search_list.size() > 0) {
				for (MarketsResult.Markets m : search_list) {
					sb.append(m.shops_id).append(",");
				}
			}

			Intent intent = new Intent(this, SearchListActivity.class);
			intent.putExtra("goods_name", txt);// 搜索的商品名称
			intent.putExtra("lalo", lalo);// 经纬度
			intent.putExtra("search_list", sb.toString());// 店铺id列表
			startActivity(intent);
			finish();
		}
	}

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
			SearchAutoData data = list.get(position);
			View view = convertView;
			NumberViewHolder mHolder;
			if (view == null) {
				// 不存在布局就加载布局
				view = View.inflate(SearchActivity.this, R.layout.main_search_item, null);
				// 创建一个ViewHolder, 便于记录和便利加载的数据
				mHolder = new NumberViewHolder();
				// 通过Tag值记录和查找对象
				mHolder.tvNumber = (TextView) view.findViewById(R.id.tv_number_item);

				view.setTag(mHolder);
			} else {
				// 如果存在就更新mHolder
				mHolder = (NumberViewHolder) view.getTag();
			}

			mHolder.tvNumber.setText(data.getContent());
			return view;
		}

		/**
		 * 相当于javaBean
		 */
		class NumberViewHolder {
			public TextView tvNumber;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_linear_left:
			finish();
			break;
		case R.id.titlebar_del:
			
			list.clear();
			longhistory = "";
			adapter.notifyDataSetChanged(); 
		
			titlebar_del.setVisibility(View.GONE);
			view_b.setVisibility(View.GONE);
			view_t.setVisibility(View.GONE);
			
			sp.edit().putString("search_history", "").commit();
		default:
			break;
		}
	}

	private void saveSearchHistory(String text) {
		if (text.length() >= 1) {// 搜索字段不为空
			// A stored string like "b,a," splits into [b, a] because String.split drops trailing
			// empty strings; an empty history splits into [""].
			String[] tmpHistory = longhistory.split(",");
			ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
			// Example: history [b, a] and text "a" removes index 1 and inserts "a" at the front,
			// giving [a, b], stored as "a,b,". Only the first equal entry is removed. Starting
			// from [""] the result is [text, ""], stored as "text,,".
			if (history.size() > 0) {// 当前页面已经有了搜索历史
				int i = 0;
				for (i = 0; i < history.size(); i++) { // 重复搜索
					if (text.equals(history.get(i))) {
						history.remove(i);
						break;
					}
				}
				history.add(0, text); // 插入到首位
			}

			if (history.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < history.size(); i++) {
					sb.append(history.get(i) + ",");
				}
				sp.edit().putString("search_history", sb.toString()).commit();
			} else {
				// Reached only when the split yields no elements, as for a history made of commas
				// alone; the history then becomes just this term.
				sp.edit().putString("search_history", text + ",").commit();
			}
		}

	}

	/***
	 * 初始化历史数据
	 */
	public void initSearchHistory() {
		String[] hisArrays = longhistory.split(",");
		list = new ArrayList<SearchAutoData>();
		// An empty history string splits into one empty element, which counts as no history.
		if (hisArrays.length == 0 || (hisArrays.length == 1 && "".equals(hisArrays[0]))) {
			return;
		}
		int size = hisArrays.length;
		// Only the first eight entries, which are the most recent, are shown; the stored string
		// itself is never shortened.
		if (hisArrays.length > 8) {
			size = 8;
		}
		for (int i = 0; i < size; i++) {
			list.add(new SearchAutoData().setContent(hisArrays[i]));
		}
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
}
