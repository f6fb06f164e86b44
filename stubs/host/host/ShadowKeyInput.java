// Stand-in for the game's native library: KeyInput's native method. The engine takes no key.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import pa.chidori.io.KeyInput;

@Implements(KeyInput.class)
public class ShadowKeyInput {
    @Implementation
    protected static boolean onKeyEventNative(int action, int keyCode) {
        NativeLog.call("onKeyEventNative", action, keyCode);
        return false;
    }
}
