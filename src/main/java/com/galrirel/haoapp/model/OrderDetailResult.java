/*
 * Response body for one order's details: data holds an OrderDetail with amounts as doubles, status
 * codes as ints and its line items in goodslist. UserInfo and MerchantInfo are separate nested
 * shapes for buyer and merchant contact details.
 */
package com.galrirel.haoapp.model;

import com.galrirel.haoapp.protocol.ResponseResult;

import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailResult extends ResponseResult {

	public OrderDetail data;
	
	/**
	 * Inside this class this nested Goods hides the package-level Goods model, so goodslist below
	 * holds these entries, whose goods_price is a double while the count stays a string.
	 */
	public static class Goods {
		public String rec_id;
		public String goods_id;
		public String goods_name;
		public String goods_num;
		public String spec;
		public String thumbs;
		public String unit;
		public double goods_price;
	}
	
	public static class OrderDetail {
		public int merchant_id;
		public int order_id;
		public String order_sn;
		public long createtime;
		public String consignee;
		public String mobile;
		public String phone;
		public String address;
		public double coupon_price;
		public String  coupon_code;
		public String remarks;
		public String shops_name;
		public double server_price;
		public int status;
		public int  pay_status;
		public int shipping_status;
		public int payment_mode;
		/** 支付类型，1在线支付，货到付款 */
		public int pay_type;
		public String shops_id;
		public int user_id;
		public double goods_amount;
		public double order_amount;
		public String status_desc;
		/** 评论状态，0未评价，1已评价 */
		public int comment_status;
		public List<Goods> goodslist;
	}
	
	public static class UserInfo {
		public int user_id;
		public String nickname;
		public String mobile;
		public String delivery_address;
	}
	
	public static class MerchantInfo {
		public int merchant_id;
		public String merchant_name;
		public String mobile;
		public String phone;
		public String shop_address;
		
	}
}
