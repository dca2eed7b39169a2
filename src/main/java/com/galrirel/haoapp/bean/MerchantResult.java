/*
 * Response holding one detailed shop record. Most values are strings, including prices such as
 * minprice, and the record carries several lists of small desc entries. Basic_service,
 * Chart_service, Labels and Added_service share the same two fields but stay separate types. All
 * of them implement Serializable, as do the goods and impression entries.
 */
package com.galrirel.haoapp.bean;

import com.galrirel.haoapp.protocol.ResponseResult;

import java.io.Serializable;
import java.util.List;

public class MerchantResult extends ResponseResult {

    private static final long serialVersionUID = -5086627361867438129L;

    public Merchant data;

    /**
     * Every listed nested type implements Serializable, so the whole record can be serialized.
     */
    public static class Merchant implements Serializable {
        
        public String address;
        public String buy_number;
        public String cat_id;
        public String delivery_endtime;
        public String delivery_starttime;
        public String delivery_time;
        public String deliveryscope;
        public String freedeliverymaxprice;
        public String grade_id;
        /**
         * Capitalised because the lowercase spelling is a Java keyword and cannot name a field.
         */
        public String Import;
        public String is_delivery;
        public String is_galrirel;
        public String is_yingye;
        public String lat;
        public String lng;
        public String manage_endtime;
        public String manage_starttime;
        /**
         * A string here, while MarketsResult.Markets holds minprice as a double.
         */
        public String minprice;
        public String mobile;
        public String photonum;
        public String shops_desc;
        public String shops_id;
        public String shops_name;
        public String shops_star;
        public String shops_subname;
        public String sort;
        public String special_goods;
        public String step;
        public String server_price;
        public String shareurl;
        public String is_collect;
        public String phone;
        public String first_impress;
        public String top;
        public String thumbs;
        public List<Basic_service> basic_service;
        public List<FirstImpress> firstImpress;
        public List<Chart_service> chart_service;
        public List<Labels> labels;
        public List<Added_service> added_service;
        public List<GoodsDetailList> goodslist;
    }


    /**
     * Same shape as Chart_service, Labels and Added_service: a desc string and a label_id.
     */
    public static class Basic_service implements Serializable {
        public String desc;
        public String label_id;
    }


    public static class Chart_service implements Serializable {
        public String desc;
        public String label_id;
    }


    public static class Labels implements Serializable {
        public String desc;
        public String label_id;
    }


    public static class Added_service implements Serializable {
        public String desc;
        public String label_id;
    }

    /**
     * Prices are doubles, while ids, spec and is_special stay strings.
     */
    public static class GoodsDetailList implements Serializable {
        public String goods_id;
        public String cat_id;
        public String spec;
        public String unit;
        public String is_special;
        public String goods_name;
        public double shop_price;
        public double special_price;
        public String thumbs;
    }

    /**
     * Pairs a code with a desc, unlike the label entries, which use label_id.
     */
    public static class FirstImpress implements Serializable {

        public String code;

        public String desc;
    }
}
