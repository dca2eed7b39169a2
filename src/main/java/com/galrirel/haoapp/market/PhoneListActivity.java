/*
 * Shows a short tappable list in one of three modes picked from the intent extras, and acts on the
 * tapped row. A non-empty "phone" extra is split on commas into numbers, and tapping one calls it.
 * Otherwise a non-empty "mobile" extra gives a three-row prompt whose second row calls that number
 * and whose third row closes the screen. With neither extra, four error types are listed and the
 * tapped one is returned to the caller. The inner adapter reads phone_list straight from the
 * activity, so rows must be added before it is attached.
 */
package com.galrirel.haoapp.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrirel.haoapp.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class PhoneListActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Set only in the comma-separated mode; onItemClick uses it being non-null to tell that mode
	 * from the error-type mode.
	 */
	private String[] lists;
	private String mobile;
	private List<String> phone_list = new ArrayList<String>();
	@ViewInject(R.id.listView)
	private ListViewNoScrollView p_list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_list);
		ViewUtils.inject(this);
		String phone = getIntent().getStringExtra("phone");
		mobile = getIntent().getStringExtra("mobile");
		PhonesListAdapter mAdapter;
		if (!TextUtils.isEmpty(phone)) {
			// For example "123,456" gives two rows, "123" and "456", and each is called exactly as
			// written when tapped.
			lists = phone.split(",");
			for (int i = 0; i < lists.length; i++) {
				phone_list.add(lists[i]);
			}
		} else {
			if (mobile != null && mobile.length() > 0) {
				TextView tv_title = (TextView) this
						.findViewById(R.id.tv_title);
				tv_title.setVisibility(View.GONE);

				View tv_divider = this.findViewById(R.id.tv_divider);
				tv_divider.setVisibility(View.GONE);

				LinearLayout tv_cancel = (LinearLayout) this
						.findViewById(R.id.tv_cancel);
				tv_cancel.setVisibility(View.GONE);
				phone_list.add("商家正在配送中，如想取消请拨打");
				phone_list.add(mobile);
				phone_list.add("不了");
			} else {
				TextView tv = (TextView) this.findViewById(R.id.tv_title);
				tv.setText("请选择错误类型");
				phone_list.add("商户关闭");
				phone_list.add("商户重复");
				phone_list.add("信息错误");
				phone_list.add("位置错误");
			}

		}
		mAdapter = new PhonesListAdapter(this);
		p_list.setAdapter(mAdapter);
		p_list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg3) {
		if (mobile != null && mobile.length() > 0) {
			// Row 0 is the prompt text, so tapping it does nothing.
			switch (position) {
			case 1:
				this.goPhone(mobile);
				break;
			case 2:
				finish();
			}
		} else {
			if (lists != null) {
				this.goPhone(phone_list.get(position));
			} else {
				Intent mIntent = new Intent(this, MarketDetail.class);
				// Rows count from 1 here: tapping the first error type, position 0, sends "1" with
				// result code 1.
				mIntent.putExtra("data", "" + (position + 1));
				setResult(1, mIntent);
				finish();
			}
		}
	}

	public class PhonesListAdapter extends BaseAdapter {

		private Context context = null;

		public PhonesListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return phone_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row only gets its text replaced.
			if (convertView == null) {
				convertView = View
						.inflate(context, R.layout.item_phones_list, null);
			}
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.phone__name);
			tv_name.setText(phone_list.get(position).toString());
			return convertView;
		}
	}

	public void close(View v) {
		finish();
	}

	/**
	 * ACTION_CALL dials at once rather than opening the dialer, and this screen closes after
	 * starting the call.
	 */
	public void goPhone(String phone) {
		Uri uri = Uri.parse("tel:" + phone);
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		startActivity(intent);
		finish();
	}
}
