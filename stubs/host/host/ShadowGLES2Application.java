// Stand-in for the game's native library: the engine's native methods of GLES2Application.
package host;

import android.app.Activity;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import pa.chidori.graphics.GLES2Application;

/**
 * Each engine call is only logged here, so nothing is drawn and no engine state changes; surface
 * objects are left out of the log.
 */
@Implements(GLES2Application.class)
public class ShadowGLES2Application {
    @Implementation
    protected void onCreateNative(Activity activity, String arg) {
        NativeLog.call("onCreateNative", activity.getClass().getSimpleName(), arg);
    }

    @Implementation
    protected void onStartNative() {
        NativeLog.call("onStartNative");
    }

    @Implementation
    protected void onRestartNative() {
        NativeLog.call("onRestartNative");
    }

    @Implementation
    protected void onResumeNative() {
        NativeLog.call("onResumeNative");
    }

    @Implementation
    protected void onWindowFocusChangedNative(boolean hasFocus) {
        NativeLog.call("onWindowFocusChangedNative", hasFocus);
    }

    @Implementation
    protected void onPauseNative() {
        NativeLog.call("onPauseNative");
    }

    @Implementation
    protected void onStopNative() {
        NativeLog.call("onStopNative");
    }

    @Implementation
    protected void onDestroyNative() {
        NativeLog.call("onDestroyNative");
    }

    @Implementation
    protected void onSurfaceCreatedNative(Surface surface) {
        NativeLog.call("onSurfaceCreatedNative");
    }

    @Implementation
    protected void onSurfaceChangedNative(Surface surface, int width, int height) {
        NativeLog.call("onSurfaceChangedNative", width, height);
    }

    @Implementation
    protected void onSurfaceDestroyedNative() {
        NativeLog.call("onSurfaceDestroyedNative");
    }
}
