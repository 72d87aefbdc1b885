/*
 * Extends Question with agree, denied and add counts and a boolean flag for each. All of them are
 * plain fields with getters and setters that do no range checks.
 */
package com.orange.scc.entity;

public class Answer extends Question {

	/**
	 * Kept fixed so that serialized answers can still be read after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 4670430119812992092L;
	private int agreeNum;
	private int deniedNum;
	private int addNum;
	private boolean isAgree;
	private boolean isDenied;
	private boolean isAdd;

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

	public int getAddNum() {
		return addNum;
	}

	public void setAddNum(int addNum) {
		this.addNum = addNum;
	}

	public boolean isAgree() {
		return isAgree;
	}

	public void setAgree(boolean isAgree) {
		this.isAgree = isAgree;
	}

	public boolean isDenied() {
		return isDenied;
	}

	public void setDenied(boolean isDenied) {
		this.isDenied = isDenied;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}



}
