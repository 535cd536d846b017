/*
 * Callbacks a reader user implements; the reader posts each through its Handler, so they run on
 * the thread that constructed the reader.
 */
package com.newland.nemag;

public abstract interface NEMagReaderDelegate {
    public abstract void onCardData(String track2);

    public abstract void onDevicePlugged();

    public abstract void onDeviceUnplugged();


    public abstract void onNoDeviceDetected();

    public abstract void onInterrupted();

    public abstract void onWaitingForDevice();

    public abstract void onWaitingForSwipe();

    public abstract void onSwipeError();
}
