/*
 * Plain holder for one chat message: the sender name, the date text, the message text, an avatar
 * address and a direction flag read by ChatMsgViewAdapter.
 */
package com.belrovo.kflifeclient.life.neighborhood.message;

/**
 * 一条聊天消息
 */
public class ChatMsgEntity {
	private String name;
	private String date;
	private String message;
	/**
	 * 头像地址
	 */
	private String path;
	/**
	 * true 为对方发来的消息,false 为自己发出的消息
	 */
	private boolean msgType = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Defaults to true, so a message whose type is never set shows as received, on the left.
	 */
	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
