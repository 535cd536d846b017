/*
 * Runnable posted when recording is stopped or fails; calls the delegate's onInterrupted on the
 * Handler thread if a delegate is set.
 */
package com.newland.nemag.inner;

import com.newland.nemag.NEMagReader;

public final class InterruptNotifier implements Runnable{
    private NEMagReader reader;

    public InterruptNotifier(NEMagReader reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        if (NEMagReader.getDelegate(reader) != null) {
            NEMagReader.getDelegate(reader).onInterrupted();
        }
    }
}
