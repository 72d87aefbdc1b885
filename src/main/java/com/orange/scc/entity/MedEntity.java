/*
 * Serializable bean pairing an id with free-text content. It has only getters and setters.
 */
package com.orange.scc.entity;

import java.io.Serializable;

/**
 * 处方
 */
public class MedEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String content;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
