// Stand-in for the location SDK (not available from a registry): how a LocationClient takes fixes.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Device_Sensors
	}

	LocationMode mode = LocationMode.Device_Sensors;
	String coorType;
	int scanSpan;
	boolean needDeviceDirect;
	boolean needAddress;

	/**
	 * The mode is stored but never read here, so it changes nothing; the real SDK picks its
	 * positioning sources by it.
	 */
	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	/** The stand-in hands on the device's coordinates unchanged, whatever type is asked. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes; below 1000 the client takes one fix per start. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
