/*
 * Carries one picture through the upload flow: its local file name, the decoded Bitmap that
 * UploadPicGridAdapter draws, a separate upload name, and uploaded and deleted flags.
 */
package com.orange.scc.entity;

import android.graphics.Bitmap;

public class UploadPicEntity {
	private String fileName;
	/**
	 * Neither constructor sets this; only setUploadName fills it.
	 */
	private String uploadName;
	public UploadPicEntity() {
		super();
	}
	public UploadPicEntity(String fileName, Bitmap bitMap, Boolean isUploaded,
			Boolean isDeleted) {
		super();
		this.fileName = fileName;
		this.bitMap = bitMap;
		this.isUploaded = isUploaded;
		this.isDeleted = isDeleted;
	}
	private Bitmap bitMap;
	/**
	 * The flags are boxed, and the no-argument constructor leaves them null. Test them with
	 * Boolean.TRUE.equals rather than unboxing them.
	 */
	private Boolean isUploaded;
	private Boolean isDeleted;
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public Bitmap getBitMap() {
		return bitMap;
	}
	public void setBitMap(Bitmap bitMap) {
		this.bitMap = bitMap;
	}
	public Boolean getIsUploaded() {
		return isUploaded;
	}
	public void setIsUploaded(Boolean isUploaded) {
		this.isUploaded = isUploaded;
	}
	public Boolean getIsDeleted() {
		return isDeleted;
	}
	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	public String getUploadName() {
		return uploadName;
	}
	public void setUploadName(String uploadName) {
		this.uploadName = uploadName;
	}
}
