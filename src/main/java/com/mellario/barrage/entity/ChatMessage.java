package com.mellario.barrage.entity;

/**
 * 单条聊天消息实体
 * */
public class ChatMessage {
	/**消息发送、接收的毫秒数*/
	public long timestamp;
	/**消息发送者*/
	public UserInfo sender;
	/**消息所在房间的id*/
	public String roomId;
	/**消息在数据库中的行id*/
	public long rowId;
	/**消息的内容*/
	public String text;
	/**是否是自己发送的消息*/
	public boolean self;
	
	/**消息类型*/
	public int type = 1;
	
	/**弹幕消息的显示样式*/
	public int style = -1;
}
