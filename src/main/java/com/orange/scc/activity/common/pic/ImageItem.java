/*
 * Serializable record of one image's id, thumbnail path and full path, created with isSelected
 * false.
 */
package com.orange.scc.activity.common.pic;

import java.io.Serializable;

public class ImageItem implements Serializable{
	public boolean isSelected;
	public String imageId;
	public String thumbnailPath;
	public String imagePath;

	public ImageItem() {
		isSelected = false;
	}
}
