/*
 * Response body for one goods item's details: data holds a single GoodsDetail, whose gallery is a
 * list of Image entries. Stock, sold count, prices and flags are all kept as strings, so callers
 * must parse them before doing arithmetic.
 */
package com.galrirel.haoapp.model;

import com.galrirel.haoapp.protocol.ResponseResult;

import java.util.List;

/**
 * 商家商品详情结果
 */
public class GoodsDetailResult extends ResponseResult {
	/**
	 * 商品信息
	 */
	public GoodsDetail data;
	public static class GoodsDetail {

		public String goods_id;
		public String goods_name;
		public String cat_id;
		public List<Image> gallery;
		public String goods_number;
		public String sold_number;
		public String shop_price;
		public String special_price;
		public String is_special;
		public String is_replenishment;
		public String is_promote;
		public String is_hot;
		public String shops_id;
		public String goods_img;
		public String unit;
		public String freedeliverymaxprice;
		public String spec;
		public String thumbs;
	}

	public static class Image {
		public String img_id;
		public String img_desc;
		public String img_url;
	}
	
}
