/*
 * Boots the test device with a network, launches KA10Activity and checks the state its start
 * leaves behind: a SurfaceView as the first content child, the activity held as the static
 * instance, version code 1, a user id, both dialog singletons, and a UCGameSDK log entry
 * containing code:0.
 */
package pa.app.ka10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.ViewGroup;

import host.DeviceLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import pa.social.util.PaAlertDialog;
import pa.social.util.PaProgressDialog;
import pa.social.util.UserAgent;
import pa.util.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class KA10ActivityStartTest {
    @Test
    public void startsWithSurfaceSingletonsAndUcSdk() throws Exception {
        DeviceLauncher.boot(true);
        KA10Activity activity = DeviceLauncher.launch().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof SurfaceView);
        assertEquals(activity, KA10Activity.getInstance());
        assertEquals(1, AppInfo.instance().getVersionCode());
        assertNotNull(UserAgent.getUniqueId());
        assertNotNull(PaAlertDialog.getInstance());
        assertNotNull(PaProgressDialog.getInstance());
        // Only the first UCGameSDK log line is checked, so the code:0 result must be logged before
        // any other line with that tag.
        assertTrue(ShadowLog.getLogsForTag("UCGameSDK").get(0).msg.contains("code:0"));
    }
}
