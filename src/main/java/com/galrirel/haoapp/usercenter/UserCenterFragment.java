/*
 * Drives the user-center menu: it mirrors the stored login state in its views and routes each row
 * click either to its screen or, when no user is logged in, to the login screen with a click tag.
 * When a later login broadcast carries that tag back, the fragment replays the click. A new avatar
 * passes through a chain of activity results: a camera shot or gallery pick, then a 150x150 crop,
 * then a save into the picture folder and an upload with the user's id and token. One bottom
 * dialog holds either the photo chooser or the share sheet, and share outcomes are turned into
 * toasts through a handler.
 */
package com.galrirel.haoapp.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galrirel.haoapp.Constants;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.account.LoginFragment;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.model.UserInfo;
import com.galrirel.haoapp.order.MyOrderFragment;
import com.galrirel.haoapp.shoppingcart.UserBasicInfo;
import com.galrirel.haoapp.widget.HeadImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import net.alnovik.util.FileUtil;
import net.alnovik.util.NetUtil;
import net.alnovik.util.PreferenceUtil;
import net.alnovik.util.XLog;
import net.alnovik.util.app.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All clickable views, including those inside the dialogs, report to this one onClick, which
 * dispatches on the view id.
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener {
	private HeadImageView headimg;
	private BitmapUtils bitmapUtils;
	private Button logout;
	private TextView login_mobile;
	private RelativeLayout bn_address, bn_collection, bn_about, bn_share, bn_myorder, bn_clearCache;
	private FrameLayout camera;
	private Bitmap photo;
	/**
	 * Holds whichever bottom dialog was shown last, so the chooser buttons and the share buttons
	 * both dismiss through this field.
	 */
	private Dialog down_dialog;
	private View share_view;
	private Button bt_cancel, bt_photos, bt_camera;
	/**
	 * Set by saveBitmap and read by send as the upload body, so saveBitmap must run before send.
	 */
	private File f;
	private Activity activity;
	private Receiver receiver;
	private HttpUtils http;
	private DbUtils mDb_utill = null;

	/**
	 * Codes passed from onClick to shareToCertain's switch; they only need to be distinct from
	 * each other.
	 */
	private static final int share_qq = 1, share_qq_zone = 2, share_wechat = 3, share_wechat_moment = 4,
			share_sina = 5, copy_link = 6;

	private PreferenceUtil share;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_menu, container, false);
		activity = getActivity();
		http = new HttpUtils();
		// Connect and socket timeouts of 5000 ms apply to the avatar upload made in send.
		http.configTimeout(5000);
		http.configSoTimeout(5000);

		mDb_utill = DbUtils.create(activity);
		try {
			// The UserBasicInfo table is dropped each time the view is created; a DbException is
			// only printed and creation goes on.
			mDb_utill.dropTable(UserBasicInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		share = new PreferenceUtil();
		share.init(activity, "address");
		initView();

		// Login and logout broadcasts both reach Receiver, which refreshes the views; a login
		// broadcast may also carry the click tag to replay.
		IntentFilter filter = new IntentFilter();
		filter.addAction("LOGIN_SUCCESS");
		filter.addAction("LOGOUT_SUCCESS");
		receiver = new Receiver();
		activity.registerReceiver(receiver, filter);
		return view;
	}

	/**
	 * Views must be bound and bitmapUtils configured before switchViewEnable runs, since it
	 * touches both.
	 */
	private void initView() {
		camera = (FrameLayout) view.findViewById(R.id.fl_camera);
		camera.setOnClickListener(this);
		headimg = (HeadImageView) view.findViewById(R.id.headimg);
		headimg.setOnClickListener(this);

		bn_address = (RelativeLayout) view.findViewById(R.id.bn_address);
		bn_address.setOnClickListener(this);

		bn_myorder = (RelativeLayout) view.findViewById(R.id.bn_myorder);
		bn_myorder.setOnClickListener(this);

		bn_collection = (RelativeLayout) view.findViewById(R.id.bn_collection);
		bn_collection.setOnClickListener(this);

		bn_share = (RelativeLayout) view.findViewById(R.id.bn_share);
		bn_share.setOnClickListener(this);

		bn_about = (RelativeLayout) view.findViewById(R.id.bn_about);
		bn_about.setOnClickListener(this);

		bn_clearCache = (RelativeLayout) view.findViewById(R.id.bn_clearCache);
		bn_clearCache.setOnClickListener(this);

		logout = (Button) view.findViewById(R.id.logout);
		logout.setOnClickListener(this);

		login_mobile = (TextView) view.findViewById(R.id.login_mobile);
		login_mobile.setOnClickListener(this);

		bitmapUtils = new BitmapUtils(getActivity());
		bitmapUtils.configThreadPoolSize(1);
		// The same default head image is used while loading and on failure, so the avatar slot is
		// never left blank.
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_head);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);
		switchViewEnable();
	}

	/**
	 * Reads the stored user on each call, so it can be called again after any broadcast. When
	 * logged in, it shows the logout and camera controls, loads the avatar from its URL and shows
	 * the mobile number in a disabled text view; otherwise it hides them and turns the text into
	 * an enabled login prompt.
	 */
	private void switchViewEnable() {
		UserInfo me = Store.User.queryMe();

		if (me != null && me.isLogin()) {
			logout.setVisibility(View.VISIBLE);
			camera.setVisibility(View.VISIBLE);
			bitmapUtils.display(headimg, me.headimg);
			login_mobile.setEnabled(false);
			login_mobile.setText(me.mobile);
			login_mobile.setTextColor(getResources().getColor(R.color.txtcolor));
		} else {
			logout.setVisibility(View.GONE);
			camera.setVisibility(View.GONE);
			bitmapUtils.display(headimg, "");
			login_mobile.setText(getString(R.string.loginq));
			login_mobile.setEnabled(true);
			login_mobile.setTextColor(getResources().getColor(R.color.main_color));
		}
	}

	/**
	 * The chooser buttons report back to onClick as bt_photos, bt_camera and bt_cancel.
	 */
	private void showDialog() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		bt_photos = (Button) view.findViewById(R.id.bt_photos);
		bt_camera = (Button) view.findViewById(R.id.bt_camera);

		bt_camera.setOnClickListener(this);
		bt_photos.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		showDownDialog(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A logged-out tap goes to login with CLICK_INVALID, so nothing is replayed after that
		// login.
		case R.id.headimg:
			UserInfo info = Store.User.queryMe();
			if (info != null && info.isLogin()) {
				showDialog();
			} else {
				goLogin(Constants.CLICK_INVALID);
			}
			break;

		case R.id.login_mobile:
			goLogin(Constants.CLICK_INVALID);
			break;
		// No login check is needed here because switchViewEnable shows the camera frame only while
		// logged in.
		case R.id.fl_camera:
			showDialog();
			break;
		// Each login-gated row passes its own tag to goLogin so that actionContinue can open the
		// same screen after login; for example, a logged-out tap on orders sends CLICK_ORDER.
		case R.id.bn_myorder:
			UserInfo me_order = Store.User.queryMe();
			if (me_order != null && me_order.isLogin()) {

				Intent intent_order = new Intent(getActivity(), MyOrderFragment.class);
				startActivity(intent_order);
			} else {
				goLogin(Constants.CLICK_ORDER);
			}
			break;

		case R.id.bn_address:
			UserInfo me = Store.User.queryMe();
			if (me != null && me.isLogin()) {

				Intent intent_address = new Intent(getActivity(), CenterAddressManageActivity.class);
				startActivity(intent_address);
			} else {
				goLogin(Constants.CLICK_ADDRESS);
			}
			break;

		case R.id.bn_collection:
			UserInfo me_coll = Store.User.queryMe();
			if (me_coll != null && me_coll.isLogin()) {
				Intent intent_coll = new Intent(getActivity(), CollectionFragment.class);
				startActivity(intent_coll);
			} else {
				goLogin(Constants.CLICK_FAVORITE);
			}
			break;

		case R.id.bn_share:
			showShareDialog();
			break;

		case R.id.bn_about:
			startActivity(new Intent(getActivity(), AboutUsFragment.class));
			break;

		case R.id.bn_clearCache:
			// Clears the image loader's disk cache and then shows a toast.
			ImageLoader.getInstance().clearDiscCache();
			App.getApp().showAlertToast(activity, null, "\u6e05\u7406\u6210\u529f", 0);
			break;

		case R.id.logout:
			// Logout runs only for a logged-in user with a network connection; without a
			// connection it just shows the not_net toast.
			UserInfo su = Store.User.queryMe();
			if (su != null && su.isLogin()) {
				if (!NetUtil.isConnected(App.getApp())) {
					App.getApp().showToast(getString(R.string.not_net));
				} else {
					su.logout(getActivity());
				}
			}
			break;

		case R.id.bt_photos:
			// The picked image comes back as the CODE_CHOICE_PIC result; the dialog is dismissed
			// after the picker is launched.
			Intent intent2 = new Intent("android.intent.action.PICK", null);
			intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent2, Constants.CODE_CHOICE_PIC);
			down_dialog.dismiss();
			break;

		case R.id.bt_camera:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes into headericon.jpg under getSDPath(), and the CODE_TAKE_PIC result reads
			// that same name back. Both places must use the same name.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getSDPath(), "headericon.jpg")));
			// Any earlier capture is removed first, so the file found at this path afterwards
			// comes from this camera run.
			File file = new File(getSDPath(), "headericon.jpg");
			if (file.exists()) {
				file.delete();
			}
			startActivityForResult(intent, Constants.CODE_TAKE_PIC);
			down_dialog.dismiss();
			break;

		case R.id.bt_cancel:
			down_dialog.dismiss();
			break;
		case R.id.wechat:
			shareToCertain(share_wechat);
			break;

		case R.id.wechat_zone:
			shareToCertain(share_wechat_moment);
			break;
		case R.id.sina_wibo:
			shareToCertain(share_sina);
			break;
		case R.id.qq_zone:
			shareToCertain(share_qq_zone);
			break;
		case R.id.qq_friends:
			shareToCertain(share_qq);
			break;
		case R.id.copy_html:
			shareToCertain(copy_link);
			break;
		default:
			break;
		}
	}

	/**
	 * Receiver reads the same "action" key from the login broadcast when it decides what to
	 * replay.
	 */
	private void goLogin(String action) {
		Intent intent = new Intent(activity, LoginFragment.class);
		intent.putExtra("action", action);
		startActivity(intent);
	}

	/**
	 * If createNewFile fails, a toast is shown but writing is still attempted; only a failure to
	 * open the stream returns early. Either way f already points at the target file.
	 */
	public void saveBitmap(String bitName, Bitmap mBitmap) {
		// This writes to <sd>/.com.galrirel.haoapp.picture/<bitName>.jpg. For example, "heading"
		// becomes heading.jpg at JPEG quality 100.
		f = new File(getSDPath(), bitName + ".jpg");
		try {
			f.createNewFile();
		} catch (IOException e) {
			App.getApp().showToast(getString(R.string.save_error));
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {

			e.printStackTrace();
			App.getApp().showToast(getString(R.string.save_error));
			return;
		}
		// JPEG at quality 100, the highest level; flush and close errors are only printed.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {

			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}


	/**
	 * Both the camera path and the gallery path end here. A cropper output file head.jpg is also
	 * requested, but the result handler reads only the bitmap from the returned intent.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getSDPath(), "head.jpg")));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		// This asks for a 1:1 crop scaled to 150x150 pixels. return-data makes the cropper put the
		// bitmap in the "data" extra, which the CODE_ZOOM_PIC result reads.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, Constants.CODE_ZOOM_PIC);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request codes form a chain: CODE_TAKE_PIC or CODE_CHOICE_PIC leads to
		// startPhotoZoom, whose CODE_ZOOM_PIC result saves and uploads.
		switch (requestCode) {
		// The camera returns no usable data because it wrote to EXTRA_OUTPUT, so the image is read
		// back from the fixed path, and only on RESULT_OK.
		case Constants.CODE_TAKE_PIC:
			XLog.i("我已经到onResult()方法里面了");
			File temp = new File(getSDPath(), "headericon.jpg");
			if (resultCode == Activity.RESULT_OK) {
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case Constants.CODE_CHOICE_PIC:
			// resultCode is not checked here; the crop starts whenever the picker returned an
			// intent, using its data URI.
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case Constants.CODE_ZOOM_PIC:
			// A null intent shows the choose_error toast. Missing extras or a missing bitmap skip
			// the save and upload without a message.
			if (data != null && !("").equals(data)) {

				Bundle extras = data.getExtras();
				if (extras != null) {
					photo = extras.getParcelable("data");
					if (photo != null) {
						// The cropped bitmap is shown right away, before the upload result is
						// known.
						headimg.setImageBitmap(photo);
						saveBitmap("heading", photo);
						send();
					}
				}
			} else {
				App.getApp().showToast(getString(R.string.choose_error));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Requires a network connection and a stored user, whose user_id and tokenid go in the query
	 * string with the saved file as the body part. The progress dialog is dismissed in both
	 * callbacks. The server message is shown for every parsed reply, but the stored user is
	 * updated only when the code is "0".
	 */
	private void send() {
		if (!NetUtil.isConnected(App.getApp())) {
			App.getApp().showToast(getString(R.string.not_net));
		} else {
			App.getApp().showProgressDialog(getActivity().getString(R.string.loading), getActivity());
			RequestParams params = new RequestParams();
			final UserInfo userInfo = Store.User.queryMe();
			params.addQueryStringParameter("user_id", userInfo.user_id);
			params.addQueryStringParameter("tokenid", userInfo.tokenid);
			params.addBodyParameter("headimg", f);
			String url = "https://app.shop-demo.example/home/user/uploadheadimg";
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					App.getApp().disMissDialog();
					App.getApp().showToast(getString(R.string.tip_intent));
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					App.getApp().disMissDialog();
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						final String code = json.getString("code");
						String msg = json.getString("message");
                        App.getApp().showToast(msg);
						if ("0".equals(code)) {

							// The data field is read as text and parsed as its own object, and its
							// headimg value becomes the stored avatar URL.
							String data = new String(json.getString("data"));
							JSONObject da = new JSONObject(data);
							userInfo.headimg = da.get("headimg").toString();
							Store.User.saveMe(userInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Uses the external storage directory when it is mounted. Otherwise sdDir stays null and the
	 * folder name becomes a path relative to the process's working directory. The folder is
	 * created when missing, so callers can write straight into it.
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		File file = new File(sdDir, ".com.galrirel.haoapp.picture");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.toString();
	}

	@Override
	public void onDestroy() {
		// Matches the registerReceiver call in onCreateView.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Buttons are made clickable again here because shareToCertain disables them after a choice;
	 * each of the six is then wired to onClick.
	 */
	private void showShareDialog() {

		ShareSDK.initSDK(getActivity());
		share_view = getActivity().getLayoutInflater().inflate(R.layout.share_dialog, null);
		setShareClickable(true);

		setViewClicked(share_view, R.id.wechat);
		setViewClicked(share_view, R.id.wechat_zone);
		setViewClicked(share_view, R.id.qq_friends);
		setViewClicked(share_view, R.id.qq_zone);
		setViewClicked(share_view, R.id.copy_html);
		setViewClicked(share_view, R.id.sina_wibo);

		showDownDialog(share_view);
	}

	/**
	 * Setting y to the display height pushes the window to the bottom of the screen, and width
	 * MATCH_PARENT makes it span the full width.
	 */
	private void showDownDialog(View view) {
		down_dialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyle);
		down_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		down_dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		down_dialog.setCanceledOnTouchOutside(true);
		Window window = down_dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();

		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;

		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		down_dialog.onWindowAttributesChanged(wl);

		down_dialog.setCanceledOnTouchOutside(true);
		down_dialog.show();
	}

	@SuppressLint("NewApi")
	private void shareToCertain(int type) {
		setShareClickable(false);
		down_dialog.dismiss();
		Platform.ShareParams sp = new Platform.ShareParams();
		File logo = new File(FileUtil.getPicPath(), "share_logo.jpg");
		if (!FileUtil.checkFile(logo)) {
			FileUtil.saveDrawable(getResources().getDrawable(R.drawable.share_icon), FileUtil.getPicPath(),
					"share_logo.jpg");
		}
		switch (type) {
		// The QQ share uses a title URL, text and image, and QZone adds the app name as the title.
		case share_qq:
			sp.setTitleUrl("http://www.shop-demo.example/download");
			sp.setText("\u6211\u5728\u7528\u597d\u90bb\u4fbf\u5229\u624b\u673a\u5ba2\u6237\u7aef\uff0c\u8ba9\u60a8\u968f\u65f6\u968f\u5730\u627e\u4fbf\u5229\u3002");
			sp.setImagePath(logo.getAbsolutePath());
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			qq.setPlatformActionListener(pal);
			qq.share(sp);
			break;
		case share_qq_zone:
			sp.setTitle(getResources().getString(R.string.app_name));
			sp.setTitleUrl("http://www.shop-demo.example/download");
			sp.setText("\u6211\u5728\u7528\u597d\u90bb\u4fbf\u5229\u624b\u673a\u5ba2\u6237\u7aef\uff0c\u8ba9\u60a8\u968f\u65f6\u968f\u5730\u627e\u4fbf\u5229\u3002");
			sp.setImagePath(logo.getAbsolutePath());
			Platform qzone = ShareSDK.getPlatform(QZone.NAME);
			qzone.setPlatformActionListener(pal);
			qzone.share(sp);
			break;
		// Both WeChat targets share as a web page with the download URL; Moments puts the message
		// in the title rather than the text.
		case share_wechat:
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setUrl("http://www.shop-demo.example/download");
			sp.setText("\u6211\u5728\u7528\u597d\u90bb\u4fbf\u5229\u624b\u673a\u5ba2\u6237\u7aef\uff0c\u8ba9\u60a8\u968f\u65f6\u968f\u5730\u627e\u4fbf\u5229\u3002");
			sp.setImagePath(logo.getAbsolutePath());
			wechat.setPlatformActionListener(pal);
			wechat.share(sp);
			break;
		case share_wechat_moment:
			Platform wechat_moment = ShareSDK.getPlatform(WechatMoments.NAME);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setUrl("http://www.shop-demo.example/download");
			sp.setTitle("\u6211\u5728\u7528\u597d\u90bb\u4fbf\u5229\u624b\u673a\u5ba2\u6237\u7aef\uff0c\u8ba9\u60a8\u968f\u65f6\u968f\u5730\u627e\u4fbf\u5229\u3002");
			sp.setImagePath(logo.getAbsolutePath());
			wechat_moment.setPlatformActionListener(pal);
			wechat_moment.share(sp);
			break;
		// Weibo takes no separate URL field here, so the link is appended to the text.
		case share_sina:
			sp.setText("\u6211\u5728\u7528\u597d\u90bb\u4fbf\u5229\u624b\u673a\u5ba2\u6237\u7aef\uff0c\u8ba9\u60a8\u968f\u65f6\u968f\u5730\u627e\u4fbf\u5229\u3002\uff0c\u8d76\u7d27\u6233>>http://www.shop-demo.example/download");
			sp.setImagePath(logo.getAbsolutePath());
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			weibo.setPlatformActionListener(pal);
			weibo.share(sp);
			break;
		// The copy link option never reaches the share platforms, so the toast is shown here
		// instead of through pal.
		case copy_link:
			ClipboardManager cbm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			cbm.setPrimaryClip(ClipData.newPlainText("text", "http://www.shop-demo.example/download"));
			App.getApp().showToast("\u5df2\u590d\u5236\u5230\u526a\u5207\u677f");
			break;
		}
	}

	private void setShareClickable(boolean clickable) {
		setViewClickable(share_view, R.id.wechat, clickable);
		setViewClickable(share_view, R.id.wechat_zone, clickable);
		setViewClickable(share_view, R.id.qq_friends, clickable);
		setViewClickable(share_view, R.id.qq_zone, clickable);
		setViewClickable(share_view, R.id.copy_html, clickable);
		setViewClickable(share_view, R.id.sina_wibo, clickable);
	}

	/**
	 * Looks the id up inside the given view, or in the activity's layout when view is null.
	 */
	private void setViewClickable(View view, int id, boolean clickable) {
		View rl = null;
		if (view != null) {
			rl = view.findViewById(id);
		} else {
			rl = getActivity().findViewById(id);
		}
		rl.setClickable(clickable);
	}

	public void setViewClicked(View view, int id) {
		View rl = null;
		if (view != null) {
			rl = view.findViewById(id);
		} else {
			rl = getActivity().findViewById(id);
		}
		rl.setOnClickListener(this);
	}

	/**
	 * Forwards each platform result to handler as a code: 0 carries the Throwable for an error, 1
	 * means complete and 2 means cancel. The toasts are then shown on the handler's thread.
	 */
	PlatformActionListener pal = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int i, Throwable t) {
			Message msg = Message.obtain();
			msg.what = 0;
			msg.obj = t;
			handler.sendMessage(msg);
		}

		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onCancel(Platform platform, int i) {
			handler.sendEmptyMessage(2);
		}
	};

	/**
	 * Errors are matched by the exception's simple class name, so no exception class is
	 * referenced: three WeChat names share one toast, the QQ name has its own, and any other error
	 * gets a generic one.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Object obj = msg.obj;
				String expName = obj.getClass().getSimpleName();
				if ("WechatClientNotExistException".equals(expName)
						|| "WechatTimelineNotSupportedException".equals(expName)
						|| "WechatFavoriteNotSupportedException".equals(expName)) {
					App.getApp().showToast("\u5fae\u4fe1\u5ba2\u6237\u7aef\u4e0d\u53ef\u7528");
				} else if ("QQClientNotExistException".equals(expName)) {
					App.getApp().showToast("QQ(\u7a7a\u95f4)\u5ba2\u6237\u7aef\u4e0d\u53ef\u7528");
				} else {
					App.getApp().showToast("\u5206\u4eab\u5931\u8d25");
				}
				break;
			case 1:
				App.getApp().showToast("\u5206\u4eab\u6210\u529f");
				break;
			case 2:
				App.getApp().showToast("\u53d6\u6d88\u5206\u4eab");
				break;
			}
		}
	};

	/**
	 * Fires for both login and logout; only an intent that carries an "action" extra leads to a
	 * replayed click.
	 */
	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			switchViewEnable();
			String clickType = intent.getStringExtra("action");
			if (clickType != null) {
				actionContinue(clickType);
			}
		}
	}

	// Replays the click that required a login, once the login has succeeded.
	private void actionContinue(String clickType) {
		if (clickType != Constants.CLICK_INVALID) {

			int uiId;
			if (clickType.equalsIgnoreCase(Constants.CLICK_ADDRESS)) {
				uiId = R.id.bn_address;
			} else if (clickType.equalsIgnoreCase(Constants.CLICK_FAVORITE)) {
				uiId = R.id.bn_collection;
			} else if (clickType.equalsIgnoreCase(Constants.CLICK_ORDER)) {
				uiId = R.id.bn_myorder;
			} else {
				return;
			}
			View v = new View(activity);
			v.setId(uiId);
			this.onClick(v);
		}
	}
}
