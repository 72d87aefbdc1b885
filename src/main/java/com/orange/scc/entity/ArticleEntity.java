/*
 * Holds one news article's list data. Every field except isFav is a String, so flags such as
 * recommend and position are compared as text, for example "1". Being Serializable lets it travel
 * in Intent extras.
 */
package com.orange.scc.entity;

import java.io.Serializable;

/**
 * 资讯文章。position 为 "1" 时显示在轮播图中；recommend 为 "1" 时为推荐。
 */
public class ArticleEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String catalogName;
	private String sltImg;
	private String publishTime;
	private String recommend;
	private String position;
	/**
	 * cnum and znum are counts stored as strings; nothing here parses them into numbers.
	 */
	private String cnum;
	private String znum;
	/**
	 * Uses the boxed Boolean type, so it can be null as well as true or false; it has only a
	 * setter.
	 */
	private Boolean isFav;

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
	public String getCatalogName() {
		return catalogName;
	}
	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}
	public String getSltImg() {
		return sltImg;
	}
	public void setSltImg(String sltImg) {
		this.sltImg = sltImg;
	}
	public String getPublishTime() {
		return publishTime;
	}
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
	public String getRecommend() {
		return recommend;
	}
	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getCnum() {
		return cnum;
	}
	public void setCnum(String cnum) {
		this.cnum = cnum;
	}
	public String getZnum() {
		return znum;
	}
	public void setZnum(String znum) {
		this.znum = znum;
	}
	public void setIsFav(Boolean isFav) {
		this.isFav = isFav;
	}
}
