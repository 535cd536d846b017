/*
 * Drives the back-office screens of an activated, logged-in app from the main menu: settlement,
 * user management, password change, help, reader choice and the footer clocks. Sale rows are put
 * straight into the goods database by record(), just as the pay screen would store them, so
 * settlement has something to total and send. The helpers idle the main looper after each click
 * and before reading a dialog, so posted work has run before the screen is checked. Menu screens
 * are opened by position number through AppHarness.open.
 */
package com.dalvonor.kuaishua.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonor.kuaishua.AppHarness;
import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.MainActivity;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.menu.pay.NewCallActivity;
import com.dalvonor.kuaishua.menu.pay.SignActivity;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.service.ServiceM012;
import com.dalvonor.kuaishua.service.request.InitRequest;
import com.dalvonor.kuaishua.sqlite.GoodsInfoDBManager;
import com.dalvonor.kuaishua.sqlite.UserInfoDBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Back-office jobs from the menu: settlement, users, password, help, reader choice, footer clock. */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void settlementSendsTotalsThenSavesSlipsStepsBatchAndClears() throws Exception {
        MainActivity main = AppHarness.ready();
        // Both sales have type 00200 and status "02", but the gateway has not seen them yet.
        GoodsInfoDataObject a = record("00200", "02", "12.50"), b = record("00200", "02", "3.00");
        AppHarness.open(main, 6);
        // Settlement first fails because the gateway has no record of these sales, and the two
        // rows are kept.
        confirmBatch(main);    // the gateway has none of these sales: refused, records kept
        AppHarness.waitFor(() -> dialogText().startsWith("批结不平"), 10000);
        assertEquals(2, GoodsInfoDBManager.getCount());
        for (GoodsInfoDataObject g : new GoodsInfoDataObject[] {a, b}) {    // sent as NewCallActivity does
            // Each row is sent as an M012 call so the gateway now has the sales; "00" is the reply
            // code expected.
            assertEquals("00", new ServiceM012(InitRequest.initM012(g)).handle().getResponseCode());
        }
        confirmBatch(main);
        SharedPreferences prefs = IApplication.getSharePreferences();
        // Success shows when the batch number pref moves to "000001".
        AppHarness.waitFor(() -> "000001".equals(prefs.getString("batch_number", "")), 20000);
        assertEquals(0, GoodsInfoDBManager.getCount());
        File[] slips = new File(Environment.getExternalStorageDirectory(), "kuaishua").listFiles();
        // Three files: one per record, plus the summary.
        assertEquals(3, slips.length);    // one per record and the summary

        System.setProperty("stub.reader3.pan", "6222021234567890123");    // then a sale on reader III, as SaleJobsTest's
        System.setProperty("stub.reader3.pin", "123456");
        AppHarness.reader(main, R.id.radio_three);
        Activity pay = AppHarness.open(main, MainActivity.POSITION_PAY);
        ((TextView) pay.findViewById(R.id.et_money)).setText("￥12.50");
        AppHarness.next(main);
        View panel = ReflectionHelpers.getField(pay, "rl_cardinfo_new");
        AppHarness.waitFor(() -> text(panel, R.id.et_phonenumber).length() > 0, 20000);
        AppHarness.next(main);
        AppHarness.started(NewCallActivity.class);
        AppHarness.started(SignActivity.class);
        GoodsInfoDataObject sale = GoodsInfoDBManager.getLastGoodsInfo(1).get(0);
        // A sale after settlement must be stamped with the new batch number.
        assertEquals("12.50 02 000001", sale.getTotal_amount() + " " + sale.getOrder_status() + " " + sale.getBatch_number());
    }

    @Test
    public void settlementTotalsPerTransactionType() {
        MainActivity main = AppHarness.ready();
        main.findViewById(R.id.menu_batch).performClick();
        // With no rows stored, the batch menu shows only the empty-batch dialog.
        assertEquals(main.getString(R.string.empty_batch), dialogText());
        record("00200", "02", "12.50");
        record("00200", "02", "3.00");
        record("00200", "03", "99.00");
        record("00200", "01", "50.00");
        record("00210", "02", "3.00");
        record("00500", "02", "2.25");
        // Totals traced: the two 00200 "02" sales give 2 and 15.50, and the "03" and "01" rows
        // count nowhere; 00210 gives 1 and -3.00; 00500 gives 1 and -2.25; debit repeats the
        // sales; credit is 2 and -5.25; total is 15.50 - 5.25 = 10.25. The 00600 row's 100.00
        // appears in no field.
        record("00600", "02", "100.00");
        main.findViewById(R.id.menu_batch).performClick();
        // Lets the batch screen load before its fields are read.
        ShadowLooper.idleMainLooper();
        Activity batch = main.getLocalActivityManager().getCurrentActivity();
        String[] shown = new String[11];
        int[] ids = {R.id.tv_pay_num, R.id.tv_pay_amount, R.id.tv_revocation_num, R.id.tv_revocation_amount,
                R.id.tv_returns_num, R.id.tv_returns_amount, R.id.tv_debit_num, R.id.tv_debit_amount,
                R.id.tv_credit_num, R.id.tv_credit_amount, R.id.tv_total_amount};
        for (int i = 0; i < ids.length; i++) {
            shown[i] = text(batch, ids[i]);
        }
        assertEquals("2 15.50 1 -3.00 1 -2.25 2 15.50 2 -5.25 10.25", String.join(" ", shown));
    }

    @Test
    public void userManagementAddsSearchesResetsAndDeletes() {
        MainActivity main = AppHarness.ready();
        Activity users = AppHarness.open(main, 5);
        click(main, R.id.btn_next);    // the add form
        // Failures: a two-character name, a five-digit password and unmatched passwords each get
        // their own message, then a repeated name is refused at insert.
        assertEquals(users.getString(R.string.error_username_length), addUser(main, users, false, "ab", "123456", "123456"));
        assertEquals(users.getString(R.string.error_password_size), addUser(main, users, false, "op1", "12345", "12345"));
        assertEquals(users.getString(R.string.error_passwords), addUser(main, users, false, "op1", "123456", "654321"));
        assertEquals("已成功增加操作员op1", addUser(main, users, true, "op1", "123456", "123456"));
        assertEquals(users.getString(R.string.error_insert), addUser(main, users, false, "op1", "123456", "123456"));
        // operator=false uses the other add button, so te1 is listed as 柜员, not 操作员.
        assertEquals("已成功增加柜员te1", addUser(main, users, false, "te1", "111111", "111111"));
        click(main, R.id.btn_return);    // back to the list
        // The list shows te1 before op1, so row 0 is te1 and row 1 is op1 below.
        AppHarness.waitFor(() -> rows(users).equals("柜员te1 操作员op1"), 5000);
        ((TextView) users.findViewById(R.id.et_search)).setText("op");
        AppHarness.waitFor(() -> rows(users).equals("操作员op1"), 5000);
        ((TextView) users.findViewById(R.id.et_search)).setText("");
        AppHarness.waitFor(() -> rows(users).equals("柜员te1 操作员op1"), 5000);
        // Resetting te1's password sets it to "999999".
        row(users, 0).findViewById(R.id.item_btn_mod_pwd).performClick();
        submitDialog();
        assertEquals("999999", UserInfoDBManager.getPasswordByUserName("te1"));
        row(users, 1).findViewById(R.id.item_btn_delete).performClick();
        submitDialog();
        AppHarness.waitFor(() -> rows(users).equals("柜员te1"), 5000);
    }

    @Test
    public void passwordChangeChecksEntriesAndTheNewOneLogsIn() {
        MainActivity main = AppHarness.ready();
        Activity pw = AppHarness.open(main, 9);
        // Each change fails on its own rule: a five-digit new password, new passwords that differ,
        // then a wrong old password.
        assertEquals(pw.getString(R.string.password_length), changePassword(main, pw, "999999", "12345", "12345"));
        assertEquals(pw.getString(R.string.password_different_error), changePassword(main, pw, "999999", "123456", "654321"));
        assertEquals(pw.getString(R.string.password_old_error), changePassword(main, pw, "111111", "123456", "123456"));
        assertEquals(pw.getString(R.string.password_change_success), changePassword(main, pw, "999999", "123456", "123456"));
        // The new password must work for a fresh login of user "001".
        AppHarness.login(AppHarness.launch(), "001", "123456");
    }

    @Test
    public void helpShowsWhatActivationStored() {
        MainActivity main = AppHarness.ready();
        Activity help = AppHarness.open(main, 8);
        assertEquals("1.0", text(help, R.id.tv_version));
        // These are the values AppHarness stored when it activated the app.
        assertEquals("898310000000001", text(help, R.id.tv_merchant_num));
        assertEquals("10000001", text(help, R.id.tv_terminal_num));
        assertEquals("测试商户甲", text(help, R.id.tv_terminal_merchant_company));
    }

    @Test
    public void readerChoiceIsKeptAndUsedByTheCardPanel() {
        MainActivity main = AppHarness.ready();
        Activity reader = AppHarness.open(main, 7);
        // Choosing reader III stores "2" in the brushlastuse pref, and the checkbox sets the
        // forced-init flag.
        reader.findViewById(R.id.radio_three).performClick();
        reader.findViewById(R.id.checkBox_init).performClick();
        click(main, R.id.btn_return);
        assertEquals("2", IApplication.getSharePreferences().getString("brushlastuse", ""));
        assertTrue(GlobalConfig.BT_SWIPER_FORCED_INIT);
        // The current reader is set back to another one, so the reader III shown after relaunch
        // can only come from the stored pref.
        GlobalConfig.CURRENT_BRUSHTYPE = GoodsInfoDataObject.BRUCH_ENCRYPT;    // a new start reads the pref
        main = AppHarness.login(AppHarness.launch(), "001", "999999");
        Activity pay = AppHarness.open(main, 1);
        ((TextView) pay.findViewById(R.id.et_money)).setText("￥12.50");
        click(main, R.id.btn_next);
        // With the amount entered, the next button shows which reader the card panel will use.
        assertEquals(pay.getString(R.string.bruch_reader3), text(pay, R.id.tv_reader_choice));
    }

    @Test
    public void footerClockTicksOnHomeAndMenuScreens() throws Exception {
        MainActivity main = AppHarness.ready();
        // The home screen's login-time text must change after a tick, and so must MainActivity's
        // footer time once a menu screen is open.
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        String before = text(home, R.id.tv_login_time);
        tick();
        assertNotEquals(before, text(home, R.id.tv_login_time));
        AppHarness.open(main, 8);
        before = text(main, R.id.tv_foot_time);
        tick();
        assertNotEquals(before, text(main, R.id.tv_foot_time));
    }

    /** A second goes by, on the wall clock the text shows and on the looper that posts it. */
    private static void tick() throws InterruptedException {
        // The shown time has whole seconds, so the real clock must move a full second before the
        // posted update runs.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A record as PayActivity.saveData stores it, with the status the call left. */
    private static GoodsInfoDataObject record(String type, String status, String amount) {
        SharedPreferences p = IApplication.getSharePreferences();
        GoodsInfoDataObject g = new GoodsInfoDataObject();
        g.setUser(p.getString("username", "999"));
        g.setShop(p.getString("merName", ""));
        g.setShop_number(p.getString("merchantId", ""));
        g.setTerminal_number(p.getString("termId", ""));
        g.setBatch_number(p.getString("batch_number", "000000"));
        g.setTime("20240101120000");
        g.setTransaction_type(type);
        g.setOrder_status(status);
        g.setSign_status("0");
        g.setTotal_amount(amount);
        g.setCard_number("4111111111111111");
        g.setHaspwd("false");
        GoodsInfoDBManager.insert(g);
        return g;
    }

    /**
     * The batch screen's next button asks first, and the dialog's submit starts the settlement.
     */
    private static void confirmBatch(MainActivity main) {
        click(main, R.id.btn_next);
        submitDialog();
    }

    private static String addUser(MainActivity main, Activity users, boolean operator, String name, String pw1, String pw2) {
        users.findViewById(operator ? R.id.ibtn_add_operator : R.id.ibtn_add_atm).performClick();
        ((TextView) users.findViewById(R.id.et_username)).setText(name);
        ((TextView) users.findViewById(R.id.et_password1)).setText(pw1);
        ((TextView) users.findViewById(R.id.et_password2)).setText(pw2);
        click(main, R.id.btn_next);
        return dialogText();
    }

    private static View row(Activity users, int i) {
        ListView list = users.findViewById(R.id.lv_userlist);
        // A null convertView makes the adapter build a new row view; clicks on it run the same
        // listeners as the row on screen.
        return list.getAdapter().getView(i, null, list);
    }

    private static String rows(Activity users) {
        ListView list = users.findViewById(R.id.lv_userlist);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = row(users, i);
            // Each row reads as role label plus name, e.g. "操作员op1".
            r.add(text(v, R.id.item_tv_user_perssion) + text(v, R.id.item_tv_user_name));
        }
        return String.join(" ", r);
    }

    private static String changePassword(MainActivity main, Activity pw, String old, String new1, String new2) {
        ((TextView) pw.findViewById(R.id.et_old_password)).setText(old);
        ((TextView) pw.findViewById(R.id.et_new_password1)).setText(new1);
        ((TextView) pw.findViewById(R.id.et_new_password2)).setText(new2);
        click(main, R.id.btn_next);
        return dialogText();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void submitDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_submit).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String dialogText() {
        ShadowLooper.idleMainLooper();
        // Returns "" when no dialog is showing or it has no content view, so waitFor can poll it
        // while a progress dialog is up.
        Dialog d = ShadowDialog.getLatestDialog();    // a progress dialog has no such text
        TextView content = d == null || !d.isShowing() ? null : d.findViewById(R.id.dialog_content);
        return content == null ? "" : content.getText().toString();
    }

    private static String text(Activity a, int id) {
        // The decor view is searched, so this also reads views of activities hosted inside
        // MainActivity.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
