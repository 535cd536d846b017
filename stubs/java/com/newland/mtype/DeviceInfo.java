/*
 * Stand-in for the Bluetooth card reader maker's SDK (com.newland.mtype), which can't be had here:
 * what a reader tells about itself. See ME3xController.
 */
package com.newland.mtype;

public class DeviceInfo {
	private final DeviceType deviceType;
	private final String firmwareVer;

	public DeviceInfo(DeviceType deviceType, String firmwareVer) {
		this.deviceType = deviceType;
		this.firmwareVer = firmwareVer;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public String getFirmwareVer() {
		return firmwareVer;
	}
}
