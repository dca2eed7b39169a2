/*
 * Runs account registration by mobile number. Requesting a code checks the number, starts a
 * 60-second countdown that locks the code button and posts an SMS code request; only a successful
 * reply records which number received the code. Registering checks the agreement box, number
 * format, code presence, that the number matches the one that got the code, and a password of 4 to
 * 12 characters, then posts the hashed password with the code. After a successful registration the
 * same number and password are used to log in, the user is saved, LOGIN_SUCCESS is broadcast and
 * the screen closes.
 */
package com.galrirel.haoapp.account;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrirel.haoapp.BaseActivity;
import com.galrirel.haoapp.MD5Util;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.model.UserInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.alnovik.util.NetUtil;
import net.alnovik.util.PreferenceUtil;
import net.alnovik.util.Util;
import net.alnovik.util.XLog;
import net.alnovik.util.app.App;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseActivity implements View.OnClickListener {
	private LinearLayout titlebar_linear_left;
	private ImageButton image;
	private Button check_num;
	private TextView check_num_edit;
	/**
	 * Number for which the last code request succeeded, null until then; doreg refuses any other
	 * number, so changing the phone field after requesting a code forces a new request.
	 */
	private String codeMobile;
	private PreferenceUtil share;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
		share = new PreferenceUtil();
		share.init(RegisterFragment.this, "address");
		
	}

	private void initView() {
		image = (ImageButton) findViewById(R.id.titlebar_right_image);
		image.setVisibility(View.GONE);
		titlebar_linear_left = (LinearLayout) findViewById(R.id.titlebar_linear_left);
		titlebar_linear_left.setOnClickListener(this);
		TextView titlie = (TextView) findViewById(R.id.titlebar_mid_text);
		titlie.setText(getString(R.string.register));

		check_num_edit = (TextView) findViewById(R.id.check_num_edit);
		Button register_button = (Button) findViewById(R.id.register_button);
		register_button.setOnClickListener(this);
		TextView agreement_checkbox1 = (TextView) findViewById(R.id.agreement_checkbox1);
		agreement_checkbox1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		agreement_checkbox1.setOnClickListener(this);
		check_num = (Button) findViewById(R.id.request_check_num_button);
		check_num.setOnClickListener(this);
	}

	private void doreg() {
		CheckBox cb = (CheckBox) findViewById(R.id.agreement_checkbox);
		// The agreement box is checked before any field, so an unchecked box stops registration
		// even with all fields filled.
		if (!cb.isChecked()) {
			App.getApp().showToast(getString(R.string.need_agreement));
			return;
		} else {
			
			final String mobile = getViewText(R.id.phone_edit);
			final String pwd = getViewText(R.id.password_edit);
			final String mobileCode = getViewText(R.id.check_num_edit);
			if (Util.empty(mobile)) {
				App.getApp().showToast(getString(R.string.input_username));
				return;
			}
			boolean mobileResult = isMobileNO(mobile);
			if (!mobileResult) {
				App.getApp().showToast(getString(R.string.input_not_username));
				return;
			}
			if (Util.empty(mobileCode)) {
				App.getApp().showToast(getString(R.string.input_check_number));
				return;
			}
			if (Util.empty(codeMobile)) {
				App.getApp().showToast(getString(R.string.not_check_number));
				return;
			}
			// Ensures the code being submitted was sent to this very number.
			if (!codeMobile.equals(mobile)) {
				App.getApp().showToast(getString(R.string.check_num_error));
				return;
			}
			if (Util.empty(pwd)) {
				App.getApp().showToast(getString(R.string.input_password));
				return;
			}
			// Length is checked on the raw text before hashing, inclusive at both ends: 4 or 12
			// characters pass, 3 or 13 are rejected.
			if(pwd.length() < 4 || pwd.length() > 12) {
				App.getApp().showToast(getString(R.string.password_length));
				return;
			}
			// Only the mobile number is logged, never the password.
			XLog.d("register: nickname=", " mobile=", mobile);
			final String password = MD5Util.getMD5Str(pwd);
			 
			App.getApp().showProgressDialog(getString(R.string.loading), this);
			RequestParams params = new RequestParams();
			// Every registration sends the same fixed nickname.
			params.addQueryStringParameter("nickname", "ABCD");
			params.addQueryStringParameter("mobile", mobile);
			// As in login, the hashed password goes in the body and the other values in the query
			// string.
			params.addBodyParameter("password", password);
			params.addQueryStringParameter("mobilecode", mobileCode);
			String url = "https://app.shop.example/home/user/register";
			HttpUtils http = new HttpUtils();

			http.configTimeout(5000);// 连接网络超时
			http.configSoTimeout(5000);// 读取网络超时
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							App.getApp().disMissDialog();
							App.getApp().showToast(getString(R.string.tip_intent));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							App.getApp().disMissDialog();
							JSONObject json = null;
							try {
								json = new JSONObject(responseInfo.result);
								String code = json.getString("code");
								String msg = json.getString("message");
								App.getApp().showToast(msg);
								if ("0".equals(code)) {
									// The raw pwd is passed on, not the hash; doLogin hashes it
									// itself, so login sends the same MD5 value that registration
									// sent.
									doLogin(mobile, pwd);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.titlebar_linear_left:
			finish();
			break;
		case R.id.request_check_num_button:
			getCode();
			break;
		case R.id.register_button:
			doreg();
			break;
		case R.id.agreement_checkbox1: {
			Intent intent = new Intent(this, AgreementAboutRegFragment.class);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

	private void getCode() {
		// 清空验证码输入框
		check_num_edit.setText("");
		final String mobile = getViewText(R.id.phone_edit);
		if (Util.empty(mobile)) {
			App.getApp().showToast(getString(R.string.input_username));
			return;
		}
		boolean mobileResult = isMobileNO(mobile);
		if (!mobileResult) {
			App.getApp().showToast(getString(R.string.input_not_username));
			return;
		}
		if (!NetUtil.isConnected(App.getApp())) {
			App.getApp().showToast(getString(R.string.not_net));
			return;
		}

		// A 60000 ms countdown ticking every 1000 ms starts before the request so the button locks
		// at once; failure or a non-zero code cancels it and unlocks the button right away.
		final MyCount mc = new MyCount(60000, 1000);
		mc.start();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sms_type", "1");
		params.addQueryStringParameter("mobile", mobile);
		String url = "https://app.shop.example/home/user/mobilecode";
		HttpUtils http = new HttpUtils();
		http.configTimeout(5000);// 连接网络超时
		http.configSoTimeout(5000);// 读取网络超时
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						App.getApp().showToast(getString(R.string.tip_intent));
						mc.cancel();
						check_num.setText(getString(R.string.request_check_num));
						check_num.setBackgroundResource(R.drawable.button);
						check_num.setClickable(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						App.getApp().disMissDialog();
						JSONObject json = null;
						try {
							json = new JSONObject(responseInfo.result);
							String code = json.getString("code");
							String msg = json.getString("message");
							App.getApp().showToast(msg);
							if ("0".equals(code)) {
								// 验证码由服务器在注册时校验，这里只记下收码的手机号
								codeMobile = mobile;
							} else {
								mc.cancel();
								check_num
										.setText(getString(R.string.request_check_num));
								check_num.setBackgroundResource(R.drawable.button);
								check_num.setClickable(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Drives the code button: each tick disables it, grays it and shows the seconds left, and
	 * finishing restores its text, background and clickability.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {

			check_num.setText(getString(R.string.request_check_num));
			check_num.setBackgroundResource(R.drawable.button);
			check_num.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {

			check_num.setClickable(false);
			check_num.setBackgroundResource(R.drawable.gray);
			// Integer division drops the remainder, so 45,300 ms remaining shows 45.
			check_num.setText("60\u79d2\u540e\u53ef\u91cd\u65b0\u83b7\u53d6\u9a8c\u8bc1\u7801(" + millisUntilFinished / 1000
					+ ")...");

		}

	}

	/**
	 * 验证手机格式
	 * 
	 * @param mobiles
	 */
	public boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits starting with 1, so 10000000000 matches while 20000000000 or a
		// 10-digit number does not; matches() requires the whole string to fit.
		Pattern p = Pattern.compile("^((1))\\d{10}$");
		Matcher m = p.matcher(mobiles);

		return m.matches();

	}

	/**
	 * Logs in right after registration; unlike LoginFragment it sends no push ids and does not
	 * keep the password hash on the saved user.
	 */
	private void doLogin(String username, String password) {
		final String psd = MD5Util.getMD5Str(password);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("mobile", username);
		params.addBodyParameter("password", psd);
		params.addQueryStringParameter("device_type", "1");
		params.addQueryStringParameter("machine_code", App.imei());

		String url = "https://app.shop.example/home/user/login";
		HttpUtils http = new HttpUtils();

		http.configTimeout(5000);// 连接网络超时
		http.configSoTimeout(5000);// 读取网络超时
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						App.getApp().disMissDialog();
						JSONObject json = null;
						try {
							json = new JSONObject(responseInfo.result);
							String code = json.getString("code");
							String msg = json.getString("message");
							App.getApp().showToast(msg);
							if ("0".equals(code)) {
								UserInfo userInfo = JSON.parseObject(json.getString("data"),UserInfo.class);
								userInfo.setLogined(true);
								// Saving the user before finishing lets LoginFragment's onResume
								// see a logged-in user and close as well when it opened this
								// screen.
								Store.User.saveMe(userInfo);
								Intent intent = new Intent();
								intent.setAction("LOGIN_SUCCESS");
								sendBroadcast(intent);
								finish();
							} else {
								App.getApp().showToast(msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}
