package stub;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonor.kuaishua.AppHarness;
import com.dalvonor.kuaishua.config.GlobalAPIURLs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (host part, not a test): starts the gateway stand-in, points
 * GlobalAPIURLs.baseurl at it, lets Robolectric create IApplication and launch the manifest's
 * launcher entry as a phone would, and prints what the screen shows.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppHarness.start();
        try {
            Activity screen = AppHarness.launch();
            System.out.println("gateway: " + GlobalAPIURLs.baseurl);
            System.out.println("screen: " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
        } finally {
            AppHarness.stop();
        }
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
