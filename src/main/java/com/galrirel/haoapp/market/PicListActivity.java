/*
 * Fetches one shop's photos from the server and shows their thumbnails in a grid; tapping a
 * thumbnail opens BigPicActivity with every full-size URL and the tapped index. onCreate reads
 * shops_id, wires the retry button and starts getPhoto, then sets up the image loader and the
 * grid. getPhoto's callbacks use shop_hpoto and pic_hint, so they depend on arriving after
 * onCreate has assigned them. A response with code "0" and a non-empty data array fills list and
 * pics and attaches a new adapter. A network failure, another code or unreadable JSON hides the
 * grid and shows pic_hint.
 */
package com.galrirel.haoapp.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.model.Photo;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import net.alnovik.util.app.App;

import org.json.JSONException;
import org.json.JSONObject;

public class PicListActivity extends Activity implements View.OnClickListener {
	private Button pic_tip_btn;
	private GridView shop_hpoto;
	/**
	 * Full-size image URLs in the same order as list, so a grid position is also an index here;
	 * stays null until a load returns photos.
	 */
	private ArrayList<String> pics;
	private LinearLayout pic_hint;
	private PhotoAdapter adapter;
	private ArrayList<Photo> list;
	private BitmapUtils bitmapUtils;
	private String shops_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_piclist);
		initTitle();
		shops_id = getIntent().getStringExtra("shops_id");
		pic_hint = (LinearLayout) findViewById(R.id.pic_hint);
		pic_tip_btn = (Button) findViewById(R.id.pic_tip_btn);
		pic_tip_btn.setOnClickListener(this);
		this.getPhoto();
		bitmapUtils = new BitmapUtils(this);
		// One loader thread, so thumbnails are fetched and decoded one at a time.
		bitmapUtils.configThreadPoolSize(1);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_product);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_product);
		// Empties the cache at each creation, so thumbnails are downloaded again every time the
		// screen opens.
		bitmapUtils.clearCache();
		shop_hpoto = (GridView) findViewById(R.id.gv_photo);
		shop_hpoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PicListActivity.this,
						BigPicActivity.class);
				intent.putExtra("shops_pic", pics);
				intent.putExtra("shops_no", position);
				startActivity(intent);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Retry button shown in pic_hint after a failure, a non-zero code or an unreadable answer.
		case R.id.pic_tip_btn:
			this.getPhoto();
			break;
		}
	}

	private void getPhoto() {
		App.getApp().showProgressDialog(getString(R.string.loading),
				PicListActivity.this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("shops_id", shops_id);
		String url = "https://api.market.example/home/shops/shopsphoto";
		HttpUtils http = new HttpUtils();
		// Both the connect and the read time out after 5 seconds, which ends in onFailure.
		http.configTimeout(5 * 1000);
		http.configSoTimeout(5 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pic_hint.setVisibility(View.VISIBLE);
						shop_hpoto.setVisibility(View.GONE);
						App.getApp().disMissDialog();
						App.getApp().showToast(getString(R.string.tip_intent));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						App.getApp().disMissDialog();
						// The grid is shown before parsing; the error branches below hide it
						// again.
						pic_hint.setVisibility(View.GONE);
						shop_hpoto.setVisibility(View.VISIBLE);
						JSONObject json;
						try {
							json = new JSONObject(responseInfo.result);
							String code = json.getString("code");
							// message is read even when code is "0", so an answer without it falls
							// into the JSONException branch.
							String msg = json.getString("message");
							if ("0".equals(code)) {
								list = new ArrayList<Photo>();
								list = (ArrayList<Photo>) JSON.parseArray(
										json.getString("data"), Photo.class);
								// With zero photos no adapter is set and pics is left as it was,
								// so the grid keeps showing whatever it had.
								if (list != null && list.size() > 0) {
									adapter = new PhotoAdapter();
									shop_hpoto.setAdapter(adapter);
									pics = new ArrayList<String>();
									for (Photo photo : list) {
										pics.add(photo.imgurl);
									}
								}
							} else {
								pic_hint.setVisibility(View.VISIBLE);
								shop_hpoto.setVisibility(View.GONE);
								App.getApp().showToast(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							pic_hint.setVisibility(View.VISIBLE);
							shop_hpoto.setVisibility(View.GONE);
						}
					}
				});
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.titlebar_mid_text);
		title.setText(getString(R.string.camera));
		LinearLayout mRightAll = (LinearLayout) findViewById(R.id.titlebar_linear_right);
		mRightAll.setVisibility(View.GONE);
		LinearLayout linear_left = (LinearLayout) findViewById(R.id.titlebar_linear_left);
		linear_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PicListActivity.this.finish();
			}
		});
	}

	class PhotoAdapter extends BaseAdapter {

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder keeps the row's ImageView so recycled rows skip findViewById.
			ViewHolder h = null;
			if (convertView == null) {
				convertView = View
						.inflate(PicListActivity.this, R.layout.item_photo, null);
				h = new ViewHolder();
				h.mShop_photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}
			// The grid uses the thumbnail URL, while pics carries imgurl for the full-size view.
			String path = list.get(position).imgurl_thumb;
			bitmapUtils.display(h.mShop_photo, path);
			return convertView;
		}
	}

	class ViewHolder {
		ImageView mShop_photo;
	}
}
