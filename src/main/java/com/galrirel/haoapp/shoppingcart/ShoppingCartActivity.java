/*
 * Cart screen for one shop. onCreate reads the shop's id, name and price limits from the intent.
 * onResume reloads that shop's Produce rows from DbUtils and appends the in-memory special-price
 * item when there is one. The row buttons change selection or count, write each change through
 * save and call onTotalPriceChanged. mList is the one list shared by the adapter, the totals and
 * the clear dialog. total_price and selected hold only what the last onTotalPriceChanged computed,
 * and submit reads them to enforce the minimum order and to choose the delivery fee passed on.
 */
package com.galrirel.haoapp.shoppingcart;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrirel.haoapp.BaseActivity;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Utils;
import com.galrirel.haoapp.db.Produce;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车：一个店铺在数据库中的商品（Produce）加上特价商品 Utils.speproduce，
 * 勾选、改数量、清空，满起送价后进入确认订单
 */
public class ShoppingCartActivity extends BaseActivity implements DataObserver {

	@ViewInject(R.id.titlebar_mid_text)
	private TextView mTv_title = null;
	@ViewInject(R.id.lv_shopping_cart)
	private ListView mLv_cart = null;
	@ViewInject(R.id.iv_all_selectde)
	private ImageView mIv_all = null;
	@ViewInject(R.id.tv_shopping_cart_goods_price)
	private TextView mTv_price = null;
	@ViewInject(R.id.tv_free_price)
	private TextView mTv_free = null;

	private DbUtils mDbUtil = null;
	private ShopInfo shop = new ShopInfo();
	private List<Produce> mList = new ArrayList<Produce>();
	private CartAdapter mAdapter;
	/**
	 * The sum of price times count over the selected rows, rebuilt by onTotalPriceChanged and read
	 * by submit without being recomputed.
	 */
	private double total_price;
	/**
	 * The number of selected rows; zero blocks submit.
	 */
	private int selected;
	private DecimalFormat df = new DecimalFormat("###0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		ViewUtils.inject(this);
		mDbUtil = DbUtils.create(this);
		Intent intent = getIntent();
		shop.setShops_id(intent.getStringExtra("shops_id"));
		shop.setShops_name(intent.getStringExtra("shops_name"));
		// minprice arrives as a double extra and is kept as its string, so 20 becomes "20.0",
		// which submit parses back. A missing extra becomes "0.0".
		shop.setMinprice(String.valueOf(intent.getDoubleExtra("minprice", 0)));
		shop.setFreedeliverymaxprice(intent.getStringExtra("freedeliverymaxprice"));
		shop.setServer_price(intent.getStringExtra("server_price"));
		mTv_title.setText(shop.getShops_name() != null ? shop.getShops_name() : "购物车");
		String free = shop.getFreedeliverymaxprice();
		// Example: minprice 20 and free "50" give "20.00元起送；满50元免配送费". Without a free amount, only
		// the first part is shown.
		mTv_free.setText(df.format(Double.parseDouble(shop.getMinprice())) + "元起送"
				+ (free != null ? "；满" + free + "元免配送费" : ""));
		mAdapter = new CartAdapter(this);
		mLv_cart.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt on each resume, so rows changed while the screen was away are read
		// afresh; clearing it first avoids duplicates.
		mList.clear();
		try {
			// Only rows whose shops_id matches this shop are loaded. On a read error the list
			// keeps just the special item, if there is one.
			List<Produce> rows = mDbUtil.findAll(Selector.from(Produce.class)
					.where("shops_id", "=", shop.getShops_id()));
			if (rows != null) {
				mList.addAll(rows);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (Utils.speproduce != null) {
			mList.add(Utils.speproduce);
		}
		if (mList.isEmpty()) {
			showToast(getString(R.string.cart_null));
		}
		mAdapter.notifyDataSetChanged();
		// Selection and counts come from the reloaded rows, so the totals have to be recomputed
		// here.
		onTotalPriceChanged();
	}

	/** 重算勾选商品的合计与全选状态 */
	@Override
	public void onTotalPriceChanged() {
		total_price = 0;
		selected = 0;
		// all starts false for an empty list, so the select-all icon shows as unchecked when the
		// cart is empty.
		boolean all = !mList.isEmpty();
		for (Produce produce : mList) {
			if (produce.isSelected()) {
				selected++;
				// Example: a selected row of 3 at 4.50 and one of 1 at 9.90 give 13.50 + 9.90 =
				// 23.40. An unselected row only clears all.
				total_price += price(produce) * produce.getGoods_count();
			} else {
				all = false;
			}
		}
		mTv_price.setText(getString(R.string.cart_total_price) + "¥" + df.format(total_price));
		mIv_all.setBackgroundResource(all ? R.drawable.selectde : R.drawable.check_normal);
	}

	private static double price(Produce produce) {
		// An is_promote of "1" picks promote_price; any other value, null included, uses
		// shop_price.
		return "1".equals(produce.getIs_promote()) ? produce.getPromote_price() : produce.getShop_price();
	}

	/** 数据库中的行写回数据库，特价商品只在内存中 */
	private void save(Produce produce) {
		// This is a reference comparison, so only the very object held in Utils.speproduce skips
		// the database.
		if (produce == Utils.speproduce) {
			return;
		}
		try {
			// A count of zero or less deletes the row, so the minus button at 1 takes the goods
			// out of the cart table.
			if (produce.getGoods_count() > 0) {
				mDbUtil.update(produce);
			} else {
				mDbUtil.delete(produce);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@OnClick({ R.id.titlebar_linear_left, R.id.titlebar_linear_right, R.id.iv_all_selectde,
			R.id.btn_shopping_cart_submit })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_linear_left:
			finish();
			break;
		case R.id.titlebar_linear_right:
			showClearDialog();
			break;
		case R.id.iv_all_selectde:
			// all stays true only when every row is selected, and also for an empty list. In that
			// case every row is deselected; otherwise every row is selected. Each row is saved, so
			// the choice survives a reload.
			boolean all = true;
			for (Produce produce : mList) {
				all &= produce.isSelected();
			}
			for (Produce produce : mList) {
				produce.setSelected(!all);
				save(produce);
			}
			mAdapter.notifyDataSetChanged();
			onTotalPriceChanged();
			break;
		case R.id.btn_shopping_cart_submit:
			submit();
			break;
		}
	}

	// 满起送价才能下单；满免配送额时配送费为0
	private void submit() {
		// These values come from the last call to onTotalPriceChanged.
		if (selected == 0) {
			showToast("请先选择商品");
			return;
		}
		// Example: minprice 20 and a total of 15.5 show "还差4.50元起送" and stop.
		double minprice = Double.parseDouble(shop.getMinprice());
		if (total_price < minprice) {
			showToast("还差" + df.format(minprice - total_price) + "元起送");
			return;
		}
		String server_price = shop.getServer_price() != null ? shop.getServer_price() : "0";
		try {
			// parseDouble throws NullPointerException on a null freedeliverymaxprice and
			// NumberFormatException on text that is not a number; either is caught below, and the
			// fee stays. Example: a total of 60 against a free amount of 50 makes the fee "0".
			if (total_price >= Double.parseDouble(shop.getFreedeliverymaxprice())) {
				server_price = "0";
			}
		} catch (RuntimeException e) {
			// 没有免配送额
		}
		Intent intent = new Intent(this, OrderConfirmActivity.class);
		intent.putExtra("shops_id", shop.getShops_id());
		intent.putExtra("server_price", server_price);
		intent.putExtra("total_price", total_price);
		// isSpecial is true when there is no special item or it is not selected, and false when a
		// selected special item is in the order.
		intent.putExtra("isSpecial", Utils.speproduce == null || !Utils.speproduce.isSelected());
		startActivity(intent);
	}

	private void showClearDialog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		View view = View.inflate(this, R.layout.dialog_clear_shopping_cart, null);
		view.findViewById(R.id.btn_alert_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.btn_alert_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The special item has no database row, so it is taken out first and deleteAll
				// gets only this shop's database rows.
				mList.remove(Utils.speproduce);
				Utils.speproduce = null;
				try {
					mDbUtil.deleteAll(mList);
				} catch (DbException e) {
					e.printStackTrace();
				}
				mList.clear();
				mAdapter.notifyDataSetChanged();
				onTotalPriceChanged();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	class CartAdapter extends BaseAdapter {
		private Context context;
		private DataObserver observer;

		/**
		 * The activity itself is passed in as the observer, so every row change ends in its
		 * onTotalPriceChanged.
		 */
		CartAdapter(DataObserver observer) {
			this.context = ShoppingCartActivity.this;
			this.observer = observer;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the holder kept in its tag, so findViewById runs only when a
			// view is first inflated. Every field and listener below is set on each call, because
			// the row may last have shown other goods.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_shopping_cart, null);
				holder = new ViewHolder();
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb_item_shopping_cart_selected);
				holder.img = (ImageView) convertView.findViewById(R.id.iv_goods_photo);
				holder.name = (TextView) convertView.findViewById(R.id.tv_item_shopping_cart_name);
				holder.price = (TextView) convertView.findViewById(R.id.tv_item_shopping_cart_price);
				holder.count = (TextView) convertView.findViewById(R.id.tv_item_shopping_cart_count);
				holder.minus = (Button) convertView.findViewById(R.id.btn_item_shopping_cart_minus);
				holder.add = (Button) convertView.findViewById(R.id.btn_item_shopping_cart_add);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Produce produce = mList.get(position);
			ImageLoader.getInstance().displayImage(produce.getThumbs(), holder.img);
			holder.name.setText(produce.getGoods_name());
			holder.price.setText("¥" + df.format(price(produce)));
			holder.count.setText(produce.getGoods_count() + "");
			holder.cb.setChecked(produce.isSelected());
			// 特价商品只能买一件
			holder.add.setEnabled(produce != Utils.speproduce);
			// The listeners are replaced on every bind, so they act on the final local produce
			// that the row now shows.
			holder.cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkbox has already toggled itself, so its new state is copied across;
					// the row already shows it, so the list is not redrawn.
					produce.setSelected(((CheckBox) v).isChecked());
					save(produce);
					observer.onTotalPriceChanged();
				}
			});
			holder.add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// save writes the new count to the database row; for the special item it
					// writes nothing.
					produce.setGoods_count(produce.getGoods_count() + 1);
					save(produce);
					notifyDataSetChanged();
					observer.onTotalPriceChanged();
				}
			});
			holder.minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When the count reaches 0, save deletes the database row and the goods leave
					// mList. For the special item, Utils.speproduce is cleared so that onResume
					// does not add it back.
					produce.setGoods_count(produce.getGoods_count() - 1);
					save(produce);
					if (produce.getGoods_count() <= 0) {
						mList.remove(produce);
						if (produce == Utils.speproduce) {
							Utils.speproduce = null;
						}
					}
					notifyDataSetChanged();
					observer.onTotalPriceChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			CheckBox cb;
			ImageView img;
			TextView name, price, count;
			Button minus, add;
		}
	}
}
