/*
 * Plain shop record of string flags and times with a list of Produce items; only minprice is a
 * number.
 */
package com.galrirel.haoapp.bean;

import com.galrirel.haoapp.db.Produce;

import java.util.List;

public class GoodsShop {

    public String distance;//与商铺的距离（相对于参数中用户位置的距离）
    public String shops_id;//商铺id
    public String shops_name;//商铺名
    public String manage_starttime;//营业开始时间
    public String manage_endtime;//营业结束时间
    public String freedeliverymaxprice;//包邮的金额
    public String is_authentic;//是否认证
    public String is_yingye;//营业中
    public String is_delivery;//是否提供快速配送服务
    public String special_goods;//是否有特供商品
    public double minprice; //起送价
    public List<Produce> goodss;

    public String server_price;

}
