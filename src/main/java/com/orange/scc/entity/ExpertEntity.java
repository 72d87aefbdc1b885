/*
 * Holds an expert's profile and application data, every field a String. state must therefore be
 * compared as text, as "0", "1" or "2", and never as a number. Being Serializable lets it travel
 * in Intent extras.
 */
package com.orange.scc.entity;

import java.io.Serializable;

/**
 * 专家。state: "0" 未通过，"1" 审核中，"2" 已通过；aContent 为未通过的原因；verifyImgs 为逗号分隔的图片地址。
 */
public class ExpertEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String account;
	private String avator;
	private String category;
	/**
	 * domains and areas are single strings; nothing here splits them.
	 */
	private String domains;
	private String areas;
	private String qq;
	private String address;
	private String company;
	private String profile;
	private String descs;
	private String applyDate;
	private String state;
	private String aContent;
	/**
	 * Split on commas to get each address; for example "x.jpg,y.jpg" gives two images.
	 */
	private String verifyImgs;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getAvator() {
		return avator;
	}
	public void setAvator(String avator) {
		this.avator = avator;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getDomains() {
		return domains;
	}
	public void setDomains(String domains) {
		this.domains = domains;
	}
	public String getAreas() {
		return areas;
	}
	public void setAreas(String areas) {
		this.areas = areas;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getProfile() {
		return profile;
	}
	public void setProfile(String profile) {
		this.profile = profile;
	}
	public String getDescs() {
		return descs;
	}
	public void setDescs(String descs) {
		this.descs = descs;
	}
	public String getApplyDate() {
		return applyDate;
	}
	public void setApplyDate(String applyDate) {
		this.applyDate = applyDate;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	/**
	 * The getter keeps the field's lowercase second letter, as in getaContent.
	 */
	public String getaContent() {
		return aContent;
	}
	public void setaContent(String aContent) {
		this.aContent = aContent;
	}
	public String getVerifyImgs() {
		return verifyImgs;
	}
	public void setVerifyImgs(String verifyImgs) {
		this.verifyImgs = verifyImgs;
	}
}
