// Stand-in for the location SDK (not available from a registry): one fix of the device.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The address the device's geocoder gives for the fix, or null when it gives none or none was asked for. */
	public String getAddrStr() {
		return addrStr;
	}
}
