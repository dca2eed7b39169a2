/*
 * Plain data holder for one goods entry together with the shop it belongs to: thumbnail, total and
 * unit prices, promotion flag and price, hot, sold and replenishment fields, stock count, and shop
 * name and id. Each private field has only a getter and a setter. Nothing is computed, checked or
 * converted, so every value reads back exactly as it was set, and unset fields stay null or 0.0.
 */
package com.galrirel.haoapp.shoppingcart;

public class CallOrderRecvInfo {
	private String thumbs;
	/**
	 * Total price stored as given; it is not derived here from shop_price, promote_price or
	 * goods_number.
	 */
	private double tprice;

    private String goods_id;
    private String goods_name;
    private String spec;
    private String unit;
    
    private double shop_price;
    /**
     * Flags and counts, including goods_number, are kept as Strings; this class does no parsing,
     * so they read back as the same text.
     */
    private String is_hot;
    private String sold_number;
    private String is_replenishment;
	private String is_promote;
	/**
	 * Promotion price kept beside is_promote; this class does not choose between it and
	 * shop_price.
	 */
	private double promote_price;
	
	private String shops_name;
	private String shops_id;
	private String goods_number;
	
	/*--- get、set methods ---*/
	public String getThumbs() {
		return thumbs;
	}

	public void setThumbs(String thumbs) {
		this.thumbs = thumbs;
	}

	public double getTprice() {
		return tprice;
	}

	public void setTprice(double tprice) {
		this.tprice = tprice;
	}

	public String getIs_promote() {
		return is_promote;
	}

	public void setIs_promote(String is_promote) {
		this.is_promote = is_promote;
	}

	public double getPromote_price() {
		return promote_price;
	}

	public void setPromote_price(double promote_price) {
		this.promote_price = promote_price;
	}
	
    public String getShops_name() {
        return shops_name;
    }

    public void setShops_name(String shops_name) {
        this.shops_name = shops_name;
    }
    
    public String getShops_id() {
        return shops_id;
    }

    public void setShops_id(String shops_id) {
        this.shops_id = shops_id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getShop_price() {
        return shop_price;
    }

    public void setShop_price(double shop_price) {
        this.shop_price = shop_price;
    }

    public String getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(String is_hot) {
        this.is_hot = is_hot;
    }

    public String getSold_number() {
        return sold_number;
    }

    public void setSold_number(String sold_number) {
        this.sold_number = sold_number;
    }

    public String getIs_replenishment() {
        return is_replenishment;
    }

    public void setIs_replenishment(String is_replenishment) {
        this.is_replenishment = is_replenishment;
    }

    public String getGoods_number() {
        return goods_number;
    }

    public void setGoods_number(String goods_number) {
        this.goods_number = goods_number;
    }
}
