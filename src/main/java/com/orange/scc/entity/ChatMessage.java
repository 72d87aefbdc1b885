/*
 * One chat message with its text, an optional picture, the time and the sender's details. pic
 * cannot be set and userName cannot be read through this class's methods.
 */
package com.orange.scc.entity;

/**
 * 对话中的一条消息，type 为 true 时显示在右侧（回答者）
 */
public class ChatMessage {
	private String content;
	private String pic;
	private String time;
	private String userAvator;
	private String userId;
	private String userName;
	/**
	 * A primitive boolean that reads false when never set, so messages show on the left by
	 * default.
	 */
	private boolean type;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPic() {
		return pic;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getUserAvator() {
		return userAvator;
	}
	public void setUserAvator(String userAvator) {
		this.userAvator = userAvator;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public boolean getType() {
		return type;
	}
	public void setType(boolean type) {
		this.type = type;
	}
}
