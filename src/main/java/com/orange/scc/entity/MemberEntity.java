/*
 * Serializable bean for one user's account and profile data: login identifiers, third-party ids,
 * role, related id lists and region. It stores values and checks none of them.
 */
package com.orange.scc.entity;

import java.io.Serializable;

/**
 * 用户
 */
public class MemberEntity implements Serializable {
	/**
	 * Fixed at 1. Changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String type;
	private String profile;
	private String email;
	private String qqId;
	private String wxId;
	private String mobile;
	private String name;
	private String password;
	private String account;
	/**
	 * The field and its accessors keep the name avator as it stands. Any mapping by field or
	 * property name sees it under that name, so renaming it changes the key.
	 */
	private String avator;
	private String roleCode;
	/**
	 * The only numeric field, and a boxed Integer, so it is null when unset. Unboxing it into an
	 * int without a null check throws NullPointerException.
	 */
	private Integer codes;
	/**
	 * expertIds, shoperIds and domains are single strings. Any list they carry is encoded and
	 * split by the caller, never here.
	 */
	private String expertIds;
	private String shoperIds;
	private String domains;
	private String province;
	private String city;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getProfile() {
		return profile;
	}
	public void setProfile(String profile) {
		this.profile = profile;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getQqId() {
		return qqId;
	}
	public void setQqId(String qqId) {
		this.qqId = qqId;
	}
	public String getWxId() {
		return wxId;
	}
	public void setWxId(String wxId) {
		this.wxId = wxId;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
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
	public String getRoleCode() {
		return roleCode;
	}
	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}
	public Integer getCodes() {
		return codes;
	}
	public void setCodes(Integer codes) {
		this.codes = codes;
	}
	public String getExpertIds() {
		return expertIds;
	}
	public void setExpertIds(String expertIds) {
		this.expertIds = expertIds;
	}
	public String getShoperIds() {
		return shoperIds;
	}
	public void setShoperIds(String shoperIds) {
		this.shoperIds = shoperIds;
	}
	public String getDomains() {
		return domains;
	}
	public void setDomains(String domains) {
		this.domains = domains;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
}
