/*
 * Feeds a ListView with product rows, one row per Produce, showing thumbnail, name, spec, quantity
 * and price. The adapter keeps the caller's list object itself, so setList and setListPre change
 * that same list; the caller then has to ask the view to refresh.
 */
package com.galrirel.haoapp.shoppingcart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrirel.haoapp.R;
import com.galrirel.haoapp.db.Produce;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GoodsListListViewAdapter extends BaseAdapter {
	private Context context=null;
	private List<Produce> mList_infos = null;

	public GoodsListListViewAdapter(Context context, List<Produce> mList_infos) {
		this.context = context;
		this.mList_infos = mList_infos;
	}
	
	/**
	 * Appends to the existing rows, for example a further page; it does not replace them.
	 */
	public void setList(List<Produce> mList_infos) {
		this.mList_infos.addAll(mList_infos);
	}
	
	/**
	 * Clears and refills the same list instance the constructor received, so that caller-owned
	 * list changes too.
	 */
	public void setListPre(List<Produce> mList_infos) {
		this.mList_infos.clear();
		this.mList_infos.addAll(mList_infos);
	}
	
	@Override
	public int getCount() {
		return mList_infos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList_infos.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is just the position, so it is not stable once the list is cleared or reordered.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder mHolder;
		// Inflates a row and caches its child views in a holder only for a new row; recycled rows
		// reuse the holder stored in the tag.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_goods_list, null);
			mHolder = new ViewHolder();
			mHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_goods_list_name);
			mHolder.tv_spec = (TextView) convertView
					.findViewById(R.id.tv_goods_list_spec);
			mHolder.tv_count = (TextView) convertView
					.findViewById(R.id.tv_goods_list_count);
			mHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_goods_list_price);
			mHolder.tv_img=(ImageView) convertView.findViewById(R.id.tv_goods_list_img);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		Produce produce = mList_infos.get(position);
		ImageLoader.getInstance().displayImage(produce.getThumbs(), mHolder.tv_img);
		mHolder.tv_name.setText(produce.getGoods_name());
		// Quantity is prefixed with "x", so 3 displays as "x3".
		mHolder.tv_count.setText("x"+produce.getGoods_count());
		String is_promote=produce.getIs_promote();
		// The promotional price is used only when is_promote is exactly the string "1"; null or
		// any other value falls back to the shop price.
		if ("1".equals(is_promote)) {
			mHolder.tv_price.setText("￥"+produce.getPromote_price());
		}else {
			mHolder.tv_price.setText("￥"+produce.getShop_price());
		}
		mHolder.tv_spec.setText(produce.getSpec());
		return convertView;

	}

	/**
	 * Holds one row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	class ViewHolder {
		public TextView tv_name;
		public ImageView tv_img;
		public TextView tv_spec;
		public TextView tv_count;
		public TextView tv_price;
	}

}
