/*
 * Passes the three sensor values from each orientation event, in order, to a native callback.
 */
package io;

import android.hardware.SensorEvent;

public class OrientationSensor {
    public static void onOrientationSensorChanged(SensorEvent event) {
        OrientationSensorCallback(event.values[0], event.values[1], event.values[2]);
    }
    private static native void OrientationSensorCallback(float x, float y, float z);
}
