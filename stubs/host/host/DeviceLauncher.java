// Stand-in for the device: boots a Robolectric device with a connected network and the Play billing
// stand-in bound, launches KA10Activity as the launcher does, and prints what the screen shows and
// which native calls reached the game. Run: mvn -q test -Dtest=DeviceLauncher
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.security.SecureRandom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import pa.app.ka10.KA10Activity;

@RunWith(RobolectricTestRunner.class)
public class DeviceLauncher {

    /** Gives the device its id, a connected network (or none), and binds the billing stand-in. */
    public static BillingServiceStandIn boot(boolean network) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Unlike a real device, whose ANDROID_ID stays fixed, each boot draws a new random id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new SecureRandom().nextLong()));
        BillingServiceStandIn billing = new BillingServiceStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()), billing);
        return billing;
    }

    /**
     * Create, start and resume, as Android launches the app; then the window takes focus and the
     * display gives the SurfaceView its surface.
     */
    public static ActivityController<KA10Activity> launch() {
        ActivityController<KA10Activity> controller = Robolectric.buildActivity(KA10Activity.class)
                .create().start().resume().visible().windowFocusChanged(true);
        View content = controller.get().findViewById(android.R.id.content);
        SurfaceView view = (SurfaceView) ((ViewGroup) content).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Robolectric creates no real surface, so each registered callback is driven by hand,
        // surfaceCreated before surfaceChanged.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        }
        return controller;
    }

    @Test
    public void run() throws Exception {
        boot(true);
        ActivityController<KA10Activity> controller = launch();
        KA10Activity activity = controller.get();
        System.out.println("== screen of " + activity.getClass().getName());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + shadowOf((AlertDialog) dialog).getMessage());
        }
        controller.pause().stop().destroy();
        System.out.println("== native calls that reached the game");
        System.out.print(NativeLog.calls());
    }

    private static void print(View view, String indent) {
        String text = (view instanceof TextView) ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
