/*
 * Form screen that creates a new delivery address or edits an existing one, posts it to the
 * server, and mirrors the result in the local xUtils table of UserBasicInfo rows. onCreate reads
 * the mode and any prefilled values from the launching Intent. The save button re-reads the
 * logged-in user; if there is none it opens the login screen. Otherwise it validates the three
 * fields and sends either the add request (dosend) or the update request (dosend2). On code 0 both
 * paths write the local row, store its address_id in the "address" preferences, and finish; codes
 * -4 and 1002 log the user out and open the login screen.
 */
package com.galrirel.haoapp.shoppingcart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrirel.haoapp.R;
import com.galrirel.haoapp.account.LoginFragment;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.model.UserInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.alnovik.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增收货地址界面
 */
public class AddAddressActivity extends Activity {
	/**
	 * 用来区分是添加新地址还是编辑已有收货地址
	 */
	public static final int ACTION_ADD_ADDRESS = 1;
	/**
	 * Values for the "action_type" Intent extra read in onCreate; a missing extra gives 0, which
	 * takes the same branch as ACTION_ADD_ADDRESS.
	 */
	public static final int ACTION_EDIT_ADDRESS = 2;

	/** 收货人的姓名 */
	@ViewInject(R.id.et_add_address_name)
	private EditText mEt_name = null;
	
	/** 收货人的电话 */
	@ViewInject(R.id.et_add_address_phone)
	private EditText mEt_phone = null;
	
	/** 收货人的详细地址 */
	@ViewInject(R.id.et_add_address_detail_address)
	private EditText mEt_addr = null;
	
	/** 添加或编辑收货地址 */
	@ViewInject(R.id.titlebar_mid_text)
	private TextView mTv_title = null;
	
	/** 保存收货地址按钮 */
	@ViewInject(R.id.btn_add_address)
	private Button mBtn_save = null;
	
	/** 标题栏返回按钮 */
	@ViewInject(R.id.titlebar_linear_left)
	private LinearLayout ll_title_back = null;
	
	/*** 声明一个活动类型，是添加新地址还是编辑已有收货地址 */
	private int mActionType = 0;

	/** 声明一个地址ID名字 */
	private String address_id;

	/**
	 * Logged-in user whose tokenid and user_id go into every request; it is reloaded on each save
	 * click and used to log out when the server answers -4 or 1002.
	 */
	private UserInfo userInfo;

	/**
	 * Optional "in_type" extra; only the value centerInfo is checked, and it changes only the save
	 * button label.
	 */
	private String in_type;
	/**
	 * Message shown when a request fails in onFailure, loaded once in onCreate.
	 */
	private String tip_intent;
	/**
	 * Local database handle used to save a new address row or update the edited one once the
	 * server accepts it.
	 */
	private DbUtils mDb_utill = null;
	/**
	 * Preferences file named "address", also read by AddressManageActivity, whose address_id key
	 * marks the chosen address.
	 */
	private PreferenceUtil share;
	/**
	 * Holds the id from the add reply between parsing the response and saving the new row.
	 */
	private UserBasicInfo address_info;
	/**
	 * Progress dialog shown while a request is in flight; touches outside it do not dismiss it,
	 * and both callbacks do.
	 */
	private ProgressDialog mPd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		// Fields marked @ViewInject stay null until this injection runs, so it must come before
		// any use of the views below.
		ViewUtils.inject(this);
		mDb_utill = DbUtils.create(this);
		initProgressDialog();
		userInfo = Store.User.queryMe();
		mActionType = getIntent().getIntExtra("action_type", 0);
		in_type = getIntent().getStringExtra("in_type");
		share = new PreferenceUtil(); // 创建SharedPreferences工具类,保存地址
		share.init(this, "address");
		// In edit mode the fields are prefilled from the extras AddressManageActivity puts for the
		// tapped row, and address_id is kept for the update request.
		if (ACTION_EDIT_ADDRESS == mActionType) { // 编辑已有收货地址
			mEt_name.setText(getIntent().getStringExtra("name"));
			mEt_phone.setText(getIntent().getStringExtra("phone"));
			mEt_addr.setText(getIntent().getStringExtra("address"));
			address_id = getIntent().getStringExtra("address_id");
			mTv_title.setText("编辑收货地址");
		} else {
			mTv_title.setText("新增收货地址");
		}
		if ("centerInfo".equals(in_type)) {
			mBtn_save.setText("保存");
		}

		tip_intent = this.getString(R.string.tip_intent);
	}

	private void initProgressDialog() {
		mPd = new ProgressDialog(this);
		mPd.setMessage("正在提交数据……");
		mPd.setCanceledOnTouchOutside(false);  //点击其他地方不取消对话框
	}

	@OnClick({ R.id.btn_add_address, R.id.titlebar_linear_left })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_add_address: // 保存收货地址
			// The request is chosen by the title text set in onCreate, not by mActionType, so
			// these title strings must stay identical in both places.
			if ("编辑收货地址".equals(mTv_title.getText().toString())) {
				// The user is read again at click time, for a login made after the screen opened.
				userInfo = Store.User.queryMe();
				if (userInfo != null)
					dosend2();
				else {
					Intent intent = new Intent(this, LoginFragment.class);
					startActivity(intent);
				}
			} else {
				userInfo = Store.User.queryMe();
				if (userInfo != null)
					dosend();
				else {
					Intent intent = new Intent(this, LoginFragment.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.titlebar_linear_left:

			finish();
			break;

		}

	}

	/**
	 * Checks name, phone presence, phone format and address in that order, stops at the first
	 * failure with a toast, and posts the update only when all pass. Example: name and address
	 * filled but phone "12345" fails isMobileNO, so nothing is sent.
	 */
	public void dosend2() {
		if (TextUtils.isEmpty(mEt_name.getText().toString().trim())) {
			Toast.makeText(this, "联系人不为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mEt_phone.getText().toString().trim())) {
			Toast.makeText(this, "联系人电话不为空", Toast.LENGTH_SHORT).show();
		} else if (!isMobileNO(mEt_phone.getText().toString().trim())) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mEt_addr.getText().toString().trim())) {
			Toast.makeText(this, "联系人详细地址不为空", Toast.LENGTH_SHORT).show();
		} else {
			mPd.show();

			RequestParams params = new RequestParams();
			params.addQueryStringParameter("tokenid", userInfo.tokenid);
			params.addQueryStringParameter("user_id", userInfo.user_id);
			params.addQueryStringParameter("consignee", mEt_name.getText()
					.toString().trim());
			params.addQueryStringParameter("mobile", mEt_phone.getText()
					.toString().trim());
			params.addQueryStringParameter("address", mEt_addr.getText()
					.toString().trim());
			// address_id comes from the edit Intent; it names the server record to update and is
			// also the key used below to find the local row.
			params.addQueryStringParameter("address_id", address_id);
			HttpUtils http = new HttpUtils();
			// Connection and socket read timeouts, both 5000 ms.
			http.configTimeout(5000);
			http.configSoTimeout(5000);
			String url = "https://app.shop.example/home/user/updeliveryaddress";
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {// 请求失败
							mPd.dismiss();
							Toast.makeText(AddAddressActivity.this, tip_intent,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {

							mPd.dismiss();
							try {
								JSONObject json = new JSONObject(arg0.result);
								String code = json.getString("code");
								// Code "0" means the update was accepted: the local row with the
								// same address_id takes the new values, and that id is stored as
								// the chosen address before the screen closes.
								if ("0".equals(code)) {
									try {
										UserBasicInfo info = mDb_utill
												.findFirst(Selector
														.from(UserBasicInfo.class)
														.where("address_id",
																"=",
																address_id));
										info.setConsignee(mEt_name.getText()
												.toString().trim());
										info.setMobile(mEt_phone.getText()
												.toString().trim());
										info.setAddress(mEt_addr.getText()
												.toString().trim());
										mDb_utill.update(info);

										share.putString("address_id", address_id);
									} catch (DbException e) {
										e.printStackTrace();
									}
									finish();
								}
								// This check runs after the "0" branch rather than instead of it,
								// so any code other than -4 or 1002, including 0, also shows the
								// server's message.
								if ("-4".equals(code) || "1002".equals(code)) {
									userInfo
											.logout(AddAddressActivity.this);
									Intent intent = new Intent(
											AddAddressActivity.this,
											LoginFragment.class);
									startActivity(intent);
								} else {
									String msg = json.getString("message");
									if (msg != null) {
										Toast.makeText(AddAddressActivity.this,
												msg, Toast.LENGTH_SHORT).show();
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
		}
	}

	/**
	 * Applies the same validation as dosend2, then posts a new address without an address_id. The
	 * parameter names differ from the update request: username and address_info instead of
	 * consignee and address.
	 */
	public void dosend() {
		if (TextUtils.isEmpty(mEt_name.getText().toString().trim())) {
			Toast.makeText(this, "联系人不为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mEt_phone.getText().toString().trim())) {
			Toast.makeText(this, "联系人电话不为空", Toast.LENGTH_SHORT).show();
		} else if (!isMobileNO(mEt_phone.getText().toString().trim())) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mEt_addr.getText().toString().trim())) {
			Toast.makeText(this, "联系人详细地址不为空", Toast.LENGTH_SHORT).show();
		} else {
			
			mPd.show();

			RequestParams params = new RequestParams();
			params.addQueryStringParameter("tokenid", userInfo.tokenid);
			params.addQueryStringParameter("user_id", userInfo.user_id);
			params.addQueryStringParameter("username", mEt_name.getText()
					.toString().trim());
			params.addQueryStringParameter("mobile", mEt_phone.getText()
					.toString().trim());
			params.addQueryStringParameter("address_info", mEt_addr.getText()
					.toString().trim());

			HttpUtils http = new HttpUtils();
			http.configTimeout(5000);
			http.configSoTimeout(5000);
			String url = "https://app.shop.example/home/user/setdeliveryaddress";
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							mPd.dismiss();
							Toast.makeText(AddAddressActivity.this, tip_intent,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							mPd.dismiss();
							try {
								JSONObject json = new JSONObject(arg0.result);
								String code = json.getString("code");
								// optJSONObject gives null when "data" is missing (an error
								// answer), and the code checks below still run.
								JSONObject data = json.optJSONObject("data");
								// address_info is always non-null after this block. If data or its
								// address_id is missing, the assignment is caught and logged, and
								// the saved row gets no id.
								try {
									address_info = new UserBasicInfo();
									address_info.setAddress_id(data
											.getString("address_id"));
								} catch (Exception e1) {
									e1.printStackTrace();
								}

								// On code "0" a new local row is built from the form and saved;
								// the id taken from the reply becomes both its address_id and the
								// stored chosen address.
								if ("0".equals(code)) {
									UserBasicInfo info = new UserBasicInfo();
									info.setConsignee(mEt_name.getText()
											.toString().trim());
									info.setMobile(mEt_phone.getText()
											.toString().trim());
									info.setAddress(mEt_addr.getText()
											.toString().trim());
									if (address_info != null) {
										info.setAddress_id(address_info
												.getAddress_id());
										share.putString("address_id",
												address_info.getAddress_id());
									}

									try {
										// A failed local save is only logged; the screen still
										// finishes.
										mDb_utill.save(info);
									} catch (DbException e) {
										e.printStackTrace();
									}
									finish();

								}
								// This is the same session check as in dosend2. -4 or 1002 logs
								// the user out and opens login, and every other code, 0 included,
								// shows the message.
								if ("-4".equals(code) || "1002".equals(code)) {
									userInfo
											.logout(AddAddressActivity.this);
									Intent intent = new Intent(
											AddAddressActivity.this,
											LoginFragment.class);
									startActivity(intent);
								} else {
									String msg = json.getString("message");
									if (msg != null) {
										Toast.makeText(AddAddressActivity.this,
												msg, Toast.LENGTH_SHORT).show();
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
		}
	}

	/**
	 * Returns true only for exactly 11 digits starting with 1, with nothing before or after;
	 * callers trim the text first. Example: 10000000000 matches, while 1000000000 (10 digits) and
	 * any number starting with 2 do not.
	 */
	public boolean isMobileNO(String mobiles) {

		Pattern p = Pattern
				.compile("^((1))\\d{10}$");

		Matcher m = p.matcher(mobiles);

		return m.matches();

	}

}
