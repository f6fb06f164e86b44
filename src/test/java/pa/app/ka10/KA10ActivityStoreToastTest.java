/*
 * Checks two static entry points of a launched KA10Activity: openStore starts a VIEW intent for
 * the given market URL, and MyHandler.Promit leads to a toast with its text whether the activity
 * is paused or resumed.
 */
package pa.app.ka10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import host.DeviceLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KA10ActivityStoreToastTest {
    @Test
    public void openStoreViewsUrl() throws Exception {
        DeviceLauncher.boot(true);
        KA10Activity activity = DeviceLauncher.launch().get();

        assertTrue(KA10Activity.openStore("market://details?id=com.pa.ps1399ka10fr.uc"));
        // getNextStartedActivity takes the intent off the shadow's queue, so it is read once,
        // right after openStore.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=com.pa.ps1399ka10fr.uc"), intent.getData());
    }

    @Test
    public void promitShowsToastAlsoWhilePaused() throws Exception {
        DeviceLauncher.boot(true);
        ActivityController<KA10Activity> controller = DeviceLauncher.launch().pause();

        MyHandler.Promit("saved");
        // Idling the main looper runs anything Promit posted, so the check holds whether the toast
        // is shown at once or from a queued message.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        controller.resume();
        MyHandler.Promit("loaded");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("loaded", ShadowToast.getTextOfLatestToast());
    }
}
