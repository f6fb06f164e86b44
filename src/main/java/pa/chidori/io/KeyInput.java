package pa.chidori.io;

import android.view.KeyEvent;

public class KeyInput {
    /**
     * Returns true when the native engine took the key.
     */
    public static boolean onKeyEvent(KeyEvent event) {
        return onKeyEventNative(event.getAction(), event.getKeyCode());
    }

    private static native boolean onKeyEventNative(int action, int keyCode);
}
