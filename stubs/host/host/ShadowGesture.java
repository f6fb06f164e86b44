// Stand-in for the game's native library: Gesture's native method.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import pa.chidori.io.Gesture;

@Implements(Gesture.class)
public class ShadowGesture {
    @Implementation
    protected static void onTouchEventNative(int action, int actionIndex, int[] ids, float[] xs, float[] ys) {
        NativeLog.call("onTouchEventNative", action, actionIndex, ids, xs, ys);
    }
}
