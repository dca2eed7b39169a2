/*
 * Shop listing entry with seven string fields, each reachable by a getter and setter. parse fills
 * every field from a JSONObject through getStringFromJson, reading each key under the same name as
 * its field. The getters then return whatever the last parse or setter stored.
 */
package com.galrirel.haoapp.bean;

import org.json.JSONObject;

public class Markets extends BaseBean {
	private static final long serialVersionUID = -5086627361867438129L;
	public String img_url;//	图片
	public String market_name;//	商铺名称
	public String sale_count ;//	月销售
	public String server_price;//	配送费
	public String dispatching_time;//	配送时间
	public String event_name;//	活动名称
	public String event_time;//	活动时间
	
	/**
	 * No-argument constructor; fields stay null until parse or a setter fills them.
	 */
	public Markets() {
		
	}
	
	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getMarket_name() {
		return market_name;
	}

	public void setMarket_name(String market_name) {
		this.market_name = market_name;
	}

	public String getSale_count() {
		return sale_count;
	}

	public void setSale_count(String sale_count) {
		this.sale_count = sale_count;
	}

	public String getServer_price() {
		return server_price;
	}

	public void setServer_price(String server_price) {
		this.server_price = server_price;
	}

	public String getDispatching_time() {
		return dispatching_time;
	}

	public void setDispatching_time(String dispatching_time) {
		this.dispatching_time = dispatching_time;
	}

	public String getEvent_name() {
		return event_name;
	}

	public void setEvent_name(String event_name) {
		this.event_name = event_name;
	}

	public String getEvent_time() {
		return event_time;
	}

	public void setEvent_time(String event_time) {
		this.event_time = event_time;
	}

	/**
	 * Reads img_url, market_name, sale_count, server_price, dispatching_time, event_name and
	 * event_time from oj, writing each through its setter and then assigning the field directly.
	 */
	@Override
	public void parse(JSONObject oj) {
		setImg_url(getStringFromJson(oj, "img_url"));
		setMarket_name(getStringFromJson(oj, "market_name"));
		setSale_count(getStringFromJson(oj, "sale_count"));
		setServer_price(getStringFromJson(oj, "server_price"));
		setDispatching_time(getStringFromJson(oj, "dispatching_time"));
		setEvent_name(getStringFromJson(oj, "event_name"));
		setEvent_time(getStringFromJson(oj, "event_time"));
		img_url = getStringFromJson(oj, "img_url");
		market_name = getStringFromJson(oj, "market_name");
		sale_count = getStringFromJson(oj, "sale_count");
		server_price = getStringFromJson(oj, "server_price");
		dispatching_time = getStringFromJson(oj, "dispatching_time");
		event_name = getStringFromJson(oj, "event_name");
		event_time = getStringFromJson(oj, "event_time");
	}
	
	
}
