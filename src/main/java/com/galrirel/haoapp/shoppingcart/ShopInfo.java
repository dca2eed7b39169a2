/*
 * Holds one shop's listing data as plain string fields with a getter and setter for each. There is
 * no constructor logic, validation or conversion, so every field stays null until set. Prices,
 * times, distances and flags are all kept as text, and callers parse them where they need numbers.
 */
package com.galrirel.haoapp.shoppingcart;

/**
 * Uses only the default constructor; values arrive through the setters one field at a time.
 */
public class ShopInfo {
	/**
	 * 商店id
	 */
	private String shops_id;
	/**
	 * 商店分类id
	 */
	private String cat_id;
	/**
	 * 商店名称
	 */
	private String shops_name;
	/**
	 * 图像地址
	 */
	private String thumbs;
	/**
	 * 电话
	 */
	private String phone;
	/**
	 * 30元一份
	 */
	private String minprice;
	/**
	 * 99元免配
	 */
	private String freedeliverymaxprice;
	/**
	 * 商家等级
	 */
	private String grade_id;
	/**
	 * 商家星级
	 */
	private String shops_star;
	/**
	 * 地址
	 */
	private String shops_axis;
	/**
	 * 最早营业时间
	 */
	private String manage_starttime;
	/**
	 * 最晚结束时间
	 */
	private String manage_endtime;
	/**
	 * Stored as unparsed text like every other price field here; nothing checks that it is
	 * numeric.
	 */
	private String server_price;
	/**
	 * 43分钟送达
	 */
	private String deliverytime;
	/**
	 * 配送范围（公里）
	 */
	private String deliveryscope;
	/**
	 * 品牌直供
	 */
	private String is_galrirel;
	/**
	 * Kept as a string, so a count read from it must be parsed by the caller.
	 */
	private String buy_number;
	/**
	 * A string value; any ordering by it compares text unless the caller converts it.
	 */
	private String sort;

	public String getShops_id() {
		return shops_id;
	}

	public void setShops_id(String shops_id) {
		this.shops_id = shops_id;
	}

	public String getCat_id() {
		return cat_id;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}

	public String getShops_name() {
		return shops_name;
	}

	public void setShops_name(String shops_name) {
		this.shops_name = shops_name;
	}

	public String getThumbs() {
		return thumbs;
	}

	public void setThumbs(String thumbs) {
		this.thumbs = thumbs;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMinprice() {
		return minprice;
	}

	public void setMinprice(String minprice) {
		this.minprice = minprice;
	}

	public String getFreedeliverymaxprice() {
		return freedeliverymaxprice;
	}

	public void setFreedeliverymaxprice(String freedeliverymaxprice) {
		this.freedeliverymaxprice = freedeliverymaxprice;
	}

	public String getGrade_id() {
		return grade_id;
	}

	public void setGrade_id(String grade_id) {
		this.grade_id = grade_id;
	}

	public String getShops_star() {
		return shops_star;
	}

	public void setShops_star(String shops_star) {
		this.shops_star = shops_star;
	}

	public String getShops_axis() {
		return shops_axis;
	}

	public void setShops_axis(String shops_axis) {
		this.shops_axis = shops_axis;
	}

	public String getManage_starttime() {
		return manage_starttime;
	}

	public void setManage_starttime(String manage_starttime) {
		this.manage_starttime = manage_starttime;
	}

	public String getManage_endtime() {
		return manage_endtime;
	}

	public void setManage_endtime(String manage_endtime) {
		this.manage_endtime = manage_endtime;
	}

	public String getServer_price() {
		return server_price;
	}

	public void setServer_price(String server_price) {
		this.server_price = server_price;
	}

	public String getDeliverytime() {
		return deliverytime;
	}

	public void setDeliverytime(String deliverytime) {
		this.deliverytime = deliverytime;
	}

	public String getDeliveryscope() {
		return deliveryscope;
	}

	public void setDeliveryscope(String deliveryscope) {
		this.deliveryscope = deliveryscope;
	}

	public String getIs_galrirel() {
		return is_galrirel;
	}

	public void setIs_galrirel(String is_galrirel) {
		this.is_galrirel = is_galrirel;
	}

	public String getBuy_number() {
		return buy_number;
	}

	public void setBuy_number(String buy_number) {
		this.buy_number = buy_number;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

}
