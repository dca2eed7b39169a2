/*
 * Application subclass that sets up process-wide services and holds state shared between screens.
 * onCreate starts the map SDK, crash logging and the image loader, opens the "geocode" preference
 * file, wires a location client to MyLocationListener and sends a background version check that
 * may set needUpdate. The listener saves the first fix it receives into the preferences and stops
 * the client. Payment screens fill base_infos, base_order_view, base_order_id and tag before
 * calling goPaySuccess or goPayFailure, which read those fields to build their intents. Toast,
 * progress and alert dialog helpers keep one active instance where a field holds it.
 */
package com.galrirel.haoapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.galrirel.haoapp.bean.MarketsResult;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.model.OrdersResult;
import com.galrirel.haoapp.model.UserInfo;
import com.galrirel.haoapp.order.OrderDetail;
import com.galrirel.haoapp.shoppingcart.OrderSuccessInfo;
import com.galrirel.haoapp.shoppingcart.SuccessOrder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import net.alnovik.util.NetUtil;
import net.alnovik.util.PreferenceUtil;
import net.alnovik.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class HaoApp extends FrontiaApplication {

    /**
     * Preference store over the "geocode" file; it is written only by the location listener, which
     * re-creates it if the field is null.
     */
    private PreferenceUtil share;
    public LocationClient mLocationClient = null;
    public MyLocationListener mMyLocationListener;
    public GeofenceClient mGeofenceClient;

    public OrderSuccessInfo base_infos;//便利下单成功的信息
    public OrdersResult.Order base_order_view;//便利下单成功的信息
    /**
     * Defaults to 0, so goPayFailure and sendFailedPay send "0" as order_id if no order was saved.
     */
    public int base_order_id;//保存订单ID

    private Toast toast;

    /**
     * Becomes true only in the asynchronous version-check callback, so it reads false until that
     * response arrives and stays false on failure.
     */
    public boolean needUpdate = false;

    /**
     * Static, so there is at most one tracked dialog for the whole process; showProgressDialog
     * replaces it and disMissDialog clears it.
     */
    public static ProgressDialog progressDialog;
    public List<MarketsResult.Markets> applist;
    public List<MarketsResult.Markets> searchlist;

    /**
     * hideInputMethod takes its window token from this field, so a screen must assign it before
     * calling that method.
     */
    public EditText search;
    /**
     * Holds the download URL returned by the version check, not a version number.
     */
    public String versionInfo;
    public String upgrade_type;

    /**
     * Null until the listener receives its first fix.
     */
    private BDLocation lastLocation;

    /**
     * Copied into the OrderDetail intent as the "tag" extra by goPayFailure.
     */
    public int tag = 9;//默认用于支付成功或入口判断

    public boolean is_orderdetail = true;//订单详情是否重新加载

    @Override
    public void onCreate() {
        // The framework requires super.onCreate to run before the rest of the setup.
        super.onCreate();
        // Runs before any map or location object is created below.
        SDKInitializer.initialize(this);//百度地图
        net.alnovik.util.app.App.setApp(this);//把Application交给工具库
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);//初始化错误日志记录
        // Passing null options makes initImageLoader build the default placeholder options.
        initImageLoader(this, null);//初始化图片

        share = new PreferenceUtil();
        share.init(this, "geocode");

        mLocationClient = new LocationClient(getApplicationContext()); //声明LocationClient类
        mMyLocationListener = new MyLocationListener();
        // The listener is registered before InitLocation sets the options; starting the client is
        // left to the caller.
        mLocationClient.registerLocationListener(mMyLocationListener);  //注册监听函数

        mGeofenceClient = new GeofenceClient(getApplicationContext());

        this.InitLocation();

        // Fires an asynchronous request and returns at once, so onCreate does not wait for the
        // result.
        loadDatas();//加载更新信息
    }

    /**
     * Only applies options to mLocationClient; it does not start location requests itself.
     */
    public void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式
        option.setCoorType("bd09ll");  //返回的定位结果是百度经纬度
        // The 1000 ms interval matters only until the first fix, because the listener stops the
        // client once it has stored one.
        int span = 1000;
        option.setScanSpan(span);  //设置发起定位请求的间隔时间为1000ms
        option.setIsNeedAddress(true); //返回的定位结果包含地址信息
        mLocationClient.setLocOption(option); //设置定位参数
    }

    /**
     * 实现定位回调监听
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Re-creates the store against the same "geocode" file so the writes below never hit a
            // null field.
            if (null == share) {
                share = new PreferenceUtil();
                share.init(HaoApp.this, "geocode");
            }
            // Longitude comes first: a fix at longitude 121.47 and latitude 31.23 is stored as
            // "121.47,31.23".
            String lalo = location.getLongitude() + "," + location.getLatitude();
            if (null != lalo) {
                // The same coordinate string is saved under both "pointloc" and "current_LatLng",
                // alongside the city, street and city code.
                lastLocation = location;
                share.putString("pointloc", lalo);
                share.putString("city_name", location.getCity());
                share.putString("address", location.getStreet());
                share.putString("citycode", location.getCityCode());
                share.putString("current_LatLng", lalo);
                //获取到位置后停止定位
                mLocationClient.stop();
            }
        }

    }

    public BDLocation getLastLocation() {
        return lastLocation;
    }

    /**
     * 获取版本信息
     *
     * @return 版本信息
     */
    public String getVersion() {
        // Returns an empty string if the package lookup fails.
        String version_num = "";
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            version_num = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version_num;
    }

    /**
     * Static so it can be called with any context; with null options it builds the defaults from
     * buildImageOptions.
     */
    public static void initImageLoader(Context mContext, DisplayImageOptions defaultOptions) {

        if (defaultOptions == null) {
            defaultOptions = buildImageOptions(mContext);
        }
        // Five loader threads at priority NORM_PRIORITY - 2 = 3, LIFO order so the most recently
        // requested image loads first, a 10 * 1024 * 1024 = 10485760-byte weak memory cache, and
        // an unbounded disk cache under external storage at /haoapp/.imagecache with MD5-hashed
        // file names.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).threadPoolSize(5)
                .defaultDisplayImageOptions(defaultOptions)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(10 * 1024 * 1024)
                .discCache(new UnlimitedDiscCache(new File(Environment.getExternalStorageDirectory() + "/haoapp/.imagecache")))
                .writeDebugLogs()
                .build();

        // Configures the shared ImageLoader singleton, so every later display call uses these
        // settings.
        ImageLoader.getInstance().init(config);

    }

    //加载图片
    private static DisplayImageOptions buildImageOptions(Context mContext) {
        // The same placeholder is shown while loading, for an empty URI and on failure; RGB_565
        // uses 2 bytes per pixel instead of 4, halving bitmap memory.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_default)
                .showImageForEmptyUri(R.drawable.pic_default)
                .showImageOnFail(R.drawable.pic_default)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        return defaultOptions;
    }

    @Override
    public void onTerminate() {
        // Clears the logged-in flag on the current user record if one is stored, before the
        // framework's own teardown.
        UserInfo user = Store.User.queryMe();
        if (user != null) {
            user.setLogined(false);
        }
        super.onTerminate();
    }

    /**
     * 显示提示框
     */
    public void showToast(String info) {
        // Cancels the previous toast so rapid calls replace the message on screen instead of
        // queuing behind it.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
        toast.setText(info);
        toast.show();
    }

    public void showProgressDialog(String msg, Context context) {
        // Dismisses any dialog still showing so only one progress dialog is visible; the new one
        // is bound to the given context.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(false);
        // The back key can cancel the dialog, but a touch outside it cannot.
        progressDialog.setCancelable(true);
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public void disMissDialog() {
        try {
            // Safe to call when no dialog exists; any exception during dismissal is logged and
            // swallowed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadDatas() {
        // Runs only when a network is connected; there is no retry if the device is offline at
        // startup.
        if (NetUtil.isConnected(this)) {
            String url = Constants.SERVER_2 + Constants.CHANGEVERSION;
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("type", "1");
            // Sends type "1" and the installed version name from getVersion, which may be an empty
            // string.
            params.addQueryStringParameter("version", getVersion());//当前app版本号
            HttpUtils http = new HttpUtils();
            // 5000 ms limits for both connecting and reading the response.
            http.configTimeout(5000);
            http.configSoTimeout(5000);
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        String code = object.getString("code");
                        if ("0".equals(code)) {
                            // The "data" value is read as a string and parsed again as its own
                            // JSON object.
                            JSONObject ite = new JSONObject(object.getString("data"));
                            // Update fields are set only when code is "0", stype is "1" and
                            // downloadurl is non-empty; a missing key throws JSONException, which
                            // is caught and leaves needUpdate false.
                            if ("1".equals(ite.getString("stype"))) {

                                if (!TextUtils.isEmpty(ite.getString("downloadurl"))) {
                                    versionInfo = ite.getString("downloadurl");
                                    upgrade_type = ite.getString("upgrade_type");
                                    needUpdate = true;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Failures are ignored, so needUpdate keeps its previous value.
                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });

        }
    }

    /**
     * Reads from the "config" preference file, separate from "geocode", and returns an empty
     * string when nothing is stored.
     */
    public String getUpata_version() {
        PreferenceUtil pf = new PreferenceUtil();
        pf.init(this, "config");
        return pf.getString("upata_version", "");
    }

    /**
     * Writes to the same "config" key that getUpata_version reads.
     */
    public void setUpata_version(String upata_version) {
        PreferenceUtil pf = new PreferenceUtil();
        pf.init(this, "config");
        pf.putString("upata_version", upata_version);
    }

    /**
     * Shows a centred, auto-closing message dialog: the title view is hidden when the title is
     * empty and the image view is hidden when resid is 0.
     */
    public void showAlertToast(Context context, String title, String msg, int resid) {
        View view = LayoutInflater.from(context).inflate(R.layout.alert_toast_dialog, null);
        TextView title_tv = (TextView) view.findViewById(R.id.alert_toast_title);
        TextView msg_tv = (TextView) view.findViewById(R.id.alert_toast_msg);
        if (Util.isEmpty(title)) {
            title_tv.setVisibility(View.GONE);
        } else {
            title_tv.setText(title);
        }

        msg_tv.setText(msg);
        ImageView toast_image = (ImageView) view.findViewById(R.id.alert_toast_image);
        if (resid != 0) {
            toast_image.setBackgroundResource(resid);
        } else {
            toast_image.setVisibility(View.GONE);
        }

        Dialog down_dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        down_dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = down_dialog.getWindow();

        WindowManager.LayoutParams wl = window.getAttributes();

        wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;

        // Applies the wrap-content size and centre gravity set on the window attributes above.
        down_dialog.onWindowAttributesChanged(wl);

        down_dialog.setCanceledOnTouchOutside(true);
        down_dialog.show();

        // Created on the calling thread's Looper, so this method must be called from a thread that
        // has one, such as the main thread; the dismissal then runs there.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                down_dialog.dismiss();
            }
        };
        Timer t = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own background thread, so it posts a message instead of
                // touching the dialog directly.
                handler.sendEmptyMessage(1);
                // Cancels the timer after its single run so the timer's background thread ends.
                t.cancel();
            }
        };
        // The dialog stays up for 1500 ms unless the user taps outside it first.
        t.schedule(tt, 1500);
    }

    /**
     * 支付成功回调到支付成功界面
     */
    public void goPaySuccess(Context context) {
        //便利生活超市
        if (null != base_infos) {
            // Each of the two order sources is checked separately, and each non-null one starts
            // its own SuccessOrder screen with the same extra keys.
            Intent intent = new Intent(context, SuccessOrder.class);
            intent.putExtra("shops_name", base_infos.getShops_name());
            intent.putExtra("order_sn", base_infos.getOrder_sn());
            intent.putExtra("order_id", base_infos.getOrder_id());
            intent.putExtra("real_price", base_infos.getOrder_amount());
            intent.putExtra("time", base_infos.getCreatetime());
            intent.putExtra("payment_mode", base_infos.getPayment_mode());
            // Needed because startActivity is called on the application, not on an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        //商超菜场
        if (null != base_order_view) {
            Intent intent = new Intent(context, SuccessOrder.class);
            intent.putExtra("shops_name", base_order_view.shops_name);
            intent.putExtra("order_sn", base_order_view.order_sn);
            // The order ID is converted to a String here before it is passed as the "order_id"
            // extra.
            intent.putExtra("order_id", String.valueOf(base_order_view.order_id));
            intent.putExtra("real_price", base_order_view.order_amount);
            intent.putExtra("payment_mode", base_order_view.payment_mode);
            intent.putExtra("time", base_order_view.createtime);
            intent.putExtra("payment_mode", base_order_view.payment_mode);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * 支付失败回调到订单详情界面
     */
    public void goPayFailure(Context context) {
        /**********上传失败订单日志信息************/
        sendFailedPay();
        // The failure log is sent first and runs asynchronously, so the detail screen opens
        // without waiting for it.
        Intent intent = new Intent(context, OrderDetail.class);
        // Sends base_order_id as a string, together with the current tag.
        intent.putExtra("order_id", String.valueOf(base_order_id));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("tag", tag);
        startActivity(intent);
    }

    /**
     * 上传失败的订单日志,没有回调成功
     */
    public void sendFailedPay() {
        HttpUtils http = new HttpUtils();
        http.configTimeout(5000);
        http.configSoTimeout(5000);
        String url = Constants.SERVER_2 + Constants.FAILEDPAY;
        RequestParams param_s = new RequestParams();
        UserInfo me = Store.User.queryMe();
        // Nothing is sent unless a user record exists and is logged in.
        if (null != me && me.isLogin()) {

            // Seconds since the epoch: 1234567890123 ms becomes "1234567890".
            String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            String orderid = base_order_id + "";

            // A TreeMap keeps its keys sorted, so the signature input is always built in the order
            // mobile, order_id, time, user_id.
            TreeMap<String, String> treeMap = new TreeMap<String, String>();

            treeMap.put("user_id", me.user_id);
            treeMap.put("order_id", orderid);
            treeMap.put("mobile", me.mobile);
            treeMap.put("time", timeStamp);
            String str = MD5Util.getKey(treeMap);
            // The body carries the same four values that were signed, plus the signature, so the
            // server can recompute it.
            param_s.addBodyParameter("user_id", me.user_id);
            param_s.addBodyParameter("order_id", orderid);
            param_s.addBodyParameter("mobile", me.mobile);
            param_s.addBodyParameter("sign", str);
            param_s.addBodyParameter("time", timeStamp);
            http.send(HttpRequest.HttpMethod.POST, url, param_s, new RequestCallBack<String>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }

                // The response is not read; success and failure are both ignored.
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });
        }
    }

    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the search field, so that field must be set and attached to a
        // window.
        imm.hideSoftInputFromWindow(this.search.getWindowToken(),
                0);
    }
}
