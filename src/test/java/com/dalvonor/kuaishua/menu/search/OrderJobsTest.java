/*
 * Drives order payments, DDP debits, refunds, order queries and voids through the app's screens,
 * each test starting from a ready MainActivity with reader III picked. The tests share one chain
 * of helpers. payOrder and voidRow bring a screen to its card panel, then hand off to
 * swipeAndSend, which swipes, sends and returns the newest stored record. The fields screen, main
 * and call hold the menu screen now open, the host activity and the last NewCallActivity. view()
 * searches screen before main, so screen must be set by an open before view() or text() is used.
 */
package com.dalvonor.kuaishua.menu.search;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonor.kuaishua.AppHarness;
import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.MainActivity;
import com.dalvonor.kuaishua.R;
import com.dalvonor.kuaishua.menu.pay.CompleteActivity;
import com.dalvonor.kuaishua.menu.pay.NewCallActivity;
import com.dalvonor.kuaishua.menu.pay.SignActivity;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.sqlite.GoodsInfoDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Order pay (and DDP), refund, order query and void, through the screens with reader III against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    private static final String CARD = "6222021234567890123", DDP_CARD = "6228480012345678901";
    private MainActivity main;
    private Activity screen;
    /**
     * Set by each swipeAndSend; the void-refusal test reads its result view after the failure.
     */
    private NewCallActivity call;
    @Rule
    public final TestName test = new TestName();    // the DDP jobs are the DDP merchant's

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        // The method name picks the merchant: ddpCardDebitsTheOrderAndPollsUntilItIsDone starts
        // with "ddp" and gets DDP_CODE, and every other test gets PLAIN_CODE.
        main = AppHarness.ready(test.getMethodName().startsWith("ddp") ? AppHarness.DDP_CODE : AppHarness.PLAIN_CODE);
        AppHarness.reader(main, R.id.radio_three);
        // The PIN is set once for every test; swipeAndSend sets and clears only the card number.
        System.setProperty("stub.reader3.pin", "123456");
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void orderPayLooksTheOrderUpAndPaysItAsASale() {
        GoodsInfoDataObject sale = payOrder("ORD20240001", CARD, SignActivity.class);
        // Five fields joined by single spaces make one comparison that shows which field differs;
        // the refused-void test also stores 00200 as a sale's type.
        assertEquals("00200 02 12.50 茶杯 " + CARD, sale.getTransaction_type() + " " + sale.getOrder_status() + " "
                + sale.getTotal_amount() + " " + sale.getGoods_info() + " " + sale.getCard_number());
    }

    @Test
    public void ddpCardDebitsTheOrderAndPollsUntilItIsDone() {
        // A DDP debit ends on CompleteActivity rather than SignActivity, and its record carries
        // the DDP request id.
        GoodsInfoDataObject debit = payOrder("ORD20240003", DDP_CARD, CompleteActivity.class);
        assertEquals("00600 02 99.99 REQ0003 " + DDP_CARD, debit.getTransaction_type() + " " + debit.getOrder_status() + " "
                + debit.getTotal_amount() + " " + debit.getDDPRequestId() + " " + debit.getCard_number());
    }

    @Test
    public void unknownOrderIsRefusedAlsoWhenLookedUpByM049() {
        // Turns on the PEOQS merchant setting before the screen opens, so the unknown order is
        // looked up that way too.
        IApplication.setSupportPEOQSMerchant(true);
        screen = AppHarness.open(main, 2);
        ((EditText) view(R.id.et_orders)).setText("ORD404");
        AppHarness.next(main);
        // Waits up to 10000 ms for any dialog to appear before reading its text.
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
        assertEquals("订单不存在", dialogText());
    }

    @Test
    public void refundReturnsThePaymentNamedByItsReference() {
        GoodsInfoDataObject sale = payOrder("ORD20240001", CARD, SignActivity.class);
        screen = AppHarness.open(main, 4);
        ((EditText) view(R.id.et_money)).setText("￥12.50");
        AppHarness.next(main);
        // With an amount but no reference, Next must stop at the empty_reference dialog; the
        // reference and authorization fields are filled from the sale only after that.
        assertEquals(screen.getString(R.string.empty_reference), dialogText());
        ((EditText) view(R.id.et_reference_code)).setText(sale.getReference_number());
        ((EditText) view(R.id.et_authorize_code)).setText(sale.getAuthorize_number());
        AppHarness.next(main);
        GoodsInfoDataObject refund = swipeAndSend(CARD, SignActivity.class);
        assertEquals("00500 02 12.50 ORD20240001", refund.getTransaction_type() + " " + refund.getOrder_status() + " "
                + refund.getTotal_amount() + " " + refund.getOrder_number());
        // The original sale, found by its reference number, must now carry returns_status "1".
        assertEquals("1", GoodsInfoDBManager.getGoodsInfoByReferenceNumber(sale.getReference_number(), true).get(0).getReturns_status());
    }

    @Test
    public void orderQueryFindsTheSaleWhichIsVoidedOnlyOnce() {
        GoodsInfoDataObject sale = payOrder("ORD20240001", CARD, SignActivity.class);
        screen = AppHarness.open(main, 3);
        view(R.id.btn_search).performClick();
        // Searching with both fields empty must raise the error_input dialog.
        assertEquals(screen.getString(R.string.error_input), dialogText());
        view(R.id.btn_recent_ten_merchants).performClick();
        // The recent list holds exactly the one sale payOrder stored.
        assertEquals(1, rows());
        AppHarness.next(main);    // failure list
        // The failure list is empty because no payment in this test failed.
        assertEquals(0, rows());
        // btn_return is looked up on main directly, not through view().
        main.findViewById(R.id.btn_return).performClick();
        ((EditText) view(R.id.et_input_order_id)).setText("ORD20240001");
        ((EditText) view(R.id.et_input_merchant_reference_id)).setText(sale.getReference_number());
        view(R.id.btn_search).performClick();
        assertEquals(1, rows());
        GoodsInfoDataObject voided = voidRow(0, SignActivity.class);
        assertEquals("00210 02", voided.getTransaction_type() + " " + voided.getOrder_status());
        screen = AppHarness.open(main, 3);
        view(R.id.btn_recent_ten_merchants).performClick();
        ((ListView) view(R.id.lv_order_list)).performItemClick(null, 1, 1);    // the sale, under its void
        assertEquals("消费已撤销", text(R.id.tv_order_status));
        // The detail of a voided sale hides Next, so no second void can be started from it.
        assertEquals(View.GONE, main.findViewById(R.id.btn_next).getVisibility());
    }

    @Test
    public void voidOfAnOriginalUnknownToTheGatewayIsRefused() {
        GoodsInfoDataObject sale = new GoodsInfoDataObject();    // a sale stored as PayActivity stores one
        sale.setTransaction_type("00200");
        sale.setOrder_status("02");
        sale.setTotal_amount("12.50");
        sale.setReference_number("000000009999");
        sale.setPhone("13800000001");
        // Shop and terminal numbers come from the stored merchantId and termId, so the record
        // shows in the current merchant's recent list.
        sale.setShop_number(IApplication.getSharePreferences().getString("merchantId", ""));
        sale.setTerminal_number(IApplication.getSharePreferences().getString("termId", ""));
        GoodsInfoDBManager.insert(sale);
        screen = AppHarness.open(main, 3);
        view(R.id.btn_recent_ten_merchants).performClick();
        // Passing null makes swipeAndSend wait for the result view on the call screen instead of a
        // following activity.
        voidRow(0, null);
        assertEquals("撤销失败\n原交易不存在", ((TextView) call.findViewById(R.id.tv_result)).getText().toString());
        // The refused void leaves revocation_status at "0".
        assertEquals("0", GoodsInfoDBManager.getGoodsInfoByReferenceNumber("000000009999", true).get(0).getRevocation_status());
    }

    /** OQS pay: the order number looked up, then card and PIN; returns the record once the screen after the result starts. */
    private GoodsInfoDataObject payOrder(String order, String card, Class<? extends Activity> after) {
        screen = AppHarness.open(main, 2);
        ((EditText) view(R.id.et_orders)).setText(order);
        AppHarness.next(main);
        return swipeAndSend(card, after);
    }

    /** From the order list: the detail, 撤销, the phone on the revocation view, then card and PIN. */
    private GoodsInfoDataObject voidRow(int row, Class<? extends Activity> after) {
        ((ListView) view(R.id.lv_order_list)).performItemClick(null, row, row);
        AppHarness.next(main);
        // Each next() moves one screen on, so the count must match the screens between the detail
        // and the card panel.
        AppHarness.next(main);
        return swipeAndSend(CARD, after);
    }

    /**
     * Card panel: no card was on the reader when it opened, so the user swipes and presses 刷卡/重刷; the
     * reader takes the PIN, M031 fills the holder, Next sends it. Waits for the result (null: the failure view).
     */
    private GoodsInfoDataObject swipeAndSend(String card, Class<? extends Activity> after) {
        // The refresh button being shown is the sign that the card panel is up; the wait is at
        // most 20000 ms.
        AppHarness.waitFor(() -> view(R.id.btn_refresh).isShown(), 20000);
        System.setProperty("stub.reader3.pan", card);
        view(R.id.btn_refresh).performClick();
        AppHarness.waitFor(() -> text(R.id.et_cardinfo).contains("XXXX"), 20000);
        // The card number is cleared once the card info shows a masked number containing "XXXX",
        // so no later reader request sees a card.
        System.clearProperty("stub.reader3.pan");
        AppHarness.next(main);
        call = AppHarness.started(NewCallActivity.class);
        if (after != null) {
            AppHarness.started(after);
        } else {
            AppHarness.waitFor(() -> call.findViewById(R.id.rl_result).isShown(), 20000);
        }
        // Takes the newest stored record, so after a refund or void it is that transaction rather
        // than the original sale.
        return GoodsInfoDBManager.getLastGoodsInfo(1).get(0);
    }

    private int rows() {
        // Counts rows through the adapter, so rows not laid out on screen count too.
        return ((ListView) view(R.id.lv_order_list)).getAdapter().getCount();
    }

    private static String dialogText() {
        // Needs a dialog to have been shown; it reads the dialog_content text of the latest one.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString();
    }

    /** A view of the screen shown in the menu, else of the menu's own title and foot bars. */
    private View view(int id) {
        View v = screen.findViewById(id);
        return v != null ? v : main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
