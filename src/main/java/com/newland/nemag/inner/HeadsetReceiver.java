/*
 * Turns headset broadcasts into the reader's plug state. Media button broadcasts are aborted. Plug
 * broadcasts change the plugged flag and post a callback only on a real change, so repeated
 * broadcasts with the same state do nothing. An unplug also stops any recording thread through
 * postDeviceUnplugged, which joins it on the receiver's thread.
 */
package com.newland.nemag.inner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.newland.nemag.NEMagReader;

public final class HeadsetReceiver extends BroadcastReceiver {
    private NEMagReader reader;

    private HeadsetReceiver(NEMagReader reader) {
        this.reader = reader;
    }

    public HeadsetReceiver(NEMagReader reader, byte unused) {
        this(reader);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("android.intent.action.MEDIA_BUTTON")) {
            abortBroadcast();
        }
        if (intent.getAction().equalsIgnoreCase("android.intent.action.HEADSET_PLUG")) {
            // A missing state extra reads as 99 and counts as plugged; state above zero means
            // plugged, exactly zero unplugged, and a negative value changes nothing.
            int headsetState = intent.getIntExtra("state", 99);
            if (headsetState > 0) {
                if (!NEMagReader.isPlugged(this.reader)) {
                    try {
                        NEMagReader.setPlugged(this.reader, true);
                        NEMagReader.postDevicePlugged(this.reader);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if ((headsetState == 0) && (NEMagReader.isPlugged(this.reader))) {
                try {
                    NEMagReader.setPlugged(this.reader, false);
                    NEMagReader.postDeviceUnplugged(this.reader);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
