/*
 * Lists saved delivery addresses from the local UserBasicInfo table in two modes. In choose mode,
 * tapping a row stores its address_id in the "address" preferences and closes the screen. In edit
 * mode, tapping a row opens AddAddressActivity prefilled for editing. The title-bar toggle
 * switches modes by swapping which ListView is visible. onResume re-reads the chosen id and
 * rebuilds both lists, so changes made in AddAddressActivity show when the screen is opened again;
 * every navigation out of this screen also finishes it.
 */
package com.galrirel.haoapp.shoppingcart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrirel.haoapp.R;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.model.UserInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

import net.alnovik.util.PreferenceUtil;

/**
 * 地址选择界面
 */
public class AddressManageActivity extends Activity {
	/**
	 * userInfo is loaded once here and read nowhere else.
	 */
	private UserInfo userInfo;
	/** 新增收货地址 */
	@ViewInject(R.id.rl_address_manage_add_address)
	private RelativeLayout mRl_add_address = null;
	@ViewInject(R.id.rl_address_manage_content)
	private RelativeLayout mRl_edit_address = null;
	/** 收货人姓名 */
	@ViewInject(R.id.tv_address_manage_name)
	private TextView mTv_name = null;
	/** 收获人电话 */
	@ViewInject(R.id.tv_address_manage_phone)
	private TextView mTv_phone = null;
	/** 收货人地址 */
	@ViewInject(R.id.tv_address_manage_address)
	private TextView mTv_address = null;
	/** 标题栏返回按钮 */
	@ViewInject(R.id.titlebar_linear_left)
	private LinearLayout ll_title_back = null;
	/** ListView的引用 */
	@ViewInject(R.id.lv_addresslist)
	private ListView lv_addresslist = null;
	/**
	 * Edit-mode list, shown in place of lv_addresslist while flag is true.
	 */
	@ViewInject(R.id.lv_addresslist2)
	private ListView lv_addresslist2 = null;
	@ViewInject(R.id.titlebar_mid_text)
	private TextView title_mid = null;
	/**
	 * Edit/done toggle in the title bar; onCreate makes it visible and gives it the listener that
	 * switches modes.
	 */
	@ViewInject(R.id.tv_address_manage_edit)
	private TextView title_edit = null;

	private MyAdapter adapter;
	private MyEditAdapter adapter_edit;
	private DbUtils mDb_utill = null;
	private List<UserBasicInfo> address_info;
	private List<UserBasicInfo> address_info2;
	/**
	 * Id of the chosen address, read from preferences in onResume and compared with each row in
	 * MyAdapter.getView to show the selected mark.
	 */
	private String address_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_address_manage_center);
		ViewUtils.inject(this);
		mDb_utill = DbUtils.create(this);
		userInfo = Store.User.queryMe();
		title_mid.setText("地址选择");
		title_edit.setVisibility(View.VISIBLE);
		title_edit.setText("编辑");
		title_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// While flag is false the screen is in choose mode. Entering edit mode hides the
				// add row and the choose list and shows the edit list; the else branch restores
				// the choose layout.
				if (!flag) {
					flag = true;
					title_edit.setText("完成");
					mRl_add_address.setVisibility(View.GONE);
					lv_addresslist.setVisibility(View.GONE);
					lv_addresslist2.setVisibility(View.VISIBLE);
				} else {
					flag = false;
					title_edit.setText("编辑");
					mRl_add_address.setVisibility(View.VISIBLE);
					lv_addresslist.setVisibility(View.VISIBLE);
					lv_addresslist2.setVisibility(View.GONE);
				}

			}
		});
	}

	private PreferenceUtil share;

	@Override
	protected void onResume() {
		// Preferences are re-read on every resume so the mark follows an id written by
		// AddAddressActivity or by a row tap.
		share = new PreferenceUtil(); // 创建SharedPreferences工具类,保存地址
		share.init(this, "address");
		// If nothing is stored, the default given here is the value getView compares each row
		// against.
		address_id = share.getString("address_id", "");
		initAddressInfos();
		initAddressInfosEdit();
		super.onResume();
	}

	/**
	 * True while edit mode is shown; the screen starts in choose mode.
	 */
	private boolean flag = false;

	private void initAddressInfosEdit() {
		try {
			// Both init methods assign this same field, so the list loaded last backs the click
			// handlers of both ListViews; both read the whole table.
			address_info2 = mDb_utill.findAll(UserBasicInfo.class);
			// An adapter is set only when rows exist; with null or no rows the ListView's adapter
			// is left as it was.
			if (address_info2 != null) {
				if (address_info2.size() > 0) {
					adapter_edit = new MyEditAdapter(address_info2,
							AddressManageActivity.this);
					lv_addresslist2.setAdapter(adapter_edit);
				}
			}
			// Position arg2 indexes address_info2 directly because the adapters return null from
			// getItem; this holds while the adapter was built from that same list.
			lv_addresslist2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					Intent intent = new Intent();
					intent.setClass(AddressManageActivity.this,
							AddAddressActivity.class);
					intent.putExtra("action_type",
							AddAddressActivity.ACTION_EDIT_ADDRESS);

					intent.putExtra("name", address_info2.get(arg2)
							.getConsignee());
					intent.putExtra("phone", address_info2.get(arg2)
							.getMobile());
					intent.putExtra("address", address_info2.get(arg2)
							.getAddress());
					intent.putExtra("address_id", address_info2.get(arg2)
							.getAddress_id());
					startActivityForResult(intent, 1); // 跳转到编辑收货地址页面
					// Finishing here keeps this screen from staying underneath the edit form.
					finish();
				}
			});

		} catch (DbException e1) {
			e1.printStackTrace();
		}

	}

	private void initAddressInfos() {
		try {
			address_info2 = mDb_utill.findAll(UserBasicInfo.class);
			if (address_info2 != null) {
				if (address_info2.size() > 0) {
					adapter = new MyAdapter(address_info2,
							AddressManageActivity.this);
					lv_addresslist.setAdapter(adapter);
				}
			}
			lv_addresslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// A tap only records the row's id; the selected mark is drawn from it on the
					// next resume.
					share.putString("address_id", address_info2.get(arg2)
							.getAddress_id());
					finish();

				}
			});

		} catch (DbException e1) {
			e1.printStackTrace();
		}

	}

	@OnClick({ R.id.rl_address_manage_add_address, R.id.titlebar_linear_left })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_address_manage_add_address: // 新增收货地址
			Intent intent = new Intent();
			intent.setClass(this, AddAddressActivity.class);
			intent.putExtra("action_type", AddAddressActivity.ACTION_ADD_ADDRESS);
			startActivityForResult(intent, 2); // 跳转到新增收货地址页面
			finish();
			break;

		case R.id.titlebar_linear_left:
			finish();
			break;

		}

	}

	/**
	 * Choose-mode adapter. It inflates a new row view on every getView call and shows the selected
	 * mark on the row whose id equals address_id.
	 */
	class MyAdapter extends BaseAdapter {
		List<UserBasicInfo> user_infos;
		Context context;

		public MyAdapter(List<UserBasicInfo> user_infos2, Context context) {
			super();
			user_infos = user_infos2;
			this.context = context;
		}

		public void reset(List<UserBasicInfo> user_infos2) {
			this.user_infos = user_infos2;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return user_infos.size();
		}

		/**
		 * Returns null, and getItemId returns 0, so click handlers cannot look rows up through the
		 * adapter.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			UserBasicInfo info = user_infos.get(position);
			View view1 = View.inflate(context,
					R.layout.activity_address_choose_item, null);
			TextView tv_address_manage_name = (TextView) view1
					.findViewById(R.id.tv_address_manage_name);
			TextView tv_address_manage_phone = (TextView) view1
					.findViewById(R.id.tv_address_manage_phone);
			TextView tv_address_manage_address = (TextView) view1
					.findViewById(R.id.tv_address_manage_address);
			// address_id is dereferenced here, so onResume must have set it before the list draws;
			// the preferences default keeps it non-null.
			if (address_id.equals(info.getAddress_id())) {
				ImageView iv_isselect = (ImageView) view1
						.findViewById(R.id.iv_isselect);
				iv_isselect.setVisibility(View.VISIBLE);
			}
			tv_address_manage_name.setText(info.getConsignee());
			tv_address_manage_phone.setText(info.getMobile());
			tv_address_manage_address.setText(info.getAddress());
			return view1;
		}

	}

	/**
	 * Edit-mode adapter: the same rows drawn with the edit item layout and no selected mark.
	 */
	class MyEditAdapter extends BaseAdapter {
		List<UserBasicInfo> user_infos;
		Context context;

		public MyEditAdapter(List<UserBasicInfo> user_infos2, Context context) {
			super();
			user_infos = user_infos2;
			this.context = context;
		}

		public void reset(List<UserBasicInfo> user_infos2) {
			this.user_infos = user_infos2;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return user_infos.size();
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
		public View getView(int position, View view, ViewGroup arg2) {
			UserBasicInfo info = user_infos.get(position);
			View view1 = View.inflate(context, R.layout.activity_address_item,
					null);
			TextView tv_address_manage_name = (TextView) view1
					.findViewById(R.id.tv_address_manage_name);
			TextView tv_address_manage_phone = (TextView) view1
					.findViewById(R.id.tv_address_manage_phone);
			TextView tv_address_manage_address = (TextView) view1
					.findViewById(R.id.tv_address_manage_address);
			tv_address_manage_name.setText(info.getConsignee());
			tv_address_manage_phone.setText(info.getMobile());
			tv_address_manage_address.setText(info.getAddress());
			return view1;
		}

	}

}
