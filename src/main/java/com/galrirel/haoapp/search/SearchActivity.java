/*
 * Lets the user start a product search and keeps the last five terms in the default
 * SharedPreferences under keys search1 to search5. onCreate loads that history into a list view,
 * lays out ten fixed hot-search buttons in rows that wrap to the screen width, and hooks the
 * keyboard search action. Typing a term, tapping a history row or tapping a hot button all end in
 * sendSearch. sendSearch opens SearchResultList with the term and the shop extras this activity
 * received, moves the term to the front of the stored history, and closes this screen.
 */
package com.galrirel.haoapp.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrirel.haoapp.BaseActivity;
import com.galrirel.haoapp.DeviceInfo;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.order.ListViewForScrollView;
import com.galrirel.haoapp.widget.WidgetUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements OnClickListener {
	private View view_b;
	private TextView titlebar_del, titlebar_cancel;
	private LinearLayout title_list;
	private List<String> list;
	private EditText et_search;
	private String[] txt = new String[] { "青岛啤酒", "景田", "可乐", "海天", "薯片",
			"统一", "火腿肠", "香烟", "红牛", "金龙鱼" };

	private String search1, search2, search3, search4, search5;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private ListViewForScrollView other_listView;
	private MyAdapter adapter;
	/**
	 * Holds the five stored values by slot, blanks included, so sendSearch can shift history by
	 * position; list holds only the non-blank ones and may be shorter.
	 */
	private String[] txtSearch = new String[5];
	int sc_width = 480;
	private String shops_id, shops_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sp.edit();

		shops_name = getIntent().getStringExtra("shops_name");
		shops_id = getIntent().getStringExtra("shops_id");

		view_b = findViewById(R.id.view_b);

		titlebar_del = (TextView) findViewById(R.id.titlebar_del);
		titlebar_del.setOnClickListener(this);

		titlebar_cancel = (TextView) findViewById(R.id.titlebar_cancel);
		titlebar_cancel.setOnClickListener(this);

		title_list = (LinearLayout) findViewById(R.id.title_list);

		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// An empty trimmed term still opens the results screen but is not written to
					// history.
					String txt = et_search.getText().toString().trim();
					sendSearch(txt);

					return true;
				}
				return false;
			}
		});
		list = new ArrayList<String>();

		initList();

		other_listView = (ListViewForScrollView) findViewById(R.id.se_listView);
		adapter = new MyAdapter();
		// The clear button and view_b are made visible only when at least one non-blank history
		// entry was loaded.
		if (list != null && list.size() > 0) {
			titlebar_del.setVisibility(View.VISIBLE);
			view_b.setVisibility(View.VISIBLE);
		}
		other_listView.setAdapter(adapter);
		other_listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				String text = list.get(position).toString();

				sendSearch(text);
			}
		});
		WidgetUtil.setListViewHeightBasedOnChildren(other_listView);

		initBtn();
	}

	private void initList() {
		search1 = sp.getString("search1", "");
		search2 = sp.getString("search2", "");
		search3 = sp.getString("search3", "");
		search4 = sp.getString("search4", "");
		search5 = sp.getString("search5", "");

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
		// Trimming makes the single space written by the clear action count as empty, so cleared
		// slots never reach the list.
		if (!"".equals(searchtext.trim())) {
			list.add(searchtext);
		}
	}

	// 设置热门搜索
	@SuppressLint("ResourceAsColor")
	private void initBtn() {
		sc_width = DeviceInfo.getScreenWidth(this);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		android.widget.LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// These 40 px margins match the 40 added per button to www in the row-width sum below.
		param.leftMargin = 40;
		param.topMargin = 40;
		int www = 0;
		for (int i = 0; i < txt.length; i++) {
			Button btn = new Button(this);
			btn.setText(txt[i]);
			btn.setTextSize(15f);
			btn.setTextColor(getResources().getColor(R.color.search_txt));
			btn.setBackgroundColor(android.R.color.transparent);
			btn.setBackgroundResource(R.drawable.search_button_bg);
			btn.setGravity(Gravity.CENTER);
			btn.setPadding(20, 10, 20, 10);

			// UNSPECIFIED specs give the button's natural width before layout, which the wrapping
			// sum needs.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			btn.measure(w, h);

			// Example with sc_width 1080 and buttons 200 px wide: the total goes 240, 480, 720,
			// 960, all below 1040, so four buttons share a row. The fifth brings it to 1200, so
			// the row is added and a new row starts with www at 200.
			www += (btn.getMeasuredWidth() + 40);

			if (www < (sc_width - 40)) {
				layout.addView(btn, param);
				// The last button has no later iteration to flush its row, so the row is added
				// here.
				if (i == (txt.length - 1)) {
					title_list.addView(layout, params);
				}

			} else {
				title_list.addView(layout, params);
				www = 0;
				layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.addView(btn, param);
				// The restarted total counts only this button's width, not its 40 px margin.
				www = www+btn.getMeasuredWidth();
				if (i == (txt.length - 1)) {
					title_list.addView(layout, params);
				}

			}
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					sendSearch(btn.getText().toString());
				}
			});
		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.titlebar_del:
			// A space is stored rather than an empty string; setList trims it away, so the
			// reloaded list comes out empty.
			editor.putString("search1", " ");
			editor.putString("search2", " ");
			editor.putString("search3", " ");
			editor.putString("search4", " ");
			editor.putString("search5", " ");
			editor.commit();
			list.clear();
			// Reloading also resets txtSearch to the stored spaces, which sendSearch later
			// compares against.
			initList();
			adapter.notifyDataSetChanged();
			titlebar_del.setVisibility(View.GONE);
			view_b.setVisibility(View.GONE);

			break;
		case R.id.titlebar_cancel:
			finish();
			break;

		}
	}

	// 把搜索内容传递过来
	private void sendSearch(String txt) {
		// The results screen is started before the history is saved and before this activity
		// finishes.
		startAc(txt);

		if (txt != null && !"".equals(txt)) {
			// 判断txt跟txtSearch是否相等
			if (!txtSearch[0].equals(txt)) {

				search2 = txtSearch[0];
				if (!txtSearch[1].equals(txt)) {

					search3 = txtSearch[1];
					if (!txtSearch[2].equals(txt)) {

						search4 = txtSearch[2];
						if (!txtSearch[3].equals(txt)) {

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

		finish();

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * The item click handler does not go through getItem or getItemId; it reads list by
		 * position directly.
		 */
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
			NumberViewHolder mHolder;
			// Rows are inflated only when no recycled view is passed in; recycled rows reuse the
			// holder kept in the tag, which skips findViewById.
			if (convertView == null) {
				// 1.把布局文件转为View
				convertView = View.inflate(SearchActivity.this,
						R.layout.number_item, null);
				// 2.创建ViewHolder
				mHolder = new NumberViewHolder();
				// 3.保存孩子
				mHolder.tvNumber = (TextView) convertView
						.findViewById(R.id.tv_number_item);
				// 4.把ViewHolder设置给convertView
				convertView.setTag(mHolder);
			} else {
				// 1.取出孩子
				mHolder = (NumberViewHolder) convertView.getTag();
			}
			// 2.绑定数据
			mHolder.tvNumber.setText(data);

			return convertView;

		}

		class NumberViewHolder {
			public TextView tvNumber;
		}
	}

	/**
	 * shops_id and shops_name are forwarded as received from the starting intent, and are null if
	 * that intent did not carry them.
	 */
	private void startAc(String st) {
		Intent intent = new Intent(this, SearchResultList.class);
		intent.putExtra("st", st);
		intent.putExtra("shops_id", shops_id);
		intent.putExtra("shops_name", shops_name);
		startActivity(intent);
		
	}
}
