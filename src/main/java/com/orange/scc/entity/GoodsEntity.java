/*
 * Serializable goods record with a getter and setter for each field and no logic of its own. Any
 * field added later needs a serializable type, or serializing the whole object fails.
 */
package com.orange.scc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商品。pics 为逗号分隔的图片地址，imgs 由客户端从 pics 拆分得到。
 */
public class GoodsEntity implements Serializable {
	/**
	 * Fixed at 1. Changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String category;
	private String effect;
	private String useMethod;
	private String descs;
	private String pics;
	/**
	 * setPics never touches this list, so a caller that changes pics must set imgs again to keep
	 * the two in step.
	 */
	private List<String> imgs;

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
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getEffect() {
		return effect;
	}
	public void setEffect(String effect) {
		this.effect = effect;
	}
	public String getUseMethod() {
		return useMethod;
	}
	public void setUseMethod(String useMethod) {
		this.useMethod = useMethod;
	}
	public String getDescs() {
		return descs;
	}
	public void setDescs(String descs) {
		this.descs = descs;
	}
	public String getPics() {
		return pics;
	}
	public void setPics(String pics) {
		this.pics = pics;
	}
	public List<String> getImgs() {
		return imgs;
	}
	public void setImgs(List<String> imgs) {
		this.imgs = imgs;
	}
}
