/*
 * Lists the signed-in user's delivery addresses and lets them be edited, added or deleted. Each
 * resume reloads the list from the local xUtils database, and only when that table is empty does
 * it fetch the list from the server and cache each returned entry locally. Tapping a row opens
 * AddAddressActivity in edit mode with that entry's fields, the add row opens it in add mode, and
 * a long press asks for confirmation before deleting. Deletion goes through a delayed Handler
 * message: the chosen position is stored in a field, then delete() removes the address on the
 * server and, on success, from the local table before reloading the list.
 */
package com.galrirel.haoapp.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galrirel.haoapp.DeviceInfo;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.account.LoginFragment;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.model.UserInfo;
import com.galrirel.haoapp.shoppingcart.AddAddressActivity;
import com.galrirel.haoapp.shoppingcart.UserBasicInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

import net.alnovik.util.NetUtil;
import net.alnovik.util.PreferenceUtil;
import net.alnovik.util.app.App;

import org.json.JSONException;
import org.json.JSONObject;

public class CenterAddressManageActivity extends Activity {

	@ViewInject(R.id.rl_address_manage_add_address)
	private RelativeLayout mRl_add_address = null;
	@ViewInject(R.id.rl_address_manage_content)
	private RelativeLayout mRl_edit_address = null;
	@ViewInject(R.id.tv_address_manage_name)
	private TextView mTv_name = null;
	@ViewInject(R.id.tv_address_manage_phone)
	private TextView mTv_phone = null;
	@ViewInject(R.id.tv_address_manage_address)
	private TextView mTv_address = null;
	@ViewInject(R.id.titlebar_linear_left)
	private LinearLayout ll_title_back = null;


	@ViewInject(R.id.lv_addresslist)
	private ListView lv_addresslist = null;
	/**
	 * Local xUtils database; its UserBasicInfo table caches the address list between visits.
	 */
	private DbUtils mDb_utill = null;

	private MyAdapter adapter;
	/**
	 * Backs both the adapter and the click handlers: a list position is used directly as an index
	 * into this list, so it must be the same list the adapter shows.
	 */
	private List<UserBasicInfo> address_info2;
	/**
	 * Position confirmed for deletion, set just before the delayed message that makes the Handler
	 * call delete(post).
	 */
	private int post;
	private PreferenceUtil share;

	@SuppressLint("HandlerLeak")
	public Handler Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only what == 1 is acted on; it is sent from the delete confirmation button.
			switch (msg.what) {
			case 1:
				delete(post);
				break;
			default:
				break;
			}
		}

	};
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_address_manage_center);
		ViewUtils.inject(this);
		mDb_utill = DbUtils.create(this);
		// Signed-in user whose tokenid and user_id authenticate delete(); getAddress queries the
		// user again itself.
		userInfo = Store.User.queryMe();
	}

	/**
	 * 获取焦点
	 */
	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the list is rebuilt from the database each time,
		// including after AddAddressActivity finishes.
		share = new PreferenceUtil();
		share.init(this, "address");
		initAddressInfos();
		super.onResume();
	}

	/**
	 * 初始化地址信息
	 */
	private void initAddressInfos() {
		try {
			// The local cache wins: the server is only asked when the table holds no rows.
			address_info2 = mDb_utill.findAll(UserBasicInfo.class);

			if (address_info2 != null && address_info2.size() > 0) {

				adapter = new MyAdapter(address_info2, this);
				lv_addresslist.setAdapter(adapter);

			} else {
				// Asynchronous; until its callback sets an adapter the list stays as it was, while
				// the listeners below are attached right away.
				getAddress();
			}
			lv_addresslist
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(
						AdapterView<?> parent,
						View view, int position,
						long id) {

					// Passes the tapped entry's consignee, mobile, address and address id so
					// AddAddressActivity opens pre-filled in edit mode.
					Intent intent = new Intent();
					intent.setClass(
							CenterAddressManageActivity.this,
							AddAddressActivity.class);
					intent.putExtra("action_type", AddAddressActivity.ACTION_EDIT_ADDRESS);
					intent.putExtra(
							"name",
							address_info2
							.get(position)
							.getConsignee());
					intent.putExtra(
							"phone",
							address_info2
							.get(position)
							.getMobile());
					intent.putExtra(
							"address",
							address_info2
							.get(position)
							.getAddress());
					intent.putExtra(
							"address_id",
							address_info2
							.get(position)
							.getAddress_id());
					intent.putExtra(
							"in_type",
							"centerInfo");
					startActivityForResult(
							intent, 1);
				}
			});

			lv_addresslist
			.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(
						AdapterView<?> parent,
						View view, int position,
						long id) {
					displayPromptDialog(position);
					// Returning true consumes the long press, so the item click that would open
					// the editor is not also delivered.
					return true;
				}

				public void displayPromptDialog(
						final int position) {
					final Dialog dialog = new Dialog(
							CenterAddressManageActivity.this,
							R.style.MyDialog);
					View view = View.inflate(
							CenterAddressManageActivity.this,
							R.layout.dialog_exit,
							null);
					Button btn_ok = (Button) view
							.findViewById(R.id.dialog_exit_ok);
					Button btn_cancel = (Button) view
							.findViewById(R.id.dialog_exit_cancel);
					TextView dialog_exit_tv = (TextView) view
							.findViewById(R.id.dialog_exit_tv);
					dialog_exit_tv
					.setText("您确定删除此地址吗?");

					btn_ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The position is handed over through the field; delete(post) runs
							// about 500 ms after the dialog is dismissed.
							post = position;
							dialog.dismiss();
							Handler.sendEmptyMessageDelayed(1, 500);
						}
					});
					btn_cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					dialog.setCanceledOnTouchOutside(false);
					dialog.setContentView(view);
					WindowManager.LayoutParams WMLP = dialog
							.getWindow()
							.getAttributes();
					WMLP.gravity = Gravity.CENTER;
					// Fixed height from dialog_height; the width is the screen width less 100,
					// e.g. 980 for a reported width of 1080.
					WMLP.height = (int) getResources()
							.getDimension(
									R.dimen.dialog_height);
					WMLP.width = DeviceInfo
							.getScreenWidth(CenterAddressManageActivity.this) - 100;
					dialog.getWindow()
					.setAttributes(WMLP);
					dialog.show();
				}
			});
		} catch (DbException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Fetches the user's addresses; the token and user id go as query-string parameters even
	 * though the method is POST.
	 */
	private void getAddress() {
		final UserInfo userInfo = Store.User.queryMe();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("tokenid", userInfo.tokenid);
		params.addQueryStringParameter("user_id", userInfo.user_id);

		HttpUtils http = new HttpUtils();
		// Allows 5000 ms each for connecting and for reading the response.
		http.configTimeout(5000);
		http.configSoTimeout(5000);
		String url = "https://app.shop.example/home/user/deliveryaddress";

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject json = null;
				try {
					json = new JSONObject(responseInfo.result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A body that is not JSON leaves json null and the response is dropped.
				if (json == null) {
					return;
				}
				try {
					String code = json.getString("code");
					// "0" means success; any other code leaves the list and the stored address_id
					// untouched.
					if ("0".equals(code)) {

						try {
							address_info2 = JSON.parseArray(
									json.getString("data"),
									UserBasicInfo.class);

							if (address_info2 != null
									&& address_info2.size() > 0) {

								adapter = new MyAdapter(address_info2,
										CenterAddressManageActivity.this);
								lv_addresslist.setAdapter(adapter);

								// The first returned address's id is kept in the "address"
								// preferences under address_id; an empty data array stores an
								// empty string instead.
								share.putString("address_id",
										address_info2.get(0).getAddress_id());

								try {
									// Each entry is cached locally so later visits read from the
									// database; a DbException stops the loop and leaves later
									// entries unsaved.
									for (int i = 0; i < address_info2.size(); i++) {
										mDb_utill
										.save(address_info2.get(i));
									}

								} catch (DbException e) {
									e.printStackTrace();
								}

							} else {
								share.putString("address_id", "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Bound through ViewUtils.inject in onCreate; the content row is registered but falls through
	 * to default and does nothing.
	 */
	@OnClick({ R.id.rl_address_manage_add_address,
		R.id.titlebar_linear_left, R.id.rl_address_manage_content })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_linear_left:
			finish();
			break;
		case R.id.rl_address_manage_add_address:
			Intent intent3 = new Intent();
			intent3.setClass(
					CenterAddressManageActivity.this,
					AddAddressActivity.class);
			intent3.putExtra("action_type", AddAddressActivity.ACTION_ADD_ADDRESS);
			intent3.putExtra("in_type", "centerInfo");
			// Uses request code 2 for adding and 1 for editing; either way onResume rebuilds the
			// list when this screen returns.
			startActivityForResult(intent3, 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one row per address from the given list; reset swaps in a new list and redraws.
	 */
	class MyAdapter extends BaseAdapter {
		List<UserBasicInfo> user_infos;
		Context context;

		public MyAdapter(List<UserBasicInfo> user_infos, Context context) {
			super();
			this.user_infos = user_infos;
			this.context = context;
		}

		public void reset(List<UserBasicInfo> user_infos) {
			this.user_infos = user_infos;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Equals the list size; an empty list yields zero rows.
			return user_infos.size() > 0 ? user_infos.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// No item or id is exposed, so callers read address_info2 by position instead of going
			// through the adapter.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			UserBasicInfo info = user_infos.get(position);
			// A new row is inflated on every call instead of reusing the recycled view passed in.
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

	/**
	 * Deletes the address at position on the server, then from the local cache; without a
	 * connection it only shows a toast and sends nothing.
	 */
	private void delete(final int position) {
		if (!NetUtil.isConnected(App.getApp())) {
			App.getApp().showToast(getString(R.string.not_net));
			return;
		}

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("tokenid", userInfo.tokenid);
		params.addQueryStringParameter("user_id", userInfo.user_id);
		// The id is read before the request, from the list current at that moment.
		params.addQueryStringParameter("address_id",
				address_info2.get(position).getAddress_id());

		HttpUtils http = new HttpUtils();
		http.configTimeout(5000);
		http.configSoTimeout(5000);
		String url = "https://app.shop.example/home/user/removedeliveryaddress";

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				App.getApp().showToast(getString(R.string.tip_intent));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(
							responseInfo.result);

					String code = json.getString("code");
					String msg = json.getString("message");
					if ("0".equals(code)) {
						try {
							// After the delete, the table is read back rather than the entry being
							// removed from the list, and the adapter is reset with the fresh list.
							mDb_utill.delete(address_info2
									.get(position));
							address_info2 = mDb_utill
									.findAll(UserBasicInfo.class);
							adapter.reset(address_info2);
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else if ("-4".equals(code) || "1002".equals(code)) {

						// Codes -4 or 1002 log the user out and open the login screen.
						userInfo.logout(CenterAddressManageActivity.this);
						Intent intent = new Intent(CenterAddressManageActivity.this, LoginFragment.class);
						startActivity(intent);
					}
					// The server message is toasted whatever the code, success included.
					if(msg!=null){
						Toast.makeText(CenterAddressManageActivity.this,
							msg, Toast.LENGTH_SHORT).show();
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
}
