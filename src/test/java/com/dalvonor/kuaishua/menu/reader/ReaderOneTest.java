/*
 * Tests reader I, whose card arrives as audio through the jack. The stub device is plugged in, it
 * yields the track set in stub.reader1.track2, and the pay screen's card panel shows the decoded,
 * masked card. Helpers open the pay screen and card panel, read panel text through the private
 * rl_cardinfo_new field, and type the PIN on the dialog's shuffled keypad. One test swaps the
 * recorder's source for a hum with a single click, to check that such noise is never taken for a
 * swipe.
 */
package com.dalvonor.kuaishua.menu.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioRecord;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonor.kuaishua.AppHarness;
import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.MainActivity;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.menu.pay.NewCallActivity;
import com.dalvonor.kuaishua.menu.pay.SignActivity;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.sqlite.GoodsInfoDBManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.reader1.Reader1Device;

/** Reader I (the plain audio-jack reader): a swipe heard through the jack, decoded by libNEMagReader. */
@RunWith(RobolectricTestRunner.class)
public class ReaderOneTest {
    /**
     * Track 2 as the stub swipes it: the 19-digit card number, the separator, then the rest. The
     * sale must store it unchanged.
     */
    private static final String TRACK2 = "6222021234567890123=49121200000000000";
    private MainActivity main;
    /**
     * Kept as a plain Activity because only its views and private fields are read.
     */
    private Activity pay;

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        System.setProperty("stub.reader1.track2", TRACK2);
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void swipeShowsTheCardAndTheSaleCarriesTrack2() {
        openCardPanel();
        AppHarness.waitFor(() -> card().startsWith("6222"), 20000);
        // The 19-digit card is masked to its first six and last four digits.
        assertEquals("6222-02XX-XXXX-XXX0-123", card());

        typePin("123456");
        AppHarness.waitFor(() -> panelText(R.id.et_phonenumber).length() > 0, 10000);
        AppHarness.next(main);
        AppHarness.started(NewCallActivity.class);
        // The reference is empty until the gateway answers, so waiting for it means the sale was
        // sent and answered.
        AppHarness.waitFor(() -> !record().getReference_number().isEmpty(), 20000);
        // The saved track must equal TRACK2 exactly, and the card number must be its part before
        // the separator.
        assertEquals(TRACK2, record().getTrack2());
        assertEquals("6222021234567890123", record().getCard_number());

        AppHarness.sign(AppHarness.started(SignActivity.class)).findViewById(R.id.btn_next).performClick();    // back at the menu
        main = AppHarness.started(MainActivity.class);
        payPanel("￥7.77");    // a second swipe on reader I in the same session
        AppHarness.waitFor(() -> card().startsWith("6222"), 20000);
        typePin("123456");
        AppHarness.waitFor(() -> panelText(R.id.et_phonenumber).length() > 0, 10000);
        AppHarness.next(main);
        AppHarness.started(NewCallActivity.class);
        AppHarness.started(SignActivity.class);
        // Amount and status are joined so that one assertion reports both.
        assertEquals("7.77 02", record().getTotal_amount() + " " + record().getOrder_status());
    }

    @Test
    public void halfSwipeShowsTheBadSwipeMessage() {
        System.setProperty("stub.reader1.swipe", "half");    // before the reader first listens, when chosen
        openCardPanel();
        String bad = main.getString(R.string.kuaishua_BadSwipe);
        // The card field shows the bad-swipe text in place of a card, and no dialog is left open
        // over it.
        AppHarness.waitFor(() -> card().equals(bad), 20000);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** A click as the reader starts listening, as loud as a swipe, then a hum of 1500 and no card: no swipe is heard. */
    @Test
    public void aClickAsTheReaderStartsListeningDoesNotTurnTheHumIntoASwipe() {
        main = AppHarness.ready();
        AppHarness.reader(main, R.id.radio_one);
        Reader1Device.plugIn(IApplication.getApplication());
        // Each AudioRecord gets its own sample counter in a weak map, so every recorder starts at
        // sample 0 and a dropped recorder frees its entry.
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            private final java.util.Map<AudioRecord, int[]> heard = new java.util.WeakHashMap<>();

            @Override
            public synchronized ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                int[] at = heard.computeIfAbsent(record, r -> new int[1]);
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                        for (int i = 0; i < size; i++, at[0]++) {
                            // Sample 300 is a single spike of 9000. Every other sample lies on a
                            // sine of amplitude 1500 with a period of 44.1 samples, which is 1000
                            // Hz at 44100 samples a second.
                            data[offset + i] = at[0] == 300 ? 9000 : (short) (1500 * Math.sin(at[0] * 2 * Math.PI / 44.1));
                        }
                        try {
                            // Sleeps as long as the samples would last at 44100 Hz, so 4410
                            // samples take 100 ms and the reader gets audio at real speed.
                            Thread.sleep(size * 1000L / 44100);
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag so that the reading thread can still see
                            // it and stop.
                            Thread.currentThread().interrupt();
                        }
                        return size;
                    }
                };
            }
        });
        payPanel("￥12.50");
        String bad = main.getString(R.string.kuaishua_BadSwipe);
        // Listens for about 5 seconds. The wait ends early only if the bad-swipe text shows, which
        // then fails the assertion.
        long end = System.currentTimeMillis() + 5000;
        AppHarness.waitFor(() -> card().equals(bad) || System.currentTimeMillis() > end, 10000);
        assertNotEquals(bad, card());
    }

    private void openCardPanel() {
        main = AppHarness.ready();
        AppHarness.reader(main, R.id.radio_one);
        Reader1Device.plugIn(IApplication.getApplication());
        payPanel("￥12.50");
    }

    private void payPanel(String amount) {
        // Position 1 opens the pay screen. The amount is set as text rather than through the
        // keypad, and Next opens the card panel.
        pay = AppHarness.open(main, 1);
        ((EditText) pay.findViewById(R.id.et_money)).setText(amount);
        AppHarness.next(main);
    }

    private String card() {
        return panelText(R.id.et_cardinfo);
    }

    private String panelText(int id) {
        android.view.View panel = ReflectionHelpers.getField(pay, "rl_cardinfo_new");
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    private static GoodsInfoDataObject record() {
        List<?> last = GoodsInfoDBManager.getLastGoodsInfo(1);
        // The list is read unchecked and cast, so a row of another type would throw
        // ClassCastException here.
        return (GoodsInfoDataObject) last.get(0);
    }

    /** Types the PIN on the random keypad of the PIN dialog and confirms. */
    private void typePin(String pin) {
        // Waits until the PIN dialog is showing before touching its keypad.
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The PIN field is a private view of the pay screen. Clicking it brings up the keypad,
        // whose buttons are kept in its numberLs list.
        Object field = ReflectionHelpers.getField(pay, "editSoftPassword");
        ((android.view.View) field).performClick();
        List<Button> keys = ReflectionHelpers.getField(field, "numberLs");
        // Key positions are shuffled, so each digit is found by its label. A digit that matches no
        // label presses nothing.
        for (char c : pin.toCharArray()) {
            for (Button key : keys) {
                if (key.getText().toString().equals(String.valueOf(c))) {
                    key.performClick();
                }
            }
        }
        // The positive button submits the typed PIN with the sale.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
