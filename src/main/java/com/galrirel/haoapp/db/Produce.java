/*
 * Holds one product as a row of the xUtils-mapped "Produce" table, where each annotated field is
 * stored in the column named in its annotation. parse overrides a method from EntityBase and
 * builds an instance from a JSON object by reading each key through the inherited
 * getStringFromJson and getDoubleFromJson helpers. The getters and setters are then the way
 * callers read and change a product. goods_count, isSelected, shops_id, brand_id, tprice and
 * sales_status are never touched by parse, so they keep their field defaults or whatever a caller
 * sets.
 */
package com.galrirel.haoapp.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import org.json.JSONObject;

    @Table(name = "Produce")
public class Produce extends EntityBase {
    @Column(column = "goods_id")
    private String goods_id;
    @Column(column = "goods_name")
    private String goods_name;
    @Column(column = "shops_id")
    private String shops_id;
    /**
     * Starts at 0 and parse does not change it, so only setGoods_count moves it.
     */
    @Column(column = "goods_count")
    private int goods_count = 0;
    /**
     * A new instance counts as selected until setSelected(false) is called, because parse leaves
     * this at true.
     */
    @Column(column = "isSelected")
    private boolean isSelected = true;

    @Column(column = "cat_id")
    private String cat_id;
    /**
     * Public, unlike its neighbours, so callers can write it directly without setBrand_id. parse
     * never fills it, so it stays null until set.
     */
    @Column(column = "brand_id")
    public String brand_id;
    @Column(column = "unit")
    private String unit;
    @Column(column = "spec")
    private String spec;
    /**
     * Not read by parse, so it stays 0.0 unless setTprice is called.
     */
    @Column(column = "tprice")
    private double tprice;
    @Column(column = "thumbs")
    private String thumbs;
    @Column(column = "promote_price")
    private double promote_price;
    /**
     * Not read by parse, so it stays null unless set.
     */
    @Column(column = "sales_status")
    private String sales_status;
    /**
     * Kept as raw text from the JSON and not converted to a boolean, so callers compare strings.
     */
    @Column(column = "is_special")
    private String is_special;
    @Column(column = "is_promote")
    private String is_promote;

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

    public int getGoods_count() {
        return goods_count;
    }

    public void setGoods_count(int goods_count) {
        this.goods_count = goods_count;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public double getTprice() {
        return tprice;
    }

    public void setTprice(double tprice) {
        this.tprice = tprice;
    }

    public String getThumbs() {
        return thumbs;
    }

    public void setThumbs(String thumbs) {
        this.thumbs = thumbs;
    }

    public double getPromote_price() {
        return promote_price;
    }

    public void setPromote_price(double promote_price) {
        this.promote_price = promote_price;
    }

    public String getSales_status() {
        return sales_status;
    }

    public void setSales_status(String sales_status) {
        this.sales_status = sales_status;
    }

    public String getIs_special() {
        return is_special;
    }

    public void setIs_special(String is_special) {
        this.is_special = is_special;
    }

    public String getIs_promote() {
        return is_promote;
    }

    public void setIs_promote(String is_promote) {
        this.is_promote = is_promote;
    }

    /**
     * These fields, below the accessors, are columns like those above.
     */
    @Column(column = "shop_price")
    private double shop_price;
    @Column(column = "is_hot")
    private String is_hot;
    /**
     * Kept as the text read from JSON, and no numeric conversion happens in this class.
     */
    @Column(column = "sold_number")
    private String sold_number;
    @Column(column = "goods_number")
    private String goods_number;
    @Column(column = "is_replenishment")
    private String is_replenishment;

    /**
     * Fills the fields in two passes over the same keys. The setter pass runs first, then direct
     * field assignments read every key again. The only value that differs between the passes is
     * unit. Fields not listed here are left as they were.
     */
    @Override
    public void parse(JSONObject oj) {
        // First pass: each value goes through its setter, and each setter only stores the value.
        setGoods_id(getStringFromJson(oj, "goods_id"));
        setCat_id(getStringFromJson(oj, "cat_id"));
        // Both price fields are read as doubles. Any fallback for a missing or non-numeric key
        // comes from getDoubleFromJson, not from this class.
        setShop_price(getDoubleFromJson(oj, "shop_price"));
        // The promote price is filled from the "shop_price" key, so right after parse it equals
        // shop_price. The direct assignment below repeats this.
        setPromote_price(getDoubleFromJson(oj, "shop_price"));
        setGoods_name(getStringFromJson(oj, "goods_name"));
        setThumbs(getStringFromJson(oj, "thumbs"));
        setUnit(getStringFromJson(oj, "unit"));
        setSpec(getStringFromJson(oj, "spec"));
        setIs_special(getStringFromJson(oj, "is_special"));
        setIs_promote(getStringFromJson(oj, "is_promote"));
        setGoods_number(getStringFromJson(oj, "goods_number"));
        setIs_hot(getStringFromJson(oj, "is_hot"));
        setIs_replenishment(getStringFromJson(oj, "is_replenishment"));
        setSold_number(getStringFromJson(oj, "sold_number"));
        // Second pass: assigns the fields directly, replacing what the setter pass stored with the
        // same reads, except for unit.
        goods_id = getStringFromJson(oj, "goods_id");
        cat_id = getStringFromJson(oj, "cat_id");
        shop_price = getDoubleFromJson(oj, "shop_price");
        promote_price = getDoubleFromJson(oj, "shop_price");
        goods_name = getStringFromJson(oj, "goods_name");
        thumbs = getStringFromJson(oj, "thumbs");
        // unit ends as this fixed literal whatever the JSON holds, so the "unit" value read by the
        // setter pass is overwritten. For example, JSON with "unit" set to "box" still leaves
        // getUnit returning this literal after parse.
        unit = "件";
        spec = getStringFromJson(oj, "spec");
        is_special = getStringFromJson(oj, "is_special");
        is_promote = getStringFromJson(oj, "is_promote");
        sold_number = getStringFromJson(oj, "sold_number");
        is_replenishment = getStringFromJson(oj, "is_replenishment");
        is_hot = getStringFromJson(oj, "is_hot");
        goods_number = getStringFromJson(oj, "goods_number");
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
