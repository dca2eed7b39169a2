package com.galrirel.haoapp.model;

/**
 * Holds the full-size and thumbnail addresses of the same photo, with the shop that owns it.
 */
public class Photo {
	/** 照片编号 */
	public String photo_id;
	/** 商家编号 */
	public String shops_id;
	/** 图片地址 */
	public String imgurl;
	/** 图片地址(缩略图) */
	public String imgurl_thumb;
}
