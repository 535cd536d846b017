package stub;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part (Robolectric): a screen hosted in an ActivityGroup gets its group from getParent(),
 * as on a phone. Robolectric's ShadowActivity answers only a parent set on the shadow; this falls
 * back to the one the framework attached. Named in src/test/resources/robolectric.properties.
 */
@Implements(Activity.class)
public class HostedActivity extends ShadowActivity {

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
    }
}
