/*
 * Shows a confirmation screen after an order is placed. It reads the order number, id, paid
 * amount, payment mode and timestamp from the launching Intent in onCreate, and initView then
 * fills the labels and sets up the title bar. The title bar's left item returns to the main
 * screen. The right item opens the order detail for order_id, or sends the user to log in when no
 * logged-in user is stored.
 */
package com.galrirel.haoapp.shoppingcart;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrirel.haoapp.BaseActivity;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.account.LoginFragment;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.main.MainActivity;
import com.galrirel.haoapp.model.UserInfo;
import com.galrirel.haoapp.order.OrderDetail;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.alnovik.util.app.App;

public class SuccessOrder extends BaseActivity implements OnClickListener {
	/**
	 * Only displayed to the user; order_id is what gets passed on to the detail screen.
	 */
	private String order_sn;
	private String order_id;
	private double real_price;
	/**
	 * Expected to be 1, 2 or 3; see the switch in initView.
	 */
	private int payment_mode;
	/**
	 * Seconds since the epoch, not milliseconds; initView multiplies by 1000.
	 */
	private long time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_successorder);
		Intent intent = getIntent();
		order_sn = intent.getStringExtra("order_sn");
		order_id = intent.getStringExtra("order_id");
		// A missing extra gives 0 for the price, mode 1 and time 0, which still render.
		real_price = intent.getDoubleExtra("real_price", 0);
		payment_mode = intent.getIntExtra("payment_mode", 1);
		time = intent.getLongExtra("time", 0);
		initView();
	}

	@SuppressLint("SimpleDateFormat")
	private void initView() {
		TextView tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
		// Preset so that any mode outside 1 to 3 (say 4) still shows the Alipay label.
		String payment = getString(R.string.pay_type_alipay);
		switch (payment_mode) {
		case 1:
			payment = getString(R.string.pay_type_alipay);
			break;
		case 2:
			payment = getString(R.string.pay_type_visa);
			break;
		case 3:
			payment = getString(R.string.pay_type_weixin);
			break;
		}
		tv_pay_type.setText(payment);
		TextView tv_pay_price = (TextView) findViewById(R.id.tv_pay_price);
		// Shown via Java's double-to-string, so 12.5 shows as "12.5" and 12 as "12.0", with no
		// currency or rounding.
		tv_pay_price.setText(real_price + "");
		TextView tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_order_id.setText(order_sn);
		TextView mTime;
		mTime = (TextView) findViewById(R.id.tv_time);
		// The pattern has two spaces between date and time, and the output uses the device's
		// default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

		// The 1000L keeps the multiply in long arithmetic; a time of 0 renders as the epoch in the
		// local zone.
		String delivery = sdf.format(new Date(time * 1000L));
		mTime.setText(delivery);
		// 标题
		TextView titlebar_mid_text = (TextView) findViewById(R.id.titlebar_mid_text);
		titlebar_mid_text.setText("我的订单");
		// 左边
		LinearLayout titlebar_linear_left = (LinearLayout) findViewById(R.id.titlebar_linear_left);
		titlebar_linear_left.setVisibility(View.VISIBLE);
		titlebar_linear_left.setOnClickListener(this);
		ImageButton titlebar_left_image = (ImageButton) findViewById(R.id.titlebar_left_image);
		// Each side of the title bar hides its image and shows a text label instead.
		titlebar_left_image.setVisibility(View.GONE);
		TextView left_text = (TextView) findViewById(R.id.titlebar_left_text);
		left_text.setVisibility(View.VISIBLE);
		left_text.setText("首页");
		// 右边
		LinearLayout titlebar_linear_right = (LinearLayout) findViewById(R.id.titlebar_linear_right);
		titlebar_linear_right.setVisibility(View.VISIBLE);
		titlebar_linear_right.setOnClickListener(this);
		ImageButton titlebar_right_image = (ImageButton) findViewById(R.id.titlebar_right_image);
		titlebar_right_image.setVisibility(View.GONE);
		TextView right_text = (TextView) findViewById(R.id.titlebar_right_text);
		right_text.setVisibility(View.VISIBLE);
		right_text.setTextColor(getResources().getColor(R.color.txtcolor));
		right_text.setText("订单详情");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Goes to the main screen and closes this one, so back does not return here.
		case R.id.titlebar_linear_left:
			Intent intent_home = new Intent(this, MainActivity.class);
			startActivity(intent_home);
			finish();
			break;
		case R.id.titlebar_linear_right:

			// Opens the detail screen only for a stored, logged-in user; otherwise it shows a
			// toast and starts login, and this screen stays open.
			UserInfo me_order = Store.User.queryMe();
			if (me_order != null && me_order.isLogin()) {
				Intent intent_order = new Intent(this, OrderDetail.class);
				intent_order.putExtra("order_id", order_id);
				startActivity(intent_order);
				finish();
			} else {
				App.getApp().showToast(getString(R.string.loginqx));
				Intent intent = new Intent();
				intent.setClass(this, LoginFragment.class);
				startActivity(intent);
			}
			break;
		}

	}

	/**
	 * Expects milliseconds, unlike the seconds field above, and always formats in GMT+8 whatever
	 * the device zone. Calendar months start at 0, hence the +1. Each part under 10 is
	 * zero-padded, so 0 gives "1970-01-01 08:00:00".
	 */
	public String getYearMonthDayHourMinuteSecond(long timeMillis) {
		TimeZone chinatz = TimeZone.getTimeZone("GMT+8");
		Calendar calendar = Calendar.getInstance(chinatz);
		calendar.setTimeInMillis(timeMillis);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		final String mToMonth = String.valueOf(month).length() == 1 ? "0"
				+ month : String.valueOf(month);
		int day = calendar.get(Calendar.DATE);
		final String dToDay = String.valueOf(day).length() == 1 ? "0" + day
				: String.valueOf(day);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		final String hToHour = String.valueOf(hour).length() == 1 ? "0" + hour
				: String.valueOf(hour);
		int minute = calendar.get(Calendar.MINUTE);
		final String mToMinute = String.valueOf(minute).length() == 1 ? "0"
				+ minute : String.valueOf(minute);
		int second = calendar.get(Calendar.SECOND);
		final String sToSecond = String.valueOf(second).length() == 1 ? "0"
				+ second : String.valueOf(second);
		return year + "-" + mToMonth + "-" + dToDay + " " + hToHour + ":"
				+ mToMinute + ":" + sToSecond;
	}

	@Override
	public void onBackPressed() {
		// Closes only this screen and, unlike the left title item, does not start the main screen.
		finish();
	}

}
