package pa.chidori.util;

import android.util.Log;

/**
 * Debug output to android.util.Log under one tag unless a tag is given. setEnable switches all
 * output on and off.
 */
public final class Trace {
    private static final String TAG = "Trace";
    private static boolean enable = true;

    public static void setEnable(boolean b) {
        enable = b;
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (enable) Log.i(tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (enable) Log.d(tag, msg);
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (enable) Log.v(tag, msg);
    }
}
