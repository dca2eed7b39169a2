/*
 * Runs the login screen for a user identified by mobile number. On start it clears cached delivery
 * addresses and prefills the mobile field from the stored user. The login button validates both
 * fields, hashes the password with MD5 and posts it with device and optional push data. On success
 * it saves the user, broadcasts LOGIN_SUCCESS, sets result 1, starts an address fetch that fills
 * the local table and the "address" preferences, and sets one Utils flag chosen by the caller's
 * tag. Leaving by back or the title bar clears that flag instead.
 */
package com.galrirel.haoapp.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrirel.haoapp.MD5Util;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Utils;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.model.UserInfo;
import com.galrirel.haoapp.shoppingcart.UserBasicInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import net.alnovik.util.NetUtil;
import net.alnovik.util.PreferenceUtil;
import net.alnovik.util.Util;
import net.alnovik.util.app.App;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Activity  implements View.OnClickListener{
	private Button login_button;
	private TextView forget_password_view;
	private ImageButton image;
	private EditText user_name;
	private EditText pass_word;
	/**
	 * Read from the "tag" extra, -1 when absent; values 6 to 9 each pick one of four Utils flags,
	 * set true after a successful login and false when the user leaves, while any other value
	 * touches none.
	 */
	private int tag;
	private LinearLayout titlebar_linear_left;
	private LinearLayout titlebar_linear_right;
	/**
	 * Created in onCreate and used later by the address callback to save each UserBasicInfo row.
	 */
	private DbUtils mDb_utill=null;
	private PreferenceUtil share;
	/**
	 * Value of the "action" extra, null when absent; it is forwarded in the LOGIN_SUCCESS
	 * broadcast so receivers can tell which action started the login.
	 */
	private String clickType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mDb_utill = DbUtils.create(this);
		try {
			// Dropping the UserBasicInfo table on each start removes addresses cached for any
			// earlier user, so getAddress refills it only with the new user's rows; a failure here
			// is only printed.
			this.mDb_utill.dropTable(UserBasicInfo.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		UserInfo userInfo = Store.User.queryMe();
		image=(ImageButton) findViewById(R.id.titlebar_right_image);
		image.setVisibility(View.GONE);
		titlebar_linear_left = (LinearLayout) findViewById(R.id.titlebar_linear_left);
		titlebar_linear_left.setOnClickListener(this);
		titlebar_linear_right = (LinearLayout) findViewById(R.id.titlebar_linear_right);
		titlebar_linear_right.setOnClickListener(this);
		TextView register = (TextView) findViewById(R.id.titlebar_right_text);
		register.setText(getString(R.string.register));
		register.setVisibility(View.VISIBLE);
		TextView titlie = (TextView) findViewById(R.id.titlebar_mid_text);  
		titlie.setText(getString(R.string.login));
		tag = getIntent().getIntExtra("tag", -1);
		login_button=(Button) findViewById(R.id.login_button);
		login_button.setOnClickListener(this);
		forget_password_view=(TextView) findViewById(R.id.forget_password_view);
		forget_password_view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forget_password_view.setOnClickListener(this);
		user_name=(EditText) findViewById(R.id.username_edit);
		pass_word=(EditText) findViewById(R.id.password_edit);
		// With a stored user the mobile field is prefilled, so a returning user only types the
		// password.
		if(userInfo!=null) {
			user_name.setText(userInfo.mobile);
		}

		share = new PreferenceUtil();
		// Preferences file "address" shared with getAddress, which writes the default address id
		// into it.
		share.init(LoginFragment.this, "address");
//		未登录情况下点击的操作参数
		clickType = getIntent().getStringExtra("action");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_linear_left:
			switch (tag) {
			case 6:
				Utils.isOutBack = false;
				break;
			case 7:
				Utils.isComBack = false;
				break;
			case 8:
				Utils.isCanBack = false;
				break;
			case 9:
				Utils.isAllBack = false;
				break;
			default:
				break;
			}
			finish();
			break;
		case R.id.titlebar_linear_right:
			startActivity(new Intent(this,RegisterFragment.class));
			break;
		case R.id.login_button:
			doLogin();
			break;
		case R.id.forget_password_view:
			startActivity(new Intent(this,ForgetPassWordFragment.class));
			break;
		default:
			break;
		}
		
	}

	private void doLogin() {
		// Both fields are trimmed, so input made only of spaces counts as empty.
		String username = user_name.getText().toString().trim() ;
		String password = pass_word.getText().toString().trim() ;
		if (Util.empty(username)) {
			App.getApp().showToast(getString(R.string.input_username));
			return;
		}
		if (Util.empty(password)) {
			App.getApp().showToast(getString(R.string.input_password));
			return;
		}
		if (!NetUtil.isConnected(App.getApp())) {
			App.getApp().showToast(getString(R.string.not_net));
			return;
		}
		App.getApp().showProgressDialog(getString(R.string.loading), this);
		// Only the MD5 hash leaves the device and is later kept on the user record; it is final so
		// the success callback can read it.
		final String psd = MD5Util.getMD5Str(password);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("mobile", username);
		// Mobile, device type and machine code go in the query string, while the hashed password
		// goes in the request body.
		params.addBodyParameter("password", psd);
		params.addQueryStringParameter("device_type", "1");
		params.addQueryStringParameter("machine_code", App.imei());
		// 已绑定推送时附带推送用户ID和频道ID
		if(Store.Push.isBind()) {
			// Push user and channel ids are sent only when push is bound.
			params.addQueryStringParameter("push_user_id", Store.Push.getUserId());
			params.addQueryStringParameter("channel_id", Store.Push.getChannelId());
	 	}
		String url = "https://app.shop.example/home/user/login";

		HttpUtils http = new HttpUtils();

		http.configTimeout(5000);//连接网络超时
		http.configSoTimeout(5000);//读取网络超时
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				// A failure hides the progress dialog and shows a network tip; the screen stays
				// open so the user can retry.
				App.getApp().disMissDialog();
				App.getApp().showToast(getString(R.string.tip_intent));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				App.getApp().disMissDialog();
				JSONObject json = null;
				try {
					json = new JSONObject(responseInfo.result);
					// A missing code or message makes getString throw JSONException; the catch
					// below only prints it and the screen stays open.
					String code = json.getString("code");
					String msg = json.getString("message");
					
					App.getApp().showToast(msg);
					// Code "0" marks success; any other code leaves the user on this screen with
					// the server message.
					if("0".equals(code)) {
						UserInfo userInfo = JSON.parseObject(json.getString("data"), UserInfo.class);
						userInfo.setLogined(true);
						userInfo.password = psd;
						// The user is marked logged in and keeps the hashed password before being
						// saved; getAddress reads it back through Store.User.queryMe, so this save
						// must come first.
						Store.User.saveMe(userInfo);
				 		Intent intent = new Intent();
						intent.setAction("LOGIN_SUCCESS");
						if (clickType != null) {
							intent.putExtra("action", clickType);
						}
						sendBroadcast(intent);
						// Result code 1 tells a caller that started this screen for a result that
						// login succeeded.
						setResult(1);
						
						//登录成功之后获取当前用户的所有地址
						getAddress();

						//根据不同tag传回参数
						switch (tag) {
						case 6:
							Utils.isOutBack = true;
							break;
						case 7:
							Utils.isComBack = true;
							break;
						case 8:
							Utils.isCanBack = true;
							break;
						case 9:
							Utils.isAllBack = true;
							break;
						default:
							break;
						}
						finish();
					}
					else {
						App.getApp().showToast(msg);
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		UserInfo me = Store.User.queryMe() ;
		// Closing on resume when a logged-in user is stored lets this screen dismiss itself, for
		// example after RegisterFragment logs in and returns here.
		if(me != null && me.isLogin()) {
			finish() ;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back mirrors the title-bar left area: it clears the flag for this tag and closes, and
		// returning false leaves the key to default handling too.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			//根据不同tag传回参数
			switch (tag) {
			case 6:
				Utils.isOutBack = false;
				break;
			case 7:
				Utils.isComBack = false;
				break;
			case 8:
				Utils.isCanBack = false;
				break;
			case 9:
				Utils.isAllBack = false;
				break;
			default:
				break;
			}
			finish();
		} 
		return false ;
	}
	//获取收货地址
	private List<UserBasicInfo> address_info;
	/**
	 * Fetches the current user's delivery addresses with token and user id; it expects
	 * Store.User.queryMe to return the user just saved, as userInfo is used without a null check.
	 */
	public void getAddress() {
		
		UserInfo userInfo = Store.User.queryMe();
		// 配置请求Url
		String url = "https://app.shop.example/home/user/deliveryaddress";
		RequestParams params = new RequestParams();
		// 配置请求参数，实际是在Url后面追加
		params.addQueryStringParameter("tokenid", userInfo.tokenid);
		params.addQueryStringParameter("user_id", userInfo.user_id);
		HttpUtils http = new HttpUtils();
		http.configTimeout(5000);//连接网络超时
		http.configSoTimeout(5000);//读取网络超时
		/**
		 * 参数列表： HttpMethod method, String url, RequestParams params,RequestCallBack<T> callBack
		 */
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			/**
			 * 结果回调
			 */
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject json = null;
				try {
					json = new JSONObject(responseInfo.result);
				} catch (JSONException e1) {
					e1.printStackTrace();
					// An unparsable body ends the callback without touching stored addresses.
					return;
				}
				try {
				String code = json.getString("code");
				if ("0".equals(code)) {
					try {
						address_info =  JSON.parseArray(
								json.getString("data"), UserBasicInfo.class);
						// With three addresses, say, the first one's id becomes the stored default
						// and all three rows are saved to the freshly dropped table; a null or
						// empty list stores an empty id instead.
						if(address_info != null && address_info.size()>0){
							share.putString("address_id", address_info.get(0).getAddress_id());							
					        try {
					            for (int i=0;i<address_info.size();i++){
					            	mDb_utill.save(address_info.get(i));
					            }
					        } catch (DbException e1) { e1.printStackTrace(); }						
						}else{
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
			// A failed address request changes neither the preferences nor the table.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

}
