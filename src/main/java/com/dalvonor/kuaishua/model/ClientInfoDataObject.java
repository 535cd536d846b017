/*
 * Holds the description of the client device and card swiper as seven independent string fields,
 * each with a plain getter and setter. Every field starts as null, so a getter returns null until
 * its setter has been called. Nothing checks or converts values: whatever is set is returned
 * unchanged, with no required order of calls.
 */
package com.dalvonor.kuaishua.model;

public class ClientInfoDataObject {
	/**
	 * Null, not an empty string, marks a value that was never set; callers building output from
	 * these fields must handle null.
	 */
	private String swiperType = null;// 刷卡器类型
	private String swiperSeriesNo = null;// 刷卡器序列号
	private String osVersion = null;// 操作系统版本号
	private String deviceManufacturer = null;// 手机厂商
	private String deviceType = null;// 手机型号
	private String deviceResolution = null;// 分辨率
	private String appVersion = null;// APP版本号

	public String getSwiperType() {
		return swiperType;
	}

	public void setSwiperType(String swiperType) {
		this.swiperType = swiperType;
	}

	public String getSwiperSeriesNo() {
		return swiperSeriesNo;
	}

	public void setSwiperSeriesNo(String swiperSeriesNo) {
		this.swiperSeriesNo = swiperSeriesNo;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	public void setDeviceManufacturer(String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceResolution() {
		return deviceResolution;
	}

	public void setDeviceResolution(String deviceResolution) {
		this.deviceResolution = deviceResolution;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
