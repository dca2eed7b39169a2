/*
 * Shows the reviews of one shop, given by the shops_id extra, as a paged list with pull to refresh
 * and pull to load more. loadData posts the page number and shop id and parses the reply into
 * EvaluationResult through parseJson. On code "0" it replaces the rows for page 1 or appends them
 * for later pages. currentPage tracks the last page asked for: onRefresh resets it to 1,
 * onLoadMore advances it, and a failed request steps it back. Each row shows the review text, the
 * reviewer's number with its middle digits masked, and the review day.
 */
package com.galrirel.haoapp.market;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrirel.haoapp.BaseActivity;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.bean.EvaluationResult;
import com.galrirel.haoapp.protocol.ResponseResult;
import com.galrirel.haoapp.widget.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ResourceAsColor", "HandlerLeak" })
public class EvaluationList extends BaseActivity implements View.OnClickListener ,XListView.IXListViewListener{
	private LinearLayout titlebar_linear_left;
	private LinearLayout titlebar_linear_right;
	private ImageButton titlebar_right_image;
	private TextView titlebar_right_text;
	private TextView titlebar_mid_text;
	private XListView eva_listView;
	private HttpUtils http;
	private List<EvaluationResult.EvaluationContents> result,lists;
	private EvaAdapter adapter;
	private String shops_id;
	
	// Page of the latest request; only onRefresh, onLoadMore and a failed load change it.
	private int currentPage = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation_list);
		shops_id = getIntent().getStringExtra("shops_id");
		http = new HttpUtils();
		// Connection and read timeouts are both 5000 ms.
		http.configTimeout(5000);
		http.configSoTimeout(5000);
		initTitileView();
		
		eva_listView = (XListView) findViewById(R.id.eva_listView);
		eva_listView.setPullLoadEnable(true);
		eva_listView.setXListViewListener(this);
		lists = new ArrayList<EvaluationResult.EvaluationContents>();
		
		// The first page is loaded only here; onResume does not reload it.
		loadData(1);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	private void initTitileView() {
		titlebar_linear_right = (LinearLayout)findViewById(R.id.titlebar_linear_right);
		titlebar_linear_right.setVisibility(View.VISIBLE);
		titlebar_linear_right.setOnClickListener(this);
		titlebar_right_image = (ImageButton) findViewById(R.id.titlebar_right_image);
		titlebar_right_image.setVisibility(View.VISIBLE);
		titlebar_right_text = (TextView)findViewById(R.id.titlebar_right_text);
		titlebar_right_text.setVisibility(View.GONE);
		titlebar_linear_left = (LinearLayout)findViewById(R.id.titlebar_linear_left);
		titlebar_linear_left.setVisibility(View.VISIBLE);
		titlebar_linear_left.setOnClickListener(this);
		titlebar_mid_text = (TextView)findViewById(R.id.titlebar_mid_text);
		titlebar_mid_text.setText("评价");
	}

	
	private void loadData(final int page){
		String url = "https://api.example/home/order/commentlist";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", ""+page);
		params.addQueryStringParameter("shops_id", ""+shops_id);
		
		http.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {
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
				onLoad();
				
				if(result == null)
					result = new ArrayList<EvaluationResult.EvaluationContents>();
				try {
					EvaluationResult r = (EvaluationResult) parseJson(responseInfo.result,EvaluationResult.class);
					String code = r.getCode();
					// An answer without data (a parse failure among them) gives no rows.
					result = r.data != null ? r.data.Content : null;
					// These codes end the load with no change to the list and no message. Any
					// other code except "0", including "parse_data_failed" from parseJson, shows
					// the failure toast.
					if ("-4".equals(code)
							|| "1001".equals(code)
							|| "1002".equals(code)) {

					}else if ("0".equals(code)) {// 返回有数据
							if ((result != null && result.size() > 0)
									) {
								// For the first page with no adapter yet, lists becomes the parsed
								// list itself and is shared with the new adapter.
								if (adapter == null && page == 1) {
								 
									lists = result;
									adapter = new EvaAdapter(lists);
									eva_listView.setAdapter(adapter);
									
								} else {
									// Later pages append to the shared list. A refresh of page 1
									// clears and refills it in place and attaches the adapter
									// again.
									if (page > 1) {
										lists.addAll(result);
										adapter.reset(lists);
									}else{
										lists.clear();
										lists.addAll(result);
										adapter.reset(lists);
										eva_listView.setAdapter(adapter);
									}
									adapter.notifyDataSetChanged();
								}
								// 设置是否可以加载更多
								if (result.size() > 9) {
									eva_listView.setPullLoadEnable(true);
								} else {
									eva_listView.setPullLoadEnable(false);
								}
							}else{// 返回空数据
								// An empty page turns loading more off and, for page 1, empties
								// the rows already shown.
								eva_listView.setPullLoadEnable(false);
								if(page <= 1 && lists!=null && adapter!=null){
									lists.clear();
									adapter.notifyDataSetChanged();
								}
							}
					}else{
						showToast("数据获取失败");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				disMissDialog();
				onLoad();
				// Undoes the increment from onLoadMore. For example, a failed page 3 sets
				// currentPage back to 2, so the next pull asks for page 3 again. Rows already
				// shown stay.
				if (page > 1) {
					currentPage = page - 1;
				}
			}
		});
	}

	// Any parse failure is caught here and returns an instance of clazz with code
	// "parse_data_failed" instead of throwing.
	private ResponseResult parseJson(String responseInfo,Class<? extends ResponseResult> clazz) throws JSONException {
		ResponseResult res;
		try {
			// The reply is first read with org.json, and only text that parses there is passed on
			// to fastjson to fill clazz.
			JSONObject obj = new JSONObject(responseInfo);
			res = JSON.parseObject(obj.toString(), clazz);
		} catch (Exception e) {
			e.printStackTrace();
			res = JSON.parseObject("{\"code\":\"parse_data_failed\",\"message\":\"\"}", clazz);
		}
		return res;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_linear_left:
				finish();
				break;
			default:
				break;
		}
	}
	@Override
	public void onRefresh() {
		currentPage = 1;
		loadData(1);
	}
	@Override
	public void onLoadMore() {
		currentPage++;
		loadData(currentPage);
	}
	private void onLoad() {
		// Both indicators are stopped whichever gesture started the load, and the refresh time
		// label is set to a fixed text.
		eva_listView.stopRefresh();
		eva_listView.stopLoadMore();
		eva_listView.setRefreshTime("刚刚");
	}
	class EvaAdapter extends BaseAdapter {
		private int selitem = 0;
		List<EvaluationResult.EvaluationContents> usedCategorys;

		public EvaAdapter(List<EvaluationResult.EvaluationContents> usedCategorys) {
			this.usedCategorys = usedCategorys;
		}

		@Override
		public int getCount() {
			return usedCategorys.size() > 0 ? usedCategorys.size() : 0;
		}

		/**
		 * Only swaps the list reference; callers must call notifyDataSetChanged afterwards for the
		 * list to redraw.
		 */
		public void reset(List<EvaluationResult.EvaluationContents> usedCategorys) {
			this.usedCategorys = usedCategorys;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		public void setSelitem(int selitem) {
			this.selitem = selitem;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EvaluationResult.EvaluationContents usedCategory = usedCategorys.get(position);
			View view = convertView;
			NumberViewHolder mHolder;
			if (view == null) {
				// 不存在布局就加载布局
				view = View.inflate(EvaluationList.this, R.layout.evaluation_item, null);
				// 创建一个ViewHolder, 便于记录和便利加载的数据
				mHolder = new NumberViewHolder();
				// 通过Tag值记录和查找对象
				mHolder.step_pj = (TextView) view.findViewById(R.id.step_pj);
				mHolder.step_phone = (TextView) view.findViewById(R.id.step_phone);
				mHolder.step_date = (TextView) view.findViewById(R.id.step_date);
				view.setTag(mHolder);
			} else {
				// 如果存在就更新mHolder
				mHolder = (NumberViewHolder) view.getTag();
			}

			mHolder.step_pj.setText(usedCategory.content);
			// Keeps the first three characters and everything from index 7, e.g. "12345678901"
			// becomes "123****8901"; the number needs at least seven characters.
			String tel=usedCategory.mobile.substring(0, 3) + "****" +usedCategory.mobile.substring(7, usedCategory.mobile.length());
			mHolder.step_phone.setText(tel);
			// 通过long型时间来转换时间日期类型
			SimpleDateFormat Nf = new SimpleDateFormat("yyyy-MM-dd");
			// createtime is in seconds; multiplying by 1000L gives milliseconds as a long, e.g.
			// 86400 becomes 86,400,000. The day is formatted in the device's default time zone.
			String stratData = Nf.format(new Date(usedCategory.createtime * 1000L));
			mHolder.step_date.setText(stratData);
			return view;
		}

		/**
		 * 相当于javaBean
		 */
		class NumberViewHolder {
			public TextView step_pj,step_phone,step_date;
		}
	}
}
