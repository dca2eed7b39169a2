/*
 * Posts the app's current version to the given URL and, in the callback, either shows the update
 * dialog or sends every other outcome through tell. The static showUpdateDialog needs no instance
 * and can also be called on its own. Its buttons close the dialog, and the confirm button also
 * opens the download link with ACTION_VIEW. For a forced update, either button then finishes the
 * activity.
 */
package com.galrirel.haoapp.version;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.model.VersionInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import net.alnovik.util.app.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检查：与启动时 HaoApp.loadDatas 相同的请求（type=1、当前版本号），有新版本（stype 为 "1" 且有
 * downloadurl）时弹出 dialog_updata；手动检查（manual）时无新版本或请求失败也提示。
 */
public class VersionCheck {
	private final Activity activity;
	private final String url;
	/**
	 * When false, every outcome other than an available update passes without any message.
	 */
	private final boolean manual;

	public VersionCheck(Activity activity, String url, boolean manual) {
		this.activity = activity;
		this.url = url;
		this.manual = manual;
	}

	/**
	 * Returns before the response arrives, and the dialog or toast comes later from the HttpUtils
	 * callback.
	 */
	public void checkVersiion() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("version", App.getApp().getVersion());
		HttpUtils http = new HttpUtils();
		// The connect and socket timeouts are each 5000 ms, and a timeout ends in onFailure.
		http.configTimeout(5000);
		http.configSoTimeout(5000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// Only code "0" counts as success; any other value, for example "1", gets the
					// connection-failure message.
					if ("0".equals(object.getString("code"))) {
						// A missing code or data key makes org.json's getString throw
						// JSONException, which leads to the parse-failure message.
						VersionInfo info = JSON.parseObject(object.getString("data"), VersionInfo.class);
						// Example: stype "1" with an empty downloadurl falls through to the
						// no-update tip.
						if ("1".equals(info.stype) && !TextUtils.isEmpty(info.downloadurl)) {
							showUpdateDialog(activity, info.downloadurl, info.upgrade_type);
							return;
						}
						tell(R.string.version_tip_no);
					} else {
						tell(R.string.connect_to_server_failed);
					}
				} catch (JSONException e) {
					tell(R.string.parse_data_failed);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network errors and timeouts show the same message as a non-zero code.
				tell(R.string.connect_to_server_failed);
			}
		});
	}

	private void tell(int resId) {
		if (manual) {
			Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
		}
	}

	/** 提示下载新版本；upgrade_type 为 "1"（强制更新）时不能取消，关闭对话框即关闭此界面。 */
	public static void showUpdateDialog(final Activity activity, final String downloadurl, String upgrade_type) {
		final boolean force = "1".equals(upgrade_type);
		final Dialog dialog = new Dialog(activity, R.style.MyDialog);
		View view = View.inflate(activity, R.layout.dialog_updata, null);
		((TextView) view.findViewById(R.id.dialog_updata_tv)).setText(R.string.version_title);
		((TextView) view.findViewById(R.id.updata_context)).setText(downloadurl);
		view.findViewById(R.id.dialog_updata_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadurl)));
				if (force) {
					activity.finish();
				}
			}
		});
		view.findViewById(R.id.dialog_updata_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (force) {
					activity.finish();
				}
			}
		});
		// For a forced update, back and outside taps cannot close the dialog, so the two buttons
		// are the only way out, and both finish the activity.
		dialog.setCancelable(!force);
		dialog.setContentView(view);
		dialog.show();
	}
}
