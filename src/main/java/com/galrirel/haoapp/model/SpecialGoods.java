package com.galrirel.haoapp.model;

/**
 * 商家商品
 */
public class SpecialGoods  {
	/** 商家编号 */
	public String shops_id;
	/** 是否广播认证，1是，0否 */
	public String is_cooperation;
	/** 商家名称 */
	public String shops_name;
	/** 商品编号 */
	public String goods_id;
	/** 商品分类 */
	public String cat_id;
	/** 商品名称 */
	public String goods_name;
	/** 商品图片 */
	public String goods_img;
	/** 商品库存 */
	public String goods_number;
	/** 商品售价 */
	public String shop_price;
	/** 优惠价格 */
	public String special_price;
	/** 是否特价商品,是1，否0 */
	public String is_special;
	/** 是否在三方独卖商品,是1，否0 */
	public String is_replenishment;
	/** 是否促销商品,是1，否0 */
	public String is_promote;
	/** 商品是否热卖商品,是1，否0 */
	public String is_hot;
	/** 商品销量 */
	public String sold_number;
	/** 缩率图 */
	public String thumbs;
	/** 商品规格 */
	public String spec;
	/** 单位 */
	public String unit;
	/** 商家位置 */
	public String address;
	/** 距离 */
	public String distance;
	/** 配送时间，0 24小时配送，1区间配送 */
	public String is_delivery;
	/** 配送时间 */
	public String delivery_time;
	/** 商家是否认证 */
	public String is_authentic;
	/** 是否本平台生鲜超市，1是0否 */
	public String is_galrirel;
	/** 商家级别，0普通，1vip,2黄金,3钻石 */
	public String grade_id;
	/** 开始配送时间 */
	public String manage_starttime;
	/** 结束配送时间 */
	public String manage_endtime;
	/** 配送范围 */
	public String deliveryscope;
	/** 最小起步价 */
	public double minprice;
	/** 免费最大范围 */
	public String freedeliverymaxprice;
	/** 坐标点经度 */
	public String lng;
	/** 坐标点纬度 */
	public String lat;
	/** 购买人数 */
	public String buy_number;
	/** 距离 */
	public String shops_axis;
	/** 特价商品 */
	public String special_goods;
	/** 店家明星 */
	public String shops_star;
	/**营业执照是否通过，1是0否**/
	public String is_yingye;
	/**配送费**/
	public String server_price;
	

}
