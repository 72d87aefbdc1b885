/*
 * Same shape as the purchase bean: a title that can be set but has no getter.
 */
package com.orange.scc.entity;

/**
 * 供应信息
 */
public class RequireEntity {
	private String title;

	public void setTitle(String title) {
		this.title = title;
	}
}
