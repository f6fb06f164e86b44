// Stand-in for the game's native library: KA10Activity's native methods.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import pa.app.ka10.KA10Activity;

@Implements(KA10Activity.class)
public class ShadowKA10Activity extends ShadowActivity {
    /**
     * Here the login only logs the user id.
     */
    @Implementation
    protected static void LoginSuccess(long userid) {
        NativeLog.call("LoginSuccess", userid);
    }

    @Implementation
    protected void NativeGouMaiSuccess(boolean issuccess, int goods_id) {
        NativeLog.call("NativeGouMaiSuccess", issuccess, goods_id);
    }
}
