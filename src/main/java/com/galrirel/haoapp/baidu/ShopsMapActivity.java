/*
 * Shows the current page of shops from the app-wide applist as markers on a Baidu map, plus one
 * marker for the user's position read from the "geocode" preferences. addInfosOverlay draws the
 * markers and appends a market_dot entry for that position to the shared list. Every path that
 * leaves the page or redraws therefore removes market_dot first. Paging buttons broadcast a load
 * intent carrying the new page number. A "markerrefresh" broadcast, which this activity also sends
 * once the map has loaded, triggers the redraw and re-enables the next button.
 */
package com.galrirel.haoapp.baidu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.bean.MarketsResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.alnovik.util.PreferenceUtil;
import net.alnovik.util.app.App;

/**
 * 商铺地图类
 */
public class ShopsMapActivity extends Activity implements View.OnClickListener {

    private ImageButton titlebar_right_image;
    private TextView titlebar_mid_text;
    private MapView mMapView;  // MapView 是地图主控件
    private BaiduMap mBaiduMap;  // 用于控制地图
    /**
     * 1-based page number; the label and the next-page check both count 10 shops per page.
     */
    private int no_page =1;
    private Button map_left;
    private Button map_right;
    private Button map_center;
    /**
     * Saved position split on commas: index 0 is used as longitude and index 1 as latitude.
     */
    private String[] points;
    /**
     * Reused for both icons; after addInfosOverlay it holds the position-dot icon.
     */
    private BitmapDescriptor mIconMaker;
    private LatLng stPiont;
    private TextView shops_page;
    /**
     * Entry for the user's position that addInfosOverlay appends to applist; each redraw builds a
     * new one, and removal from the list goes through this reference.
     */
    private MarketsResult.Markets market_dot;
    private PreferenceUtil share;
    /**
     * Pixel size from the star_width dimension, passed on to LiOverlayManager.
     */
    private int width;
    private final String mPageName = "ShopsMapActivity";
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopsmap);
        // finish() only schedules the close, so onCreate stops here itself: everything below
        // needs applist.
        if (App.getApp().applist == null) {
            finish();
            return;
        }
        // Falls back to page 1 when the extra is absent.
        no_page = getIntent().getIntExtra("currentPage", 1);
        width = (int) getResources().getDimension(R.dimen.star_width);
        share = new PreferenceUtil();
        share.init(this, "geocode");
        points = share.getString("pointloc", "").split(",");
        // LatLng takes latitude first, hence points[1] before points[0].
        stPiont = new LatLng(Double.parseDouble(points[1]),Double.parseDouble(points[0]));
        map_left = (Button)findViewById(R.id.map_left);
        map_left.setOnClickListener(this);
        map_right = (Button)findViewById(R.id.map_right);
        map_right.setOnClickListener(this);
        shops_page = (TextView)findViewById(R.id.shops_page);
        // Range of shop numbers on this page; for example, page 2 with 10 entries gives 11-20.
        shops_page.setText("第" +((no_page -1) * 10 + 1) + "-" + ((no_page -1) * 10 +App.getApp().applist.size()) + "个商户");
        Drawable background = shops_page.getBackground();
        // Alpha 105 out of 255 makes the label background partly see-through.
        background.setAlpha(105);
        map_center = (Button)findViewById(R.id.map_center);
        map_center.setOnClickListener(this);
        initTitle();
        mMapView = (MapView)findViewById(R.id.shops_map);
        // Hides the map's built-in zoom buttons by finding ZoomControls among the MapView's
        // children.
        int childCount = mMapView.getChildCount();  
        for (int i = 0; i < childCount; i++) {  
            View child = mMapView.getChildAt(i);  
            if (child instanceof ZoomControls) {  
                child.setVisibility(View.INVISIBLE);  
            }  
        } 
        mBaiduMap = mMapView.getMap();
        // Markers are drawn before the zoom is set to 15, and the overlay manager's zoomToSpan
        // runs inside addInfosOverlay.
        this.addInfosOverlay(App.getApp().applist);
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(15);
        mBaiduMap.setMapStatus(u);
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Fires the receiver below, so the markers are drawn a second time once the map
                // has loaded.
                sendBroadcast(new Intent("android.intent.action.markerrefresh"));
            }
        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            
            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }
            
            @Override
            public void onMapClick(LatLng arg0) {
                // A tap on open map hides any info window; POI taps are not consumed.
                mBaiduMap.hideInfoWindow();
            }
        });
        // Registered only at the end of onCreate, which is why onDestroy unregisters only when the
        // map view exists.
        markerservice = new MarkerRefreshBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.markerrefresh");
        registerReceiver(markerservice, filter);
    }

    /**
     * 
     * @Title: initTitle
     * @Description: 初始化标题栏
     */
    private void initTitle() {
        LinearLayout layout = (LinearLayout)findViewById(R.id.titlebar_linear_left);
        layout.setOnClickListener(this);
        titlebar_right_image = (ImageButton)findViewById(R.id.titlebar_right_image);
        titlebar_right_image.setBackgroundResource(R.drawable.map_list);
        layout = (LinearLayout)findViewById(R.id.titlebar_linear_right);
        layout.setOnClickListener(this);
        titlebar_right_image.setVisibility(View.VISIBLE);
        titlebar_mid_text = (TextView)findViewById(R.id.titlebar_mid_text);
        titlebar_mid_text.setText("周边商铺");
    }

    /**
     * Redraws all markers for infos: clears the map, then adds one marker per shop with a zIndex
     * equal to its index. It then appends market_dot to infos and adds the position marker. The
     * list is changed in place, so callers must remove market_dot before calling again, or the old
     * position entry stays in the list as a shop. A lat or lng that Double.parseDouble cannot read
     * throws here.
     */
    public void addInfosOverlay(List<MarketsResult.Markets> infos) {
        List<OverlayOptions> lists = new ArrayList<OverlayOptions>();
        mBaiduMap.clear();
        // add marker overlay
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.iconoverlay, null);
        mIconMaker = BitmapDescriptorFactory.fromView(v);
        for (int i = 0; i < infos.size(); i++) {
            MarketsResult.Markets info = infos.get(i);
            double lat = Double.parseDouble(info.lat);
            double lng = Double.parseDouble(info.lng);
            LatLng latLng = new LatLng(lat,lng);
            OverlayOptions overlayOptions = new MarkerOptions()
            .position(latLng)
            .icon(mIconMaker)
            .zIndex(i);
            Marker marker = (Marker)( mBaiduMap.addOverlay(overlayOptions));
            lists.add(overlayOptions);
        }
        market_dot = new MarketsResult.Markets();
        market_dot.shops_name = "您当前所在位置";
        market_dot.lat = points[1];
        market_dot.lng = points[0];
        infos.add(market_dot);
        View v1 = inflater.inflate(R.layout.dotoverlay, null);
        mIconMaker = BitmapDescriptorFactory.fromView(v1);
        // After the append, size()-1 equals the number of shops: 10 shops with zIndex 0-9 put the
        // dot at 10, above them all.
        OverlayOptions overlayOptions_st = new MarkerOptions()
        .position(stPiont)
        .icon(mIconMaker)
        .zIndex(infos.size()-1);
        Marker marker2 = (Marker)( mBaiduMap.addOverlay(overlayOptions_st));
        lists.add(overlayOptions_st);
        // The manager receives both the marker options and infos, whose last entry is market_dot,
        // and is set as the marker click listener.
        LiOverlayManager overlayManager = new LiOverlayManager(mBaiduMap,this,infos,width);
        overlayManager.setData(lists);
        mBaiduMap.setOnMarkerClickListener(overlayManager);
        overlayManager.addToMap();
        overlayManager.zoomToSpan();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_linear_left:
            case R.id.titlebar_linear_right:
                // Both title-bar sides close the map: market_dot leaves the shared list before the
                // destroy broadcast carries the current page.
                App.getApp().applist.remove(market_dot);
                Intent right_image = new Intent("android.intent.action.destory");
                right_image.putExtra("no_page", no_page);
                sendBroadcast(right_image);
                finish();
                break;
            case R.id.map_left:
                // There is no page before page 1; the number is lowered before it is broadcast.
                if (no_page >1) {
                    App.getApp().applist.remove(market_dot);
                    no_page--;
                    Intent left = new Intent("android.intent.action.onload.pre");
                    left.putExtra("no_page", no_page);
                    sendBroadcast(left);
                }
                break;
            case R.id.map_right:
                // While the map is shown, applist holds the shops plus market_dot, so 11 means a
                // full page of 10 shops and a next page may exist.
                if (App.getApp().applist.size()==11) {
                    App.getApp().applist.remove(market_dot);
                    no_page++;
                    Intent right = new Intent("android.intent.action.onload");
                    right.putExtra("no_page", no_page);
                    sendBroadcast(right);
                    // Stays disabled until the markerrefresh receiver re-enables it, so repeated
                    // taps send only one load.
                    map_right.setEnabled(false);
                }
                break;
            case R.id.map_center:
                // Centres on the saved position without changing the zoom.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(stPiont);
                mBaiduMap.animateMapStatus(u);
                break;
        }
    }

    private MarkerRefreshBroadcast markerservice;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) { // null when onCreate stopped early without a list
            mMapView.onDestroy();
            unregisterReceiver(markerservice);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Runs the same cleanup as the title-bar buttons; returns false for every key, back
            // included, without calling super.
            App.getApp().applist.remove(market_dot);
            Intent right = new Intent("android.intent.action.destory");
            right.putExtra("no_page", no_page);
            sendBroadcast(right);
            finish();
        }
        return false;
    }
    
    private class MarkerRefreshBroadcast extends BroadcastReceiver{
        
        @Override
        public void onReceive(Context context, Intent data) {

            String action = data.getAction();

            if("android.intent.action.markerrefresh".equals(action)){
                // Removes the old position entry first, so the label counts only shops and
                // addInfosOverlay appends a fresh one.
                App.getApp().applist.remove(market_dot);
                shops_page.setText("第" +((no_page -1) * 10 + 1) + "-" + ((no_page -1) * 10 +App.getApp().applist.size()) + "个商户");
                ShopsMapActivity.this.addInfosOverlay(App.getApp().applist);
                map_right.setEnabled(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start here pairs with the page end in onPause under the same name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        // onCreate may have returned early and left mMapView null, hence the null checks here and
        // in onPause.
        if (App.getApp().applist == null) {
            finish();
        }
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

   

}
