/*
 * Runnable that calls the delegate's onNoDeviceDetected on whatever thread runs it, skipping the
 * call when no delegate is set.
 */
package com.newland.nemag.inner;

import com.newland.nemag.NEMagReader;

public final class NoDeviceNotifier implements Runnable {
    private NEMagReader reader;

    public NoDeviceNotifier(NEMagReader reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        if (NEMagReader.getDelegate(reader) != null) {
            NEMagReader.getDelegate(reader).onNoDeviceDetected();
        }
    }
}
