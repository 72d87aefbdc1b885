/*
 * Exposes only setters; nothing in this class reads name or content back.
 */
package com.orange.scc.entity;

/**
 * 上传的图片：name 为本地路径，content 为 base64 编码的图片内容
 */
public class CommentPicInfo {
	private String name;
	private String content;

	public void setName(String name) {
		this.name = name;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
