/*
 * Serializable bean for one shop. It holds contact details, a review state, image-address strings,
 * coordinates and two client-side derived fields. It stores values only, and nothing keeps the
 * derived fields in step with their sources.
 */
package com.orange.scc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 店家。state: "0" 未通过，"1" 审核中，"2" 已通过；verifyImgs、faceImgs 为逗号分隔的图片地址，imgs 由客户端从 faceImgs 拆分得到，distance 由客户端计算（米）。
 */
public class ShoperEntity implements Serializable {
	/**
	 * Fixed at 1. Changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String shopName;
	private String account;
	private String telPhone;
	private String address;
	/**
	 * location sits beside lat and lng, and nothing here keeps it consistent with them.
	 */
	private String location;
	private String state;
	/**
	 * Its accessors are named getaContent and setaContent to match this field name. Renaming one
	 * side without the other breaks any accessor-based mapping.
	 */
	private String aContent;
	private String verifyImgs;
	private String faceImgs;
	/**
	 * Coordinates are strings. Parse them before computing distance, and expect null or
	 * non-numeric text.
	 */
	private String lat;
	private String lng;
	/**
	 * Stored as text, so the caller decides formatting and rounding before setting it.
	 */
	private String distance;
	/**
	 * setFaceImgs never fills this list. Callers must set it again after changing faceImgs.
	 */
	private List<String> imgs;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getTelPhone() {
		return telPhone;
	}
	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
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
	public String getFaceImgs() {
		return faceImgs;
	}
	public void setFaceImgs(String faceImgs) {
		this.faceImgs = faceImgs;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public List<String> getImgs() {
		return imgs;
	}
	public void setImgs(List<String> imgs) {
		this.imgs = imgs;
	}
}
