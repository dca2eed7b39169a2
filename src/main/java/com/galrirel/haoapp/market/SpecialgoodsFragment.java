/*
 * Shows a shop's special-offer goods as a paged image list with pull-to-refresh and load-more,
 * fetched by POST from the server one page at a time. onCreateView reads the shop's details from
 * the host activity's intent, sizes image rows from the placeholder drawable, attaches an adapter
 * over the shared list and loads page 1. loadData with type 1 replaces the rows and with type 2
 * appends them, while currentPage holds the last page asked for. imageStatus, keyed by image URL,
 * marks which images have finished loading, so recycled rows do not start the same load twice.
 * Tapping a row opens GoodsDetail unless is_yingye is "0".
 */
package com.galrirel.haoapp.market;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galrirel.haoapp.DeviceInfo;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.main.GoodsDetail;
import com.galrirel.haoapp.model.SpecialGoods;
import com.galrirel.haoapp.widget.XListView;
import com.galrirel.roundedimageview.RoundAngleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.alnovik.util.NetUtil;
import net.alnovik.util.app.App;

import org.json.JSONObject;

public class SpecialgoodsFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
	private XListView listView;
	private DisplayImageOptions defaultOptions;
	private SpecialAdapter adapter;
	private List<SpecialGoods> list;
	/**
	 * Holds the most recent page as parsed from the server; each success replaces it and hands it
	 * to the adapter.
	 */
	private List<SpecialGoods> duitangs;
	private String url, shops_id;
	private HttpUtils http;
	private int currentPage=1;
	private LinearLayout mark_tip;
	private TextView tip_title;
	private String tip_intent;
	/**
	 * Maps an image URL to 0 while it is not yet loaded and to 1 once a load has completed;
	 * cleared whenever page 1 is requested.
	 */
	HashMap<String,Integer> imageStatus=new HashMap<>();
	/**
	 * Overwritten from the intent in onCreateView; an absent extra leaves null, which differs from
	 * "0", so rows stay tappable.
	 */
	private String is_yingye = "1";
	private String freedeliverymaxprice,server_price;
	private Double minprice;
	private int s_width;
	/**
	 * Placeholder bitmap drawn while an image loads or after it fails; param holds the row size
	 * derived from it.
	 */
	private Bitmap bitmap;
	private FrameLayout.LayoutParams param;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.special_fragment, null);
		s_width = DeviceInfo.getScreenWidth(getActivity());
		url = "https://api.market.example/home/goods/specialgoods";
		tip_intent = getString(R.string.tip_intent);
		shops_id = getActivity().getIntent().getStringExtra("shops_id");
		is_yingye = getActivity().getIntent().getStringExtra("is_yingye");
		defaultOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_special)
		.showImageForEmptyUri(R.drawable.default_special)
		.showImageOnFail(R.drawable.default_special)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(false)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.build();
		Drawable da=getResources().getDrawable(R.drawable.default_special);
		BitmapDrawable bd=(BitmapDrawable)da;
		bitmap=bd.getBitmap();
		float width=(float) bitmap.getWidth();
		float height=(float)bitmap.getHeight();
		// Row width is the screen width less a fixed margin, and the height keeps the
		// placeholder's aspect: a 1080 px screen less 40 px gives 1040, and a 500 by 250
		// placeholder then gives 1040 by 520.
		float m_width=s_width-getResources().getDimension(R.dimen.goods_image_width);
		int m_height=(int)(m_width*height/width);
		param= new FrameLayout.LayoutParams((int)m_width, m_height);
		
		tip_title = (TextView) view.findViewById(R.id.tip_title);
		mark_tip = (LinearLayout) view.findViewById(R.id.mark_tip);
		view.findViewById(R.id.tip_btn).setOnClickListener(this);
		listView = (XListView) view.findViewById(R.id.listView);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		list = new ArrayList<SpecialGoods>();
		adapter = new SpecialAdapter(getActivity());
		listView.setAdapter(adapter);
		server_price = getActivity().getIntent().getStringExtra("server_price");
		minprice = getActivity().getIntent().getDoubleExtra("minprice", 0);
		freedeliverymaxprice = getActivity().getIntent().getStringExtra("freedeliverymaxprice");
		// An empty string, so GoodsDetail gets a non-null value.
		if(freedeliverymaxprice == null){
			freedeliverymaxprice = "";
		}
		http = new HttpUtils();
		http.configTimeout(5 * 1000);
		http.configSoTimeout(5 * 1000);
		loadData(1, 1,true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id) {
				if(!"0".equals(is_yingye)){
					// position - 1 skips the list header row
					Intent intent = new Intent(getActivity(),GoodsDetail.class);
					intent.putExtra("shops_id", list.get(position - 1).shops_id);
					intent.putExtra("goods_id", list.get(position - 1).goods_id);
					intent.putExtra("shops_name",list.get(position - 1).shops_name);
					intent.putExtra("freedeliverymaxprice", freedeliverymaxprice);
					intent.putExtra("server_price", server_price);
					intent.putExtra("minprice", minprice);
					intent.putExtra("isForm", 1);
				    intent.putExtra("is_yingye", is_yingye);
					getActivity().startActivity(intent);
				}
			}
		});
		return view;
	}

	private void loadData(int page, final int mType,boolean header) {
		if (NetUtil.isConnected(getActivity())) {
			if (page == 1) {
				// A first-page load starts from an empty buffer and forgets image statuses, so
				// every row is checked afresh.
				duitangs = new LinkedList<SpecialGoods>();
				duitangs.clear();
				imageStatus.clear();
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("page", page + "");
			params.addQueryStringParameter("shops_id", shops_id);
			http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String arg1) {
						App.getApp().disMissDialog();
						onLoad();
						if (mType == 2) {
							currentPage--;
						}
						// Rows already shown stay; the tip replaces an empty list only.
						if (list.isEmpty()) {
							mark_tip.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onStart() {
						// The progress dialog opened here is closed at the top of both onSuccess
						// and onFailure.
						String str = getActivity().getString(R.string.loading);
						App.getApp().showProgressDialog(str, getActivity());
					}

					@Override
					public void onSuccess(ResponseInfo<String> ty) {
						App.getApp().disMissDialog();
						onLoad();
						try {
							JSONObject json = new JSONObject(ty.result);
							String code = json.getString("code");
							if ("0".equals(code)) {
								// A missing data key throws in getString and lands in the catch
								// below.
								duitangs = JSON.parseArray(json.getString("data"), SpecialGoods.class);
								int length = duitangs.size();
								if (length > 0) {
									mark_tip.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								} else {
									// An empty first page shows the tip with its text; an empty
									// later page keeps the rows and only shows a toast below.
									if(mType == 1){
										mark_tip.setVisibility(View.VISIBLE);
										tip_title.setText("没有特惠商品信息");
										listView.setVisibility(View.GONE);
									}
								}
								if(mType == 1){
									// Type 1 replaces the rows, even with an empty page; type 2
									// appends only when the page brought something.
									adapter.setList(duitangs);
								}else if(mType == 2){
									if(length > 0){
										adapter.addItemLast(duitangs);
									}
								}
								if(length == 0 && mType!=1)
									App.getApp().showToast("没有更多商品");
								adapter.notifyDataSetChanged();
								// More than 9 items means another page may follow: a page of 10
								// keeps load-more on, while a page of 9 or fewer turns it off.
								if(length > 9){
									listView.setPullLoadEnable(true);
								}else{
									listView.setPullLoadEnable(false);
								}
							}
						} catch (Exception e) {
							// Any parse error reaches this toast and leaves the rows, the tip and
							// load-more as they were; a non-zero code likewise changes nothing
							// beyond closing the dialog and spinners.
							App.getApp().showToast("数据获取失败");
						}
					}
				});
		} else {
			// Offline, no request is sent and nothing is reset; only a toast is shown.
			Toast.makeText(getActivity(), tip_intent, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onRefresh() {
		// A refresh restarts paging, so the next load-more asks for page 2.
		currentPage=1;
		loadData(1, 1, true);
	}
	@Override
	public void onLoadMore() {
		// Stops the footer spinner at once; the progress dialog shows the wait instead.
		onLoad();
		// currentPage goes up before the request and back down if it fails, so a retry asks for
		// the same page.
		loadData(++currentPage, 2, false);
	}
	/**
	 * Ends both the refresh header and the load-more footer; called when any response arrives.
	 */
	private void onLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tip_btn:
			// Retrying from the tip reloads page 1 and replaces the rows.
			loadData(1, 1,true);
			break;
		}
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	class SpecialAdapter extends BaseAdapter{
		private Context context;
		public SpecialAdapter(Context context) {
			this.context = context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.special_item, null);
				vh = new ViewHolder();
				vh.special_img = (RoundAngleImageView) convertView.findViewById(R.id.special_img);
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Reads the fragment's list, the same one that setList and addItemLast change.
			SpecialGoods produce=list.get(position);
			// A URL seen for the first time is marked 0, not yet loaded.
			if(!imageStatus.containsKey(produce.goods_img))
				imageStatus.put(produce.goods_img, 0);
			// When the URL is marked 1 and the view already shows it, nothing is set again.
			if(imageStatus.get(produce.goods_img)==0 || !TextUtils.equals(produce.goods_img, vh.goods_img)){
				// The holder remembers which URL its view is showing, so a recycled row with
				// another URL is reloaded.
				vh.goods_img = produce.goods_img;
				ImageLoader.getInstance().displayImage(produce.goods_img, vh.special_img, defaultOptions,
					new ImageLoadingListener(){
					// Until the real image arrives, the row gets the placeholder at the
					// placeholder-derived size, so it keeps its height.
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						((ImageView) view).setLayoutParams(param);
						((ImageView) view).setImageBitmap(bitmap);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
						((ImageView) view).setLayoutParams(param);
						((ImageView) view).setImageBitmap(bitmap);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						// The view is resized to the same width with the loaded image's own
						// aspect: at 1040 px wide, an 800 by 600 image gets 780 px of height.
						if (loadedImage != null) {
							float width = loadedImage.getWidth();
							float height = loadedImage.getHeight();
							float m_width = s_width - getResources().getDimension(R.dimen.goods_image_width);
							int m_height=(int) (m_width*height/width);
							FrameLayout.LayoutParams param= new FrameLayout.LayoutParams((int)m_width, m_height);
							((ImageView) view).setLayoutParams(param);
							((ImageView) view).setImageBitmap(loadedImage);
							// Marking 1 lets later getView calls for the same URL and holder skip
							// reloading.
							imageStatus.remove(imageUri);
							imageStatus.put(imageUri,1);
						}
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
			return convertView;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Copies into list instead of replacing it, since getView and getCount read that field.
		 */
		public void setList(List<SpecialGoods> duitangs) {
			list.clear();
			list.addAll(duitangs);
		}
		public void addItemLast(List<SpecialGoods> datas) {
			list.addAll(datas);
		}
		/**
		 * goods_img is the URL last given to this row's image view.
		 */
		public class ViewHolder {
			public RoundAngleImageView special_img;
			public String goods_img;
		}
	}
}
