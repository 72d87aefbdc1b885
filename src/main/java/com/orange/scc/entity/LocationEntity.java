/*
 * Serializable bean for one point shown on a map, with plain accessors and no validation of any
 * value.
 */
package com.orange.scc.entity;

import java.io.Serializable;

/**
 * 地图上的一个位置点。status: "local" 本地位置，"remote" 店铺位置。
 */
public class LocationEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String pic;
	private String address;
	/**
	 * Latitude and longitude are strings, so callers must parse them before any arithmetic and
	 * handle null or non-numeric text.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Stored exactly as given; nothing here rejects values other than the two documented ones.
	 */
	private String status;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
