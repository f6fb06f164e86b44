// Stand-in for the game's native library: PaAlertDialog's native method.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import pa.social.util.PaAlertDialog;

@Implements(PaAlertDialog.class)
public class ShadowPaAlertDialog {
    @Implementation
    protected void onDismissNative(int i_which) {
        NativeLog.call("onDismissNative", i_which);
    }
}
