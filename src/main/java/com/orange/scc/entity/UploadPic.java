/*
 * Pairs the local path a picture was submitted from with the address it received on the server.
 * This lets a caller match an upload result to its source file.
 */
package com.orange.scc.entity;

/**
 * 上传图片的返回：realPath 为提交时的本地路径，uploadPath 为服务器上的地址
 */
public class UploadPic {
	private String realPath;
	private String uploadPath;

	public String getRealPath() {
		return realPath;
	}
	public void setRealPath(String realPath) {
		this.realPath = realPath;
	}
	public String getUploadPath() {
		return uploadPath;
	}
	public void setUploadPath(String uploadPath) {
		this.uploadPath = uploadPath;
	}
}
