/*
 * Shows the welcome screen for one second, then sends the user to the guide screens on the very
 * first launch, or to MainActivity after that. onCreate starts the shared location client, reads
 * and then clears the "isfirst" preference, and posts message 1 or 2 to the handler. The handler
 * starts push work and then routes on the message. Resume and pause are reported to the analytics
 * agent.
 */
package com.galrirel.haoapp.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.LocationClient;
import com.galrirel.haoapp.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import net.alnovik.util.NetUtil;
import net.alnovik.util.PreferenceUtil;
import net.alnovik.util.app.App;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SplashActivity extends Activity {
	private LocationClient mLocationClient;
	/**
	 * The handler is created on the main thread with the activity, so its messages run there and
	 * can start activities directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Push work is started with the debug key from resources on every routed message,
			// before the switch chooses a screen.
			String debug = getResources().getString(
					R.string.baidu_push_key_debug);
			PushManager.startWork(getApplicationContext(),
					0, debug);
			switch (msg.what) {
			case 1:
				Intent intent_guide = new Intent();
				intent_guide.setClass(SplashActivity.this, GuideActivity.class);
				SplashActivity.this.startActivity(intent_guide);
				SplashActivity.this.finish();

				break;
			case 2:
				// Extras on the intent that launched the splash decide the route: a lunch_type of
				// "push" passes talk_id on to MainActivity and marks that launch as a push.
				Intent intent = getIntent();
				String lunch_type = intent.getStringExtra("lunch_type");
				if (lunch_type != null) {
					if ("push".equals(lunch_type)) {
						String talk_id = intent.getStringExtra("talk_id");
						Intent intent_main = new Intent();
						intent_main.putExtra("talk_id", talk_id);
						intent_main.putExtra("lunch_type", "push");
						intent_main.setClass(SplashActivity.this,
								MainActivity.class);
						SplashActivity.this.startActivity(intent_main);
						SplashActivity.this.finish();
					}
					
				} else {
					Intent intent_main = new Intent();
					intent_main.setClass(SplashActivity.this, MainActivity.class);
					SplashActivity.this.startActivity(intent_main);
					SplashActivity.this.finish();
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_welcome);
		mLocationClient = App.getApp().mLocationClient;
		mLocationClient.start();
		PreferenceUtil pu = new PreferenceUtil();
		pu.init(this, "config");
		// Reading with default true and then writing false means only the first onCreate ever sees
		// true, even if that launch is left before the guide opens.
		boolean isFirst = pu.getBool("isfirst", true);
		pu.putBool("isfirst", false);
		if (isFirst) {
			// Both routes wait 1000 ms, so the welcome layout stays up for at least a second.
			handler.sendEmptyMessageDelayed(1, 1000);
		} else {
			handler.sendEmptyMessageDelayed(2, 1000);
		}
	}

	/**
	 * Only when the device is online, posts posterid and deviceid as query parameters with
	 * 5-second connect and socket timeouts. A code of "0" is accepted silently, "-4" or "1002"
	 * shows the server's message, any other code shows a generic failure toast, and JSON that
	 * cannot be parsed is only logged.
	 */
	private void loadData() {	
		if (NetUtil.isConnected(this)) {

			String url =  "https://api.shop.example/home/poster/posterLists";// 接口

			RequestParams params = new RequestParams();// 请求参数
			params.addQueryStringParameter("posterid", "1");
			params.addQueryStringParameter("deviceid", "1");

			HttpUtils http = new HttpUtils();
			http.configTimeout(5000);
			http.configSoTimeout(5000);
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(SplashActivity.this, "网络有点故障，请检查后重试", 
									Toast.LENGTH_SHORT).show();
							
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							try {

								JSONObject json = new JSONObject(
										responseInfo.result);
								String code = json.getString("code");
								String msg = json.getString("message");
								if ("0".equals(code)) {//成功

								} else if ("-4".equals(code)|| "1002".equals(code)) {// -4/1002
									Toast.makeText(SplashActivity.this, msg,
											Toast.LENGTH_SHORT).show();
								} else {

									Toast.makeText(SplashActivity.this, "获取失败",
											Toast.LENGTH_SHORT).show();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume report is paired with the pause report in onPause.
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
}
