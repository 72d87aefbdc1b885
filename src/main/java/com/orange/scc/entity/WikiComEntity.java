/*
 * Plain bean for one article: id, title, publish time, an image field and a recommend string. It
 * does not implement Serializable, so it cannot be passed where a Serializable is required.
 */
package com.orange.scc.entity;

/**
 * 百科文章
 */
public class WikiComEntity {
	private String id;
	private String title;
	private String publishTime;
	private String sltImg;
	/**
	 * recommend is text, not a boolean, so callers compare string values.
	 */
	private String recommend;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPublishTime() {
		return publishTime;
	}
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
	public String getSltImg() {
		return sltImg;
	}
	public void setSltImg(String sltImg) {
		this.sltImg = sltImg;
	}
	public String getRecommend() {
		return recommend;
	}
	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}
}
