/*
 * One node of a domain tree, with an id, a name and child items of the same type. Leaves may have
 * null or empty children. It is Serializable, and a serializable children list is written along
 * with it.
 */
package com.orange.scc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 领域（分类），children 为其子领域
 */
public class DomainItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private List<DomainItem> children;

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
	public List<DomainItem> getChildren() {
		return children;
	}
	public void setChildren(List<DomainItem> children) {
		this.children = children;
	}
}
