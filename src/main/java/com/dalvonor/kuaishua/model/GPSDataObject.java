/*
 * Keeps a latitude and longitude as doubles, but hands them out as strings.
 */
package com.dalvonor.kuaishua.model;

public class GPSDataObject {
	private double geoLatitude = 0;
	private double geoLongitude = 0;

	/**
	 * String.valueOf on a double, so an unset coordinate reads as "0.0", not empty.
	 */
	public String getGeoLatitude() {
		return String.valueOf(geoLatitude);
	}

	public void setGeoLatitude(double geoLatitude) {
		this.geoLatitude = geoLatitude;
	}

	public String getGeoLongitude() {
		return String.valueOf(geoLongitude);
	}

	public void setGeoLongitude(double geoLongitude) {
		this.geoLongitude = geoLongitude;
	}
}
