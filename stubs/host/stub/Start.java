package stub;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonor.kuaishua.AppHarness;
import com.dalvonor.kuaishua.LoginActivity;
import com.dalvonor.kuaishua.config.GlobalAPIURLs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (host part, not a test): starts the gateway stand-in, points
 * GlobalAPIURLs.baseurl at it, lets Robolectric create IApplication (and the services it starts)
 * and launch the manifest's launcher entry as a phone would, and prints what the screen shows.
 * With -Dstart.code=ACTIVATION_CODE it then activates, with -Dstart.login=USER/PASSWORD logs in,
 * and prints the screen reached, and again two seconds later.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppHarness.start();
        try {
            LoginActivity login = AppHarness.launch();
            System.out.println("gateway: " + GlobalAPIURLs.baseurl);
            print(login);
            if (System.getProperty("start.code") != null) {
                AppHarness.activate(login, System.getProperty("start.code"));
                print(login);
            }
            if (System.getProperty("start.login") != null) {
                String[] user = System.getProperty("start.login").split("/", 2);
                Activity menu = AppHarness.login(login, user[0], user.length > 1 ? user[1] : "");
                print(menu);
                long at = System.currentTimeMillis();
                AppHarness.waitFor(() -> System.currentTimeMillis() > at + 2000, 5000);
                print(menu);
            }
        } finally {
            AppHarness.stop();
        }
    }

    private static void print(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
            String kind = v instanceof EditText ? "field" : v.isClickable() ? "button" : "text";
            System.out.println("  " + kind + " " + id + " \"" + ((TextView) v).getText() + "\""
                    + (v.isEnabled() ? "" : " (disabled)") + (v.isFocused() ? " (focused)" : ""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
