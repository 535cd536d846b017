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

import com.dalvonor.kuaishua.menu.pay.NewCallActivity;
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
        System.setProperty("stub.reader2.ksn", "FFFF0000000000000001");
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.clearSwipe();
        }
        AppHarness.stop();
    }

    @Test
    public void swipeShowsTheCardAndTheSaleCarriesItsKsnAndEncryptedTrack() {
        Reader2Device.plugIn(IApplication.getApplication());
        openPayScreen();
        System.setProperty("stub.reader2.track2", "6222021234567890123=49121200000000000");
        main.findViewById(R.id.btn_next).performClick();
        AppHarness.waitFor(() -> panelText(R.id.et_cardinfo).startsWith("6222"), 30000);
        assertEquals("6222-02XX-XXXX-XXX0-123", panelText(R.id.et_cardinfo));

        typePin("123456");
        AppHarness.waitFor(() -> panelText(R.id.et_phonenumber).length() > 0, 10000);
        main.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(IApplication.getApplication()).getNextStartedActivity();
        assertEquals(NewCallActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(NewCallActivity.class, next).setup();
        AppHarness.waitFor(() -> !record().getReference_number().isEmpty(), 20000);
        assertEquals(GoodsInfoDataObject.BRUCH_ENCRYPT, record().getBrushType());
        assertEquals("6222021234567890123", record().getCard_number());
        assertEquals("FFFF0000000000000001", record().getKsn());
        assertTrue(record().getEncTracks().matches("[0-9A-F]{48}"));
    }

    @Test
    public void withNothingInTheJackThePanelTellsNoReplyCame() {
        openPayScreen();
        main.findViewById(R.id.btn_next).performClick();
        AppHarness.waitFor(() -> panelText(R.id.et_cardinfo).equals("未收到应答"), 40000);
    }

    private void openPayScreen() {
        main = AppHarness.ready();
        pay = AppHarness.open(main, MainActivity.POSITION_PAY);
        ((EditText) pay.findViewById(R.id.et_money)).setText("￥12.50");
    }

    private String panelText(int id) {
        View panel = ReflectionHelpers.getField(pay, "rl_cardinfo_new");
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    private static GoodsInfoDataObject record() {
        return (GoodsInfoDataObject) GoodsInfoDBManager.getLastGoodsInfo(1).get(0);
    }

    /** Types the PIN on the random keypad the PIN dialog pops up, and confirms. */
    private void typePin(String pin) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).getView().performClick();
        View keypad = shadowOf(IApplication.getApplication()).getLatestPopupWindow().getContentView();
        int[] keys = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
                R.id.seven, R.id.eight, R.id.nine};
        for (char digit : pin.toCharArray()) {
            for (int key : keys) {
                TextView button = (TextView) keypad.findViewById(key);
                if (button.getText().toString().equals(String.valueOf(digit))) {
                    button.performClick();
                }
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
