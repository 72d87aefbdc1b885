/*
 * Splits one comma-separated string into a serializable list of image addresses for a full-size
 * viewer. The list starts empty and is never null.
 */
package com.orange.scc.entity;

import com.orange.common.tools.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图时传递的图片列表，由逗号分隔的图片地址构造。
 */
public class PhotoEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<String> pics = new ArrayList<String>();

	public PhotoEntity() {
		super();
	}

	public PhotoEntity(String pics) {
		super();
		// Only input passing isNotEmptyString is split; anything else leaves the list empty and
		// getPicNum at 0. split drops trailing empty pieces but keeps inner ones: "a,,b" gives
		// three entries, "a,b," gives two.
		if (StringUtil.isNotEmptyString(pics)) {
			for (String pic : pics.split(",")) {
				this.pics.add(pic);
			}
		}
	}

	public int getPicNum() {
		return pics.size();
	}

	public List<String> getPics() {
		// Returns the live list, so a caller's changes alter this object and its count.
		return pics;
	}
}
