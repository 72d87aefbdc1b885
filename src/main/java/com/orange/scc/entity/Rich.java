/*
 * Five text fields with getters only. With no setters or value constructor, they stay null unless
 * filled reflectively.
 */
package com.orange.scc.entity;

/**
 * 致富经
 */
public class Rich {
	private String title;
	private String time;
	private String disNum;
	private String agreeNum;
	private String pic;

	public String getTitle() {
		return title;
	}
	public String getTime() {
		return time;
	}
	public String getDisNum() {
		return disNum;
	}
	public String getAgreeNum() {
		return agreeNum;
	}
	public String getPic() {
		return pic;
	}
}
