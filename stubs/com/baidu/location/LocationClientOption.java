// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location), which no
// registry serves: the options the stand-in LocationClient reads.
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	/** kept as asked; the device reports its own coordinates, which are not converted */
	String coorType;
	/** kept as asked; the stand-in reports at start() and requestLocation() only */
	int scanSpan;
	boolean isNeedAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
