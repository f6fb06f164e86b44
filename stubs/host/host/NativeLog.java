// Stand-in for the game's native library (libka10): the shadows of this folder replace its native
// methods and write each call, with its arguments, to android.util.Log under one tag.
package host;

import android.util.Log;

import java.util.Arrays;

import org.robolectric.shadows.ShadowLog;

public final class NativeLog {
    public static final String TAG = "NativeGame";

    static void call(String name, Object... args) {
        String text = Arrays.deepToString(args);
        Log.i(TAG, name + "(" + text.substring(1, text.length() - 1) + ")");
    }

    /** The native calls logged so far, one line each. */
    public static String calls() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }
}
