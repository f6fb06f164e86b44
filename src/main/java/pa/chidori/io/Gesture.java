package pa.chidori.io;

import android.view.MotionEvent;

/**
 * Hands each touch event to the native engine: the masked action, the index of the pointer it
 * concerns, and every pointer's id and position.
 */
public class Gesture {
    public static void onTouchEvent(MotionEvent event) {
        int count = event.getPointerCount();
        int[] ids = new int[count];
        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            ids[i] = event.getPointerId(i);
            xs[i] = event.getX(i);
            ys[i] = event.getY(i);
        }
        onTouchEventNative(event.getActionMasked(), event.getActionIndex(), ids, xs, ys);
    }

    private static native void onTouchEventNative(int action, int actionIndex, int[] ids, float[] xs, float[] ys);
}
