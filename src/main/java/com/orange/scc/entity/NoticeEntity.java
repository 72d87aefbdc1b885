/*
 * Serializable bean for one system notice, with plain accessors and no logic.
 */
package com.orange.scc.entity;

import java.io.Serializable;

/**
 * 系统通知。isReaded: "0" 未读，"1" 已读。
 */
public class NoticeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The key field is named noticeId rather than id, unlike the other beans. Mappings that expect
	 * id will not fill it.
	 */
	private String noticeId;
	private String title;
	private String content;
	/**
	 * Kept as an unparsed string; any ordering or formatting is up to the caller.
	 */
	private String createTime;
	private String link;
	/**
	 * Read state is text, not a boolean, so checks must compare strings; null equals neither
	 * documented value.
	 */
	private String isReaded;

	public String getNoticeId() {
		return noticeId;
	}
	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getIsReaded() {
		return isReaded;
	}
	public void setIsReaded(String isReaded) {
		this.isReaded = isReaded;
	}
}
