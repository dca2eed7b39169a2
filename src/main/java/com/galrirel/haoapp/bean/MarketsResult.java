/*
 * Response whose data is a list of shop entries. ShopsMapActivity parses their lat and lng with
 * Double.parseDouble and appends an entry of this type holding the user's position to such a list.
 */
package com.galrirel.haoapp.bean;

import com.galrirel.haoapp.protocol.ResponseResult;

import java.io.Serializable;
import java.util.List;

public class MarketsResult extends ResponseResult{
	
	private static final long serialVersionUID = -5086627361867438129L;
	public List<Markets> data;

	public List<Markets> getData() {
		return data;
	}

	public void setData(List<Markets> data) {
		this.data = data;
	}



	/**
	 * Implements Serializable; serializing a full entry also walks its labels and salelist lists.
	 */
	public static class Markets implements Serializable{
		
		public String shops_id;
		public String shops_name;
		public String shops_axis;
		public String cat_id;
		public String grade_id;
		public String manage_starttime;
		public String manage_endtime;
		public String freedeliverymaxprice;
		public double minprice;
		public String is_authentic;
		public String is_yingye;
		public String is_delivery;
		public String distance;
		public String server_price;
		public String shops_star;
		public String buy_number;
		public String delivery_time;
		public String is_cooperation;
		public String is_galrirel;
		public String special_goods;
		public String address;
		public String thumbs;
		public String deliveryscope;
		/**
		 * Kept as strings; ShopsMapActivity parses lng and lat with Double.parseDouble, so a null
		 * or non-numeric value throws there.
		 */
		public String lng;
		public String lat;
		public List<Label> labels;
		public List<Market> salelist;
		
		public List<Market> getSalelist() {
			return salelist;
		}
		public void setSalelist(List<Market> salelist) {
			this.salelist = salelist;
		}
		public List<Label> getLabels() {
			return labels;
		}
		public void setLabels(List<Label> labels) {
			this.labels = labels;
		}


		/**
		 * Inner non-static class, so a serialized Label also carries its enclosing Markets, which
		 * is Serializable too.
		 */
		public class Label implements Serializable {
			public String label_id;
		}
		
	}
}
