// Stand-in for the game's native library: OrientationSensor's native method.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import io.OrientationSensor;

@Implements(OrientationSensor.class)
public class ShadowOrientationSensor {
    @Implementation
    protected static void OrientationSensorCallback(float x, float y, float z) {
        NativeLog.call("OrientationSensorCallback", x, y, z);
    }
}
