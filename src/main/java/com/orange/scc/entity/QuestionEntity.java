/*
 * Serializable bean for one listed question. It holds the text, the asker's identity and contact,
 * place and time, string flags, two counts and a boxed isFaved flag. It only stores values, and
 * nothing keeps the derived fields consistent with their sources.
 */
package com.orange.scc.entity;

import java.io.Serializable;

/**
 * 问题。isHot/isAccept/isExpert 为 "1" 时显示对应标记；pics 为逗号分隔的图片地址。
 */
public class QuestionEntity implements Serializable {
	/**
	 * Fixed at 1. Changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String descs;
	/**
	 * picNum is stored apart from pics, and setPics never recomputes it. A caller that changes
	 * pics must set the count too.
	 */
	private String pics;
	private String asker;
	private String askerId;
	private String avator;
	private String mobile;
	private String roleCode;
	private String createTime;
	private String address;
	private String category;
	/**
	 * These flags are strings. Any value other than "1", including null, leaves the mark unshown.
	 */
	private String isHot;
	private String isAccept;
	private String isExpert;
	/**
	 * The primitive counts default to 0 when absent, so a missing count cannot be told apart from
	 * a real zero.
	 */
	private int picNum;
	private int answerNum;
	/**
	 * Boxed Boolean with three states: null when never set, true, or false. Unboxing a null value
	 * throws NullPointerException.
	 */
	private Boolean isFaved;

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
	public String getDescs() {
		return descs;
	}
	public void setDescs(String descs) {
		this.descs = descs;
	}
	public String getPics() {
		return pics;
	}
	public void setPics(String pics) {
		this.pics = pics;
	}
	public String getAsker() {
		return asker;
	}
	public void setAsker(String asker) {
		this.asker = asker;
	}
	public String getAskerId() {
		return askerId;
	}
	public void setAskerId(String askerId) {
		this.askerId = askerId;
	}
	public String getAvator() {
		return avator;
	}
	public void setAvator(String avator) {
		this.avator = avator;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getRoleCode() {
		return roleCode;
	}
	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getIsHot() {
		return isHot;
	}
	public void setIsHot(String isHot) {
		this.isHot = isHot;
	}
	public String getIsAccept() {
		return isAccept;
	}
	public void setIsAccept(String isAccept) {
		this.isAccept = isAccept;
	}
	public String getIsExpert() {
		return isExpert;
	}
	public void setIsExpert(String isExpert) {
		this.isExpert = isExpert;
	}
	public int getPicNum() {
		return picNum;
	}
	public void setPicNum(int picNum) {
		this.picNum = picNum;
	}
	public int getAnswerNum() {
		return answerNum;
	}
	public void setAnswerNum(int answerNum) {
		this.answerNum = answerNum;
	}
	public Boolean getIsFaved() {
		return isFaved;
	}
	public void setIsFaved(Boolean isFaved) {
		this.isFaved = isFaved;
	}
}
