/*
 * Four fixed integer codes, one per device information item, kept as public static constants.
 */
package com.dalvonor.kuaishua.menu.reader.bluetooth.common;

public class DeviceInfoConst {

    public static final int MRCH_NO= 16752401;
    public static final int TRMNL_NO=16752402;
    public static final int MRCH_NAME=16752403;
    public static final int PSAM_NO=16752457;

}
