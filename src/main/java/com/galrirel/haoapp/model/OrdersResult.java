/*
 * Response body for an order list: data holds the orders, and each Order carries its amounts,
 * status codes and a goodslist of OrderGoods items. The public field and the getData and setData
 * pair read and write the same list.
 */
package com.galrirel.haoapp.model;

import com.galrirel.haoapp.protocol.ResponseResult;

import java.io.Serializable;
import java.util.List;

/**
 * 订单列表结果
 */
public class OrdersResult extends ResponseResult {
	/**
	 * Fixed serialization version id for this result class.
	 */
	private static final long serialVersionUID = 1L;
	public List<Order> data;
	
	public List<Order> getData() {
		return data;
	}
	public void setData(List<Order> data) {
		this.data = data;
	}

	/**
	 * 订单类型
	 */
	public static class Order implements Serializable {
		public int merchant_id;
		public int order_id;
		/** 订单号 */
		public String order_sn;
		/** 创建时间 */
		public long createtime;
		/** 订单总额 */
		public double order_amount;
		/** 店铺名称 */
		public String shops_name;
		/** 店铺id */
		public String shops_id;
		/** 订单类型 1扫一扫下单类型，3普通下单类型，6助力通订单类型 */
		public int order_type;
		/** 订单状态,取消的订单不会在列表中显示 */
		public int status;
		/** 状态描述 */
		public String status_desc;
		/** 支付状态 */
		public int pay_status;
		/** 配送状态 */
		public int shipping_status;
		/** 支付方式,1支付宝支付 */
		public int payment_mode;
		/** 支付类型，1在线支付，货到付款 */
		public int pay_type;
		public int user_id;
		public String phone;
		/** 评论状态，0未评价，1已评价 */
		public int comment_status;
		/**
		 * Items bought in this order; each item's price is a double while its count is a string.
		 */
		public List<OrderGoods> goodslist;
		
	}

	public static class OrderGoods {
		/** 商品 */
		public String goods_id;
		public String goods_name;
		/** 商品数量 */
		public String goods_num;
		public double goods_price;
		public String thumbs;
	}
}
