/*
 * A plain news-category bean holding id, name and types as strings. It is not Serializable, so it
 * cannot go through putSerializable.
 */
package com.orange.scc.entity;

/**
 * 资讯分类
 */
public class CatalogEntity {
	private String id;
	private String name;
	private String types;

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
	public String getTypes() {
		return types;
	}
	public void setTypes(String types) {
		this.types = types;
	}
}
