package com.dalvonor.kuaishua;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.dalvonor.kuaishua.config.GlobalAPIURLs;
import com.dalvonor.kuaishua.config.GlobalConfig;
import com.dalvonor.kuaishua.menu.pay.CompleteActivity;
import com.dalvonor.kuaishua.menu.pay.SignActivity;
import com.dalvonor.kuaishua.sqlite.DatabaseHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.gateway.Gateway;
import stub.reader2.Reader2Device;

/**
 * Drives the app under Robolectric as a user would: the gateway stand-in up, the launcher entry
 * started, the activation code and the login typed in, menu items pressed.
 */
public class AppHarness {
    /** GlobalConfig's settable statics as the class declares them, read before any test changed them. */
    private static final Map<String, Object> DEFAULTS = new HashMap<>();
    private static long lastNext;
    /** The screens started here, closed once they finish, and the rest in stop() as when the app ends: MainActivity's pause stops the readers. */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();
    /** The services the app started, by class name, destroyed in stop(). */
    private static final Map<String, ServiceController<?>> SERVICES = new HashMap<>();
    private static int startId;
    /** The gateway's activation codes (gateway.properties): a plain merchant, and a DDP merchant. */
    public static final String PLAIN_CODE = "12345678901234567890", DDP_CODE = "11112222333344445555";
    /** The menu's buttons by position (MainActivity.POSITION_*); the home screen, 0, has none. */
    private static final int[] MENU = {View.NO_ID, R.id.menu_pay, R.id.menu_oqspay, R.id.menu_search, R.id.menu_returns,
            R.id.menu_user, R.id.menu_batch, R.id.menu_reader, R.id.menu_help, R.id.menu_password};

    /** The stand-ins' settings (stub.*) that the command line gave, such as stub.gateway.data; others are a test's. */
    private static final Map<String, String> GIVEN = new HashMap<>();

    static {
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("stub.")) {
                GIVEN.put(key, System.getProperty(key));
            }
        }
    }

    public static void start() throws Exception {
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("stub.") && !GIVEN.containsKey(key)) {
                System.clearProperty(key);
            }
        }
        System.getProperties().putAll(GIVEN);
        GlobalAPIURLs.baseurl = "http://127.0.0.1:" + Gateway.start() + "/";
        // what outlives a Robolectric test but not a new process: the DB helper, GlobalConfig's statics
        if (DatabaseHelper.getInstance() != null) {
            DatabaseHelper.getInstance().close();
            ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        }
        DatabaseHelper.init(RuntimeEnvironment.getApplication());
        for (Field f : GlobalConfig.class.getFields()) {
            if (!Modifier.isFinal(f.getModifiers())) {
                if (!DEFAULTS.containsKey(f.getName())) {
                    DEFAULTS.put(f.getName(), f.get(null));
                }
                f.set(null, DEFAULTS.get(f.getName()));
            }
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the audio jack is empty until a test plugs reader II in: the recorder hears a quiet line
        Reader2Device.notPluggedIn();
        // LocalActivityManager (MainActivity's hosted menu screens) asks the system context about
        // SDK-sandbox activities, which Robolectric's ActivityThread lacks: that check is off here.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        services();    // IApplication's, asked for when Robolectric created it
    }

    /** Creates each service the app asked to start, from its intent, and gives it the start command, as Android does. */
    @SuppressWarnings("unchecked")
    private static void services() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            try {
                if (!SERVICES.containsKey(name)) {
                    SERVICES.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create());
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            SERVICES.get(name).withIntent(i).startCommand(0, ++startId);
        }
    }

    public static void stop() {
        try {
            close(0);
            for (ServiceController<?> s : SERVICES.values()) {
                s.destroy();
            }
        } finally {
            STARTED.clear();
            SERVICES.clear();
            Gateway.stop();
        }
    }

    /** A cold start from the launcher: the entry is looked up in the manifest, statics and screens as in a new process. */
    @SuppressWarnings("unchecked")
    public static LoginActivity launch() {
        close(0);
        LoginActivity.mInNo = 0;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo entry = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(entry.activityInfo.name);
            return (LoginActivity) build(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the plain merchant's activation code, presses activate, then the confirm button, and waits for M051. */
    public static void activate(LoginActivity login) {
        activate(login, PLAIN_CODE);
    }

    /** Types that activation code, presses activate, then the confirm button, and waits for M051. */
    public static void activate(LoginActivity login, String code) {
        int[] ids = {R.id.et_activation1, R.id.et_activation2, R.id.et_activation3, R.id.et_activation4};
        for (int i = 0; i < 4; i++) {
            ((EditText) login.findViewById(ids[i])).setText(code.substring(i * 5, i * 5 + 5));
        }
        login.findViewById(R.id.btn_activation).performClick();
        waitFor(() -> login.findViewById(R.id.rl_activation_state).isShown(), 10000);
        if (!IApplication.isActivation()) {
            fail("activation failed: " + text(login, R.id.text_activation_state));
        }
        login.findViewById(R.id.btn_activation_submit).performClick();
        waitFor(() -> !IApplication.isFirstGetSetting(), 10000);
    }

    /** Types user and password, presses login, and returns the MainActivity the login starts. */
    public static MainActivity login(LoginActivity login, String user, String pwd) {
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(pwd);
        login.findViewById(R.id.btn_sign).performClick();
        return started(MainActivity.class);
    }

    public static MainActivity ready() {
        return ready(PLAIN_CODE);
    }

    /** Launch, activation with that code, login as 001: the menu. */
    public static MainActivity ready(String code) {
        LoginActivity login = launch();
        activate(login, code);
        return login(login, "001", "999999");
    }

    /**
     * Presses the menu's button for a position (MainActivity.POSITION_*), the menu pulled down first where a
     * screen covers it, and returns the hosted screen.
     */
    public static Activity open(MainActivity main, int pos) {
        View button = main.findViewById(MENU[pos]);
        if (!button.isShown() && main.findViewById(R.id.menu_arrow_down).isShown()) {
            main.findViewById(R.id.menu_arrow_down).performClick();
        }
        if (!button.isShown()) {
            fail("the menu shows no " + main.getResources().getResourceEntryName(MENU[pos]));
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** Chooses the card reader on the reader screen (radio_one .. radio_five) and returns with the title bar's button. */
    public static void reader(MainActivity main, int radio) {
        open(main, MainActivity.POSITION_READER).findViewById(radio).performClick();
        main.findViewById(R.id.btn_return).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs on the signature pad with one stroke and presses Complete: the complete screen. */
    public static CompleteActivity sign(SignActivity sign) {
        View pad = ((ViewGroup) sign.findViewById(R.id.ll_sign)).getChildAt(0);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 80, 40, 0));
        sign.findViewById(R.id.btn_complete).performClick();
        return started(CompleteActivity.class);
    }

    /** Next in the menu's title bar, a second after the last press: the screens drop a second press within a second. */
    public static void next(MainActivity main) {
        waitFor(() -> System.currentTimeMillis() > lastNext + 1100, 5000);
        main.findViewById(R.id.btn_next).performClick();
        lastNext = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next activity the app starts of that class (others started before it are passed over), created and
     * resumed; a singleTask screen that is up gets the intent instead (onNewIntent), and the screens above it close.
     */
    public static <T extends Activity> T started(Class<T> cls) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            for (Intent i; next[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        }, 30000);
        int mode;
        try {
            mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(next[0].getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        for (int i = STARTED.size() - 1; i >= 0 && mode == ActivityInfo.LAUNCH_SINGLE_TASK; i--) {
            ActivityController<?> up = STARTED.get(i);
            if (up.get().getClass() == cls) {
                close(i + 1);
                up.pause().newIntent(next[0]).resume();
                return cls.cast(up.get());
            }
        }
        return build(cls, next[0]);
    }

    /** Closes the screens started here from index from on, the newest first. */
    private static void close(int from) {
        while (STARTED.size() > from) {
            STARTED.remove(STARTED.size() - 1).close();
        }
    }

    /** Takes each screen that has finished through pause, stop and destroy, as the system does. */
    private static void finished() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            if (STARTED.get(i).get().isFinishing()) {
                STARTED.remove(i).close();
            }
        }
    }

    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        STARTED.add(screen);
        return screen.get();
    }

    /** Until cond holds: the main looper runs what is due, and its clock keeps pace with the wall clock. */
    public static void waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            services();
            finished();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out after " + ms + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }
}
