/*
 * Drives a card reader on the headset jack. A broadcast receiver tracks plug state, and
 * startSwipeCard launches a maximum-priority thread running SwipeRecordTask. Results reach the
 * delegate as Runnables posted to one Handler. The volatile reading flag is shared with that
 * thread, which polls it to know when to stop; stopReading and removeReader clear it and join the
 * thread. The recording thread holds the lock for its whole session, so taking the lock in
 * stopReading waits until the audio recorder is released. Static accessors give the inner classes
 * access to the private state.
 */
package com.newland.nemag;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;

import com.newland.nemag.inner.DevicePluggedNotifier;
import com.newland.nemag.inner.DeviceUnpluggedNotifier;
import com.newland.nemag.inner.HeadsetReceiver;
import com.newland.nemag.inner.InterruptNotifier;
import com.newland.nemag.inner.NoDeviceNotifier;
import com.newland.nemag.inner.SwipeErrorNotifier;
import com.newland.nemag.inner.SwipeRecordTask;
import com.newland.nemag.inner.WaitingForDeviceNotifier;
import com.newland.nemag.inner.WaitingForSwipeNotifier;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NEMagReader
        implements INEMagReader {

    public static final int STATE_CONNECTED = 1;
    public static final int STATE_PLUGED = 2;
    public static final int STATE_SWIPE_OK = 4;

    public static final int STATE_WAITING_COMMAND = 5;
    public static final int STATE_WAITING_SWIPE = 3;
    public static final int STATE_WAIT_PLUG = 0;

    private Runnable pluggedTask;
    private Runnable swipeErrorTask;
    private String dataDirectory;
    private NEMagReaderDelegate delegate;
    private boolean devicePlugged;
    /**
     * Created once and registered in the constructor; it updates devicePlugged and posts the plug
     * callbacks.
     */
    private HeadsetReceiver headsetReceiver = new HeadsetReceiver(this, (byte) 0);
    private IntentFilter headsetFilter;
    /**
     * Bound to the Looper of the thread that constructs the reader, so every delegate callback
     * posted through it runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Held by SwipeRecordTask from before its AudioRecord is created until after it is released.
     */
    private Lock lock = new ReentrantLock();
    private Runnable swipeRecordTask;
    private Thread readerThread;
    private Runnable unpluggedTask;
    private boolean receiverRegistered;
    /**
     * Volatile because the recording thread polls it in its loop while other threads clear it to
     * end recording.
     */
    private volatile boolean reading;
    private boolean swipePending;
    /**
     * Set by startSwipeCard and cleared by stopSwipeCard; the recording thread never touches it.
     */
    private boolean waitingForSwipe;
    private Context context;
    private Runnable interruptTask;
    private Runnable waitingSwipeTask;
    private Runnable waitingDeviceTask;

    static {
        // Loading happens at class initialization, so the class cannot be used at all if the
        // native library holding decodeTrack2 cannot be loaded.
        System.loadLibrary("NEMagReader");
    }

    /**
     * Sample rate in Hz for the AudioRecord in SwipeRecordTask; at 44100 its 66150-sample buffer
     * holds 1.5 seconds of audio.
     */
    private int sampleRate = 44100;


    /**
     * Must run on a thread with a Looper because of the Handler field initializer. Reads the
     * current plug state once, then registers for broadcasts so later plug changes keep
     * devicePlugged current.
     */
    public NEMagReader(NEMagReaderDelegate delegate, Context context) {
        new ReentrantLock();
        this.receiverRegistered = false;
        this.waitingForSwipe = false;
        this.reading = false;
        this.devicePlugged = false;
        this.swipePending = false;
        this.swipeRecordTask = new SwipeRecordTask(this);
        this.interruptTask = new InterruptNotifier(this);
        new NoDeviceNotifier(this);
        this.waitingSwipeTask = new WaitingForSwipeNotifier(this);
        this.waitingDeviceTask = new WaitingForDeviceNotifier(this);
        this.pluggedTask = new DevicePluggedNotifier(this);
        this.unpluggedTask = new DeviceUnpluggedNotifier(this);
        this.swipeErrorTask = new SwipeErrorNotifier(this);

        this.delegate = delegate;
        this.context = context;

        context.getSystemService("audio");

        // Seeds devicePlugged from the sticky headset broadcast so startSwipeCard can record
        // before any plug event arrives.
        this.devicePlugged = isReaderPresent();

        // Directory that SwipeRecordTask uses for its debug dump file; it is only computed here,
        // not created.
        this.dataDirectory = (Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/" + context.getPackageName() + "/files");

        if (this.headsetFilter == null) {
            this.headsetFilter = new IntentFilter();
        }
        this.headsetFilter.addAction("android.intent.action.HEADSET_PLUG");

        // HeadsetReceiver calls abortBroadcast on media button events.
        this.headsetFilter.addAction("android.intent.action.MEDIA_BUTTON");
        registerHeadsetReceiver();
    }

    /**
     * SwipeRecordTask reads a positive result as the number of ASCII bytes written into output,
     * and zero or less as a failed decode.
     */
    public static int decodeTrack(short[] samples, int length, byte[] output, int outputSize) {
        return decodeTrack2(samples, length, output, 50);
    }

    private static native int decodeTrack2(short[] samples, int length, byte[] output, int outputSize);

    /**
     * Exceptions from registration are printed, not thrown, so construction finishes even without
     * plug tracking.
     */
    private void registerHeadsetReceiver() {
        try {
            context.registerReceiver(this.headsetReceiver, this.headsetFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.receiverRegistered = true;
    }

    public static void clearReading(NEMagReader reader, boolean value) {
        // Called from the finally block of SwipeRecordTask, so the flag is false once the thread
        // ends by any route.
        reader.reading = false;
    }

    /**
     * Scans the block from its end towards its start and counts swings that
     * cross zero after exceeding the threshold; more than five mean signal.
     */
    public static boolean detectSwipeStartBackward(NEMagReader reader, short[] samples, int offset, int length, short threshold) {
        // Blocks shorter than 1000 samples are never taken as signal.
        if (length < 1000) {
            return false;
        }
        int scanned = 0;
        // peak holds the most extreme sample of the current half-wave, and its sign tells which
        // half-wave the scan is in; a zero sample never ends a half-wave.
        short peak = 0;
        int pos = offset + length - 1;
        int crossings = 0;
        while (true) {
            if (pos < offset) {
                if (crossings > 5) {
                    return true;
                }
                break;
            }
            // With threshold 1000, each sign change after a half-wave that went beyond 1000 or
            // below -1000 counts once, so seven such alternating half-waves give six crossings and
            // return true; half-waves peaking at 800 or -800 count nothing.
            if (peak >= 0) {
                if (samples[pos] < 0) {
                    if (peak > threshold) {
                        crossings++;
                    }
                    peak = samples[pos];
                } else if (peak <= samples[pos]) {
                    peak = samples[pos];
                }
            } else if (samples[pos] > 0) {
                if (peak < -threshold) {
                    crossings++;
                }
                peak = samples[pos];
            } else if (peak >= samples[pos]) {
                peak = samples[pos];
            }
            scanned++;
            // Gives up once 501 samples pass without a counted crossing, so a quiet block ends the
            // scan early.
            if (crossings == 0 && scanned > 500) {
                break;
            }
            pos--;
        }
        return false;
    }

    public static String getDataDirectory(NEMagReader reader) {
        return reader.dataDirectory;
    }

    /**
     * Blocks its caller: clears reading and joins the recording thread, which can take up to one
     * audio read, then waits on the lock until any recording session has released its recorder.
     */
    private void stopReading() {
        try {
            if (this.reading) {
                this.reading = false;
                this.readerThread.join();
                this.readerThread = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.lock.lock();
        this.lock.unlock();
        try {
            synchronized (MediaPlayer.class) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The interrupted callback is posted on every call, even when no recording was running.
        this.handler.post(this.interruptTask);
    }

    public static void setDataReady(NEMagReader reader, boolean value) {
    }

    /**
     * Scans the block from its start towards its end and counts swings that
     * cross zero after exceeding the threshold; more than five mean signal.
     */
    public static boolean detectSwipeStartForward(NEMagReader reader, short[] samples, int offset, int length, short threshold) {
        // Same counting as detectSwipeStartBackward, walking from offset upward; blocks under 1000
        // samples are rejected.
        if (length < 1000) {
            return false;
        }
        int pos = offset;
        short peak = 0;
        int crossings = 0;
        while (true) {
            if (pos >= offset + length) {
                if (crossings > 5) {
                    return true;
                }
                break;
            }
            if (peak >= 0) {
                if (samples[pos] < 0) {
                    if (peak > threshold) {
                        crossings++;
                    }
                    peak = samples[pos];
                } else if (peak <= samples[pos]) {
                    peak = samples[pos];
                }
            } else if (samples[pos] > 0) {
                if (peak < -threshold) {
                    crossings++;
                }
                peak = samples[pos];
            } else if (peak >= samples[pos]) {
                peak = samples[pos];
            }
            // Quits after 502 samples with no counted crossing, one sample later than the backward
            // scan.
            if (crossings == 0 && pos - offset > 500) {
                break;
            }
            pos++;
        }
        return false;
    }

    public static Lock getLock(NEMagReader reader) {
        return reader.lock;
    }

    public static void setPlugged(NEMagReader reader, boolean plugged) {
        reader.devicePlugged = plugged;
    }

    public static int getSampleRate(NEMagReader reader) {
        return reader.sampleRate;
    }

    public static boolean isReading(NEMagReader reader) {
        return reader.reading;
    }

    public static Handler getHandler(NEMagReader reader) {
        return reader.handler;
    }


    public static Runnable getInterruptTask(NEMagReader reader) {
        return reader.interruptTask;
    }

    public static NEMagReaderDelegate getDelegate(NEMagReader reader) {
        return reader.delegate;
    }

    public static boolean isDebugDump(NEMagReader reader) {
        return false;
    }

    public static boolean isPlugged(NEMagReader reader) {
        return reader.devicePlugged;
    }

    /**
     * Only posts the callback; nothing here starts recording, so a swipe wait begun while
     * unplugged does not resume on its own.
     */
    public static void postDevicePlugged(NEMagReader reader) {
        reader.handler.post(reader.pluggedTask);
    }

    /**
     * Posts first, so the delegate gets onDeviceUnplugged before the onInterrupted that
     * stopReading posts.
     */
    public static void postDeviceUnplugged(NEMagReader reader) {
        reader.handler.post(reader.unpluggedTask);
        reader.stopReading();
    }

    public static Runnable getSwipeErrorTask(NEMagReader reader) {
        return reader.swipeErrorTask;
    }

    @Override
    public boolean isReaderPresent() {
        boolean present = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        Intent intent = this.context.registerReceiver(null, filter);
        if (intent != null) {
            int state = intent.getExtras().getInt("state");
            int microphone = intent.getExtras().getInt("microphone");
            if ((state == 1) && (microphone == 1)) {
                return present;
            }
        }
        return false;
    }

    @Override
    public boolean isWaitingSwipe() {
        return this.waitingForSwipe;
    }

    @Override
    public void removeReader() {
        try {
            if (this.receiverRegistered) {
                this.context.unregisterReceiver(this.headsetReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.receiverRegistered = false;
        try {
            if (this.reading) {
                this.reading = false;
                this.readerThread.join();
                this.readerThread = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean startSwipeCard() {
        this.waitingForSwipe = true;
        try {
            if (!this.devicePlugged) {
                this.handler.post(this.waitingDeviceTask);
            } else {
                // Set before the thread starts, so its loop condition is already true on the first
                // check.
                this.reading = true;
                this.readerThread = new Thread(this.swipeRecordTask);
                this.readerThread.setPriority(Thread.MAX_PRIORITY);
                this.readerThread.start();
                this.handler.post(this.waitingSwipeTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    @Override
    public boolean startSwipeCard(long timeout) {
        return startSwipeCard();
    }

    @Override
    public void stopSwipeCard() {
        try {
            this.waitingForSwipe = false;
            stopReading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
