package com.galrirel.haoapp.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrirel.haoapp.BaseActivity;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.account.LoginFragment;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.model.UserInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.alnovik.util.app.App;

import org.json.JSONObject;

/**
 * Lets the user rate an order and write a review, then posts both to the server. onCreate shows
 * the order's goods thumbnails taken from the intent and builds three rows of five tappable stars,
 * each row storing its score in one of index_one, index_two and index_three. The save button
 * checks that text was entered and calls loadData, which sends the scores, the text and order_id
 * for a logged-in user, or otherwise sends the user to log in. A server code of "0" closes the
 * screen.
 */
public class AddEvaluation extends BaseActivity implements
		android.view.View.OnClickListener {

	private HttpUtils http;
	private Activity activity;

	private String msg;
	private String tip_intent;
	private LinearLayout item_photos;
	private int img;
	private UserInfo me;
	private EditText eva_content;
	private TextView eva_save;
	/**
	 * order_id comes from the intent; each index holds a 0 to 5 star score for one row and stays 0
	 * until a star in that row is tapped.
	 */
	private int order_id, index_one = 0, index_two = 0, index_three = 0;
	private int img_divider, img_star_divider, order_evaluation_star,
			order_item_img_divider;

	private LinearLayout shop_one, shop_two, shop_three;

	private LinearLayout titlebar_linear_left;
	private LinearLayout titlebar_linear_right;
	private TextView titlebar_mid_text;;
	private ImageButton titlebar_right_image;
	private TextView titlebar_right_text;

	/**
	 * Shows both sides of the title bar, the right side as an image with its text hidden, and sets
	 * the title.
	 */
	private void initTitileView() {
		// ----start right

		titlebar_linear_right = (LinearLayout) findViewById(R.id.titlebar_linear_right);
		titlebar_linear_right.setVisibility(View.VISIBLE);
		titlebar_linear_right.setOnClickListener(this);

		titlebar_right_image = (ImageButton) findViewById(R.id.titlebar_right_image);
		titlebar_right_image.setVisibility(View.VISIBLE);
		titlebar_right_text = (TextView) findViewById(R.id.titlebar_right_text);
		titlebar_right_text.setVisibility(View.GONE);

		// ----start left
		titlebar_linear_left = (LinearLayout) findViewById(R.id.titlebar_linear_left);
		titlebar_linear_left.setVisibility(View.VISIBLE);
		titlebar_linear_left.setOnClickListener(this);

		// title
		titlebar_mid_text = (TextView) findViewById(R.id.titlebar_mid_text);
		titlebar_mid_text.setText("评价晒单");
	}

	private void inittip() {
		// Loaded once here because the request callbacks in loadData show these texts.
		tip_intent = getString(R.string.tip_intent);
		msg = getString(R.string.loading);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_evaluation);
		// Kept so the anonymous callbacks can show the progress dialog on this screen and finish
		// it.
		activity = this;
		http = new HttpUtils();
		http.configTimeout(5000);
		http.configSoTimeout(5000);

		initTitileView();
		inittip();

		Intent intent = getIntent();
		// Without an order_id extra the value is 0, and 0 is what gets submitted.
		order_id = intent.getIntExtra("order_id", 0);
		// Thumbnail addresses for the order's goods; the loop below calls size() on this list, so
		// the extra must be present.
		ArrayList<CharSequence> thumbList = intent
				.getCharSequenceArrayListExtra("goodslist");

		img = (int) getResources().getDimension(R.dimen.order_item_img);
		order_item_img_divider = (int) getResources().getDimension(
				R.dimen.order_item_img_divider);
		img_divider = (int) getResources().getDimension(
				R.dimen.order_evaluation_divider);
		img_star_divider = (int) getResources().getDimension(
				R.dimen.order_evaluation_star_divider);
		order_evaluation_star = (int) getResources().getDimension(
				R.dimen.order_evaluation_star);
		item_photos = (LinearLayout) findViewById(R.id.item_photos);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		item_photos.setLayoutParams(params);
		// One LayoutParams object, img by img pixels, is handed to every thumbnail; from the
		// second image on, its left margin is set to the divider.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(img, img);

		for (int i = 0; i < thumbList.size(); i++) {
			ImageView imgview = new ImageView(this);
			String thumbs = thumbList.get(i).toString();
			ImageLoader.getInstance().displayImage(thumbs, imgview);
			if (i > 0)
				param.leftMargin = order_item_img_divider;
			item_photos.addView(imgview, param);
		}

		// First row of stars, scored into index_one and sent as packing.
		shop_one = (LinearLayout) findViewById(R.id.shop_one);
		for (int i = 0; i < 5; i++) {
			ImageView imgview = new ImageView(this);
			imgview.setBackgroundResource(R.drawable.map_star_grey);
			// The id doubles as the star's position: tapping the third star (id 2) scores 3,
			// turning stars 0 to 2 red and stars 3 to 4 grey.
			imgview.setId(i);
			LinearLayout.LayoutParams param_one = new LinearLayout.LayoutParams(
					order_evaluation_star, order_evaluation_star);
			// The first star is offset from the row start by img_divider; the others are spaced by
			// img_star_divider.
			if (i > 0) {
				param_one.leftMargin = img_star_divider;
			} else {
				param_one.leftMargin = img_divider;
			}
			shop_one.addView(imgview, param_one);
			imgview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					final int id = view.getId() + 1;
					index_one = id;
					for (int j = 0; j < 5; j++) {
						if (j < id) {
							// Uses child j + 1, so the row must already hold exactly one view
							// before the five stars; star j then sits at index j + 1.
							shop_one.getChildAt(j + 1).setBackgroundResource(
									R.drawable.map_star_red);
						} else {
							shop_one.getChildAt(j + 1).setBackgroundResource(
									R.drawable.map_star_grey);
						}

					}
				}
			});
		}
		// Second row, scored into index_two and sent as delivery_speed, with the same star logic
		// as the first row.
		shop_two = (LinearLayout) findViewById(R.id.shop_two);
		for (int i = 0; i < 5; i++) {
			ImageView imgview = new ImageView(this);
			imgview.setBackgroundResource(R.drawable.map_star_grey);
			imgview.setId(i);
			LinearLayout.LayoutParams param_two = new LinearLayout.LayoutParams(
					order_evaluation_star, order_evaluation_star);
			if (i > 0) {
				param_two.leftMargin = img_star_divider;
			} else {
				param_two.leftMargin = img_divider;
			}
			shop_two.addView(imgview, param_two);
			imgview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					final int id = view.getId() + 1;
					index_two = id;
					for (int j = 0; j < 5; j++) {
						if (j < id) {
							shop_two.getChildAt(j + 1).setBackgroundResource(
									R.drawable.map_star_red);
						} else {
							shop_two.getChildAt(j + 1).setBackgroundResource(
									R.drawable.map_star_grey);
						}

					}
				}
			});
		}
		// Third row, scored into index_three and sent as delivery_person.
		shop_three = (LinearLayout) findViewById(R.id.shop_three);
		for (int i = 0; i < 5; i++) {
			ImageView imgview = new ImageView(this);
			imgview.setBackgroundResource(R.drawable.map_star_grey);
			imgview.setId(i);
			LinearLayout.LayoutParams param_three = new LinearLayout.LayoutParams(
					order_evaluation_star, order_evaluation_star);
			if (i > 0) {
				param_three.leftMargin = img_star_divider;
			} else {
				param_three.leftMargin = img_divider;
			}
			shop_three.addView(imgview, param_three);
			imgview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					final int id = view.getId() + 1;

					index_three = id;
					for (int j = 0; j < 5; j++) {
						if (j < id) {

							shop_three.getChildAt(j + 1).setBackgroundResource(
									R.drawable.map_star_red);
						} else {
							shop_three.getChildAt(j + 1).setBackgroundResource(
									R.drawable.map_star_grey);
						}

					}
				}
			});
		}

		eva_content = (EditText) findViewById(R.id.eva_content);
		eva_save = (TextView) findViewById(R.id.eva_save);
		eva_save.setOnClickListener(this);
	}

	/**
	 * Submits the review rather than loading anything: for a logged-in user the scores and text go
	 * to the comment endpoint by POST, while a missing or logged-out user is sent to the login
	 * screen.
	 */
	private void loadData() {
		me = Store.User.queryMe();
		String url = "https://app.shop.example/home/order/comment";
		// isLogin also needs the shared login flag set, so a stored user who has a token still
		// fails this check until setLogined(true) has been called.
		if (me != null && me.isLogin()) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("user_id", me.user_id);
			params.addQueryStringParameter("order_id", order_id + "");
			// Rows the user never rated are sent as 0.
			params.addQueryStringParameter("packing", index_one + "");
			params.addQueryStringParameter("delivery_speed", index_two + "");
			params.addQueryStringParameter("delivery_person", index_three + "");
			params.addQueryStringParameter("content", eva_content.getText()
					.toString());
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							App.getApp().showProgressDialog(msg, activity);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The dialog opened in onStart is dismissed on both success and
							// failure.
							App.getApp().disMissDialog();

							// If the body is not JSON or has no code, the exception is caught and
							// nothing is shown, so the screen stays open.
							try {
								JSONObject resultJson = new JSONObject(
										responseInfo.result);
								String code = new String(resultJson
										.getString("code"));

								// Only code "0" closes the screen; any other code keeps the text
								// and scores so the user can try again.
								if ("0".equals(code)) {
									activity.finish();

								} else {
									showToast("提交失败，请重试");
								}

							} catch (Exception e) {
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							App.getApp().disMissDialog();
							// Network errors show the generic tip and keep the form filled in.
							App.getApp().showToast(tip_intent);
						}
					});

		} else {
			// A stored user who failed the check is first logged out on the server; that request
			// runs in the background, so the login screen opens without waiting for it.
			if (me != null) {
				me.logout(this);
			}
			goLogin();
		}
	}

	private void goLogin() {
		Intent intent = new Intent(this, LoginFragment.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		// Only the back area and the save button act here; the right title-bar area is registered
		// in initTitileView but has no case, so tapping it does nothing.
		switch (view.getId()) {
		case R.id.titlebar_linear_left:
			finish();
			break;
		case R.id.eva_save:
			// Empty or whitespace-only text blocks submission; the star scores are not checked.
			if (eva_content == null
					|| eva_content.getText().toString().trim().length() == 0) {
				showToast("评价内容不可为空哦!");
			} else {
				loadData();
			}
			break;
		}
	}
}
