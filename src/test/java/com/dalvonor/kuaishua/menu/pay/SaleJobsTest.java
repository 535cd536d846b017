/*
 * Drives card sales on reader III from start to finish under Robolectric and checks the newest
 * saved GoodsInfoDataObject after each one. Each test feeds the reader's card and PIN through
 * system properties. It then steps through the pay, call, sign and complete screens. The helper
 * sell sets the main and pay fields that panel reads, so panel only works after a pay screen has
 * been opened in the same test. press idles the main looper after every click, so work the click
 * posted has run before the next step. record always reads the single newest row, so every
 * assertion concerns the last sale or insert.
 */
package com.dalvonor.kuaishua.menu.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvonor.kuaishua.AppHarness;
import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.LoginActivity;
import com.dalvonor.kuaishua.MainActivity;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.sqlite.GoodsInfoDBManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Sale, signature slip, pending and cancel, interrupted sale: through the pay screens, card reader III. */
@RunWith(RobolectricTestRunner.class)
public class SaleJobsTest {
    /**
     * Set afresh by each test that opens the pay screen, or by sell; panel reads pay by
     * reflection, so pay must be assigned before panel is called.
     */
    private MainActivity main;
    private PayActivity pay;

    @Before
    public void setUp() throws Exception {
        // The reader properties are set after the harness starts. Tests change them mid-test, for
        // example clearing the PAN or using another PIN, to steer the next card read.
        AppHarness.start();
        // This 19-digit number is shown masked on the card panel with its first six and last four
        // digits kept, as 6222-02XX-XXXX-XXX0-123.
        System.setProperty("stub.reader3.pan", "6222021234567890123");
        System.setProperty("stub.reader3.pin", "123456");
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void saleIsSentWithTheReadersCardAndPinAndSaved() {
        // the counters as a settlement leaves them: last trace number and the new batch
        IApplication.getSharePreferences().edit().putString("proof", "000041").putString("batch_number", "000007").commit();
        // The keypad fills the amount in cents from the right, so keys 1 2 3 4 read as 12.34. The
        // stored proof 000041 gives this sale trace number 000042, and batch 000007 is kept as
        // stored.
        sell("1", "2", "3", "4");
        // Reaching signing means the sale was approved. Status 02 is what this test expects for
        // it, against 03 for the refused PIN and 01 for a debit left pending in the tests below.
        AppHarness.started(SignActivity.class);
        GoodsInfoDataObject r = record();
        assertEquals("02", r.getOrder_status());
        assertEquals("12.34", r.getTotal_amount());
        assertEquals("6222021234567890123", r.getCard_number());
        assertEquals("000042", r.getProof_number());
        assertEquals("000007", r.getBatch_number());
        // The gateway's reference is twelve characters; it stays empty until an answer has been
        // saved.
        assertEquals(12, r.getReference_number().length());
        assertEquals("holder1@example.com", r.getCustomerEmail());
    }

    @Test
    public void eachRecordTakesTheTraceNumberAfterTheNewest() {
        // Each insert takes the trace number after the newest one. From 000041, the first insert
        // gets 000042 and the second gets 000043, which is what record reads.
        IApplication.getSharePreferences().edit().putString("proof", "000041").commit();
        GoodsInfoDBManager.insert(new GoodsInfoDataObject());
        GoodsInfoDBManager.insert(new GoodsInfoDataObject());
        assertEquals("000043", record().getProof_number());
    }

    @Test
    public void theTraceNumberAfter999999Is000001() {
        // From 999998, the first insert gets 999999 and the second wraps to 000001, skipping
        // 000000.
        IApplication.getSharePreferences().edit().putString("proof", "999998").commit();
        GoodsInfoDBManager.insert(new GoodsInfoDataObject());
        GoodsInfoDBManager.insert(new GoodsInfoDataObject());
        assertEquals("000001", record().getProof_number());
    }

    @Test
    public void aSettlementAt999999StartsTheNextRecordAt000001() {
        IApplication.getSharePreferences().edit().putString("proof", "999999").commit();    // as a settlement leaves it
        // A single insert after 999999 wraps at once to 000001.
        GoodsInfoDBManager.insert(new GoodsInfoDataObject());
        assertEquals("000001", record().getProof_number());
    }

    @Test
    public void wrongPinIsRefusedAndTheSaleSavedAsFailed() {
        // With PIN 111111 set instead of 123456, the call screen shows the refusal text and the
        // row is saved with status 03.
        System.setProperty("stub.reader3.pin", "111111");
        NewCallActivity call = sell("5", "0", "0");
        // The answer arrives asynchronously, so the test waits, with a 20000 ms limit, for the
        // result panel to be shown.
        AppHarness.waitFor(() -> call.findViewById(R.id.rl_result).isShown(), 20000);
        assertEquals("消费失败\n密码错误", text(call, R.id.tv_result));
        assertEquals("03", record().getOrder_status());
    }

    @Test
    public void emptyAmountEmptyCardAndBadEmailShowTheirMessages() {
        main = AppHarness.ready();
        AppHarness.reader(main, R.id.radio_three);
        pay = (PayActivity) AppHarness.open(main, 1);
        // Next with no amount shows the empty-amount dialog and stays on the pay screen.
        AppHarness.next(main);
        assertEquals(pay.getString(R.string.empty_money), dialogText());

        // With the PAN cleared the reader gives no card. The refresh button then shows, and Next
        // on the card panel raises the empty-card toast rather than a dialog.
        System.clearProperty("stub.reader3.pan");
        press(pay, R.id.et_money, R.id.one);
        AppHarness.next(main);
        AppHarness.waitFor(() -> panel(R.id.btn_refresh).isShown(), 10000);
        AppHarness.next(main);
        assertEquals(pay.getString(R.string.empty_card), ShadowToast.getTextOfLatestToast());

        System.setProperty("stub.reader3.pan", "6222021234567890123");
        // Once the PAN is restored, refresh reads the card again; waiting for the phone number
        // means the panel has been filled.
        press(pay, R.id.btn_refresh);
        AppHarness.waitFor(() -> text(panel(R.id.et_phonenumber)).length() > 0, 20000);
        ((TextView) panel(R.id.et_email)).setText("holder1@example");
        // An address with nothing after the domain's dot is rejected with the empty-email dialog.
        AppHarness.next(main);
        assertEquals(pay.getString(R.string.empty_email), dialogText());
    }

    /** A phone number the clerk clears is asked for again, not replaced by the one M031 gave. */
    @Test
    public void clearedPhoneNumberIsAskedFor() {
        main = AppHarness.ready();
        AppHarness.reader(main, R.id.radio_three);
        pay = (PayActivity) AppHarness.open(main, 1);
        press(pay, R.id.et_money, R.id.one);
        AppHarness.next(main);
        // The test waits until M031 has filled the phone number, then clears it, so Next must ask
        // for the number instead of filling it again.
        AppHarness.waitFor(() -> text(panel(R.id.et_phonenumber)).length() > 0, 20000);
        ((TextView) panel(R.id.et_phonenumber)).setText("");
        AppHarness.next(main);
        assertEquals(pay.getString(R.string.empty_number), dialogText());
    }

    @Test
    public void signatureSlipIsSavedThenUploadedAndConfirmed() throws Exception {
        // Keys 1 0 0 0 make 10.00, which the complete screen shows as ￥10.00.
        sell("1", "0", "0", "0");
        SignActivity sign = AppHarness.started(SignActivity.class);
        // Complete with nothing drawn only shows the signing tip and saves no slip.
        press(sign, R.id.btn_complete);
        assertEquals(sign.getString(R.string.sign_tips), dialogText());

        // The drawing pad is the first child of ll_sign. A down at (10,10) and a move to (80,40)
        // draw one stroke, which is enough for Complete to save the slip.
        View pad = ((ViewGroup) sign.findViewById(R.id.ll_sign)).getChildAt(0);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 80, 40, 0));
        press(sign, R.id.btn_complete);
        // Slips are kept in the app's signphoto folder, named by the record's signpath, once as
        // .jpg and once as .zip.
        String slip = "/data/data/com.dalvonor.kuaishua/signphoto/" + record().getSignpath();
        File zip = new File(slip + ".zip");
        assertTrue(new File(slip + ".jpg").isFile() && zip.isFile());
        byte[] jpg = Files.readAllBytes(Path.of(slip + ".jpg"));
        // drawn needs at least one pixel that differs from the top-left pixel, so a blank slip
        // fails here.
        assertTrue(drawn(BitmapFactory.decodeByteArray(jpg, 0, jpg.length)));

        CompleteActivity done = AppHarness.started(CompleteActivity.class);
        assertEquals("￥10.00", text(done.findViewById(R.id.tv_total_amount)));
        // Next on the complete screen returns to the menu. The upload then runs, after which the
        // zip is removed and the record's sign status is 1.
        press(done, R.id.btn_next);
        AppHarness.started(MainActivity.class);
        assertFalse(zip.exists());    // deleted only once M018 confirmed the upload
        assertEquals("1", record().getSign_status());
    }

    @Test
    public void pendingSaleIsPolledUntilItSettles() {
        // The 88.88 sale is first answered as pending. It still reaches signing with status 02
        // once polling sees it settle.
        sell("8", "8", "8", "8");
        AppHarness.started(SignActivity.class);
        assertEquals("02", record().getOrder_status());
        assertEquals(12, record().getReference_number().length());    // from the M016 that saw it settle
    }

    /** The DDP merchant's order pay with a DDP card, left pending: 中止查询 stops the polling; the debit stays 01. */
    @Test
    public void pendingDdpDebitCanBeStopped() {
        System.setProperty("stub.reader3.pan", "6228480012345678901");
        // The DDP merchant code and a card of that bank let the order pay run as a DDP debit.
        main = AppHarness.ready(AppHarness.DDP_CODE);
        AppHarness.reader(main, R.id.radio_three);
        // Position 2 opens the order pay screen, where the order number, not a typed amount, sets
        // what is charged.
        pay = (PayActivity) AppHarness.open(main, 2);
        ((TextView) pay.findViewById(R.id.et_orders)).setText("ORD20240003");    // 99.99, pending
        AppHarness.next(main);
        AppHarness.waitFor(() -> text(panel(R.id.et_phonenumber)).length() > 0, 20000);
        AppHarness.next(main);
        NewCallActivity call = AppHarness.started(NewCallActivity.class);
        Button cancel = call.findViewById(R.id.btn_cancel);
        // The cancel button becomes clickable only while the pending debit is polled, and it then
        // carries the stop-polling label.
        AppHarness.waitFor(() -> cancel.isShown() && cancel.isClickable(), 20000);
        assertEquals(call.getString(R.string.cancel_ddpoperate), text(cancel));
        cancel.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog stops the polling. The row keeps type 00600 and status 01 instead
        // of being marked failed, while the screen shows the DDP failure text.
        AppHarness.waitFor(() -> call.findViewById(R.id.rl_result).isShown(), 20000);
        assertEquals("00600 01", record().getTransaction_type() + " " + record().getOrder_status());
        assertEquals("DDP代扣失败\n" + call.getString(R.string.cancle_ddppay), text(call, R.id.tv_result));
    }

    /** The app died while the sale was out: the next login resumes it and asks the gateway (M016) how it ended. */
    @Test
    public void interruptedSaleIsSettledAfterTheNextLogin() {
        sell("2", "0", "0", "0");
        AppHarness.started(SignActivity.class);
        GoodsInfoDataObject cut = record();    // as on disk when the answer came in: being sent, no answer kept
        // The settled sale's reference is kept, so the resumed query must bring back the same one.
        String reference = cut.getReference_number();
        // Status 01 with an empty reference is how an unanswered sale looks on disk.
        cut.setOrder_status("01");
        cut.setReference_number("");
        GoodsInfoDBManager.updateGoodsInfo(cut);

        // A fresh launch finds the unfinished row and shows the order panel on the login screen.
        LoginActivity login = AppHarness.launch();
        assertTrue(login.findViewById(R.id.ll_order).isShown());
        ((TextView) login.findViewById(R.id.et_password)).setText("999999");
        // Logging in with 999999 resumes the sale: the call screen queries M016, signing follows,
        // and the row ends at 02 with its old reference.
        press(login, R.id.btn_sign);
        AppHarness.started(NewCallActivity.class);
        AppHarness.started(SignActivity.class);
        assertEquals("02", record().getOrder_status());
        assertEquals(reference, record().getReference_number());
    }

    /** Pay screen: amount typed on the keypad, order and goods, Next; the reader's card and PIN; M031; Next. */
    private NewCallActivity sell(String... amountKeys) {
        main = AppHarness.ready();
        AppHarness.reader(main, R.id.radio_three);
        pay = (PayActivity) AppHarness.open(main, 1);
        // The amount field is clicked first so that the keypad presses go into it.
        press(pay, R.id.et_money);
        for (String k : amountKeys) {
            // Each key string is a digit that picks a button from zero to nine. A non-digit throws
            // NumberFormatException, and a value above 9 throws ArrayIndexOutOfBoundsException.
            press(pay, new int[] {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
                    R.id.seven, R.id.eight, R.id.nine}[Integer.parseInt(k)]);
        }
        ((TextView) pay.findViewById(R.id.et_orders)).setText("ORD1001");
        ((TextView) pay.findViewById(R.id.et_goodsinfo)).setText("茶叶");
        // Next on the pay screen opens the card panel, where reader III supplies card and PIN, and
        // M031 fills the phone number that the wait below looks for.
        AppHarness.next(main);
        AppHarness.waitFor(() -> text(panel(R.id.et_phonenumber)).length() > 0, 20000);
        assertEquals("6222-02XX-XXXX-XXX0-123", text(panel(R.id.et_cardinfo)));
        AppHarness.next(main);
        // Returns the call screen once it has started; callers then wait on its result or on the
        // next screen.
        return AppHarness.started(NewCallActivity.class);
    }

    private View panel(int id) {
        // The card panel is a private field of the pay activity, read by reflection, so pay must
        // already hold the open pay screen.
        View panel = ReflectionHelpers.getField(pay, "rl_cardinfo_new");
        return panel.findViewById(id);
    }

    private static void press(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
            // Idling the main looper after each click runs the handlers the click posted before
            // the next click or assertion.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String dialogText() {
        // Reads the body of the most recent dialog, which must use the app's layout with
        // dialog_content.
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content));
    }

    /** More than one colour: the slip holds what was drawn on it. */
    private static boolean drawn(Bitmap b) {
        // Every pixel is compared with the top-left one. The method returns true at the first
        // difference and false for an image of one colour.
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                if (b.getPixel(x, y) != b.getPixel(0, 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static GoodsInfoDataObject record() {
        // getLastGoodsInfo(1) gives the newest row; the tests read only that row.
        return GoodsInfoDBManager.getLastGoodsInfo(1).get(0);
    }
}
