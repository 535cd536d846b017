/*
 * Runnable posted when the headset receiver sees an unplug; calls onDeviceUnplugged on the Handler
 * thread, or nothing without a delegate.
 */
package com.newland.nemag.inner;

import com.newland.nemag.NEMagReader;

public final class DeviceUnpluggedNotifier implements Runnable {
    private NEMagReader reader;

    public DeviceUnpluggedNotifier(NEMagReader reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        if (NEMagReader.getDelegate(reader) != null) {
            NEMagReader.getDelegate(reader).onDeviceUnplugged();
        }
    }
}
