/*
 * Tests reader III, the PIN-pad reader. The stub reads the card, track, PIN and PSAM number from
 * system properties, and they reach the pay screen through MainActivity's broadcasts. One test
 * follows the sale into the call screen and decrypts the stored track and PIN with
 * CommandController.keyed, using each record's disperse factor and KSN, to prove what was sent.
 * The other test unplugs the reader and expects the prompt to connect it.
 */
package com.dalvonor.kuaishua.menu.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonor.kuaishua.AppHarness;
import com.dalvonor.kuaishua.MainActivity;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.menu.pay.NewCallActivity;
import com.dalvonor.kuaishua.menu.reader.IIIreader.BrushIIISDKManager;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.sqlite.GoodsInfoDBManager;
import com.a3650.fsk.lib.TypeConversion;
import com.elvotro.protol.android.CommandController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Reader III (the PIN-pad reader): card and PIN come from the reader, through MainActivity's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ReaderThreeTest {
    private MainActivity main;
    private Activity pay;

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        System.setProperty("stub.reader3.pan", "6222021234567890123");
        System.setProperty("stub.reader3.track2", "6222021234567890123=49121200000000000");
        System.setProperty("stub.reader3.pin", "123456");
        // The PSAM number is saved as the sale's KSN, which is the third input to keyed.
        System.setProperty("stub.reader3.psamno", "1000000000000001");
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void swipeAndPinOnTheReaderShowTheCardAndGoIntoTheSale() {
        openCardPanel();
        AppHarness.waitFor(() -> panelText(R.id.et_phonenumber).length() > 0, 20000);
        assertEquals("6222-02XX-XXXX-XXX0-123", panelText(R.id.et_cardinfo));

        AppHarness.next(main);
        AppHarness.started(NewCallActivity.class);
        // A non-empty reference means the gateway has answered the sale.
        AppHarness.waitFor(() -> !record().getReference_number().isEmpty(), 20000);
        GoodsInfoDataObject sale = record();
        assertEquals(GoodsInfoDataObject.BRUCH_ENCRYPT_KEYBOARD, sale.getBrushType());
        assertEquals("1000000000000001", sale.getKsn());
        assertTrue(sale.getTrackDisperseFactor().matches("[0-9A-F]{32}"));    // a fresh random per command
        assertTrue(sale.getPinDisperseFactor().matches("[0-9A-F]{32}"));
        // Decrypting with the stored factor and KSN must give back exactly the track and PIN that
        // the stub was given.
        assertEquals("6222021234567890123=49121200000000000", plain(sale.getEncTracks(), sale.getTrackDisperseFactor(), sale));
        assertEquals("123456", plain(sale.getPin(), sale.getPinDisperseFactor(), sale));
    }

    @Test
    public void unpluggedReaderAsksForTheReader() {
        // Set before the panel opens, so the reader counts as unplugged from the first check and
        // isPlugged stays false.
        System.setProperty("stub.reader3.plugged", "false");
        openCardPanel();
        String plugIn = main.getString(R.string.flag_connect_no);
        AppHarness.waitFor(() -> panelText(R.id.et_cardinfo).equals(plugIn), 10000);
        assertFalse(BrushIIISDKManager.isPlugged);
    }

    private void openCardPanel() {
        main = AppHarness.ready();
        AppHarness.reader(main, R.id.radio_three);
        pay = AppHarness.open(main, 1);
        ((EditText) pay.findViewById(R.id.et_money)).setText("￥12.50");
        AppHarness.next(main);
    }

    /** What the reader keyed, as the gateway reads it: with its disperse factor and the PSAM no. */
    private static String plain(String hex, String factor, GoodsInfoDataObject sale) {
        // Turns the stored hex fields into bytes, applies keyed with the factor and KSN, and reads
        // the resulting bytes back as a string.
        return new String(CommandController.keyed(TypeConversion.hexStringToByte(hex),
                TypeConversion.hexStringToByte(factor),
                TypeConversion.hexStringToByte(sale.getKsn())));
    }

    private String panelText(int id) {
        // The card panel is a private field of the pay activity, read by reflection.
        View panel = ReflectionHelpers.getField(pay, "rl_cardinfo_new");
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    private static GoodsInfoDataObject record() {
        return GoodsInfoDBManager.getLastGoodsInfo(1).get(0);
    }
}
