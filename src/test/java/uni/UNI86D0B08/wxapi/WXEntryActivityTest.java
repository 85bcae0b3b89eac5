/*
 * Checks under Robolectric that both Weixin callback activities are declared for package
 * uni.UNI86D0B08 and are already finishing once launched.
 */
package uni.UNI86D0B08.wxapi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void bothCallbackActivitiesResolveStartAndFinish() {
        for (Class<? extends Activity> type : new Class[]{WXEntryActivity.class, WXPayEntryActivity.class}) {
            Intent intent = new Intent().setClassName("uni.UNI86D0B08", type.getName());
            // resolveActivity returns null when no manifest entry matches, and the class name
            // becomes the failure message.
            assertNotNull(type.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
            // setup() runs create, start and resume, so finish() must have been called by then.
            assertTrue(Robolectric.buildActivity(type, intent).setup().get().isFinishing());
        }
    }
}
