/*
 * Checks that two StartTimerReceiver.Action broadcasts start the clock only once. A TimerReceiver
 * registered with a callback records each tick as "name|msg". After 2500 ms of main-looper time,
 * exactly three ticks are expected, the first a timestamp.
 */
package com.dalvonor.kuaishua.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dalvonor.kuaishua.AppHarness;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    /**
     * Ticks in the order the main looper delivers them.
     */
    private final List<String> got = new ArrayList<String>();

    private final ReceiverCallBack callBack = new ReceiverCallBack() {
        @Override
        public void ReceiveResult(String msg, String ReceiverName) {
            got.add(ReceiverName + "|" + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        AppHarness.start();    // and with it MainService, which the app starts
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void startTimerBroadcastStartsTheClockOnce() {
        Application app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new TimerReceiver(callBack), new IntentFilter(TimerReceiver.Action));
        app.sendBroadcast(new Intent(StartTimerReceiver.Action).putExtra("msg", ""));
        app.sendBroadcast(new Intent(StartTimerReceiver.Action).putExtra("msg", ""));
        // idleFor runs the main looper's posted work for 2500 ms of shadow time; three entries is
        // the count the test takes for one running clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(3, got.size());
        // The first tick must be the receiver name and a yyyy-MM-dd HH:mm:ss timestamp; the entry
        // itself is the failure message.
        assertTrue(got.get(0), got.get(0).matches(TimerReceiver.ReceiverName + "\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
