/*
 * Runnable posted by startSwipeCard when no reader is plugged; calls onWaitingForDevice on the
 * Handler thread if a delegate exists.
 */
package com.newland.nemag.inner;

import com.newland.nemag.NEMagReader;

public final class WaitingForDeviceNotifier implements Runnable {
    private NEMagReader reader;

    public WaitingForDeviceNotifier(NEMagReader reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        if (NEMagReader.getDelegate(reader) != null) {
            NEMagReader.getDelegate(reader).onWaitingForDevice();
        }
    }
}
