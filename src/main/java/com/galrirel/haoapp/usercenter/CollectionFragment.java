/*
 * Shows the logged-in user's collected shops as a paged, pull-to-refresh list. loadData posts the
 * user id, token and page number, parses the reply into MarketsResult, and merges each page into
 * alllist, which MyAdapter draws. A tap opens either a shop detail screen or a goods list. A long
 * press opens a confirm dialog whose confirm button calls cancelCollection, and that call removes
 * the row locally after the server agrees. currentPage and isRefresh are shared between the list
 * callbacks, the lifecycle methods and the network callbacks.
 */
package com.galrirel.haoapp.usercenter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrirel.haoapp.BaseActivity;
import com.galrirel.haoapp.DeviceInfo;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.account.LoginFragment;
import com.galrirel.haoapp.bean.MarketsResult;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.market.GoodsList;
import com.galrirel.haoapp.market.MarketDetail;
import com.galrirel.haoapp.model.UserInfo;
import com.galrirel.haoapp.protocol.ResponseResult;
import com.galrirel.haoapp.widget.XListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import net.alnovik.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类功能描述:商铺收藏列表页面
 */
@SuppressLint("ShowToast")
public class CollectionFragment extends BaseActivity implements XListView.IXListViewListener
{
	/**
	 * Page number of the latest request. onRefresh sets it back to 1, onLoadMore moves it up by
	 * one, and a failed load-more moves it back down.
	 */
	private int currentPage = 1;// 初始化当前页数为1
	private MyAdapter adapter; // 自定义适配器
	
	// 标题栏布局
	private LinearLayout titlebar_linear_left;
	private TextView titlebar_mid_text;

	private LinearLayout ll_no_favorite;// 没有收藏商户布局

	/**
	 * list holds only the shops from the latest response, while alllist holds every row on screen;
	 * the adapter and both click listeners index into alllist.
	 */
	private ArrayList<MarketsResult.Markets> list;
	private ArrayList<MarketsResult.Markets> alllist;

	private XListView listview;
	private PreferenceUtil share; // 定义SharedPreferences
	private LinearLayout mark_tip;// 加载失败页面入口
	private UserInfo me; // 当前登录用户对象
	private String tip_intent;
	private Button tip_btn;// 重新加载按钮

	/**
	 * Star icon edge length in pixels, read from star_width and used for both the width and height
	 * of every star.
	 */
	private int width;

	private BitmapUtils bitmapUtils;
	private int shopLevelMax = 5; //店铺评级最大值
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		
		inittitiebar();// 初始化标题栏

		width = (int) getResources().getDimension(R.dimen.star_width);
		
		share = new PreferenceUtil();
		share.init(CollectionFragment.this, "geocode");

		// Generic error text shown on network failure, parse failure and several server codes.
		tip_intent = getString(R.string.tip_intent);
		
		list = new ArrayList<MarketsResult.Markets>();
		listview = (XListView) findViewById(R.id.listview);
		// Enabled at start; each successful load then switches it on or off by the size of the
		// returned page.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);

		tip_btn = (Button) findViewById(R.id.tip_btn);
		tip_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The retry button always asks for the first page.
				loadData(1);
			}
		});

		mark_tip = (LinearLayout) findViewById(R.id.mark_tip);

		// 设置收藏店铺列表项的被点击监听器
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				isRefresh = false;
				// Subtracting one maps the row position to an alllist index, treating position 0
				// as a row that holds no shop.
				MarketsResult.Markets markets = alllist.get(position - 1);
				// 是否为合作商户
				if ("0".equals(markets.is_cooperation))
				{
					// 商户详情页
					Intent marketDetailIntent = new Intent(CollectionFragment.this, MarketDetail.class);
					// The "0" branch opens MarketDetail with only identity and delivery extras.
					// The other branch opens GoodsList and also passes the price thresholds,
					// special goods and open state. Both pass an empty distance.
					marketDetailIntent.putExtra("is_authentic", markets.is_authentic);
					marketDetailIntent.putExtra("shops_id", markets.shops_id);
					marketDetailIntent.putExtra("shops_name", markets.shops_name);
					marketDetailIntent.putExtra("is_delivery", markets.is_delivery);
					marketDetailIntent.putExtra("dis", "");
					startActivity(marketDetailIntent);
				}
				else
				{
					// 商品列表页
					Intent goodsIntent = new Intent(CollectionFragment.this, GoodsList.class);
					goodsIntent.putExtra("shops_id", markets.shops_id);
					goodsIntent.putExtra("shops_name", markets.shops_name);
					goodsIntent.putExtra("freedeliverymaxprice", markets.freedeliverymaxprice);
					goodsIntent.putExtra("minprice", markets.minprice);
					goodsIntent.putExtra("special_goods", markets.special_goods);
					goodsIntent.putExtra("is_delivery", markets.is_delivery);
					goodsIntent.putExtra("is_authentic", markets.is_authentic);
					goodsIntent.putExtra("dis", "");
					goodsIntent.putExtra("is_yingye", markets.is_yingye);
					startActivity(goodsIntent);
				}
			}

		});
		
		// 设置收藏店铺列表项的长按监听器
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				isRefresh = true;
				MarketsResult.Markets markets = alllist.get(position - 1);
				displayPromptDialog(markets);
				// Returning true consumes the long press, so onItemClick does not also fire and
				// isRefresh stays true.
				return true;
			}
		});
		bitmapUtils = new BitmapUtils(this);
		// At most three thumbnails load at once, and pic_default is shown both while loading and
		// when a load fails.
		bitmapUtils.configThreadPoolSize(3);
		bitmapUtils.configDefaultLoadingImage(R.drawable.pic_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.pic_default);

		ll_no_favorite = (LinearLayout) findViewById(R.id.ll_favorite_no);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// isRefresh is true from onCreate and after a long press, so only a return from a detail
		// screen triggers a reload here, from the first page again.
		if(!isRefresh){
			currentPage = 1;
			loadData(1);
		}
	}

	/**
	 * 初始化titiebar
	 */
	private void inittitiebar()
	{
		titlebar_linear_left = (LinearLayout) findViewById(R.id.titlebar_linear_left);
		titlebar_linear_left.setVisibility(View.VISIBLE);
		titlebar_linear_left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

		titlebar_mid_text = (TextView) findViewById(R.id.titlebar_mid_text);
		titlebar_mid_text.setText("我的收藏");

		// The first load of page 1 is started here, as part of onCreate.
		loadData(1);// 加载数据
	}

	/**
	 * 加载收藏店铺列表数据 全局性刷新页面
	 * 
	 * @param page
	 *            当前页
	 */
	private void loadData(final int page)
	{
		// The user is looked up again on every load; with no logged-in user the screen closes
		// instead of sending a request.
		me = Store.User.queryMe();
		if (me != null) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("user_id", me.user_id);
			params.addQueryStringParameter("tokenid", me.tokenid);
			params.addQueryStringParameter("page", "" + page);
			String url = "https://api.market.example/home/shops/mycollectshops";
			HttpUtils http = new HttpUtils();
			// Five-second connect and read timeouts, so an unanswered request ends in onFailure.
			http.configTimeout(5 * 1000);
			http.configSoTimeout(5 * 1000);
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
			{
				@Override
				public void onStart()
				{
					showProgressDialog();
				}
	
				@Override
				public void onLoading(long total, long current, boolean isUploading)
				{
				}
	
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					disMissDialog();
					// Any HTTP success hides the retry panel, even when the server code turns out
					// to be an error.
					mark_tip.setVisibility(View.GONE);
	
					// The refresh and load-more animations stop before parsing, so a parse failure
					// still leaves the list idle.
					onLoad();
				
					if (null == list) {// 防止列表为空
						list = new ArrayList<MarketsResult.Markets>();
					}
	
					try
					{
						MarketsResult response = (MarketsResult) parseJson(responseInfo.result,MarketsResult.class);
						// data may be null, and a failed parse returns a plain ResponseResult, so
						// the cast to MarketsResult fails with a ClassCastException, handled below
						// like a JSONException.
						list = (ArrayList<MarketsResult.Markets>) response.data;// 数据集合
	
						String code = response.getCode();
						
						if ("0".equals(code))
						{
							if (list != null && list.size() > 0)
							{
								listview.setVisibility(View.VISIBLE);
								ll_no_favorite.setVisibility(View.GONE);
	
								// 创建适配器
								if (adapter == null && page == 1)
								{
									alllist = list;
									adapter = new MyAdapter(alllist);
									// 设置适配器
									listview.setAdapter(adapter);
								}
								else if (page > 1)// 加载更多
								{
									alllist.addAll(list);
									adapter.reset(alllist);
								}
								else
								{
									alllist.clear();
									alllist.addAll(list);
									adapter.reset(alllist);
								}
								
							}
							else
							{
								// 没有收藏列表数据，让"加载更多"不显示
								listview.setPullLoadEnable(false);
								
								// An empty reply turns load-more off. Past page 1 it only shows a
								// toast, while on page 1 it swaps the list for the no-favorites
								// panel and empties any rows already shown.
								if (page > 1)
								{
									showToast("没有更多数据");
								}
								else
								{
									ll_no_favorite.setVisibility(View.VISIBLE);
									listview.setVisibility(View.GONE);
									if (alllist != null && adapter != null)
									{
										alllist.clear();
										adapter.notifyDataSetChanged();
									}
								}
							}
						}
						else if ("-1".equals(code))
						{
							showToast(tip_intent);
						}
						else if ("1006".equals(code))
						{
							showToast(tip_intent);
							if (list != null && adapter != null)
							{
								list.clear();
								adapter.notifyDataSetChanged();
							}
						}
						else if ("-4".equals(code) || "1001".equals(code) || "1002".equals(code))
						{
							String tip4 = getString(R.string.tip_1004);
	
							showToast(tip4);
	
							// 清除登录用户信息
							me.logout(CollectionFragment.this);
	
							// 跳转到登录页面
							Intent intent = new Intent(CollectionFragment.this, LoginFragment.class);
							startActivity(intent);
						}
						else
						{
							Log.e("else", tip_intent);
						}
	
						// This check runs for every parsed code, using the data just returned. Ten
						// or more shops keep load-more on and anything less turns it off, for
						// example 10 enables it while 9 or null disables it.
						if (list != null && list.size() > 9)
						{
							// 执行"加载更多"
							listview.setPullLoadEnable(true);
						}
						else
						{
							// 数据不足一页,让"加载更多"不显示
							listview.setPullLoadEnable(false);
						}
					}
					catch (JSONException | ClassCastException e)
					{
						e.printStackTrace();
						showToast(tip_intent);
					}
				}
	
				@Override
				public void onFailure(HttpException error, String msg)
				{
					disMissDialog();
					// A network failure shows the retry panel and leaves the rows already loaded
					// untouched.
					mark_tip.setVisibility(View.VISIBLE);
					onLoad();
					// The page that failed is asked for again by the next load-more.
					if (page > 1) {
						currentPage = page - 1;
					}
				}
			});
		} else {
			finish();
		}
	}
	
	private ResponseResult parseJson(String jsonStr, Class<? extends ResponseResult> clazz)
			throws JSONException {
		ResponseResult result = null;
		// The text is first read as an org.json object and then handed to fastjson as the target
		// class. An error in either step is caught here, so callers never get an exception from
		// parsing and receive a plain ResponseResult built from the failure marker instead.
		try {
			JSONObject json = new JSONObject(jsonStr);
			result = JSON.parseObject(json.toString(), clazz);
		} catch (Exception e) {
			e.printStackTrace();
			result = new ResponseResult("parse_data_failed", "");
		}
		return result;
	}

	/**
	 * 取消店铺收藏
	 * 
	 * @param markets
	 *            商铺对象
	 */
	public void cancelCollection(final MarketsResult.Markets markets)
	{

		// The shop is identified by shops_id, and the user id and token are sent along just as in
		// loadData.
		UserInfo me = Store.User.queryMe();

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("shops_id", markets.shops_id);
		params.addQueryStringParameter("user_id", me.user_id); // 验证身份用(居民)
		params.addQueryStringParameter("tokenid", me.tokenid);// 验证身份用

		String url = "https://api.market.example/home/shops/cancelcollect";
		HttpUtils http = new HttpUtils();
		http.configTimeout(5 * 1000);
		http.configSoTimeout(5 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
		{
			@Override
			public void onStart()
			{
				showProgressDialog();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				disMissDialog();

				try
				{
					JSONObject json = new JSONObject(responseInfo.result);

					// Only the code field is read from this reply. A body without it throws
					// JSONException, which is only logged, so the user sees no message.
					String code = json.getString("code");
					if ("0".equals(code))
					{
						showToast("取消成功");

						// The exact object the dialog was opened for is dropped from alllist. If
						// that empties the list, page 1 is requested again so the server reply
						// decides whether the no-favorites panel appears.
						alllist.remove(markets);
						if(alllist.size() == 0){
							loadData(1);
						}
						
						adapter.reset(alllist);
					}
					else
					{
						showToast("取消失败");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				disMissDialog();
				showToast(tip_intent);
			}
		});
	}

	// 下拉刷新
	@Override
	public void onRefresh()
	{
		currentPage = 1;
		loadData(currentPage);
	}

	// 加载更多
	@Override
	public void onLoadMore()
	{
		// The page counter moves forward before the request; a failed request rolls it back, an
		// empty page leaves it.
		currentPage += 1;
		loadData(currentPage);
	}

	/**
	 * This ends both the refresh and the load-more animations whichever one started, on success
	 * and on failure.
	 */
	private void onLoad()
	{
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}
	
	/**
	 * 显示取消收藏的提示对话框
	 * 
	 * @param markets
	 *            商铺对象
	 */
	public void displayPromptDialog(final MarketsResult.Markets markets) {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		View view = View.inflate(this, R.layout.dialog_exit, null);
		// The labels are crossed over: btn_ok reads "取消" and only closes the dialog, while
		// btn_cancel reads "确定" and sends the cancel request.
		Button btn_ok = (Button) view.findViewById(R.id.dialog_exit_ok);
		btn_ok.setText("取消");
		Button btn_cancel = (Button) view.findViewById(R.id.dialog_exit_cancel);
		btn_cancel.setText("确定");
		TextView tv = (TextView) view.findViewById(R.id.dialog_exit_tv);
		
		tv.setText("您是否要取消收藏？");

		btn_ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				cancelCollection(markets);
				dialog.dismiss();
			}
		});
		
		// Tapping outside the dialog does not close it, so the user has to pick a button.
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.setContentView(view);

		WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
		WMLP.gravity = Gravity.CENTER;

		WMLP.height = (int) getResources().getDimension(R.dimen.dialog_height);
		// The dialog spans the screen width minus 100 pixels, for example 1080 gives 980, and its
		// height comes from dialog_height.
		WMLP.width = DeviceInfo.getScreenWidth(this) - 100;
		dialog.getWindow().setAttributes(WMLP);

		dialog.show();
	}

	/**
	 * Holds a reference to the list it is given rather than a copy. getItem returns null and
	 * getItemId returns 0, so the click handlers read alllist directly instead of asking the
	 * adapter.
	 */
	class MyAdapter extends BaseAdapter
	{
		private List<MarketsResult.Markets> list;

		public MyAdapter(List<MarketsResult.Markets> list)
		{
			this.list = list;
		}
		
		/**
		 * Swaps in the given list and redraws; every caller in this class passes alljlist.
		 */
		public void reset(List<MarketsResult.Markets> list){
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@SuppressLint("InlinedApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			MarketsResult.Markets markets = list.get(position);
			ViewHolder mHolder = null;
			// New rows inflate nav_item and cache their child views in a ViewHolder tag, while
			// recycled rows reuse that tag, so every field set below must be set again for each
			// shop.
			if (convertView == null)
			{
				convertView = View.inflate(CollectionFragment.this, R.layout.nav_item, null);
				mHolder = new ViewHolder();
				mHolder.tv_stars = (LinearLayout) convertView.findViewById(R.id.tv_stars);
				mHolder.lin_img = (LinearLayout) convertView.findViewById(R.id.lin_img);
				mHolder.tv_line = (LinearLayout) convertView.findViewById(R.id.tv_line);
				mHolder.tv_img = (ImageView) convertView.findViewById(R.id.tv_img);
				mHolder.tv_mname = (TextView) convertView.findViewById(R.id.tv_mname);
				mHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				mHolder.tv_isyingye = (TextView) convertView.findViewById(R.id.tv_isyingye);
				mHolder.tv_img1 = (ImageView) convertView.findViewById(R.id.iv_image1);
				mHolder.tv_img2 = (ImageView) convertView.findViewById(R.id.iv_image2);
				mHolder.tv_img3 = (ImageView) convertView.findViewById(R.id.iv_image3);
				mHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
				// The distance text is hidden for every row.
				mHolder.tv_distance.setVisibility(View.GONE);
				mHolder.tv_iscop = (ImageView) convertView.findViewById(R.id.tv_iscop);
				convertView.setTag(mHolder);
			}
			else
			{
				mHolder = (ViewHolder) convertView.getTag();
			}

			//商户标签
			List<String> labels = new ArrayList<String>();
			if("1".equals(markets.is_delivery)){//可配送
				labels.add("1");
			}
			
			String start_time = markets.manage_starttime;
			String end_time = markets.manage_endtime;
			// Label "2" is added when the opening and closing times are equal and non-empty, for
			// example "08:00" and "08:00"; label "1" marks shops whose is_delivery is "1".
			if (start_time != null && end_time != null && !"".equals(start_time) && !"".equals(end_time) && start_time.equals(end_time))
			{
				labels.add("2");
			}

			if ("1".equals(markets.is_cooperation))
			{
				mHolder.tv_iscop.setVisibility(View.VISIBLE);
			}
			else
			{
				mHolder.tv_iscop.setVisibility(View.GONE);
			}

			if (labels != null && labels.size() > 0)
			{
				// All three badges are hidden first because a recycled row may still show badges
				// from an earlier shop.
				mHolder.tv_img1.setVisibility(View.GONE);
				mHolder.tv_img2.setVisibility(View.GONE);
				mHolder.tv_img3.setVisibility(View.GONE);
				mHolder.lin_img.setVisibility(View.VISIBLE);

				for (String label : labels)
				{
					if ("1".equals(label))
					{
						mHolder.tv_img1.setVisibility(View.VISIBLE);
					}
					if ("2".equals(label))
					{
						mHolder.tv_img2.setVisibility(View.VISIBLE);
					}
					if ("3".equals(label))
					{
						mHolder.tv_img3.setVisibility(View.VISIBLE);
					}
				}
			}
			else
			{
				mHolder.lin_img.setVisibility(View.GONE);
			}

			// 设置商户头像
			bitmapUtils.display(mHolder.tv_img, markets.thumbs);
			// 设置商户名称
			mHolder.tv_mname.setText(markets.shops_name);
			TextPaint paint = mHolder.tv_mname.getPaint();
			// Rendered width of the name in pixels, compared below against the space left beside
			// the badges.
			int t_width = (int) paint.measureText(markets.shops_name);
			// 设置商户地址
			mHolder.tv_address.setText(markets.address);

			// 判断设置商户标识的长度是否大于设备长度
			int s_width = DeviceInfo.getScreenWidth(CollectionFragment.this);
			int home = (int) (getResources().getDimension(R.dimen.home_img_width));
			int one = (int) (getResources().getDimension(R.dimen.home_lable_one));
			int two = (int) (getResources().getDimension(R.dimen.home_lable_two));
			int three = (int) (getResources().getDimension(R.dimen.home_lable_three));
			if (markets.labels != null)
			{
				// The number of entries in markets.labels picks how much width to reserve, and the
				// name is narrowed only when it would not fit. For example, with a 1080 px screen,
				// a 120 px one-label width and a 200 px image, a name measuring 800 px gets a
				// fixed width of 760 px.
				switch (markets.labels.size())
				{
					case 1:
					{
						int res1 = s_width - one - home;
						if (res1 < t_width)
						{
							mHolder.tv_mname.setLayoutParams(new LinearLayout.LayoutParams(s_width - one - home,
									LinearLayout.LayoutParams.WRAP_CONTENT));
						}
						break;
					}
					case 2:
					{
						int res2 = s_width - two - home;
						if (res2 < t_width)
						{
							mHolder.tv_mname.setLayoutParams(new LinearLayout.LayoutParams(s_width - two - home,
									LinearLayout.LayoutParams.WRAP_CONTENT));
						}
						break;
					}
					case 3:
					{
						int res3 = s_width - three - home;
						if (res3 < t_width)
						{
							mHolder.tv_mname.setLayoutParams(new LinearLayout.LayoutParams(s_width - three - home,
									LinearLayout.LayoutParams.WRAP_CONTENT));
						}
						break;
					}
				}
			}

			// Stars are rebuilt for each bind, so the old icons of a recycled row are removed
			// first.
			mHolder.tv_stars.removeAllViews();

			if (!("0".equals(markets.is_yingye)))
			{// 解析星级
				mHolder.tv_stars.setVisibility(View.VISIBLE);
				mHolder.tv_isyingye.setVisibility(View.GONE);
				int shopLevel = 0;
				String st = markets.shops_star;
				if (st != null && !"".equals(st))
				{
					// Only the integer part of the rating counts. For example "4.5" gives 4 filled
					// stars and 1 empty one, "7" is capped to 5 filled stars, and a null or empty
					// rating gives 5 empty stars.
					shopLevel = Integer.parseInt(markets.shops_star.split("\\.")[0]);
				}
				if (shopLevel > shopLevelMax)
				{
					shopLevel = shopLevelMax;
				}

				for (int i = 0; i < shopLevel; i++)
				{
					ImageView img = new ImageView(convertView.getContext());
					LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(width, width);
					if (i != 0)
					{
						// Every star after the first gets a 3 px gap on its left.
						llParam.leftMargin = 3;
					}
					img.setLayoutParams(llParam);
					img.setBackgroundResource(R.drawable.star);
					mHolder.tv_stars.addView(img);
				}

				// Empty stars fill the rest of the row, so an open shop always shows shopLevelMax
				// icons in total.
				for (int i = shopLevel; i < shopLevelMax; i++)
				{
					ImageView img = new ImageView(convertView.getContext());
					LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(width, width);
					if (i != 0)
					{
						llParam.leftMargin = 3;
					}
					img.setLayoutParams(llParam);
					img.setBackgroundResource(R.drawable.star_no);
					mHolder.tv_stars.addView(img);
				}
			}
			else
			{
				// A shop whose is_yingye is "0" shows the not-open text in place of the rating.
				mHolder.tv_stars.setVisibility(View.GONE);
				mHolder.tv_isyingye.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		/**
		 * Child views looked up once per inflated row and stored as the row's tag.
		 */
		class ViewHolder
		{
			public LinearLayout tv_stars;// 星级
			public LinearLayout tv_line;
			public TextView tv_mname;// 商铺名
			public TextView tv_scope;// 经营范围
			public TextView tv_address;// 店铺地址
			public ImageView tv_img;// 店铺头像
			public TextView tv_isyingye;// 暂未营业
			public LinearLayout lin_img;// 商户标识的入口
			public ImageView tv_img1;// 商户标识之一
			public ImageView tv_img2;// 商户标识之二
			public ImageView tv_img3;// 商户标识之三
			public TextView tv_distance;
			public ImageView tv_iscop;// 是否合作商户
		}
	}
}
