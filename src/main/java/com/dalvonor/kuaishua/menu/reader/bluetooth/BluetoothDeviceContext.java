/*
 * One discovered device's display name and address; a device with no name carries its address in
 * both fields.
 */
package com.dalvonor.kuaishua.menu.reader.bluetooth;

/**
 * 搜索到的蓝牙设备：名称和地址
 */
public class BluetoothDeviceContext {

    public String name;
    public String address;

    public BluetoothDeviceContext(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
