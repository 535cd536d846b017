/*
 * Carries one decoded track string from the recording thread to the delegate's onCardData, run on
 * the reader's Handler thread; without a delegate it is dropped.
 */
package com.newland.nemag.inner;

import com.newland.nemag.NEMagReader;

public final class CardDataNotifier implements Runnable {
    private NEMagReader reader;
    private String track2Data;

    CardDataNotifier(NEMagReader reader, String track2Data) {
        this.reader = reader;
        this.track2Data = track2Data;
    }

    @Override
    public final void run() {
        if (NEMagReader.getDelegate(this.reader) != null) {
            NEMagReader.getDelegate(this.reader).onCardData(this.track2Data);
        }
    }
}
