// Stand-in for the game's native library: TextActivity's native method.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import io.TextActivity;

@Implements(TextActivity.class)
public class ShadowTextActivity extends ShadowActivity {
    /**
     * Entered text is logged and goes no further.
     */
    @Implementation
    protected static void onTextInputCompleteNative(String text, int resultCode) {
        NativeLog.call("onTextInputCompleteNative", text, resultCode);
    }
}
