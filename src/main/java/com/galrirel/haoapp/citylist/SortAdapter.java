/*
 * Feeds the city picker ListView: row 0 is a fixed panel of 11 hot-city buttons, and each later
 * row is one city from the sorted list, shifted by one. A city row shows its letter header only
 * when it is the first city with that letter, found through getSectionForPosition and
 * getPositionForSection. Taps on the hot-city buttons are handled here: each sets the title text
 * and opens GeoCoderDemo with that city.
 */
package com.galrirel.haoapp.citylist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galrirel.haoapp.R;
import com.galrirel.haoapp.baidu.GeoCoderDemo;

import java.util.List;

/**
 * 城市选择列表的adapter
 */
@SuppressLint("DefaultLocale")
public class SortAdapter extends BaseAdapter implements SectionIndexer,View.OnClickListener{
	/**
	 * Expected in sort-letter order, as CitySortList sorts it; the header logic needs each
	 * letter's cities to be contiguous.
	 */
	private List<SortModel> list = null;
	private Context mContext;
	/**
	 * Indexes 0 to 10 fill the hot-city buttons, so at least 11 entries are needed.
	 */
	private String[] citys;
	private TextView titlebar_mid_text;
	public SortAdapter(Context mContext, List<SortModel> list,String[] citys,TextView titlebar_mid_text) {
		this.mContext = mContext;
		this.list = list;
		this.citys=citys;
		this.titlebar_mid_text=titlebar_mid_text;
	}
	
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<SortModel> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	// 第0行是热门城市按钮，城市列表从第1行开始
	public int getCount() {
		// An empty list still yields one row, the hot-city buttons.
		return this.list.size() + 1;
	}

	public Object getItem(int position) {
		// Takes a list index, not a ListView row; callers subtract 1 for the hot-city row.
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	

	public View getView(int position, View view, ViewGroup arg2) {
		LayoutInflater inflater=LayoutInflater.from(mContext);
		if(position==0){
			// All 11 buttons use this adapter as click listener; onClick maps each view id to its
			// citys index.
			View layout = inflater.inflate(R.layout.city_button, null);  
			TextView city_1=(TextView) layout.findViewById(R.id.city_1);
			TextView city_2=(TextView) layout.findViewById(R.id.city_2);
			TextView city_3=(TextView) layout.findViewById(R.id.city_3);
			TextView city_4=(TextView) layout.findViewById(R.id.city_4);
			TextView city_5=(TextView) layout.findViewById(R.id.city_5);
			TextView city_6=(TextView) layout.findViewById(R.id.city_6);
			TextView city_7=(TextView) layout.findViewById(R.id.city_7);
			TextView city_8=(TextView) layout.findViewById(R.id.city_8);
			TextView city_9=(TextView) layout.findViewById(R.id.city_9);
			TextView city_10=(TextView) layout.findViewById(R.id.city_10);
			TextView city_11=(TextView) layout.findViewById(R.id.city_11);
			city_1.setText(citys[0]);
			city_1.setOnClickListener(this);
			city_2.setText(citys[1]);
			city_2.setOnClickListener(this);
			city_3.setText(citys[2]);
			city_3.setOnClickListener(this);
			city_4.setText(citys[3]);
			city_4.setOnClickListener(this);
			city_5.setText(citys[4]);
			city_5.setOnClickListener(this);
			city_6.setText(citys[5]);
			city_6.setOnClickListener(this);
			city_7.setText(citys[6]);
			city_7.setOnClickListener(this);
			city_8.setText(citys[7]);
			city_8.setOnClickListener(this);
			city_9.setText(citys[8]);
			city_9.setOnClickListener(this);
			city_10.setText(citys[9]);
			city_10.setOnClickListener(this);
			city_11.setText(citys[10]);
			city_11.setOnClickListener(this);
			return layout; 
		}
		else
		{
			View layout = inflater.inflate(R.layout.city_item, null);  
			 final TextView tvTitle = (TextView)layout.findViewById(R.id.title);
			 final TextView tvLetter = (TextView)layout.findViewById(R.id.catalog);
			 
			 // From here on, position is a list index rather than a ListView row.
			 position=position-1;
			SortModel mContent = list.get(position);
			
			
			int section = getSectionForPosition(position);
			
			// For a sorted list [A, A, B], index 2 has section 'B' (66) and
			// getPositionForSection(66) returns 2, so the header shows; index 1 has 'A', whose
			// first index is 0, so it is hidden.
			if(position == getPositionForSection(section)){
				tvLetter.setVisibility(View.VISIBLE);
				tvLetter.setText(mContent.getSortLetters());
			}else{
				tvLetter.setVisibility(View.GONE);
			}
			
			tvTitle.setText(this.list.get(position).getName());
			
			return layout; 
		}

		
	}
	
	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	public int getSectionForPosition(int position) {
		// The section number is the char code of the first sort letter, for example 'B' gives 66
		// and '#' gives 35.
		return list.get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		// Scans from the start, so the first match wins; the first character is upper-cased before
		// comparing with section.
		for (int i = 0; i < list.size(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section objects are given; only the position and section lookups above are used.
		return null;
	}

	@Override
	public void onClick(View v) {
		// Each button id puts its matching citys entry as the "city" extra, sets the title and
		// starts GeoCoderDemo through the adapter's context; any other id does nothing.
		Intent intent = new Intent(mContext, GeoCoderDemo.class);
		switch (v.getId()) {
		case R.id.city_1:
			intent.putExtra("city", citys[0]);
			titlebar_mid_text.setText(citys[0]);
			mContext.startActivity(intent);
			break;
		case R.id.city_2:
			intent.putExtra("city", citys[1]);
			titlebar_mid_text.setText(citys[1]);
			mContext.startActivity(intent);
			break;
		case R.id.city_3:
			intent.putExtra("city", citys[2]);
			titlebar_mid_text.setText(citys[2]);
			mContext.startActivity(intent);
			break;
		case R.id.city_4:
			intent.putExtra("city", citys[3]);
			titlebar_mid_text.setText(citys[3]);
			mContext.startActivity(intent);
			break;
		case R.id.city_5:
			intent.putExtra("city", citys[4]);
			titlebar_mid_text.setText(citys[4]);
			mContext.startActivity(intent);
			break;
		case R.id.city_6:
			intent.putExtra("city", citys[5]);
			titlebar_mid_text.setText(citys[5]);
			mContext.startActivity(intent);
			break;
		case R.id.city_7:
			intent.putExtra("city", citys[6]);
			titlebar_mid_text.setText(citys[6]);
			mContext.startActivity(intent);
			
			break;
		case R.id.city_8:
			intent.putExtra("city", citys[7]);
			titlebar_mid_text.setText(citys[7]);
			mContext.startActivity(intent);
			break;
		case R.id.city_9:
			intent.putExtra("city", citys[8]);
			titlebar_mid_text.setText(citys[8]);
			mContext.startActivity(intent);
			break;
		case R.id.city_10:
			intent.putExtra("city", citys[9]);
			titlebar_mid_text.setText(citys[9]);
			mContext.startActivity(intent);
			break;
		case R.id.city_11:
			intent.putExtra("city", citys[10]);
			titlebar_mid_text.setText(citys[10]);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
		
	}

}
