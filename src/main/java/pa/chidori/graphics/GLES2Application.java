/*
 * Each method only forwards, so the engine sees calls in the order Android makes them. onCreate
 * must come first, because it registers the holder callback without which the three surface
 * methods never fire. The width and height are the only Java-side state: surfaceChanged writes
 * them and the getters read them.
 */
package pa.chidori.graphics;

import android.app.Activity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The Java side of the native engine: takes the SurfaceView holder's callbacks, keeps the surface
 * size, and hands every lifecycle, focus and surface call to the engine.
 */
public class GLES2Application implements SurfaceHolder.Callback {
    /**
     * Both stay 0 until the first surfaceChanged and are not reset by surfaceDestroyed, so after a
     * surface is lost the getters still return its last size.
     */
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public void onCreate(Activity activity, SurfaceView view, String arg) {
        view.getHolder().addCallback(this);
        onCreateNative(activity, arg);
    }

    public void onStart() {
        onStartNative();
    }

    public void onRestart() {
        onRestartNative();
    }

    public void onResume() {
        onResumeNative();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        onWindowFocusChangedNative(hasFocus);
    }

    public void onPause() {
        onPauseNative();
    }

    public void onStop() {
        onStopNative();
    }

    public void onDestroy() {
        onDestroyNative();
    }

    public void surfaceCreated(SurfaceHolder holder) {
        onSurfaceCreatedNative(holder.getSurface());
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Stored before the engine hears of the change, so the getters already return the new size
        // while onSurfaceChangedNative runs.
        surfaceWidth = width;
        surfaceHeight = height;
        onSurfaceChangedNative(holder.getSurface(), width, height);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        onSurfaceDestroyedNative();
    }

    /**
     * Their bodies come from the engine's native library; until that library is loaded, each call
     * throws UnsatisfiedLinkError.
     */
    private native void onCreateNative(Activity activity, String arg);
    private native void onStartNative();
    private native void onRestartNative();
    private native void onResumeNative();
    private native void onWindowFocusChangedNative(boolean hasFocus);
    private native void onPauseNative();
    private native void onStopNative();
    private native void onDestroyNative();
    private native void onSurfaceCreatedNative(Surface surface);
    private native void onSurfaceChangedNative(Surface surface, int width, int height);
    private native void onSurfaceDestroyedNative();
}
