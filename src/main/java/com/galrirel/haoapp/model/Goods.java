package com.galrirel.haoapp.model;

import net.alnovik.util.json.JsonColumn;
import net.alnovik.util.json.JsonModel;

/**
 * 商品信息
 */
public class Goods extends JsonModel {
	/** 商品id */
	@JsonColumn
	public String goods_id;
	/** 商品名称 */
	@JsonColumn
	public String goods_name;
	/** 数量 */
	@JsonColumn
	public String goods_num;
	/** 分类编号 */
	@JsonColumn
	public String cat_id;
	/** 单价 */
	@JsonColumn
	public String tPrice;
	/** 图片 */
	@JsonColumn
	public String goods_img;
	
}
