/*
 * Tests Bluetooth readers IV and V through the screens that use them. Every test logs in, sets the
 * stub's address, product id, card, PIN and firmware through system properties, and picks reader
 * V. Some tests then switch to IV or change those properties before opening the pay screen.
 * openCardPanel enters an amount and waits for the device list, connect picks its one row and
 * submits, and child and text read the pay screen's views through the activity hosted by
 * MainActivity. Later tests go on to signing and the complete screen to check slip upload,
 * printing on the reader, firmware upgrade and a reader switched off.
 */
package com.dalvonor.kuaishua.menu.reader.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonor.kuaishua.AppHarness;
import com.dalvonor.kuaishua.MainActivity;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.menu.pay.CompleteActivity;
import com.dalvonor.kuaishua.menu.pay.NewCallActivity;
import com.dalvonor.kuaishua.menu.pay.SignActivity;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.sqlite.GoodsInfoDBManager;
import com.newland.mtype.ME3xController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Bluetooth readers IV/V (the ME30/ME31 stand-in) driven through the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothReaderTest {

    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        AppHarness.start();
        // One address, so the scan lists a single reader, which openCardPanel checks.
        System.setProperty("stub.bt.address", "00:11:22:AA:BB:CC");
        System.setProperty("stub.bt.pid", "ME31");
        System.setProperty("stub.bt.pan", "6259651234567891");    // a card no reader's KSN stands for
        System.setProperty("stub.bt.pin", "246810");
        // Firmware 2.0.1 is what M051 names for reader V, so no upgrade is offered unless a test
        // lowers it.
        System.setProperty("stub.bt.fw", "2.0.1");
        main = AppHarness.ready();    // activation and login; its M051 names firmware 1.0.3 (IV) and 2.0.1 (V)
        AppHarness.reader(main, R.id.radio_five);    // reader V, the ME31
    }

    @After
    public void stopGateway() {
        AppHarness.stop();
    }

    @Test
    public void choosesReaderIVThenConnectsSwipesAndTakesThePinOnThePayScreen() {
        // Product ME30 with firmware 1.0.3 matches reader IV, so choosing radio_four connects
        // without an upgrade.
        System.setProperty("stub.bt.pid", "ME30");
        System.setProperty("stub.bt.fw", "1.0.3");
        AppHarness.reader(main, R.id.radio_four);
        AppHarness.open(main, MainActivity.POSITION_PAY);
        connect(openCardPanel("￥12.50"));
        AppHarness.waitFor(() -> text(R.id.et_cardinfo).startsWith("6259"), 30000);    // from M031: the gateway read the encrypted track
        // The 16-digit card keeps its first six and last four digits: 6259-65XX-XXXX-7891.
        assertEquals("6259-65XX-XXXX-7891", text(R.id.et_cardinfo));

        AppHarness.next(main);
        AppHarness.started(NewCallActivity.class);    // sends M065 with what the reader gave
        SignActivity sign = AppHarness.started(SignActivity.class);
        GoodsInfoDataObject sale = GoodsInfoDBManager.getLastGoodsInfo(1).get(0);
        assertEquals(GoodsInfoDataObject.BRUCH_BLUETOOTH_FOUR, sale.getBrushType());
        assertEquals("FFFF0000000000000001", sale.getKsn());
        // The encrypted tracks must be whole blocks of 16 hex digits, and the PIN eight hex bytes
        // separated by spaces.
        assertTrue(sale.getEncTracks().matches("([0-9A-F]{16})+"));
        assertTrue(sale.getPin().matches("([0-9A-F]{2} ){7}[0-9A-F]{2}"));
        assertEquals("02", sale.getOrder_status());
        // The reference and the card number come back from the gateway's answer to M065.
        assertEquals(12, sale.getReference_number().length());    // the gateway's reference
        assertEquals("6259651234567891", sale.getCard_number());
        assertEquals("交通银行", sale.getCard_type());    // the slip's 发卡行

        AppHarness.sign(sign).findViewById(R.id.btn_next).performClick();    // uploads the slip
        main = AppHarness.started(MainActivity.class);    // back at the menu: a second sale connects to the reader again
        AppHarness.open(main, MainActivity.POSITION_PAY);
        // A second sale has to pass the device list and connect again before the card shows.
        connect(openCardPanel("￥7.77"));
        AppHarness.waitFor(() -> text(R.id.et_cardinfo).startsWith("6259"), 30000);
        AppHarness.next(main);
        AppHarness.started(NewCallActivity.class);
        AppHarness.started(SignActivity.class);
        sale = GoodsInfoDBManager.getLastGoodsInfo(1).get(0);
        assertEquals("7.77", sale.getTotal_amount());
        assertEquals("02", sale.getOrder_status());
    }

    @Test
    public void wrongPinOnReaderVIsRefused() {
        // PIN 000000 instead of 246810 is refused after sending, so the row gets status 03 but
        // still holds the card number.
        System.setProperty("stub.bt.pin", "000000");
        AppHarness.open(main, MainActivity.POSITION_PAY);
        connect(openCardPanel("￥12.50"));
        AppHarness.waitFor(() -> text(R.id.et_cardinfo).startsWith("6259"), 30000);
        AppHarness.next(main);
        NewCallActivity call = AppHarness.started(NewCallActivity.class);
        AppHarness.waitFor(() -> call.findViewById(R.id.rl_result).isShown(), 20000);
        assertEquals("消费失败\n密码错误", ((TextView) call.findViewById(R.id.tv_result)).getText().toString());
        GoodsInfoDataObject refused = GoodsInfoDBManager.getLastGoodsInfo(1).get(0);
        assertEquals("03", refused.getOrder_status());
        assertEquals("6259651234567891", refused.getCard_number());
    }

    @Test
    public void unknownCardIsRefusedWithTheAppsMessage() {
        // A card number the gateway does not know puts the card-info error in the panel, and the
        // dialog text ends with the code [14].
        System.setProperty("stub.bt.pan", "6212340000000000001");
        AppHarness.open(main, MainActivity.POSITION_PAY);
        connect(openCardPanel("￥12.50"));
        AppHarness.waitFor(() -> text(R.id.et_cardinfo).equals(main.getString(R.string.error_cardinfo)), 30000);
        assertEquals(main.getString(R.string.cardinfo_error_tips) + "[14]",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
    }

    @Test
    public void showsNotConnectedWhenTheReaderDoesNotAnswer() {
        AppHarness.open(main, MainActivity.POSITION_PAY);
        Dialog devices = openCardPanel("￥12.50");
        System.setProperty("stub.bt.on", "false");    // switched off after it was found
        connect(devices);
        // The panel shows the not-connected text, and the latest dialog is titled with the
        // connection-failure message.
        AppHarness.waitFor(() -> text(R.id.et_cardinfo).equals(main.getString(R.string.flag_connect_no)), 30000);
        assertEquals(main.getString(R.string.useless_connect),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
    }

    @Test
    public void upgradesTheReaderWhenTheGatewayNamesANewerFirmware() {
        // Firmware 1.0.0 is below what M051 names, so connecting opens the upgrade screen. No PAN
        // is set because no swipe follows.
        System.setProperty("stub.bt.fw", "1.0.0");
        System.clearProperty("stub.bt.pan");
        AppHarness.open(main, MainActivity.POSITION_PAY);
        connect(openCardPanel("￥12.50"));
        Activity upgrade = AppHarness.started(FwUpgradeActivity.class);
        upgrade.findViewById(R.id.btn_continue_upgrade).performClick();
        TextView label = (TextView) upgrade.findViewById(R.id.label_upgrade);
        AppHarness.waitFor(() -> label.getText().toString().equals(upgrade.getString(R.string.firmware_upgrade_successful)), 30000);
        // The stub keeps the new firmware in stub.bt.fw, so 2.0.1 there shows the upgrade was
        // applied.
        assertEquals("2.0.1", System.getProperty("stub.bt.fw"));
        assertFalse(upgrade.isFinishing());    // the success shows on a live screen, which closes a moment later
        // The upgrade screen then closes by itself.
        AppHarness.waitFor(upgrade::isFinishing, 30000);
    }

    @Test
    public void printsTheSlipOnReaderVAfterSigning() {
        CompleteActivity complete = signedSale();
        Bitmap slip = BitmapFactory.decodeFile("/data/data/com.dalvonor.kuaishua/signphoto/"
                + GoodsInfoDBManager.getLastGoodsInfo(1).get(0).getSignpath() + ".jpg");    // the slip SignActivity drew, signed
        // Clears the stub's print list so that only this sale's print is counted.
        ME3xController.printed().clear();
        complete.findViewById(R.id.btn_next).performClick();    // uploads it, then prints it on the reader picked for the sale

        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content) != null, 30000);
        // Exactly one image is printed, and it must equal pixel for pixel the 370 by 714 slip
        // saved after signing.
        assertEquals(1, ME3xController.printed().size());
        assertEquals(370, slip.getWidth());
        assertEquals(714, slip.getHeight());
        assertTrue(slip.sameAs(ME3xController.printed().get(0)));
        Dialog reprint = ShadowDialog.getLatestDialog();
        assertEquals(complete.getString(R.string.re_print),
                ((TextView) reprint.findViewById(R.id.dialog_content)).getText().toString());
        // Declining a reprint returns to the same MainActivity instance the test logged in with.
        reprint.findViewById(R.id.dialog_no_btn).performClick();
        assertEquals(main, AppHarness.started(MainActivity.class));
    }

    @Test
    public void aReaderSwitchedOffBeforePrintingBringsUpTheListAtOnceAndThePrintCanBeSkipped() {
        CompleteActivity complete = signedSale();
        // Switched off only after signing, so that only the print step fails to reach the reader.
        System.setProperty("stub.bt.on", "false");
        long start = System.currentTimeMillis();
        complete.findViewById(R.id.btn_next).performClick();    // uploads, then fails to reach the reader

        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.skip_print_tv) != null, 30000);
        // The device list with its skip-print option must appear within 5 seconds of the click.
        assertTrue(System.currentTimeMillis() - start < 5000);    // the screen never stopped answering
        // Skipping the print brings up a confirm dialog; yes returns to the menu.
        ShadowDialog.getLatestDialog().findViewById(R.id.skip_print_tv).performClick();
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes_btn) != null, 30000);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes_btn).performClick();
        assertEquals(main, AppHarness.started(MainActivity.class));
    }

    /** A sale of ￥45.60 on reader V, signed: the screen that uploads the slip and prints it. */
    private CompleteActivity signedSale() {
        AppHarness.open(main, MainActivity.POSITION_PAY);    // reader V was chosen on the reader screen
        connect(openCardPanel("￥45.60"));
        AppHarness.waitFor(() -> text(R.id.et_cardinfo).startsWith("6259"), 30000);
        AppHarness.next(main);
        AppHarness.started(NewCallActivity.class);
        // sign draws and completes the slip, and returns the complete screen.
        return AppHarness.sign(AppHarness.started(SignActivity.class));
    }

    /** Amount, then Next: the card panel scans for readers and lists the one found. */
    private Dialog openCardPanel(String amount) {
        ((EditText) child(R.id.et_money)).setText(amount);
        // Next makes the card panel scan for readers; the wait ends once the device list dialog is
        // showing.
        AppHarness.next(main);
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.devices_lv) != null, 30000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Exactly one reader must be listed, so connect can always pick row 0.
        assertEquals(1, ((ListView) dialog.findViewById(R.id.devices_lv)).getCount());
        return dialog;
    }

    private static void connect(Dialog devices) {
        ListView list = (ListView) devices.findViewById(R.id.devices_lv);
        // performItemClick needs a row view, so the adapter builds the one at position 0 before
        // the click, and submit then connects to it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        devices.findViewById(R.id.btn_dialog_submit).performClick();
    }

    private View child(int id) {
        // The pay screen runs as a child activity of MainActivity, so its views are looked up in
        // the current child activity, not in main.
        return main.getLocalActivityManager().getCurrentActivity().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) child(id)).getText().toString();
    }
}
