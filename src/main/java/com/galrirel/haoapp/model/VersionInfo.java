/*
 * Update notice read from JSON: the new version, its download address and whether the upgrade is
 * forced, all kept as strings.
 */
package com.galrirel.haoapp.model;

import net.alnovik.util.json.JsonColumn;
import net.alnovik.util.json.JsonModel;

/**
 * 版本更新信息
 */
public class VersionInfo extends JsonModel {
	@JsonColumn
	public String stype;
	/** 更新类型 1提示强制更新0非强制更新 */
	@JsonColumn
	public String upgrade_type;
	/** 版本号 */
	@JsonColumn
	public String version;
	/** 下载地址 */
	@JsonColumn
	public String downloadurl;
	
}
