/*
 * Base result bean holding a status code and message text. LoginResult extends it without adding
 * fields.
 */
package com.orange.scc.entity;

/**
 * 接口返回结果，code 为 "0000" 表示成功，msg 为 JSON 字符串
 */
public class ResultJson {
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
