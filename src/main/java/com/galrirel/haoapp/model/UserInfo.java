package com.galrirel.haoapp.model;

import android.content.Context;
import android.content.Intent;

import com.galrirel.haoapp.db.Store;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import net.alnovik.util.Util;
import net.alnovik.util.json.JsonColumn;
import net.alnovik.util.json.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends JsonModel {
	/**
	 * Static, so calling setLogined on any instance changes the state that every instance reports.
	 */
	private static boolean _logined = false;
	@JsonColumn
	public String user_id;
	@JsonColumn
	public String password;
	@JsonColumn
	public String nickname;
	@JsonColumn
	public String gender;
	@JsonColumn
	public String mobile;
	@JsonColumn
	public String phone;
	@JsonColumn
	public String email;
	@JsonColumn
	public String status;
	@JsonColumn
	public String delivery_address;
	@JsonColumn
	public String qq_number;
	@JsonColumn
	public String headimg;
	@JsonColumn
	public String bigheadimg;
	@JsonColumn
	public String range_type;
	@JsonColumn
	public String register_time;
	@JsonColumn
	public String amount;
	@JsonColumn
	public String change_time;
	@JsonColumn
	public String user_mark;
	@JsonColumn
	public String user_desc;
	/**
	 * Read and written under the JSON key Tokenid with a capital T; isLogin and the server logout
	 * both depend on it.
	 */
	@JsonColumn(name = "Tokenid")
	public String tokenid;

	public void setLogined(boolean logined) {
		_logined = logined;
	}

	/**
	 * True only when the shared flag is set and this instance has a non-empty token; the flag
	 * starts false each time the class loads, so a stored user counts as logged out until
	 * setLogined(true) is called.
	 */
	public boolean isLogin() {
		return _logined && Util.notEmpty(tokenid);
	}

	public void logout(final Context context) {
		// Uses the user held in Store, not this instance, so the request carries the stored id and
		// token; if queryMe returns null, the next line throws a NullPointerException before any
		// request is sent.
		final UserInfo user = Store.User.queryMe();
		RequestParams params = new RequestParams();

		params.addQueryStringParameter("user_id", user.user_id);
		params.addQueryStringParameter("tokenid", user.tokenid);
		String url = "https://app.shop.example/home/user/loginout";
		HttpUtils http = new HttpUtils();
		// Connect and socket timeouts are both 5000 ms.
		http.configTimeout(5000);
		http.configSoTimeout(5000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject resultJson = new JSONObject(responseInfo.result);
					String code = resultJson.getString("code");
					// Only a code of "0" counts as success; any other code leaves the stored user
					// in place and sends no broadcast, and a body that is not JSON or has no code
					// ends in the catch below.
					if ("0".equals(code)) {
						// The stored user is removed before the broadcast, so receivers of
						// LOGOUT_SUCCESS already find no stored user.
						Store.User.removeMe();
						Intent intent = new Intent();
						intent.setAction("LOGOUT_SUCCESS");
						context.sendBroadcast(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// On a network failure nothing is cleared and nothing is broadcast.
			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

}
