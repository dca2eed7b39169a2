package com.galrirel.haoapp.model;

import net.alnovik.util.json.JsonColumn;
import net.alnovik.util.json.JsonModel;

/**
 * 消息信息
 */
public class MessageInfo  extends JsonModel{
	/**
	 * messageId
	 */
	@JsonColumn
	public String message_id;
	/** 消息标题 */
	@JsonColumn
	public String message_type;
	/** 是否已读，0未读1客户查看2店长查看 */
	@JsonColumn
	public int isread;
	/** 消息内容 */
	@JsonColumn
	public String message_desc;
	/** 发送时间 */
	@JsonColumn
	public String createtime;
	
}
