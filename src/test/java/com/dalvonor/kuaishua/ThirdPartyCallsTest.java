package com.dalvonor.kuaishua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonor.kuaishua.menu.pay.NewCallActivity;
import com.dalvonor.kuaishua.menu.pay.SignActivity;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;
import com.dalvonor.kuaishua.service.request.RequestM064;
import com.dalvonor.kuaishua.service.response.ResponseM064;
import com.dalvonor.kuaishua.sqlite.GoodsInfoDBManager;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.gateway.Gateway;

/** Other apps calling in with a kuaishua: URI (LoginActivity.checkThirdApk) and what the app answers to their callbackUri. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyCallsTest {
    /**
     * Every call sends this as callbackUri, so each expected answer starts with it.
     */
    private static final String CALLER = "caller://done";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        // The stub reader III hands over this PAN and PIN on a swipe, so pay() needs no keypad
        // input.
        System.setProperty("stub.reader3.pan", "6222021234567890123");
        System.setProperty("stub.reader3.pin", "123456");
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** Sends the VIEW intent as another app would; the manifest routes it. */
    private LoginActivity call(String query) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kuaishua://pay?" + query + "&callbackUri=" + CALLER));
        // The activity is resolved through the package manager, which tests the manifest route,
        // and then named explicitly so Robolectric can build it.
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // Static state carries over between activities in one test, so it is reset before each
        // call.
        LoginActivity.mInNo = 0;
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** The next VIEW intent the app sends, the answer to the caller's callbackUri. */
    private String answer() {
        // A one-element array so the lambda can store the intent it finds.
        Intent[] found = new Intent[1];
        AppHarness.waitFor(() -> {
            // Drains started intents, skipping non-VIEW ones such as the app's own screens, and
            // stops at the first VIEW intent.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; )
                if (Intent.ACTION_VIEW.equals(i.getAction())) found[0] = i;
            return found[0] != null;
        }, 20000);
        return found[0].getDataString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString();
    }

    private static void pressOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_submit).performClick();
    }

    /** Swipes on reader III, submits, signs and confirms the slip, as the holder and clerk would. */
    private void pay(Activity payScreen) {
        // The button only shows once the pay screen is ready; pressing it starts the reader III
        // swipe.
        AppHarness.waitFor(() -> payScreen.findViewById(R.id.btn_refresh).isShown(), 20000);
        payScreen.findViewById(R.id.btn_refresh).performClick();
        AppHarness.waitFor(() -> text(payScreen, R.id.et_cardinfo).length() >= 17, 20000);
        // The pay screen lives inside MainActivity's LocalActivityManager, so its parent is the
        // MainActivity whose next button submits.
        AppHarness.next((MainActivity) payScreen.getParent());
        AppHarness.started(NewCallActivity.class);
        // Confirming the signed slip ends the sale, and that is when the answer to the caller goes
        // out.
        AppHarness.sign(AppHarness.started(SignActivity.class)).findViewById(R.id.btn_next).performClick();
    }

    private static GoodsInfoDataObject lastSale() {
        return GoodsInfoDBManager.getLastGoodsInfo(1).get(0);
    }

    @Test
    public void m001ActivatesAndAnswers() {
        LoginActivity login = call("urlType=M001&activeCode=00000000000000000000");
        AppHarness.waitFor(() -> login.findViewById(R.id.rl_activation_state).isShown(), 20000);
        login.findViewById(R.id.btn_activation_submit).performClick();
        // An invalid code answers 210 with the error message URI-encoded.
        assertEquals(CALLER + "?resultCode=210&errorMsg=" + Uri.encode("激活码无效"), answer());

        LoginActivity again = call("urlType=M001&activeCode=12345678901234567890");
        AppHarness.waitFor(() -> again.findViewById(R.id.rl_activation_state).isShown(), 20000);
        again.findViewById(R.id.btn_activation_submit).performClick();
        assertEquals(CALLER + "?resultCode=200", answer());

        // The app is already activated by now, so the same code brings up the clear_data dialog,
        // and confirming it answers 220.
        call("urlType=M001&activeCode=12345678901234567890");
        assertEquals(app.getString(R.string.clear_data), dialogText());
        pressOk();
        assertEquals(CALLER + "?resultCode=220", answer());
    }

    @Test
    public void m002PaysTheOrderItLooksUp() {
        AppHarness.activate(AppHarness.launch());
        // Two orders run in one session, and each must cost exactly one M031 call.
        for (String order : new String[] {"ORD20240001", "ORD20240003"}) {    // two in one session, one M031 a swipe
            call("urlType=M002&orderId=" + order + "&brushType=3");
            Activity pay = AppHarness.started(MainActivity.class).getLocalActivityManager().getCurrentActivity();
            assertEquals(order, text(pay, R.id.et_orders));
            int swipes = Gateway.calls("M031");
            pay(pay);
            // A paid order answers 200 with the order id and the reference number stored for the
            // sale.
            assertEquals(CALLER + "?resultCode=200&orderId=" + order + "&referenceId=" + lastSale().getReference_number(), answer());
            assertEquals(swipes + 1, Gateway.calls("M031"));
        }
        // The URI carries no amount here, so the stored total must come from the M033 lookup.
        assertEquals("99.99", lastSale().getTotal_amount());    // the amount M033 gave
    }

    @Test
    public void m003AndNoUrlTypeFillTheSaleReportItAndAnswer() {
        AppHarness.activate(AppHarness.launch());
        // The same sale is tried with urlType=M003 and with no urlType; the first is paid and the
        // second backed out of.
        for (String type : new String[] {"urlType=M003&", ""}) {
            call(type + "orderId=TP0001&orderAmt=1234&productName=TEACUP&mobile=13800000001&brushType=3");
            Activity pay = AppHarness.started(MainActivity.class).getLocalActivityManager().getCurrentActivity();
            // orderAmt is in fen: 1234 is shown as ￥12.34.
            assertEquals("￥12.34", text(pay, R.id.et_money));
            assertEquals("TP0001", text(pay, R.id.et_orders));
            assertEquals("TEACUP", text(pay, R.id.et_goodsinfo));
            // M064 keeps no reply field; the gateway's reply stays whole in errorCode
            AppHarness.waitFor(() -> String.valueOf(((ResponseM064) ReflectionHelpers.getField(pay, "responseM064")).getErrorCode())
                    .contains("<responseCode>00</responseCode>"), 20000);
            RequestM064 sent = ReflectionHelpers.getField(pay, "requestM064");
            // The request keeps the raw amount "1234", not the 12.34 shown.
            assertEquals("TP0001 1234 00200", sent.getOrderId() + " " + sent.getAmt() + " " + sent.getTxnType());
            if (type.isEmpty()) {
                // Backing out through MainActivity's return button answers 240.
                pay.getParent().findViewById(R.id.btn_return).performClick();    // backing out
                assertEquals(CALLER + "?resultCode=240", answer());
            } else {
                pay(pay);
                assertEquals(CALLER + "?resultCode=200&orderId=TP0001&referenceId=" + lastSale().getReference_number(), answer());
                assertEquals("TEACUP 12.34", lastSale().getGoods_info() + " " + lastSale().getTotal_amount());
            }
        }
    }

    @Test
    public void m003KeepsThePlusAndPercentTheCallerEncoded() {
        AppHarness.activate(AppHarness.launch());
        call("urlType=M003&orderId=TP%2B0005&orderAmt=1234&productName=50%25+OFF&brushType=3");
        Activity pay = AppHarness.started(MainActivity.class).getLocalActivityManager().getCurrentActivity();
        // Decoding: %2B becomes '+', %25 becomes '%', and the '+' in "50%25+OFF" becomes a space,
        // so the fields read "TP+0005" and "50% OFF".
        assertEquals("TP+0005 50% OFF", text(pay, R.id.et_orders) + " " + text(pay, R.id.et_goodsinfo));
    }

    @Test
    public void m003BeforeActivationPaysOnceActivated() {
        LoginActivity login = call("urlType=M003&orderId=TP0002&orderAmt=1234&productName=TEACUP&brushType=3");
        // Before activation, LoginActivity shows the activation form, not the pay screen.
        assertTrue(login.findViewById(R.id.rl_activation).isShown());
        int[] ids = {R.id.et_activation1, R.id.et_activation2, R.id.et_activation3, R.id.et_activation4};
        // Alternating "12345" and "67890" over the four fields gives 12345678901234567890, the
        // code m001 sees accepted.
        for (int i = 0; i < 4; i++) ((EditText) login.findViewById(ids[i])).setText(i % 2 == 0 ? "12345" : "67890");    // the gateway's code
        login.findViewById(R.id.btn_activation).performClick();
        // After activation the pay screen opens with the caller's order still filled in.
        Activity pay = AppHarness.started(MainActivity.class).getLocalActivityManager().getCurrentActivity();
        assertEquals("￥12.34 TP0002 TEACUP", text(pay, R.id.et_money) + " " + text(pay, R.id.et_orders) + " " + text(pay, R.id.et_goodsinfo));
        pay(pay);
        assertEquals(CALLER + "?resultCode=200&orderId=TP0002&referenceId=" + lastSale().getReference_number(), answer());
    }

    @Test
    public void m004WithoutActivationAnswers230() {
        call("urlType=M004&orderId=TP0001&orderAmt=1234");
        // M004 on an unactivated app shows the un_activation dialog, and confirming it answers
        // 230.
        assertEquals(app.getString(R.string.un_activation), dialogText());
        pressOk();
        assertEquals(CALLER + "?resultCode=230", answer());

        LoginActivity login = call("urlType=M003&orderId=TP0001&orderAmt=1234");    // M003 asks to activate first
        // The back key on the activation form answers 240.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(CALLER + "?resultCode=240", answer());
    }

    @Test
    public void badParametersAreRefused() {
        // `longer` is 51 'x' characters (a char array of '\0' with each replaced), and
        // `longer.repeat(6)` is 306.
        String amt = "&orderAmt=100", id = "orderId=A1", longer = new String(new char[51]).replace('\0', 'x');
        String[][] cases = {
                {"orderAmt=100", app.getString(R.string.order_id_notnull)},
                {"orderId=" + longer + amt, app.getString(R.string.uri_param_error_order_id_too_long)},
                {id, app.getString(R.string.order_amount_notnull)},
                {id + "&orderAmt=1.00", app.getString(R.string.uri_param_error_order_amount_invalid_syntax_error)},
                {id + amt + "&productName=" + longer, app.getString(R.string.uri_param_error_product_name_too_long)},
                {id + amt + "&appendData=" + longer.repeat(6), app.getString(R.string.uri_param_error_append_data_too_long)},
        };
        for (String[] c : cases) {
            call(c[0]);
            // The query is the assertion message, so a failure names the case; these cases check
            // only the dialog text, not any answer.
            assertEquals(c[0], c[1], dialogText());
        }
        // An unknown brushType shows its own dialog, and confirming it answers 300.
        call(id + amt + "&brushType=7");
        assertEquals(app.getString(R.string.uri_param_error_brush_type_invalid), dialogText());
        pressOk();
        assertEquals(CALLER + "?resultCode=300", answer());
    }
}
