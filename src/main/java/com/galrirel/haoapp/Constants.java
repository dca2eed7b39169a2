/*
 * Shared constants: the server host, endpoint paths appended to it, local asset pages, photo
 * request codes, cache directory names, version strings and click-type codes. As interface fields
 * they are all implicitly public static final, so any class can read them directly or by
 * implementing the interface.
 */
package com.galrirel.haoapp;

public interface Constants {

    /**
     * Base URL for uploaded user pictures; it ends with a slash so a file name can be appended
     * directly.
     */
    String PIC_PATH = "https://api.shop.example/www/static/upload/user/";
    String SERVER_2 = "https://api.shop.example";
    String APIVERSION = "1.1";

    //服务协议地址
    String SERVICE_AGREE_URL = "file:///android_asset/serviceAgreement.html";

    //关于页面地址
    String ABOUTURL = "file:///android_asset/help.html";

    String REGISTER = "/home/user/register";
    String LOGIN = "/home/user/login";

    String MOBILECODE = "/home/user/mobilecode";
    String USERORDER = "/home/order/userorder";

    String ORDERINFO = "/home/order/orderinfo";
    String GETGOODSINFO = "/home/goods/getgoodsinfo";
    String VERIFYCOUPON = "/home/order/verifycoupon";
    String SUBMITORDER = "/home/order/submitorder";
    String FAILEDPAY = "/home/order/failedpay";
    String REFUNDORDERLIST = "/home/order/refundorderlist";
    String COMMENTLIST = "/home/order/commentlist";

    String LOGINOUT = "/home/user/loginout";
    String FORGETPASSWORD = "/home/user/forgetpassword";
    String PAYMENT = "/home/alipay/payment";
    String CHANGEORDERSTATUS = "/home/order/changeorderstatus";
    String DELETEORDER = "/home/order/deleteorder";
    String MYCOLLECTSHOPS = "/home/shops/mycollectshops";
    String CANCELCOLLECT = "/home/shops/cancelcollect";
    String WXPAY = "/home/wxpay/unifiedorder";
    String ERROR = "/home/shops/submiterror";
    String UPLOADHEADING = "/home/user/uploadheadimg";
    String PHONEHISTORY = "/home/shops/callrecord";
    String PRAISE = "/home/shops/shopspraise";
    String NOTICE = "/home/shops/notice";
    String DELIVERYADDRESS = "/home/user/deliveryaddress";
    String SETDELIVERYADDRESS = "/home/user/setdeliveryaddress";
    String REMOVEDELIVERYADDRESS = "/home/user/removedeliveryaddress";
    String UPDELIVERYADDRESS = "/home/user/updeliveryaddress";
    String COMMENT = "/home/order/comment";
    String CHANGEVERSION = "/home/system/changeversion";
    String AUDIOGOODS = "/home/order/audiogoods";
    String CITYLIST = "/home/shops/getcitylist";
    String CATEGORYLIST = "/home/goods/categorylist";
    String KEYWORD_SEARCH = "/home/goods/keywordSearch";
    String SHOPSLIST = "/home/shops/getshopslist";
    String SPECIALGOODS = "/home/goods/indexspecialgoods";//app首页特价或者热销商品,
    String SUPERMARKGOODS = "/home/goods/getsupermarkgoods";
    String SEARCHGOODSPUBLIC = "/home/goods/searchgoodspublic";
    String SHOPSINFO = "/home/shops/getshopsinfo";
    String COLLECT = "/home/shops/collect";
    String POSTERLIST = "/home/poster/posterLists";
    String SPECIAL_GOODS = "/home/goods/specialgoods";
    String ISFIRSTORDER = "/home/order/isfirstorder";
    String SHOPSPHOTO = "/home/shops/shopsphoto";

    /**
     * Three distinct integer codes, 1001 to 1003, so each returned photo result maps to exactly
     * one step.
     */
    int CODE_TAKE_PIC = 1001;  // 拍照
    int CODE_CHOICE_PIC = 1002;// 选择照片

    int CODE_ZOOM_PIC = 1003;  //裁剪照片

    /**
     * The leading dot makes these directory names hidden on Unix-like file systems such as
     * Android's.
     */
    String CACHE_PHOTOS_DIR = ".com.galrirel.haoapp.picture";
    String CACHE_RECORD_DIR = ".com.galrirel.haoapp.video";
    String ACTION = "action";

    int IS_DEBUG = 1;

    /**
     * Per-endpoint version strings; only the supermarket goods one differs from APIVERSION.
     */
    String VERSION_SUPERMARKGOODS = "1.2";
    String VERSION_CATEGORYLIST = "1.1";
    String SEARCH_HISTORY = "search_history";

    /**
     * Click types are the string codes "0" to "3", so they are compared with equals, not as
     * numbers.
     */
    String CLICK_INVALID = "0";
    String CLICK_ORDER = "1";
    String CLICK_ADDRESS = "2";
    String CLICK_FAVORITE = "3";

    String share_download_content = "我在用好邻便利手机客户端，让您随时随地找便利。";//分享下载链接内容
    String share_download_url = "http://www.shop.example/download";//分享下载链接地址

}
