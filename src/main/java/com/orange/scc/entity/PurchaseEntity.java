/*
 * Holds only a title, which can be set but has no getter.
 */
package com.orange.scc.entity;

/**
 * 求购信息
 */
public class PurchaseEntity {
	private String title;

	public void setTitle(String title) {
		this.title = title;
	}
}
