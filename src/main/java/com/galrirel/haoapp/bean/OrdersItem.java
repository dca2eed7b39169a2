/*
 * Response whose data is a single order: ids and status codes as ints, money as doubles, and the
 * two times as longs, with status_desc as text beside the numeric status.
 */
package com.galrirel.haoapp.bean;

import com.galrirel.haoapp.protocol.ResponseResult;

public class OrdersItem extends ResponseResult {

    private static final long serialVersionUID = -5086627361867438129L;

    public Order data;

    /**
     * Unlike MerchantResult.Merchant, this nested type does not implement Serializable.
     */
    public static class Order {

        public int order_id;

        public String order_sn;

        public int user_id;

        public long createtime;

        public double goods_totalprice;

        public double server_price;

        public double real_price;

        public int shipping_status;

        public int status;
        
        public String status_desc;

        public String delivery_address;

        public String delivery_user;

        public String delivery_mobile;

        public String remarks;

        public int coupons;

        public int order_type;

        public int merchant_id;

        public int pay_type;

        public long expected_delivery_time;
    }

}
