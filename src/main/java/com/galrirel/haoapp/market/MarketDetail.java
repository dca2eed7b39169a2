/*
 * Shows one shop's detail screen. The shop id and a few display hints arrive through the Intent,
 * and the activity then posts two requests: one for the shop record and one for the first page of
 * comments. When the shop record arrives it is stored in merchant and handed to mHandler, which
 * fills the service sections, stars, phone row, map preview and vote counts. Most click actions
 * (calling, route planning, photo list, collecting, sharing) read merchant, so they rely on that
 * load having succeeded. Votes go to the server and are also remembered per shop in a local xUtils
 * database. A single bottom dialog slot, down_dialog, is reused for the share sheet, the phone
 * picker and the error-report picker.
 */
package com.galrirel.haoapp.market;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.MapView;
import com.galrirel.haoapp.BaseActivity;
import com.galrirel.haoapp.DeviceInfo;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Utils;
import com.galrirel.haoapp.account.LoginFragment;
import com.galrirel.haoapp.baidu.MapImageView;
import com.galrirel.haoapp.baidu.RoutePlanDemo;
import com.galrirel.haoapp.bean.EvaluationResult;
import com.galrirel.haoapp.bean.MerchantResult;
import com.galrirel.haoapp.db.Praise;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.model.UserInfo;
import com.galrirel.haoapp.protocol.ResponseResult;
import com.galrirel.haoapp.usercenter.ReboundScrollView;
import com.galrirel.haoapp.widget.FlowLayout;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.alnovik.util.FileUtil;
import net.alnovik.util.PreferenceUtil;
import net.alnovik.util.Util;
import net.alnovik.util.app.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener. onClick dispatches by view id for the title bar, the
 * detail rows, the vote buttons and the share-dialog targets that setViewClicked registers.
 */
@SuppressLint({ "ResourceAsColor", "HandlerLeak" })
public class MarketDetail extends BaseActivity implements View.OnClickListener {
    // Share target codes passed from onClick to shareToCertain. They are only compared as switch
    // labels, so they just need to stay distinct.
    private static final int share_qq = 1;
    private static final int share_qq_zone = 2;
    private static final int share_wechat = 3;
    private static final int share_wechat_moment = 4;
    private static final int share_sina = 5;
    private static final int copy_link = 6;

    private TextView mark_server_price;
    private LinearLayout detail_share;
    private LinearLayout detail_collect;
    private LinearLayout bottom;
    // Holds whichever bottom dialog was shown last (share sheet, phone picker or error picker).
    // close, goPhone(String), shareToCertain and the picker's item listener all dismiss through
    // this one reference.
    private Dialog down_dialog;
    // Inflated share sheet, kept so that setShareClickable can find its six target views again
    // after the sheet is shown.
    private View share_view;
    private TextView mark_name;
    private TextView mark_distance;
    private ReboundScrollView detail_scroll;
    private Button pic_tip_btn;
    // Read from the "flag" extra with default true. goMap forwards it unchanged to RoutePlanDemo.
    boolean flag = true;
    private LinearLayout pic_hint;
    // Local vote record for this shop. onCreate loads it before initView reads shops_praise, and
    // doPraise overwrites shops_id and shops_praise after a successful vote.
    private Praise praise;
    private DbUtils db;
    // Comes from the Intent, not from the server record. mHandler shows the map preview only when
    // it is "0".
    private String is_authentic;
    // Comes from the Intent. mHandler hides the delivery block when it is "0". This is separate
    // from merchant.is_delivery, which controls the delivery label in the feature list.
    private String is_delivery;
    private String shops_id;
    // Null until loadData receives code "0". Every handler that reads shop fields runs after that
    // point or is wired up from it.
    private MerchantResult.Merchant merchant;
    // Distance text from the Intent, shown as given.
    private String dis;
    private HttpUtils http;
    private ImageView img_head;
    private TextView mark_count;
    private TextView mark_time;
    private TextView tv_praise_ok;
    private TextView mark_server_tel;
    private TextView mark_server_time;
    private TextView mark_start_price;
    private TextView mark_server_address;
    private TextView step_eva;
    private TextView step_phone;
    private TextView step_pj;
    private TextView step_date;
    private TextView tv_praise_cancel;
    private LinearLayout mark_stars;
    // Width in pixels available for one line of service text. It is set in mHandler before any
    // getStrOne or getStrMore call and stays 0 until then.
    private int wid;
    private FlowLayout flow;
    private LinearLayout mark_server;
    private RelativeLayout rl_tel;
    private RelativeLayout rl_address;
    // Side length of each star image, taken from the star_width dimension resource.
    private int width;
    private BitmapUtils bitmapUtils;
    private LinearLayout detail_error;
    // Error-type values ("1" to "4") reported successfully during this activity instance. The
    // error picker checks this list to refuse repeats.
    private List<String> error_numder = new ArrayList<String>();
    private LinearLayout step_con;
    private ImageButton praise_ok;
    private ImageButton praise_cancel;
    // The comma-normalised texts of the four sections. They are kept in fields so that the expand
    // and collapse listeners can wrap them again on each tap.
    private String str_added;
    private String str_basic;
    private String str_chart;
    private String str_name;
    private LinearLayout titlebar_linear_left;
    private LinearLayout titlebar_linear_right;
    private TextView titlebar_mid_text;
    private TextView titlebar_right_text;
    private ImageButton titlebar_right_image;
    private ImageView iv_collect;
    private UserInfo user;
    // Holds the screen width from DeviceInfo. That width is the base for wid.
    int sc_width;
    private Animation animation;
    private TextView praise_plus;
    private TextView step_plus;
    private View phone_view;
    private View tel_devi;
    private View mark_line;
    private LinearLayout first;
    
    private final String mPageName = "MarketDetail";
    private RelativeLayout step_pjlist;
    // Rows for the picker dialog, used for both phone numbers and error types. The list is cleared
    // before each fill and again after a row is chosen or close is called.
    private List<String> phone_list = new ArrayList<String>();
    private EvaluationResult.Evaluation eva = null;
    private View rela_scope;
    private View rela_scope_single;
    private View rela_scope_more;
    private TextView txt_scope;
    private View scope_devi;
    private ImageView txt_scope_single_img;
    private TextView txt_scope_single_value;
    private TextView txt_scope_more_value;
    private View rela_chart;
    private View rela_chart_single;
    private View rela_chart_more;
    private View chart_devi;
    private ImageView txt_chart_single_img;
    private TextView txt_chart_single_value;
    private TextView txt_chart_more_value;
    private View rela_basic;
    private View basic_devi;
    private View rela_basic_single;
    private View rela_basic_more;
    private ImageView txt_basic_single_img;
    private TextView txt_basic_single_value;
    private TextView txt_basic_more_value;
    private View added_devi;
    private View rela_added;
    private View rela_added_single;
    private View rela_added_more;
    private ImageView txt_added_single_img;
    private TextView txt_added_single_value;
    private TextView txt_added_more_value;
    private TextView txt_impress;
    private View first_devi;
    private FrameLayout guide_detail;
    // Screen width from DeviceInfo, read once in onCreate and used as the base for wid.
    private int s_width;
    private View map_line1;
    private View map_line2;
    private View map_line3;
    private LinearLayout lineMapView;
    MapView mMapView;

    // Order matters here. The vote record must be read before initView, because initView disables
    // the vote buttons when a stored vote exists. Views must also be bound before the two loads
    // start, since their callbacks use pic_hint, step_con and the rest.
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_detail);
        s_width = DeviceInfo.getScreenWidth(MarketDetail.this);
        animation = AnimationUtils.loadAnimation(this, R.anim.plus_animation);
        praise_plus = (TextView) findViewById(R.id.praise_plus);
        step_plus = (TextView) findViewById(R.id.step_plus);
        width = (int) getResources().getDimension(R.dimen.star_width);
        shops_id = getIntent().getStringExtra("shops_id"); // 商户id
        is_delivery = getIntent().getStringExtra("is_delivery");
        is_authentic = getIntent().getStringExtra("is_authentic");
        dis = getIntent().getStringExtra("dis"); // 距离
        http = new HttpUtils();
        // Connect and socket timeouts of 5000 ms apply to the shared client. That client serves
        // both loadData overloads and both collect calls.
        http.configTimeout(5000);
        http.configSoTimeout(5000);
        praise = new Praise();
        // findAll returns a list. When no row matches, get(0) throws, and the empty catch keeps
        // the blank Praise created above. The same happens on any database error.
        try {
            db = DbUtils.create(this);
            praise = db.findAll(Selector.from(Praise.class).where("shops_id",
                    "=", shops_id)).get(0);
        } catch (Exception e) {
        }
        flag = getIntent().getBooleanExtra("flag", true);
        initView();
        initTitileView();
        // The shop info and comment page 1 are requested back to back and complete independently.
        // Only the shop info response triggers filling the main screen.
        loadData();
        loadData(1);
        // first_detail is read with default true and immediately written as false. So the guide
        // overlay shows on the first detail screen opened and then stays hidden while the "config"
        // preference keeps that value; tapping the overlay also hides it.
        PreferenceUtil pu = new PreferenceUtil();
        pu.init(this, "config");
        boolean first_detail = pu.getBool("first_detail", true);
        pu.putBool("first_detail", false);
        
        if (first_detail) {
            guide_detail.setVisibility(View.VISIBLE);
        }else{
            guide_detail.setVisibility(View.GONE);
        }
    }
    
    // Adds one TextView (size 13) per first-impression description to the flow layout. Colors
    // cycle through eight resources by index modulo 8, so the tenth item (index 9) gets first_1.
    // It only appends and never clears flow.
    private void initBtn(List<MerchantResult.FirstImpress> firstImpress) {
        int size = firstImpress.size();
        int color[] =new int[]{
                R.color.first_0,
                R.color.first_1,
                R.color.first_2,
                R.color.first_3,
                R.color.first_4,
                R.color.first_5,
                R.color.first_6,
                R.color.first_7
        };
        for (int i = 0; i < size; i++) {
            TextView text = new TextView(this);
            text.setText(firstImpress.get(i).desc);
            text.setTextSize(13);
            text.setTextColor(getResources().getColor(color[i % color.length]));
            flow.addView(text);
        }
    }
    
    // Reports the page start and the session resume to the Umeng analytics agent; onPause reports
    // the matching end and pause.
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);

    }
    
    // Opens the route planner with the shop name and coordinates. It reads merchant, so it only
    // works after the shop record has loaded.
    public void goMap() {
        Intent intent = new Intent(this, RoutePlanDemo.class);
        intent.putExtra("shops_name", merchant.shops_name);
        intent.putExtra("lng", merchant.lng);
        intent.putExtra("lat", merchant.lat);
        intent.putExtra("flag", flag);
        startActivity(intent);
    }

    // Shows the back area on the left and the image button on the right (the right text is
    // hidden), then sets the screen title.
    private void initTitileView() {
        titlebar_linear_right = (LinearLayout) findViewById(R.id.titlebar_linear_right);
        titlebar_linear_right.setVisibility(View.VISIBLE);
        titlebar_linear_right.setOnClickListener(this);
        titlebar_right_image = (ImageButton) findViewById(R.id.titlebar_right_image);
        titlebar_right_image.setVisibility(View.VISIBLE);
        titlebar_right_text = (TextView) findViewById(R.id.titlebar_right_text);
        titlebar_right_text.setVisibility(View.GONE);
        titlebar_linear_left = (LinearLayout) findViewById(R.id.titlebar_linear_left);
        titlebar_linear_left.setVisibility(View.VISIBLE);
        titlebar_linear_left.setOnClickListener(this);

        titlebar_mid_text = (TextView) findViewById(R.id.titlebar_mid_text);
        titlebar_mid_text.setText("商户详情");
    }

    // Posts the shop-info request. On code "0" it stores the record and hands it to mHandler.
    // Session-expiry codes log the user out and open login, any other code shows a failure toast,
    // and a network failure switches to the retry hint.
    private void loadData() {
        String url = "https://app.shop-service.example/home/shops/getshopsinfo";
        user = Store.User.queryMe();
        RequestParams params = new RequestParams();
        // A guest request still sends user_id, with an empty value, so the server always receives
        // the parameter.
        if (user != null && user.isLogin()) {
            params.addBodyParameter("user_id", user.user_id);
        } else {
            params.addBodyParameter("user_id", "");
        }
        params.addBodyParameter("shops_id", shops_id);
        params.addBodyParameter("version", "1.1");
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                disMissDialog();
                // Any reply, even one with an error code, hides the retry hint that an earlier
                // failure may have shown.
                pic_hint.setVisibility(View.GONE);
                try {
                    MerchantResult or = (MerchantResult) parseJson(
                            responseInfo.result, MerchantResult.class);
                    String code = or.getCode();
                    // Codes "-4", "1001" and "1002" are treated as an expired session. The collect
                    // and uncollect calls use the same set.
                    if ("-4".equals(code) || "1001".equals(code)
                            || "1002".equals(code)) {
                        String tip_1004 = getString(R.string.tip_1004);
                        showToast(tip_1004);
                        user.logout(MarketDetail.this);
                        Intent intent = new Intent(MarketDetail.this,
                                LoginFragment.class);
                        startActivity(intent);
                    } else if ("0".equals(code)) {
                        merchant = or.data;
                        // The record is stored before the message is sent, because mHandler's what
                        // == 1 branch reads merchant directly.
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    } else {
                        showToast("数据获取失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                disMissDialog();
                pic_hint.setVisibility(View.VISIBLE);
                bottom.setVisibility(View.GONE);
                detail_scroll.setVisibility(View.GONE);
            }
        });

    }

    // Posts the comment-list request for the given page, and only the first comment is shown. The
    // page and shop id go as query parameters; shops_id + "" turns a null id into the text "null".
    private void loadData(int page) {
        String url = "https://app.shop-service.example/home/order/commentlist";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("page", page + "");
        params.addQueryStringParameter("shops_id", shops_id + "");
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    EvaluationResult or = (EvaluationResult) parseJson(
                            responseInfo.result, EvaluationResult.class);
                    String code = or.getCode();
                    // eva is kept even when the code is not "0". It is only read inside the
                    // success branch.
                    eva = or.data;
                    if ("0".equals(code)) {
                        List<EvaluationResult.EvaluationContents> result = eva.Content;
                        if (result != null && result.size() > 0) {
                            EvaluationResult.EvaluationContents cons = result.get(0);
                            // The header shows the total comment count from the response; for
                            // example, Total 12 gives the text with (12).
                            step_eva.setText("用户评价(" + eva.Total + ")");
                            // Masks the commenter's mobile by keeping characters 0 to 2, adding
                            // four asterisks and keeping everything from index 7. For example,
                            // 13812345678 becomes 138****5678.
                            String tel = cons.mobile.substring(0, 3) + "****"
                                    + cons.mobile.substring(7, cons.mobile.length());
                            step_phone.setText(tel);
                            step_pj.setText(cons.content);
                            SimpleDateFormat format = new SimpleDateFormat(
                                    "yyyy-MM-dd");
                            // createtime is treated as seconds and multiplied by 1000 for Date,
                            // then formatted as yyyy-MM-dd in the device's default time zone.
                            String stratData = format.format(new Date(
                                    cons.createtime * 1000));
                            step_date.setText(stratData);
                        } else {
                            // With no comments, or a non-zero code, the whole comment block is
                            // hidden instead of showing an empty entry.
                            step_con.setVisibility(View.GONE);
                        }

                    } else {
                        step_con.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });

    }

    // Adds this shop to the user's collection. The caller has already checked that the user is
    // logged in, because user_id and tokenid are read without a null check. On success it sets
    // merchant.is_collect to "1", so the next tap on detail_collect goes to loadCancelCollect.
    private void loadCollect() {
        String url = "https://app.shop-service.example/home/shops/collect";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", user.user_id);
        params.addQueryStringParameter("tokenid", user.tokenid);
        params.addQueryStringParameter("shops_id", shops_id);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                disMissDialog();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String code = json.getString("code");
                    // The reply is read with plain org.json instead of parseJson. A missing "code"
                    // key throws JSONException, which is only logged after the progress dialog is
                    // dismissed.
                    if ("0".equals(code)) {
                        App.getApp().showAlertToast(MarketDetail.this, "",
                                "收藏成功", R.drawable.star);
                        merchant.is_collect = "1";
                        iv_collect.setBackgroundResource(R.drawable.detail_collect);
                    } else if ("-4".equals(code) ||"1001".equals(code)|| "1002".equals(code)) {
                        String tip_1004 = getString(R.string.tip_1004);
                        showToast(tip_1004);
                        user.logout(MarketDetail.this);
                        Intent intent = new Intent(MarketDetail.this,
                                LoginFragment.class);
                        startActivity(intent);
                    } else {
                        App.getApp().showAlertToast(MarketDetail.this, "",
                                "收藏失败", 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                disMissDialog();
            }
        });

    }

    // Removes this shop from the collection. It mirrors loadCollect, but shows the progress dialog
    // before sending rather than in onStart. On success it sets is_collect to "0" and switches the
    // icon to its empty form.
    private void loadCancelCollect() {
        showProgressDialog();
        String url = "https://app.shop-service.example/home/shops/cancelcollect";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", user.user_id);
        params.addQueryStringParameter("tokenid", user.tokenid);
        params.addQueryStringParameter("shops_id", shops_id);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                disMissDialog();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String code = json.getString("code");
                    if ("0".equals(code)) {
                        merchant.is_collect = "0";
                        App.getApp().showAlertToast(MarketDetail.this, "", "取消成功", R.drawable.star_no);
                        iv_collect.setBackgroundResource(R.drawable.detail_collect_un);
                    } else if ("-4".equals(code) || "1001".equals(code) || "1002".equals(code)){
                        String tip_1004 = getString(R.string.tip_1004);
                        showToast(tip_1004);
                        user.logout(MarketDetail.this);
                        Intent intent = new Intent(MarketDetail.this, LoginFragment.class);
                        startActivity(intent);
                    } else {
                        App.getApp().showAlertToast(MarketDetail.this, "", "取消收藏失败", 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                disMissDialog();
            }
        });
    }

    // Parses the text into the requested ResponseResult subtype. The org.json step rejects text
    // that is not a JSON object, and fastjson then maps the re-serialised object. On any failure
    // it parses a fixed object whose code is "parse_data_failed", so callers always get a result
    // whose code fails their "0" check.
    private ResponseResult parseJson(String json,
            Class<? extends ResponseResult> clazz) throws JSONException {
        ResponseResult res;
        try {
            JSONObject obj = new JSONObject(json);
            res = JSON.parseObject(obj.toString(), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            res = JSON.parseObject("{\"code\":\"parse_data_failed\",\"message\":\"\"}", clazz);
        }
        return res;
    }

    // Shows the accumulated "item、item、" text without its trailing separator. For example, "A、B、"
    // (length 4) becomes "A、B", while a buffer of length 0 or 1 gives an empty text. The String
    // argument is not read here.
    private void initStringValue(TextView txt_chart, StringBuffer sb_chart,
            String str) {
        int length_chart = sb_chart.toString().length();
        txt_chart.setText(length_chart > 1 ? sb_chart.toString().substring(0,
                length_chart - 1) : "");
    }

    // Configures BitmapUtils with one loader thread and the default picture for both loading and
    // failure. Then it binds every view and registers this activity as click listener for the rows
    // that act on tap.
    private void initView() {
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configThreadPoolSize(1);
        bitmapUtils.configDefaultLoadingImage(R.drawable.pic_default);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.pic_default);

        bottom = (LinearLayout) findViewById(R.id.bottom);
        detail_collect = (LinearLayout) findViewById(R.id.detail_collect);
        detail_share = (LinearLayout) findViewById(R.id.detail_share);
        detail_error = (LinearLayout) findViewById(R.id.detail_error);
        detail_share.setOnClickListener(this);
        detail_collect.setOnClickListener(this);
        detail_error.setOnClickListener(this);
        guide_detail = (FrameLayout) findViewById(R.id.guide_detail);
        guide_detail.setOnClickListener(this);
        img_head = (ImageView) findViewById(R.id.img_head);
        mark_name = (TextView) findViewById(R.id.mark_name);
        mark_time = (TextView) findViewById(R.id.mark_time);
        mark_stars = (LinearLayout) findViewById(R.id.mark_stars);
        mark_server = (LinearLayout) findViewById(R.id.mark_server);
        rl_tel = (RelativeLayout) findViewById(R.id.rl_tel);
        step_pjlist = (RelativeLayout) findViewById(R.id.step_pjlist);
        tel_devi = findViewById(R.id.tel_devi);
        mark_line = findViewById(R.id.mark_line);
        mark_server_tel = (TextView) findViewById(R.id.mark_server_tel);
        mark_server_time = (TextView) findViewById(R.id.mark_server_time);
        mark_start_price = (TextView) findViewById(R.id.mark_start_price);
        mark_server_price = (TextView) findViewById(R.id.mark_server_price);

        mark_server_address = (TextView) findViewById(R.id.mark_server_address);

        step_con = (LinearLayout) findViewById(R.id.step_con);
        step_eva = (TextView) findViewById(R.id.step_eva);
        step_phone = (TextView) findViewById(R.id.step_phone);
        step_pj = (TextView) findViewById(R.id.step_pj);
        step_date = (TextView) findViewById(R.id.step_date);

        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        rl_address.setOnClickListener(this);
        rl_tel.setOnClickListener(this);
        step_pjlist.setOnClickListener(this);

        mark_distance = (TextView) findViewById(R.id.tv_distance);
        mark_count = (TextView) findViewById(R.id.mark_count);

        detail_scroll = (ReboundScrollView) findViewById(R.id.detail_scroll);
        pic_hint = (LinearLayout) findViewById(R.id.detail_hint);

        pic_tip_btn = (Button) findViewById(R.id.detail_tip_btn);
        pic_tip_btn.setOnClickListener(this);

        rela_scope = findViewById(R.id.rela_scope);
        rela_scope_single = findViewById(R.id.rela_scope_single);
        rela_scope_more = findViewById(R.id.rela_scope_more);
        txt_scope = (TextView) findViewById(R.id.txt_scope);
        scope_devi = findViewById(R.id.scope_devi);
        txt_scope_single_img = (ImageView) findViewById(R.id.txt_scope_single_img);
        txt_scope_single_value = (TextView) findViewById(R.id.txt_scope_single_value);
        txt_scope_more_value = (TextView) findViewById(R.id.txt_scope_more_value);

        rela_chart = findViewById(R.id.rela_chart);
        rela_chart_single = findViewById(R.id.rela_chart_single);
        rela_chart_more = findViewById(R.id.rela_chart_more);
        chart_devi = findViewById(R.id.chart_devi);
        txt_chart_single_img = (ImageView) findViewById(R.id.txt_chart_single_img);
        txt_chart_single_value = (TextView) findViewById(R.id.txt_chart_single_value);
        txt_chart_more_value = (TextView) findViewById(R.id.txt_chart_more_value);

        rela_basic = findViewById(R.id.rela_basic);
        basic_devi = findViewById(R.id.basic_devi);
        rela_basic_single = findViewById(R.id.rela_basic_single);
        rela_basic_more = findViewById(R.id.rela_basic_more);
        txt_basic_single_img = (ImageView) findViewById(R.id.txt_basic_single_img);
        txt_basic_single_value = (TextView) findViewById(R.id.txt_basic_single_value);
        txt_basic_more_value = (TextView) findViewById(R.id.txt_basic_more_value);

        added_devi = findViewById(R.id.added_devi);
        rela_added = findViewById(R.id.rela_added);
        rela_added_single = findViewById(R.id.rela_added_single);
        rela_added_more = findViewById(R.id.rela_added_more);
        txt_added_single_img = (ImageView) findViewById(R.id.txt_added_single_img);
        txt_added_single_value = (TextView) findViewById(R.id.txt_added_single_value);
        txt_added_more_value = (TextView) findViewById(R.id.txt_added_more_value);
        
        ll_first_impress = (LinearLayout) findViewById(R.id.ll_first_impress);
        all_not = (LinearLayout) findViewById(R.id.all_not);
        first = (LinearLayout) findViewById(R.id.first);
        first_devi = findViewById(R.id.first_devi);
        txt_impress = (TextView) findViewById(R.id.txt_impress);

        praise_ok = (ImageButton) findViewById(R.id.praise_ok);
        praise_ok.setOnClickListener(this);
        praise_cancel = (ImageButton) findViewById(R.id.praise_cancel);
        praise_cancel.setOnClickListener(this);

        // A stored value of "1" (up vote) or "2" (down vote) marks the chosen button and disables
        // both. This locks voting for a shop already voted on in an earlier visit.
        if ("1".equals(praise.shops_praise)) { // 点赞
            praise_ok.setBackgroundResource(R.drawable.praise_ok);
            inVisPraise();
        } else if ("2".equals(praise.shops_praise)) {
            praise_cancel.setBackgroundResource(R.drawable.praise_cancel);
            inVisPraise();
        }
        tv_praise_ok = (TextView) findViewById(R.id.tv_praise_ok);
        tv_praise_cancel = (TextView) findViewById(R.id.tv_praise_cancel);

        flow = (FlowLayout) findViewById(R.id.flow);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        
        // map_line4 and map_line5 are bound here, whereas map_line1 to map_line3 are bound only in
        // initMapView. mHandler therefore shows all five only after calling initMapView.
        map_line5 = findViewById(R.id.map_line5);
        map_line4 = findViewById(R.id.map_line4);
    }
    
    // Builds the static map preview from merchant's "lng,lat" string and address and appends it to
    // detail_map. It must run after merchant is set, and every call adds one more image.
    private void initMapView() {
        
        map_line1 = findViewById(R.id.map_line1);
        map_line2 = findViewById(R.id.map_line2);
        map_line3 = findViewById(R.id.map_line3);
        lineMapView = (LinearLayout) findViewById(R.id.detail_map);
        
        MapImageView imageView = new MapImageView(this);
        imageView.setMapView(merchant.lng +  "," + merchant.lat, merchant.address);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(mParams);
        
        lineMapView.addView(imageView);
    }

    // The id-based dispatch for every view that registered this activity. Almost every case reads
    // merchant and so assumes the shop record has loaded.
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.titlebar_linear_left:
            finish();
            break;
        case R.id.img_head:
            // This case is reachable only when mHandler attached the listener, which it does only
            // for a non-zero photo count.
            if (merchant.shops_id != null && !"".equals(merchant.shops_id)) {
                Intent intent = new Intent(MarketDetail.this, PicListActivity.class);
                intent.putExtra("shops_id", merchant.shops_id);
                startActivity(intent);
            }
            break;
        case R.id.rl_address:
            goMap();
            break;
        case R.id.rl_tel:
            // The phone field may hold several numbers separated by ASCII commas. For example,
            // "111,222" opens the picker with two rows, while a single number dials directly
            // through goPhone().
            String[] phone_length = merchant.phone.split(",");
            if (phone_length.length > 1) {
                phone_list.clear();
                for (int i = 0; i < phone_length.length; i++) {
                    phone_list.add(phone_length[i]);
                }
                showPhoneDialog(phone_list, 0);
            } else {
                goPhone();
            }
            break;
        case R.id.praise_ok:
            inVisPraise();
            // A vote is saved as a new row when the stored record has no shop id yet, and updated
            // otherwise. The buttons are disabled before the request so that a second tap cannot
            // send another vote.
            if (praise.shops_id == null) {
                isFirst = true;
            } else {
                isFirst = false;
            }
            doPraise("1");
            break;
        case R.id.praise_cancel:
            inVisPraise();

            if (praise.shops_id == null) {
                isFirst = true;
            } else {
                isFirst = false;
            }

            doPraise("2");
            break;
        case R.id.step_pjlist:
            Intent pj_intent = new Intent(MarketDetail.this, EvaluationList.class);
            pj_intent.putExtra("shops_id", merchant.shops_id);
            startActivity(pj_intent);
            break;
        case R.id.detail_collect:
            // The user is queried again here, because login state may have changed since loadData.
            // An is_collect of "1" means the shop is already collected, so the tap removes it.
            user = Store.User.queryMe();
            String is_store = merchant.is_collect;
            if (user != null && user.isLogin()) {
                if ("1".equals(is_store)) {
                    loadCancelCollect();
                } else {
                    loadCollect();
                }
            } else {
                // A stored but no longer logged-in user is logged out before the login screen
                // opens.
                if (user != null) {
                    user.logout(MarketDetail.this);
                }
                goLogin();
            }
            break;
        case R.id.detail_share:
            showShareDialog();
            break;
        case R.id.detail_error:
            // The four reasons are listed in a fixed order. showPhoneDialog turns the row position
            // into error_type "1" to "4", so reordering them changes what gets reported.
            phone_list.clear();
            phone_list.add("商户已关");
            phone_list.add("商户重复");
            phone_list.add("商户信息错误");
            phone_list.add("商户位置错误");
            showPhoneDialog(phone_list, 1);
            break;

        // The retry button reloads both the shop info and the comment page.
        case R.id.detail_tip_btn:
            loadData();
            loadData(1);
            break;
        case R.id.guide_detail:
            guide_detail.setVisibility(View.GONE);
            break;

        // These ids belong to the share sheet. They reach this switch because showShareDialog
        // registers this activity as their listener.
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

    // 拨打电话
    public void goPhone() {
        // Records the call through callRecord before starting ACTION_CALL with the whole phone
        // string. Nothing happens when the phone is null or empty.
        if (merchant.phone != null && !merchant.phone.isEmpty()) {
            callRecord();
            Uri uri = Uri.parse("tel:" + merchant.phone);
            Intent intent = new Intent(Intent.ACTION_CALL, uri);
            startActivity(intent);
        }
    }

    // Opens LoginFragment as an activity without finishing this screen.
    private void goLogin() {
        Intent intent = new Intent(MarketDetail.this, LoginFragment.class);
        startActivity(intent);
    }

    // 点赞
    private void doPraise(final String type) {
        // Posts a vote of type "1" (praise_ok) or "2" (praise_cancel) for this shop on a client of
        // its own with 5000 ms timeouts. On code "0" the response's data object supplies the new
        // top and step counts, a floating label animates next to the chosen counter, and the vote
        // is persisted locally. On failure, a non-zero code or bad JSON, both buttons are enabled
        // again.
        App.getApp().showProgressDialog(getString(R.string.loading),
                MarketDetail.this);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("shops_id", shops_id);
        String url = "https://app.shop-service.example/home/shops/shopspraise";
        HttpUtils http = new HttpUtils();
        http.configTimeout(5000);
        http.configSoTimeout(5000);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        inGone();
                        App.getApp().disMissDialog();
                        App.getApp().showToast(
                                getString(R.string.tip_intent));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        App.getApp().disMissDialog();
                        try {
                            JSONObject json = new JSONObject(arg0.result);
                            String code = json.getString("code");
                            String msg = json.getString("message");
                            if ("0".equals(code)) {
                                
                                // "data" is read as a string and parsed again as its own JSON
                                // object. Its "top" and "step" values are converted with toString,
                                // so numeric or text values both work.
                                String data = new String(json.getString("data"));
                                JSONObject da = new JSONObject(data);
                                final String top = da.get("top").toString();
                                final String step = da.get("step").toString();
                                
                                if ("1".equals(type)) {
                                    praise_plus.setVisibility(View.VISIBLE);
                                    praise_plus.startAnimation(animation);
                                    // The floating label is hidden 1000 ms after its animation
                                    // starts. The Handler is created on the thread running this
                                    // callback and uses that thread's looper.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            praise_plus.setVisibility(View.INVISIBLE);
                                        }
                                    }, 1000);
                                }else{
                                    step_plus.setVisibility(View.VISIBLE);
                                    step_plus.startAnimation(animation);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            step_plus.setVisibility(View.INVISIBLE);
                                        }
                                    }, 1000);
                                }

                                tv_praise_ok.setText(top);
                                tv_praise_cancel.setText(step);
                                // Filling in shops_id here means a later vote in the same screen
                                // finds a non-null id and updates the row instead of saving a new
                                // one.
                                praise.shops_id = shops_id;
                                praise.shops_praise = type;
                                try {
                                    // isFirst was set in onClick just before the request,
                                    // depending on whether the stored record already had a shop
                                    // id.
                                    if (isFirst) {
                                        db.save(praise);
                                    } else {
                                        db.update(praise);
                                    }
                                    // After a successful vote both buttons stay disabled, and only
                                    // the chosen one gets its marked background.
                                    inVisPraise();
                                    if ("1".equals(type)) {
                                        praise_ok.setBackgroundResource(R.drawable.praise_ok);
                                    } else {
                                        praise_cancel.setBackgroundResource(R.drawable.praise_cancel);
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                inGone();
                                App.getApp().showToast(
                                        msg);
                            }
                        } catch (JSONException e) {
                            inGone();
                            e.printStackTrace();
                        }
                    }
                });
    }
    // Set in onClick before each vote request and read by doPraise's success path to choose
    // between db.save and db.update.
    boolean isFirst = true;

    // Disables both vote buttons. It is used before a request and whenever a vote is known to
    // exist.
    private void inVisPraise() {
        praise_ok.setEnabled(false);
        praise_cancel.setEnabled(false);
    }

    // Re-enables both vote buttons after a failed vote, so the user can try again.
    private void inGone() {
        praise_ok.setEnabled(true);
        praise_cancel.setEnabled(true);
    }

    // 报错
    private void goError(final String value) {
        // Posts the chosen error type for this shop. On code "0" it shows a thank-you alert and
        // records the value in error_numder, so the picker refuses the same type again. Other
        // codes show the server's message and network failures show the generic tip.
        App.getApp().showProgressDialog(getString(R.string.loading),
                MarketDetail.this);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("shops_id", shops_id);
        params.addQueryStringParameter("error_type", value);
        String url = "https://app.shop-service.example/home/shops/submiterror";
        HttpUtils http = new HttpUtils();
        http.configTimeout(5000);
        http.configSoTimeout(5000);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        App.getApp().disMissDialog();
                        App.getApp().showToast(
                                getString(R.string.tip_intent));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        App.getApp().disMissDialog();
                        try {
                            JSONObject json = new JSONObject(arg0.result);
                            String code = json.getString("code");
                            String msg = json.getString("message");
                            if ("0".equals(code)) {
                                App.getApp().showAlertToast(
                                        MarketDetail.this, "提交成功",
                                        "感谢您对悦家超市的支持", 0);
                                error_numder.add(value);
                            } else {
                                App.getApp().showToast(
                                        msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    
    // Initialises ShareSDK, inflates the share sheet and routes its six targets to onClick. The
    // sheet is kept in share_view so that shareToCertain can later make the targets non-clickable.
    private void showShareDialog() {
        ShareSDK.initSDK(MarketDetail.this);
        share_view = getLayoutInflater().inflate(R.layout.share_dialog, null);
        setShareClickable(true);
        setViewClicked(share_view, R.id.wechat);
        setViewClicked(share_view, R.id.wechat_zone);
        setViewClicked(share_view, R.id.qq_friends);
        setViewClicked(share_view, R.id.qq_zone);
        setViewClicked(share_view, R.id.copy_html);
        setViewClicked(share_view, R.id.sina_wibo);
        showDownDialog(share_view);
    }

    // Builds a new title-less dialog with the transparent frame style and the main_menu animation.
    // It stretches the view to full width and sets the window's y offset to the display height
    // before showing it. The new dialog replaces the old one in down_dialog, and a touch outside
    // cancels it.
    private void showDownDialog(View view) {
        down_dialog = new Dialog(MarketDetail.this,
                R.style.transparentFrameWindowStyle);
        down_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        down_dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        down_dialog.setCanceledOnTouchOutside(true);

        Window window = down_dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();

        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        down_dialog.onWindowAttributesChanged(wl);

        down_dialog.show();
    }

    @SuppressLint("NewApi")
    private void shareToCertain(int type) {
        // Makes the share targets non-clickable and closes the sheet first, so further taps on it
        // are ignored. Every platform branch builds its ShareParams from merchant's name, address,
        // share URL and thumbnail, and reports through pal.
        setShareClickable(false);
        down_dialog.dismiss();
        Platform.ShareParams sp = new Platform.ShareParams();
        File logo = null;
        Platform platform = null;
        switch (type) {
        case copy_link:
            // Copying the link needs no platform and gives no pal callback, only a direct toast.
            ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cbm.setPrimaryClip(ClipData.newPlainText("text", merchant.shareurl));
            App.getApp().showToast("已复制到剪切板");
            break;
            
        // The moments share puts name and address together in the title, separated by a newline,
        // while the chat share uses the name as title and the address as text.
        case share_wechat_moment:
            Platform wechat_moment = ShareSDK.getPlatform(WechatMoments.NAME);
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setUrl(merchant.shareurl);
            sp.setTitle(merchant.shops_name + "\n" + merchant.address);
            sp.setImageUrl(merchant.thumbs);
            wechat_moment.setPlatformActionListener(pal);
            wechat_moment.share(sp);
            break;

        case share_wechat:
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitle(merchant.shops_name);
            sp.setText(merchant.address);
            sp.setUrl(merchant.shareurl);
            sp.setImageUrl(merchant.thumbs);
            wechat.setPlatformActionListener(pal);
            wechat.share(sp);

            break;
        // The QZone and QQ branches use the share URL as the title link and the thumbnail URL as
        // the image.
        case share_qq_zone:
            sp.setTitle(merchant.shops_name);
            sp.setTitleUrl(merchant.shareurl);
            sp.setText(merchant.address);
            sp.setImageUrl(merchant.thumbs);
            platform = ShareSDK.getPlatform(QZone.NAME);
            platform.setPlatformActionListener(pal);
            platform.share(sp);
            break;
        case share_qq:
            sp.setTitle(merchant.shops_name);
            sp.setTitleUrl(merchant.shareurl);
            sp.setText(merchant.address);
            sp.setImageUrl(merchant.thumbs);
            platform = ShareSDK.getPlatform(QQ.NAME);
            platform.setPlatformActionListener(pal);
            platform.share(sp);
            break;
        case share_sina:
            // The Weibo branch shares a local file instead of a URL. It saves whatever img_head
            // currently shows (the default picture if the thumb failed to load) to share_sina.jpg
            // in the picture folder and passes that path.
            logo = new File(FileUtil.getPicPath(), "share_sina.jpg");
            FileUtil.saveDrawable(img_head.getDrawable(), FileUtil.getPicPath(), "share_sina.jpg");

            sp.setText(merchant.shops_name + "\n" + merchant.address);
            sp.setImagePath(logo.getAbsolutePath());
            
            Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
            weibo.setPlatformActionListener(pal);
            weibo.share(sp);
            break;
        default:
            break;
        }
    }
    
    // Turns ShareSDK results into messages for handler: what 0 carries the Throwable, 1 means
    // complete and 2 means cancelled. The toasts are then shown from handler.
    PlatformActionListener pal = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int arg1, Throwable t) {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = t;
            handler.sendMessage(msg);
        }

        @Override
        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
            handler.sendEmptyMessage(2);
        }
    };

    // Created as a field, so it is bound to the looper of the thread that constructs the activity.
    // It tells a missing WeChat or QQ client apart by the exception's simple class name, and
    // anything else gets a generic failure toast.
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                String expName = msg.obj.getClass().getSimpleName();
                if ("WechatClientNotExistException".equals(expName)
                        || "WechatTimelineNotSupportedException".equals(expName)
                        || "WechatFavoriteNotSupportedException".equals(expName)) {
                    App.getApp().showToast("微信客户端不可用");
                } else if ("QQClientNotExistException".equals(expName)) {
                    App.getApp().showToast("QQ(空间)客户端不可用");
                } else {
                    App.getApp().showToast("分享失败");
                }
                break;
            case 1:
                App.getApp().showAlertToast(MarketDetail.this, "",
                        "分享成功", 0);
                break;
            case 2:
                App.getApp().showAlertToast(MarketDetail.this, "",
                        "取消分享", 0);
                break;
            }
        };
    };

    // Looks the id up inside the given view, or in the activity layout when the view is null, and
    // sets its clickable flag. A missing id makes rl null.
    private void setViewClickable(View view, int id, boolean clickable) {
        View rl;
        if (view != null) {
            rl = view.findViewById(id);
        } else {
            rl = findViewById(id);
        }
        rl.setClickable(clickable);
    }

    // Same lookup as setViewClickable, but it registers this activity as the click listener.
    public void setViewClicked(View view, int id) {
        View rl;
        if (view != null) {
            rl = view.findViewById(id);
        } else {
            rl = findViewById(id);
        }
        rl.setOnClickListener(this);
    }

    // Applies one clickable state to all six share targets inside share_view. showShareDialog must
    // have inflated share_view first.
    private void setShareClickable(boolean clickable) {
        setViewClickable(share_view, R.id.wechat, clickable);
        setViewClickable(share_view, R.id.wechat_zone, clickable);
        setViewClickable(share_view, R.id.qq_friends, clickable);
        setViewClickable(share_view, R.id.qq_zone, clickable);
        setViewClickable(share_view, R.id.copy_html, clickable);
        setViewClickable(share_view, R.id.sina_wibo, clickable);
    }

    // Returns the leading run of "、"-separated items that still fits in wid, for the collapsed
    // one-line view. Items are appended with a separator and the text is measured at size 14
    // through Utils.dip2px. At the first item that overflows, the items before it plus a newline
    // are kept, and the last character is trimmed. For example, if "A、B、" overflows at the second
    // item, the result is "A、" (the trim removes only the newline). If nothing overflows, the
    // result is the whole text without its final separator. If the first item alone overflows, the
    // result is empty.
    private String getStrOne(String str_name2) {
        String[] str = str_name2.split("、");
        StringBuffer sb = new StringBuffer();
        StringBuffer sb_zh = new StringBuffer();
        int index = 0;
        for (int i = 0; i < str.length; i++) {
            sb.append(str[i]);
            sb.append("、");
            Paint paint = new Paint();
            paint.setTextSize(14);
            int length = Utils.dip2px(MarketDetail.this, paint.measureText(sb.toString()));
            if (length > wid) {
                for (int j = index; j < i; j++) {
                    sb_zh.append(str[j] + "、");
                }
                sb_zh.append("\n");
                break;
            }
        }
        if (sb_zh.length() == 0) {
            sb_zh = sb;
        }
        String more = sb_zh.toString();
        return more.substring(0, more.length() - 1);
    }

    // Wraps the "、"-separated items into lines of at most wid for the expanded view. When adding
    // an item overflows, the items since the last break are written with a newline, and the
    // overflowing item starts the next line. The final line is written at the last index, and the
    // trailing character is trimmed. For example, with A, B, C and the overflow at C, the result
    // is "A、B、\nC".
    private String getStrMore(String str_name2) {
        String[] str = str_name2.split("、");
        StringBuffer sb = new StringBuffer();
        StringBuffer sb_zh = new StringBuffer();
        int index = 0;
        for (int i = 0; i < str.length; i++) {
            sb.append(str[i]);
            sb.append("、");

            Paint paint = new Paint();
            paint.setTextSize(14);
            int length = Utils.dip2px(MarketDetail.this, paint.measureText(sb.toString()));
            if (length > wid) {
                for (int j = index; j < i; j++) {
                    sb_zh.append(str[j] + "、");
                }
                sb_zh.append("\n");
                index = i;
                sb = new StringBuffer();
                sb.append(str[i] + "、");
            }

            if (i == (str.length - 1)) {
                sb_zh.append(sb.toString());
            }
        }
        String more = sb_zh.toString();
        return more.substring(0, more.length() - 1);
    }

    // Fills the shared bottom dialog with one row per string. Type 0 dials the tapped number. Type
    // 1 sends error type position + 1, unless that value is already in error_numder. Either way
    // the dialog is dismissed and the list is cleared after a tap.
    private void showPhoneDialog(List<String> phone_list, final int type) {
        phone_view = getLayoutInflater().inflate(R.layout.phone_list, null);
        TextView tv_title =(TextView) phone_view.findViewById(R.id.tv_title);
        if (1 == type)
        {
           tv_title.setText("请选择错误类型");
        }
        // The list class ListViewNoScrollView is used as it stands.
        ListViewNoScrollView p_list = (ListViewNoScrollView) phone_view.findViewById(R.id.listView);
        PhonesListAdapter mAdapter = new PhonesListAdapter(this, phone_list);
        p_list.setAdapter(mAdapter);
        p_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                if (type == 0) {
                    goPhone(phone_list.get(arg2));
                }
                if (1 == type){
                    // The row position becomes the error type: the first reason sends "1" and the
                    // fourth sends "4".
                    String value = (arg2 + 1) + "";
                    if (!error_numder.contains(value)) {
                        goError(value);
                    } else {
                        App.getApp().showAlertToast(
                                MarketDetail.this,
                                "重复提示", "您已经报错成功", 0);
                    }
                }
                down_dialog.dismiss();
                // This clears the same list object the adapter holds, which is also the activity's
                // phone_list, so the next dialog starts from an empty list.
                phone_list.clear();
            }
        });
        showDownDialog(phone_view);
    }

    // Adapter for the picker rows. It keeps the passed list by reference and reads rows by
    // position from it.
    public class PhonesListAdapter extends BaseAdapter {

        private Context context = null;
        private List<String> phone_list;

        public PhonesListAdapter(Context context, List<String> phone_list2) {
            this.context = context;
            this.phone_list = phone_list2;
        }

        @Override
        public int getCount() {
            return phone_list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Reuses the recycled row view when one is given, and inflates item_phones_list otherwise.
         */
        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            if (view == null) {
                view = View.inflate(context, R.layout.item_phones_list, null);
            }

            TextView tv_name = (TextView) view.findViewById(R.id.phone__name);
            tv_name.setText(phone_list.get(position).toString());
            return view;
        }

    }

    // Closes the shared bottom dialog and empties the picker list. The View parameter matches the
    // signature of a layout onClick handler.
    public void close(View v) {
        down_dialog.dismiss();
        phone_list.clear();
    }

    // Dials the number picked in the phone dialog and closes that dialog. Unlike goPhone(), it
    // does not post a call record.
    public void goPhone(String phone) {
        Uri uri = Uri.parse("tel:" + phone);
        Intent intent = new Intent(Intent.ACTION_CALL, uri);
        startActivity(intent);
        down_dialog.dismiss();
    }

    // A TextWatcher that rewrites its TextView's text to use "、" as the item separator, and
    // measures where the last line would need to break.
    @SuppressWarnings("deprecation")
    class MyTextWatcher implements TextWatcher {
        Context c;
        TextView tv;

        public MyTextWatcher(Context c, TextView tv) {
            super();
            this.c = c;
            this.tv = tv;
        }



        @Override
        public void afterTextChanged(Editable edit) {
            String src = edit.toString();
            // Text without any ASCII or full-width comma goes to the measuring path. Text with
            // commas is rewritten in the else branch.
            if (!src.contains(",") && !src.contains("，")) {
                String src_start = null;
                int src_start_len = 0;
                // Only the part from the last newline onward is measured. The earlier lines are
                // kept in src_start, and their length is used to offset positions later.
                if (src.contains("\n")) {
                    int seperator = src.lastIndexOf("\n");
                    src_start = src.substring(0, seperator);
                    src = src.substring(seperator);
                    src_start_len = src_start.length();
                }
                // Before layout the view reports width 0, and the method returns without
                // measuring.
                int width = tv.getMeasuredWidth();
                if (width == 0)
                    return;
                Paint paint = new Paint();
                paint.setTextSize(14);
                int length = Utils.dip2px(c, paint.measureText(src));
                // 20 px of slack is added to the measured width before the line counts as too
                // long.
                if (length + 20 > width) {
                    StringBuffer des = new StringBuffer();
                    String[] ss = src.split("[,，、]");
                    if (!Util.isEmpty(src_start))
                        des.append(src_start);
                    // Splits on ASCII or full-width commas and "、", accumulating each segment's
                    // width plus a separator. At the first segment that overflows, des receives a
                    // newline followed by the rest of the line, starting at the position reached
                    // so far.
                    for (int i = 0, ssl[] = new int[ss.length], cur_length = 0; i < ss.length; i++) {
                        ssl[i] = Utils.dip2px(c, paint.measureText(ss[i] + "、"));
                        if (ssl[i] + cur_length > width) {
                            String end = src.substring(des.length() - src_start_len);
                            des.append("\n" + end);
                            return;
                        } else {
                            cur_length += ssl[i];
                            des.append(ss[i] + "、");
                        }
                    }
                }

            } else {
                // Replaces every ASCII or full-width comma with "、" through setText.
                tv.setText(src.replaceAll("[,，]", "、"));
            }

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {
        }
    }

    // Posts a call record (shop id, dialled phone string, and user id when logged in) with 2000 ms
    // timeouts. Success and failure are both ignored, so the call itself never waits on it.
    private void callRecord() {
        UserInfo u = Store.User.queryMe();
        RequestParams params = new RequestParams();
        params.addBodyParameter("shops_id", shops_id);
        params.addBodyParameter("phone", merchant.phone);
        if (u != null && u.isLogin()) {
            params.addBodyParameter("user_id", u.user_id);
        }
        String url = "https://app.shop-service.example/home/shops/callrecord";
        HttpUtils http = new HttpUtils();
        http.configTimeout(2000);
        http.configSoTimeout(2000);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
            }
        });

    }
    
    // Fills the screen from merchant when loadData posts what == 1. It shows the map, photos,
    // first impressions, opening hours, the four service sections, delivery info, prices, phone,
    // collect state, stars and vote counts. The content and bottom bar are made visible only at
    // the end.
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                // The map preview is built only when the Intent's is_authentic is "0". initMapView
                // must come first because it binds map_line1 to map_line3.
                if (is_authentic != null && "0".equals(is_authentic)) {
                    initMapView();
                    lineMapView.setVisibility(View.VISIBLE);
                    map_line1.setVisibility(View.VISIBLE);
                    map_line2.setVisibility(View.VISIBLE);
                    map_line3.setVisibility(View.VISIBLE);
                    map_line4.setVisibility(View.VISIBLE);
                    map_line5.setVisibility(View.VISIBLE);
                }
                
                // A photo count that is null, empty or "0" hides the counter and leaves the head
                // image without a click listener.
                if (merchant.photonum != null && !"".equals(merchant.photonum) && !"0".equals(merchant.photonum)) {
                    mark_count.setVisibility(View.VISIBLE);
                    mark_count.setText(merchant.photonum);
                    img_head.setOnClickListener(MarketDetail.this);
                }else{
                    mark_count.setVisibility(View.GONE);
                }
                
                List<MerchantResult.FirstImpress> firstImpress = merchant.firstImpress;
                // With no first impressions, the label, the container, the row and its divider are
                // all hidden.
                if (firstImpress != null && firstImpress.size() > 0) {
                    ll_first_impress.setVisibility(View.VISIBLE);
                    initBtn(firstImpress);
                    first.setVisibility(View.VISIBLE);
                }else{
                    txt_impress.setVisibility(View.GONE);
                    ll_first_impress.setVisibility(View.GONE);
                    first.setVisibility(View.GONE);
                    first_devi.setVisibility(View.GONE);
                }
                
                StringBuffer basic_service = new StringBuffer();
                StringBuffer added_service = new StringBuffer();
                StringBuffer chart_service = new StringBuffer();
                String start_time = merchant.manage_starttime;
                String end_time = merchant.manage_endtime;
                // A merchant.is_delivery of "1" puts a delivery label first in the chart feature
                // list, before any server-supplied entries.
                if ("1".equals(merchant.is_delivery)) {
                    chart_service.append("可送货" + "、");
                }
                
                // Opening hours are shown only when both times are present. Each time is split on
                // ":" and only the first two parts (hour and minute) are used, so at least one
                // colon is needed.
                if (start_time == null || start_time.isEmpty() || end_time == null || end_time.isEmpty()) {
                }else{
                    String[] manage_starttime = start_time.split(":");
                    String[] manage_endtime = end_time.split(":");
                    // Equal start and end hour and minute are treated as open all day and shown as
                    // 00:00 to 23:59. For example, 09:00 and 21:30 are passed through as they are.
                    if (manage_starttime[0].equals(manage_endtime[0]) && manage_starttime[1].equals(manage_endtime[1]) ) {
                        String manage_time = getString(R.string.manage_time, "00:00", "23:59");
                        mark_time.setText(manage_time);
                    }else{
                        String manage_time = getString(R.string.manage_time, manage_starttime[0] + ":" + manage_starttime[1], manage_endtime[0] + ":" + manage_endtime[1]);
                        mark_time.setText(manage_time);
                    }
                }
                
                // The condition groups as (list non-empty) or (delivery label present). So a shop
                // with only the delivery flag still keeps the chart section, and the null check
                // guards the loop in that case.
                if (merchant.chart_service != null && merchant.chart_service.size() > 0 || chart_service.length() > 0) {
                    if (merchant.chart_service != null) {
                        for (MerchantResult.Chart_service chart : merchant.chart_service) {
                            chart_service.append(chart.desc + "、");
                        }
                    }
                }else{
                    rela_chart.setVisibility(View.GONE);
                    chart_devi.setVisibility(View.GONE);
                }
                
                // wid is the screen width minus the measured label width and 30 dp of margin. For
                // example, a 1080 px screen, a 200 px label and 90 px of margin leave 790 px.
                // getStrOne and getStrMore, and the width checks below, all depend on this value.
                TextPaint paints = txt_scope.getPaint();
                int mid_width = (int) paints.measureText("服务范围：");
                int left_right = DeviceInfo.dip2px(MarketDetail.this, 30);
                wid = s_width - mid_width - left_right;
                String names = merchant.deliveryscope;
                // Delivery-scope items may be separated by ASCII or full-width commas. Both are
                // turned into "、" so that getStrOne and getStrMore can split on one separator.
                if (names != null && (names.contains(",") || names.contains("，"))) {
                    str_name = names.replace(",", "、").replace("，", "、");
                } else {
                    str_name = names;
                }
                if (!TextUtils.isEmpty(str_name)) {
                    txt_scope_single_value.setText(str_name);
                    Paint paint = new Paint();
                    paint.setTextSize(14);
                    int t_width = Utils.dip2px(MarketDetail.this, paint.measureText(str_name.toString()));
                    // Text wider than wid shows the expand arrow and only its first fitting line.
                    // Tapping the row then swaps to the wrapped full text.
                    if (t_width > wid) {
                        txt_scope_single_img.setVisibility(View.VISIBLE);
                        txt_scope_single_value.setText(getStrOne(str_name));
                    } else {
                        // Text that fits disables the single row, so the expand listener
                        // registered below does not respond to taps.
                        rela_scope_single.setEnabled(false);
                        txt_scope_single_value.setText(str_name);
                        // 服务范围直接赋值
                    }
                } else {
                    rela_scope.setVisibility(View.GONE);
                    scope_devi.setVisibility(View.GONE);
                }

                // These two listeners flip between the collapsed and the expanded row. Each flip
                // re-derives the text from str_name with the current wid.
                rela_scope_single.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        rela_scope_single.setVisibility(View.GONE);
                        rela_scope_more.setVisibility(View.VISIBLE);
                        txt_scope_more_value.setText(getStrMore(str_name));
                    }
                });
                rela_scope_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        rela_scope_single.setVisibility(View.VISIBLE);
                        rela_scope_more.setVisibility(View.GONE);
                        txt_scope_single_value.setText(getStrOne(str_name));
                    }
                });

                // The chart text is taken back from the view after initStringValue has trimmed the
                // trailing separator, then normalised and measured like the delivery scope.
                initStringValue(txt_chart_single_value, chart_service, chart_service_string);
                String chart_str = txt_chart_single_value.getText().toString();
                if (chart_str.contains(",") || chart_str.contains("，")) {
                    str_chart = chart_str.replace(",", "、").replace("，", "、");
                } else {
                    str_chart = chart_str;
                }
                if (!TextUtils.isEmpty(str_chart)) {
                    
                    txt_chart_single_value.setText(str_chart);
                    Paint paint = new Paint();
                    paint.setTextSize(14);
                    int t_width = Utils.dip2px(MarketDetail.this, paint.measureText(str_chart.toString()));
                    if (t_width > wid) {
                        txt_chart_single_img.setVisibility(View.VISIBLE);
                        txt_chart_single_value.setText(getStrOne(str_chart));
                    } else {
                        rela_chart_single.setEnabled(false);
                        txt_chart_single_value.setText(str_chart);
                    }
                }else {
                    rela_chart.setVisibility(View.GONE);
                    chart_devi.setVisibility(View.GONE);
                }
                
                rela_chart_single.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        rela_chart_single.setVisibility(View.GONE);
                        rela_chart_more.setVisibility(View.VISIBLE);
                        txt_chart_more_value.setText(getStrMore(str_chart));
                    }
                });
                rela_chart_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        rela_chart_single.setVisibility(View.VISIBLE);
                        rela_chart_more.setVisibility(View.GONE);
                        txt_chart_single_value.setText(getStrOne(str_chart));
                    }
                });

                // Basic services follow the same pattern: collect the descriptions, trim,
                // normalise, then measure against wid. An empty list hides both the section and
                // its divider.
                if (merchant.basic_service != null && merchant.basic_service.size() > 0) {
                    for (MerchantResult.Basic_service basic : merchant.basic_service) {
                        basic_service.append(basic.desc + "、");
                    }
                }else{
                    rela_basic.setVisibility(View.GONE);
                    basic_devi.setVisibility(View.GONE);
                }

                initStringValue(txt_basic_single_value, basic_service, basic_service_string);
                String basic_str = txt_basic_single_value.getText().toString();

                if (basic_str.contains(",") || basic_str.contains("，")) {
                    str_basic = basic_str.replace(",", "、").replace("，", "、");
                } else
                    str_basic = basic_str;
                
                if (!TextUtils.isEmpty(str_basic)) {
                    txt_basic_single_value.setText(str_basic);
                    Paint paint = new Paint();
                    paint.setTextSize(14);
                    int t_width = Utils.dip2px(MarketDetail.this, paint.measureText(str_basic.toString()));
                    if (t_width > wid) {
                        txt_basic_single_img.setVisibility(View.VISIBLE);
                        txt_basic_single_value.setText(getStrOne(str_basic));
                    } else {
                        rela_basic_single.setEnabled(false);
                        txt_basic_single_value.setText(str_basic);
                    }
                }else{
                    rela_basic.setVisibility(View.GONE);
                    basic_devi.setVisibility(View.GONE);
                }
                
                rela_basic_single.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        rela_basic_single.setVisibility(View.GONE);
                        rela_basic_more.setVisibility(View.VISIBLE);
                        txt_basic_more_value.setText(getStrMore(str_basic));
                    }
                });
                rela_basic_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        rela_basic_single.setVisibility(View.VISIBLE);
                        rela_basic_more.setVisibility(View.GONE);
                        txt_basic_single_value.setText(getStrOne(str_basic));
                    }
                });

                // Added services are handled exactly like the basic ones, with their own views,
                // expand arrow and str_added.
                if (merchant.added_service != null && merchant.added_service.size() > 0) {
                    for (MerchantResult.Added_service added : merchant.added_service) {
                        added_service.append(added.desc + "、");
                    }
                }else{
                    rela_added.setVisibility(View.GONE);
                    added_devi.setVisibility(View.GONE);
                }

                initStringValue(txt_added_single_value, added_service, added_service_string);
                String added_str = txt_added_single_value.getText().toString();

                if (added_str.contains(",") || added_str.contains("，")) {
                    str_added = added_str.replace(",", "、").replace("，", "、");
                } else
                    str_added = added_str;
                
                if (!TextUtils.isEmpty(str_added)) {
                    txt_added_single_value.setText(str_added);
                    Paint paint = new Paint();
                    paint.setTextSize(14);
                    int t_width = Utils.dip2px(MarketDetail.this, paint.measureText(str_added.toString()));
                    if (t_width > wid) {
                        txt_added_single_img.setVisibility(View.VISIBLE);
                        txt_added_single_value.setText(getStrOne(str_added));
                    } else {
                        rela_added_single.setEnabled(false);
                        txt_added_single_value.setText(str_added);
                    }
                }else{
                    rela_added.setVisibility(View.GONE);
                    added_devi.setVisibility(View.GONE);
                }
                
                rela_added_single.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        rela_added_single.setVisibility(View.GONE);
                        rela_added_more.setVisibility(View.VISIBLE);
                        txt_added_more_value.setText(getStrMore(str_added));
                    }
                });
                rela_added_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        rela_added_single.setVisibility(View.VISIBLE);
                        rela_added_more.setVisibility(View.GONE);
                        txt_added_single_value.setText(getStrOne(str_added));
                    }
                });
                
                // The whole services block is hidden only when the delivery scope, all three
                // server lists and the local delivery label are all empty.
                if (TextUtils.isEmpty(merchant.deliveryscope) && (merchant.chart_service == null || merchant.chart_service.size() <= 0)
                        && (merchant.basic_service == null || merchant.basic_service.size() <= 0)
                        && (merchant.added_service == null || merchant.added_service.size() <= 0)
                        && chart_service.length() <= 0
                        ) {
                    all_not.setVisibility(View.GONE);
                }else{
                    all_not.setVisibility(View.VISIBLE);
                }

                // A delivery flag of "0" from the Intent hides the delivery block and its line.
                if ("0".equals(is_delivery)) {
                    mark_server.setVisibility(View.GONE);
                    mark_line.setVisibility(View.GONE);
                } else if ((merchant.delivery_starttime != null
                        && !merchant.delivery_starttime.isEmpty()
                        && merchant.delivery_endtime != null
                        && !merchant.delivery_endtime.isEmpty())) {
                }
                

                // Loads the thumbnail through BitmapUtils, which shows the default picture while
                // loading and on failure. The Weibo share later saves whatever this image view
                // displays.
                bitmapUtils.display(img_head, merchant.thumbs);
                mark_name.setText(merchant.shops_name);
                mark_server_address.setText(merchant.address);

                // A delivery time that is missing, empty or "0" is shown as a fixed 30 minutes;
                // for example, "45" becomes 45 plus the minutes unit.
                if (merchant.delivery_time != null
                        && !"".equals(merchant.delivery_time) && !"0".equals(merchant.delivery_time)) {
                    mark_server_time.setText(merchant.delivery_time + "分钟");
                } else {
                    mark_server_time.setText("30分钟");
                }
                
                // The minimum order price and the service price are shown as given, each after a
                // currency sign.
                mark_start_price.setText("￥" + merchant.minprice);
                mark_server_price.setText("￥" + merchant.server_price);

                // Only the first two comma-separated numbers are shown in the row. For example,
                // "111,222,333" shows "111,222", while tapping the row lists all three.
                if (merchant.phone != null && !merchant.phone.isEmpty()) {
                    rl_tel.setVisibility(View.VISIBLE);
                    tel_devi.setVisibility(View.VISIBLE);
                    String[] phone_length = merchant.phone.split(",");

                    if (phone_length.length > 1) {
                        mark_server_tel.setText(phone_length[0] + "," + phone_length[1]);
                    } else {
                        mark_server_tel.setText(phone_length[0]);
                    }
                }else{
                    rl_tel.setVisibility(View.GONE);
                    tel_devi.setVisibility(View.GONE);
                }
                
                // The collect icon follows is_collect: "1" shows the collected form and anything
                // else the empty form.
                String is_store = merchant.is_collect;
                if ("1".equals(is_store)) {
                    iv_collect.setBackgroundResource(R.drawable.detail_collect);
                } else {
                    iv_collect.setBackgroundResource(R.drawable.detail_collect_un);
                }

                // The star row is rebuilt from scratch each time. The integer part of shops_star
                // is used and capped at five, so "4.5" gives four filled stars and one empty star,
                // and "7" gives five filled stars.
                int shopLevel = 0;
                int shopLevelMax = 5;
                mark_stars.removeAllViews();
                String st = merchant.shops_star;
                if (st != null && !"".equals(st)) {
                    shopLevel = Integer.parseInt(merchant.shops_star
                            .split("\\.")[0]);
                }
                if (shopLevel > shopLevelMax)
                    shopLevel = shopLevelMax;
                for (int i = 0; i < shopLevel; i++) {
                    ImageView img = new ImageView(MarketDetail.this);
                    LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(width, width);
                    // Every star except the first gets a 3 px left margin. The empty-star loop
                    // continues the same index, so the margins stay consistent across both loops.
                    if (i != 0) {
                        llParam.leftMargin = 3;
                    }

                    img.setLayoutParams(llParam);
                    img.setBackgroundResource(R.drawable.star);
                    mark_stars.addView(img);
                }
                for (int i = shopLevel; i < shopLevelMax; i++) {
                    ImageView img = new ImageView(MarketDetail.this);
                    LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(width, width);
                    if (i != 0) {
                        llParam.leftMargin = 3;
                    }
                    img.setLayoutParams(llParam);
                    img.setBackgroundResource(R.drawable.star_no);
                    mark_stars.addView(img);
                }
                // Distance comes from the Intent. The two vote counts come from the record and are
                // updated again by doPraise.
                mark_distance.setText(dis);
                tv_praise_ok.setText(merchant.top);
                tv_praise_cancel.setText(merchant.step);

                // Content and bottom bar become visible only after everything above is filled. A
                // later failed reload hides them again.
                detail_scroll.setVisibility(View.VISIBLE);
                bottom.setVisibility(View.VISIBLE);

                break;
            }
        }

    };
    private View map_line4;
    private View map_line5;
    private String basic_service_string;
    private String added_service_string;
    private String chart_service_string;
    // The first-impressions container and the overall services block, bound in initView and shown
    // or hidden by mHandler.
    private LinearLayout ll_first_impress;
    private LinearLayout all_not;
    
}
