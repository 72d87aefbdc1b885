/*
 * A comment bean holding the commenter's account, the comment text, its creation date, and
 * expertids and shoperids, all as strings. It is not Serializable, so it cannot travel through
 * putSerializable.
 */
package com.orange.scc.entity;

/**
 * 评论
 */
public class CommentEntity {
	private String account;
	private String comment;
	private String createDate;
	/**
	 * Plain strings; nothing here splits them or checks their format.
	 */
	private String expertids;
	private String shoperids;

	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getExpertids() {
		return expertids;
	}
	public void setExpertids(String expertids) {
		this.expertids = expertids;
	}
	public String getShoperids() {
		return shoperids;
	}
	public void setShoperids(String shoperids) {
		this.shoperids = shoperids;
	}
}
