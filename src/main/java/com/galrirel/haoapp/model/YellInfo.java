/*
 * Inquiry or broadcast record exchanged as JSON, holding the buyer, the merchant who answers, the
 * goods asked for and an optional audio reference. Its two time helpers compare stime with
 * createtime plus the mer_waittime window, all in the same unit, to tell whether the merchant's
 * wait has run out.
 */
package com.galrirel.haoapp.model;

import android.util.Log;

import java.util.List;

import net.alnovik.util.json.JsonColumn;
import net.alnovik.util.json.JsonModel;

/*
 * 询价信息和广播信息
 */
public class YellInfo extends JsonModel {
	/**
	 * Step names for the request stage, the echo stage and the committed-order stage.
	 */
	static final public String STEP_REQ = "step.first.req";
	static final public String STEP_RECV_ECHO = "step.second.recv_echo";
	static final public String STEP_ORDER_COMMITED = "step.three.order_commited";

	@JsonColumn
	public String talk_id;
	@JsonColumn
	public String user_id;
	/** 电话联系 */
	@JsonColumn
	public String user_name;
	/** 登录id */
	@JsonColumn
	public String token_id;
	@JsonColumn
	public int stime;
	@JsonColumn
	public int createtime;
	@JsonColumn
	public String call_type;
	@JsonColumn
	public String talk_type;
	@JsonColumn
	public String user_axis;
	@JsonColumn
	public String user_waittime;
	@JsonColumn
	public String mer_waittime;
	@JsonColumn
	public String step;
	/**订单id**/
	@JsonColumn
	public int order_id;
	/**订单号**/
	@JsonColumn
	public String order_sn;
	/** 区域id */
	@JsonColumn
	public String cat_id;
	@JsonColumn
	public String mobile;
	/** 配送地址 */
	@JsonColumn
	public String delivery_address;
	@JsonColumn
	public List<Goods> goodsinfo;
	@JsonColumn
	public String audio;

	@JsonColumn
	public String call_infos;

	@JsonColumn
	public String merchant_id;
	@JsonColumn
	public String merchant_name;
	@JsonColumn
	public String merchant_mobile;
	@JsonColumn
	public String merchant_phone;

	@JsonColumn
	public String server_price;

	/**
	 * 商家实收金额
	 */
	@JsonColumn
	public String real_price;

	public boolean downloadState = false;

	public boolean expire() {

		Log.e("createTime", createtime + "");
		Log.e("mer_waittime", mer_waittime);
		Log.e("stime", stime + "");
		// Expired when the elapsed time stime - createtime exceeds the window: with createtime
		// 100, stime 200 and mer_waittime "90", 100 > 90 gives true. A null or non-numeric
		// mer_waittime makes parseLong throw.
		return stime - createtime > Long.parseLong(mer_waittime);
	}

	// 返回剩余时间，秒数
	public int leftSeconds() {

		Log.e("createTime", createtime + "");
		Log.e("mer_waittime", mer_waittime);
		Log.e("stime", stime + "");
		// Remaining time is window + createtime - stime, clamped at zero: with the numbers above,
		// 90 + 100 - 200 = -10 becomes 0, and with stime 150 the result is 40.
		long ret = Long.parseLong(mer_waittime) + createtime - stime;
		if (ret < 0)
			ret = 0;
		return (int) ret;
	}

}
