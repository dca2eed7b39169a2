/*
 * Shows a walking route from the user's saved position to a shop with an estimated walking time,
 * or only the shop marker when no route is requested. onCreate reads the shop name and coordinates
 * from the intent and the start point from the "geocode" preferences; with a start point, a
 * connected network and at most 3000 m straight-line distance it requests a walking route, whose
 * result callback draws the route and calls nodeClick1 for the time label. The "other" button,
 * wired only when a start point exists, lists installed external map apps in a dialog whose
 * buttons come back through onClick and pass start and end to those apps.
 */
package com.galrirel.haoapp.baidu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.shoppingcart.DialogUtil;

import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.alnovik.util.NetUtil;
import net.alnovik.util.PreferenceUtil;
import net.alnovik.util.app.App;

/*
 * This class demonstrates how to get route planning result with route search.
 */
public class RoutePlanDemo extends Activity implements BaiduMap.OnMapClickListener,
		OnGetRoutePlanResultListener, View.OnClickListener {
	int nodeIndex = -2;
	private RouteLine route = null;
	OverlayManager routeOverlay = null;
	boolean useDefaultIcon = false;
	private MapView mMapView = null;
	private BaiduMap mBaidumap = null;
	private RoutePlanSearch mSearch = null;
	private LatLng stPiont;
	private LatLng enPiont;
	private TextView walk_time;
	private String shops_name;
	private PreferenceUtil share;
	private Dialog dialog;
	/**
	 * Pi scaled by 3000/180; bdToGao multiplies coordinates by it inside its small sine and cosine
	 * corrections.
	 */
	private double xPi = Math.PI * 3000.0 / 180.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routeplan);
		shops_name = getIntent().getStringExtra("shops_name");

		mMapView = (MapView) findViewById(R.id.map);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		//去掉地图缩放图标
		int count = mMapView.getChildCount();
		for ( int i = 0; i < count; i++ ) {
			View child = mMapView.getChildAt(i);
			if ( child instanceof ZoomControls ) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		mBaidumap = mMapView.getMap();

		mBaidumap.getUiSettings().setCompassEnabled(false);
		walk_time = (TextView) findViewById(R.id.walk_time);
		// 地图点击事件处理
		mBaidumap.setOnMapClickListener(this);
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		String lng = getIntent().getStringExtra("lng");
		String lat = getIntent().getStringExtra("lat");
		// Missing or non-numeric lat/lng extras make parseDouble throw here, before anything is
		// drawn.
		enPiont = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
		share = new PreferenceUtil();
		share.init(this, "geocode");
		// Stored as "longitude,latitude", so point[1] is the latitude; an empty string means no
		// known start, and only the shop marker is shown.
		String pointloc = share.getString("pointloc", "");
		if (pointloc.isEmpty()) {
			addInfosOverlay();
		} else {
			String[] point = pointloc.split(",");
			stPiont = new LatLng(Double.parseDouble(point[1]),
					Double.parseDouble(point[0]));
			double distance = DistanceUtil.getDistance(stPiont, enPiont);
			// When offline, neither branch runs: no marker or route is added and the walking-time
			// label is left as the layout set it.
			if (NetUtil.isConnected(this)) {
				// DistanceUtil gives metres, so a route is searched only for shops within 3 km in
				// a straight line; farther shops fall back to the marker view.
				if (distance <= 3000) {
					SearchButtonProcess();
				} else {
					addInfosOverlay();
				}
			}
			 // Wired only in this branch, so other() and other_gaode() can rely on stPiont being
			 // set.
			 Button other = (Button) findViewById(R.id.other);
			 other.setOnClickListener(this);
		}
	}

	public void SearchButtonProcess() {
		route = null;
		// Clears earlier overlays so a repeated search starts from a bare map; the result arrives
		// later in onGetWalkingRouteResult.
		mBaidumap.clear();
		PlanNode stNode = PlanNode.withLocation(stPiont);
		PlanNode enNode = PlanNode.withLocation(enPiont);

		mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(
				enNode));
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// A null result or any error code shows a toast and leaves the map as cleared by the
		// search.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			App.getApp().showToast("暂无步行路线");
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			TextView location = new TextView(getApplicationContext());
			location.setBackgroundResource(R.drawable.location_tips);
			location.setPadding(30, 20, 30, 50);
			location.setText(shops_name);
			// Labels the destination with the shop name; only the first returned route line is
			// used, both for drawing and for the time estimate.
			InfoWindow mInfoWindow = new InfoWindow(location, enPiont, 0);
			mBaidumap.showInfoWindow(mInfoWindow);
			route = result.getRouteLines().get(0);
			WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaidumap);
			// From here on, marker taps go to the route overlay.
			mBaidumap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
			nodeClick1();
		}
	}

	@SuppressWarnings("deprecation")
	public void nodeClick1() {
		// Adds the straight-line entrance-to-exit distance in metres of each walking step to a
		// starting 80, then divides by 80, giving one minute plus one per 80 m: steps of 400 m and
		// 320 m give 800 / 80 = "步行约10分钟". Other step types are skipped, and "##0" prints no
		// decimals, so 10.6 shows as 11.
		double sum = 80;
		for (int i = 0; i < route.getAllStep().size(); i++) {
			Object step = route.getAllStep().get(i);
			if (step instanceof WalkingRouteLine.WalkingStep) {
				LatLng nodeLocation = ((WalkingRouteLine.WalkingStep) step)
						.getEntrace().getLocation();
				LatLng nodeLocation2 = ((WalkingRouteLine.WalkingStep) step)
						.getExit().getLocation();
				double line = DistanceUtil.getDistance(nodeLocation,
						nodeLocation2);
				sum += line;
			}
		}
		DecimalFormat df = new DecimalFormat("##0");
		walk_time
				.setText(Html.fromHtml("<b>" + "步行约"
						+ df.format(sum / 80) + "分钟</b>"));

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {

	}

	// 定制RouteOverly
	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		/**
		 * Start and terminal icons come from the app's own drawables instead of the overlay's
		 * defaults.
		 */
		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		}
	}

	/**
	 * Any tap on the map itself hides the open info window, such as the shop label.
	 */
	@Override
	public void onMapClick(LatLng point) {
		mBaidumap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the route search and the map view, both created in onCreate.
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {// 点击事件的判断
		case R.id.back://返回
			finish();
			break;
		case R.id.other:
			// Turns the installed apps into a code: 1 both, 2 only the Baidu app, 3 only the other
			// package, 0 neither (with a toast); popWindow does nothing for 0.
			String[] packageNames = { "com.baidu.BaiduMap",
					"com.autonavi.minimap" };
			boolean baidu = isAvilible(this, packageNames[0]);
			boolean gaode = isAvilible(this, packageNames[1]);
			int map = 0;
			if (baidu || gaode) {
				if (baidu && !gaode) {
					map = 2;
				} else if (!baidu && gaode) {
					map = 3;
				} else {
					map = 1;
				}
			}else{
				App.getApp().showToast("未安装其他地图");
			}
			popWindow(map);
			break;
		case R.id.bt_baidu:// 百度地图
			// These two cases are taps on the dialog entries from popWindow, so dialog is already
			// set when they run.
			other();
			dialog.dismiss();
			break;
		case R.id.bt_gaode:// 高德地图
			other_gaode();
			dialog.dismiss();
			break;
		}

	}

	private void popWindow(int map) {
		if (map == 0)
			return;
		// A new dialog is built on each press, replacing the reference the entry cases dismiss.
		dialog = new Dialog(this, R.style.MyDialog2);
		View dialog_view = View.inflate(this, R.layout.dialog_map_select, null);
		dialog.setContentView(dialog_view);
		DialogUtil.setDialogConfig(dialog, getWindow(), 0.8f, 1);
		LinearLayout baidu = (LinearLayout) dialog_view
				.findViewById(R.id.bt_baidu);
		LinearLayout gaode = (LinearLayout) dialog_view
				.findViewById(R.id.bt_gaode);

		baidu.setOnClickListener(this);
		gaode.setOnClickListener(this);

		// Only the entries for installed apps are made visible, chosen by the code from onClick.
		if (map == 2) {// 百度
			baidu.setVisibility(View.VISIBLE);
		} else if (map == 3) {// 高德
			gaode.setVisibility(View.VISIBLE);
		} else if (map == 1) {// 百度高德
			baidu.setVisibility(View.VISIBLE);
			gaode.setVisibility(View.VISIBLE);
		}
		dialog.show();

	}

	/**
	 * Fallback view when there is no start point or the shop is too far: draws just the shop
	 * marker, centres the map on it at zoom 16, and sets the label saying no walking route is
	 * offered.
	 */
	public void addInfosOverlay() {
		mBaidumap.clear();
		OverlayOptions overlayOptions_en = new MarkerOptions().position(enPiont)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.location_orange)).zIndex(5);
		Marker marker = (Marker) mBaidumap.addOverlay(overlayOptions_en);

		mBaidumap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@SuppressWarnings("deprecation")
			@Override
			public void onMapLoaded() {
				TextView location = new TextView(getApplicationContext());
				location.setBackgroundResource(R.drawable.location_tips);
				location.setPadding(30, 20, 30, 50);
				location.setText(shops_name);
				Point p = mBaidumap.getProjection().toScreenLocation(enPiont);
				p.y = p.y - 47;
				mBaidumap.getProjection().fromScreenLocation(p);
			}
		});
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(enPiont, 16);
		mBaidumap.setMapStatus(u);
		walk_time
				.setText(Html.fromHtml("<b>" + "暂不提供步行路线" + "</b>"));
	}

	// 判断是否已经安装指定包名的应用
	private boolean isAvilible(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> packageInfos = packageManager
				.getInstalledPackages(0);
		// 用于存储所有已安装程序的包名
		List<String> packageNames = new ArrayList<String>();
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (packageInfos != null) {
			// Collects every installed package name, then checks membership; a null package list
			// counts as not installed.
			for (int i = 0; i < packageInfos.size(); i++) {
				String packName = packageInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}
		// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
		return packageNames.contains(packageName);
	}

	public void other() {
		try {
			Intent intent = Intent
					.getIntent("intent://map/direction?origin=latlng:"
							+ stPiont.latitude + "," + stPiont.longitude
							+ "| name:当前位置&destination=latlng:"
							+ enPiont.latitude + "," + enPiont.longitude
							+ "| name:目的地" + "&mode=walking&region=北京&src="
							+ "示例公司 | 示例应用" + "#Intent;"
							+ "scheme=bdapp;package=com.baidu.BaiduMap;end");
			startActivity(intent); // 启动调用
		} catch (URISyntaxException e) {

		}
	}

	// 高德地图导航
	public void other_gaode() {
		// This app's URI takes coordinates passed through bdToGao, whereas the Baidu URI gets them
		// unchanged.
		LatLng start = bdToGao(stPiont.longitude, stPiont.latitude);
		LatLng end = bdToGao(enPiont.longitude, enPiont.latitude);
		String pkg = "com.autonavi.minimap";// app的包名
		Uri mapUri = Uri
				.parse("androidamap://route?sourceApplication=示例应用&slat="
						+ start.latitude + "&slon=" + start.longitude
						+ "&sname=当前位置&dlat=" + end.latitude + "&dlon="
						+ end.longitude + "&dname=目的地" + "&dev=0&m=3&t=4&showType=1");

		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setData(mapUri);
		intent.setPackage(pkg);
		// No install check here: the entry is shown only when onClick found the package.
		startActivity(intent);

	}

	/**
	 * Takes longitude first but returns a LatLng with latitude first. It shifts the point by fixed
	 * offsets, turns it into radius z and angle theta, nudges each by a tiny term that depends on
	 * the other coordinate times xPi, and converts back to longitude and latitude.
	 */
	private LatLng bdToGao(double bd_lon, double bd_lat) {
		double x = bd_lon - 0.0065;
		double y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
		double gg_lon = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);
		return new LatLng(gg_lat, gg_lon);
	}

}
