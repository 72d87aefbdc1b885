/*
 * Carries one answer, follow-up or reply with its author, text, pictures, vote counts and flags.
 * Replies nest through childs, which forms a tree of the same type. The class is Serializable with
 * a fixed serialVersionUID, so the whole object, nested replies included, can be put in a Bundle.
 */
package com.orange.scc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一条回答（或追问/回复），问题详情的问题行也借用它显示。aType: 0 回复，1 追问；pics 为逗号分隔的图片地址。
 */
public class AnswerEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String answerId;
	private String answer;
	private String userAvator;
	private String userMobile;
	private String roleCode;
	private String message;
	private String createTime;
	private String address;
	private String status;
	/**
	 * pics holds addresses separated by commas; picNum is a separate count and is not derived from
	 * pics here.
	 */
	private String pics;
	private int picNum;
	/**
	 * The counts are primitive ints, so they read 0 when never set.
	 */
	private int agreeNum;
	private int deniedNum;
	private int appendNum;
	private int aType;
	/**
	 * The boolean flags default to false when never set.
	 */
	private boolean isAnswer;
	private boolean isHot;
	private boolean isAccept;
	private boolean isExpert;
	private boolean isAgree;
	private boolean isDenied;
	/**
	 * Null unless it is set; rows without replies may leave it unset.
	 */
	private List<AnswerEntity> childs;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAnswerId() {
		return answerId;
	}
	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public String getUserAvator() {
		return userAvator;
	}
	public void setUserAvator(String userAvator) {
		this.userAvator = userAvator;
	}
	public String getUserMobile() {
		return userMobile;
	}
	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}
	public String getRoleCode() {
		return roleCode;
	}
	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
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
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPics() {
		return pics;
	}
	public void setPics(String pics) {
		this.pics = pics;
	}
	public int getPicNum() {
		return picNum;
	}
	public void setPicNum(int picNum) {
		this.picNum = picNum;
	}
	public int getAgreeNum() {
		return agreeNum;
	}
	public void setAgreeNum(int agreeNum) {
		this.agreeNum = agreeNum;
	}
	public int getDeniedNum() {
		return deniedNum;
	}
	public void setDeniedNum(int deniedNum) {
		this.deniedNum = deniedNum;
	}
	public int getAppendNum() {
		return appendNum;
	}
	public void setAppendNum(int appendNum) {
		this.appendNum = appendNum;
	}
	/**
	 * The getter and setter keep the field's lowercase second letter, as in getaType.
	 */
	public int getaType() {
		return aType;
	}
	public void setaType(int aType) {
		this.aType = aType;
	}
	/**
	 * The boolean getters keep the Is prefix, as in getIsAnswer, instead of the usual isX form.
	 */
	public boolean getIsAnswer() {
		return isAnswer;
	}
	public void setIsAnswer(boolean isAnswer) {
		this.isAnswer = isAnswer;
	}
	public boolean getIsHot() {
		return isHot;
	}
	public void setIsHot(boolean isHot) {
		this.isHot = isHot;
	}
	public boolean getIsAccept() {
		return isAccept;
	}
	public void setIsAccept(boolean isAccept) {
		this.isAccept = isAccept;
	}
	public boolean getIsExpert() {
		return isExpert;
	}
	public void setIsExpert(boolean isExpert) {
		this.isExpert = isExpert;
	}
	public boolean getIsAgree() {
		return isAgree;
	}
	public void setIsAgree(boolean isAgree) {
		this.isAgree = isAgree;
	}
	public boolean getIsDenied() {
		return isDenied;
	}
	public void setIsDenied(boolean isDenied) {
		this.isDenied = isDenied;
	}
	public List<AnswerEntity> getChilds() {
		return childs;
	}
	public void setChilds(List<AnswerEntity> childs) {
		this.childs = childs;
	}
}
