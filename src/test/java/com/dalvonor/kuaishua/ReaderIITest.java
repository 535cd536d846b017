/*
 * Drives a full sale on the audio-jack reader through Robolectric, using a stub reader device
 * configured by system properties and the shared AppHarness. Each sale goes the same way: pay()
 * plugs in the stub, opens the pay screen with an amount, swipes, reads the masked card from the
 * card panel, types the PIN on the pop-up keypad and starts NewCallActivity by hand from the
 * intent the app fired. The checks then read the last stored sale record and the result or slip
 * screens. `main` and `pay` are set by openPayScreen and shared by the helpers, so it must run
 * before panelText.
 */
package com.dalvonor.kuaishua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonor.kuaishua.menu.pay.CompleteActivity;
import com.dalvonor.kuaishua.menu.pay.NewCallActivity;
import com.dalvonor.kuaishua.menu.pay.SignActivity;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.sqlite.GoodsInfoDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.reader2.Reader2Device;

/** Reader II, the default audio-jack reader: commands and card data over the FSK/F2F audio link. */
@RunWith(RobolectricTestRunner.class)
public class ReaderIITest {
    private MainActivity main;
    private Activity pay;

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        // Each test sets the stub reader's KSN here, so the KSN the sale record must carry is
        // known in advance.
        System.setProperty("stub.reader2.ksn", "FFFF0000000000000001");
    }

    @After
    public void tearDown() {
        if (main != null) {
            // Runs only when the test got as far as opening the main screen.
            main.clearSwipe();
        }
        AppHarness.stop();
    }

    /** The gateway reads the card from the encrypted track: the reader's KSN names no card. */
    @Test
    public void swipeShowsTheCardAndTheSaleCarriesItsKsnAndEncryptedTrack() {
        pay("246810");
        // The record is stored before the gateway answers, so an empty reference number means the
        // sale reply has not arrived yet.
        AppHarness.waitFor(() -> !record().getReference_number().isEmpty(), 20000);
        assertEquals(GoodsInfoDataObject.BRUCH_ENCRYPT, record().getBrushType());
        assertEquals("6259651234567891", record().getCard_number());
        assertEquals("FFFF0000000000000001", record().getKsn());
        // Only the form is checked: exactly 48 uppercase hex characters.
        assertTrue(record().getEncTracks().matches("[0-9A-F]{48}"));

        // AppHarness.sign signs and returns the slip screen, which shows the card masked to its
        // first six and last four digits.
        CompleteActivity slip = AppHarness.sign(AppHarness.started(SignActivity.class));
        assertEquals("6259-65XX-XXXX-7891", ((TextView) slip.findViewById(R.id.tv_card_number)).getText().toString());
        assertEquals("交通银行", ((TextView) slip.findViewById(R.id.tv_card_type)).getText().toString());
    }

    @Test
    public void wrongPinIsRefused() {
        NewCallActivity call = pay("000000");
        // After a refused PIN, the result panel shows the failure text and the record's order
        // status is left at "03".
        AppHarness.waitFor(() -> call.findViewById(R.id.rl_result).isShown(), 20000);
        assertEquals("消费失败\n密码错误", ((TextView) call.findViewById(R.id.tv_result)).getText().toString());
        assertEquals("03", record().getOrder_status());
    }

    /** A mistyped fourth digit, put right by moving the cursor back to it, deleting and retyping. */
    @Test
    public void pinCorrectedInTheMiddleIsTheOneSent() {
        // Trace: "246610" is typed, the two '<' put the cursor after "2466", '#' deletes the '6'
        // before it, and '8' goes in its place, giving "246810", the PIN the first test pays with.
        NewCallActivity call = pay("246610<<#8");
        // The wait also ends when the result panel appears, so a refusal fails the assertion at
        // once instead of running out the timeout.
        AppHarness.waitFor(() -> call.findViewById(R.id.rl_result).isShown() || "02".equals(record().getOrder_status()), 20000);
        assertEquals("02", record().getOrder_status());
    }

    @Test
    public void withNothingInTheJackThePanelTellsNoReplyCame() {
        // No Reader2Device.plugIn here, so the swipe started by the button gets no answer, and the
        // panel must say so within 40 seconds.
        openPayScreen();
        main.findViewById(R.id.btn_next).performClick();
        AppHarness.waitFor(() -> panelText(R.id.et_cardinfo).equals("未收到应答"), 40000);
    }

    /** Swipes a card on reader II, types the PIN, and goes on to the sale with what M031 gave. */
    private NewCallActivity pay(String pin) {
        Reader2Device.plugIn(IApplication.getApplication());
        openPayScreen();
        // The track must be set before the button press that starts the swipe.
        System.setProperty("stub.reader2.track2", "6259651234567891=49121200000000000");
        main.findViewById(R.id.btn_next).performClick();
        AppHarness.waitFor(() -> panelText(R.id.et_cardinfo).startsWith("6259"), 30000);
        assertEquals("6259-65XX-XXXX-7891", panelText(R.id.et_cardinfo));

        typePin(pin);
        // Waits for the panel field that changes once the PIN is confirmed, before the card text
        // is checked again.
        AppHarness.waitFor(() -> panelText(R.id.et_phonenumber).endsWith("0004"), 10000);
        assertEquals("6259-65XX-XXXX-7891", panelText(R.id.et_cardinfo));    // the gateway's, from the track
        main.findViewById(R.id.btn_next).performClick();
        // Robolectric records the started intent but does not launch it, so the next line builds
        // NewCallActivity from that intent.
        Intent next = shadowOf(IApplication.getApplication()).getNextStartedActivity();
        assertEquals(NewCallActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NewCallActivity.class, next).setup().get();
    }

    private void openPayScreen() {
        main = AppHarness.ready();
        pay = AppHarness.open(main, MainActivity.POSITION_PAY);
        ((EditText) pay.findViewById(R.id.et_money)).setText("￥12.50");
    }

    private String panelText(int id) {
        // The card panel is a private field of the pay screen, so it is read by reflection.
        View panel = ReflectionHelpers.getField(pay, "rl_cardinfo_new");
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    private static GoodsInfoDataObject record() {
        // Reads the newest stored sale; each check calls it again, so it sees updates the gateway
        // reply made.
        return GoodsInfoDBManager.getLastGoodsInfo(1).get(0);
    }

    /** Types the PIN on the random keypad the PIN dialog pops up ('<' moves the cursor back, '#' deletes), and confirms. */
    private void typePin(String pin) {
        // The keypad puts its digits on random buttons, so each digit is found by matching button
        // labels, not by the button ids.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = (EditText) shadowOf(dialog).getView();
        field.performClick();
        View keypad = shadowOf(IApplication.getApplication()).getLatestPopupWindow().getContentView();
        int[] keys = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
                R.id.seven, R.id.eight, R.id.nine};
        for (char digit : pin.toCharArray()) {
            // '<' and '#' match no button label, so the label loop below does nothing for them.
            if (digit == '<') field.setSelection(field.getSelectionStart() - 1);
            if (digit == '#') keypad.findViewById(R.id.keyboard_btn_del).performClick();
            for (int key : keys) {
                TextView button = (TextView) keypad.findViewById(key);
                if (button.getText().toString().equals(String.valueOf(digit))) {
                    button.performClick();
                }
            }
        }
        // Confirms the dialog, which hands the PIN to the sale.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
