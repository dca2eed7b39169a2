/*
 * Holds the placed order's id, serial number, shop name, amount, creation time and payment mode.
 * Each field has a getter and setter named after its JSON key, and these are what the parser uses.
 */
package com.galrirel.haoapp.shoppingcart;

/**
 * The placed order that submitorder answers in data, parsed by fastjson.
 */
public class OrderSuccessInfo {
    private String order_id;
    private String order_sn;
    private String shops_name;
    /**
     * A plain double, so showing it as money needs formatting, for example to two decimals.
     */
    private double order_amount;
    /** Seconds since the epoch. */
    private long createtime;
    private int payment_mode;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getShops_name() {
        return shops_name;
    }

    public void setShops_name(String shops_name) {
        this.shops_name = shops_name;
    }

    public double getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(double order_amount) {
        this.order_amount = order_amount;
    }

    /**
     * The value is in seconds, while java.util.Date takes milliseconds: 1700000000 has to become
     * 1700000000000L before it is passed to new Date.
     */
    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public int getPayment_mode() {
        return payment_mode;
    }

    public void setPayment_mode(int payment_mode) {
        this.payment_mode = payment_mode;
    }
}
