package com.dalvonor.kuaishua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.menu.init.FirstActivity;
import com.dalvonor.kuaishua.sqlite.UserInfoDBManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.gateway.Gateway;

/** Activation, login, the menu it opens, sign-out and quit, from the launcher screen on. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void activatesWithTheTypedCode() {
        LoginActivity login = AppHarness.launch();
        assertTrue(shown(login, R.id.rl_activation));
        assertFalse(shown(login, R.id.rl_sign));

        type(login, "1234512345");
        login.findViewById(R.id.btn_activation).performClick();
        assertEquals("激活码未输完整!", dialogText());

        type(login, "00000000000000000000");
        login.findViewById(R.id.btn_activation).performClick();
        AppHarness.waitFor(() -> shown(login, R.id.rl_activation_state), 10000);
        assertEquals("移动终端激活失败!", text(login, R.id.text_activation_shop));
        assertEquals("激活码无效", text(login, R.id.text_activation_state));
        login.findViewById(R.id.btn_activation_submit).performClick();
        assertTrue(shown(login, R.id.rl_activation));
        assertFalse(IApplication.isActivation());

        type(login, "12345678901234567890");
        login.findViewById(R.id.btn_activation).performClick();
        AppHarness.waitFor(() -> shown(login, R.id.rl_activation_state), 10000);
        assertEquals("快刷测试商户", text(login, R.id.text_activation_shop));
        assertEquals("移动终端激活成功!", text(login, R.id.text_activation_state));
        String pem = IApplication.getSharePreferences().getString("pemname", "");
        String pub = IApplication.getSharePreferences().getString("pub_pemname", "");
        assertTrue(new File("/data/data/com.dalvonor.kuaishua/pem/" + pem).isFile());
        assertTrue(new File("/data/data/com.dalvonor.kuaishua/pem/" + pub).isFile());
        login.findViewById(R.id.btn_activation_submit).performClick();
        assertTrue(shown(login, R.id.rl_sign));

        LoginActivity next = AppHarness.launch();
        assertTrue(IApplication.isActivation());
        assertTrue(shown(next, R.id.rl_sign));
        assertFalse(shown(next, R.id.rl_activation));
    }

    @Test
    public void logsInToTheMenuByPermissionAndSettings() {
        LoginActivity login = AppHarness.launch();
        AppHarness.activate(login);
        assertEquals("1", GlobalConfig.SERVER_APPVERSION);
        assertNotEquals("发现新版本", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

        signIn(login, "001", "123456");
        assertEquals("用户名或密码错误!", dialogText());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        MainActivity main = AppHarness.login(login, "001", "999999");
        Activity first = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(first instanceof FirstActivity);
        assertEquals("系统管理员:", text(first, R.id.tv_operate));
        assertEquals("001", text(first, R.id.tv_operate_num));
        assertTrue(text(first, R.id.tv_login_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // the merchant's settings: manual orders and OQS on, DDP and PEOQS off
        assertMenu(main, R.id.menu_pay, R.id.menu_oqspay, R.id.menu_search, R.id.menu_returns, R.id.menu_user,
                R.id.menu_batch, R.id.menu_reader, R.id.menu_help, R.id.menu_password);

        UserInfoDBManager.insert("002", "666666", "1");
        MainActivity operator = AppHarness.login(AppHarness.launch(), "002", "666666");
        assertEquals("操作员: 002", text(operator, R.id.tv_foot_operate));
        assertMenu(operator, R.id.menu_search, R.id.menu_returns, R.id.menu_batch, R.id.menu_reader,
                R.id.menu_help, R.id.menu_password);
        UserInfoDBManager.insert("003", "666666", "2");
        assertMenu(AppHarness.login(AppHarness.launch(), "003", "666666"), R.id.menu_pay, R.id.menu_oqspay,
                R.id.menu_search, R.id.menu_batch, R.id.menu_reader, R.id.menu_help, R.id.menu_password);
    }

    @Test
    public void checksCloudUsersWithTheGateway() throws Exception {
        Path data = Files.createTempFile("gateway", ".properties");
        data.toFile().deleteOnExit();
        Files.writeString(data, Files.readString(Path.of("stubs/java/stub/gateway/gateway.properties"))
                .replace("898310000000001.cloud=0", "898310000000001.cloud=1")
                .replace("898310000000001.orderPeOqs=0", "898310000000001.orderPeOqs=1").replace("app.Android=1", "app.Android=2"));
        Gateway.stop();
        System.setProperty("stub.gateway.data", data.toString());
        GlobalAPIURLs.baseurl = "http://127.0.0.1:" + Gateway.start() + "/";

        LoginActivity login = AppHarness.launch();
        AppHarness.activate(login);
        assertTrue(IApplication.isSupportCloud());
        assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        signIn(login, "zhangsan", "pass0000");
        AppHarness.waitFor(() -> "用户名或密码错误".equals(dialogText()), 10000);
        MainActivity main = AppHarness.login(login, "zhangsan", "pass8888");
        assertEquals("0", UserInfoDBManager.getPerssionByUserName("zhangsan"));
        // cloud admin: no password change; PEOQS: no search or returns; manual orders: pay
        assertMenu(main, R.id.menu_pay, R.id.menu_oqspay, R.id.menu_user, R.id.menu_batch, R.id.menu_reader,
                R.id.menu_help);
    }

    @Test
    @SuppressWarnings("removal")    // quit ends the process: System.exit is stopped here
    public void signsOutToLoginAndQuits() {
        MainActivity main = AppHarness.ready();
        main.findViewById(R.id.menu_signout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_submit).performClick();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(shown(login, R.id.rl_sign));
        SecurityManager sm = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            assertThrows(SecurityException.class,
                    () -> login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        } finally {
            System.setSecurityManager(sm);
        }
        assertTrue(login.isFinishing());
    }

    /** Clears the four code fields and types the code key by key into the focused one. */
    private static void type(LoginActivity login, String code) {
        for (int id : new int[] {R.id.et_activation4, R.id.et_activation3, R.id.et_activation2, R.id.et_activation1}) {
            ((EditText) login.findViewById(id)).setText("");
        }
        login.findViewById(R.id.et_activation1).requestFocus();
        for (char c : code.toCharArray()) {
            ((EditText) login.getWindow().getDecorView().findFocus()).append(String.valueOf(c));
        }
    }

    private static void signIn(LoginActivity login, String user, String pwd) {
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(pwd);
        login.findViewById(R.id.btn_sign).performClick();
    }

    private static void assertMenu(MainActivity main, int... shownIds) {
        int[] all = {R.id.menu_pay, R.id.menu_oqspay, R.id.menu_search, R.id.menu_returns, R.id.menu_user,
                R.id.menu_batch, R.id.menu_reader, R.id.menu_help, R.id.menu_password};
        StringBuilder want = new StringBuilder(), got = new StringBuilder();
        for (int id : all) {
            String name = main.getResources().getResourceEntryName(id) + " ";
            got.append(main.findViewById(id).getVisibility() == View.VISIBLE ? name : "");
            for (int s : shownIds) {
                want.append(s == id ? name : "");
            }
        }
        assertEquals(want.toString(), got.toString());
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
        return content == null ? null : content.getText().toString();
    }
}
