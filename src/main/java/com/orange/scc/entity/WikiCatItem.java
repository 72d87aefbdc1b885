/*
 * Serializable node of a category tree. Each item may hold child items of the same type, so the
 * depth depends only on the data.
 */
package com.orange.scc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 百科分类，children 为其子分类
 */
public class WikiCatItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/**
	 * Null or empty marks a leaf. Code walking the tree must check for null before iterating.
	 */
	private List<WikiCatItem> children;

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
	public List<WikiCatItem> getChildren() {
		return children;
	}
	public void setChildren(List<WikiCatItem> children) {
		this.children = children;
	}
}
